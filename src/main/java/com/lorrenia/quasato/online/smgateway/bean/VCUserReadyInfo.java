/*
 * Carries one user's ready flag from a gateway UserReadyStatus message; covert copies uid and
 * isReady into a new object.
 */
package com.lorrenia.quasato.online.smgateway.bean;

import com.lorrenia.framework.smgateway.proto.GatewayProto;

public class VCUserReadyInfo {
    public long uid;
    public boolean isReady;

    /**
     * Returns a new object on each call.
     */
    public static VCUserReadyInfo covert(GatewayProto.UserReadyStatus pb) {
        VCUserReadyInfo info = new VCUserReadyInfo();
        info.isReady = pb.getIsReady();
        info.uid = pb.getUid();
        return info;
    }

    @Override
    public String toString() {
        return "VCUserReadyInfo{" +
                "uid=" + uid +
                ", isReady=" + isReady +
                '}';
    }
}
