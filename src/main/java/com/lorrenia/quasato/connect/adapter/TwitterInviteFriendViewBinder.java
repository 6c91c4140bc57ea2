/*
 * Binds Twitter invite models to rows with a name, a loaded avatar and an invite checkbox, and
 * reports checkbox changes to a ConnectStatusListener together with the item index. One binder is
 * the checked-change listener for every row, so the index travels in a view tag rather than in the
 * listener. The model's isInvite is only read here to set the checkbox; updating it is left to
 * whoever receives onStatusChanged.
 */
package com.lorrenia.quasato.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.connect.ConnectStatusListener;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.user.connect.bean.TwitterInviteModel;

public class TwitterInviteFriendViewBinder
    extends ItemViewBinder<TwitterInviteModel, TwitterInviteFriendViewBinder.ViewHolder>
    implements CompoundButton.OnCheckedChangeListener {

  private Context context;

  private ConnectStatusListener statusListener;

  public TwitterInviteFriendViewBinder(ConnectStatusListener statusListener, Context context) {
    this.statusListener = statusListener;
    this.context = context;
  }

  @NonNull @Override protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    return new ViewHolder(inflater.inflate(R.layout.item_invite_twitter, parent, false));
  }

  @Override
  protected void onBindViewHolder(@NonNull ViewHolder holder,
      @NonNull TwitterInviteModel twitterFriendsModel) {

    holder.tvTwitterName.setText(twitterFriendsModel.twitterName);
    ImageLoader2.with(context).load(twitterFriendsModel.twitterAvatar).into(holder.imgTwitterAvatar);
    // The listener is removed before setChecked, so restoring the model's isInvite state on a
    // recycled row does not fire onCheckedChanged and report a change the user never made.
    holder.checkBoxInvite.setOnCheckedChangeListener(null);
    holder.checkBoxInvite.setChecked(twitterFriendsModel.isInvite);
    // The adapter position is turned into the item index with toItemIndex and stored on the
    // checkbox, where onCheckedChanged reads it back.
    holder.checkBoxInvite.setTag(R.id.key_invite, getAdapter().toItemIndex(holder.getAdapterPosition()));
    holder.checkBoxInvite.setOnCheckedChangeListener(this);
  }

  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // With no status listener, a checkbox change only updates the widget and is not reported
    // anywhere.
    if (statusListener != null) {
      statusListener.onStatusChanged(isChecked, (Integer) buttonView.getTag(R.id.key_invite));
    }
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.invite_username) TextView tvTwitterName;

    @BindView(R.id.invite_avatar) CircleImageView imgTwitterAvatar;

    @BindView(R.id.invite) CheckBox checkBoxInvite;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }
}
