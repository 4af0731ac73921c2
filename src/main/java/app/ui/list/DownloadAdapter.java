/*
 * RecyclerView adapter for download rows, each showing an icon, a title, size, speed, a progress
 * bar and an action button. Each bind registers a DownloadTask in the item's listeners under the
 * item's tag and stores that same tag on the holder. Progress callbacks then redraw only a row
 * that still shows that download. The button maps the item's status to start, pause or opening the
 * finished file, and updateView turns the same status into the button label. A null items list
 * counts as zero rows.
 */
package app.ui.list;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.R;
import com.torrono.sdk.ui.view.NumberProgressBar;

import java.io.File;
import java.util.List;

import u58f.u58f.u58f.network.AdEventLogger;
import u58f.u58f.u58f.network.FileOpener;
import app.ads.core.download.model.DownloadExtra;
import app.ads.core.download.task.DownloadCallback;
import app.ads.core.download.task.DownloadItem;
import app.ads.download.model.DownloadInfo;

public class DownloadAdapter extends RecyclerView.Adapter {
     public Context context;

    public DownloadAdapter(Context context) {
        this.context = context;
    }


    /**
     * Assigned from outside after construction; getItemCount treats null as empty.
     */
    public List<DownloadItem> items;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.flat_download_item, parent, false);
        return new DownloadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DownloadViewHolder vh = (DownloadViewHolder) holder;
        DownloadItem item = items.get(position);
        String key = item.info.tag;
        // The new task is bound to this holder. The same key object is stored on the holder, so
        // the task can later tell whether the row was rebound to another item.
        item.listeners.put(key, new DownloadTask(key, vh));
        vh.key = key;
        vh.item = item;
        DownloadExtra extra = (DownloadExtra) item.info.extraData;
        // Without extra data the row falls back to the info title and clears the icon a recycled
        // view may still show.
        if (extra != null) {
            Glide.with(context).load(extra.iconUrl).into(vh.icon);
            vh.name.setText(extra.title);
        } else {
            Glide.with(context).clear(vh.icon);
            vh.name.setText(item.info.fileName);
        }
        // Fills in size, speed, label and progress for the current state straight away, without
        // waiting for a callback.
        vh.updateView(item.info);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView netSpeed;
        public TextView downloadSize;
        public ImageView icon;
        public NumberProgressBar progressBar;
        public TextView startButton;

        public String key;
        public DownloadItem item;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            downloadSize = itemView.findViewById(R.id.downloadSize);
            netSpeed = itemView.findViewById(R.id.netSpeed);

            progressBar = itemView.findViewById(R.id.pbProgress);
            startButton = itemView.findViewById(R.id.start);
            startButton.setOnClickListener(v -> onStartClick(v));
        }

        private void onStartClick(View v) {
            DownloadInfo info = item.info;
            // Paused, failed and not-started items start; a running item pauses; a finished item
            // opens its file, with the extra's package name if there is one. Pending items, and
            // any status not listed, do nothing.
            switch (info.status) {
                case 3: // paused
                case 4: // failed
                case 0: { // not started
                    item.start();
                    break;
                }
                case 2: // running
                    item.pause();
                    break;
                case 5: { // finished
                    DownloadExtra extra = (DownloadExtra) info.extraData;
                    FileOpener.open(context, extra == null ? null : extra.packageName, info.tag, new File(info.filePath));
                    break;
                }
                case 1: { // pending
                    break;
                }
            }
            // Redraws the row from the same info object right after the action.
            updateView(info);
        }

        public final void updateView(DownloadInfo info) {

            String readable = Formatter.formatFileSize(context, info.currentSize);
            String readableFull = Formatter.formatFileSize(context, info.totalSize);
            downloadSize.setText(String.format("%s/%s", readable, readableFull));
            switch (info.status) {
                case 0: {
                    netSpeed.setText("");
                    startButton.setText("download");
                    break;
                }
                case 2: {
                    // Speed is shown only while the download runs, as a size per second; every
                    // other listed status clears it.
                    String readableSpeed = Formatter.formatFileSize(context, info.speed);
                    netSpeed.setText(String.format("%s/s", readableSpeed));
                    startButton.setText("pause");
                    break;
                }
                case 1: {
                    netSpeed.setText("");
                    startButton.setText("pending");
                    break;
                }
                case 3: {
                    netSpeed.setText("");
                    startButton.setText("continue");
                    break;
                }
                case 5: {
                    netSpeed.setText("");
                    startButton.setText("install");
                    break;
                }
                case 4: {
                    netSpeed.setText("");
                    startButton.setText("reload");
                    break;
                }
            }
            // Progress uses a 0–10000 scale, so a fraction keeps two decimals of a percent:
            // 0.45678 is truncated to 4567.
            progressBar.setMax(10000);
            progressBar.setProgress((int) (info.fraction * 10000));
        }
    }

    /**
     * Callback tied to one holder. Pause and error do nothing, success reports the download and
     * opens the file, progress redraws the row, and start reports the download start.
     */
    public class DownloadTask extends DownloadCallback {

        public DownloadViewHolder holder;

        public DownloadTask(Object key, DownloadViewHolder holder) {
            super(key);

            this.holder = holder;
        }

        @Override
        public void onPause(@NonNull DownloadInfo info) {

        }

        @Override
        public void onError(@NonNull DownloadInfo info) {
        }

        @Override
        public void onSuccess(@NonNull Object result, @NonNull DownloadInfo info) {
            DownloadExtra extra = (DownloadExtra) info.extraData;
            if (extra != null) {
                AdEventLogger.reportDownloadSuccess(extra.adContent, FlatAdSDK.appContext, "interactive");
            }
            // The file is opened on every success; without extra data, the package name passed is
            // null.
            FileOpener.open(context, extra == null ? null : extra.packageName, info.tag, new File(info.filePath));
            // True only while the holder's key is the same object as this task's key, that is,
            // while the row has not been rebound to another download.
            if (key == holder.key) {
                holder.item.listeners.remove(key);
            }
        }

        @Override
        public void onProgress(@NonNull DownloadInfo info) {
            // Skips the redraw once the row shows a different download, so a recycled row never
            // shows another item's progress.
            if (key == holder.key) {
                holder.updateView(info);
            }
        }

        @Override
        public void onStart(DownloadInfo info) {
            // A start is reported only when the info, its extra data and the extra's ad content
            // are all present.
            if (info == null || info.extraData == null) return;
            DownloadExtra extra = (DownloadExtra) info.extraData;
            if (extra.adContent == null) return;
            AdEventLogger.reportDownloadStart(extra.adContent, FlatAdSDK.appContext, "interactive");
        }
    }
}
