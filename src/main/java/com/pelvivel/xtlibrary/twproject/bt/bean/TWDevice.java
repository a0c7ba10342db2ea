package com.pelvivel.xtlibrary.twproject.bt.bean;

import android.text.TextUtils;

/**
 * A paired or found Bluetooth device. Identity is the MAC address alone, so a device reported
 * again under another name is still the same device.
 */
public class TWDevice {
    protected String deviceName;//设备名称
    protected String deviceMac;//设备地址

    public TWDevice(String deviceName, String deviceMac) {
        this.deviceName = deviceName;
        this.deviceMac = deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TWDevice) {
            // TextUtils.equals counts two null MACs as equal, so all devices without an address
            // are one device.
            return TextUtils.equals(deviceMac, ((TWDevice) obj).deviceMac);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: the same MAC gives the same hash, and a null MAC hashes to 0.
        return deviceMac == null ? 0 : deviceMac.hashCode();
    }
}
