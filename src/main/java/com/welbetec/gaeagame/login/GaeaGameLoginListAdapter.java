/*
 * Binds the accounts shown in the second-login dropdown: each row shows a nickname and a logo
 * picked from the account type. Taps are not handled here; each posts a message to the handler
 * given by the owner, carrying the row index under "selIndex" with POPU_SELECT_ITEM for the name,
 * or under "delIndex" with POPU_DELETE_ITEM for the delete icon, and the receiver acts on that
 * index.
 */
package com.welbetec.gaeagame.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaGamePerson;

import java.util.ArrayList;

public class GaeaGameLoginListAdapter extends BaseAdapter {

    /**
     * Held strongly, unlike the weak reference in the login center's grid adapter.
     */
    private Context context;
    /**
     * Public so the owner can replace it; getCount and getView read it on each call.
     */
    public ArrayList<GaeaGamePerson> list;
    /**
     * Receiver of both the select and the delete messages, so it must handle both what codes.
     */
    private Handler handler;

    public GaeaGameLoginListAdapter(Context context, Handler handler, ArrayList<GaeaGamePerson> list) {
        this.context = context;
        this.handler = handler;
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderLoginList viewHolder;

        // The holder caches the three child views in the row's tag so recycled rows skip the
        // resource-id lookups.
        if (convertView == null) {

            viewHolder = new ViewHolderLoginList();
            // Inflated without a parent, so the item root's own layout_ attributes are not
            // applied.
            convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(GaeaGameRhelperUtil.getLayoutResIDByName(context, "com_gaeagame_logintwice_droplist_item"), null);
            viewHolder.imageType = (ImageView)convertView
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_xlitem_typelogo"));
            viewHolder.textView = (TextView)convertView
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "et_xlitem_username"));
            viewHolder.imageView = (ImageView)convertView
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_xlitem_delete"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderLoginList)convertView.getTag();
        }

        viewHolder.textView.setText(list.get(position).getNick_name());
        // Type strings are matched with equals called on the entry's type, so every entry needs a
        // non-null type.
        if (list.get(position).getType().equals("gaea")) {
            viewHolder.imageType.setBackgroundResource(GaeaGameRhelperUtil
                    .getDrawableResIDByName(context, "com_gaeagame_logintwice_gaea_logo"));

        } else if (list.get(position).getType().equals("guest")) {
            viewHolder.imageType.setBackgroundResource(GaeaGameRhelperUtil
                    .getDrawableResIDByName(context, "com_gaeagame_logintwice_guest_logo"));
        } else if (list.get(position).getType().equals("facebook")) {
            viewHolder.imageType.setBackgroundResource(GaeaGameRhelperUtil
                    .getDrawableResIDByName(context, "com_gaeagame_logintwice_facebook_logo"));
        } else if (list.get(position).getType().equals("twitter")) {
            viewHolder.imageType.setBackgroundResource(GaeaGameRhelperUtil
                    .getDrawableResIDByName(context, "com_gaeagame_logintwice_twitter_logo"));
        } else if (list.get(position).getType().equals("google")) {
            viewHolder.imageType.setBackgroundResource(GaeaGameRhelperUtil
                    .getDrawableResIDByName(context, "com_gaeagame_logintwice_google_logo"));
        } else if (list.get(position).getType().equals("other")) {
            // "other" accounts get a plain white fill instead of a logo.
            viewHolder.imageType.setBackgroundColor(0xFFFFFFFF);
        }

        // "other" rows get no listeners; those a recycled view kept from an earlier row are
        // cleared, so a tap there cannot fire with a stale position.
        if (!list.get(position).getType().equals("other")) {
            // position is captured at bind time, so the index sent is the row's index in list when
            // it was last bound.
            viewHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("selIndex", position);
                    msg.setData(bundle);
                    msg.what = GaeaGameLoginCenterTwice.POPU_SELECT_ITEM;
                    handler.sendMessage(msg);
                }
            });

            // Same message shape as the select tap, under a different key and what code, so the
            // receiver can tell a delete from a select.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("delIndex", position);
                    msg.setData(bundle);
                    msg.what = GaeaGameLoginCenterTwice.POPU_DELETE_ITEM;
                    handler.sendMessage(msg);
                }
            });
        } else {
            viewHolder.textView.setOnClickListener(null);
            viewHolder.imageView.setOnClickListener(null);
        }

        return convertView;
    }

}
