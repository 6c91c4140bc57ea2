package com.lorrenia.live.model;

import com.lorrenia.framework.smgateway.proto.SmGatewayProto;

/**
 * What a lucky box that the user opened gave: the box, where its gift came from (1 a gift of the list, 2 another kind of reward)
 * and the gold it gave back.
 */
public class LuckyBoxInfo {
    private int sourceType;
    private int boxId;
    private int rebate;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getBoxId() {
        return boxId;
    }

    public void setBoxId(int boxId) {
        this.boxId = boxId;
    }

    public int getRebate() {
        return rebate;
    }

    public void setRebate(int rebate) {
        this.rebate = rebate;
    }

    /**
     * Fills the box and its rebate from the gateway's message; the source is the caller's to set.
     */
    public LuckyBoxInfo parseProto(SmGatewayProto.LuckyBoxProto proto) {
        boxId = proto.getId();
        rebate = proto.getRebate();
        return this;
    }
}
