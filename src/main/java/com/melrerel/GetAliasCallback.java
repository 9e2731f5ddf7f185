package com.melrerel;

public interface GetAliasCallback {

    /**
     * Callback when success receiving alias from the server.
     * @param alias the alias found on the server
     **/
    void onSuccess(String alias);

    /**
     * Callback when error receiving alias from the server.
     * @param error reason for failure
     */
    void onError(String error);
}
