package com.lorrenia.quasato.general.bean;

import com.lorrenia.framework.utils.rx.RxBus;

/**
 * Posted when the user leaves a chat, party, live room or play page after staying a while, so that
 * the reward prompt can show before the page closes. The prompt runs the leaving action when it is
 * done; with no one to receive the event, send runs it at once.
 */
public class ChatFinishEvent {

    /** The kind of page left (2 the play page, 3 a live room, ...). */
    public final int type;
    public final Runnable action;
    private boolean received;

    public ChatFinishEvent(Runnable action, int type) {
        this.action = action;
        this.type = type;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public static void send(Runnable action, int type) {
        ChatFinishEvent event = new ChatFinishEvent(action, type);
        RxBus.getInstance().post(event);
        if (!event.received && action != null) {
            action.run();
        }
    }
}
