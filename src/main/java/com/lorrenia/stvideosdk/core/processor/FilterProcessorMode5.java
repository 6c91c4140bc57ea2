/*
 * Filter processor whose native processor is created with type 5.
 */
package com.lorrenia.stvideosdk.core.processor;

public class FilterProcessorMode5 extends FilterProcessor {

    public FilterProcessorMode5() {
        super(5);
    }

}
