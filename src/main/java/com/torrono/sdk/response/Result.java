package com.torrono.sdk.response;

/**
 * A server answer: data is an AdResponse when the answer carries ads, else the parsed JSON (a Map).
 */
public class Result {
    /**
     * From the JSON body; AdRequest has already required HTTP 200 before this is parsed.
     */
    public int status;
    public String msg;
    public Object data;
}
