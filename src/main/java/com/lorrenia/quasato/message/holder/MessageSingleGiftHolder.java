package com.lorrenia.quasato.message.holder;

import android.view.View;

import butterknife.BindView;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.message.view.MessageGiftGridLayout;

/**
 * A cover row with the gifts sent to one recording (bound by MessageSingleGiftHolder_ViewBinding).
 */
public class MessageSingleGiftHolder extends MessageImageHolder {
    @BindView(R.id.gift_container)
    public MessageGiftGridLayout messageGiftContainer;

    public MessageSingleGiftHolder(View convertView) {
        super(convertView);
    }
}
