/*
 * Builds an ad's media inside this FrameLayout. showImage adds an ImageView filled from the image
 * cache; handleVideo adds a VideoView and wires its prepared, completion and error callbacks. Once
 * the video is prepared, playback starts, the start trackers fire, and progressTask polls every
 * 250 ms to fire quartile trackers and record the position. Play state lives in two static maps
 * keyed by req_id; all instances share them, and the static getters expose them. Each callback
 * reads the listener fields when it fires, so a listener set later misses earlier events; release
 * stops polling and playback.
 */
package com.torrono.sdk.ui.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.torrono.sdk.callback.RewardedAdListener;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.Video;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ads.sdk.core.model.AdImageData;
import sdk.internal.core.listener.AdStateListener;
import u58f.u58f.u58f.network.AdCache;
import u58f.u58f.u58f.network.AdEventLogger;
import u58f.u58f.u58f.network.AdLogger;
import u58f.u58f.u58f.network.AdTracker;

/**
 * Shows an ad's image, or plays its video (through the cache proxy when AdLoader set proxyUrl) and
 * fires the video's start, quartile and complete trackers.
 */
public class MediaView extends FrameLayout {
    /** Per req_id: whether the video played to its end, and the last position in seconds. */
    private static final Map<String, Boolean> isPlayedMap = new ConcurrentHashMap<>();
    /**
     * Holds whole seconds, not milliseconds: 10,200 ms is stored as 10, and on completion the
     * value becomes the duration in seconds.
     */
    private static final Map<String, Integer> currentPositionMap = new ConcurrentHashMap<>();

    public interface MediaListener {
        void onVideoEnd();

        void onVideoProgress();

        void onVisible();

        /** The video cannot play (e.g. no network). */
        void onRelease();
    }

    /**
     * Bound to the main looper, so progressTask runs on the UI thread, where the VideoView is
     * queried.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoView videoView;
    private AdContent adContent;
    private AdStateListener stateListener;
    private MediaListener mediaListener;
    private RewardedAdListener rewardedAdCallback;
    /**
     * Counts the quartile tracker groups fired so far, from 0 to 3; the final quarter is covered
     * by the completion trackers instead.
     */
    private int quartiles;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            int duration = videoView.getDuration();
            int position = videoView.getCurrentPosition();
            currentPositionMap.put(adContent.req_id, position / 1000);
            Video video = adContent.video;
            // Fires every quartile passed since the last tick, one at a time. With a 20,000 ms
            // duration and a position of 10,200, quarter 1 (5,000) and quarter 2 (10,000) both
            // fire, while quarter 3 (15,000) waits. The long cast keeps duration times quarter
            // from overflowing int. A duration of 0 or less, before it is known, fires nothing.
            while (duration > 0 && quartiles < 3 && position >= (long) duration * (quartiles + 1) / 4) {
                quartiles++;
                // Quartile 1 maps to imp2, 2 to imp5 and 3 to imp7.
                List<String> trackers = quartiles == 1 ? video.imp2_trackers : quartiles == 2 ? video.imp5_trackers : video.imp7_trackers;
                AdTracker.track(trackers);
            }
            if (mediaListener != null) {
                mediaListener.onVideoProgress();
            }
            // Reschedules itself every 250 ms until completion, an error or release removes it.
            handler.postDelayed(this, 250);
        }
    };

    public MediaView(Context context) {
        super(context);
    }

    public static Map<String, Boolean> getIsPlayedMap() {
        return isPlayedMap;
    }

    public static Map<String, Integer> getCurrentPositionMap() {
        return currentPositionMap;
    }

    public void setAdStateListener(AdStateListener listener) {
        stateListener = listener;
    }

    public void setMediaListener(MediaListener listener) {
        mediaListener = listener;
    }

    public void setRewardedAdCallback(RewardedAdListener listener) {
        rewardedAdCallback = listener;
    }

    /** Shows the ad image that AdLoader put in AdCache. */
    public void showImage(AdContent adContent) {
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        // A missing cache entry leaves the ImageView empty rather than failing.
        AdImageData imageData = AdCache.imageCache.get(adContent.req_id);
        if (imageData != null) {
            imageView.setImageBitmap(imageData.image);
        }
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Plays the video as soon as it is prepared; creativeType goes with a play failure's event.
     */
    public void handleVideo(AdContent adContent, String creativeType, boolean mute, String activityName) {
        this.adContent = adContent;
        // Resets this req_id's state, so a new play does not report the previous run as played.
        isPlayedMap.put(adContent.req_id, false);
        currentPositionMap.put(adContent.req_id, 0);
        videoView = new VideoView(getContext());
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(mp -> {
            // Mutes when the caller asks for it or when the ad itself carries is_mute 1.
            if (mute || adContent.is_mute == 1) {
                mp.setVolume(0f, 0f);
            }
            if (stateListener != null) {
                stateListener.onMediaPrepared();
            }
            videoView.start();
            // Runs after start() is requested, so the start trackers and exposure follow the start
            // of playback.
            onStarted();
        });
        videoView.setOnCompletionListener(mp -> {
            // Stops polling first, so no quartile tick runs after the end.
            handler.removeCallbacks(progressTask);
            isPlayedMap.put(adContent.req_id, true);
            currentPositionMap.put(adContent.req_id, videoView.getDuration() / 1000);
            AdTracker.track(adContent.video.impf_trackers);
            if (stateListener != null) {
                stateListener.onMediaComplete();
            }
            if (mediaListener != null) {
                mediaListener.onVideoEnd();
            }
        });
        // Returning true marks the error as handled, so VideoView neither shows its own error
        // dialog nor calls the completion listener, and no complete trackers fire.
        videoView.setOnErrorListener((mp, what, extra) -> {
            handler.removeCallbacks(progressTask);
            AdEventLogger.reportPlayFail(adContent, getContext(), creativeType);
            if (mediaListener != null) {
                mediaListener.onRelease();
            }
            return true;
        });
        // Uses the cache proxy address when one was set; otherwise the source URL streams
        // directly.
        String url = adContent.proxyUrl != null ? adContent.proxyUrl : adContent.video.url;
        AdLogger.log(activityName + " plays " + url);
        videoView.setVideoURI(Uri.parse(url));
    }

    private void onStarted() {
        AdTracker.track(adContent.video.imp_trackers);
        if (stateListener != null) {
            stateListener.onMediaStarted();
        }
        if (mediaListener != null) {
            mediaListener.onVisible();
        }
        if (rewardedAdCallback != null) {
            rewardedAdCallback.onAdExposure();
        }
        // Uses post rather than a direct run, so the first progress tick comes after the current
        // callback returns.
        handler.post(progressTask);
    }

    /**
     * Before handleVideo, videoView is null and only the polling is cancelled.
     */
    public void release() {
        handler.removeCallbacks(progressTask);
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
