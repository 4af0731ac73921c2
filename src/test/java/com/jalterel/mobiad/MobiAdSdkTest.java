package com.jalterel.mobiad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalterel.mobiad.activity.floaticon.MobiFloatIconAdView;
import com.jalterel.mobiad.activity.webview.MobiAdWebView;
import com.jalterel.mobiad.configs.MobiAdGlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobiAdSdkTest extends MobiAdTestBase {

    @Test
    public void initSdkLoadsTheRemoteConfigWithUserDeviceAndClient() throws Exception {
        waitFor("sdk config", () -> MobiAdGlobalConfig.INSTANCE.getApiConfig() != null);
        assertEquals(3, MobiAdGlobalConfig.INSTANCE.getApiConfig().getBubble().getDailyCount());
        assertEquals("en_US", MobiAdGlobalConfig.INSTANCE.getLanguage());
        JsonObject body = JsonParser.parseString(standIn.hits("/configs").get(0).body).getAsJsonObject();
        System.out.println(body);
        assertEquals("test-app-key", body.get("appKey").getAsString());
        assertEquals("custom", body.getAsJsonObject("user").get("type").getAsString());
        assertEquals("1.0.0", body.getAsJsonObject("client").get("version").getAsString());
    }

    @Test
    public void floatIconShowsRotatesAndOpensItsLandingPage() throws Exception {
        MobiAdSdk.INSTANCE.startShowFloatIcon("float_icon", null);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        waitFor("float icon", () -> decor.getChildAt(decor.getChildCount() - 1) instanceof MobiFloatIconAdView);
        MobiFloatIconAdView icon = (MobiFloatIconAdView) decor.getChildAt(decor.getChildCount() - 1);
        ImageView image = icon.findViewById(R.id.gif_view);
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        waitForReport("float_icon.asset1.show");
        waitForReport("float_icon.asset2.show");
        image.performClick();
        waitForReport("float_icon.asset2.click");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobiAdWebView.class.getName(), intent.getComponent().getClassName());
        System.out.println(reported());
    }
}
