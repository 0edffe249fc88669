/*
 * A FrameLayout that wraps a ViewPager and shows one page per adapter item. setBannerAdapter only
 * stores the adapter. notifyDataHasChanged installs a new PagerAdapter that builds each page on
 * demand as an image with a bottom caption, lets the BannerAdapter fill both views, and reports
 * clicks through the listener. Call notifyDataHasChanged after setting the adapter and after any
 * data change, because the pager shows nothing until then.
 */
package com.welbetec.gaeagame.base.android.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.adapter.BannerAdapter;

/**
 * 轮播图：ViewPager 一页一条（图片 + 提示文字），点击一页回调其位置
 */
public class Banner extends FrameLayout {

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    private final ViewPager pager;
    private BannerAdapter<?> adapter;
    private OnBannerItemClickListener itemClickListener;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBannerAdapter(BannerAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Rebuilds the pages from the adapter. */
    public void notifyDataHasChanged() {
        // Installing a fresh PagerAdapter, instead of notifying the old one, rebuilds every page
        // from the current adapter data.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adapter == null ? 0 : adapter.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                FrameLayout page = new FrameLayout(getContext());
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                page.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                TextView tips = new TextView(getContext());
                tips.setTextColor(Color.WHITE);
                page.addView(tips, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM));
                adapter.bind(image, tips, position);
                // The listener field is read at click time, so a listener set after the pages were
                // built still receives clicks.
                page.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                });
                // ViewPager does not attach the view itself, so the page has to be added to the
                // container here before it is returned as the key.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
