package com.melrerel;

public class AliasErrorCallback {
    
    private static onAliasErrorReceived listener;

        public AliasErrorCallback() {
            AliasErrorCallback.listener = null;
        }

    /**
     * Add callback listener when setting alias
     * @param listener {@link com.melrerel.AliasErrorCallback.onAliasErrorReceived} header with alias and error params
     **/

    public void addAliasErrorCallback(onAliasErrorReceived listener){
        AliasErrorCallback.listener = listener;
    }

    /**
     * Get callback
     * @see com.melrerel.AliasErrorCallback.onAliasErrorReceived
     **/
    public static onAliasErrorReceived getAliasErrorListener() {
        if (listener != null) {
            return listener;
        } else {
            return null;
        }
    }

    /**
     * Cancel callback
     **/

    public static void unsubscribe() {
        listener = null;
    }

    /**
     * Callback Listener.
     **/
    public interface onAliasErrorReceived {
        void onAliasErrorEvent(String failedAlias, String error);
    }
}
