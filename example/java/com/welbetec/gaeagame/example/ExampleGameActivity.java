/*
 * Builds a screen of buttons, one for each SDK facade call, after setting the language and calling
 * init. Every SDK callback goes through print, which appends a tagged line to PRINTED and writes
 * it to standard output. The runner polls PRINTED for these lines. onActivityResult passes each
 * result on to the SDK, and that is how results of activities the SDK started, such as the link
 * share, reach their callbacks.
 */
package com.welbetec.gaeagame.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welbetec.gaeagame.GaeaGame;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game's part of an SDK integration: init at start, the activity result handed on, and one
 * button for each facade call. Every callback is printed as it arrives.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Fixed server and role values shared by pay, web pay and the user center, so every call names
     * the same role.
     */
    static final String SERVER_ID = "s1", ROLE_ID = "r1001", ROLE_NAME = "Knight";
    static final String PRODUCT_ID = "com.welbetec.gem.60";

    /** Every callback line printed so far. */
    static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Holds only the Buttons that action adds, which the cast in button relies on.
     */
    private LinearLayout actions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actions = new LinearLayout(this);
        actions.setOrientation(LinearLayout.VERTICAL);
        setContentView(actions);
        GaeaGame.setLanguage(this, "en");
        GaeaGame.init(this, callback("init"));
        // Login uses its own listener type, but its lines still start with "login onSuccess" or
        // "login onError", in the same form as the other callbacks.
        action("Login", () -> GaeaGame.showGaeaLoginCenter(this, new IGaeaLoginCenterListener() {
            @Override
            public void onSuccess(String type, String message, String data) {
                print("login onSuccess " + type + " " + data);
            }

            @Override
            public void onError(String type, String message, String data) {
                print("login onError " + type + " " + message);
            }
        }));
        // The millisecond suffix gives each Pay tap its own order id, while Web pay sends the same
        // id every time.
        action("Pay", () -> GaeaGame.gaeaPay(this, SERVER_ID, ROLE_ID, "game-order-" + System.currentTimeMillis(),
                PRODUCT_ID, "ext", callback("pay")));
        action("Web pay", () -> GaeaGame.gaeaWebPay(this, SERVER_ID, ROLE_ID, "game-order-web", PRODUCT_ID));
        action("User center", () -> GaeaGame.createUserCenter(this, SERVER_ID, "Server 1", ROLE_ID, ROLE_NAME));
        action("Share link", () -> GaeaGame.shareFBLink(this, "http://127.0.0.1:18380/usercenter", callback("share link")));
        action("Share photo", () -> GaeaGame.shareFBPhoto(this, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                callback("share photo")));
        action("Share by URI", () -> GaeaGame.sharePhoto(this, Uri.parse("content://com.welbetec.gaeagame.fileprovider/shot.png")));
        action("Korean", () -> GaeaGame.setLanguage(this, "ko-KR"));
        action("Ad event", () -> GaeaGame.gaeaAdPlayGame(this, "level_up", "game", "level", "10"));
        // createLoadingDialog returns the dialog unshown and not cancelable, so it is shown here
        // and the back key does not close it.
        action("Loading", () -> GaeaGame.createLoadingDialog(this, "Loading…").show());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called after super so every request code reaches the SDK; the share result the runner
        // delivers reaches the share callback only through this call.
        GaeaGame.gaeaOnActivityResult(this, requestCode, resultCode, data);
    }

    /** The button whose text is the given label. */
    Button button(String label) {
        // A linear search by button text; an unknown label throws IllegalArgumentException
        // carrying that label.
        for (int i = 0; i < actions.getChildCount(); i++) {
            Button button = (Button) actions.getChildAt(i);
            if (label.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new IllegalArgumentException(label);
    }

    private void action(String label, Runnable run) {
        Button button = new Button(this);
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.rgb(0x2e, 0x6d, 0xb4));
        button.setOnClickListener(v -> run.run());
        actions.addView(button);
    }

    /**
     * Each line starts with what, then onSuccess, onError or onCancel, so a prefix such as "pay
     * on" matches any of the three outcomes.
     */
    private IGaeaCallbackListener callback(final String what) {
        return new IGaeaCallbackListener() {
            @Override
            public void onSuccess(String result) {
                print(what + " onSuccess " + result);
            }

            @Override
            public void onError(int code, String msg) {
                print(what + " onError " + code + " " + msg);
            }

            @Override
            public void onCancel(String msg) {
                print(what + " onCancel " + msg);
            }
        };
    }

    /**
     * Static, so the runner's player lines and the callback lines share one ordered list; the list
     * is synchronized so appends and the runner's locked reads do not interleave.
     */
    static void print(String line) {
        PRINTED.add(line);
        System.out.println("[game] " + line);
    }
}
