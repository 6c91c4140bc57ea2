/*
 * Declares no members, so every instance carries only its type.
 */
package com.lorrenia.quasato.general.event;

public class SignalEvent {
}
