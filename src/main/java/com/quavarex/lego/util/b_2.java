package com.quavarex.lego.util;

/**
 * The lists' item animator under the shrunk name that some rows use ({@link SingerItemAnimator}).
 */
public class b_2 extends SingerItemAnimator {
}
