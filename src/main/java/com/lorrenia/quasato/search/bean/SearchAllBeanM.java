/*
 * Extends SearchAllBean with a list of posts read from the "posts" JSON key, and carries that list
 * through a Parcel after the parent's fields. writeToParcel writes the parent's data first and
 * then the list, and the Parcel constructor reads them back in that same order. The two methods
 * must stay in step, or the list is read from the wrong bytes.
 */
package com.lorrenia.quasato.search.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tencent.bugly.crashreport.CrashReport;
import com.lorrenia.quasato.general.bean.SearchAllBean;
import com.lorrenia.quasato.trend.bean.TrendResponseItemModel;

import java.util.List;

public class SearchAllBeanM extends SearchAllBean {
    @SerializedName("posts")
    public List<TrendResponseItemModel> feedList;


    /**
     * True only when the list exists and has at least one element; a null list and an empty list
     * both count as no posts.
     */
    public boolean hasPostList(){
        return feedList != null && feedList.size() > 0;
    }

    public SearchAllBeanM() {
        super();
    }

    protected SearchAllBeanM(Parcel in) {
        super(in);
        // If reading the list fails, the bean is still built with a null list and the exception is
        // sent to Bugly, so unparceling does not crash.
        try {
            feedList = in.createTypedArrayList(TrendResponseItemModel.CREATOR);
        } catch (Exception e) {
            feedList = null;
            CrashReport.postCatchedException(e);
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must come after the parent's fields to match the read order in the Parcel constructor.
        dest.writeTypedList(feedList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SearchAllBeanM> CREATOR = new Parcelable.Creator<SearchAllBeanM>() {
        @Override
        public SearchAllBeanM createFromParcel(Parcel source) {
            return new SearchAllBeanM(source);
        }

        @Override
        public SearchAllBeanM[] newArray(int size) {
            return new SearchAllBeanM[size];
        }
    };
}
