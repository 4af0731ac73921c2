/*
 * Ad payload that Gson reads from JSON; it implements Serializable so it can travel in Intent
 * extras, and its helper methods interpret the raw string and int flags.
 */
package com.torrono.sdk.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import internal.ads.core.common.AdUtils;
import ads.sdk.core.model.VastDocument;

public class AdContent implements Serializable {

    @SerializedName("website_id")
    public String websiteId;

    @SerializedName("app_bundle")
    public String app_bundle;

    /**
     * Marked transient, so both Java serialization and Gson skip it, and it is null in any copy
     * rebuilt from either form.
     */
    public transient VastDocument mVastStruct;

    public String req_id;

    /**
     * Filled from the JSON key xml and read through getVast.
     */
    @SerializedName("xml")
    private String vast;
    public String show_type;
    public String refreshInterval;

    public String win_nurl;

    public String action;
    public String imp_id;
    public String proxyUrl;

    public List<String> click_trackers;
    public String app_ver;
    public String link;

    public String creative_id;

    public float rating;

    public String ctaDesc;
    public String deep_link;
    public int is_cta;
    public int refresh_time;
    public float bid_price;
    public int is_mute;
    public Reward reward_info;

    public Video video = new Video();
    public String unitid;
    public String app_name;
    public String title;
    public String desc;
    public String app_icon;
    public String ad_type;
    public String duration;
    public int closable;
    public int showtimes;
    public int skip_after;
    public String campaign_id;
    public String app_category;
    public String ad_btn;
    public Image icon;
    public List<Image> image;
    public String platform;
    public String app_size;
    public String advertiser_name;
    public String more_app_tagid;
    public int priority;
    public List<String> imp_trackers;
    public String html;
    public long start;

    public boolean clickAd;

    public boolean AdImpressed;

    public boolean isBidding;

    public boolean isLoad;

    public boolean isLandscape;

    /**
     * Returns the first image's URL, or "" when AdUtils.isEmpty treats the list as empty, so
     * callers never get null here.
     */
    public String getFirstImageUrl() {
        if (!AdUtils.isEmpty(image)) {
            return image.get(0).url;
        } else {
            return "";
        }
    }


    public String getVast() {
        return vast;
    }

    /**
     * The comparison ignores case, so APK also matches; an empty or null action gives false. The
     * browser and market checks work the same way.
     */
    public boolean isApkAction() {
        return !TextUtils.isEmpty(action) && "apk".equalsIgnoreCase(action);
    }

    public boolean isBrowserAction() {
        return !TextUtils.isEmpty(action) && "browser".equalsIgnoreCase(action);
    }

    /**
     * Only the exact value 1 counts; 0 or 2 both give false.
     */
    public boolean isClosable() {
        return 1 == closable;
    }

    /**
     * True for any non-empty deep_link, whatever action holds.
     */
    public boolean isDeepLinkAction() {
        return !TextUtils.isEmpty(deep_link);
    }

    public boolean isGpMarketAction() {
        return !TextUtils.isEmpty(action) && "market".equalsIgnoreCase(action);
    }
}
