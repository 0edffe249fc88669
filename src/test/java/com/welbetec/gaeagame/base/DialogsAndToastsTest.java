/*
 * Tests the SDK loading dialog, which is shown through the SDK handler, and the GaeaZKToast login
 * toast. Each test points GaeaGame.CONTEXT at an activity and runs Robolectric's main looper so
 * that posted messages and timers fire. It then checks the dialog or the views added to the
 * window. The reset method runs both before and after each test, so static SDK state left by any
 * other test is cleared too.
 */
package com.welbetec.gaeagame.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameHandlerManageUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaZKToast;
import com.welbetec.gaeagame.base.gaeagameaccount.GaeaGameAccountManager;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Issue 2, the SDK's dialogs and toasts. */
@RunWith(RobolectricTestRunner.class)
public class DialogsAndToastsTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own started activity.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Running the same reset before each test as well clears state that other test classes may
     * have left.
     */
    @Before
    @After
    public void tearDown() {
        GaeaGame.CONTEXT = RuntimeEnvironment.getApplication(); // GaeaZKToast resolves its ids at class load
        GaeaZKToast.onDestroy();
        GaeaGameHandlerManageUtil.onDestroy();
        GaeaGame.GaeaGameHandler = null;
        GaeaGame.CONTEXT = null;
        GaeaConfig.language = null;
    }

    /**
     * Resolves the view id by name through GaeaGameRhelperUtil and casts the view to TextView. A
     * missing view fails the test with a NullPointerException.
     */
    private String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(activity, id))).getText().toString();
    }

    @Test
    public void loadingDialogShowsItsMessage() {
        // the SDK handler's message 3 shows GameUtils.createLoadingDialog, which closes itself after 2 s
        GaeaGame.CONTEXT = activity;
        // The handler must be set up with the activity before showProgressDialog, because the
        // dialog is shown through that handler.
        GaeaGameHandlerManageUtil.GaeaGame_HandlerManage(activity);
        GaeaGameUtil.showProgressDialog("Signing in");
        // Runs the posted show message; before this the dialog does not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Signing in", text(shown, "tv_loading_msg"));
        // 2100 ms is just past the dialog's 2 s self-close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(shown.isShowing());
    }

    @Test
    public void loadingDialogShowsOnTheActivityThatInitsNext() {
        GaeaGame.CONTEXT = activity;
        GaeaGameHandlerManageUtil.GaeaGame_HandlerManage(activity);
        // The first activity finishes before the handler is set up again with a new one. The
        // dialog must then appear, which shows that the second setup replaces the first activity.
        activity.finish();
        GaeaGameHandlerManageUtil.GaeaGame_HandlerManage(Robolectric.buildActivity(Activity.class).setup().get());
        GaeaGameUtil.showProgressDialog("Signing in");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginToastPutsItsViewOnTheWindow() {
        GaeaGame.CONTEXT = activity;
        GaeaGameAccountManager.showLoginToast(activity, "Welcome back, alice", 3, Color.BLUE);
        // A short run of the looper is enough for the toast's queued show to execute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The toast's view is the last one added to the activity's window manager, read through
        // Robolectric's shadow.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        TextView message = views.get(views.size() - 1).findViewById(GaeaZKToast.ID_zktoast_tv_message);
        assertEquals("Welcome back, alice", message.getText().toString());
        assertEquals(Color.BLUE, message.getCurrentTextColor());
        assertTrue(GaeaZKToast.isShowing);
        // 5 s of looper time must exceed how long a toast with the value 3 stays up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertFalse(GaeaZKToast.isShowing);
    }

    @Test
    public void destroyDropsALoginToastStillWaitingToShow() {
        GaeaGame.CONTEXT = activity;
        GaeaGameAccountManager.showLoginToast(activity, "Welcome back, alice", 3, Color.BLUE);
        // onDestroy runs while the show is still queued, so the looper finds nothing to show.
        GaeaZKToast.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertFalse(GaeaZKToast.isShowing);
    }
}
