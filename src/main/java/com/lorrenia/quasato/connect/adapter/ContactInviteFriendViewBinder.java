/*
 * Binds each ContactsInviteModel to a row showing its name, phone number, a one-letter avatar and
 * an invite checkbox, and forwards checkbox toggles to a ConnectStatusListener. bindItem gives
 * each item a random avatar color once and keeps the chosen index on the model, so the color stays
 * the same when the row is bound again. On every bind the binder tags the checkbox with the item's
 * index in the adapter. onCheckedChanged reads that tag back, so the listener learns which item
 * was toggled.
 */
package com.lorrenia.quasato.connect.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.connect.ConnectStatusListener;
import com.lorrenia.quasato.connect.view.TextAvatar;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.user.connect.bean.ContactsInviteModel;

import java.util.Random;

public class ContactInviteFriendViewBinder extends ItemViewBinder<ContactsInviteModel, ContactInviteFriendViewBinder.ViewHolder> implements CompoundButton.OnCheckedChangeListener {

    private int[] avatarColors;
    private ConnectStatusListener inviteListener;

    public ContactInviteFriendViewBinder(int[] avatarColors, ConnectStatusListener inviteListener) {
        this.inviteListener = inviteListener;
        this.avatarColors = avatarColors;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup root) {
        return new ViewHolder(inflater.inflate(R.layout.item_invite_contacts, root, false));
    }

    @Override
    protected void bindItem(ViewHolder holder, ContactsInviteModel item) {

        // -1 means no color yet. With five colors, nextInt(5) returns 0 to 4, which are all valid
        // indexes. avatarColors must not be empty, because nextInt(0) throws.
        if (-1 == item.avatarColorPosition) {
            item.avatarColorPosition = new Random().nextInt(avatarColors.length);
        }

        holder.tvPhone.setText(item.phoneNumber);
        holder.tvUsername.setText(item.externalName);

        // The avatar shows the first character of externalName, so the name must not be empty;
        // charAt(0) throws on an empty string.
        holder.tvAvatar.setContent(String.valueOf(item.externalName.charAt(0)));
        holder.tvAvatar.setBackgroundColor(avatarColors[item.avatarColorPosition]);

        // Detaching the listener before setChecked stops a recycled row from reporting a change
        // the user never made.
        holder.checkBoxInvite.setOnCheckedChangeListener(null);
        holder.checkBoxInvite.setChecked(item.isInvite);
        // The adapter position is converted to an item index and boxed as an Integer, which is the
        // type onCheckedChanged casts the tag back to.
        holder.checkBoxInvite.setTag(R.id.key_invite, getAdapter().toItemIndex(holder.getAdapterPosition()));
        holder.checkBoxInvite.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A null listener makes toggles update only the checkbox itself.
        if (inviteListener != null) {
            inviteListener.onStatusChanged(isChecked, (Integer) buttonView.getTag(R.id.key_invite));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.invite_username)
        TextView tvUsername;
        @BindView(R.id.invite_phone)
        TextView tvPhone;
        @BindView(R.id.invite_avatar)
        TextAvatar tvAvatar;
        @BindView(R.id.invite)
        AppCompatCheckBox checkBoxInvite;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
