/*
 * Supplies a static row inflated from the item_vocal_share_no_friends layout. The holder keeps no
 * view references and the bind override is empty, because NoFriendsItem carries no data. Every row
 * of this type therefore looks the same, and only its position in the list varies.
 */
package com.lorrenia.quasato.share.component.vocal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavarex.lego.d_2;
import com.lorrenia.quasato.R;

public class VocalShareComponent extends d_2<VocalShareComponent.NoFriendsViewHolder, VocalShareComponent.NoFriendsItem> {

    @Override
    public NoFriendsViewHolder a(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vocal_share_no_friends, parent, false);
        return new NoFriendsViewHolder(view);
    }

    @Override
    public void a(NoFriendsViewHolder holder, NoFriendsItem item) {

    }

    public static class NoFriendsViewHolder extends RecyclerView.ViewHolder {

        public NoFriendsViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class NoFriendsItem {

    }
}
