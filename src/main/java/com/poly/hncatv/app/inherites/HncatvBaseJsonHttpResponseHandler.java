/*
 * Turns each JSON reply into the Type given at construction using Gson, and keeps shared
 * bookkeeping for all requests. A success stores the current time as the heartbeat preference, and
 * an SSL failure sets the application's https flag.
 */
package com.poly.hncatv.app.inherites;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

import javax.net.ssl.SSLException;

public class HncatvBaseJsonHttpResponseHandler extends BaseJsonHttpResponseHandler {
    private static final String TAG = HncatvBaseJsonHttpResponseHandler.class.getSimpleName();
    /**
     * Target type handed to Gson, typically a parameterized HncatvResponse.
     */
    private Type type;

    public HncatvBaseJsonHttpResponseHandler(Type type) {
        super();
        this.type = type;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        Log.d(TAG, "onSuccess");

        // Saves the current time in milliseconds under HEART_BEAT in the app's preferences file,
        // so it records the last successful reply.
        HncatvApplicationUtils.putLongPreference(HncatvApplication.getApplication(), HncatvApplication.getApplication().getString(R.string.app_preferencesfile_hncatv),
                HncatvConstant.HEART_BEAT, System.currentTimeMillis());
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
        Log.d(TAG, "onFailure");

        // Only SSL errors set the https flag; other failures leave it unchanged.
        if (throwable instanceof SSLException) {
            //Try https
            HncatvApplication.getApplication().setHttps(true);
        }
    }

    @Override
    protected HncatvResponse parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
        Log.d(TAG, "parseResponse: rawJsonData = " + rawJsonData);

        HncatvResponse hncatvResponse = null;
        try {
            Gson gson = new Gson();
            // A Java field cannot be named default, so the key is renamed so Gson can map it onto
            // a field named pdefault.
            String string = rawJsonData.replace("\"default\":", "\"pdefault\":");
            // Malformed JSON is caught and yields null; other exceptions, such as a null
            // rawJsonData, propagate to the caller.
            hncatvResponse = gson.fromJson(string, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return hncatvResponse;
    }

}
