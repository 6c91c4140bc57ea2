/*
 * Renders a chat row announcing that a user finished singing. createViewHolder inflates the row
 * and gives the name text a link-aware movement method so the user span inside it reacts to taps.
 * bindMessage then builds the spanned line from the bean's user and star count, and sets night or
 * day text colors. The bean is stored as the view tag so the long-press handler can read it back
 * and post a mention of the singer.
 */
package com.lorrenia.ktvlib.binder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.utils.FontUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.fragment.PartyFragment2;
import com.lorrenia.ktvlib.helper.GiftFontSpan;
import com.lorrenia.ktvlib.helper.KtvRoomHelper;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.ktv.bean.MessageFinishSingBean;
import com.lorrenia.quasato.online.bean.MessageBaseBean;
import com.lorrenia.quasato.online.event.MentionEvent;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.party.LinkTouchHandler;

import org.jetbrains.anko.SpansKt;

public class MessageFinishSingViewBinder extends ItemViewBinder<MessageFinishSingBean, RecyclerView.ViewHolder>
        implements View.OnLongClickListener {
    /**
     * Host fragment; bindMessage checks that it is still added and uses it to build the tappable
     * user span.
     */
    private PartyFragment2 fragment;
    private Context context;

    public MessageFinishSingViewBinder(Context context,PartyFragment2 fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, MessageFinishSingBean item) {
        bindMessage((CommentViewHolder) holder, item);
    }

    protected CommentViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater
                .from(parent.getContext())
                .inflate(R.layout.ktv_item_comment_sing_finish_normal, parent, false);
        CommentViewHolder holder = new CommentViewHolder(view);
        // Without this movement method the ClickableSpan on the nickname would not receive
        // touches.
        holder.tvName.setMovementMethod(LinkTouchHandler.getInstance());
        return holder;
    }

    protected void bindMessage(CommentViewHolder holder, MessageFinishSingBean singFinish) {
        UserInfo userBean = singFinish.userBean;
        // A row with no user, or one bound after the fragment has detached, is hidden instead of
        // filled.
        if (userBean == null || !fragment.isAdded()) {
            holder.rootView.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpansKt.append(builder, userBean.nickName + "  ", KtvRoomHelper.INSTANCE.createUserSpan(fragment, userBean));
            SpansKt.append(builder, " ");
            SpansKt.append(builder, ResourceUtils.getString(R.string.party_room_singing_finish));
            SpansKt.append(builder, " ");

            // The star segment appears only for a positive count; e.g. singer_starlight 3 adds the
            // label, a pink glyph drawn in the gift star font, then a bold " x" and a bold "3".
            if (singFinish.singer_starlight > 0) {
                SpansKt.append(builder, " ");
                SpansKt.append(builder, ResourceUtils.getString(R.string.party_room_singing_finish_singer_stars));
                SpansKt.append(builder, " ");
                SpansKt.append(builder, new String(Character.toChars(58884)), new GiftFontSpan("", FontUtils.getTypeface("gift_star_font", context)), new ForegroundColorSpan(Color.parseColor("#FF70D2")));
                SpansKt.append(builder, " x", new StyleSpan(Typeface.BOLD));
                SpansKt.append(builder, String.valueOf(singFinish.singer_starlight), new StyleSpan(Typeface.BOLD));
            }
            holder.tvName.setText(builder);
            holder.tvName.setOnLongClickListener(this);
            // onLongClick reads this tag, so it must be set on every bind of a recycled holder.
            holder.tvName.setTag(singFinish);
            holder.rootView.setTag(singFinish);
            holder.rootView.setVisibility(View.VISIBLE);
        }

        // Colors come from the static night-mode flag and are applied on both paths, including to
        // hidden rows.
        if (MessageBaseBean.isNightMode) {
            holder.tvName.setTextColor(ResourceUtils.getColor(R.color.white));
            holder.tvMsg.setTextColor(ResourceUtils.getColor(R.color.white));
        } else {
            holder.tvName.setTextColor(ResourceUtils.getColor(R.color.st_light_black));
            holder.tvMsg.setTextColor(ResourceUtils.getColor(R.color.st_light_black));
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Reads the bean stored by bindMessage; a view without a tag is not consumed.
        MessageFinishSingBean data = (MessageFinishSingBean) view.getTag();
        if (data == null)
            return false;
        try {
            // A mention with the singer's id and nickname is posted only when a fragment exists
            // and checkLoginWithDefault returns false; any exception is printed and the press
            // still counts as handled.
            if (fragment != null && !KtvRoomHelper.INSTANCE.checkLoginWithDefault(view.getContext()))
                RxBus.getInstance().post(new MentionEvent(data.userBean.uid, data.userBean.nickName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_msg)
        TextView tvMsg;
        @BindView(R.id.root_view)
        View rootView;

        CommentViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the three annotated fields from itemView here.
            ButterKnife.bind(this, itemView);
        }
    }
}
