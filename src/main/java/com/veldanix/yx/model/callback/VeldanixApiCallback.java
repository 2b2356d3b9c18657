/*
 * Result callback seen by the game, with a success payload or a failure code and message.
 */
package com.veldanix.yx.model.callback;

public interface VeldanixApiCallback {
    void onSuccess(Object result);

    void onFailure(int code, String msg);
}
