/*
 * Records one request to send later: its endpoint, its parameters in either the library or the
 * custom params type, and its creation time. Utils stores a list of these as JSON and removes
 * entries by matching createdOn. The class can also travel as a Parcelable, with both params
 * fields serialised.
 */
package com.ixrinia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.loopj.android.http.RequestParams;
import com.ixrinia.android.custom.MyRequestParams;

import java.text.DateFormat;
import java.util.Date;

public class LocalRequestParam implements Parcelable {
    String endpoint;
    RequestParams reqParam;
    String createdOn;
    /**
     * The MyRequestParams constructor sets this field, while the other constructor fills reqParam
     * instead, so one of the two stays null.
     */
    MyRequestParams reqParam1;

    /**
     * This no-argument constructor leaves every field null.
     */
    public LocalRequestParam() {
    }

    public LocalRequestParam(String endpoint, MyRequestParams reqParam) {
        this.endpoint = endpoint;
        this.reqParam1 = reqParam;
        // Records the time of day only, with no date part. Entries created at the same displayed
        // time therefore share a createdOn and are removed together.
        this.createdOn = DateFormat.getTimeInstance().format(new Date());
    }

    public LocalRequestParam(String endpoint, RequestParams reqParam) {
        this.endpoint = endpoint;
        this.reqParam = reqParam;
        this.createdOn = DateFormat.getTimeInstance().format(new Date());
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public RequestParams getReqParam() {
        return reqParam;
    }

    public void setReqParam(RequestParams reqParam) {
        this.reqParam = reqParam;
    }

    public MyRequestParams getReqParam1() {
        return reqParam1;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(endpoint);
        // The write order must match the Parcel constructor.
        parcel.writeSerializable(reqParam);
        parcel.writeSerializable(reqParam1);
        parcel.writeString(createdOn);
    }

    protected LocalRequestParam(Parcel in) {
        endpoint = in.readString();
        // A params field that was null when written is read back as null.
        reqParam = (RequestParams) in.readSerializable();
        reqParam1 = (MyRequestParams) in.readSerializable();
        createdOn = in.readString();
    }

    public static final Creator<LocalRequestParam> CREATOR = new Creator<LocalRequestParam>() {
        @Override
        public LocalRequestParam createFromParcel(Parcel in) {
            return new LocalRequestParam(in);
        }

        @Override
        public LocalRequestParam[] newArray(int size) {
            return new LocalRequestParam[size];
        }
    };
}
