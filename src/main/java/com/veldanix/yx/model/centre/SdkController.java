/*
 * Drives the SDK's account, payment, game-data and real-name flows for one host Activity, as a
 * process-wide singleton that holds a single GameSession. signIn, pay, uploadGame and certify
 * report a fixed negative code to the matching VeldanixCallBackManager callback until markReady
 * has run, and the last three also need a non-empty sessionId. ApiClient results are posted to a
 * main-looper Handler before they touch dialogs, activities or callbacks. A login with real-name
 * type "4" can start the static HeartbeatTask timer, which polls every minute until checkRealName,
 * signOut, switchAccount or onDestroy cancels it. init must run first, because it stores the
 * Activity that the other methods use.
 */
package com.veldanix.yx.model.centre;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.veldanix.permission.EasyPermission;
import com.veldanix.permission.EasyPermissionHelper;
import com.veldanix.permission.EasyPermissionResult;
import com.veldanix.yx.model.api.ApiClient;
import com.veldanix.yx.model.bean.GameSession;
import com.veldanix.yx.model.bean.InitBean;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.bean.LoginInfo;
import com.veldanix.yx.model.bean.OrderInfo;
import com.veldanix.yx.model.bean.UploadGameBean;
import com.veldanix.yx.model.callback.VeldanixApiCallback;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.config.AppConfig;
import com.veldanix.yx.model.log.SdkLog;
import com.veldanix.yx.model.net.RequestCallback;
import com.veldanix.yx.model.ui.Activity.PayActivity;
import com.veldanix.yx.model.ui.circlefloat.FloatWindowManager;
import com.veldanix.yx.model.ui.web.WebDialog;
import com.veldanix.yx.model.utils.AppUtils;
import com.veldanix.yx.model.utils.HeartbeatTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkController {
    private static SdkController instance = null;
    Activity activity;
    GameSession session = new GameSession();
    private static Object LOCK = new Object();
    /**
     * Set only through markReady(). Until then, signIn, pay, uploadGame and certify fail, and
     * onPermissionsGranted still runs DialogController's setup.
     */
    private boolean ready = false;
    private boolean debugMode = false;
    private String packageName;
    /**
     * Bound to the main looper, so every ApiClient callback and heartbeat result that is posted
     * here runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set after the first PAY_TIP for real-name type "2". Nothing in this class resets it, so
     * later pay calls in the same process skip that tip and go on to the server.
     */
    private boolean payTipShown = false;

    private SdkController() {}

    /**
     * Creates the instance under LOCK so that concurrent first calls share one controller. Its
     * state then lasts for the process, not for each Activity.
     */
    public static SdkController getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new SdkController();
            }
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Reloads the saved history and takes its last entry as currentLogin. If the history is null
     * or empty, currentLogin keeps whatever it held before, so the result then depends on that
     * earlier value. The method returns true only for a non-null entry whose account is not "".
     */
    private boolean hasLoginHistory() {
        session.loginHistory = AppUtils.getLoginHistory(activity);
        if (session.loginHistory != null && session.loginHistory.size() > 0) {
            session.currentLogin = session.loginHistory.get(session.loginHistory.size() - 1);
        }
        return session.currentLogin != null ? !"".equals(session.currentLogin.getAccount()) : false;
    }

    /**
     * Dereferences session.loginBean, so a LoginBean must already be stored in the session.
     * certify reaches this only after the sessionId check.
     */
    private boolean isRealNameVerified() {
        return session != null ? session.loginBean.isTrueName() : false;
    }

    /**
     * session is created together with the controller, so this comes down to the ready flag.
     */
    public boolean isReady() {
        return session != null ? ready : false;
    }

    public void markReady() {
        this.ready = true;
    }

    public void setDebugMode(boolean isDebug) {
        this.debugMode = isDebug;
    }

    public boolean isDebugMode() {
        return this.debugMode;
    }

    /**
     * Stores the Activity and app credentials, then continues to onPermissionsGranted once the
     * permission step ends. Below API 23, or when both permissions are already held, it continues
     * at once; otherwise it continues after the EasyPermission request with code 8.
     */
    public void init(final Activity activity, InitBean initBean) {
        this.activity = activity;
        AppConfig.getInstance().setAppId(initBean.getAppId());
        AppConfig.getInstance().setAppKey(initBean.getAppKey());

        packageName = this.activity.getPackageName();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SdkLog.debug("initSDK=====>" + Build.VERSION.SDK_INT);
            onPermissionsGranted(activity);
        } else {
            if (EasyPermission.build().hasPermission(this.activity, "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                onPermissionsGranted(activity);
            } else {
                EasyPermission.build()
                        .mRequestCode(8)
                        .mContext(this.activity)
                        .mPerms("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .mResult(new EasyPermissionResult() {
                            // Each outcome here (granted, denied, or dismissed without asking)
                            // continues initialization, so a refused permission does not stop the
                            // SDK from starting.
                            @Override
                            public void onPermissionsAccess(int requestCode) {
                                super.onPermissionsAccess(requestCode);
                                onPermissionsGranted(activity);
                            }

                            @Override
                            public void onPermissionsDismiss(int requestCode, List<String> perms) {
                                super.onPermissionsDismiss(requestCode, perms);
                                onPermissionsGranted(activity);
                            }

                            @Override
                            public boolean onDismissAsk(int requestCode, List<String> perms) {
                                onPermissionsGranted(activity);
                                return true;
                            }
                        }).requestPermission();
            }
        }
    }

    /**
     * Reads the device id through the stored activity field and hands the shared session to
     * DialogController. After markReady, a repeated init refreshes deviceId without running that
     * setup again.
     */
    private void onPermissionsGranted(Activity activity) {
        session.deviceId = AppUtils.getDeviceId(this.activity);
        if (!isReady()) {
            DialogController.getInstance().init(session, activity);
        }
    }

    /**
     * A user counts as logged in only while sessionId is non-empty. signOut and switchAccount
     * clear it.
     */
    public boolean hasLoggedInUser() {
        return !TextUtils.isEmpty(session.sessionId);
    }

    public void signIn() {

        // A rapid repeat, as judged by isFastClick, is dropped with no callback at all.
        if (!AppUtils.isFastClick()) {
            if (!isReady()) {
                // -3 with an empty message means the SDK is not ready. The next branch uses the
                // same code, with a message, when a session already exists.
                VeldanixCallBackManager.getSignInCallback().onFailure(-3, "");
            } else if (hasLoggedInUser()) {
                VeldanixCallBackManager.getSignInCallback().onFailure(-3, "账号已登录！");
            } else {
                String token = AppUtils.getString(activity, "token");
                String mobile = AppUtils.getString(activity, "mobile");
                // Silent login needs both a saved token and a saved mobile. For example, a token
                // with an empty mobile falls through to the dialog path.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(mobile)) {
                    AppConfig.getInstance().setMobile(mobile);
                    AppConfig.getInstance().setToken(token);
                    DialogController.getInstance().autoLogin(activity);

                } else {
                    // With no usable history (see hasLoginHistory), the registration dialog opens;
                    // otherwise the login dialog opens.
                    if (!hasLoginHistory()) {
                        DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.REG);
                    } else {
                        DialogController.getInstance().showSignDialog(activity, DialogController.SIGN_TYPE.LOGIN);
                    }
                }
            }
        }
    }

    /**
     * Ends the session locally and then reports success. The saved "token" preference is kept, so
     * a later signIn with a saved mobile logs in silently again, unlike after switchAccount.
     */
    public void signOut() {
        if (!hasLoggedInUser()) {
            if (VeldanixCallBackManager.getSignOutCallback() != null) {
                VeldanixCallBackManager.getSignOutCallback().onFailure(-5, "");
            }
        } else {
            session.sessionId = "";

            // Both statics are cancelled and nulled so that onLoginSuccess can build a fresh
            // timer, because a cancelled java.util.Timer cannot schedule again.
            if (HeartbeatTask.timer != null) {
                HeartbeatTask.timer.cancel();
                HeartbeatTask.timer = null;
            }
            if (HeartbeatTask.timerTask != null) {
                HeartbeatTask.timerTask.cancel();
                HeartbeatTask.timerTask = null;
            }

            session.onlineState = "0";
            session.trueNameChecked = false;
            session.nickname="";
            session.avatar="";
            hideFloat();
            AppLog.setUserUniqueID(null);
            if (VeldanixCallBackManager.getSignOutCallback() != null) {
                VeldanixCallBackManager.getSignOutCallback().onSuccess(null);
            }

        }
    }

    /**
     * Does the same teardown as signOut but also blanks the stored "token", which sends the next
     * signIn to the dialog path. Nickname and avatar are left as they were.
     */
    public void switchAccount() {
        if (!hasLoggedInUser()) {
            if (VeldanixCallBackManager.getSwitchCallback() != null) {
                VeldanixCallBackManager.getSwitchCallback().onFailure(-5, "");
            }
        } else {
            session.sessionId = "";

            if (HeartbeatTask.timer != null) {
                HeartbeatTask.timer.cancel();
                HeartbeatTask.timer = null;
            }
            if (HeartbeatTask.timerTask != null) {
                HeartbeatTask.timerTask.cancel();
                HeartbeatTask.timerTask = null;
            }

            session.onlineState = "0";
            session.trueNameChecked = false;
            AppUtils.putString(activity, "token", "");
            hideFloat();
            AppLog.setUserUniqueID(null);
            if (VeldanixCallBackManager.getSwitchCallback() != null) {
                VeldanixCallBackManager.getSwitchCallback().onSuccess(null);
            }
        }
    }

    /**
     * Needs readiness and a session; either failure is reported as -4. Stamps the order with the
     * session user, keeps it as session.order, may stop at a real-name tip, and then lets the
     * server choose between the channel picker (PayActivity) and going straight to createOrder.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void pay(OrderInfo orderInfo) {
        if (!isReady()) {
            if (VeldanixCallBackManager.getPayCallback() != null) {
                VeldanixCallBackManager.getPayCallback().onFailure(-4, "");
            }
        } else if (!hasLoggedInUser()) {
            if (VeldanixCallBackManager.getPayCallback() != null) {
                VeldanixCallBackManager.getPayCallback().onFailure(-4, "");
            }
        } else {
            orderInfo.setUserName(session.loginBean.getUsername());
            orderInfo.setUid(session.uid);
            session.order = orderInfo;
            if (session.payState.equals("1")){
                SdkLog.debug("头条测试付费上报");
                // The price is a decimal string rounded up, so "6.01" gives 7. A non-numeric price
                // throws NumberFormatException before any request is sent.
                int money = (int) Math.ceil(Double.valueOf(session.order.getPrice()));
                GameReportHelper.onEventPurchase("pay", orderInfo.getProductName(), orderInfo.getProductId(), 1, orderInfo.getPay_channel(), "", true, money);
            }
            // Applies only to unverified users. Types "4" and "3" show PAY_TIP and stop on every
            // call. Type "2" shows it and stops once, then lets later calls proceed. Any other
            // type, such as "1", goes on without a tip.
            if (!session.loginBean.isTrueName()) {
                if ("4".equals(session.loginBean.getTrueNameType()) && !session.loginBean.isTrueName()) {
                    DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.PAY_TIP);
                    return;
                } else if (!"1".equals(session.loginBean.getTrueNameType()) && "2".equals(session.loginBean.getTrueNameType())) {
                    if (!payTipShown) {
                        DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.PAY_TIP);
                        payTipShown = true;
                        return;
                    }
                } else if ("3".equals(session.loginBean.getTrueNameType())) {
                    DialogController.getInstance().showDialog(activity, DialogController.DIALOG_TYPE.PAY_TIP);
                    return;
                }
            }

            // The reply's payState decides the route. Handling is posted to the main thread
            // because it starts an activity or dialogs.
            ApiClient.getInstance().queryPayState(activity, orderInfo, new RequestCallback<JSONObject>() {
                @Override
                public void onSuccess(final JSONObject result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the keys of payChannel are passed on, as the "payChannel"
                            // string list for PayActivity; their values are not used here. Any
                            // other payState goes straight to createOrder.
                            if (result.optInt("payState") == 1) {
                                JSONObject jsonObject = result.optJSONObject("payChannel");
                                Iterator<String> iterator = jsonObject.keys();
                                ArrayList<String> channelList = new ArrayList<>();
                                while (iterator.hasNext()) {
                                    channelList.add(iterator.next());
                                }
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("payChannel", channelList);
                                Intent intent = new Intent(activity, PayActivity.class);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            } else {
                                createOrder(orderInfo);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final int errCode, final String errMsg, final String detail) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A detail JSON with a non-empty title becomes a tip dialog, with
                            // errMsg as its content. A missing title, empty detail or unparsable
                            // detail falls back to the pay callback through notifyFailure.
                            if (!TextUtils.isEmpty(detail)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(detail);
                                    String title = jsonObject.optString("title");
                                    if (!TextUtils.isEmpty(title)) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("title", title);
                                        map.put("content", errMsg);
                                        map.put("type", "");
                                        DialogController.getInstance().showTipDialog(activity, map);
                                    } else {
                                        getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), errCode, errMsg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), errCode, errMsg);
                                }
                            } else {
                                getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), errCode, errMsg);
                            }

                        }
                    });
                }
            });
        }
    }

    /**
     * Expects session.order to be non-null, as pay() leaves it, because the returned order_id is
     * written there. On success, the returned pay_url opens in a WebDialog.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void createOrder(OrderInfo orderInfo) {

        ApiClient.getInstance().createOrder(activity, orderInfo, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getInstance().getSession().order.setOrderId(result.optString("order_id"));
                        // amount, productId and productName are kept for the purchase report in
                        // onPaySuccess. amount is the price rounded up, so "0.5" becomes 1.
                        session.amount = (int) Math.ceil(Double.valueOf(orderInfo.getPrice()));
                        session.productId = orderInfo.getProductId();
                        session.productName = orderInfo.getProductName();
                        new WebDialog(activity, result.optString("pay_url")).show();
                    }
                });
            }

            @Override
            public void onFailure(final int errCode, final String errMsg, final String detail) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getInstance().notifyFailure(VeldanixCallBackManager.getPayCallback(), errCode, errMsg);
                    }
                });
            }
        });
    }

    /**
     * Not being ready and having no session both fail with -6.
     */
    public void uploadGame(UploadGameBean uploadGameBean) {
        if (!isReady()) {
            VeldanixCallBackManager.getUploadGameCallback().onFailure(-6, "");
        } else if (!hasLoggedInUser()) {
            VeldanixCallBackManager.getUploadGameCallback().onFailure(-6, "");
        } else {
            String roleState = uploadGameBean.getType();
            // Type "3" reports a level-up, with roleLV parsed as an int, so a non-numeric level
            // throws NumberFormatException before the upload. Type "1" reports role creation, and
            // any other type is only uploaded.
            if (roleState.equals("3")) {
                SdkLog.debug("");
                GameReportHelper.onEventUpdateLevel(Integer.parseInt(uploadGameBean.getRoleLV()));
            }
            if (roleState.equals("1")) {
                SdkLog.debug("");
                GameReportHelper.onEventCreateGameRole(uploadGameBean.getRoleID());
            }


            // The session's uid and username replace whatever the caller put in the bean.
            uploadGameBean.setUid(session.uid);
            uploadGameBean.setUserName(session.loginBean.getUsername());

            // Both outcomes are posted to the main thread and delivered only when an upload
            // callback is registered.
            ApiClient.getInstance().uploadGame(activity, uploadGameBean, new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void entry) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (VeldanixCallBackManager.getUploadGameCallback() != null) {
                                VeldanixCallBackManager.getUploadGameCallback().onSuccess(null);

                            }

                        }

                    });
                }

                @Override
                public void onFailure(final int errCode, final String errMsg, String detail) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (VeldanixCallBackManager.getUploadGameCallback() != null) {
                                VeldanixCallBackManager.getUploadGameCallback().onFailure(errCode, errMsg);
                            }
                        }

                    });
                }
            });

        }
    }

    /**
     * -7 covers three cases: not ready, no session, and a user who is already verified. Only an
     * unverified, logged-in user gets the certification dialog, which is opened with false.
     */
    public void certify() {
        if (!isReady()) {
            if (VeldanixCallBackManager.getCertificationCallback() != null) {
                VeldanixCallBackManager.getCertificationCallback().onFailure(-7, "");
            }
        } else if (!hasLoggedInUser()) {
            if (VeldanixCallBackManager.getCertificationCallback() != null) {
                VeldanixCallBackManager.getCertificationCallback().onFailure(-7, "");
            }
        } else if (isRealNameVerified()) {
            if (VeldanixCallBackManager.getCertificationCallback() != null) {
                VeldanixCallBackManager.getCertificationCallback().onFailure(-7, "");
            }
        } else {
            DialogController.getInstance().showCertificationDialog(activity, false);
        }
    }

    /**
     * Posts to the main looper, so the game may call this from any thread.
     */
    public void exit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogController.getInstance().showExitDialog(activity);
            }
        });
    }

    /**
     * FloatWindowManager is initialized with the current activity before every show.
     */
    public void showFloat() {
        FloatWindowManager.getInstance().init(activity);
        FloatWindowManager.getInstance().show();
    }

    public void hideFloat() {
        FloatWindowManager.getInstance().hide();
    }

    /**
     * Puts an empty LoginInfo into currentLogin when it is null, so the returned session has one.
     * hasLoginHistory's fallback then sees this entry rather than null.
     */
    public GameSession getSession() {
        if (session.currentLogin == null) {
            session.currentLogin = new LoginInfo();
        }
        return session;
    }

    /**
     * With the main-looper handler set, r is posted instead of run inline, so it runs on a later
     * turn of the main loop even when called from the main thread.
     */
    public void runOnUiThread(Runnable r) {
        if (handler != null) {
            handler.post(r);
        } else if (activity != null) {
            activity.runOnUiThread(r);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Forwards the host lifecycle to AppLog for the stored activity. onPause below does the same.
     */
    public void onResume() {
        SdkLog.debug("头条onResume");
        AppLog.onResume(this.activity);
    }

    public void onPause() {
        SdkLog.debug("");
        AppLog.onPause(this.activity);
    }

    /**
     * Cancels the heartbeat but leaves the static references set; onLoginSuccess cancels and
     * clears them before scheduling again. It then dismisses and releases DialogController's
     * dialogs.
     */
    public void onDestroy() {
        if (HeartbeatTask.timer != null){
            HeartbeatTask.timer.cancel();
        }

        if (HeartbeatTask.timerTask != null){
            HeartbeatTask.timerTask.cancel();
        }

        DialogController.getInstance().dismissAll();
        DialogController.getInstance().release();
    }

    /**
     * Request codes 10000 and 100 are handled the same way. The result goes to chooseBelow if
     * uploadMessage is pending, otherwise to chooseAbove if uploadMessageAboveL is pending,
     * otherwise an empty toast is shown. Other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10000) {
            if (WebDialog.uploadMessage != null) {
                WebDialog.chooseBelow(resultCode, data);
            } else if (WebDialog.uploadMessageAboveL != null) {
                WebDialog.chooseAbove(resultCode, data);
            } else {
                showToast("");
            }
        } else if (requestCode == 100) {
            if (WebDialog.uploadMessage != null) {
                WebDialog.chooseBelow(resultCode, data);
            } else if (WebDialog.uploadMessageAboveL != null) {
                WebDialog.chooseAbove(resultCode, data);
            } else {
                showToast("");
            }
        }
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to EasyPermissionHelper together with the stored activity. init's
        // request uses code 8.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, activity);
    }

    /**
     * Does nothing before init has stored an activity; otherwise the toast is posted to the main
     * thread.
     */
    public void showToast(final String msg) {
        if (activity != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void onInitSuccess() {
        if (VeldanixCallBackManager.getInitCallback() != null) {
            VeldanixCallBackManager.getInitCallback().onSuccess(null);
        }
    }

    /**
     * Does nothing at all when no sign-in callback is registered, including the float button, the
     * real-name check and the heartbeat. It reads session.loginBean instead of the argument, so
     * the session must already hold the new LoginBean.
     */
    public void onLoginSuccess(LoginBean loginBean) {
        if (VeldanixCallBackManager.getSignInCallback() != null) {
            VeldanixCallBackManager.getSignInCallback().onSuccess(loginBean);
            showFloat();

            // certify itself fails with -7 if the SDK is not ready or sessionId is still empty.
            if (!session.loginBean.isTrueName()){
                getInstance().certify();
            }



            // Type "4" users who are unverified or not adult get a heartbeat. Any old timer is
            // cancelled and dropped, then checkRealName runs at once (delay 0) and every 60,000 ms
            // on the Timer's own thread.
            if ("4".equals(session.loginBean.getTrueNameType()) && (!session.loginBean.isTrueName() || !session.loginBean.isAdult() ) ) {
                    if (HeartbeatTask.timer != null){
                        HeartbeatTask.timer.cancel();
                        HeartbeatTask.timer = null;
                    }
                    if (HeartbeatTask.timerTask != null){
                        HeartbeatTask.timerTask.cancel();
                        HeartbeatTask.timerTask = null;
                    }
                    SdkLog.debug("ddd:" + session.loginBean.getTrueNameType() + !session.loginBean.isTrueName() + !session.loginBean.isAdult());
                    // 每分钟检查一次实名状态
                    if (HeartbeatTask.timer == null && HeartbeatTask.timerTask == null){
                        HeartbeatTask.timer = new Timer();
                        HeartbeatTask.timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                checkRealName(activity, session.loginBean.getUsername());
                            }
                        };
                        HeartbeatTask.timer.schedule(HeartbeatTask.timerTask, 0, 60 * 1000);
                    }

            }


            SdkLog.debug("");
            // Links analytics to the user's uuid; signOut and switchAccount reset it to null.
            AppLog.setUserUniqueID(loginBean.getUuid());
            GameReportHelper.onEventLogin("login", true);
        }
    }

    /**
     * Reports only when a pay callback is registered. The purchase report uses the amount and
     * product saved by the last createOrder and the channel of session.order.
     */
    public void onPaySuccess(String orderId) {
        if (VeldanixCallBackManager.getPayCallback() != null) {
            VeldanixCallBackManager.getPayCallback().onSuccess(orderId);
            if (session.payEnabled == 1) {
                SdkLog.debug("头条上报付费");
                GameReportHelper.onEventPurchase("pay", session.productName, session.productId, 1, session.order.getPay_channel(), "", true, session.amount);
            }
        }
    }

    /**
     * With no callback, nothing is reported at all. After the callback, -3 is also recorded as a
     * failed login and -2 as a failed registration; other codes only reach the callback.
     */
    public void notifyFailure(VeldanixApiCallback callback, int errCode, String errMsg) {
        if (callback != null) {
            callback.onFailure(errCode, errMsg);
            switch (errCode) {
                case -3:
                    GameReportHelper.onEventLogin("login", false);
                    break;

                case -2:
                    GameReportHelper.onEventRegister("register", false);

                    break;
            }
        }
    }


    /**
     * Called by the heartbeat on the Timer thread. For type "4" it asks the server: a "1" result
     * stops the heartbeat and shows the limit dialog, and any other result keeps the polling
     * going. Any other type stops the heartbeat.
     */
    public void checkRealName(Activity activity, String username) {
        if ("4".equals(getInstance().getSession().loginBean.getTrueNameType())) {
            ApiClient.getInstance().checkRealName(activity, username, new RequestCallback<String>() {

                @Override
                public void onSuccess(final String result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.equals("1")) {
                                if (HeartbeatTask.timer != null){
                                    HeartbeatTask.timer.cancel();
                                    HeartbeatTask.timer = null;
                                }
                                if (HeartbeatTask.timerTask != null){
                                    HeartbeatTask.timerTask.cancel();
                                    HeartbeatTask.timerTask = null;
                                }
                                DialogController.getInstance().showLimitDialog(activity);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final int code, final String message, final String detail) {
                    // detail is parsed on the calling thread and only the UI step is posted. A
                    // titled detail opens a notice dialog; otherwise a toast shows the message. An
                    // unparsable detail is only logged, with nothing shown.
                    if (!TextUtils.isEmpty(detail)) {
                        try {
                            JSONObject jsonObject = new JSONObject(detail);
                            String title = jsonObject.optString("title");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(title)) {

                                        Map<String, Object> map = new HashMap<>();
                                        map.put("title", title);
                                        map.put("content", message);
                                        DialogController.getInstance().showNoticeDialog(map);
                                    }else{
                                        getInstance().showToast(message);
                                    }

                                }

                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        getInstance().showToast(message);
                    }

                }
            });

        }else {
            if (HeartbeatTask.timer != null){
                HeartbeatTask.timer.cancel();
                HeartbeatTask.timer = null;
            }
            if (HeartbeatTask.timerTask != null){
                HeartbeatTask.timerTask.cancel();
                HeartbeatTask.timerTask = null;
            }
        }

    }

}
