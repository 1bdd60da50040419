/*
 * Holds one Volley RequestQueue for the whole process. getInstance creates it lazily from the
 * application context, so no activity is held, and requests go in through
 * addToNetworkRequestQueue. The queue's HTTP stack is a HurlStack that passes every request on
 * unchanged except a DELETE with a body. That request is rebuilt as an Apache HttpClient request
 * carrying the body, the merged headers and the request's timeout.
 */
package com.zendetec.aim.net.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * The one Volley queue of the process, built on the application context.
 */
public class NetworkRequestQueue {

    /**
     * Created on the first getInstance call and never cleared.
     */
    private static NetworkRequestQueue mInstance;

    private RequestQueue mRequestQueue;

    private NetworkRequestQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack() {
            @Override
            public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
                    throws IOException, AuthFailureError {
                // HurlStack sends a DELETE without its body, so a DELETE that has one goes out through HttpClient.
                if (request.getMethod() != Request.Method.DELETE || request.getBody() == null) {
                    return super.performRequest(request, additionalHeaders);
                }
                // HttpClient's stock DELETE request cannot carry an entity, so an entity-enclosing
                // request is made to report DELETE as its method.
                HttpEntityEnclosingRequestBase delete = new HttpEntityEnclosingRequestBase() {
                    @Override
                    public String getMethod() {
                        return "DELETE";
                    }
                };
                delete.setURI(URI.create(request.getUrl()));
                // Request headers go in first and Volley's additional headers second, so on a
                // clash the additional value wins.
                Map<String, String> headers = new HashMap<>(request.getHeaders());
                headers.putAll(additionalHeaders);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    delete.setHeader(header.getKey(), header.getValue());
                }
                ByteArrayEntity body = new ByteArrayEntity(request.getBody());
                // The body keeps the content type that the request itself declares.
                body.setContentType(request.getBodyContentType());
                delete.setEntity(body);
                // The connect and read timeouts both take the request's current timeout in
                // milliseconds.
                HttpConnectionParams.setConnectionTimeout(delete.getParams(), request.getTimeoutMs());
                HttpConnectionParams.setSoTimeout(delete.getParams(), request.getTimeoutMs());
                // A new client is built for each such call, and its response goes back to Volley
                // just as HurlStack's would.
                return new DefaultHttpClient().execute(delete);
            }
        });
    }

    /**
     * Synchronized so that two first calls at once still build only one queue; the context passed
     * on any later call is ignored.
     */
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
