/*
 * Builds a Volley request that returns a JSON object and carries the server session. The
 * constructor picks the final URL (with a query string for GET) and keeps a copy of the params
 * without null values. getHeaders sends the stored cookie, and parseNetworkResponse saves any new
 * cookie before parsing the body. deliverResponse then passes the parsed object to the listener.
 */
package com.hx.app.utils;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.hx.app.application.ApplicationController;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A request whose reply is a JSON object. POST sends params form-encoded; GET puts them in the
 * query string. Params with null values are left out. The server's session cookie is kept in
 * PreferenceUtils and sent back with every request. Replies depend on the session, so none is
 * cached.
 */
public class CustomRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> listener;
    final Map<String, String> params;

    public CustomRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // withQuery is static and runs before this.params exists, so it skips null values itself.
        // For GET, Volley sends no body, so the params only travel in the URL.
        super(method, method == Method.GET ? withQuery(url, params) : url, errorListener);
        setShouldCache(false);
        this.listener = listener;
        // Copying means removing nulls never changes the caller's map; a null map throws
        // NullPointerException here.
        this.params = new HashMap<>(params);
        // Drops every entry whose value is null, e.g. {a:"1", b:null} becomes {a:"1"}.
        this.params.values().removeAll(Collections.singleton(null));
    }

    private static String withQuery(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null)
                builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        String cookie = PreferenceUtils.getJsonSessionCookie(ApplicationController.getInstance());
        if (cookie != null && !cookie.isEmpty())
            headers.put("Cookie", cookie);
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String cookie = response.headers.get("Set-Cookie");
        if (cookie != null)
            PreferenceUtils.setJsonSessionCookie(ApplicationController.getInstance(), cookie.split(";")[0]);
        try {
            // Uses the charset from Content-Type, falling back to utf-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // A reply that is not a JSON object, such as an array, throws JSONException and is
            // delivered as a ParseError.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
