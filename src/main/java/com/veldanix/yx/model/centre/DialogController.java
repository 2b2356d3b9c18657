/*
 * Drives the SDK's dialogs and the account flows behind them: startup, sign-in and registration,
 * token login, real-name certification, and tip and exit prompts. It shares a GameSession and an
 * Activity set by init, writes login results into that session and into local storage, and reports
 * outcomes to SdkController and to the game callbacks. Every dialog goes through show, which
 * tracks it so that dismissAll can close them together. init must run before the sign and
 * certification flows, because they read the session.
 */
package com.veldanix.yx.model.centre;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.veldanix.yx.model.api.ApiClient;
import com.veldanix.yx.model.bean.GameSession;
import com.veldanix.yx.model.bean.LoginBean;
import com.veldanix.yx.model.bean.LoginInfo;
import com.veldanix.yx.model.callback.VeldanixCallBackManager;
import com.veldanix.yx.model.config.AppConfig;
import com.veldanix.yx.model.net.RequestCallback;
import com.veldanix.yx.model.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK 的对话框。
 */
public class DialogController {
    public enum SIGN_TYPE { REG, LOGIN }

    public enum DIALOG_TYPE { PAY_TIP }

    /**
     * Created lazily under the class lock, so one instance serves the whole process.
     */
    private static DialogController instance;
    private GameSession session;
    private Activity activity;
    /**
     * Holds every dialog shown until dismissAll runs; dismissing a dialog directly does not remove
     * it from this list.
     */
    private final List<AlertDialog> dialogs = new ArrayList<>();

    public static synchronized DialogController getInstance() {
        if (instance == null) {
            instance = new DialogController();
        }
        return instance;
    }

    /**
     * Stores the session and activity first, then posts the device id to the init endpoint. On
     * success the SDK is marked ready before onInitSuccess runs. A failure goes to the game's init
     * callback with the server's code and message.
     */
    public void init(GameSession session, Activity activity) {
        this.session = session;
        this.activity = activity;
        ApiClient.getInstance().post("init", new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                SdkController.getInstance().markReady();
                SdkController.getInstance().onInitSuccess();
            }

            @Override
            public void onFailure(int code, String msg, String detail) {
                SdkController.getInstance().notifyFailure(VeldanixCallBackManager.getInitCallback(), code, msg);
            }
        }, "deviceId", session.deviceId);
    }

    // 有输入框时点确定不关闭，由 onPositive 决定；negative 为 null 时无此按钮
    private AlertDialog show(Activity activity, String title, String message, String positive,
                             final DialogInterface.OnClickListener onPositive, String negative,
                             DialogInterface.OnClickListener onNegative, EditText... fields) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (EditText field : fields) {
            layout.addView(field);
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setView(layout)
                .setPositiveButton(positive, onPositive).setNegativeButton(negative, onNegative).show();
        dialogs.add(dialog);
        // getButton returns the button only once the dialog has been shown, so the listener has to
        // be replaced after show(). The replacement calls onPositive directly, so onPositive must
        // not be null whenever fields are passed.
        if (fields.length > 0) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPositive.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                }
            });
        }
        return dialog;
    }

    private EditText field(Activity activity, String hint) {
        EditText field = new EditText(activity);
        field.setHint(hint);
        return field;
    }

    /**
     * Builds a phone number and password form. Login pre-fills the last account from the session
     * and offers a switch to a fresh registration form. The sign-in callback receives -2 for a
     * failed registration and -3 for a failed login.
     */
    public void showSignDialog(final Activity activity, SIGN_TYPE type) {
        final boolean register = type == SIGN_TYPE.REG;
        final EditText account = field(activity, "手机号");
        final EditText password = field(activity, "密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Pre-filling reads session.currentLogin, so that value must be set before the login form
        // opens.
        if (!register) {
            account.setText(session.currentLogin.getAccount());
        }
        show(activity, register ? "注册" : "登录", null, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The fields are read when the button is clicked, so any edits made after the
                // dialog opened are sent.
                ApiClient.getInstance().post(register ? "register" : "login", signCallback(activity, dialog, register ? -2 : -3),
                        "username", account.getText().toString(), "password", password.getText().toString());
            }
        }, register ? null : "注册新账号", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the registration form as a new dialog; the negative button keeps
                // AlertDialog's default handling, which closes the login form.
                showSignDialog(activity, SIGN_TYPE.REG);
            }
        }, account, password);
    }

    /**
     * Signs in with the mobile number and token stored in AppConfig, with no form shown; a failure
     * falls back to the login form through signCallback.
     */
    public void autoLogin(Activity activity) {
        ApiClient.getInstance().post("tokenLogin", signCallback(activity, null, -3),
                "username", AppConfig.getInstance().getMobile(), "token", AppConfig.getInstance().getToken());
    }

    // dialog 为 null 时是自动登录
    private RequestCallback<JSONObject> signCallback(final Activity activity, final DialogInterface dialog, final int errCode) {
        // On success the reply's token, uid and username fill the session, and the account moves
        // to the end of the login history. Token and mobile are saved to preferences, and only
        // then is the form closed and SdkController told. The saved state is therefore complete
        // before the game hears of the login.
        return new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                session.sessionId = data.optString("token");
                session.uid = data.optString("uid");
                session.mobile = data.optString("username");
                session.loginBean = new LoginBean(data);
                AppUtils.addLoginHistory(activity, session.mobile);
                AppUtils.putString(activity, "token", session.sessionId);
                AppUtils.putString(activity, "mobile", session.mobile);
                if (dialog != null) {
                    dialog.dismiss();
                }
                SdkController.getInstance().onLoginSuccess(session.loginBean);
            }

            @Override
            public void onFailure(int code, String msg, String detail) {
                // Every failure shows the server message. A form failure sends errCode, not the
                // server code, to the sign-in callback and leaves the form open for a retry. An
                // auto-login failure clears the saved token and opens the login form pre-filled
                // with the configured mobile number.
                SdkController.getInstance().showToast(msg);
                if (dialog != null) {
                    SdkController.getInstance().notifyFailure(VeldanixCallBackManager.getSignInCallback(), errCode, msg);
                } else {
                    AppUtils.putString(activity, "token", "");
                    session.currentLogin = new LoginInfo(AppConfig.getInstance().getMobile());
                    showSignDialog(activity, SIGN_TYPE.LOGIN);
                }
            }
        };
    }

    // force 为 true 时不能取消
    public void showCertificationDialog(final Activity activity, boolean force) {
        // Posts the name and id number for the logged-in user. It reads session.loginBean, so it
        // only works after a login.
        final EditText name = field(activity, "真实姓名");
        final EditText idNo = field(activity, "身份证号码");
        show(activity, "实名认证", null, "提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                ApiClient.getInstance().post("certification", new RequestCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // The server's reply sets both flags. The game's certification callback,
                        // if one is set, then receives the updated LoginBean. On failure only a
                        // toast shows, and the form stays open.
                        session.loginBean.setTrueName(data.optBoolean("trueName"));
                        session.loginBean.setAdult(data.optBoolean("adult"));
                        dialog.dismiss();
                        if (VeldanixCallBackManager.getCertificationCallback() != null) {
                            VeldanixCallBackManager.getCertificationCallback().onSuccess(session.loginBean);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg, String detail) {
                        SdkController.getInstance().showToast(msg);
                    }
                }, "username", session.loginBean.getUsername(), "name", name.getText().toString(), "idNo", idNo.getText().toString());
            }
        }, force ? null : "取消", null, name, idNo).setCancelable(!force);
    }

    /**
     * Shows a prompt whose action button opens the cancellable certification form; Cancel only
     * closes the prompt.
     */
    public void showDialog(final Activity activity, DIALOG_TYPE type) {
        show(activity, "实名认证提示", "请先完成实名认证再充值。", "去认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCertificationDialog(activity, false);
            }
        }, "取消", null);
    }

    /**
     * Title and content come from the map, and a missing key shows as the text null because
     * String.valueOf is applied. With no listener, the button only closes the dialog.
     */
    public void showTipDialog(Activity activity, Map<String, Object> map) {
        show(activity, String.valueOf(map.get("title")), String.valueOf(map.get("content")), "确定", null, null, null);
    }

    /**
     * Uses the activity stored by init rather than one passed in.
     */
    public void showNoticeDialog(Map<String, Object> map) {
        showTipDialog(activity, map);
    }

    /**
     * Offers only a button that finishes the activity, and it cannot be closed by the back key or
     * by touching outside.
     */
    public void showLimitDialog(Activity activity) {
        showFinishDialog(activity, "防沉迷提示", "您今日的游戏时间已达上限。", "退出游戏", null).setCancelable(false);
    }

    public void showExitDialog(Activity activity) {
        showFinishDialog(activity, "退出游戏", "确定要退出游戏吗？", "退出", "取消");
    }

    /**
     * The positive action finishes the given activity; with a null negative label, only that one
     * button appears.
     */
    private AlertDialog showFinishDialog(final Activity activity, String title, String message, String positive, String negative) {
        return show(activity, title, message, positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }, negative, null);
    }

    /**
     * Dismisses every tracked dialog, including ones that are already closed, then empties the
     * list.
     */
    public void dismissAll() {
        for (AlertDialog dialog : dialogs) {
            dialog.dismiss();
        }
        dialogs.clear();
    }

    /**
     * Drops the references set by init. Open dialogs stay open and stay tracked, and any later
     * flow that reads the session needs init to run again.
     */
    public void release() {
        activity = null;
        session = null;
    }
}
