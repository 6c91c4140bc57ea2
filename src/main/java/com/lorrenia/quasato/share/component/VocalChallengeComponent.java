/*
 * Inflates and binds a list row showing a creator's round avatar, stage name and share text. The
 * row's share button passes that text and the link to ShareHelper4. The Model holds the row's
 * data, the first a override inflates the row layout into a ViewHolder, and the second fills that
 * holder from a Model. Field lookups happen once per holder, in the ViewHolder constructor.
 */
package com.lorrenia.quasato.share.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.quavarex.lego.d_2;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.share.ShareHelper4;

/**
 * The challenge row of the vocal challenge invite list: the creator, the challenge's share text, and a
 * button that opens the share sheet for the challenge's link.
 */
public class VocalChallengeComponent extends d_2<VocalChallengeComponent.ViewHolder, VocalChallengeComponent.Model> {
    /**
     * Used for image loading while binding; inflation uses the parent's context instead.
     */
    private final Context context;

    public VocalChallengeComponent(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder a(ViewGroup parent) {
        // Inflated with attachToRoot false, because the parent list adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vocal_challenge_share, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void a(ViewHolder holder, Model item) {
        // The circular crop and the singer placeholder apply while the avatar URL loads.
        ImageLoader2.with(context)
                .load(item.avatar)
                .transform(new CircleCrop())
                .placeholder(R.drawable.singer_place_holder)
                .into(holder.avatar);
        holder.name.setText(item.stageName);
        holder.desc.setText(item.shareDesc);
        // Set again on each bind, replacing the listener of the holder's previous item, so a
        // recycled row shares its current item's text and link.
        holder.share.setOnClickListener(v -> ShareHelper4.INSTANCE.shareLink(item.shareDesc, item.linkUrl));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView desc;
        final View share;

        public ViewHolder(View view) {
            super(view);
            // Looked up once here, so binding only sets values on these fields.
            avatar = view.findViewById(R.id.iv_avatar);
            name = view.findViewById(R.id.tv_name);
            desc = view.findViewById(R.id.tv_desc);
            share = view.findViewById(R.id.btn_share);
        }
    }

    public static class Model {
        public String shareDesc;
        public String linkUrl;
        public String roomId;
        public String creatorUserId;
        public String stageName;
        public String avatar;

        public Model(String shareDesc, String linkUrl, String roomId, String creatorUserId, String stageName, String avatar) {
            this.shareDesc = shareDesc;
            this.linkUrl = linkUrl;
            this.roomId = roomId;
            this.creatorUserId = creatorUserId;
            this.stageName = stageName;
            this.avatar = avatar;
        }
    }
}
