/*
 * Message row with an image grid beside the avatar. The constructor fixes the grid's width once
 * from the screen width, and setImages and setImageClickListener pass straight through to that
 * grid.
 */
package com.lorrenia.quasato.message.holder;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.utils.ScreenUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.message.view.MessageImageGridLayout;

import java.util.List;

public class MessageMultiImageHolder extends MessageEmptyHolder {
    @BindView(R.id.gl_container)
    MessageImageGridLayout mImageGridLayout;
    @BindView(R.id.root)
    RelativeLayout mRoot;

    public MessageMultiImageHolder(View convertView) {
        super(convertView);
        ButterKnife.bind(this, convertView);
        // The grid takes the row's width left over beside the avatar.
        int width = ScreenUtils.getScreenWidth();
        int padding = mRoot.getPaddingLeft() + mRoot.getPaddingRight();
        int avatarSize = (int) (convertView.getContext().getResources().getDimension(R.dimen.message_user_avatar));
        // The cast needs contentTxt to sit inside a RelativeLayout; any other parent's params
        // throw ClassCastException here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentTxt.getLayoutParams();
        // Example: a 1080 px screen, 24 px of root padding, a 120 px avatar and margins of 16 and
        // 20 leave 1080 - 24 - 120 - 16 - 20 = 900 px for the grid.
        width = width - padding - avatarSize - params.rightMargin - params.leftMargin;
        mImageGridLayout.setContainerWidth(width);

    }


    public void setImages(List<String> images, List<String> videoList) {
        mImageGridLayout.setImages(images, videoList);
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        mImageGridLayout.setMultiImageItemClickListener(imageClickListener);
    }

    public interface ImageClickListener {
        void onImageClick(String url);
    }
}
