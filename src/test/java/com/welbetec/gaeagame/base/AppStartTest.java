/*
 * Checks that GaeaSDKApplication.onCreate reads the packaged config into GaeaConfig statics and
 * starts AppsFlyer, Branch and Facebook app events. onCreate also sets up activity tracking that
 * re-applies GaeaConfig.language when an activity of the SDK context's class resumes. The second
 * test builds a throwaway APK whose only asset is a config without game_id. It checks that
 * initLocalConfig refuses it with a NullPointerException and a fixed message.
 */
package com.welbetec.gaeagame.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.welbetec.gaeagame.GaeaSDKApplication;
import com.welbetec.gaeagame.base.android.ActivityLifecycleTracker;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;

import io.branch.referral.Branch;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 2, App start: GaeaSDKApplication reads the config, starts the ad stand-ins and tracking. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        // Both statics are shared by every test in the process, so they are cleared here.
        GaeaGame.CONTEXT = null;
        GaeaConfig.language = null;
    }

    @Test
    public void onCreateReadsConfigStartsAdsAndTracking() throws Exception {
        GaeaSDKApplication app = (GaeaSDKApplication) RuntimeEnvironment.getApplication();
        // Robolectric makes a new Application per test but the tracking flag is once per process.
        Field f = ActivityLifecycleTracker.class.getDeclaredField("tracking");
        f.setAccessible(true);
        ((AtomicBoolean) f.get(null)).set(false);
        // Cleared so the assertion below proves onCreate read the game id, rather than finding one
        // left by another test.
        GaeaConfig.game_id = null;
        // Both event lists are emptied so that get(0) below is the event this onCreate logged.
        AppsFlyerLib.EVENTS.clear();
        AppEventsLogger.EVENTS.clear();
        app.onCreate();

        assertEquals("1001", GaeaConfig.getGameID());
        assertEquals("100200300400", GaeaConfig.AppId_fb);
        assertEquals(1, GaeaConfig.PAY_CHANNEL);
        assertEquals("com.welbetec.gem.dev", GaeaConfig.developer_product_id);
        // The first AppsFlyer event records the start call with the dev key from the config.
        assertEquals("start {dev_key=standin-af-dev-key}", AppsFlyerLib.EVENTS.get(0));
        assertNotNull(Branch.getInstance());
        assertTrue(AppEventsLogger.EVENTS.get(0).startsWith("fb_mobile_activate_app"));

        // Tracking: an activity of the init activity's class resumes -> the SDK re-applies its language.
        GaeaGame.CONTEXT = Robolectric.buildActivity(Activity.class).setup().get();
        GaeaConfig.language = "ko-KR";
        // The second activity has the same class as GaeaGame.CONTEXT. Its setup goes through
        // resume, which makes the tracker apply "ko-KR" to the context's resources.
        Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(Locale.KOREAN, GaeaGame.CONTEXT.getResources().getConfiguration().locale);
        // Applying a language can move the JVM default locale, so it is reset for later tests.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void configWithoutGameIdIsRefused() throws Exception {
        // An APK (zip) holding only assets/gaeaconfig.json, without game_id.
        File apk = File.createTempFile("assets", ".apk");
        // The zip is closed at the end of this block, which writes its central directory before
        // AssetManager opens the file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/gaeaconfig.json"));
            zip.write("{\"facebook_appid\":\"1\"}".getBytes());
        }
        // The public no-argument constructor and addAssetPath are not part of the public SDK, so
        // both are reached by reflection.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getAbsolutePath());
        // Only getAssets is overridden, so initLocalConfig reads gaeaconfig.json from the temp APK
        // while everything else comes from the application.
        Context ctx = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // The config has facebook_appid but no game_id, and the message names the missing game id.
        NullPointerException e = assertThrows(NullPointerException.class, () -> GaeaConfig.initLocalConfig(ctx));
        assertEquals("gameId is null.", e.getMessage());
    }
}
