package io.rong.push.pushconfig;

/** Stand-in for RongCloud Push's PushConfig: which push channels are on. */
public class PushConfig {

    private final boolean fcm;

    private PushConfig(boolean fcm) {
        this.fcm = fcm;
    }

    public boolean isFcmEnabled() {
        return fcm;
    }

    /**
     * Only FCM; RongCloud's builder offers more push channels.
     */
    public static class Builder {
        private boolean fcm;

        public Builder enableFCM(boolean enable) {
            fcm = enable;
            return this;
        }

        public PushConfig build() {
            return new PushConfig(fcm);
        }
    }
}
