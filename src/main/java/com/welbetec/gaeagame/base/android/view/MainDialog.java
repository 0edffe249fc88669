/*
 * A dialog that fills the screen. After the standard creation it stretches its window to match the
 * parent in both directions and passes the window to GaeaGameUtil.setAutoFullScreen.
 */
package com.welbetec.gaeagame.base.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;

/**
 * SDK 的全屏对话框
 */
public class MainDialog extends Dialog {

    public MainDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Skips the layout changes when there is no window, rather than failing.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            GaeaGameUtil.setAutoFullScreen(window);
        }
    }
}
