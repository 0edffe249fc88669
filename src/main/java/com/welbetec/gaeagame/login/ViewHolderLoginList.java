package com.welbetec.gaeagame.login;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views of the saved-accounts drop list (GaeaGameLoginListAdapter): type logo, name, delete.
 */
class ViewHolderLoginList {
    ImageView imageType, imageView;
    TextView textView;
}
