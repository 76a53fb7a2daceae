/*
 * Base Volley request that keeps the success listener, hands each parsed result to it in
 * deliverResponse, and sends a header map that starts empty and can be replaced by the caller.
 */
package cn.solsatix.net;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose subclasses parse the answer into T. The additional headers are sent with
 * the request.
 */
public abstract class StringRequest<T> extends Request<T> {
    private final Response.Listener<T> mListener;
    private Map<String, String> mHeaders = new HashMap<>();

    public StringRequest(int method, String url, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public void setAdditionalRequestHeaders(Map<String, String> headers) {
        // The given map replaces the current one rather than merging into it, and the same object
        // is kept, so later changes the caller makes to it are sent too.
        mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
