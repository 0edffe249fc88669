/*
 * Keeps a content view's height equal to the window's visible height, so the soft keyboard does
 * not cover it. assistActivity attaches a global-layout listener that calls resize on every layout
 * pass. The view's observer holds that listener, so no reference to the object needs to be kept.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出/收起时，把内容 view 的高度调成可见区域的高度
 */
public class AndroidBug5497Workaround {

    private final View content;
    private int lastHeight;

    private AndroidBug5497Workaround(View content) {
        this.content = content;
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    public static void assistActivity(View content) {
        new AndroidBug5497Workaround(content);
    }

    private void resize() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int height = r.bottom - r.top;
        // Without the lastHeight check, each requestLayout would cause another global layout and
        // another resize.
        if (height > 0 && height != lastHeight) {
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            if (lp != null) {
                lp.height = height;
                content.requestLayout();
            }
            lastHeight = height;
        }
    }
}
