/*
 * A multi-image message row that also binds a gift grid and handles its own image taps. The
 * constructor registers the holder as the grid's click listener. Each tap opens the image with the
 * tracker's current and source pages, then records a click.
 */
package com.lorrenia.quasato.message.holder;

import android.view.View;

import butterknife.BindView;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.message.util.ImageLoader;
import com.lorrenia.quasato.message.tracker.MessageTracker;
import com.lorrenia.quasato.message.view.MessageGiftGridLayout;

public class MessageMultiGiftHolder extends MessageMultiImageHolder implements MessageMultiImageHolder.ImageClickListener {

    @BindView(R.id.gift_container)
    public MessageGiftGridLayout messageGiftContainer;

    public MessageMultiGiftHolder(View convertView) {
        super(convertView);
        setImageClickListener(this);
    }

    @Override
    public void onImageClick(String url) {
        ImageLoader.showImage(itemView.getContext(), url, MessageTracker.INSTANCE.getCurrentPage(), MessageTracker.INSTANCE.getSourcePage());
        MessageTracker.INSTANCE.recordClick(10002);
    }
}
