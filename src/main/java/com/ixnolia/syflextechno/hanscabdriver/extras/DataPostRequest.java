package com.ixnolia.syflextechno.hanscabdriver.extras;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A call of the backend whose data goes in the body of a POST, as the form field "data", and not
 * in the URL; the answer is JSON.
 */
public class DataPostRequest extends JsonObjectRequest {
    private final String data;

    public DataPostRequest(String url, String data, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, null, listener, errorListener);
        this.data = data;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public byte[] getBody() {
        return ("data=" + Uri.encode(data)).getBytes();
    }
}
