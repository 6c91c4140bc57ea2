/*
 * Marker type for calls whose response body is discarded unread.
 */
package com.lorrenia.framework.network.converter;

public class EmptyResponse {
}
