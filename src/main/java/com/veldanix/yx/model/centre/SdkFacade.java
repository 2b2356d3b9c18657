/*
 * Thin entry point for the host game. Each method forwards to the SdkController singleton or to
 * OaidHelper and adds no logic, so all state and rule checks live there. The class is abstract but
 * declares no abstract members, so the game uses a subclass. The game calls init first with its
 * Activity, then the account, payment and data methods, and routes its own resume, pause, destroy,
 * activity-result and permission-result events through the last five methods.
 */
package com.veldanix.yx.model.centre;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.veldanix.yx.model.bean.InitBean;
import com.veldanix.yx.model.bean.OrderInfo;
import com.veldanix.yx.model.bean.UploadGameBean;
import com.veldanix.yx.model.utils.OaidHelper;

/**
 * SDK外观类，提供游戏SDK的初始化、登录、支付等操作接口。
 */
public abstract class SdkFacade {

    /**
    * 初始化OAID SDK。
    *
    * @param context 应用上下文。
    * @param code 传给OAID初始化的参数。
    */
    public void initOaidSDK(Context context, int code) {
        OaidHelper.getInstance().init(context, code);
    }

    /**
    * 获取OAID。
    *
    * @return 返回OAID字符串。
    */
    public String getOaid() {
        return OaidHelper.getInstance().getOaid();
    }

    /**
    * 设置是否启用调试模式 。
    *
    * @param isDebug 是否启用调试模式。
    */
    public void setDebug(boolean isDebug) {
        SdkController.getInstance().setDebugMode(isDebug);
    }

    /**
    * 初始化SDK。
    *
    * @param activity 当前活动。
    * @param initBean 初始化数据。
    */
    public void init(Activity activity, InitBean initBean) {
        // Must come before the other calls, because SdkController keeps this Activity for dialogs,
        // toasts and requests.
        SdkController.getInstance().init(activity, initBean);
    }

    /**
    * 登录。
    */
    public void signIn() {
        SdkController.getInstance().signIn();
    }
    /**
    * 显示浮动按钮。
    */
    public void showFloat() {
        SdkController.getInstance().showFloat();
    }
    /**
    * 隐藏浮动按钮 。
    */
    public void hideFloat() {
        SdkController.getInstance().hideFloat();
    }

    /**
    * 注销当前用户。
    */
    public void signOut() { SdkController.getInstance().signOut(); }
    /**
     * 切换账号。
    */
    public void switchAcc() {
        // Unlike signOut, this also blanks the saved token, so the next signIn shows a dialog
        // instead of logging in silently.
        SdkController.getInstance().switchAccount();
    }

    /**
    * 上传游戏数据。
    *
    * @param uploadGameBean 游戏数据。
    */
    public void uploadGame(UploadGameBean uploadGameBean) {
        SdkController.getInstance().uploadGame(uploadGameBean);
    }

    /**
    * 发起支付请求。
    *
    * @param orderInfo 订单信息。
    */
    public void pay(OrderInfo orderInfo) {
        // If the SDK is not ready or no user is logged in, the pay callback receives -4 and no
        // request is sent.
        SdkController.getInstance().pay(orderInfo);
    }

    /**
    * 退出应用。
    */
    public void exit() {
        SdkController.getInstance().exit();
    }

    /**
     * 实名验证 。
    */
    public void certification() {
        SdkController.getInstance().certify();
    }

    /**
     * 生命周期和权限回调。
     *
     */
    public void onActivityResume() {
        SdkController.getInstance().onResume();
    }

    public void onActivityPause() {
        SdkController.getInstance().onPause();
    }

    /**
     * Stops the real-name heartbeat and releases the SDK dialogs.
     */
    public void onActivityDestroy() {
        SdkController.getInstance().onDestroy();
    }

    /**
     * Needed for WebDialog: request codes 10000 and 100 are passed on to it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkController.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes results to EasyPermissionHelper along with the SDK's stored Activity; init's
     * permission request uses code 8.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkController.getInstance().onPermissionsResult(requestCode, permissions, grantResults);
    }
}
