/*
 * Plugs the TorroNo SDK into ironSource mediation. init starts the SDK with the ad data's appid
 * and appToken, then tells the mediation listener it succeeded. The two version methods report the
 * SDK's version and this adapter's version.
 */
package com.ironsource.adapters.custom.torrono;

import android.app.Application;
import android.content.Context;

import com.torrono.sdk.FlatAdSDK;
import com.torrono.sdk.callback.InitListener;
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

/**
 * Mediation adapter that starts the TorroNo SDK once per instance and reports the network as
 * ready.
 */
public class TorroNoCustomAdapter extends BaseAdapter {
    /**
     * Set right after the first initialize call, so later init calls on this instance skip it.
     */
    private boolean isInit;

    @Override
    public void init(AdData adData, Context context, NetworkInitializationListener networkInitializationListener) {
        if (!isInit) {
            // The cast needs an Application context; any other Context throws ClassCastException
            // here.
            FlatAdSDK.initialize((Application) context, adData.getString("appid"), adData.getString("appToken"), new InitListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
            isInit = true;
        }
        // Reported on every call that has a listener, without waiting for the SDK callbacks.
        if (networkInitializationListener != null) networkInitializationListener.onInitSuccess();
    }

    @Override
    public String getNetworkSDKVersion() {
        return FlatAdSDK.getSdkVersion();
    }

    @Override
    public String getAdapterVersion() {
        return "1.4.4";
    }
}
