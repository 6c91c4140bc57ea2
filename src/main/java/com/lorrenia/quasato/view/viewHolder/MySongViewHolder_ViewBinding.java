/*
 * Copies the seven views of a MySongViewHolder row into its public fields by id, with the type
 * each field expects, and nulls them all on unbind. A second unbind on the same instance throws.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class MySongViewHolder_ViewBinding implements Unbinder {
    private MySongViewHolder target;

    /**
     * The holder reads ids whose names differ from its field names. songBgImg reads
     * following_user_photo, songName reads following_user_name and singBtn reads
     * btn_follower_follow. Renaming a layout id therefore means changing the matching line here.
     */
    public MySongViewHolder_ViewBinding(MySongViewHolder target, View source) {
        this.target = target;

        target.songBgImg = Utils.findRequiredViewAsType(source, R.id.following_user_photo, "field 'songBgImg'", ImageView.class);
        target.songName = Utils.findRequiredViewAsType(source, R.id.following_user_name, "field 'songName'", TextView.class);
        target.singerName = Utils.findRequiredViewAsType(source, R.id.mysong_singer_name, "field 'singerName'", TextView.class);
        target.singGoldCount = Utils.findRequiredViewAsType(source, R.id.sing_gold_count, "field 'singGoldCount'", TextView.class);
        target.singBtn = Utils.findRequiredViewAsType(source, R.id.btn_follower_follow, "field 'singBtn'", TextView.class);
        target.uploaderView = Utils.findRequiredViewAsType(source, R.id.mysongs_item_uploader, "field 'uploaderView'", TextView.class);
        target.singCountView = Utils.findRequiredViewAsType(source, R.id.mysongs_item_count, "field 'singCountView'", TextView.class);
    }

    @Override
    public void unbind() {
        MySongViewHolder target = this.target;
        // Only the first unbind clears the fields; every later call hits this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.songBgImg = null;
        target.songName = null;
        target.singerName = null;
        target.singGoldCount = null;
        target.singBtn = null;
        target.uploaderView = null;
        target.singCountView = null;
    }
}
