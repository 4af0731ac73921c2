/*
 * Connects a Unity game to ad and analytics helpers. init stores the activity and initialises four
 * helper singletons. showAd, goToUrl, TrackerEvent and showMessage all post work to the UI thread
 * through that activity, so init must run before any of them. showAd records the requested ad kind
 * and passes it to IronSourceManager. Results come back through callResultAd, AdResult or
 * AdCallback, which call UnitySendMessage on a Unity object named "AdManager". While curPayId is
 * set, the next ad result is reported as a purchase result instead.
 */
package com.quarotra.thirdParty;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class AdManager {
    public boolean isTest = false;
    /**
     * Created lazily by the first getInstance call and reused after that.
     */
    private static AdManager mAdManager;

    private final String logTag = "AdManager";

    private Activity mAct;
    /**
     * Ad kind from the most recent showAd call, sent as the payload of AdSucceed or AdFailed in
     * AdResult.
     */
    private int mAdIndex = 0;
    /**
     * The value -1 means no purchase is pending. purchase sets it, and AdResult clears it after
     * routing one result.
     */
    private int curPayId = -1;

    public static AdManager getInstance() {
        if (mAdManager == null) {
            mAdManager = new AdManager();
        }

        return mAdManager;
    }

    public AdManager() {
    }

    /**
     * mAct must be set here before any method that calls runOnUiThread. The helpers are
     * initialised in this fixed order.
     */
    public void init(Activity activity) {
        mAct = activity;
        MobiManager.getInstance().init(mAct);
        ElephantManager.getInstance().init(mAct);
        MobiAdManager.getInstance().init(mAct);
        IronSourceManager.getInstance().init(mAct);
    }

    /**
     * Only name reaches ElephantManager. args and args2 are only logged.
     */
    public void TrackerEvent(final String name, String args, String args2) {
        Log.d("AdManager", "name=" + name + " args=" + args + " args2=" + args2);
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ElephantManager.getInstance().logEvent(name);
            }
        });
    }

    public void zhuizhong(String name) {
    }

    public void initPhoneParams() {
        ElephantManager.getInstance().getParams();
    }

    public void setFirstLogin(boolean isFirstLogin) {
    }

    // 1: reward  2: interstitial  3: show banner  4: hide banner
    public boolean showAd(int index) {
        // The runnable acts on its own index; the field keeps the latest for callResultAd.
        mAdIndex = index;
        Log.i("AdManager", "show " + mAdIndex);
        // showAd returns true as soon as the work is posted, so the return value does not report
        // whether an ad was shown.
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (index) {
                    case 1: {
                        IronSourceManager.getInstance().showRewardAd();
                    }
                    break;
                    case 2: {
                        IronSourceManager.getInstance().showIntertitialAd();
                    }
                    break;
                    case 3: {
                        IronSourceManager.getInstance().showBannerAd(1,0);
                    }
                    break;
                    case 4: {
                        IronSourceManager.getInstance().hideBannerAd();
                    }
                    break;
                    default:
                        break;
                }
            }
        });
        return true;
    }

    /**
     * HyyWebActivity reads its URL from the static curUrl, so it is set before the activity is
     * started. The three tracking strings go to ElephantManager's mobiExprot first.
     */
    public boolean goToUrl(String url, String export, String show, String click) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HyyWebActivity.curUrl = url;
                ElephantManager.getInstance().mobiExprot.init(export, show, click);
                Intent intent = new Intent(mAct, HyyWebActivity.class);
                mAct.startActivity(intent);
            }
        });
        return true;
    }

    /**
     * Codes 1 and 3 report success, codes 2 and 4 report failure, and any other code is ignored.
     * For example, callResultAd(2) after showAd(1), with no purchase pending, sends AdFailed with
     * "1".
     */
    public void callResultAd(int nType) {
        switch (nType) {
            case 1: {
                AdResult(true, "");
            }
            break;
            case 2: {
                AdResult(false, "");
            }
            break;
            case 3: {
                AdResult(true, "");
            }
            break;
            case 4: {
                AdResult(false, "");
            }
            break;
            default:
                break;
        }

    }

    /**
     * Sends PurchaseFailed at once with an empty receipt. curPayId stays set, so the next AdResult
     * is also routed as a purchase result.
     */
    public boolean purchase(int payId) {
        curPayId = payId;
        purchaseResult(false, "");
        return true;
    }

    public boolean sendPost(String val, String url, String MD5Sign) throws IOException {
        Log.d("sendPost TAG", val + url);
        return true;
    }

    // 显示提示消息
    public void showMessage(final String str) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mAct, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The "" + receipt concatenation turns a null receipt into the text "null" instead of passing
     * null to Unity.
     */
    public void purchaseResult(boolean bSuccess, String receipt) {
        if (bSuccess) {
            UnityPlayer.UnitySendMessage("AdManager", "PurchaseSucceed", "" + receipt);
        } else {
            UnityPlayer.UnitySendMessage("AdManager", "PurchaseFailed", "" + receipt);
        }
    }

    /**
     * A pending purchase takes priority over ad reporting. adId becomes the receipt only in the
     * purchase branch; the ad branch sends mAdIndex.
     */
    public void AdResult(boolean bSuccess, String adId) {
        Log.i("AdMamager", "" + bSuccess);
        if (curPayId > -1) {
            purchaseResult(bSuccess, adId);
            curPayId = -1;
        } else {
            if (bSuccess) {
                UnityPlayer.UnitySendMessage("AdManager", "AdSucceed", "" + mAdIndex);
            } else {
                UnityPlayer.UnitySendMessage("AdManager", "AdFailed", "" + mAdIndex);
            }

        }
    }

    /**
     * Unlike AdResult, this sends the caller's string as the payload and ignores both mAdIndex and
     * curPayId.
     */
    public void AdCallback(String bIsShow, boolean success) {
        if (success) {
            UnityPlayer.UnitySendMessage("AdManager", "AdSucceed", "" + bIsShow);
        } else {
            UnityPlayer.UnitySendMessage("AdManager", "AdFailed", "" + bIsShow);
        }
    }

    public Activity getAct() {
        return mAct;
    }
}
