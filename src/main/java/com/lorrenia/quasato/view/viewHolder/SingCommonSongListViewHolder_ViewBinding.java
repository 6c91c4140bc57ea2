/*
 * Copies each view of a SingCommonSongListViewHolder row into its fields, looking it up by id and
 * checking its type. unbind nulls all eight and fails if called a second time.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.tag.MultiTagTextView;
import com.lorrenia.quasato.R;

public class SingCommonSongListViewHolder_ViewBinding implements Unbinder {
    private SingCommonSongListViewHolder target;

    /**
     * The holder's constructor styles nameTextView right after binding, so this constructor must
     * assign it without error before that styling runs.
     */
    public SingCommonSongListViewHolder_ViewBinding(SingCommonSongListViewHolder target, View source) {
        this.target = target;

        target.headImageView = Utils.findRequiredViewAsType(source, R.id.common_song_item_head, "field 'headImageView'", ImageView.class);
        // nameTextView must be a MultiTagTextView in the layout, because the holder calls its
        // setTypeFace method.
        target.nameTextView = Utils.findRequiredViewAsType(source, R.id.common_song_item_name, "field 'nameTextView'", MultiTagTextView.class);
        target.authorTextView = Utils.findRequiredViewAsType(source, R.id.common_song_item_author, "field 'authorTextView'", TextView.class);
        target.detailTextView = Utils.findRequiredViewAsType(source, R.id.common_song_item_detail, "field 'detailTextView'", TextView.class);
        // singView is looked up untyped since the field is a plain View.
        target.singView = Utils.findRequiredView(source, R.id.common_song_item_sing, "field 'singView'");
        target.uploaderTextView = Utils.findRequiredViewAsType(source, R.id.common_song_item_uploader, "field 'uploaderTextView'", TextView.class);
        target.singTextView = Utils.findRequiredViewAsType(source, R.id.common_song_item_tv, "field 'singTextView'", TextView.class);
        target.freeImageView = Utils.findRequiredViewAsType(source, R.id.common_song_item_iv_free, "field 'freeImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        SingCommonSongListViewHolder target = this.target;
        // Throws on a second unbind, because the first call left target null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headImageView = null;
        target.nameTextView = null;
        target.authorTextView = null;
        target.detailTextView = null;
        target.singView = null;
        target.uploaderTextView = null;
        target.singTextView = null;
        target.freeImageView = null;
    }
}
