/*
 * Fieldless class; instances carry no data, distinguished only by their type.
 */
package com.lorrenia.quasato.event;

public class UploadCancelEvent {
}
