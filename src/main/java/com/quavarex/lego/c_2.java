package com.quavarex.lego;

/**
 * A {@link LegoAdapter} under the name that the app's lists use.
 */
public class c_2 extends LegoAdapter {
}
