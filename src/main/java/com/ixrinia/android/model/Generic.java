/*
 * Holds one row's title, subtitle, description and status, with an optional icon, status colour
 * and attached object. It can be passed between Android components as a Parcelable. Only the four
 * text fields cross a parcel, written and read in the same order. As a result, icon1, object and
 * statusColor come back unset after unparcelling.
 */
package com.ixrinia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Generic implements Parcelable {
    public static final Creator<Generic> CREATOR = new Creator<Generic>() {
        @Override
        public Generic createFromParcel(Parcel in) {
            return new Generic(in);
        }

        @Override
        public Generic[] newArray(int size) {
            return new Generic[size];
        }
    };
    String title;
    String subtitle;
    String desc;
    String status;
    String icon1;
    /**
     * Carries any value the caller wants to attach to the row; the class itself never inspects it.
     */
    Object object;
    /**
     * Stays 0 until setStatusColor is called.
     */
    int statusColor = 0;

    public Generic(String title, String subtitle, String desc, String status) {
        this.title = title;
        this.subtitle = subtitle;
        this.desc = desc;
        this.status = status;
    }

    /**
     * Reads fields in the same order writeToParcel writes them, so changing one requires changing
     * the other.
     */
    protected Generic(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        desc = in.readString();
        status = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDesc() {
        return desc;
    }

    public String getStatus() {
        return status;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getStatusColor() {
        return statusColor;
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }

    public String getIcon1() {
        return icon1;
    }

    public void setIcon1(String icon1) {
        this.icon1 = icon1;
    }

    @Override
    public String toString() {
        // Unlike the other fields, status is printed without quotes.
        return "Generic{" +
                "title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", desc='" + desc + '\'' +
                ", status=" + status +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(subtitle);
        parcel.writeString(desc);
        parcel.writeString(status);
    }
}
