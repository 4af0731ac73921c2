package com.torrono.sdk.response;

import java.io.Serializable;
import java.util.List;

/**
 * imp_trackers fire at the start, imp2/imp5/imp7 at the quartiles, impf at the end.
 */
public class Video implements Serializable {
    /**
     * Played directly only when the AdContent has no proxyUrl; see MediaView.handleVideo.
     */
    public String url;
    public List<String> imp_trackers;
    public List<String> imp2_trackers;
    public List<String> imp5_trackers;
    public List<String> imp7_trackers;
    public List<String> impf_trackers;
}
