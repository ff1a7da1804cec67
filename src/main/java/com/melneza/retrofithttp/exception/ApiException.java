/*
 * The cause is null for a non-2xx status and holds the underlying throwable for network or read
 * failures.
 */
package com.melneza.retrofithttp.exception;

/** An HTTP status other than 2xx, or a failed request. */
public class ApiException extends Exception {
    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
