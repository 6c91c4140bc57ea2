/*
 * Grid adapter for one page of emoji. Each cell is inflated from room_emoji_item. The base
 * GiftBaseAdapter binding runs first, and then the emoji's icon is loaded into img_emoji_icon with
 * a transparent placeholder.
 */
package com.lorrenia.live.module.emoji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrenia.live.R;
import com.lorrenia.live.image.ImageLoader;
import com.lorrenia.live.module.emoji.bean.EmojiInfoEntity;
import com.lorrenia.live.module.gift.adapter.GiftBaseAdapter;

import java.util.List;

public class EmojiAdapter extends GiftBaseAdapter<EmojiInfoEntity> {

    public EmojiAdapter(Context context, List<EmojiInfoEntity> list) {
        super(context, list);
    }

    @Override
    protected View onCreateItemView(LayoutInflater inflater, int position, ViewGroup parent) {
        // Inflating with a null root means the layout_ attributes on the item's root view are not
        // applied from a parent at this point.
        return inflater.inflate(R.layout.room_emoji_item, null);
    }

    @Override
    public void onBindItemView(View view, EmojiInfoEntity data, ViewHolder holder) {
        // The base class binding runs first, and then the icon is loaded over it.
        super.onBindItemView(view, data, holder);
        ImageView emojiIcon = (ImageView) holder.getView(R.id.img_emoji_icon);
        ImageLoader.load(emojiIcon, data.getIcon(), android.R.color.transparent);
    }
}
