/*
 * Shows a rewarded ad in an inflated layout, either as an HTML page in a WebView or as a VAST
 * video with a title, icon, rating and button. bindContent picks the mode, wires the views through
 * setupViews, and a main-thread countdown then earns the reward when it runs out. The countdown is
 * started by loadHtml, by onVisible, or by a later resume that onVisible deferred; onVideoEnd also
 * earns the reward. notifyReward sends the reward at most once, using the rewardEarned and
 * rewardNotified flags. After a click followed by a media release, the next resume pulls a
 * more-app list and reports the outcome through responseCallback.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.torrono.sdk.R;
import com.torrono.sdk.callback.JsonCallback;
import com.torrono.sdk.callback.RewardedAdListener;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.AdResponse;
import com.torrono.sdk.response.Result;
import com.torrono.sdk.response.Reward;
import com.torrono.sdk.statics.ErrorCode;
import com.torrono.sdk.ui.view.AdInfoView;
import com.torrono.sdk.ui.view.AdMediaView;
import com.torrono.sdk.ui.view.AdMoreAppView;
import com.torrono.sdk.ui.view.MediaView;
import com.torrono.sdk.ui.view.RatingBar;

import java.util.HashMap;

import sdk.internal.core.ui.AdClickHandler;
import app.ui.dialog.RewardDialog;
import sdk.internal.core.ads.webview.AdWebClient;
import sdk.internal.core.http.error.AdError;
import internal.ads.core.base.net.AdRequest;
import sdk.internal.core.listener.AdStateListener;
import ad.loader.AdRequestParams;
import ads.sdk.core.model.AdImageData;
import u58f.u58f.u58f.network.AdCache;
import u58f.u58f.u58f.network.AdEventLogger;
import u58f.u58f.u58f.network.AdLogger;
import u58f.u58f.u58f.network.AdTracker;
import u58f.u58f.u58f.network.ForegroundChecker;
import internal.ads.core.common.AdUtils;

public class RewardedAdView extends AdCardView implements AdStateListener, View.OnClickListener, MediaView.MediaListener, AdWebClient.AdCallback {
    public static final int DEFAULT_ZERO = 0;
    /**
     * Stays true until the countdown reaches zero, so the finishing branch of countdownTask runs
     * only once even if the task is posted again.
     */
    public boolean countingDown = true;

    public TextView countdownView;
    public TextView titleView;
    public TextView descView;
    public TextView buttonView;
    public RatingBar ratingBar;
    public ImageView iconView;
    public View scoreView;
    public WebView webView;
    public ViewGroup webContainer;
    public RewardedAdListener listener;
    public AdMediaView adMediaView;
    public AdContent adContent;
    public int remainingSeconds;
    public AdMoreAppView moreAppView;

    public boolean released;
    public boolean rewardEarned;
    public boolean rewardNotified;
    public boolean videoCompleted;
    public boolean adShown;
    public boolean firstResume = true;
    public boolean startPending;
    public boolean adClicked;
    public boolean reported;
    /**
     * Bound to the main looper, so every countdown tick and posted view update runs on the UI
     * thread where the views may be touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public String requestUrl;
    /**
     * Set just before the more-app request; responseCallback and handleError subtract it from the
     * current time to get the elapsed milliseconds they report.
     */
    public long loadStartTime;
    public String elapsedTime;

    /**
     * 倒计时
     */
    public final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Each run shows the current value and then decrements it, so a start value of 3 shows
            // 3, 2 and 1 one second apart. The next run finds 0 and earns the reward, about three
            // seconds after the start.
            if (remainingSeconds > 0) {
                // Posted before the text update, so the next tick is queued no matter what happens
                // to the view.
                handler.postDelayed(this, 1000); // Schedule the next second
                countdownView.setText(remainingSeconds + " seconds Remaining");

                remainingSeconds--;
            } else if (countingDown) {
                countingDown = false;
                rewardEarned = true;
                notifyReward();
                countdownView.setVisibility(GONE);
            }
        }
    };

    public RewardedAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }

    @Override
    public void onVideoEnd() {
        // A video played to its end earns the reward.
        videoCompleted = true;
        rewardEarned = true;
        notifyReward();

        // The reward is sent before the player is released, and that release happens only after
        // the flags are set.
        adMediaView.getMediaView().release();
    }

    @Override
    public void onVideoProgress() {

    }

    @Override
    public void onVisible() {
        adShown = true;

        // The context must be an Activity or the cast fails. The countdown starts only while that
        // activity is in the foreground; otherwise startPending hands the start to the next resume
        // call.
        if (ForegroundChecker.isForeground(getContext(), ((Activity) getContext()).getLocalClassName())) {
            startCountdown();
        } else {
            startPending = true;
        }
    }

    @Override
    public void onRelease() {
        adMediaView.getMediaView().release();

        // Sends the reward only if it was already earned. Setting released lets the next resume,
        // after a click, start the more-app request.
        notifyReward();
        released = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.flat_landscape || id == R.id.flat_portrait) {
            // A click opens the target through AdClickHandler, with notifyClick as its callback.
            // It also records the click that resume() later uses to trigger reporting.
            new AdClickHandler(getContext(), "1", "reward video")
                    .handleClick(adContent, this::notifyClick, false);
            AdTracker.trackClick(adContent);
            adClicked = true;
        } else if (id == R.id.flat_layout_close) {
            // Closing is allowed straight away only once the reward is earned: the close is
            // reported, the countdown stopped and the activity finished. Before that, a dialog
            // appears whose callback holds this view and the dialog, and the context must be an
            // AppCompatActivity to supply its fragment manager.
            if (rewardEarned) {
                AdEventLogger.reportClose(adContent, getContext(), "reward video");
                stop();
                closeAd();
            } else {
                RewardDialog dialog = new RewardDialog();
                dialog.callback = new CloseDialogListener(this, dialog);
                dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "close");
            }
        }
    }

    private void notifyClose() {
        listener.onAdClose();
    }

    private void notifyClick() {
        listener.onAdClick();
    }

    private void showCountdown() {
        countdownView.setVisibility(VISIBLE);
    }

    public void setAdListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void stop() {
        // Removes only queued ticks; remainingSeconds keeps its value, so a later resume can
        // continue from where it stopped.
        handler.removeCallbacks(countdownTask);
    }

    public void resume() {
        if (startPending) {
            startCountdown();
            startPending = false;
        }

        // The first resume after creation is skipped. Later ones restart the ticks for a shown
        // video that has not finished, or for any HTML ad. The increment makes the immediate tick
        // repeat the last shown value instead of skipping one: if 5 was shown and remainingSeconds
        // is 4, it becomes 5, shows 5 and drops back to 4.
        if ((!firstResume && !videoCompleted && adShown) || (!firstResume && adContent.show_type.equals("html"))) {
            handler.removeCallbacks(countdownTask);
            remainingSeconds++;
            handler.post(countdownTask);
        }
        firstResume = false;
        // The reported flag makes the more-app pull happen at most once, and only after both a
        // click and a media release.
        if (adClicked && released && !reported) {
            reported = true;
            HashMap<String, String> params = new HashMap<>();
            // A null category is sent as an empty string. The ad's more_app_tagid serves as the
            // unit id both in the request and in the pull-start event.
            params.put("refer_cate", adContent.app_category == null ? "" : adContent.app_category);
            params.put("unitid", adContent.more_app_tagid);
            AdEventLogger.reportPullStart(adContent.more_app_tagid, null, getContext());

            loadStartTime = System.currentTimeMillis();
            new AdRequest<>(requestUrl).withParams(new AdRequestParams(params).params).execute(responseCallback);
        }
    }

    public void destroy() {
        // The cached images for this request id are dropped, so binding the same content again
        // finds no background or icon image.
        destroyed = true;
        if (webView != null) {
            webView.destroy();
        }

        if (adContent != null) {
            AdCache.imageCache.remove(adContent.req_id);
        }
    }

    public void bindContent(AdContent content) {
        // A null content leaves the view unbound. show_type must not be null, since a switch on a
        // null String throws.
        if (content == null) {
            return;
        }
        this.adContent = content;
        switch (adContent.show_type) {
            case "html": {
                // HTML mode starts the countdown itself inside loadHtml instead of waiting for
                // onVisible.
                setupViews(adContent.isLandscape, true);
                loadHtml();
                break;
            }
            case "vast": {
                setupViews(adContent.isLandscape, false);
                if (adMediaView != null) {
                    // One cache entry, keyed by req_id, supplies both the blurred background
                    // (image) and the rounded icon (icon).
                    AdImageData image = AdCache.imageCache.get(adContent.req_id);
                    if (image != null) {
                        adMediaView.setBgFuzzy(image.image);
                    }
                    MediaView mediaView = adMediaView.getMediaView();
                    mediaView.setMediaListener(this);
                    mediaView.setAdStateListener(this);
                    // The view listens for video end and visibility, and the player also receives
                    // the rewarded listener directly.
                    mediaView.setRewardedAdCallback(listener);
                    mediaView.handleVideo(adContent, "1", false, ((Activity) getContext()).getLocalClassName());
                }

                titleView.setText(adContent.title);
                descView.setText(adContent.desc);

                AdImageData iconImg = AdCache.imageCache.get(adContent.req_id);
                if (iconImg != null) {
                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), iconImg.icon);
                    dr.setCornerRadius(15f);
                    iconView.setImageDrawable(dr);
                }
                if (!TextUtils.isEmpty(adContent.ad_btn)) {
                    buttonView.setText(adContent.ad_btn);
                } else {
                    buttonView.setText("Install");
                }

                // This text uses skip_after only for display; the value actually counted down
                // comes from reward_info in startCountdown.
                countdownView.setText(adContent.skip_after + " seconds Remaining");

                if (scoreView != null) {
                    TextView score = scoreView.findViewById(R.id.flat_tv_score);
                    score.setText("(" + adContent.rating + ")");

                    ratingBar = scoreView.findViewById(R.id.flat_rb_score);
                    ratingBar.setStar(adContent.rating);
                }
                AdEventLogger.reportLoadSuccess(getContext(), adContent, "reward video");
                break;
            }
            default:
                break;
        }

        // Impression trackers are passed on for every bound content, including unknown show types.
        // The impression event is logged only when the tracker list is not empty.
        reportImpressions(content.imp_trackers);

        if (!AdUtils.isEmpty(content.imp_trackers)) {
            AdEventLogger.reportImpression(content, getContext(), "reward video", videoFlag(content));
        }
    }

    public final void startCountdown() {
        // Posted so the countdown view is shown on the main thread. setupViews must have run
        // first, since countdownView is found there.
        handler.post(this::showCountdown);

        // Without reward_info the countdown never runs, and only onVideoEnd can earn the reward.
        if (adContent.reward_info != null) {
            int duration;
            if (adContent.show_type.equals("vast")) {
                // video length as hours, minutes and seconds, capped at the reward's remaining seconds
                // The duration must give at least six digits once colons are removed, or substring
                // throws. For example, "00:01:30" becomes "000130", which is 0*3600 + 1*60 + 30 =
                // 90 seconds. That is then capped at remain_sec.
                String time = adContent.duration.replace(":", "");
                duration = Math.min(Integer.parseInt(time.substring(0, 2)) * 3600 + Integer.parseInt(time.substring(2, 4)) * 60
                        + Integer.parseInt(time.substring(4, 6)), adContent.reward_info.remain_sec);
            } else {
                // HTML ads count down the full remaining seconds of the reward, with no video
                // length to cap it.
                duration = adContent.reward_info.remain_sec;
            }
            remainingSeconds = duration;
            handler.post(countdownTask);
        }
    }

    public final void notifyReward() {
        // Sends nothing before the reward is earned, and only once after.
        if (rewardNotified || !rewardEarned) {
            return;
        }

        // The report parameter is set even when no notify URL is present. rewardNotified is also
        // set in that case, so a missing URL still uses up the single notification.
        AdTracker.reportParams.put("rewarded", 1);
        if (adContent != null) {
            Reward reward = adContent.reward_info;
            if (reward != null && !TextUtils.isEmpty(reward.reward_notify_url)) {
                AdTracker.sendRewardNotify("rewarded", adContent.reward_info.reward_notify_url, listener);
            }
        }
        rewardNotified = true;
    }

    public final void setupViews(boolean landscape, boolean html) {
        if (html) {
            // HTML mode shows the web container and binds its info view's clicks. The video detail
            // views stay unbound, so bindContent does not touch them on this path.
            webContainer = findViewById(R.id.flat_web);
            webContainer.setVisibility(VISIBLE);
            webView = findViewById(R.id.flat_ad_web_view);

            AdInfoView infoView = findViewById(R.id.flat_web_info);
            infoView.bindClicks(adContent, "reward video");
        } else {
            int viewId;
            if (landscape) {
                // The layout ids chosen here are also the ids that onClick treats as an ad click,
                // because bindViews registers this view as their click listener.
                bindViews(R.id.flat_landscape, R.id.flat_landscape_media, R.id.flat_landscape_detail);
                viewId = R.id.flat_landscape_info;
            } else {
                bindViews(R.id.flat_portrait, R.id.flat_portrait_media, R.id.flat_portrait_detail);
                viewId = R.id.flat_portrait_info;
            }

            AdInfoView infoView = findViewById(viewId);
            infoView.bindClicks(adContent, "reward video");

            onReset();

            moreAppView = findViewById(R.id.flat_more_app);
            Configuration configuration = getResources().getConfiguration();
            // isVertical follows whether the current configuration is landscape, and is set before
            // the more-app layout is inflated into the view.
            moreAppView.isVertical = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
            LayoutInflater.from(moreAppView.getContext()).inflate(R.layout.flat_layout_more_app, moreAppView);
            moreAppView.recyclerView = moreAppView.findViewById(R.id.flat_rv);
        }

        // Both modes share the close control, and the countdown text lives inside it.
        View close = findViewById(R.id.flat_layout_close);
        close.setOnClickListener(this);
        countdownView = close.findViewById(R.id.flat_tv_count_down);
    }

    public final void closeAd() {
        // The listener may be unset here. The activity is finished before the player is released,
        // and the context must be an Activity.
        if (listener != null) {
            listener.onAdClose();
        }
        ((Activity) getContext()).finish();

        if (adMediaView != null && adMediaView.getMediaView() != null) {
            adMediaView.getMediaView().release();
        }
    }

    public final void inflateLayout() {
        FrameLayout.inflate(getContext(), R.layout.flat_layout_rewarded, this);
        // The base URL that resume later uses for the more-app request.
        requestUrl = AdUtils.adsUrl;
    }

    public final void bindViews(int contentId, int imageId, int detailId) {
        View content = findViewById(contentId);
        content.setVisibility(VISIBLE);
        // A click anywhere on the chosen landscape or portrait container goes to onClick as an ad
        // click.
        content.setOnClickListener(this);

        adMediaView = findViewById(imageId);

        View detail = findViewById(detailId);
        iconView = detail.findViewById(R.id.flat_iv_icon);
        titleView = detail.findViewById(R.id.flat_tv_title);
        descView = detail.findViewById(R.id.flat_tv_desc);
        buttonView = detail.findViewById(R.id.flat_tv_btn);
        // The score view may be absent; bindContent checks it for null before setting the rating.
        scoreView = detail.findViewById(R.id.flat_score);
    }

    public final void loadHtml() {
        startCountdown();

        // Returning true only for move events consumes drags so the page cannot scroll, while taps
        // still reach the page.
        webView.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Clicks inside the page call notifyClick, and this view receives the client's ad
        // callbacks.
        webView.setWebViewClient(new AdWebClient(adContent, getContext(), "reward video", this::notifyClick, null, null, this));
        webView.getSettings().setJavaScriptEnabled(true);

        // The HTML is loaded from a string under a fixed base URL rather than fetched from the
        // network.
        webView.loadDataWithBaseURL("blarg://ignored", adContent.html, "text/html", "utf-8", null);
    }

    public JsonCallback responseCallback = new JsonCallback() {

        @Override
        public void onError(AdError error) {
            super.onError(error);
            // Reports the elapsed milliseconds since loadStartTime together with the error's code
            // and message.
            elapsedTime = String.valueOf(System.currentTimeMillis() - loadStartTime);
            AdEventLogger.reportPullFail(elapsedTime, adContent.more_app_tagid, getContext(), adContent.ad_type, error.getCode(), error.getMsg());
        }

        @Override
        public void onSuccess(Object data) {
            Result result = (Result) data;
            // A non-null ratingBar means the VAST detail was bound; its description is hidden
            // whatever the response turns out to be.
            if (ratingBar != null) {
                descView.setVisibility(GONE);
            }
            // Success needs status 1, a data object and a non-empty ad list whose first entry is
            // not null. Each ad is then reported with the time elapsed up to that ad.
            if (result != null && result.status == 1 && result.data != null && !AdUtils.isEmpty(((AdResponse) result.data).ads) && ((AdResponse) result.data).ads.get(0) != null) {
                moreAppView.setData(((AdResponse) result.data).ads);

                for (int i = 0; i < ((AdResponse) result.data).ads.size(); i++) {
                    AdContent adContent = ((AdResponse) result.data).ads.get(i);
                    elapsedTime = String.valueOf(System.currentTimeMillis() - loadStartTime);
                    AdEventLogger.reportPullSuccess(adContent, elapsedTime, getContext(), adContent.ad_type);
                }
            } else {
                ErrorCode errorCode;
                if (result != null) {
                    // Known status codes map to specific errors; for example 40101 gives
                    // FLATErrorCodeAdNotExist. Any other status, or a null result, falls back to
                    // FLATErrorCodeNoAdData.
                    switch (result.status) {
                        case 40003:
                            errorCode = ErrorCode.FLATErrorCodeNotValidate;
                            break;
                        case 40101:
                            errorCode = ErrorCode.FLATErrorCodeAdNotExist;
                            break;
                        case 40102:
                            errorCode = ErrorCode.FLATErrorCodeAdxCurtains;
                            break;
                        case 40103:
                            errorCode = ErrorCode.FLATErrorCodeNotMatchAdvertising;
                            break;
                        default:
                            errorCode = ErrorCode.FLATErrorCodeNoAdData;
                            break;
                    }
                } else {
                    errorCode = ErrorCode.FLATErrorCodeNoAdData;
                }
                handleError(errorCode);
            }
        }
    };

    private void handleError(ErrorCode errorCode) {
        // The error is logged and then reported as a failed pull, with the time since
        // loadStartTime and the code's own number and message.
        AdLogger.logError(errorCode.toString());
        elapsedTime = String.valueOf(System.currentTimeMillis() - loadStartTime);
        AdEventLogger.reportPullFail(elapsedTime, adContent.more_app_tagid, getContext(), adContent.ad_type, errorCode.getCode(), errorCode.getMsg());
    }
}
