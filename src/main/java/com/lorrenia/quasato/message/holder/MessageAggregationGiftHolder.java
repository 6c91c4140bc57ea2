package com.lorrenia.quasato.message.holder;

import android.view.View;

import butterknife.BindView;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.message.view.MessageGiftGridLayout;

/**
 * A button row with the gifts gathered for one recording (bound by MessageAggregationGiftHolder_ViewBinding).
 */
public class MessageAggregationGiftHolder extends MessageButtonHolder {
    @BindView(R.id.gift_container)
    public MessageGiftGridLayout messageGiftGridLayout;

    public MessageAggregationGiftHolder(View convertView) {
        super(convertView);
    }
}
