/*
 * Renders a chat row saying that a user dropped out of the queue, built as one styled line in
 * tvName: the nickname with a span from KtvRoomHelper.createUserSpan, spacing, then the
 * queued-down string resource. bindQueueItem hides the row when the message has no user or the
 * fragment is not added; otherwise it tags the name and root views with the message. A long press
 * on a view tagged with a MessageDownQueueBean posts a MentionEvent for that user through RxBus,
 * but only when KtvRoomHelper.checkLoginWithDefault returns false.
 */
package com.lorrenia.ktvlib.binder;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.jetbrains.anko.SpansKt;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.fragment.PartyFragment2;
import com.lorrenia.ktvlib.helper.KtvRoomHelper;
import com.lorrenia.quasato.ktv.bean.MessageDownQueueBean;
import com.lorrenia.quasato.online.event.MentionEvent;
import com.lorrenia.quasato.online.party.LinkTouchHandler;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;

public class MessageDownQueueViewBinder extends ItemViewBinder implements View.OnLongClickListener{
    private Context context;
    private PartyFragment2 fragment;

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item) {
        bindQueueItem((CommentViewHolder) holder, (MessageDownQueueBean) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return createViewHolder(layoutInflater, parent);
    }

    public MessageDownQueueViewBinder(Context context, PartyFragment2 fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    protected CommentViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ktv_item_comment_queuq_down_normal, parent, false);
        CommentViewHolder holder = new CommentViewHolder(v);
        //处理链接
        holder.tvName.setMovementMethod(LinkTouchHandler.getInstance());
        return holder;
    }

    protected void bindQueueItem(CommentViewHolder holder, MessageDownQueueBean item) {
        UserInfo userInfo = item.userBean;
        // Hiding rootView keeps a recycled row from showing the previous user's line; a later
        // successful bind makes it visible again.
        if (userInfo == null || !fragment.isAdded()) {
            holder.rootView.setVisibility(View.GONE);
            return;
        }

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // Only the nickname and its two trailing spaces carry the span from createUserSpan; the
        // space and status text appended after them are plain.
        SpansKt.append(stringBuilder,userInfo.nickName + "  ", KtvRoomHelper.INSTANCE.createUserSpan(fragment, userInfo));
        SpansKt.append(stringBuilder," " );

        SpansKt.append(stringBuilder, ResourceUtils.getString(R.string.party_room_play_queued_down));
        holder.tvName.setText(stringBuilder);
        holder.tvName.setOnLongClickListener(this);
        holder.tvName.setTag(item);

        holder.itemView.setOnLongClickListener(this);
        holder.rootView.setTag(item);
        holder.rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onLongClick(View v) {
        // The cast expects every tagged view to hold a MessageDownQueueBean; a view with no tag
        // returns false, which leaves the long press unconsumed.
        MessageDownQueueBean item = (MessageDownQueueBean) v.getTag();
        if (item == null){
            return false;
        }

        try {
            // Any exception from the login check or from reading the user is caught and printed,
            // and the press is still reported as handled.
            if (fragment != null && !KtvRoomHelper.INSTANCE.checkLoginWithDefault(v.getContext())) {
                // rxBus消息
                RxBus.getInstance().post(new MentionEvent(item.userBean.uid, item.userBean.nickName));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.root_view)
        View rootView;
        @BindView(R.id.civ_avatar)
        CircleImageView civAvatar;
        @BindView(R.id.tv_name)
        TextView tvName;

        CommentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
