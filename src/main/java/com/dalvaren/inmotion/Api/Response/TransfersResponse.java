package com.dalvaren.inmotion.Api.Response;

/**
 * Answer of getTransfers; no caller reads anything past the response code.
 */
public class TransfersResponse extends Response {
}
