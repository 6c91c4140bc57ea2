package com.lorrenia.quasato.bean.RequestBean;

/**
 * Marks a notification read; nothing in the start sends it yet.
 */
public class NotificationReadRequest {
}
