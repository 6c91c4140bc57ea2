/*
 * Renders one comment in the comment list and turns taps on it into calls on a
 * CommentActionListener. Each holder's click handlers are attached once in onCreateViewHolder.
 * onBindViewHolder puts the current CommentItemBean into the tag of every clickable view, and the
 * handlers read the bean back from those tags, so a recycled holder acts on the comment it shows
 * now. A like passes a network check and a login check before the bean is changed in place, the
 * heart is animated and the count text is refreshed. Expanded-text state and built comment content
 * are kept on the bean so they survive holder reuse.
 */
package com.lorrenia.quasato.comment.viewbinder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.comment.CommentActionListener;
import com.lorrenia.quasato.comment.bean.CommentItemBean;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.general.comment.ReadMoreTextView;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.message.task.LogRunnable;
import com.lorrenia.quasato.message.task.MessageSpanHandler;
import com.lorrenia.quasato.user.UserLoginConfig;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.tourist.LoginStatusHelper;
import com.lorrenia.quasato.user.model.BaseUserModel;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.user.view.UserNameView;
import com.lorrenia.quasato.util.NumberFormatter;
import com.lorrenia.quasato.view.animView.HeartView;

public class CommentItemViewBinder extends ItemViewBinder<CommentItemBean, CommentItemViewBinder.CommentViewHolder> implements View.OnClickListener {

    /**
     * May be null; every callback below checks it before calling.
     */
    private CommentActionListener commentListener;
    private String currentUserId;
    private Activity activity;

    public CommentItemViewBinder(Activity activity, CommentActionListener listener) {
        this.activity = activity;
        // Read once here, so hiding the reply button on the viewer's own comments uses the user id
        // known when this binder was built.
        this.currentUserId = UserManager.instance.getUserId();
        this.commentListener = listener;
    }

    @NonNull
    @Override
    protected CommentViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_list_normal, parent, false);
        CommentViewHolder holder = new CommentViewHolder(layout);

        // These three views share onClick, which tells them apart by view id.
        holder.civAvatar.setOnClickListener(this);
        holder.tvName.setOnClickListener(this);
        holder.tvReply.setOnClickListener(this);
        // The lambda captures this holder so the like result can animate its heart and update its
        // count.
        holder.flLike.setOnClickListener(v -> onLikeClicked(holder, v));
        // Each time the reader expands or collapses the text, the new state is written to the
        // bean.
        holder.tvComment.setAfterReadMoreClickListener((isExpanded) -> setCommentExpanded(holder, isExpanded));
        holder.itemView.setOnClickListener(v -> onItemClick(v));
        holder.itemView.setOnLongClickListener(v -> onItemLongClick(v));
        return holder;
    }

    private void onLikeClicked(@NonNull CommentViewHolder holder, View view) {
        // Without a connection the like is refused with a toast, and nothing on the bean changes.
        if (!NetworkUtils.isConnected(QuasaToApplication.getAppContext())) {
            CommonUtils.showToast(R.string.no_network_toast);
            return;
        }
        // The like is applied only when the login check emits true.
        new LoginStatusHelper(holder.ivLike.getContext()).requireLogin(false, UserLoginConfig.likeTip)
                .subscribe((isLoginSucc) -> handleLikeResult(view, holder, isLoginSucc));
    }

    /**
     * Toggles the like on the bean first, so the listener receives the new state and count.
     * Example: an unliked comment with 5 likes becomes liked with 6, and unliking one whose count
     * is already 0 leaves it at 0.
     */
    private void handleLikeResult(View view, @NonNull CommentViewHolder holder, Boolean isLoginSucc) throws Exception {
        if (!isLoginSucc) {
            return;
        }

        // view is flLike, whose tag holds the bean most recently bound to this holder.
        CommentItemBean bean = (CommentItemBean) view.getTag();
        bean.setLiked(!bean.isLiked());
        int likeCount = bean.getLikeCount();
        if (bean.isLiked()) {
            likeCount += 1;
        } else {
            // 取消点赞时计数不低于0
            if (likeCount > 0) {
                likeCount -= 1;
            }
        }
        bean.setLikeCount(likeCount);
        // true animates the heart here, unlike the plain state set during binding.
        holder.ivLike.setState(bean.isLiked() ? HeartView.HeartViewState.LIKE : HeartView.HeartViewState.UNLIKE, true);

        if (commentListener != null) {
            commentListener.onLikeClick(bean, getPosition(holder));
        }

        // Refreshes only the count text instead of rebinding the whole row.
        this.updateLikeCount(holder, bean);
    }

    private static void setCommentExpanded(@NonNull CommentViewHolder holder, boolean isExpanded) {
        CommentItemBean bean = (CommentItemBean) holder.tvComment.getTag();
        bean.setCommentExpanded(isExpanded);
    }

    private void onItemClick(View view) {
        CommentItemBean itemBean = (CommentItemBean) view.getTag();
        if (commentListener != null) {
            commentListener.onItemClick(itemBean);
        }
    }

    /**
     * Returning true consumes the long press, so the normal click does not fire on release and
     * onItemClick does not run.
     */
    private boolean onItemLongClick(View v) {
        CommentItemBean itemBean = (CommentItemBean) v.getTag();
        if (commentListener != null) {
            commentListener.onItemLongClick(itemBean);
        }
        return true;
    }

    @Override
    protected void onBindViewHolder(@NonNull CommentViewHolder holder, @NonNull CommentItemBean item) {
        // The avatar and name block is filled only when the comment carries a user.
        UserModel user = item.getUser();
        if (user != null) {
            holder.civAvatar.setAvatar(user.avatar, BaseUserModel.CREATOR.getVerifiedType(user), BaseUserModel.CREATOR.getPendantUrl(user), BaseUserModel.CREATOR.getPendantType(user));
            holder.tvName.setName(user.stageName);
            holder.tvName.setFamilySlogan(user.family);
            int vipLevel = user.vipLevel;
            holder.tvName.setVipLevel(vipLevel);
            // VIP users get the base color for their name, and everyone else gets the primary
            // title color.
            holder.tvName.setTextColor(user.isVip ? ResourceUtils.getColor(R.color.common_base_color) : ResourceUtils.getColor(R.color.text_title_color_primary));
            // Noble styling applies only when the user is noble and that status is visible; this
            // branch expects nobleUserModel and userNameColorModel to be non-null.
            if (user.isNoble && user.isNobleVisiable) {
                holder.tvName.setNobleUserImg(user.nobleUserModel.nobleImage);
                // Example: a baseColor that is set with an empty lightColor still takes the static
                // branch.
                if (StringUtils.isEmpty(user.userNameColorModel.baseColor) || StringUtils.isEmpty(user.userNameColorModel.lightColor)) {
                    //贵族没有颜色值，那就是普通贵族，无动画
                    holder.tvName.setColorAnimationStart(false);
                } else {
                    //有颜色值，那就是非普通贵族，有动画
                    holder.tvName.setNameColors(user.userNameColorModel.baseColor, user.userNameColorModel.lightColor);
                    holder.tvName.setColorAnimationStart(true);
                }
            } else {
                // Clears any noble image and name animation left from the comment this recycled
                // holder showed before.
                holder.tvName.setNobleUserImg("");
                holder.tvName.setColorAnimationStart(false);
            }
        }

        // false sets the heart without animation, since binding is not a user action.
        holder.ivLike.setState(item.isLiked() ? HeartView.HeartViewState.LIKE : HeartView.HeartViewState.UNLIKE, false);

        this.updateStatus(holder, item);
        // Content is built only when the bean reports it is needed; the result is stored on the
        // bean and read back by getCommentContent below.
        if (item.isNeedBuildCommentContent()) {
            if (item.getReplyUser() == null) {
                item.buildCommentContent(holder.tvComment.getContext());
            } else {
                // A reply gets a MessageSpanHandler wrapping a LogRunnable that carries the
                // replied-to user's id and the playdetail:comments source strings.
                item.buildCommentContent(holder.tvComment.getContext(), new MessageSpanHandler(new LogRunnable(activity, item.getReplyUser().userID, "playdetail:comments", "playdetail:comments")));
            }
        }
        // Restores the state saved by setCommentExpanded for this bean.
        holder.tvComment.setIsExpanded(item.isCommentExpanded());
        if (item.getCommentContent() != null) {
            holder.tvComment.setText(item.getCommentContent());
        }
        // Each listener attached in onCreateViewHolder reads its bean from these tags, so they
        // must be refreshed on every bind or a recycled row would report the comment it showed
        // before.
        holder.civAvatar.setTag(item);
        holder.ivLike.setTag(item);
        holder.tvName.setTag(item);
        holder.tvComment.setTag(item);
        holder.tvTime.setTag(item);
        holder.tvLikeNum.setTag(item);
        holder.flLike.setTag(item);
        holder.tvReply.setTag(item);
        holder.itemView.setTag(item);
    }

    @Override
    public void onClick(View v) {
        // The tag holds the bean bound to this row; clicks on views with any other id fall through
        // the switch and do nothing.
        CommentItemBean bean = (CommentItemBean) v.getTag();
        switch (v.getId()) {
            case R.id.item_comment_list_normal_civ_avatar:
                if (commentListener != null) {
                    commentListener.onAvatarClick(bean);
                }
                break;
            case R.id.tv_name:
                if (commentListener != null) {
                    commentListener.onNameClick(bean);
                }
                break;
            // Tapping reply is reported as an item click, the same call that a tap on the row
            // makes.
            case R.id.tv_reply:
                if (commentListener != null) {
                    commentListener.onItemClick(bean);
                }
                break;
        }
    }

    /**
     * Hides the count when it is zero or below and shows the formatted value otherwise.
     */
    private void updateLikeCount(CommentViewHolder holder, CommentItemBean bean) {
        if (bean.getLikeCount() <= 0) {
            holder.tvLikeNum.setVisibility(View.GONE);
        } else {
            holder.tvLikeNum.setVisibility(View.VISIBLE);
            holder.tvLikeNum.setText(NumberFormatter.formatNumber(bean.getLikeCount()));
        }
    }

    private void updateStatus(CommentViewHolder holder, CommentItemBean bean) {
        // A comment that needs resending shows only its error message in place of the time, heart
        // and count.
        if (bean.needResend()) {
            holder.lytTimeRoot.setVisibility(View.GONE);
            holder.ivLike.setVisibility(View.GONE);
            holder.tvLikeNum.setVisibility(View.GONE);
            holder.tvResendTip.setVisibility(View.VISIBLE);
            String errorContent = bean.getErrorMessage();
            holder.tvResendTip.setText(errorContent);
        } else {
            holder.lytTimeRoot.setVisibility(View.VISIBLE);
            // Shown here, then hidden again by updateLikeCount when the count is zero or less, so
            // this order must stay.
            holder.tvLikeNum.setVisibility(View.VISIBLE);
            holder.ivLike.setVisibility(View.VISIBLE);
            holder.tvResendTip.setVisibility(View.GONE);
            holder.tvTime.setText(NumberFormatter.formatTime(bean.getCreateTime()));
            this.updateLikeCount(holder, bean);

            // An empty current user id keeps the reply button visible; it is hidden only on the
            // viewer's own comments.
            if (!TextUtils.isEmpty(currentUserId) && currentUserId.equals(bean.getUserId())) {
                holder.tvReply.setVisibility(View.GONE);
            } else {
                holder.tvReply.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fields are package-visible so the binding class can assign them directly; bind fills every
     * one or throws if an id is missing.
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_comment_list_normal_civ_avatar)
        BadgeAvatarView civAvatar;
        @BindView(R.id.iv_like)
        HeartView ivLike;
        @BindView(R.id.tv_name)
        UserNameView tvName;
        @BindView(R.id.tv_comment)
        ReadMoreTextView tvComment;
        @BindView(R.id.lyt_time_root)
        LinearLayout lytTimeRoot;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_like_num)
        TextView tvLikeNum;
        @BindView(R.id.tv_reply)
        TextView tvReply;
        @BindView(R.id.tv_resend_tip)
        TextView tvResendTip;
        @BindView(R.id.fl_like)
        View flLike;

        CommentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
