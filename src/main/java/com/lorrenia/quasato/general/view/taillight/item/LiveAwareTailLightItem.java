package com.lorrenia.quasato.general.view.taillight.item;

/**
 * A badge of a live room whose showing hangs on a condition that is read when it is shown (the viewer's
 * role in the room), not when the list is built.
 */
public abstract class LiveAwareTailLightItem implements TailLightItem {

    private Condition condition;

    @Override
    public void setCondition(Condition condition) {
        this.condition = condition;
    }
}
