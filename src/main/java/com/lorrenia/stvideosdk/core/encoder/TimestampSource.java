/*
 * Makes the model-package timestamp source available under an encoder-package name.
 */
package com.lorrenia.stvideosdk.core.encoder;

public interface TimestampSource extends com.lorrenia.stvideosdk.core.model.TimestampSource {
}
