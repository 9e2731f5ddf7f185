/*
 * Holds an error reply with an HTTP status, a numeric error id and a message, all marked @Expose
 * so Gson can serialize them when it is set to honour that annotation.
 */
package com.melrerel.internal.api.ApiCep;

import com.google.gson.annotations.Expose;

public class ErrorModel {
    @Expose
    private int httpStatusCode;
    @Expose
    private int errorCodeId;
    @Expose
    private String message = "Unhandled error!!!";

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public int getErrorCodeId() {
        return errorCodeId;
    }

    public void setErrorCodeId(int errorCodeId) {
        this.errorCodeId = errorCodeId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
