package com.zendetec.aim.net.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue of the process, built on the application context.
 */
public class NetworkRequestQueue {

    private static NetworkRequestQueue mInstance;

    private RequestQueue mRequestQueue;

    private NetworkRequestQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized NetworkRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetworkRequestQueue(context);
        }
        return mInstance;
    }

    public <T> void addToNetworkRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
