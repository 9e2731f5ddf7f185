package com.melrerel;

import java.util.Map;

public interface GetCustomAttributesCallback {

    /**
     * Method used for callback when receiving custom attributes results.
     * @param attributes A map containing attribute name and value
     */
    public void onSuccess(Map<String, String> attributes);

    /**
     * Callback used when error receiving data from the server
     * @param error Reason for failure
     */
    public void onError(String error);
}
