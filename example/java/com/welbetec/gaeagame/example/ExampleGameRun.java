/*
 * Plays one scripted session against the game activity. Each step taps a button, idles the main
 * looper so posted work runs, then polls PRINTED for the callback line it expects. A step whose
 * line does not appear within 15 seconds fails with an AssertionError, so the session stops at the
 * first missing callback. playerSession returns the activity for further checks, and play only
 * runs it.
 */
package com.welbetec.gaeagame.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.welbetec.gaeagame.base.android.model.GaeaLogoImage;
import com.welbetec.gaeagame.login.GaeaGameLoginCenter;
import com.welbetec.gaeagame.server.GaeaServerStandIn;

import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example game under Robolectric against the server stand-in on the manifest's
 * 127.0.0.1:18380 (started here unless it already runs), playing a player's taps; the game prints
 * each callback as it arrives. Started by the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void play() throws Exception {
        playerSession();
    }

    /** The player's session: init, agree, guest login, pay, user center, a share, language. */
    static ExampleGameActivity playerSession() throws Exception {
        try {
            // A BindException means the port is already taken; the session goes on against
            // whatever already listens there.
            GaeaServerStandIn.start(18380);
        } catch (BindException alreadyRunning) {
            player("the server stand-in already runs on 18380");
        }
        // Registers a package by that name in the application's shadow package manager, so lookups
        // for that name succeed as if the app were installed.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(Robolectric.setupActivity(Activity.class).getPackageManager()).installPackage(facebook);

        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        waitFor("init on");
        // The update prompt is optional; when none appears, this step waits the full 15 seconds
        // before going on.
        if (waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null)) {
            player("answers \"later\" to the update prompt");
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }

        tap(game, "Login");
        // Taken to be the policy dialog because it is the latest dialog shown after the tap.
        Dialog policy = ShadowDialog.getLatestDialog();
        // the init config's accept_privacy 1 ticks both boxes, which enables Agree
        if (!policy.findViewById(id(game, "btn_xieyi_commit")).isEnabled()) {
            throw new AssertionError("the policy's Agree button is disabled");
        }
        player("sees both policy boxes ticked and taps Agree");
        click(game, policy, "btn_xieyi_commit");
        GridView icons = GaeaGameLoginCenter.gv_logincenter;
        for (int i = 0; i < icons.getCount(); i++) {
            if (((GaeaLogoImage) icons.getItemAtPosition(i)).getLogoName() == GaeaGameLoginCenter.GUESTLOGO) {
                player("taps the guest icon");
                // Builds the cell's view through the grid's adapter and clicks its icon, so the
                // click listener the adapter sets runs; every guest entry in the grid is clicked.
                icons.getAdapter().getView(i, null, icons).findViewById(id(game, "iv_icon")).performClick();
            }
        }
        waitFor("login on");

        tap(game, "Pay");
        waitFor("pay on");

        tap(game, "User center");
        // getNextStartedActivity removes the intent it returns, so each started activity is read
        // only once.
        player("user center opens " + shadowOf(game).getNextStartedActivity().getStringExtra("url"));

        tap(game, "Share link");
        Intent toFacebook = shadowOf(game).getNextStartedActivityForResult().intent;
        player("the Facebook app posts the link " + toFacebook.getStringExtra(Intent.EXTRA_TEXT));
        // Hands RESULT_OK with a postId extra to the activity's onActivityResult, which forwards
        // it to the SDK; the waitFor below expects the share callback's line.
        shadowOf(game).receiveResult(toFacebook, Activity.RESULT_OK, new Intent().putExtra("postId", "post-1"));
        waitFor("share link on");

        tap(game, "Korean");
        // The string is looked up by name at this point, so it shows whatever the resources return
        // after Korean was tapped.
        player("the SDK's OK button now reads " + game.getString(
                game.getResources().getIdentifier("dialog_button_ok", "string", game.getPackageName())));
        return game;
    }

    private static void tap(ExampleGameActivity game, String label) {
        player("taps " + label);
        game.button(label).performClick();
        // Runs the main-looper tasks the click queued, such as handler messages, before the next
        // step starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity game, Dialog dialog, String viewId) {
        dialog.findViewById(id(game, viewId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns 0 when no id of that name exists.
     */
    private static int id(Activity game, String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    /** Waits for the game to print a line that starts with prefix. */
    private static void waitFor(final String prefix) {
        if (!waitFor(() -> {
            // Streaming a synchronized list requires the caller to hold its lock; without it, a
            // concurrent add can break the iteration.
            synchronized (ExampleGameActivity.PRINTED) {
                return ExampleGameActivity.PRINTED.stream().anyMatch(l -> l.startsWith(prefix));
            }
        })) {
            throw new AssertionError("no callback \"" + prefix + "…\"");
        }
    }

    private static boolean waitFor(java.util.function.BooleanSupplier done) {
        // Polls about every 20 ms for up to 15000 ms, idling the main looper each round so posted
        // callbacks can print; an interruption ends the wait as a failure.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static void player(String what) {
        // Player lines start with "player ", so they never match a callback prefix such as "login
        // on".
        ExampleGameActivity.PRINTED.add("player " + what);
        System.out.println("[player] " + what);
    }
}
