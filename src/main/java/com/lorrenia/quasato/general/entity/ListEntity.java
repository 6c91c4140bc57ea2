/*
 * Base for Parcelable list wrappers; subclasses fill and parcel the public list.
 */
package com.lorrenia.quasato.general.entity;

import android.os.Parcelable;

import java.util.List;

public abstract class ListEntity<T> implements Parcelable {
    public List<T> list;
}
