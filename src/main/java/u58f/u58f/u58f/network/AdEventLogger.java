/*
 * Builds ad analytics events (pull, load, impression, click, close, video and download) and
 * uploads each one through sendLog. Every report method fills a fresh HashMap with its own keys
 * plus the shared fields from putCommonFields and putAdIds, then calls sendLog. sendLog prepends
 * device details, flattens both maps into backtick-separated text, encrypts it with AES-CBC and,
 * if the event passes a sampling ratio read from shared preferences, hands it to postWithRetry.
 * postWithRetry drops repeat impressions using the two static collections, builds a query string
 * and runs an HttpPostTask on the NetworkUtils executor. Its error callback re-posts while
 * retryCount is at most 3.
 */
package u58f.u58f.u58f.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.StringCallbackListener;
import com.torrono.sdk.ui.view.MediaView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import internal.ads.core.common.AdUtils;

public class AdEventLogger
{
    /**
     * Prefix of every upload URL; postWithRetry appends "?appid=" and the app id to it, so it has
     * to be assigned before the first report.
     */
    public static String baseUrl;
    /**
     * One counter shared by all uploads: an error while it is 1, 2 or 3 re-posts and increments it
     * (1→2→3→4), the next error resets it to 1 without re-posting, and any success also resets it
     * to 1.
     */
    public static int retryCount = 1;
    // 已上报过展示的 reqId
    public static final Set<String> recordedImpressions = new HashSet<>();
    // reqId 对应已上报的 creativeId 列表
    public static final HashMap<String, List<String>> impressionCreatives = new HashMap<>();

    /**
     * Pull start carries no ad ids or network type, and format is always "" because toLowerOrEmpty
     * receives null.
     */
    public static void reportPullStart(String tagid, String scene, Context context)
    {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("format", toLowerOrEmpty(null));
        dataMap.put("app", context.getPackageName());
        dataMap.put("result", "start");
        dataMap.put("cver", "1.4.4");
        dataMap.put("tagid", tagid);
        dataMap.put("action", "ad_sdk_pull");
        sendLog(dataMap, context);
    }

    /**
     * The numeric errorCode is sent under the errmsg key, while the free-text msg is added only
     * when it is non-null.
     */
    public static void reportPullFail(String tm, String tagid, Context context, String adType, int errorCode, String msg)
    {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("tm", tm);
        dataMap.put("app", context.getPackageName());
        dataMap.put("format", toLowerOrEmpty(adType));
        dataMap.put("tagid", tagid);
        dataMap.put("cver", "1.4.4");
        dataMap.put("count", "1");
        dataMap.put("network", NetworkUtils.getNetworkType(context));
        dataMap.put("result", "fail");
        if (msg != null) {
            dataMap.put("msg", msg);
        }
        dataMap.put("errmsg", errorCode);
        dataMap.put("action", "ad_sdk_pull");
        sendLog(dataMap, context);
    }

    /**
     * adContent must be non-null, since putCommonFields and the websiteId read dereference it;
     * format comes from adContent.ad_type rather than from adType.
     */
    public static void reportPullSuccess(AdContent adContent, String tm, Context context, String adType)
    {
        HashMap<String, Object> dataMap = new HashMap<>();
        putCommonFields(dataMap, adContent, context);
        dataMap.put("tm", tm);
        dataMap.put("count", "1");
        dataMap.put("network", NetworkUtils.getNetworkType(context));
        putAdIds(dataMap, adContent);
        dataMap.put("result", "suc");
        dataMap.put("website_id", adContent.websiteId);
        dataMap.put("action", "ad_sdk_pull");
        sendLog(dataMap, context);
    }

    /**
     * loadTm is the elapsed milliseconds since adContent.start, e.g. start 1000 and now 1350 gives
     * "350". Ads of type "interactive" that have an icon are measured from the icon; every other
     * ad is measured from its first image.
     */
    public static void reportLoadSuccess(Context context, AdContent adContent, String adType)
    {
        String loadTm = String.valueOf(System.currentTimeMillis() - adContent.start);
        String size = "";
        String isGif = "";
        if (adType.equals("interactive") && adContent.icon != null)
        {
            // size has the form width*height, e.g. 320 and 50 give "320*50"; isGif is "true" when
            // ".gif" appears anywhere in the URL.
            size = adContent.icon.w+"*"+adContent.icon.h;
            if (adContent.icon.url.contains(".gif")){
                isGif = "true";
            }else {
                isGif = "false";
            }
        }
        else
        {
            // Only the first image is measured; a null first entry leaves both size and isGif as
            // "".
            if (!AdUtils.isEmpty(adContent.image)){
                if (adContent.image.get(0) != null){
                    size = adContent.image.get(0).w+"*"+adContent.image.get(0).h;
                    if (adContent.image.get(0).url.contains(".gif")){
                        isGif = "true";
                    }else {
                        isGif = "false";
                    }
                }
            }
        }
        reportLoadSuccessDetail(adContent, size, loadTm, context, isGif, adType);
    }

    /**
     * Sends the load success event with values the caller has already computed; type carries
     * adContent.action.
     */
    public static void reportLoadSuccessDetail(AdContent adContent, String size, String loadTm, Context context, String isGif, String adType)
    {
        HashMap<String, Object> dataMap = new HashMap<>();
        putCommonFields(dataMap, adContent, context);
        putAdIds(dataMap, adContent);
        dataMap.put("type", adContent.action);
        dataMap.put("website_id", adContent.websiteId);
        dataMap.put("is_gif", isGif);
        dataMap.put("act", "suc");
        dataMap.put("size", size);
        dataMap.put("load_tm", loadTm);
        dataMap.put("action", "ad_sdk_load");
        sendLog(dataMap, context);
    }

    /**
     * Here tm is stored as load_tm unchanged, so the caller supplies the elapsed time itself.
     */
    public static void reportLoadFail(AdContent adContent, String tm, Context context, String adType, int errorCode)
    {
        HashMap<String, Object> dataMap = new HashMap<>();
        putCommonFields(dataMap, adContent, context);
        putAdIds(dataMap, adContent);
        dataMap.put("type", adContent.action);
        dataMap.put("website_id", adContent.websiteId);
        dataMap.put("act", "fail");
        dataMap.put("load_tm", tm);
        dataMap.put("action", "ad_sdk_load");
        dataMap.put("errmsg", errorCode);
        sendLog(dataMap, context);
    }

    public static void reportLoadStart(AdContent adContent, Context context, String adType)
    {
        HashMap<String, Object> dataMap = new HashMap<>();
        putCommonFields(dataMap, adContent, context);
        putAdIds(dataMap, adContent);
        dataMap.put("act", "start");
        dataMap.put("website_id", adContent.websiteId);
        dataMap.put("action", "ad_sdk_load");
        sendLog(dataMap, context);
    }

    /**
     * Setting act to "imp" is what makes postWithRetry deduplicate this event by req_id and
     * creative_id.
     */
    public static void reportImpression(AdContent adContent, Context context, String adType, String creative_type)
    {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("act", "imp");
        dataMap.put("dsp", adContent.platform);
        dataMap.put("website_id", adContent.websiteId);
        dataMap.put("is_horizon", getOrientation(context));
        dataMap.put("creative_type", creative_type);
        putCommonFields(dataMap, adContent, context);
        putAdIds(dataMap, adContent);
        dataMap.put("action", "ad_sdk_action");
        sendLog(dataMap, context);
    }

    /**
     * Close shares the ad_sdk_action name with impressions and clicks; the act key tells them
     * apart.
     */
    public static void reportClose(AdContent adContent, Context context, String formatId)
    {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("act", "close");
        dataMap.put("dsp", adContent.platform);
        dataMap.put("website_id", adContent.websiteId);
        dataMap.put("is_horizon", getOrientation(context));
        putCommonFields(dataMap, adContent, context);
        putAdIds(dataMap, adContent);
        dataMap.put("action", "ad_sdk_action");
        sendLog(dataMap, context);
    }

    public static void sendLog(Map<String, Object> map, Context context)
    {
        // did and gaid both hold the GAID, which can be "" on the first events while
        // DeviceIdProvider fetches it in the background.
        Map<String, Object> client_info = new HashMap<>();
        client_info.put("anm", "adsdk");
        client_info.put("ver", String.valueOf(AdUtils.getVersionCode(context)));
        String gaid = DeviceIdProvider.getGaid(context);
        client_info.put("did", gaid);
        client_info.put("gaid", DeviceIdProvider.getGaid(context));
        client_info.put("pf", "android");
        client_info.put("os", String.valueOf(Build.VERSION.SDK_INT));
        client_info.put("brd", Build.MANUFACTURER);
        client_info.put("mod", Build.MODEL);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Uses the network country from telephony first and falls back to the default locale's
        // country when that is empty.
        String countryCode = telephonyManager.getNetworkCountryIso();
        if (TextUtils.isEmpty(countryCode))
        {
            Locale locale = Locale.getDefault();
            countryCode = locale.getCountry();
        }
        client_info.put("cou", countryCode);
        client_info.put("slan", Locale.getDefault().getLanguage());
        client_info.put("pkg", context.getPackageName());

        // 系统信息
        String system = client_info.toString();
        // Map.toString gives "{k1=v1, k2=v2}"; removing the braces and turning ", " into a
        // backtick gives "k1=v1`k2=v2". HashMap order is unspecified, so key order can vary
        // between events.
        system = system.substring(1, system.length() - 1).replace(", ", "`");
        // 广告信息
        map.put("logtime", System.currentTimeMillis());
        map.put("log_id", UUID.randomUUID());
        String ad = map.toString();
        ad = ad.substring(1, ad.length() - 1).replace(", ", "`");
        String payload = system + "|||" + ad;
        AdLogger.log(payload);

        String encryptStr = null;
        if (!TextUtils.isEmpty(payload))
        {
            try
            {
                // NoPadding needs whole blocks, so the bytes are zero-filled up to the next
                // multiple: 20 bytes with a 16-byte block become 32.
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                int blockSize = cipher.getBlockSize();
                byte[] dataBytes = payload.getBytes();
                int plaintextLength = dataBytes.length;
                if (plaintextLength % blockSize != 0)
                {
                    plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
                }
                byte[] plaintext = new byte[plaintextLength];
                System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
                // Key and IV are both the app token's bytes; AES needs a 16, 24 or 32 byte key and
                // CBC a 16 byte IV, or init throws.
                SecretKeySpec keyspec = new SecretKeySpec(FlatAdSDK.getAppToken().getBytes(), "AES");
                IvParameterSpec ivspec = new IvParameterSpec(FlatAdSDK.getAppToken().getBytes());
                cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
                byte[] encrypted = cipher.doFinal(plaintext);
                encryptStr = Base64.encodeToString(encrypted, Base64.DEFAULT);
            }
            catch (Exception e)
            {
                // On any exception encryptStr stays null, and that null is still passed on if the
                // event is sampled.
                e.printStackTrace();
            }
        }
        float min = 0.0f;
        float max = 1.00f;
        Random rand = new Random();
        // nextFloat is in [0, 1), so randomValue is too. The default ratio 1 sends every event,
        // 0.25 keeps about a quarter, and debug mode uses ratio 0, which only passes when
        // randomValue is exactly 0.
        float randomValue = min + (max - min) * rand.nextFloat();
        boolean debugMode = AdUtils.isDebugMode();
        // The ratio is read through the SDK's static appContext, not the context argument, under
        // key last_upload_log_ratio in file flat_sdk_pref.
        float last_upload_log_ratio = debugMode ? 0f : FlatAdSDK.appContext.getSharedPreferences("flat_sdk_pref", Context.MODE_PRIVATE).getFloat("last_upload_log_ratio", 1);
        // 按上报比例抽样
        if (randomValue <= last_upload_log_ratio)
        {
            // String.valueOf turns a missing act into the string "null", so postWithRetry can call
            // equals on it; req_id and creative_id stay null when putAdIds had no ad.
            String act = String.valueOf(map.get("act"));
            String reqId = (String) map.get("req_id");
            String creative_id = (String) map.get("creative_id");
            postWithRetry(encryptStr, context, reqId, creative_id, act);
        }
        // Reads the same ratio a second time, only for logging.
        String log = String.valueOf(AdUtils.isDebugMode() ? 0f : FlatAdSDK.appContext.getSharedPreferences("flat_sdk_pref", Context.MODE_PRIVATE).getFloat("last_upload_log_ratio", 1));
        AdLogger.log(log);
    }

    /**
     * For creativeType "1" the played flag and position are read from MediaView maps keyed by
     * req_id, and requireNonNull throws if there is no played entry. is_download_ok is "true" only
     * when app_bundle equals an installed package name.
     */
    public static void reportAction(AdContent adContent, Context context, String creativeType, String click, String act, String action)
    {
        HashMap<String, Object> dataMap = new HashMap<>();

        if (!TextUtils.isEmpty(creativeType) && creativeType.equals("1"))
        {
            Boolean isPlayed = Objects.requireNonNull(MediaView.getIsPlayedMap().get(adContent.req_id));
            dataMap.put("is_played", isPlayed.toString());
            dataMap.put("play_sec", String.valueOf(MediaView.getCurrentPositionMap().get(adContent.req_id)));
        }
        dataMap.put("website_id", adContent.websiteId);
        dataMap.put("act", act);
        dataMap.put("is_horizon", getOrientation(context));
        boolean isDownloadOk = false;
        if (adContent.app_bundle != null && !adContent.app_bundle.isEmpty())
        {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 means only basic package info is returned; the list is scanned linearly
            // until the first match.
            List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
            if (packageInfoList != null && !packageInfoList.isEmpty())
            {
                for (int i = 0; i < packageInfoList.size(); i++)
                {
                    PackageInfo pack = packageInfoList.get(i);
                    if (adContent.app_bundle.equals(pack.packageName))
                    {
                        //系统已经安装此应用
                        isDownloadOk = true;
                        break;
                    }
                }
            }
        }
        dataMap.put("is_download_ok", String.valueOf(isDownloadOk));
        dataMap.put("creative_type", creativeType);
        dataMap.put("click", click);
        dataMap.put("dsp", adContent.platform);
        putCommonFields(dataMap, adContent, context);
        putAdIds(dataMap, adContent);
        dataMap.put("action", "ad_sdk_action");
        sendLog(dataMap, context);
    }

    /**
     * act is whatever the caller passes and is grouped under ad_video_action.
     */
    public static void reportVideoAction(AdContent adContent, String act, Context context, String adType)
    {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("act", act);
        dataMap.put("dsp", adContent.platform);
        putCommonFields(dataMap, adContent, context);
        putAdIds(dataMap, adContent);
        dataMap.put("action", "ad_video_action");
        sendLog(dataMap, context);
    }

    /**
     * Same shape as reportVideoAction but with the fixed act "play_fail".
     */
    public static void reportPlayFail(AdContent adContent, Context context, String creativeType)
    {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("act", "play_fail");
        dataMap.put("dsp", adContent.platform);
        putCommonFields(dataMap, adContent, context);
        putAdIds(dataMap, adContent);
        dataMap.put("action", "ad_video_action");
        sendLog(dataMap, context);
    }

    /**
     * Download events add the current network type; type carries adContent.action.
     */
    public static void reportDownloadStart(AdContent adContent, Context context, String adType)
    {
        HashMap<String, Object> dataMap = new HashMap<>();
        putAdIds(dataMap, adContent);
        putCommonFields(dataMap, adContent, context);
        dataMap.put("act", "start");
        dataMap.put("type", adContent.action);
        dataMap.put("network", NetworkUtils.getNetworkType(context));
        dataMap.put("website_id", adContent.websiteId);

        dataMap.put("action", "ad_downloader");
        sendLog(dataMap, context);
    }

    public static void reportDownloadSuccess(AdContent adContent, Context context, String adType)
    {
        HashMap<String, Object> dataMap = new HashMap<>();
        putAdIds(dataMap, adContent);
        putCommonFields(dataMap, adContent, context);
        dataMap.put("act", "suc");
        dataMap.put("type", adContent.action);
        dataMap.put("website_id", adContent.websiteId);
        dataMap.put("network", NetworkUtils.getNetworkType(context));
        dataMap.put("action", "ad_downloader");
        sendLog(dataMap, context);
    }

    /**
     * A null adContent adds nothing, so sendLog later reads null for req_id and creative_id.
     */
    public static void putAdIds(Map<String, Object> map, AdContent adContent)
    {
        if (adContent != null)
        {
            map.put("req_id", adContent.req_id);
            map.put("imp_id", adContent.imp_id);
            map.put("creative_id", adContent.creative_id);
            map.put("campaign_id", adContent.campaign_id);
        }
    }

    /**
     * adContent must be non-null. cver is the same fixed "1.4.4" literal that the pull methods
     * write directly.
     */
    public static void putCommonFields(Map map, AdContent adContent, Context context)
    {
        map.put("app", context.getPackageName());
        map.put("format", toLowerOrEmpty(adContent.ad_type));
        map.put("tagid", adContent.unitid);
        map.put("cver", "1.4.4");
    }

    /**
     * Turns null into ""; lower-casing uses the default locale.
     */
    public static String toLowerOrEmpty(String str)
    {
        return str != null ? str.toLowerCase() : "";
    }

    /**
     * Synchronized on the class, which guards the two static collections together with the block
     * in onError. Non-"imp" events are always posted; an "imp" whose creative_id is already listed
     * under its reqId returns without any request.
     */
    public static synchronized void postWithRetry(String encryptStr, Context context, String reqId, String creative_id, String act)
    {
        HashMap<String, String> params = new HashMap<>();
        AdUtils.putCommonFields(params, context);
        // 展示按 reqId 与 creativeId 去重
        if (act.equals("imp"))
        {
            recordedImpressions.add(reqId);
            // 已记录，判断是否存在相同的creativeId
            if (impressionCreatives.get(reqId) == null)
            {
                impressionCreatives.put(reqId, new ArrayList<String>()); // 初始化该reqId的creativeId列表
            }
            // Example: the first imp for reqId R and creative C stores C and posts; a second imp
            // with R and C logs "already record" and stops.
            if (impressionCreatives.get(reqId).contains(creative_id))
            {
                // 已记录过相同的creativeId
                AdLogger.log("already record");
                return;
            } else
            {
                // 记录新的creativeId
                impressionCreatives.get(reqId).add(creative_id);
            }
        }
        // Parameters from AdUtils.putCommonFields go in the request body through the params
        // buffer, not into this URL.
        String url = baseUrl + "?appid=" + FlatAdSDK.getAppId();
        StringCallbackListener callbackListener = new StringCallbackListener()
        {
            @Override
            public void onError(Exception e)
            {
                // Each re-post happens before the increment; because the post runs on the
                // executor, the counter is updated before that attempt can fail again.
                if (retryCount <= 3)
                {
                    // 重试不是重复展示：先移除该 creativeId 的记录
                    synchronized (AdEventLogger.class)
                    {
                        if (act.equals("imp"))
                        {
                            // The list exists here, because the imp path created it before the
                            // first post.
                            impressionCreatives.get(reqId).remove(creative_id);
                        }
                    }
                    postWithRetry(encryptStr, context, reqId, creative_id, act);
                    AdLogger.log("retry");
                    retryCount++;
                }
                else
                {
                    retryCount = 1;
                }
                AdLogger.log("fail " + e);
            }

            @Override
            public void onSuccess(String data)
            {
                AdLogger.log("suc： " + act + " " +data + " status " + data);
                retryCount = 1;
            }
        };
        // Builds "k1=v1&k2=v2" from params; the values are appended as they are.
        StringBuffer buffer = new StringBuffer();
        for (String key : params.keySet())
        {
            if (buffer.length() != 0)
            {
                buffer.append("&");
            }
            buffer.append(key);
            buffer.append("=");
            buffer.append(params.get(key));
        }
        // gzipBody is true, so the encrypted text is written before the parameter string.
        NetworkUtils.executor.execute(new HttpPostTask(url, true, encryptStr, buffer, context, callbackListener));
    }

    /**
     * Returns "1" only for landscape; portrait and every other orientation value give "0".
     */
    public static String getOrientation(Context context)
    {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            return "0";
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            return "1";
        }
        return "0";
    }
}
