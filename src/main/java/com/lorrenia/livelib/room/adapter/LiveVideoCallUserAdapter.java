/*
 * Lists the users of a live video call in a RecyclerView, one row per LiveConnectUserModel.
 * callMode is fixed at construction and decides how each LiveCallUserHolder wires its video-call
 * button and row clicks when LiveManager reports video calls enabled. onBindViewHolder restyles
 * each row for deletion selection and, in mode 2, for whether the user can connect. Holders are
 * inner classes, so they read callMode and deleteEnabled from the adapter, and their clicks reach
 * the CallUserListener passed to the constructor.
 */
package com.lorrenia.livelib.room.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.shimmer.LinearGradientTextView;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.room.holder.BaseChatViewHolder;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.user.model.LiveConnectUserModel;

import java.util.ArrayList;
import java.util.List;

public class LiveVideoCallUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  protected List<LiveConnectUserModel> users;
  protected Context context;
  /**
   * Read by handleItemClick on each click, so toggling it takes effect without a rebind.
   */
  private boolean deleteEnabled;
  /**
   * Only 1 and 2 are handled specially; any other value still wires the button's click when video
   * calls are enabled, but changes neither its text nor its visibility.
   */
  private int callMode = 0;
  protected CallUserListener listener;

  public interface CallUserListener {
    void onItemClick(int position);

    void onItemLongClick(int position);

    void onVideoCallClick(LiveConnectUserModel user, int callMode);
  }

  public LiveVideoCallUserAdapter(Context context, int callMode, CallUserListener listener) {
    this.context = context;
    this.listener = listener;
    this.callMode = callMode;
    users = new ArrayList<>();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context)
      .inflate(R.layout.live_layout_item_videocall_user, parent, false);
    return new LiveCallUserHolder(view, listener);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Both branches below reset visibility and backgrounds, because a recycled holder may last
    // have shown the other state.
    LiveConnectUserModel model = users.get(position);
    LiveCallUserHolder hodler = (LiveCallUserHolder) holder;
    hodler.setUser(model);
    // The name color model is passed only when the user is noble and that status is visible;
    // otherwise null is passed.
    BaseChatViewHolder.bindNameColor(hodler.tv_name, model.stageName,
      model.isNoble && model.isNobleVisiable ? model.userNameColorModel : null,
      model.isVip, R.color.follow_text_name);
    hodler.tv_longclick_name.setText(model.stageName);
    hodler.tv_star_count.setText(String.valueOf(model.starlight));

    // A row marked for deletion hides the user info block, shows the delete avatar on a pink
    // circle, and shows the name in tv_longclick_name instead.
    if (model.isSelectedToDelete) {
      hodler.lyt_userInfo.setVisibility(View.GONE);
      hodler.iv_avatar.setImageResource(R.drawable.live_videocall_delete_avatar);
      hodler.iv_avatar.setBackground(ResourceUtils.getDrawable(R.drawable.live_room_bg_circle_pink));
      hodler.lyt_root.setBackgroundColor(ResourceUtils.getColor(R.color.white_eb));
      hodler.tv_longclick_name.setVisibility(View.VISIBLE);
    } else {
      hodler.tv_longclick_name.setVisibility(View.GONE);
      hodler.lyt_userInfo.setVisibility(View.VISIBLE);
      ImageLoader2.with(context)
        .load(model.avatar)
        .placeholder(R.drawable.default_head)
        .error(R.drawable.default_head)
        .circleCrop()
        .dontAnimate()
        .into(hodler.iv_avatar);
      hodler.iv_avatar.setBackgroundColor(ResourceUtils.getColor(R.color.transparent));
      hodler.lyt_root.setBackgroundColor(ResourceUtils.getColor(R.color.white_fa));
      // Only mode 2 restyles the button per user; mode 1 keeps the look set in the holder
      // constructor.
      if (callMode == 2) {
        if (model.canConnect) {
          hodler.tv_video_call.setBackgroundResource(R.drawable.live_bg_room_card_follow);
          hodler.tv_video_call.setTextColor(ResourceUtils.getColor(R.color.white_fa));
        } else {
          hodler.tv_video_call.setBackgroundResource(R.drawable.live_btn_video_call_request_unavailable);
          hodler.tv_video_call.setTextColor(Color.parseColor("#9B9B9B"));
        }
      }
    }
  }

  @Override
  public int getItemCount() {
    // A null list passed to setUsers counts as empty.
    return users != null ? users.size() : 0;
  }

  public void setDeleteEnabled(boolean deleteEnabled) {
    this.deleteEnabled = deleteEnabled;
  }

  /**
   * Keeps the caller's list itself, so later edits to that list reach the adapter but need their
   * own notify.
   */
  public void setUsers(List<LiveConnectUserModel> users) {
    this.users = users;
    notifyDataSetChanged();
  }

  public List<LiveConnectUserModel> getUsers() {
    return users;
  }

  public class LiveCallUserHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.live_room_online_user_item_root) View lyt_root;
    @BindView(R.id.lyt_connection_user_container) View lyt_userInfo;
    @BindView(R.id.tv_longclick_username) TextView tv_longclick_name;
    @BindView(R.id.iv_user_avatar) ImageView iv_avatar;
    @BindView(R.id.tv_username) LinearGradientTextView tv_name;
    @BindView(R.id.tv_title) TextView tv_user_type;
    @BindView(R.id.txt_video_call) TextView tv_video_call;
    @BindView(R.id.iv_verified) ImageView iv_verified;
    @BindView(R.id.tv_star_num) TextView tv_star_count;

    LiveConnectUserModel user;

    public void setUser(LiveConnectUserModel user) {
      this.user = user;
    }

    /**
     * In mode 1 the button shows the accept text and the row gets click and long click. In mode 2
     * it shows the request text only. With video calls disabled, the button is hidden and no click
     * is wired.
     */
    public LiveCallUserHolder(View itemView, CallUserListener listener) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      if (LiveManager.INSTANCE.isVideoCallEnabled()) {
        if (callMode == 1) {
          tv_video_call.setVisibility(View.VISIBLE);
          tv_video_call.setText(R.string.live_videocall_text_accept);
          lyt_root.setOnLongClickListener((View v) -> handleLongClick(listener, v));
          lyt_root.setOnClickListener((View v) -> handleItemClick(listener, v));
        } else if (callMode == 2) {
          tv_video_call.setVisibility(View.VISIBLE);
          tv_video_call.setText(R.string.live_videocall_text_request);
        }
        tv_video_call.setOnClickListener((View v) -> handleVideoCallClick(listener, v));
      } else {
        tv_video_call.setVisibility(View.GONE);
      }
    }

    /**
     * Always consumes the long click. The reported position is the adapter position minus one, so
     * the row at adapter position 3 is reported as 2.
     */
    private boolean handleLongClick(CallUserListener listener, View v) {
      if (listener != null) {
        listener.onItemLongClick(this.getAdapterPosition() - 1);
      }
      return true;
    }

    private void handleItemClick(CallUserListener listener, View v) {
      if (deleteEnabled && listener != null) {
        listener.onItemClick(this.getAdapterPosition() - 1);
      }
    }

    /**
     * Sends the user stored by the last onBindViewHolder, together with the adapter's callMode,
     * instead of a position.
     */
    private void handleVideoCallClick(CallUserListener listener, View v) {
      if (listener != null) {
        listener.onVideoCallClick(user, callMode);
      }
    }
  }
}
