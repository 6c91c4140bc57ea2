/*
 * Shows a room's level rewards as a RecyclerView list, each row with an icon, HTML-formatted text
 * and a divider above every row but the first. setRewards replaces the list and redraws.
 * setExpectedText only stores text, which appears under the last row on the next bind, so call it
 * before setRewards or refresh afterwards.
 */
package com.lorrenia.ktvlib.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.ktv.bean.RoomLevelRewardBean;

import java.util.ArrayList;
import java.util.List;

public class RoomLevelRewardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<RoomLevelRewardBean> rewards;
    /**
     * Shown under the last row only; null or empty text hides that area.
     */
    private String expectedText;

    public RoomLevelRewardAdapter(Context context) {
        this.context = context;
        // Starts empty so counting and binding work before setRewards is called.
        rewards = new ArrayList<>();
    }

    /**
     * A null list makes getItemCount return 0.
     */
    public void setRewards(List<RoomLevelRewardBean> rewards) {
        this.rewards = rewards;
        notifyDataSetChanged();
    }

    public void setExpectedText(String expectedText) {
        this.expectedText = expectedText;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ktv_room_level_reward, parent, false);
        return new RewardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RewardViewHolder holder = (RewardViewHolder) viewHolder;
        // Kept on the holder so the steps below read the current row's bean.
        holder.reward = rewards.get(position);
        //分割线
        holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        //奖励图标
        ImageLoader2.with(context)
                .load(holder.reward.icon)
                .placeholder(R.drawable.icon_level_reward_unknow)
                .error(R.drawable.icon_level_reward_unknow)
                .centerCrop()
                .into(holder.icon);

        //奖励内容
        if (holder.reward == null || StringUtils.isEmpty(holder.reward.content)) {
            // Clears text left by a recycled row when the bean or its content is empty.
            holder.rewardContent.setText("");
        } else {
            // Content is parsed as HTML, so tags in it style the text instead of showing as
            // characters.
            holder.rewardContent.setText(Html.fromHtml(holder.reward.content));
        }

        //奖励预期
        if (rewards.size() - 1 == position && !TextUtils.isEmpty(expectedText)) {
            // With three rewards, only position 2 shows the expected text, and only when
            // expectedText is non-empty.
            holder.rewardExpectedLayout.setVisibility(View.VISIBLE);
            holder.rewardExpectedContent.setText(expectedText);
        } else {
            holder.rewardExpectedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return rewards != null ? rewards.size() : 0;
    }

    /**
     * Holds one reward row's views, bound by ButterKnife, plus the bean last bound to that row.
     */
    static class RewardViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txv_divider)
        TextView divider;
        @BindView(R.id.igv_level_reward_icon)
        ImageView icon;
        @BindView(R.id.txv_level_reward_content)
        TextView rewardContent;
        @BindView(R.id.llyt_level_reward_expected)
        LinearLayout rewardExpectedLayout;
        @BindView(R.id.txv_level_reward_expected)
        TextView rewardExpectedContent;

        public RoomLevelRewardBean reward;

        public RewardViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
