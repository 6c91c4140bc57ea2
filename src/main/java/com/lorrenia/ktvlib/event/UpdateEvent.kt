/*
 * Wraps any non-null object; receivers must cast updateObj to the type they expect.
 */
package com.lorrenia.ktvlib.event

class UpdateEvent(val updateObj: Any)
