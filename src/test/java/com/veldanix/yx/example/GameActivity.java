/*
 * Example game screen that wires every SDK event to a logging callback, starts the SDK in debug
 * mode with demo credentials, and forwards lifecycle, activity-result and permission-result events
 * to it. Each outcome is printed and appended to results, so a test can read what the SDK
 * reported.
 */
package com.veldanix.yx.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veldanix.yx.model.bean.InitBean;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.callback.VeldanixApiCallback;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.centre.SdkFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * 示例游戏：回调打印结果。
 */
public class GameActivity extends Activity {
    public static final String APP_ID = "demo";
    public static final String APP_KEY = "demo-key";

    public static class GameSdk extends SdkFacade {
    }

    public final GameSdk sdk = new GameSdk();
    public final List<String> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callbacks are set before init, so the init result already has a receiver.
        VeldanixCallBackManager.setInitCallback(callback("init"));
        VeldanixCallBackManager.setSignInCallback(callback("signIn"));
        VeldanixCallBackManager.setSignOutCallback(callback("signOut"));
        VeldanixCallBackManager.setSwitchCallback(callback("switch"));
        VeldanixCallBackManager.setPayCallback(callback("pay"));
        VeldanixCallBackManager.setUploadGameCallback(callback("uploadGame"));
        VeldanixCallBackManager.setCertificationCallback(callback("certification"));
        InitBean initBean = new InitBean();
        initBean.setAppId(APP_ID);
        initBean.setAppKey(APP_KEY);
        sdk.setDebug(true);
        sdk.init(this, initBean);
    }

    /**
     * Each line starts with the event name. A LoginBean result is shown by its user name, and a
     * failed form login reads as signIn onFailure -3 followed by the message.
     */
    private VeldanixApiCallback callback(final String job) {
        return new VeldanixApiCallback() {
            @Override
            public void onSuccess(Object result) {
                report(job + " onSuccess " + (result instanceof LoginBean ? ((LoginBean) result).getUsername() : result));
            }

            @Override
            public void onFailure(int code, String msg) {
                report(job + " onFailure " + code + " " + msg);
            }
        };
    }

    private void report(String line) {
        System.out.println("[game] " + line);
        results.add(line);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onActivityPause();
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy, while the activity is still intact.
        sdk.onActivityDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the SDK without checking the request code.
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the SDK unchanged, with no filtering by request code.
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
