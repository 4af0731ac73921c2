/*
 * Serves as a shared abstract base for all IWebViewListener implementations.
 */
package com.jalterel.mobiad.activity.webview.listener

abstract class AbstractWebViewListener : IWebViewListener
