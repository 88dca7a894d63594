package com.ixrinia.android.custom;

import com.loopj.android.http.RequestParams;

import java.util.Map;

/**
 * RequestParams that hands out the map its add() fills, so that a request read back from the
 * saved queue can have its values put right before it is sent again.
 */
public class MyRequestParams extends RequestParams {
    public Map<String, Object> getUrlParams() {
        return urlParamsWithObjects;
    }
}
