/*
 * Checks that setLanguage changes the activity's configuration locale, the stored GaeaConfig
 * language and the strings read through resIdtoString. An unknown tag falls back to English
 * strings, and a blank language is refused with no change. A second test shows that verifyLanguage
 * re-applies the stored language after the configuration was changed from outside.
 */
package com.welbetec.gaeagame.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 2, Language: GaeaGame.setLanguage / verifyLanguage switch the SDK's resources. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        GaeaGame.CONTEXT = null;
        GaeaConfig.language = null;
        // Language changes can move the JVM default, so it is reset for later tests.
        Locale.setDefault(Locale.US);
    }

    private Locale locale() {
        return activity.getResources().getConfiguration().locale;
    }

    @Test
    public void setLanguageSwitchesLocaleAndStrings() {
        GaeaGame.setLanguage(activity, "ko-KR");
        // Locale.KOREAN has no country, so equality here shows that "ko-KR" sets only the language
        // "ko".
        assertEquals(Locale.KOREAN, locale());
        assertEquals("ko-KR", GaeaConfig.getLanguage());
        assertEquals("확인", GaeaGameStringUtil.resIdtoString(activity, "dialog_button_ok"));
        assertEquals("네트워크 오류", GaeaGameStringUtil.resIdtoString(activity, "network_error"));

        // "xx-YY" has no match and gives English resources, yet it is still stored as the
        // language, as the last assertion shows.
        GaeaGame.setLanguage(activity, "xx-YY");
        assertEquals(Locale.ENGLISH, locale());
        assertEquals("OK", GaeaGameStringUtil.resIdtoString(activity, "dialog_button_ok"));

        // A string of one space counts as empty, so blank input is rejected, not just "". The
        // stored language stays "xx-YY".
        NullPointerException e = assertThrows(NullPointerException.class, () -> GaeaGame.setLanguage(activity, " "));
        assertEquals("The parameter 'language' cannot be an empty string.", e.getMessage());
        assertEquals("xx-YY", GaeaConfig.getLanguage());
    }

    @Test
    public void verifyLanguageRestoresChangedLocale() {
        // verifyLanguage takes no arguments and works on GaeaGame.CONTEXT, so the context must be
        // set first.
        GaeaGame.CONTEXT = activity;
        GaeaGame.setLanguage(activity, "ko-KR");
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        // Changes the locale behind the SDK's back; the English string right after confirms that
        // the change took.
        config.locale = Locale.ENGLISH;
        res.updateConfiguration(config, res.getDisplayMetrics());
        assertEquals("OK", GaeaGameStringUtil.resIdtoString(activity, "dialog_button_ok"));

        GaeaGame.verifyLanguage();
        assertEquals(Locale.KOREAN, locale());
        assertEquals("확인", GaeaGameStringUtil.resIdtoString(activity, "dialog_button_ok"));
    }
}
