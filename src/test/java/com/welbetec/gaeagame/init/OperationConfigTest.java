/*
 * Checks what a completed init starts from the app config reply: the banner list and the caching
 * of its images, the update prompt and its forced form, the download of the update with its
 * progress dialog, and the notice dialog that shows the banners. setUp mounts external storage,
 * clears the static banner list, inits the SDK and waits until the update prompt appears. Every
 * test therefore starts with that prompt on screen and the config already applied. Later steps
 * send numbered messages to GaeaGame.GaeaGameHandler, idle the main looper, and click views found
 * by their resource names.
 */
package com.welbetec.gaeagame.init;

import static com.welbetec.gaeagame.support.SdkTestSupport.idleUntil;
import static com.welbetec.gaeagame.support.SdkTestSupport.initSdk;
import static com.welbetec.gaeagame.support.SdkTestSupport.server;
import static com.welbetec.gaeagame.support.SdkTestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.model.BannerItem;
import com.welbetec.gaeagame.base.android.update.GaeaGameUpdateAPK;
import com.welbetec.gaeagame.base.android.utils.GaeaGameImageUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.notice.GaeaGameGaeaLoginNotice;
import com.welbetec.gaeagame.base.gaeagameaccount.notice.GaeaGameNoticeWebview;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.util.MD5Util;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What init sets going from the app config: banner, update prompt and download, notice dialog. */
@RunWith(RobolectricTestRunner.class)
public class OperationConfigTest {
    private Activity activity;
    private String host;

    @Before
    public void setUp() {
        // The update download writes under external storage, which must report as mounted or the
        // download has nowhere to go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = "http://127.0.0.1:" + server().port();
        // The banner list is static and outlives a test; nulling it ensures the list checked below
        // comes from this test's init.
        GaeaGameGaeaLoginNotice.bannerItemList = null;
        activity = initSdk();
        // the app config reply fills the banner list, then message 6 shows the update prompt
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
    }

    /**
     * SDK layouts are reached only by resource name, so view ids are looked up through the SDK's
     * own helper.
     */
    private static int id(String name) {
        return GaeaGameRhelperUtil.getIdResIDByName(RuntimeEnvironment.getApplication(), name);
    }

    @Test
    public void bannerListIsFilledAndItsImagesFetchedIntoTheCache() {
        List<BannerItem> items = GaeaGameGaeaLoginNotice.bannerItemList;
        // The config holds two banners; the second one is placed at position 1.
        assertEquals(2, items.size());
        assertEquals(host + "/banner/spring.png", items.get(0).getImageURL());
        assertEquals(host + "/notice/1?gameId=1001", items.get(0).getLinkURL());
        assertEquals(host + "/notice/2?gameId=1001", items.get(1).getLinkURL());
        assertEquals(1, items.get(1).getShowPosition());
        // Images are fetched in the background, so this waits until the second is cached, then
        // checks the first is cached too.
        assertTrue(idleUntil(() -> GaeaGameImageUtil.getInstance().getLocalImage(items.get(1).getImageURL()) != null, 10000));
        assertNotNull(GaeaGameImageUtil.getInstance().getLocalImage(items.get(0).getImageURL()));
    }

    @Test
    public void twoImageRequestsEachReachTheirOwnCallback() {
        // Both requests are in flight at once; each callback must receive its own URL and not the
        // other's.
        StringBuilder first = new StringBuilder(), second = new StringBuilder();
        GaeaGameImageUtil.getInstance().getLocalImage(host + "/banner/a.png", (url, bitmap) -> first.append(url));
        GaeaGameImageUtil.getInstance().getLocalImage(host + "/banner/b.png", (url, bitmap) -> second.append(url));
        assertTrue(idleUntil(() -> first.length() > 0 && second.length() > 0, 10000));
        assertEquals(host + "/banner/a.png", first.toString());
        assertEquals(host + "/banner/b.png", second.toString());
    }

    @Test
    public void newerVersionPromptsWithCancelOnlyWhenNotForced() {
        // The prompt that setUp waited for, shown because forced_update is not "1".
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The message is the new_version string followed directly by the update_game string.
        assertEquals(GaeaGameStringUtil.resIdtoString(activity, "new_version")
                + GaeaGameStringUtil.resIdtoString(activity, "update_game"), shadowOf(prompt).getMessage());
        assertEquals(View.VISIBLE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // GaeaConfig is static, so the flag goes back to "0" in finally even when the send fails;
        // otherwise later tests would see a forced update.
        GaeaConfig.forced_update = "1";
        try {
            GaeaGame.GaeaGameHandler.sendMessage(Message.obtain(GaeaGame.GaeaGameHandler, 6, activity));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            GaeaConfig.forced_update = "0";
        }
        AlertDialog forced = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Message 6 builds a new dialog rather than reshowing the old one, and with a forced
        // update its negative button is gone.
        assertTrue(forced != prompt && forced.isShowing());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void okDownloadsTheUpdateWithProgressToTheEnd() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // runs the main looper one message at a time and stops before the install, which exits
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // Gives the download 10 seconds before the loop fails.
        long end = System.currentTimeMillis() + 10000;
        Message head;
        // Stops when the head of the main queue is the finish message, leaving it queued so the
        // install it would start never runs.
        while ((head = head(queue)) == null || head.what != GaeaGameUpdateAPK.UPDATE_DOWNLOAD_FINISH) {
            assertTrue("download did not finish", System.currentTimeMillis() < end);
            // An empty queue means the download thread has not posted yet; yielding lets it run.
            if (head == null) {
                Thread.yield();
            } else {
                // Runs only the head message, such as a progress update, so the loop can inspect
                // each new head before it runs.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // After the last progress message the dialog is still up and reads 100.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(100, progress.getProgress());
        // The part file is named by the MD5 of down_url plus .apkpart under the download folder;
        // the finish message carries that path in filePath.
        File file = new File(Environment.getExternalStorageDirectory() + "/download", MD5Util.MD5(GaeaConfig.down_url) + ".apkpart");
        assertEquals(file.getPath(), head.getData().getString("filePath"));
        // The file on disk holds the whole body the server sent, 150000 bytes.
        assertEquals(150000, file.length());
    }

    @Test
    public void noticeShowsTheBannerUntilNotTodayIsTickedAndATapOpensTheLink() {
        // Message 7 builds the notice dialog from the banner list.
        GaeaGame.GaeaGameHandler.sendEmptyMessage(7);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // The banner_notice container holds the pager as its first child, with one page per
        // banner, so two here.
        ViewGroup pager = (ViewGroup) ((ViewGroup) notice.findViewById(id("banner_notice"))).getChildAt(0);
        assertEquals(2, pager.getChildCount());

        // The first banner opens its link inside the SDK's own web page dialog, which becomes the
        // latest dialog.
        pager.getChildAt(0).performClick();
        GaeaGameNoticeWebview page = (GaeaGameNoticeWebview) ShadowDialog.getLatestDialog();
        assertEquals(host + "/notice/1?gameId=1001", shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());
        page.dismiss();
        pager.getChildAt(1).performClick(); // bit 1 of browser_open: the browser
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(host + "/notice/2?gameId=1001", browser.getDataString());

        // Ticking "not today" shows the check mark; closing afterwards stores that the notice must
        // not show again.
        notice.findViewById(id("rl_isNoToday")).performClick();
        assertEquals(View.VISIBLE, notice.findViewById(id("im_checked")).getVisibility());
        notice.findViewById(id("im_close_btn")).performClick();
        assertFalse(notice.isShowing());
        assertFalse(GaeaGameSharedPreferencesUtil.getNoticeDialogShow(activity));
        // Sending message 7 again shows nothing: the latest dialog is still the web page opened
        // earlier.
        GaeaGame.GaeaGameHandler.sendEmptyMessage(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == page);
    }

    @Test
    public void pageOfABannerWithoutLinkClosesByButtonAndBackAndCancelsACertificateError() {
        // A BannerItem with no fields set, so the page has no link of its own.
        GaeaGameNoticeWebview page = new GaeaGameNoticeWebview(activity, new BannerItem());
        page.show();
        WebView web = webView(page.getWindow().getDecorView());
        final boolean[] cancelled = new boolean[1];
        // An SSL error opens an alert; pressing its positive button is what makes the page call
        // cancel on the handler.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cancel may run after the click returns, so the flag is polled for up to a second.
        assertTrue(idleUntil(() -> cancelled[0], 1000));
        ((ViewGroup) web.getParent()).getChildAt(1).performClick(); // the close button
        assertFalse(page.isShowing());

        page = new GaeaGameNoticeWebview(activity, new BannerItem());
        page.show();
        page.onBackPressed();
        assertFalse(page.isShowing());
    }

    /**
     * Reads the queue's private head under the queue's lock, so the message seen is the next to
     * run and stays in the queue.
     */
    private static Message head(MessageQueue queue) {
        synchronized (queue) {
            return ReflectionHelpers.getField(queue, "mMessages");
        }
    }
}
