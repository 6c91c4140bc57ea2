package com.lorrenia.quasato.discover.event;

/** Posted after follows changed on a chart screen, so other screens refresh; userId may be "". */
public class FollowChangedEvent {
    public final String userId;

    public FollowChangedEvent(String userId) {
        this.userId = userId;
    }
}
