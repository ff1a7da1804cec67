/*
 * A GET builder that fills the inherited query map and returns itself for chaining; a repeated key
 * replaces the earlier value in its first position.
 */
package com.melneza.retrofithttp.request;

import com.melneza.retrofithttp.HttpRequest;

public class GetRequest extends HttpRequest {
    public GetRequest(String url) {
        super(url, false);
    }

    /** Adds a query pair (sent URL-encoded, in call order); a null value is not sent. */
    public GetRequest params(String key, String value) {
        if (value != null) {
            query.put(key, value);
        }
        return this;
    }
}
