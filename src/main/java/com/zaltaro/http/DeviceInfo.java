package com.zaltaro.http;

/**
 * The device's details for the server; ApiSdk only holds a field of it.
 */
public class DeviceInfo {
}
