/*
 * Holds named factories for objects that a WebView exposes to JavaScript. Factories are registered
 * with appendJsObject. inflateObjects then takes semicolon-separated names, builds a fresh object
 * for each registered name, initializes it with the activity and WebView, and adds it as a
 * JavaScript interface.
 */
package com.jalterel.mobiad.activity.webview.js

import android.app.Activity
import android.util.Log
import android.webkit.WebView

abstract class AbstractJsObjects {

    fun interface IJsObjectGenerator {
        fun createJsObject(): IWebViewJsObject
    }

    private val jsObjects = mutableMapOf<String, IJsObjectGenerator>()

    // class method
    companion object {
        private val TAG = AbstractJsObjects::class.java.simpleName
    }

    // region life cycle
    fun appendJsObject(name: String, jsObjectCreator: IJsObjectGenerator): Boolean {
        if (name.isEmpty()) {
            Log.w(TAG, "onAppendJsObject: invalid jsObject name!")
            return false
        }
        // A repeated name replaces the earlier factory, so the last registration wins.
        jsObjects[name] = jsObjectCreator
        return true
    }

    fun inflateObjects(activity: Activity, webView: WebView, names: String) {
        for(name in names.split(";")) {
            // Unregistered names give null and are skipped, including the empty piece from "a;;b",
            // since empty names are refused at registration. The interface name comes from the
            // object, not from this list.
            getJsObjectByName(name)?.apply {
                if (initialize(activity, webView)) {
                    val objName = this.jsObjectName
                    val instance = this.jsObject
                    if (objName.isNotEmpty() && instance != null) {
                        webView.addJavascriptInterface(instance, objName)
                    }
                }
            }
        }
    }

    private fun getJsObjectByName(jsObjectName: String): IWebViewJsObject? {
        return jsObjects[jsObjectName]?.createJsObject()
    }
    // endregion

}
