/*
 * A serializable holder of a url string and two int fields.
 */
package com.torrono.sdk.response;

import java.io.Serializable;

public class Image implements Serializable {
    public String url;
    public int w;
    public int h;
}
