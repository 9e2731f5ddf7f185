/*
 * Gson data holder whose one string field is read from, and written to, the JSON key "response".
 */
package com.melrerel.internal.api.ApiCep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CepResponse {
    /**
     * Expose only matters to a Gson instance built to skip fields that lack the annotation.
     */
    @SerializedName("response")
    @Expose
    private String response;

    /**
     * @return The response
     */
    public String getResponse() {
        return response;
    }

    /**
     * @param response The response
     */
    public void setResponse(String response) {
        this.response = response;
    }
}
