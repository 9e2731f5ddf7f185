package com.melrerel.internal.inapp.nativemodel;

import com.google.gson.annotations.SerializedName;

/**
 * Timing of an in-app message, in seconds. displaySeconds 0 keeps the message up until it is
 * dismissed; delaySeconds postpones showing it. Web messages carry the keys "display_seconds" and
 * "delay_seconds" (the old web model's names); for native messages "displaySeconds" and
 * "delaySeconds" are chosen. Both forms are read.
 */
public class Behaviour {

    @SerializedName(value = "displaySeconds", alternate = {"display_seconds"})
    private int displaySeconds;

    @SerializedName(value = "delaySeconds", alternate = {"delay_seconds"})
    private int delaySeconds;

    public int getDisplaySeconds() {
        return displaySeconds;
    }

    public int getDelaySeconds() {
        return delaySeconds;
    }
}
