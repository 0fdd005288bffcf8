package com.dalvaren.inmotion.Api.Response;

/**
 * Answer of sendDeviceToken; only the response code is read.
 */
public class DeviceTokenResponse extends Response {
}
