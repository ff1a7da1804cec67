/*
 * A POST builder holding one RequestBody in the inherited field; the last call wins, and without a
 * call the body stays null.
 */
package com.melneza.retrofithttp.request;

import com.melneza.retrofithttp.HttpRequest;

import okhttp3.RequestBody;

public class PostRequest extends HttpRequest {
    public PostRequest(String url) {
        super(url, true);
    }

    /** The body to post: JSON text or a MultipartBody, with its own content type. */
    public PostRequest requestBody(RequestBody body) {
        this.body = body;
        return this;
    }
}
