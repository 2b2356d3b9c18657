/*
 * Callback for a server reply to an ApiClient request, typed by the reply's data value.
 */
package com.veldanix.yx.model.net;

/**
 * detail：服务端错误详情的 JSON 字符串，没有时为空。
 */
public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String msg, String detail);
}
