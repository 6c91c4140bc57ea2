package com.lorrenia.quasato.message.holder;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.lorrenia.quasato.R;

/**
 * A message row with a cover image beside the text (bound by MessageImageHolder_ViewBinding).
 */
public class MessageImageHolder extends MessageEmptyHolder {
    @BindView(R.id.item_message_cover)
    public ImageView coverImg;

    public MessageImageHolder(View convertView) {
        super(convertView);
    }
}
