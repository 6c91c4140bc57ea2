/*
 * Binds each GoogleInviteModel to a row showing an email address, an optional name, a one-letter
 * avatar and an invite checkbox, and reports checkbox toggles to a ConnectStatusListener. Each
 * item's avatar color is picked at random once and its index is kept on the model, so rebinding
 * shows the same color. Every bind tags the checkbox with the item's index in the adapter.
 * onCheckedChanged passes that index to the listener together with the new checked state.
 */
package com.lorrenia.quasato.connect.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.connect.ConnectStatusListener;
import com.lorrenia.quasato.connect.view.TextAvatar;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.user.connect.bean.GoogleInviteModel;

import java.util.Random;

public class GoogleInviteFriendViewBinder extends ItemViewBinder<GoogleInviteModel, GoogleInviteFriendViewBinder.ViewHolder>
        implements CompoundButton.OnCheckedChangeListener {

    private int[] avatarColors;
    private ConnectStatusListener inviteListener;

    public GoogleInviteFriendViewBinder(int[] avatarColors, ConnectStatusListener inviteListener) {
        this.inviteListener = inviteListener;
        this.avatarColors = avatarColors;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup root) {
        return new ViewHolder(inflater.inflate(R.layout.item_invite_google, root, false));
    }

    @Override
    protected void bindItem(ViewHolder holder, GoogleInviteModel item) {

        // -1 marks an item with no color yet. The stored index always falls within 0 to
        // avatarColors.length - 1, and an empty color array makes nextInt throw.
        if (-1 == item.avatarColorPosition) {
            item.avatarColorPosition = new Random().nextInt(avatarColors.length);
        }

        // When the name is null or empty, the name view is hidden instead of left blank, and its
        // old text from a recycled row stays but is not visible.
        if (!TextUtils.isEmpty(item.externalName)) {
            holder.tvUsername.setVisibility(View.VISIBLE);
            holder.tvUsername.setText(item.externalName);
        } else {
            holder.tvUsername.setVisibility(View.GONE);
        }

        holder.tvEmail.setText(item.emailAddress);

        // The avatar letter comes from the email address rather than the optional name, so
        // emailAddress must be non-empty for charAt(0).
        holder.tvAvatar.setContent(String.valueOf(item.emailAddress.charAt(0)));
        holder.tvAvatar.setBackgroundColor(avatarColors[item.avatarColorPosition]);

        // The listener is removed while the saved state is applied, so binding a recycled row does
        // not call onCheckedChanged.
        holder.checkBoxInvite.setOnCheckedChangeListener(null);
        holder.checkBoxInvite.setChecked(item.isInvite);
        // The tag key matches the one read in onCheckedChanged, and the value is a boxed Integer
        // item index.
        holder.checkBoxInvite.setTag(R.id.key_invite, getAdapter().toItemIndex(holder.getAdapterPosition()));
        holder.checkBoxInvite.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (inviteListener != null) {
            inviteListener.onStatusChanged(isChecked, (Integer) buttonView.getTag(R.id.key_invite));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.invite_email)
        TextView tvEmail;
        @BindView(R.id.invite_username)
        TextView tvUsername;
        @BindView(R.id.invite)
        CheckBox checkBoxInvite;
        @BindView(R.id.invite_avatar)
        TextAvatar tvAvatar;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
