/*
 * A Parcelable pair of id and name, so filter lists and selections can travel as intent extras
 * between screens.
 */
package com.ixrinia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a search filter list: the id sent to the server and the name shown.
 */
public class SearchParam implements Parcelable {
    /**
     * The factory Parcelable requires; the system uses it to rebuild single instances and arrays
     * from a parcel.
     */
    public static final Creator<SearchParam> CREATOR = new Creator<SearchParam>() {
        @Override
        public SearchParam createFromParcel(Parcel in) {
            return new SearchParam(in);
        }

        @Override
        public SearchParam[] newArray(int size) {
            return new SearchParam[size];
        }
    };
    String id;
    String name;

    public SearchParam(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads in the order writeToParcel writes: id first, then name.
     */
    protected SearchParam(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must match the Parcel constructor, or id and name come back swapped.
        parcel.writeString(id);
        parcel.writeString(name);
    }
}
