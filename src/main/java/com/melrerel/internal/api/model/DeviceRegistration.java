/*
 * Holds a device registration body as two Gson-exposed strings, written under the keys fcmToken
 * and device. Only the two-argument constructor and the device setters change device from its
 * field default. The with methods set a field on this same instance and return it, so calls chain
 * without creating new objects.
 */
package com.melrerel.internal.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceRegistration {

    @SerializedName("fcmToken")
    @Expose
    private String fcmToken;
    @SerializedName("device")
    @Expose
    private String device = "AndroidTestDevice";

    public DeviceRegistration() {
    }

    public DeviceRegistration(String fcmToken, String device) {
        this.fcmToken = fcmToken;
        this.device = device;
    }

    public DeviceRegistration(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public DeviceRegistration withFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
        return this;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public DeviceRegistration withDevice(String device) {
        this.device = device;
        return this;
    }

}
