/*
 * Single-method callback that receives an integer result code.
 */
package com.dalvaren.inmotion.Api.Response;

public interface ResponseErrorHandler {
    void onCodeResult(int resultCode);
}
