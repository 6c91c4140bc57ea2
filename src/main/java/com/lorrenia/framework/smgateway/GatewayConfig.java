/*
 * Holds login settings for a gateway client, filled through the fluent Builder and copied field by
 * field in build(). Fields never set keep Java defaults: null strings and zero numbers.
 */
package com.lorrenia.framework.smgateway;

public class GatewayConfig {
    /**
     * Fields stay public and mutable so GatewayClient.setToken and setExtra can change them after
     * construction.
     */
    public String token;
    public String appId;
    public String extra;
    public long userId;
    public int protocolType;

    private GatewayConfig(Builder builder) {
        appId = builder.appId;
        protocolType = builder.protocolType;
        userId = builder.userId;
        token = builder.token;
        extra = builder.extra;
    }

    public static final class Builder {
        private String appId;
        private int protocolType;
        private long userId;
        public String token;
        private String extra;

        public Builder() {
        }

        public Builder setAppId(String val) {
            appId = val;
            return this;
        }

        public Builder setProtocolType(int val) {
            protocolType = val;
            return this;
        }

        public Builder setUserId(long val) {
            userId = val;
            return this;
        }

        public Builder setToken(String val) {
            token = val;
            return this;
        }

        public Builder setExtra(String val) {
            extra = val;
            return this;
        }

        /**
         * Each call makes a new config, so one builder can produce several.
         */
        public GatewayConfig build() {
            return new GatewayConfig(this);
        }
    }

}
