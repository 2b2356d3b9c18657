/*
 * Dialog that shows a web page with JavaScript on, lets the page pick files through the system
 * picker, and lets it report payments through a JavaScript bridge. A file choice spans two calls.
 * The chrome client stores the page's callback in a static field and starts a picker with request
 * code 10000. The host must then pass the activity result to chooseAbove or chooseBelow, which
 * deliver the chosen URI and clear the field.
 */
package com.veldanix.yx.model.ui.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldanix.yx.model.centre.SdkController;

/**
 * 网页对话框；支付页通过 JS 接口 VeldanixPay 报告支付。
 */
public class WebDialog extends Dialog {
    public static ValueCallback<Uri> uploadMessage;
    public static ValueCallback<Uri[]> uploadMessageAboveL;

    public WebDialog(final Activity activity, String url) {
        super(activity);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new PayBridge(), "VeldanixPay");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                uploadMessageAboveL = callback;
                pickFile(activity);
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                uploadMessage = callback;
                pickFile(activity);
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    private static void pickFile(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(intent, 10000);
    }

    /**
     * A cancelled pick or a missing intent yields null, which tells the page that no file was
     * chosen.
     */
    private static Uri picked(int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
    }

    /**
     * Must follow an onShowFileChooser call, because it reads the stored callback. Clearing the
     * callback afterwards lets the next chooser request store a new one.
     */
    public static void chooseAbove(int resultCode, Intent data) {
        Uri uri = picked(resultCode, data);
        uploadMessageAboveL.onReceiveValue(uri == null ? null : new Uri[]{uri});
        uploadMessageAboveL = null;
    }

    public static void chooseBelow(int resultCode, Intent data) {
        uploadMessage.onReceiveValue(picked(resultCode, data));
        uploadMessage = null;
    }

    public class PayBridge {
        @JavascriptInterface
        public void paySuccess(final String orderId) {
            SdkController.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    SdkController.getInstance().onPaySuccess(orderId);
                }
            });
        }
    }
}
