/*
 * Holds a banner's item list and lets subclasses decide how one item fills an image and a tips
 * text.
 */
package com.welbetec.gaeagame.base.android.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Banner 的数据：条目数，以及把第 n 条绑定到图片与提示文字上
 */
public abstract class BannerAdapter<T> {

    private final List<T> items;

    public BannerAdapter(List<T> items) {
        this.items = items;
    }

    public abstract void bindImage(ImageView imageView, T item);

    public abstract void bindTips(TextView textView, T item);

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /** Binds item position to one page's views. */
    public void bind(ImageView imageView, TextView tips, int position) {
        // position must be from 0 to getCount() - 1; the image is bound before the tips.
        T item = items.get(position);
        bindImage(imageView, item);
        bindTips(tips, item);
    }
}
