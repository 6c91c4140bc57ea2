/*
 * Data item for a spacer row; paddingTop is the row's top padding in pixels.
 */
package com.lorrenia.quasato.general.view.recyclerview.multitype.padding;

public class PaddingModel {
    public int paddingTop = 0;
}
