/*
 * Filter processor whose native processor is created with type 1.
 */
package com.lorrenia.stvideosdk.core.processor;

public class FilterProcessorMode1 extends FilterProcessor {

    public FilterProcessorMode1() {
        super(1);
    }

}
