/*
 * Supplies the list of Sentence objects to use for a given current time.
 */
package com.lorrenia.stvideosdk.core.model;

import java.util.ArrayList;

public interface SentenceProvider {

    ArrayList<Sentence> getSentenceList(long currentTime);
}
