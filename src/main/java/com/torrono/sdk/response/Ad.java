/*
 * A plain holder of three strings: title, description and button text. Each stays null until its
 * setter runs.
 */
package com.torrono.sdk.response;

/**
 * What a native ad hands to the host app.
 */
public class Ad {
    private String title;
    private String desc;
    private String adBtn;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAdBtn() {
        return adBtn;
    }

    public void setAdBtn(String adBtn) {
        this.adBtn = adBtn;
    }
}
