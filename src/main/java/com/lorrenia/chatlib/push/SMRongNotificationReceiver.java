/*
 * Handles incoming push notifications for chat. It lets a notification through only when the
 * feature flag is off and the chat manager reports offline. It then converts the push payload into
 * a NotificationBean, shows it through PushNotifier and posts a ChatMessageEvent on the RxBus.
 * Clicks and push-state callbacks are passed through or only acknowledged.
 */
package com.lorrenia.chatlib.push;

import android.content.Context;

import com.lorrenia.chatlib.FeatureFlags;
import com.lorrenia.chatlib.RongChatManager;
import com.lorrenia.common.bean.NotificationBean;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.chatinterfacelib.event.ChatMessageEvent;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * 系统通知消息接收， 用于系统内通知用户
 */
public class SMRongNotificationReceiver extends PushMessageReceiver {

    private static final String TAG = SMRongNotificationReceiver.class.getSimpleName();


    private static final boolean DEG = false;
    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage notificationMessage) {

        // Each early exit still returns true, just like the shown path.
        if (FeatureFlags.INSTANCE.getSwitchOn()) {
            return true;
        }

        // When the chat connection reports online, nothing is shown from this receiver.
        if (RongChatManager.getInstance().isOnline()) {
            return true;
        }

        NotificationBean bean = NotificationBeanFactoryKt.fromPushMessage(notificationMessage);

        // The factory can return null for a push it cannot convert, and such a push is dropped
        // here.
        if (bean == null) {
            return true;
        }

        // The notification is shown before the event is posted, so subscribers react after it is
        // displayed.
        PushNotifier.INSTANCE.show(context, bean);
        RxBus.getInstance().post(new ChatMessageEvent());
        return true;
    }


    @Override
    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
        super.onThirdPartyPushState(pushType, action, resultCode);
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        // Returns true without doing anything else with the click.
        return true;
    }
}
