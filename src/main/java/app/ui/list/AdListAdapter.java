/*
 * RecyclerView adapter that shows a list of ads as icons. Each bind starts a background thread
 * that caches the icon bitmap, then posts back to the row's view to load the icon with Glide and
 * report load details. The holder's ad field lets that posted step check that the row still shows
 * the same ad. Impressions are tracked once per ad through the ad's AdImpressed flag, and a tap
 * runs the click handler and then tracks the click.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrono.sdk.R;
import com.torrono.sdk.response.AdContent;

import java.util.List;

import internal.ads.core.common.AdUtils;
import sdk.internal.core.ui.AdClickHandler;
import u58f.u58f.u58f.network.AdCache;
import u58f.u58f.u58f.network.AdEventLogger;
import u58f.u58f.u58f.network.AdTracker;

public class AdListAdapter extends RecyclerView.Adapter<AdListAdapter.AdViewHolder> {
    /**
     * The list is kept as passed in; binds and getItemCount read it directly.
     */
    public final List<AdContent> ads;
    public final Context context;

    public AdListAdapter(Context context, List<AdContent> ads) {
        this.context = context;
        this.ads = ads;
    }

    @NonNull
    @Override
    public AdViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.flat_item_more_app, parent, false);
        return new AdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdViewHolder holder, int position) {
        AdContent ad = ads.get(position);
        // Set before the thread starts, so bindAd can compare it with the ad captured here.
        holder.ad = ad;
        // A new thread is started for every bind. loadBitmap runs off the main thread, and the UI
        // work comes back through post on the row's view.
        new Thread(() -> {
            preloadAndBind(ad, holder);
        }).start();

        holder.icon.setOnClickListener(v -> {
            onAdClick(ad, v);
        });

        // Impressions are tracked on the first bind only, so scrolling a row back into view does
        // not report it again.
        if (!ad.AdImpressed && !AdUtils.isEmpty(ad.imp_trackers)) {
            AdTracker.track(ad.imp_trackers);
            AdEventLogger.reportImpression(ad, context, ad.ad_type, "0");
            ad.AdImpressed = true;
        }
    }

    private void onAdClick(AdContent ad, View view) {
        AdClickHandler adClickHandler = new AdClickHandler(context, "0", ad.ad_type);
        adClickHandler.handleClick(ad, null, false);
        AdTracker.trackClick(ad);
    }

    private void preloadAndBind(AdContent ad, AdViewHolder vh) {
        if (ad.icon != null) {
            new AdCache().loadBitmap(ad.icon, ad, ad.ad_type);
        }

        vh.itemView.post(() -> bindAd(ad, vh));
    }

    private void bindAd(AdContent ad, AdViewHolder vh) {
        // The holder may have been recycled for another ad by the time this runs.
        if (vh.ad != ad) {
            return;
        }
        if (ad.icon != null) {
            Glide.with(context)
                    .load(ad.icon.url)
                    .into(vh.icon);
        }

        String adType = ad.ad_type;
        // Milliseconds since the ad's start field; for example, a start 1500 ms ago gives "1500".
        String entryTime = String.valueOf(System.currentTimeMillis() - ad.start);
        String imgSize = "";
        String isGif = "";
        if (ad.icon != null) {
            // For example, an icon 120 wide and 80 high gives "120*80"; with no icon, both values
            // stay empty strings.
            imgSize = ad.icon.w + "*" + ad.icon.h;
            // This is a substring test on the URL, so "a.gif?x=1" counts as a GIF, but a GIF whose
            // URL lacks ".gif" does not.
            isGif = ad.icon.url.contains(".gif") ? "true" : "false";
        }
        AdEventLogger.reportLoadSuccessDetail(ad, imgSize, entryTime, context,isGif,adType);
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public AdContent ad;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.flat_icon);
        }
    }
}
