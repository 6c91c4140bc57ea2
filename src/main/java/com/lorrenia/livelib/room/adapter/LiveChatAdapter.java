/*
 * Feeds a RecyclerView of live-room chat rows from two lists: messages, which holds the shown
 * rows, and pendingMessages, where incoming messages can wait until a flush moves them in.
 * addMessage, addMessagesWithNotify, flushPendingCapped, clearMessages and refreshMessages tell
 * the RecyclerView what changed. addMessage, addMessagesWithNotify and flushPendingCapped trim
 * against the small cap of 120. appendMessage, setMessages and flushPending trim against 500 and
 * notify nothing, so a later refreshMessages is needed before the view matches. Locks are always
 * taken listLock first and then pendingLock, so nested flushes cannot deadlock with clearMessages.
 * getItemViewType turns each message into a layout key, onCreateViewHolder maps that key to a
 * holder, and onBindViewHolder hands the message to the holder.
 */
package com.lorrenia.livelib.room.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.RoomChatMsgBean;
import com.lorrenia.livelib.room.holder.BaseChatViewHolder;
import com.lorrenia.livelib.room.holder.LiveChatActionGiftHolder;
import com.lorrenia.livelib.room.holder.LiveChatActionHolder;
import com.lorrenia.livelib.room.holder.LiveChatGiftFromBoxHolder;
import com.lorrenia.livelib.room.holder.LiveChatGiftFromBoxRebateHolder;
import com.lorrenia.livelib.room.holder.LiveChatGuideHolder;
import com.lorrenia.livelib.room.holder.LiveChatNormalHolder;
import com.lorrenia.livelib.room.holder.LiveChatRedPacketHolder;
import com.lorrenia.livelib.room.holder.LiveChatSystemMsgHolder;
import com.lorrenia.quasato.live.model.LiveModel;
import com.lorrenia.quasato.user.UserManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LiveChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = LiveChatAdapter.class.getSimpleName();

    /**
     * Upper bound for appendMessage, setMessages and flushPending, and for queued messages while
     * expanded is true.
     */
    private final int largeCapacity = 500;
    /**
     * Bound used by the notifying add paths and flushPendingCapped, and for queued messages while
     * expanded is false.
     */
    private final int smallCapacity = 120;
    /**
     * Rows the RecyclerView reads; a flush can replace it with a subList view of its newer half,
     * so it should always be read through the field and not kept in a local reference.
     */
    private List<RoomChatMsgBean> messages;
    /**
     * Filled by addPendingMessage under pendingLock and emptied into messages only by flushPending
     * or flushPendingCapped.
     */
    private List<RoomChatMsgBean> pendingMessages;

    /**
     * listLock is held by appendMessage, setMessages and addMessagesWithNotify around messages.
     * pendingLock is held around single pending inserts and around pending flushes.
     */
    private final Object listLock = new Object();
    private final Object pendingLock = new Object();
    /**
     * True when the room creator's userID equals the current user's id; copied to autoTextSize on
     * every holder created.
     */
    private boolean isCreator;
    /**
     * Whether the last message given to addMessage had chatType 300 and chatActionType 301, which
     * decides whether the next such message overwrites the last row.
     */
    private boolean lastIsAction = false;
    /**
     * Only picks the pending cap in addPendingMessage, 500 when true and 120 when false; messages
     * already queued are not trimmed when it changes.
     */
    private boolean expanded = false;
    private LiveModel liveModel;

    public LiveChatAdapter(LiveModel liveModel) {
        this.isCreator = false;
        this.liveModel = liveModel;
        messages = new ArrayList<>();
        pendingMessages = new LinkedList<>();

        // A null model or null creator leaves isCreator false.
        if (liveModel != null && liveModel.creator != null && liveModel.creator.userID.equals(UserManager.getCurrentUserId())) {
            isCreator = true;
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Takes listLock before pendingLock, the same order the flush paths use.
     */
    public void clearMessages() {
        synchronized (listLock) {
            synchronized (pendingLock) {
                pendingMessages.clear();
            }
            messages.clear();
            notifyDataSetChanged();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Takes no lock itself; addMessagesWithNotify calls it while holding listLock. Once 120 rows
     * are held, the oldest row is removed and notified before the new message is placed.
     */
    public void addMessage(RoomChatMsgBean msg) {
        if (messages.size() >= smallCapacity) {
            messages.remove(0);
            notifyItemRemoved(0);
        }
        // a 300/301 action message following another one replaces it instead of being appended
        if (lastIsAction && messages.size() > 0) {
            // Example: with rows [A, B], where B is 300/301, and msg also 300/301, the result is
            // [A, msg] with a change on index 1; any other msg is appended at index 2.
            if (msg.chatType == 300 && msg.chatActionType == 301) {
                messages.set(messages.size() - 1, msg);
                notifyItemChanged(messages.size() - 1);
            } else {
                messages.add(msg);
                notifyItemInserted(messages.size() - 1);
            }
        } else {
            messages.add(msg);
            notifyItemInserted(messages.size() - 1);
        }
        // Set after placing the message, so the check above always compares against the previous
        // message.
        lastIsAction = (msg.chatType == 300
                && msg.chatActionType == 301);
    }

    /**
     * Drops the oldest row once 500 are held and sends no notification, so refreshMessages must
     * follow before the new row is shown.
     */
    public void appendMessage(RoomChatMsgBean msg) {
        synchronized (listLock) {
            if (messages.size() >= largeCapacity) {
                messages.remove(0);
            }
            messages.add(msg);
        }
    }

    /**
     * Flushes pending messages first so they stay ahead of the given batch, then appends with the
     * 500 cap. For example, 499 held and 3 given leaves 500 rows, with the two oldest dropped.
     * Nothing is notified.
     */
    public void setMessages(List<RoomChatMsgBean> messages) {
        synchronized (listLock) {
            flushPending();
            for (RoomChatMsgBean msg : messages) {
                if (this.messages.size() >= largeCapacity) {
                    this.messages.remove(0);
                }
                this.messages.add(msg);
            }
        }
    }

    /**
     * Moves pending messages in with the small cap and a full refresh, then adds the batch through
     * addMessage, so each row gets its own insert, change or remove event.
     */
    public void addMessagesWithNotify(List<RoomChatMsgBean> messages) {
        synchronized (listLock) {
            flushPendingCapped();
            for (RoomChatMsgBean msg : messages) {
                // Trimming here leaves 119 rows, so addMessage's own 120 check does not fire again
                // for the same message.
                if (this.messages.size() >= smallCapacity) {
                    this.messages.remove(0);
                    notifyItemRemoved(0);
                }
                addMessage(msg);
            }
        }
    }

    /**
     * Holds only pendingLock and reads expanded at call time; when the buffer is full, the oldest
     * queued message is dropped first.
     */
    public void addPendingMessage(RoomChatMsgBean msg) {
        synchronized (pendingLock) {
            int maxCapacity = expanded ? largeCapacity : smallCapacity;
            if (pendingMessages.size() >= maxCapacity) {
                pendingMessages.remove(0);
            }
            pendingMessages.add(msg);
        }
    }

    /**
     * Each message takes and releases pendingLock separately, so a flush can run between two of
     * them.
     */
    public void addPendingMessages(List<RoomChatMsgBean> messages) {
        for (RoomChatMsgBean msg : messages) {
            addPendingMessage(msg);
        }
    }

    /**
     * Runs under the caller's listLock. If anything is pending, it appends all of it; if the total
     * reaches 120, only the newer half is kept, and the whole list is refreshed. Example: 100 held
     * plus 40 pending gives 140, and subList(70, 140) keeps the newest 70. An empty buffer changes
     * nothing and sends no notification.
     */
    private void flushPendingCapped() {
        synchronized (pendingLock) {
            if (pendingMessages.size() > 0) {
                messages.addAll(pendingMessages);
                pendingMessages.clear();
                if (messages.size() >= smallCapacity) {
                    messages = messages.subList(messages.size() / 2, messages.size());
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Same merge with the 500 threshold and no notification. Example: 480 held plus 40 pending
     * gives 520, and the newest 260 remain.
     */
    private void flushPending() {
        synchronized (pendingLock) {
            if (pendingMessages.size() > 0) {
                messages.addAll(pendingMessages);
                pendingMessages.clear();
                if (messages.size() >= largeCapacity) {
                    messages = messages.subList(messages.size() / 2, messages.size());
                }
            }
        }
    }

    /**
     * Flushes with the large cap, then redraws everything; this is the step that makes
     * appendMessage and setMessages changes visible.
     */
    public void refreshMessages() {
        synchronized (listLock) {
            flushPending();
            notifyDataSetChanged();
        }
    }

    /**
     * 301, 302, 303 and 305 share the action holder, which alone also receives liveModel. 308 and
     * 309 share the red-packet holder. Any unlisted value falls back to the normal layout, so
     * holder is never null when autoTextSize is set.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseChatViewHolder holder = null;
        switch (viewType) {
            case 100:
                View normal = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.live_room_chat_item_normal, parent, false);
                holder = new LiveChatNormalHolder(normal);
                break;
            case 200:
                View sysMsg = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.live_room_chat_item_sys_msg, parent, false);
                holder = new LiveChatSystemMsgHolder(sysMsg);
                break;
            case 301:
            case 302:
            case 303:
            case 305: {
                View action = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.live_room_chat_item_action, parent, false);
                holder = new LiveChatActionHolder(action, this.liveModel);
                break;
            }
            case 304: {
                View action_gift = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.live_room_chat_item_action_gift, parent, false);
                holder = new LiveChatActionGiftHolder(action_gift);
                break;
            }
            case 306: {
                View action_gift_from_box = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.live_room_chat_item_action_gift_from_box, parent, false);
                holder = new LiveChatGiftFromBoxHolder(action_gift_from_box);
                break;
            }
            case 307: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.live_room_chat_item_action_gift_from_box_with_rebate, parent, false);
                holder = new LiveChatGiftFromBoxRebateHolder(view);
                break;
            }
            case 400:
                View guide = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.live_room_chat_item_guide, parent, false);
                holder = new LiveChatGuideHolder(guide);
                break;
            case 308:
            case 309: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.live_item_comment_red_packet, parent, false);
                holder = new LiveChatRedPacketHolder(view);
                break;
            }
            default: {
                View fallback = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.live_room_chat_item_normal, parent, false);
                holder = new LiveChatNormalHolder(fallback);
                break;
            }
        }
        holder.autoTextSize = isCreator;
        return holder;
    }

    /**
     * Casting is valid because every holder made by onCreateViewHolder is a BaseChatViewHolder.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RoomChatMsgBean msgBean = messages.get(position);
        ((BaseChatViewHolder) holder).bind(msgBean);
    }

    @Override public int getItemCount() {
        return messages.size();
    }

    /**
     * Reads the same list as onBindViewHolder, so the view type and the bound message agree only
     * while messages is not changed between the two calls.
     */
    @Override public int getItemViewType(int position) {
        RoomChatMsgBean msgBean = messages.get(position);
        // action messages use their action type as view type
        if (msgBean.chatType == 300) {
            return msgBean.chatActionType;
        }
        return msgBean.chatType;
    }
}
