/*
 * Shows people search results in a RecyclerView, with follow buttons, and logs impressions and
 * clicks. Results enter through showUsers or addUsers. bindUser fills each row from its SearchUser
 * and wires the row click and the follow button, and bindFollowButton then sets the button's text,
 * clickability and visibility. Clicks are logged and uploaded before SearchUserListener is called,
 * and impressions are logged once per user through a flag on the SearchUser. updateFollowState
 * changes the follow flag on matching items and redraws the list.
 */
package com.lorrenia.quasato.search.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.QuasaToButton;
import com.lorrenia.common.view.avatar.AvatarView;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.LogBypassBean;
import com.lorrenia.framework.log.LogManager;
import com.lorrenia.framework.log.config.LogConfig;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.ListUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.bean.SearchUser;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.view.UserNameView;

import java.util.List;
import java.util.Map;

public class SearchUserAdapter extends BaseSearchAdapter<List<SearchUser>> {

    /**
     * May be null; then row, follow and feedback clicks do nothing, and nothing is logged for
     * them.
     */
    private final SearchUserListener listener;
    private Fragment fragment;

    private String keyword;
    private String source;
    private String pageName;


    public SearchUserAdapter(Fragment fragment, String source, String pageName, String keyword, SearchUserListener listener) {
        this.fragment = fragment;
        this.keyword = keyword;
        this.listener = listener;
        this.source = source;
        this.pageName = pageName;
    }

    public void addUsers(List<SearchUser> list) {
        getItems().addAll(list);
        // Unlike the topic adapter, a page of exactly ten is enough to add a feedback entry, and
        // the entry goes through addFeedbackAtTop rather than to a fixed index.
        if (list != null && list.size() >= 10) {
            addFeedbackAtTop();
        }
        notifyDataSetChanged();
    }

    public void showUsers(List<SearchUser> list) {
        // Unlike showTopics, this makes no notifyDataSetChanged call, so the rows appear only when
        // the adapter is notified elsewhere.
        if (ListUtils.isEmpty(list)) {
            // 空结果
            addNoContent();
        } else {
            getItems().addAll(list);
        }
    }

    @Override
    public void bindContentHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            bindUser((ViewHolder) holder, position);
        } else if (holder instanceof BaseSearchAdapter.FeedbackViewHolder) {
            // A click on the feedback row reaches the listener's onMoreClick.
            holder.itemView.setOnClickListener(this::onFooterClick);
        }
    }

    private void onFooterClick(View view) {
        if (listener != null) listener.onMoreClick();
    }

    @Override
    public SearchBaseViewHolder createContentHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_child_people, parent, false);
        return new ViewHolder(itemView);
    }

    private void bindUser(final ViewHolder holder, final int position) {
        final SearchUser user = (SearchUser) getItems().get(position);
        // A null item leaves the row as it was last bound.
        if (user == null) {
            return;
        }
        // The button is made visible first because bindFollowButton may hide it for the current
        // user, and a reused holder could still be hidden from that earlier row.
        holder.btFollow.setVisibility(View.VISIBLE);
        holder.user = user;

        // The keyword is highlighted in the name, which is passed together with 0 and the user's
        // VIP level.
        holder.mTvName.setUserName(StringUtils.highlightKeyword(user.getName(), keyword,
                R.color.control_tray_control, false),
                0, user.getVipLevel());

        // The noble image is set only when the user is noble, that status is visible, and a noble
        // model exists.
        if (user.isNoble() && user.isNobleVisiable()) {
            if (user.getNobleUserModel() != null) {
                holder.mTvName.setNobleUserImg(user.getNobleUserModel().nobleImage);
            }
        }
        holder.mTvName.setFamilySlogan(user.getFamily());

        // Ids of 0 or less hide the line; otherwise the right-to-left or left-to-right template is
        // chosen by layout direction.
        if (user.getSid() > 0) {
            holder.mTvSid.setVisibility(View.VISIBLE);
            if (ResourceUtils.isRtl()) {
                holder.mTvSid.setText(String.format(ResourceUtils.getString(R.string.user_text_sid_view_rtl), user.getSid()));
            } else {
                holder.mTvSid.setText(String.format(ResourceUtils.getString(R.string.user_text_sid_view), user.getSid()));
            }
        } else {
            holder.mTvSid.setVisibility(View.GONE);
        }
        holder.mIvIcon.loadAvatar(user.getProfileImage());

        if (user.verifiedInfoModel != null) {
            holder.mIvIcon.showVerifiedIcon(user.verifiedInfoModel.verifiedType);
        } else {
            holder.mIvIcon.hideVerifiedIcon();
        }

        // The type line prefers a non-empty verified description, then a non-empty signature, and
        // otherwise falls back to the people tab title.
        StringBuilder builder = new StringBuilder();
        if (user.verifiedInfoModel != null && !TextUtils.isEmpty(user.verifiedInfoModel.verifiedDesc)) {
            builder.append(user.verifiedInfoModel.verifiedDesc);
        } else if(!TextUtils.isEmpty(user.getSignature())){
            builder.append(user.getSignature());
        } else {
            builder.append(ResourceUtils.getString(R.string.search_title_people));
        }
        holder.mTvType.setText(builder);

        holder.itemView.setOnClickListener(v -> onUserClick(user, position, holder, v));
        // Both callbacks receive holder.user, which bindUser set to this same user above.
        holder.btFollow.setListener(v -> onFollowClick(user, position, holder, v));
        bindFollowButton(user, holder);
    }

    private void onUserClick(SearchUser user, int position, ViewHolder holder, View v) {
        if (listener != null) {
            reportUserClick(user, position);
            listener.onUserClick(holder.user);
        }
    }

    private void onFollowClick(SearchUser user, int position, ViewHolder holder, View v) {
        if (listener != null) {
            reportFollowClick(user, position);
            listener.onFollowClick(holder.user);
        }
    }

    private void reportUserClick(SearchUser user, int position) {
        // Users without an id are not logged, but the listener still runs.
        if (user == null || TextUtils.isEmpty(user.getId())) return;
        // search_key is the keyword, an underscore and the last upload time, for example
        // "rain_42"; tab is "user" and recommend is 0.
        Map<String, Object> params = CollectionUtils.mapOf(
                "user_id", user.getId(),
                "keyword", keyword,
                "search_key", keyword + "_" + LogConfig.lastUploadTime,
                "recommend", 0,
                "tab", "user",
                "index", position
        );
        new LogBypassBean(user.getRInfo(), source, String.valueOf(position)).fillMap(params);

        EventLogger.getInstance().logClick(source, "search_item_user", null, params);
        LogManager.INSTANCE.uploadLogAsync();
    }

    private void reportFollowClick(SearchUser user, int position) {
        if (user == null || TextUtils.isEmpty(user.getId())) return;
        // Unlike row clicks, follow clicks carry no index and no LogBypassBean entries.
        Map<String, Object> params = CollectionUtils.mapOf(
                "user_id", user.getId(),
                "keyword", keyword,
                "search_key", keyword + "_" + LogConfig.lastUploadTime,
                "recommend", 0,
                "tab", "user"
        );

        EventLogger.getInstance().logClick(source, "search_item_user_follow", null, params);
        LogManager.INSTANCE.uploadLogAsync();
    }

    @Override
    public void bindDefaultHolder(RecyclerView.ViewHolder holder, int position) {
        Object object = getItems().get(position);
        if (object instanceof SearchUser) {
            SearchUser user = (SearchUser) getItems().get(position);
            // Each user logs its impression once, because the flag stays on the model across
            // rebinds.
            if (user.isShow()) return;
            // Log an impression once the item is within the visible area
            int[] location = new int[2];
            holder.itemView.getLocationInWindow(location);
            int height = holder.itemView.getHeight();
            int yDis = location[1];
            // A row counts as seen when its top is above the screen height or its bottom is above
            // the content height; for example, a top of 300 and a height of 120 on a 1920-pixel
            // screen pass.
            if (yDis < ScreenUtils2.getScreenHeight() || yDis + height < ScreenUtils2.getContentHeight()) {
                user.setShow(true);
                Map<String, Object> params = CollectionUtils.mapOf(
                        "user_id", user.getId(),
                        "keyword", keyword, "search_key",
                        keyword + "_" + LogConfig.lastUploadTime,
                        "recommend", 0,
                        "tab", "user",
                        "index", position
                );
                new LogBypassBean(user.getRInfo(), source, String.valueOf(position)).fillMap(params);
                // Logged under source as "people_show" and, unlike clicks, not uploaded at once.
                EventLogger.getInstance().logShow(source, "people_show", null, params);
            }
        }
    }

    public void updateFollowState(String targetId, boolean isFollow) {
        // An empty id or an empty list returns without notifying the adapter.
        if (TextUtils.isEmpty(targetId) || getItemCount() == 0) return;
        // Every SearchUser with this id is updated, so duplicate entries stay in step.
        for (Object obj : getItems()) {
            if (obj instanceof SearchUser) {
                SearchUser user = (SearchUser) obj;
                if (user.getId().equals(targetId)) {
                    user.setFollow(isFollow);
                }
            }
        }
        // Redraws all rows so that bindFollowButton shows the new state.
        notifyDataSetChanged();
    }

    private void bindFollowButton(SearchUser user, ViewHolder holder) {
        String currentUserId = UserManager.INSTANCE.getCurrentUserId();
        // The current user's own row hides the follow button; the style and text below are still
        // set.
        if (user.getId().equals(currentUserId)) {
            holder.btFollow.setVisibility(View.GONE);
        }
        holder.btFollow.setStyle(QuasaToButton.Style.getGray());
        // A followed user shows FOLLOWING and the button is not clickable; otherwise the button
        // shows FOLLOW and is clickable.
        if (user.getFollowState()) {
            holder.btFollow.setText(ResourceUtils.getString(R.string.FOLLOWING));
            holder.btFollow.setClickAble(false);
        } else {
            holder.btFollow.setText(ResourceUtils.getString(R.string.FOLLOW));
            holder.btFollow.setClickAble(true);
        }
    }

    /**
     * Callbacks for the feedback row, a row click and a follow click, in that order.
     */
    public interface SearchUserListener {
        void onMoreClick();

        void onUserClick(SearchUser user);

        void onFollowClick(SearchUser mSelectedUser);
    }

    public static class ViewHolder extends SearchBaseViewHolder {

        public SearchUser user;
        @BindView(R.id.iv_icon)
        AvatarView mIvIcon;

        @BindView(R.id.tv_name)
        UserNameView mTvName;

        @BindView(R.id.tv_sid)
        TextView mTvSid;

        @BindView(R.id.tv_type)
        TextView mTvType;

        @BindView(R.id.btn_follow)
        QuasaToButton btFollow;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public String toString() {
            // The bound name text is appended after the default description.
            return super.toString() + " '" + mTvName.getText() + "'";
        }
    }


}
