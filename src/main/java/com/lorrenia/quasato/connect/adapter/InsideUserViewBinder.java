/*
 * Binds each InsideUserModel to a row with an avatar loaded by ImageLoader2, a username, an
 * optional external name and a follow button styled for the current follow state. The binder
 * itself is the click listener for both the avatar and the button. Each view carries the bound
 * item in its own tag key, and onClick uses the view id to decide between opening the profile and
 * following. A successful follow sets isFollow on the model and refreshes the whole adapter, so
 * bindItem restyles the button as following.
 */
package com.lorrenia.quasato.connect.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.user.connect.bean.InsideUserModel;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.FollowResponseBean;
import com.lorrenia.quasato.util.ProfileNavigator;

public class InsideUserViewBinder extends ItemViewBinder<InsideUserModel, InsideUserViewBinder.ViewHolder>
        implements View.OnClickListener {

    /**
     * Sent to UserManager.follow as the user who does the following.
     */
    private String currentUserId;
    /**
     * Labels, backgrounds and colors are resolved once per binder instance, when the fields are
     * initialized, and reused for every row.
     */
    private String followLabel = ResourceUtils.getString(R.string.FOLLOW);
    private String followingLabel = ResourceUtils.getString(R.string.FOLLOWING);
    private Drawable followBackground = ResourceUtils.getDrawable(R.drawable.bg_follow_btw);
    private Drawable followingBackground = ResourceUtils.getDrawable(R.drawable.bg_following_btw);
    private int followTextColor = ResourceUtils.getColor(R.color.text_follow);
    private int followingTextColor = ResourceUtils.getColor(R.color.text_following);
    private Context context;
    /**
     * Refreshed after a successful follow so the changed model shows up in the list.
     */
    private MultiTypeAdapter listAdapter;


    public InsideUserViewBinder(String currentUserId, Context context, MultiTypeAdapter listAdapter) {
        this.currentUserId = currentUserId;
        this.context = context;
        this.listAdapter = listAdapter;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup root) {
        // Inflates with the binder's own context instead of the inflater passed in.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_inside_user, root, false));
    }

    @Override
    protected void bindItem(ViewHolder holder, InsideUserModel item) {
        ImageLoader2.with(context).load(item.avatarUrl).into(holder.avatarImg);
        holder.insideUsernameTxt.setText(item.username);

        if (TextUtils.isEmpty(item.externalName)) {
            holder.outsideUsernameTxt.setVisibility(View.GONE);
        } else {
            holder.outsideUsernameTxt.setVisibility(View.VISIBLE);
            holder.outsideUsernameTxt.setText(item.externalName);
        }

        // Both branches set the background, the text color and the label, so a recycled row never
        // keeps part of the other state's style.
        if (!item.isFollow) {
            holder.followTxt.setBackground(followBackground);
            holder.followTxt.setTextColor(followTextColor);
            holder.followTxt.setText(followLabel);
        } else {
            holder.followTxt.setBackground(followingBackground);
            holder.followTxt.setTextColor(followingTextColor);
            holder.followTxt.setText(followingLabel);
        }
        // One listener serves both views, and onClick tells them apart by view id.
        holder.followTxt.setOnClickListener(this);
        holder.avatarImg.setOnClickListener(this);

        // The tag holds the model object itself, so follow changes the same instance that the list
        // shows.
        holder.followTxt.setTag(R.id.key_follow, item);
        holder.avatarImg.setTag(R.id.key_user_info, item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_follower_follow:
                InsideUserModel insideUserModel = (InsideUserModel) v.getTag(R.id.key_follow);
                follow(insideUserModel);
                break;
            case R.id.inside_user_photo:
                InsideUserModel item = (InsideUserModel) v.getTag(R.id.key_user_info);
                Context context = this.context;
                // The log record is built only when the context is a LogSource; otherwise
                // openProfile receives null.
                LogRecordBean logRecordBean = null;
                if (context instanceof LogSource) {
                    logRecordBean = new LogRecordBean(((LogSource) context).getPageName(), ((LogSource) context).getSourceName(), 0);
                }
                ProfileNavigator.openProfile(this.context, item.id, logRecordBean);
                break;
        }
    }

    private void follow(final InsideUserModel model) {
        // Tapping while already following sends no request; there is no unfollow path here.
        if (model.isFollow) {
            return;
        }

        UserManager.follow(currentUserId, model.id)
                .subscribe(new ApiSubscriber<FollowResponseBean>() {
                    @Override
                    public void onData(FollowResponseBean followResponseBean) {
                        // A null response changes nothing and shows no toast.
                        if (followResponseBean == null) {
                            return;
                        }
                        model.isFollow = true;
                        // A full refresh rebinds every row, and the followed row then takes the
                        // following branch in bindItem.
                        listAdapter.notifyDataSetChanged();
                        ToastUtilsKt.showToast(ResourceUtils.getString(R.string.follow_success));
                    }

                    @Override
                    public void showError(int code, String errorMessage) {
                        ToastUtilsKt.showToast(ResourceUtils.getString(R.string.follow_fail));
                    }

                    @Override
                    public void onNetworkError() {
                        ToastUtilsKt.showToast(ResourceUtils.getString(R.string.network_error));
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * ButterKnife.bind fills these fields through InsideUserViewBinder$ViewHolder_ViewBinding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.inside_username)
        TextView insideUsernameTxt;
        @BindView(R.id.outside_username)
        TextView outsideUsernameTxt;
        @BindView(R.id.inside_user_photo)
        CircleImageView avatarImg;
        @BindView(R.id.btn_follower_follow)
        TextView followTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
