/*
 * Shows topic search results in a RecyclerView and logs how users see and click them. Topic lists
 * arrive through showTopics for a first result set or through addTopics for further pages.
 * bindContentHolder sends topic rows to bindTopic and routes feedback-row clicks to the listener's
 * empty action. Clicks first log an event and upload pending logs, then call the listener.
 * bindDefaultHolder logs each topic's impression at most once, using a flag stored on the
 * TopicModel itself.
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
import com.lorrenia.quasato.general.bean.TopicModel;
import com.lorrenia.quasato.search.bean.SearchFeedback;
import com.lorrenia.quasato.util.NumberFormatter;

import java.util.List;
import java.util.Map;

public class SearchTopicAdapter extends BaseSearchAdapter<List<TopicModel>> {

    private static final String TAG = SearchTopicAdapter.class.getSimpleName();

    /**
     * May be null; then clicks on topics and on the feedback row do nothing, and no click is
     * logged.
     */
    private final ItemActionListener<TopicModel> listener;
    private Fragment fragment;

    private String keyword;
    private String source;
    private String pageName;


    public SearchTopicAdapter(Fragment fragment, String source, String pageName, String keyword, ItemActionListener<TopicModel> listener) {
        this.fragment = fragment;
        this.keyword = keyword;
        this.listener = listener;
        this.source = source;
        this.pageName = pageName;
    }

    public void addTopics(List<TopicModel> list) {
        getItems().addAll(list);
        // Insert a feedback entry after the first ten topics
        if (list != null && list.size() > 10) {
            // The feedback entry is added only when the page holds more than ten topics, so a page
            // of exactly ten gets none; index 10 counts from the start of the whole item list, not
            // from the start of the newly added page.
            getItems().add(10, new SearchFeedback());
        }
        notifyDataSetChanged();
    }

    public void showTopics(List<TopicModel> list) {
        // An empty or null list adds the no-content entry instead of topics; the adapter is
        // notified either way.
        if (ListUtils.isEmpty(list)) {
            // 空结果
            addNoContent();
        } else {
            getItems().addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void bindContentHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            bindTopic(position, (ViewHolder) holder, (TopicModel) getItems().get(position));
        } else if (holder instanceof BaseSearchAdapter.FeedbackViewHolder) {
            // Feedback rows send their click to onFooterClick, which calls the listener's
            // onEmptyAction.
            holder.itemView.setOnClickListener(this::onFooterClick);
        }
    }

    private void onFooterClick(View view) {
        if (listener != null) listener.onEmptyAction();
    }

    private void bindTopic(int position, ViewHolder holder, TopicModel topic) {
        holder.topic = topic;
        // The name is first filled into the topic_template string, and then the keyword inside it
        // is highlighted in the control_tray_control color.
        holder.tvName.setText(StringUtils.highlightKeyword(ResourceUtils.getString(R.string.topic_template, topic.name), keyword,
                R.color.control_tray_control, false));
        // Both branches set visibility because holders are reused; a row without posts would
        // otherwise keep the count line from a topic bound earlier.
        if (topic.hotNum > 0) {
            holder.tvDes.setVisibility(View.VISIBLE);
            holder.tvDes.setText(ResourceUtils.getString(R.string.search_topic_post_count, NumberFormatter.format(topic.hotNum)));
        } else {
            holder.tvDes.setVisibility(View.GONE);
        }
        // The position is captured at bind time and later used as the logged index.
        holder.itemView.setOnClickListener(v -> onTopicClick(topic, position, v));
    }

    private void onTopicClick(TopicModel topic, int position, View v) {
        if (listener != null) {
            reportTopicClick(topic, position);
            listener.onItemAction(topic);
        }
    }

    @Override
    public SearchBaseViewHolder createContentHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_topic_item, parent, false);
        return new ViewHolder(itemView);
    }

    private void reportTopicClick(TopicModel topic, int position) {
        // Topics without an id are not logged at all, though the listener is still called.
        if (topic == null || TextUtils.isEmpty(topic.topicId)) return;
        // search_key joins the keyword and the last upload time with an underscore, so keyword
        // "rain" and time 42 give "rain_42"; recommend is always 0 and tab is always "topic".
        Map<String, Object> params = CollectionUtils.mapOf(
                "topic_id", topic.topicId,
                "keyword", keyword,
                "search_key", keyword + "_" + LogConfig.lastUploadTime,
                "recommend", 0,
                "tab", "topic",
                "index", position
        );
        // Adds entries derived from getRInfo(), source and the position string to the same params
        // map.
        new LogBypassBean(topic.getRInfo(), source, String.valueOf(position)).fillMap(params);

        // Clicks are logged under the fixed page "search_result" rather than source, and they are
        // uploaded at once.
        EventLogger.getInstance().logClick("search_result", "search_item_topic", null, params);
        LogManager.INSTANCE.uploadLogAsync();
    }

    @Override
    public void bindDefaultHolder(RecyclerView.ViewHolder holder, int position) {
        Object object = getItems().get(position);
        if (object instanceof TopicModel) {
            TopicModel topic = (TopicModel) getItems().get(position);
            // The show flag lives on the model, so an item logs its impression only once even if
            // its row is bound many times.
            if (topic.isShow()) return;
            // Log an impression once the item is within the visible area
            int[] location = new int[2];
            holder.itemView.getLocationInWindow(location);
            int height = holder.itemView.getHeight();
            int yDis = location[1];
            // Either test alone is enough. Example: a row whose top is at y = 500 on a 1920-pixel
            // screen passes the first test and is logged.
            if (yDis < ScreenUtils2.getScreenHeight() || yDis + height < ScreenUtils2.getContentHeight()) {
                topic.setShow(true);
                Map<String, Object> params = CollectionUtils.mapOf(
                        "topic_id", topic.topicId,
                        "keyword", keyword, "search_key",
                        keyword + "_" + LogConfig.lastUploadTime,
                        "recommend", 0,
                        "tab", "topic",
                        "index", position
                );
                new LogBypassBean(topic.getRInfo(), source, String.valueOf(position)).fillMap(params);
                // Impressions are logged under source and, unlike clicks, are not uploaded here.
                EventLogger.getInstance().logShow(source, "topic_show", null, params);
            }
        }
    }

    public static class ViewHolder extends SearchBaseViewHolder {

        /**
         * Set on each bind so the holder knows which topic it shows.
         */
        public TopicModel topic;

        @BindView(R.id.tv_topic_name)
        TextView tvName;
        @BindView(R.id.tv_topic_posts)
        TextView tvDes;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


}
