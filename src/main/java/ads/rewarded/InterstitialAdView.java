/*
 * Shows one interstitial ad inside an Activity, using a video or vast player, a static image, or
 * an HTML WebView depending on the ad's show_type. showAd is the entry point and stores adContent,
 * which bindViews, the click handler, the countdown and the request callback all read later, so it
 * must run first. A main-thread countdown unlocks the close button. Closing then reports the
 * close, notifies the listener and finishes the hosting Activity. Once the ad has been clicked and
 * its video has completed, the next resume sends one request for more ads, and the result either
 * fills the more-app list or is reported as a pull failure.
 */
package ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.torrono.sdk.R;
import com.torrono.sdk.callback.AdListener;
import com.torrono.sdk.callback.JsonCallback;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.AdResponse;
import com.torrono.sdk.response.Result;
import com.torrono.sdk.statics.ErrorCode;
import com.torrono.sdk.ui.view.AdInfoView;
import com.torrono.sdk.ui.view.AdMediaView;
import com.torrono.sdk.ui.view.AdMoreAppView;
import com.torrono.sdk.ui.view.MediaView;
import com.torrono.sdk.ui.view.RatingBar;

import java.util.HashMap;

import sdk.internal.core.http.error.AdError;
import internal.ads.core.base.net.AdRequest;
import ads.sdk.core.model.AdImageData;
import ad.loader.AdRequestParams;
import sdk.internal.core.listener.AdStateListener;
import u58f.u58f.u58f.network.AdCache;
import u58f.u58f.u58f.network.AdEventLogger;
import u58f.u58f.u58f.network.AdLogger;
import u58f.u58f.u58f.network.AdTracker;
import sdk.internal.core.ui.AdClickHandler;
import sdk.internal.core.ads.webview.AdWebClient;
import internal.ads.core.common.AdUtils;

/**
 * 插屏广告
 */

public class InterstitialAdView extends AdCardView implements View.OnClickListener, AdStateListener, AdWebClient.AdCallback {

    /**
     * Set only by bindLayout, so it stays null for HTML ads; loadMedia and destroy check for that
     * before using it.
     */
    public AdMediaView mediaView;
    public ImageView iconView;
    public TextView titleView;
    public TextView descView;
    public TextView buttonView;

    /**
     * Looked up in the detail layout and may be absent; when it is found, bindViews fills its
     * score text and ratingBar, otherwise ratingBar stays null.
     */
    public View scoreView;
    public RatingBar ratingBar;
    /**
     * Bound only on the HTML path of bindViews, so destroy checks it for null.
     */
    public WebView webView;
    public ViewGroup webContainer;
    /**
     * Makes sure onMediaComplete releases the player at most once.
     */
    public boolean mediaPending = true;
    public AdMoreAppView moreAppView;
    public TextView countDownView;
    /**
     * Close taps are ignored until this is set, either by the countdown reaching zero or by
     * enableClose.
     */
    public boolean closeEnabled;
    /**
     * countDownTask shows this value and then decrements it, so between ticks it holds the next
     * value to show, not the one currently on screen.
     */
    public int countDownSeconds;
    public AdContent adContent;
    public String showType;
    /**
     * Lets resume skip restarting the countdown on its first call, which follows the initial
     * display.
     */
    public boolean firstResume = true;
    /**
     * Set only in onMediaComplete here; together with adClicked it allows resume to request more
     * ads.
     */
    public boolean shown;
    public boolean adClicked;
    /**
     * Limits the more-ads request to one per view.
     */
    public boolean adRequested;
    /**
     * Bound to the main looper so countdown ticks run on the UI thread and may update
     * countDownView.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    //广告监听器
    public AdListener adListener;

    public InterstitialAdView(Context context,
                              AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        FrameLayout.inflate(getContext(), R.layout.flat_layout_interstitial, this);
        // Request address for the more-ads call that resume sends.
        requestUrl = AdUtils.adsUrl;
    }

    //绑定布局
    public final void bindLayout(int layoutId, int mediaId, int detailId) {
        // Reveals the chosen orientation's root and makes the whole card clickable; onClick
        // recognises it by the flat_landscape or flat_portrait id.
        View current = findViewById(layoutId);
        current.setVisibility(VISIBLE);
        current.setOnClickListener(this);

        mediaView = findViewById(mediaId);
        View detail = findViewById(detailId);
        iconView = detail.findViewById(R.id.flat_iv_icon);
        titleView = detail.findViewById(R.id.flat_tv_title);
        descView = detail.findViewById(R.id.flat_tv_desc);
        buttonView = detail.findViewById(R.id.flat_tv_btn);
        // May be null when the detail layout has no score view, which bindViews checks.
        scoreView = detail.findViewById(R.id.flat_score);
    }

    //绑定视图
    public final void bindViews(boolean landscape, boolean isVerticalHtml) {
        View vClose = findViewById(R.id.flat_layout_close);
        vClose.setOnClickListener(this);
        countDownView = vClose.findViewById(R.id.flat_tv_count_down);
        // HTML ads use only the web container, so titleView, iconView and the other detail views
        // stay unbound on that path.
        if (isVerticalHtml) {
            webContainer = findViewById(R.id.flat_web);
            webContainer.setVisibility(VISIBLE);
            webView = findViewById(R.id.flat_ad_web_view);
            AdInfoView adInfoView = findViewById(R.id.flat_web_info);
            adInfoView.bindClicks(adContent, "interstitial");
        } else {
            //横竖屏Layout
            int adInfoId;
            if (landscape) {
                bindLayout(R.id.flat_landscape, R.id.flat_landscape_media,
                        R.id.flat_landscape_detail);
                adInfoId = R.id.flat_landscape_info;
            } else {
                bindLayout(R.id.flat_portrait, R.id.flat_portrait_media,
                        R.id.flat_portrait_detail);
                adInfoId = R.id.flat_portrait_info;
            }

            //广告Logo
            AdInfoView adInfoView = findViewById(adInfoId);
            adInfoView.bindClicks(adContent, "interstitial");

            //更多广告
            onReset();
            moreAppView = findViewById(R.id.flat_more_app);
            Configuration configuration = getResources().getConfiguration();
            // isVertical is set true exactly when the device is in landscape orientation.
            moreAppView.isVertical = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
            LayoutInflater.from(moreAppView.getContext()).inflate(R.layout.flat_layout_more_app, moreAppView);
            moreAppView.recyclerView = moreAppView.findViewById(R.id.flat_rv);

            titleView.setText(adContent.title);
            descView.setText(adContent.desc);
            // The icon comes from the image cache keyed by req_id; with no cached entry the icon
            // view keeps whatever the layout gives it.
            AdImageData imageData = AdCache.imageCache.get(adContent.req_id);
            if (imageData != null) {
                //设置Icon图标
                RoundedBitmapDrawable roundedBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), imageData.icon);
                roundedBitmapDrawable.setCornerRadius(15);
                iconView.setImageDrawable(roundedBitmapDrawable);
            }
            //CTA按钮
            buttonView.setText(!TextUtils.isEmpty(adContent.ad_btn) ? adContent.ad_btn : "Install");
            // Initial label, shown before the first countdown tick replaces it.
            countDownView.setText(adContent.skip_after + " seconds");

            //评分
            if (scoreView != null) {
                TextView tvScore = scoreView.findViewById(R.id.flat_tv_score);
                tvScore.setText("(" + adContent.rating + ")");
                ratingBar = scoreView.findViewById(R.id.flat_rb_score);
                ratingBar.setStar(adContent.rating);
            }
        }
    }

    //启动倒计时
    public void startCountDown(int seconds) {
        // Removing first keeps a single tick chain, so repeated calls restart the count instead of
        // running two chains; posting without delay shows the starting value at once.
        countDownSeconds = seconds;
        handler.removeCallbacks(countDownTask);
        handler.post(countDownTask);
    }

    public Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            // With 3 seconds, ticks show 3, 2 and 1 one second apart and leave 0; the fourth tick,
            // about three seconds after start, enables close and hides the label. A start of 0 or
            // less enables close on the very first tick.
            if (countDownSeconds > 0) {
                handler.postDelayed(this, 1000);
                countDownView.setText(countDownSeconds + " seconds");
                countDownSeconds -= 1;
            } else {
                closeEnabled = true;
                countDownView.setVisibility(GONE);
            }
        }
    };

    //处理视频、图片
    public final void loadMedia(AdContent adContent, boolean image) {
        // Binds the non-HTML layout first, which is what sets mediaView.
        bindViews(adContent.isLandscape, false);
        if (mediaView == null) {
            return;
        }

        AdImageData imageData = AdCache.imageCache.get(adContent.req_id);
        if (imageData != null) {
            mediaView.setBgFuzzy(imageData.image);
        }

        MediaView mediaView = this.mediaView.getMediaView();
        if (image) {
            mediaView.showImage(adContent);
            // Images start the countdown at once, while videos wait for the player's
            // onMediaPrepared or onMediaStarted callbacks. this.adContent is the field showAd
            // stored, the same object it passed in.
            startCountDown(this.adContent.skip_after);
        } else {
            mediaView.setAdStateListener(this);
            // The host context is cast to Activity here and in onClick, so this view must be
            // placed in an Activity.
            mediaView.handleVideo(adContent, "1", false,
                    ((Activity) getContext()).getLocalClassName());
        }
    }

    //解析Html
    public final void loadHtmlContent(AdContent adContent) {
        bindViews(adContent.isLandscape, true);
        // Returning true only for ACTION_MOVE consumes drags so the page does not scroll, while
        // taps still reach the WebView.
        webView.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Clicks detected by AdWebClient call notifyAdClickWeb, and this view is also passed as
        // its AdCallback.
        webView.setWebViewClient(new AdWebClient(adContent, getContext(), "interstitial", this::notifyAdClickWeb,
                null, null, this));
        // JavaScript is enabled before the markup is loaded so the ad's scripts run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("blarg://ignored", adContent.html, "text/html", "utf-8", null);
    }

    @Override
    public void onMediaPrepared() {
        // Each call resets countDownSeconds to skip_after and restarts the task.
        startCountDown(adContent.skip_after);
    }

    @Override
    public void onMediaStarted() {
        // Restarts from skip_after again, so if both callbacks fire the count runs from playback
        // start rather than from preparation.
        startCountDown(adContent.skip_after);
    }

    @Override
    public void onMediaComplete() {
        if (mediaPending) {
            mediaPending = false;
            // Clearing the flag first stops a repeated completion from releasing the player twice.
            mediaView.getMediaView().release();
        }
        shown = true;
    }

    private void notifyAdClickVideo() {
        //视频点击回调
        adListener.onAdClick();
    }

    private void notifyAdClick() {
        //图片点击回调
        adListener.onAdClick();
    }

    private void notifyAdClickWeb() {
        //素材点击回调
        adListener.onAdClick();
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    @Override
    public void enableClose() {
        // Lets the player unlock closing early; the countdown itself keeps running.
        closeEnabled = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.flat_landscape || id == R.id.flat_portrait) {
            // Video and vast ads pass "1" and the video callback to AdClickHandler; every other
            // type passes "0".
            if ("video".equals(showType) || "vast".equals(showType)) {
                AdClickHandler adClickHandler = new AdClickHandler(getContext(), "1", "interstitial");
                adClickHandler.handleClick(adContent, this::notifyAdClickVideo, false);
            } else {
                AdClickHandler adClickHandler = new AdClickHandler(getContext(), "0", "interstitial");
                adClickHandler.handleClick(adContent, this::notifyAdClick, false);
            }
            // Runs after either branch; adClicked later enables the more-ads request in resume.
            AdTracker.trackClick(adContent);
            adClicked = true;
        } else if (id == R.id.flat_layout_close) {
            // The countdown is stopped before the listener hears onAdClose, and finishing the
            // Activity comes last.
            if (closeEnabled) {
                AdEventLogger.reportClose(adContent, getContext(), "interstitial");
                stop();
                if (adListener != null) {
                    adListener.onAdClose();
                }
                ((Activity) getContext()).finish();
            }
        }
    }

    public void stop() {
        handler.removeCallbacks(countDownTask);
    }

    public void destroy() {
        // Releases the player and the WebView if they were bound, then drops this ad's cached
        // images, the entry that bindViews and loadMedia read by req_id.
        destroyed = true;
        if (mediaView != null) {
            mediaView.getMediaView().release();
        }
        if (webView != null) {
            webView.destroy();
        }
        if (adContent != null) {
            AdCache.imageCache.remove(adContent.req_id);
        }
    }

    public long requestStartTime;
    public String requestUrl;
    public String loadDuration;
    public JsonCallback requestCallback = new JsonCallback() {
        @Override
        public void onError(AdError error) {
            super.onError(error);
            // Elapsed time from requestStartTime, which resume set just before sending the
            // request.
            loadDuration = String.valueOf(System.currentTimeMillis() - requestStartTime);
            AdEventLogger.reportPullFail(loadDuration, adContent.more_app_tagid, getContext(),
                    adContent.ad_type, error.getCode(), error.getMsg());
        }

        @Override
        public void onSuccess(Object data) {
            Result response = (Result) data;
            if (null != ratingBar) {
                // When a rating bar is shown, the description is hidden once the more-ads response
                // arrives.
                descView.setVisibility(GONE);
            }
            if (null != response) {
                AdLogger.log("req :" + "adUnitId = " + adContent.more_app_tagid + ", " + "suc : " + "msg = " + response.msg + ", status = " + response.status);
            }
            // Counts as no ad: a null response, a status other than 1, null data, an empty ads
            // list, or a null first ad.
            if (null == response || response.status != 1 || null == response.data
                    || AdUtils.isEmpty(((AdResponse) response.data).ads)
                    || null == ((AdResponse) response.data).ads.get(0)) {
                ErrorCode errorCode = ErrorCode.FLATErrorCodeNoAdData;
                if (null != response) {
                    // Status values are mapped to specific codes; any other status, or a null
                    // response, keeps FLATErrorCodeNoAdData.
                    switch (response.status) {
                        case 40101:
                            errorCode = ErrorCode.FLATErrorCodeAdNotExist;
                            break;
                        case 40102:
                            errorCode = ErrorCode.FLATErrorCodeAdxCurtains;
                            break;
                        case 40103:
                            errorCode = ErrorCode.FLATErrorCodeNotMatchAdvertising;
                            break;
                        case 40003:
                            errorCode = ErrorCode.FLATErrorCodeNotValidate;
                            break;
                        default:
                            break;
                    }
                }
                onLoadError(InterstitialAdView.this, errorCode);
            } else {
                AdResponse adResponse = (AdResponse) response.data;
                // The whole list goes to moreAppView, and each ad then gets its own report with an
                // elapsed time recomputed for it.
                moreAppView.setData(adResponse.ads);
                for (int i = 0; i < adResponse.ads.size(); i++) {
                    AdContent content = adResponse.ads.get(i);
                    loadDuration = String.valueOf(System.currentTimeMillis() - requestStartTime);
                    AdEventLogger.reportVideoAction(content, loadDuration, getContext(),
                            content.ad_type);
                }
            }
        }
    };

    /**
     * Static, so it takes the view explicitly and reads its adContent and requestStartTime to
     * report the failure.
     */
    public static void onLoadError(InterstitialAdView adCardView, ErrorCode errorCode) {
        AdLogger.logError(errorCode.toString());

        adCardView.loadDuration = String.valueOf(System.currentTimeMillis() - adCardView.requestStartTime);
        AdEventLogger.reportPullFail(adCardView.loadDuration, adCardView.adContent.more_app_tagid, adCardView.getContext(),
                adCardView.adContent.ad_type, errorCode.getCode(), errorCode.getMsg());
    }

    public void resume() {
        if (!firstResume) {
            // countDownTask decrements after showing, so adding one shows the last value again.
            // For example, a pause after showing 4 leaves 3, which becomes 4 and is shown at once,
            // and the per-second chain then continues.
            countDownSeconds += 1;
            handler.removeCallbacks(countDownTask);
            handler.post(countDownTask);
        }
        firstResume = false;

        if (adClicked && shown && !adRequested) {
            adRequested = true;
            HashMap<String, String> params = new HashMap<>();
            // A null category is sent as an empty string.
            params.put("refer_cate", adContent.app_category == null ? "" : adContent.app_category);
            params.put("unitid", adContent.more_app_tagid);
            AdEventLogger.reportPullStart(adContent.more_app_tagid, null, getContext());
            requestStartTime = System.currentTimeMillis();
            AdRequestParams adRequestParams = new AdRequestParams(params);
            AdRequest<?> adRequest = new AdRequest<>(requestUrl).withParams(adRequestParams.params);
            adRequest.execute(requestCallback);
        }
    }

    public void showAd(AdContent adContent) {
        if (adListener != null) {
            // Fires before the null check, so exposure is reported even when adContent is null.
            adListener.onAdExposure();
        }

        this.adContent = adContent;
        if (this.adContent == null) {
            return;
        }
        this.showType = adContent.show_type;
        if (this.showType != null) {
            switch (this.showType) {
                case "video":
                case "vast":
                    loadMedia(adContent, false);
                    AdEventLogger.reportLoadSuccess(getContext(), adContent, "interstitial");
                    break;

                case "static":
                    // With no images the ad counts as landscape; 1280 wide by 720 high is
                    // landscape, 720 by 1280 is portrait, and a square image is landscape.
                    boolean isLandscape = AdUtils.isEmpty(adContent.image)
                            || (adContent.image.get(0).h <= adContent.image.get(0).w);
                    adContent.isLandscape = isLandscape;
                    loadMedia(adContent, true);
                    AdEventLogger.reportLoadSuccess(getContext(), adContent, "interstitial");
                    break;

                case "html":
                    // Unlike the other types, no load-success event is reported for HTML ads.
                    loadHtmlContent(adContent);
                    break;
            }
        }
        // Runs for every non-null ad, including a null or unknown show_type that bound no layout;
        // the extra impression event is logged only when trackers exist.
        reportImpressions(adContent.imp_trackers);
        if (!AdUtils.isEmpty(adContent.imp_trackers)) {
            AdEventLogger.reportImpression(adContent, getContext(), "interstitial", videoFlag(adContent));
        }
    }
}
