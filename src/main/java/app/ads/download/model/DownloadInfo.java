/*
 * Holds the serializable progress state of one download and folds each chunk of read bytes into it
 * through the static updateProgress. Counters grow on every call, but fraction, speed and the
 * listener call happen only when at least 300 ms have passed since the last sample or the byte
 * count reaches the total. Speed is the average of the last ten samples. Equality and hash depend
 * on tag alone. Transient fields are skipped by serialization and come back as 0 or null.
 */
package app.ads.download.model;

import android.os.SystemClock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import internal.ads.core.base.net.api.RequestBuilder;

public class DownloadInfo implements Serializable {
    public float fraction; // 当前下载的进度
    /**
     * -1 stands for an unknown size until updateProgress sets it.
     */
    public long totalSize = -1L; // 总的大小，单位 b
    public long currentSize; // 当前下载的大小
    transient public long speed; // 当前下载的速度
    public int status;

    public int priority = 0;
    public String folder; // 文件所有在的文件路径
    public String filePath;//文件路径：folder + fileName;
    public String fileName; // 文件名
    public String tag; // 标签
    public String url; // 下载地址
    public Serializable extraData;// 额外字段
    public Serializable extraMeta;
    public Serializable extraTag;
    public RequestBuilder<?, ? extends RequestBuilder> request;
    /**
     * Wall-clock milliseconds, while lastSampleTime uses elapsedRealtime, so the two clocks are
     * not comparable.
     */
    public long createTime = System.currentTimeMillis();
    transient public long bytesSinceSample; // 自上次采样以来下载的字节数
    transient public long lastSampleTime = SystemClock.elapsedRealtime();// 上次采样时间

    //speed smooth
    transient public List<Long> speedSamples = new ArrayList<>();

    public interface ProgressListener {
        void onProgress(DownloadInfo progress);
    }

    // 更新进度（核心更新逻辑）
    public static DownloadInfo updateProgress(DownloadInfo progress,
                                              long bytesRead,
                                              long totalBytes,
                                              ProgressListener listener) {
        // 1. 基础字段更新
        progress.totalSize = totalBytes;
        // bytesRead is added, so callers pass the size of each chunk, not a running total;
        // totalSize is overwritten on every call.
        progress.currentSize += bytesRead;
        progress.bytesSinceSample += bytesRead;

        // 2. 实时计算速度
        long now = SystemClock.elapsedRealtime();
        long deltaTime = now - progress.lastSampleTime;
        // 3. 定期采样（300ms）或强制更新（完成时）
        boolean shouldSample = deltaTime >= 300 ||
                progress.currentSize == totalBytes;
        if (shouldSample) {
            // 防止deltaTime为0（理论上不会，但做防御处理）
            long safeDelta = (deltaTime == 0) ? 1 : deltaTime;
            // 计算进度百分比
            progress.fraction = (progress.currentSize * 1.0f) / totalBytes;
            // Bytes per second over the sample window; 150000 bytes in 300 ms gives
            // 150000*1000/300 = 500000.
            long speed = (progress.bytesSinceSample * 1000) / safeDelta;

            // 更新速度窗口
            progress.speedSamples.add(speed);

            // 维护固定大小窗口（最近10个样本）
            if (progress.speedSamples.size() > 10) {
                // Dropping the oldest entry keeps the window at no more than ten samples.
                progress.speedSamples.remove(0);
            }

            // 计算平均速度（平滑处理）
            long smoothedSpeed = 0;
            for (float s : progress.speedSamples) {
                smoothedSpeed += s;
            }
            // Example: samples of 400000, 500000 and 600000 average to 500000.
            progress.speed = smoothedSpeed / progress.speedSamples.size();

            // The baseline resets only when a sample is taken, so bytes read between samples
            // accumulate into the next one.
            progress.lastSampleTime = now;
            progress.bytesSinceSample  = 0;

            // 4. 触发回调
            if (listener != null) {
                // Called only on sampled updates, not once per chunk.
                listener.onProgress(progress);
            }
        }
        return progress;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so subclasses never compare equal to this type.
        if (o == null || DownloadInfo.class != o.getClass()) return false;
        DownloadInfo progress = (DownloadInfo) o;
        // Two infos with the same tag are equal whatever their progress, and two null tags are
        // equal too.
        return tag != null ? tag.equals(progress.tag) : progress.tag == null;
    }

    @Override public int hashCode() {
        return tag != null ? tag.hashCode() : 0;
    }

    @Override public String toString() {
        // Leaves out the extra fields, the request and createTime.
        return "Progress{" +
                "fraction=" + fraction +
                ", totalSize=" + totalSize +
                ", currentSize=" + currentSize +
                ", speed=" + speed +
                ", status=" + status +
                ", priority=" + priority +
                ", folder=" + folder +
                ", filePath=" + filePath +
                ", fileName=" + fileName +
                ", tag=" + tag +
                ", url=" + url +
                '}';
    }
}
