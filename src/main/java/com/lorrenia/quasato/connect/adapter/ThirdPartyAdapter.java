/*
 * Shows one row per third-party account model in a RecyclerView and turns taps into callbacks.
 * setModels copies the given list and redraws; bindItem fills the app name, stores the row
 * position as view tags, and picks the connected or unconnected look from accountStatus. The
 * adapter itself is the click listener for every row and status label, and onClick reads the tag
 * back to find the model. setListeners must be called before any row can be tapped, because a row
 * tap calls the result listener directly.
 */
package com.lorrenia.quasato.connect.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.connect.ConnectResultListener;
import com.lorrenia.quasato.user.connect.ConnectTypes;
import com.lorrenia.quasato.user.connect.ConnectTypes.SocialPlatform;
import com.lorrenia.quasato.user.connect.bean.ThirdPartyModel;

import java.util.ArrayList;
import java.util.List;

public class ThirdPartyAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Owned copy of the models: setModels replaces its contents instead of keeping the caller's
     * list, so later changes to that list are not seen until setModels is called again.
     */
    private List<ThirdPartyModel> models = new ArrayList<>();

    private ConnectResultListener manager;
    private OnDisconnectListener listener;

    private Context context;

    /**
     * Colors and labels are read once in the constructor, so binding a row does no resource
     * lookups.
     */
    private int grayTextColor;
    private int pinkTextColor;
    private String connectLabel;
    private String connectedLabel;
    private String editLabel;

    public ThirdPartyAdapter(Context context) {
        this.context = context;

        grayTextColor = ResourceUtils.getColor(R.color.text_color_connect_gray);
        pinkTextColor = ResourceUtils.getColor(R.color.text_color_connect_pink);
        connectLabel = ResourceUtils.getString(R.string.connect);
        connectedLabel = ResourceUtils.getString(R.string.connected);
        editLabel = ResourceUtils.getString(R.string.edit);
        models.clear();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * listener receives row taps as positions; disconnectListener receives taps on a connected
     * row's status label as a platform and may be null.
     */
    public void setListeners(ConnectResultListener listener, OnDisconnectListener disconnectListener) {
        this.manager = listener;
        this.listener = disconnectListener;
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_connect_account, parent, false));
    }

    /**
     * Clears and refills the owned list, then notifyDataSetChanged redraws every row, since any
     * position may now hold a different model.
     */
    public void setModels(List<ThirdPartyModel> models) {
        this.models.clear();
        this.models.addAll(models);
        notifyDataSetChanged();
    }

    public void bindItem(ViewHolder holder, int position) {
        ThirdPartyModel model = models.get(position);

        holder.appNameTxt.setText(model.appName);
        // The position is kept in two tags with separate keys, one on the row layout and one on
        // the status label, because onClick only gets the clicked view and must recover the model
        // index from it.
        holder.layout.setTag(R.id.key_third_party_layout, position);
        holder.statusTxt.setTag(R.id.key_disconnect, position);
        holder.layout.setOnClickListener(this);

        // accountStatus 0 means not connected; any other value, for example 1, takes the connected
        // branch.
        if (model.accountStatus == 0) { // 未绑定
            bindUnconnectedState(holder, model);
        } else { // 已经绑定
            bindConnectedState(holder, model);
        }
    }

    private void bindConnectedState(ViewHolder holder, ThirdPartyModel model) {
        // The username is shown only when the external name is non-empty; otherwise the view is
        // GONE, so a recycled row does not keep an earlier account's name.
        if (!TextUtils.isEmpty(model.externalName)) {
            holder.usernameTxt.setVisibility(View.VISIBLE);
            holder.usernameTxt.setText(model.externalName);
        } else {
            holder.usernameTxt.setVisibility(View.GONE);
        }

        holder.statusTxt.setTextColor(pinkTextColor);
        holder.statusTxt.setText(connectedLabel);
        // Only connected rows make the status label clickable, so the disconnect case in onClick
        // can only come from a row bound here.
        holder.statusTxt.setOnClickListener(this);
        // The icon is left unchanged when no platform matches the app name.
        SocialPlatform platform = ConnectTypes.findPlatformByAppName(model.appName);
        if (platform != null) {
            holder.iconImg.setImageDrawable(ResourceUtils.getDrawable(platform.getConnectedIcon()));
        }
    }

    private void bindUnconnectedState(ViewHolder holder, ThirdPartyModel model) {
        holder.usernameTxt.setVisibility(View.GONE);
        holder.statusTxt.setTextColor(grayTextColor);
        // The contacts entry reads Edit instead of Connect while unconnected; the match is on the
        // app name string.
        if (SocialPlatform.TYPE_CONTACTS.getAppName().equals(model.appName)) {
            holder.statusTxt.setText(editLabel);
        } else {
            holder.statusTxt.setText(connectLabel);
        }
        // Turns off clicks on a label that may have been made clickable when this holder last
        // showed a connected row; the listener stays attached but receives no taps.
        holder.statusTxt.setClickable(false);

        SocialPlatform platform = ConnectTypes.findPlatformByAppName(model.appName);
        if (platform != null) {
            holder.iconImg.setImageDrawable(ResourceUtils.getDrawable(platform.getConnectIcon()));
        }
    }

    @Override
    public int getItemCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id: the row layout reports its position to the result listener, and
        // the status label reports the row's platform for disconnect.
        switch (v.getId()) {
            case R.id.item_layout_connect:
                manager.onResult((Integer) v.getTag(R.id.key_third_party_layout));
                break;
            case R.id.item_txt_connect_status:
                // If the name matches no platform, or no disconnect listener was set, the tap is
                // ignored.
                int pos = (int) v.getTag(R.id.key_disconnect);
                ThirdPartyModel appModel = models.get(pos);
                SocialPlatform platform = ConnectTypes.findPlatformByAppName(appModel.appName);
                if (listener != null && platform != null) {
                    listener.onDisconnectClick(platform);
                }
                break;
        }

    }

    /**
     * Receives the platform of a connected row whose status label was tapped.
     */
    public interface OnDisconnectListener {
        void onDisconnectClick(SocialPlatform platform);
    }

    /**
     * Holds the row's views; ButterKnife.bind in the constructor fills the annotated fields by id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_icon_connect_app)
        ImageView iconImg;

        @BindView(R.id.item_txt_connect_app_name)
        TextView appNameTxt;

        @BindView(R.id.item_txt_connect_user_name)
        TextView usernameTxt;

        @BindView(R.id.item_txt_connect_status)
        TextView statusTxt;

        @BindView(R.id.item_layout_connect)
        RelativeLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
