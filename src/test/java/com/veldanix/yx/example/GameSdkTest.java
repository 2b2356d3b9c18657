/*
 * Drives a sample game activity through the SDK end to end under Robolectric, against a local HTTP
 * server stub whose settings each test sets before launching. Every test runs launch, either
 * directly or through signedIn. It then reads the SDK's callback strings from game.results, and
 * toasts and dialog titles, through await, which idles the main looper so replies from background
 * threads can post back. Dialogs are driven by position: fill types into the EditTexts of the
 * latest AlertDialog and presses OK, and click presses one button. setUp clears the SDK singletons
 * and the shared event list so no state leaks between tests, and tearDown destroys the SDK before
 * stopping the server.
 */
package com.veldanix.yx.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;

import com.bytedance.applog.AppLog;
import com.veldanix.oaid.OaidService;
import com.veldanix.server.SdkServerStub;
import com.veldanix.yx.model.bean.OrderInfo;
import com.veldanix.yx.model.bean.UploadGameBean;
import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkController;
import com.veldanix.yx.model.config.AppConfig;
import com.veldanix.yx.model.ui.Activity.PayActivity;
import com.veldanix.yx.model.ui.circlefloat.FloatWindowManager;
import com.veldanix.yx.model.ui.web.WebDialog;
import com.veldanix.yx.model.utils.AppUtils;
import com.veldanix.yx.model.utils.HeartbeatTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {
    private SdkServerStub server;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        // Nulls the static instance of each singleton and zeroes AppUtils.lastClick by reflection,
        // because these statics survive from one test to the next in the same JVM; if a field is
        // renamed, getDeclaredField throws and every test fails.
        for (Class<?> type : new Class<?>[]{SdkController.class, DialogController.class, FloatWindowManager.class, AppUtils.class}) {
            Field field = type.getDeclaredField(type == AppUtils.class ? "lastClick" : "instance");
            field.setAccessible(true);
            field.set(null, type == AppUtils.class ? (Object) 0L : null);
        }
        // The stub's event list is static, so it must be emptied before each test's assertions.
        AppLog.events.clear();
        // Each test gets a new server on a random local port, and the base URL is set before
        // launch so that init talks to it.
        server = new SdkServerStub(GameActivity.APP_ID, GameActivity.APP_KEY);
        AppConfig.getInstance().setBaseUrl(server.url());
    }

    @After
    public void tearDown() {
        // Every test calls launch, so game is set here; the SDK is destroyed before the server
        // stops.
        game.sdk.onActivityDestroy();
        server.stop();
    }

    /**
     * Creates and resumes the activity, then answers its permission request with one result per
     * permission (two here), where 0 is granted and -1 is denied.
     */
    private void launch(boolean grant) {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Drops the intent started at launch so payPage does not take it for the pay-channel
        // screen.
        shadowOf(game).getNextStartedActivity();
        int answer = grant ? 0 : -1;
        game.onRequestPermissionsResult(8, shadowOf(game).getLastRequestedPermission().requestedPermissions, new int[]{answer, answer});
    }

    /**
     * Polls done every 10 ms for up to 10 s of wall time, idling the main looper between polls so
     * results posted from network threads run; a timeout fails the assertion.
     */
    private void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // 等到以 text 开头的回调结果（取走它）、对话框标题或提示
    private void await(final String text) throws Exception {
        // Removing inside the loop is fine because the method returns at once. Consuming the
        // result makes a later await for the same prefix wait for a new one, while toasts and
        // titles stay matchable. Matching is by prefix, so "signIn onFailure -3 " accepts any -3
        // message.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String result : game.results) {
                    if (result.startsWith(text)) {
                        return game.results.remove(result);
                    }
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                return ShadowToast.showedToast(text) || dialog != null && text.equals(String.valueOf(shadowOf(dialog).getTitle()));
            }
        });
    }

    /**
     * Follows child indices from view; for example, child(v, 0, 1) is the second child of v's
     * first child. Each step before the last must be a ViewGroup, or the cast throws.
     */
    private static View child(View view, int... path) {
        for (int i : path) {
            view = ((ViewGroup) view).getChildAt(i);
        }
        return view;
    }

    /**
     * Assumes the latest dialog holds its WebView as the first child of its content frame.
     */
    private static WebView webView() {
        return (WebView) child(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), 0);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idles the main looper so work the button posts has run before the caller checks anything.
     */
    private static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets values[i] into the i-th child of the custom panel's first child, then presses the
     * positive button. The dialog is returned so a test can check that it stayed open after a
     * rejected entry.
     */
    private static AlertDialog fill(String... values) {
        AlertDialog dialog = dialog();
        for (int i = 0; i < values.length; i++) {
            ((EditText) child(dialog.findViewById(android.R.id.custom), 0, i)).setText(values[i]);
        }
        click(AlertDialog.BUTTON_POSITIVE);
        return dialog;
    }

    /**
     * Moves Robolectric's SystemClock on 2 s before every sign-in, so no two sign-ins share a
     * clock time.
     */
    private void signIn() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        game.sdk.signIn();
    }

    /**
     * The server copies trueNameType into each register, login and token-login reply. On a fresh
     * server 13800000001 has no account yet, and later steps sign in again with the same number
     * and password.
     */
    private void signedIn(String trueNameType) throws Exception {
        server.trueNameType = trueNameType;
        launch(true);
        await("init onSuccess");
        signIn();
        fill("13800000001", "pw");
        await("signIn onSuccess 13800000001");
    }

    /**
     * productId is "p" + price, so order("6") shows up as p6 in the purchase event.
     */
    private static OrderInfo order(String price) {
        OrderInfo order = new OrderInfo();
        order.setPrice(price);
        order.setProductId("p" + price);
        order.setProductName("钻石");
        return order;
    }

    /**
     * Starts a payment and polls until a WebDialog is on top. getNextStartedActivity removes the
     * intent it returns, so the channel screen is built once and its first entry is clicked once;
     * the purchase event shows that entry as alipay.
     */
    private WebView payPage(String price) throws Exception {
        game.sdk.pay(order(price));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent channels = shadowOf(game).getNextStartedActivity();
                if (channels != null) {
                    assertEquals("[alipay, wechat]", channels.getStringArrayListExtra("payChannel").toString());
                    PayActivity pay = Robolectric.buildActivity(PayActivity.class, channels).setup().get();
                    child(pay.findViewById(android.R.id.content), 0, 0).performClick();
                }
                return ShadowDialog.getLatestDialog() instanceof WebDialog;
            }
        });
        return webView();
    }

    @Test
    public void wrongAppKeyFailsInitWithTheServersMessage() throws Exception {
        // The sign is an MD5 over appId, time and appKey, so another key fails the server's first
        // check; the callback carries code 1 and the server's message.
        server.appKey = "another-key";
        launch(true);
        await("init onFailure 1 appId 或签名错误");
        signIn();
        await("signIn onFailure -3 ");
    }

    @Test
    public void initGoesOnWhenPermissionsAreDeniedThenLifecycleDebugAndOaidWork() throws Exception {
        // Denies both permissions; init must still succeed.
        launch(false);
        await("init onSuccess");
        game.sdk.initOaidSDK(game, 1);
        // The stub OAID depends only on ANDROID_ID and the package name, so the SDK's value must
        // equal the service's value for this device.
        assertEquals(OaidService.getOaid(game, 1), game.sdk.getOaid());
        assertTrue(AppLog.events.contains("onResume"));
        assertFalse(ShadowLog.getLogsForTag("VeldanixSdk").isEmpty());
        // Clears the logs so that only output after setDebug(false) is counted.
        ShadowLog.clear();
        game.sdk.setDebug(false);
        game.sdk.onActivityPause();
        assertTrue(AppLog.events.contains("onPause"));
        assertTrue(ShadowLog.getLogsForTag("VeldanixSdk").isEmpty());
    }

    @Test
    public void signInRegistersThenLogsInWithTheSavedToken() throws Exception {
        signedIn("1");
        // A second sign-in while already logged in is refused with -3.
        signIn();
        await("signIn onFailure -3 账号已登录！");
        game.sdk.signOut();
        await("signOut onSuccess");
        // No form is filled before this success, so this sign-in runs without the login dialog.
        signIn();
        await("signIn onSuccess 13800000001");
        assertEquals("实名认证", shadowOf(dialog()).getTitle());
    }

    @Test
    public void switchShowsTheLoginDialogAndRefusesWrongPasswordOrTakenAccount() throws Exception {
        signedIn("1");
        game.sdk.switchAcc();
        await("switch onSuccess");
        signIn();
        // The login form comes prefilled with the last account's name.
        assertEquals("13800000001", ((EditText) child(dialog().findViewById(android.R.id.custom), 0, 0)).getText().toString());
        AlertDialog login = fill("13800000001", "wrong");
        await("signIn onFailure -3 账号或密码错误");
        // The wrong password also shows a toast, and the form stays open for another try.
        await("账号或密码错误");
        assertTrue(login.isShowing());
        // The server returns 账号已存在 only on register, so after the negative button, reusing
        // 13800000001 fails with -2 and a new number succeeds.
        click(AlertDialog.BUTTON_NEGATIVE);
        fill("13800000001", "pw");
        await("signIn onFailure -2 账号已存在");
        fill("13800000002", "pw");
        await("signIn onSuccess 13800000002");
    }

    @Test
    public void jobsThatNeedAUserFailWithoutOne() throws Exception {
        // Only init has run, with no sign-in: each job fails with its own code, -5 for sign-out
        // and switch, -6 for upload and -4 for pay.
        launch(true);
        await("init onSuccess");
        game.sdk.signOut();
        await("signOut onFailure -5");
        game.sdk.switchAcc();
        await("switch onFailure -5");
        game.sdk.uploadGame(new UploadGameBean());
        await("uploadGame onFailure -6");
        game.sdk.pay(order("6"));
        await("pay onFailure -4");
    }

    @Test
    public void floatButtonIsAddedOnceOpensTheUserCentreAndHides() throws Exception {
        signedIn("1");
        game.sdk.showFloat();
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        // Index 1 is taken as the float button once three views are attached; clicking it opens
        // the user-centre WebView with the session token in its URL.
        View button = windows.getViews().get(1);
        assertEquals(3, windows.getViews().size());
        button.performClick();
        assertTrue(shadowOf(webView()).getLastLoadedUrl().startsWith(server.url() + "/usercenter?token="));
        // Hiding removes that exact view from the window manager.
        game.sdk.hideFloat();
        assertFalse(windows.getViews().contains(button));
    }

    @Test
    public void payThroughTheChannelScreenSucceedsOnlyWhenThePageReportsPayment() throws Exception {
        signedIn("1");
        // On a fresh server the first order is o1, stored with uid "1", the first account's uid.
        // The page alone does not settle the payment, so results stays empty until the bridge
        // reports it.
        WebView page = payPage("6");
        assertEquals(server.url() + "/pay?order_id=o1", shadowOf(page).getLastLoadedUrl());
        assertEquals("1", server.orders.get("o1"));
        assertTrue(game.results.isEmpty());
        ((WebDialog.PayBridge) shadowOf(page).getJavascriptInterface("VeldanixPay")).paySuccess("o1");
        // paySuccess on the page's JavaScript bridge completes the payment; the purchase event
        // carries the name, the id, channel alipay, success and amount 6.
        await("pay onSuccess o1");
        assertTrue(AppLog.events.contains("purchase 钻石 p6 alipay true 6"));
    }

    @Test
    public void payWithTheSwitchOffOpensThePageAndABadPriceGetsTheServersTip() throws Exception {
        server.payOn = false;
        signedIn("1");
        // Price 0 fails the server's check that the price must be positive. Because a price was
        // sent, the error carries the 支付提示 title, which is shown as a dialog.
        game.sdk.pay(order("0"));
        await("支付提示");
        assertEquals("商品价格不正确", shadowOf(dialog()).getMessage());
        // The array holder lets the anonymous callback store the chosen files.
        final Uri[][] picked = new Uri[1][];
        shadowOf(payPage("6")).getWebChromeClient().onShowFileChooser(null, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, null);
        Uri file = Uri.parse("content://files/1");
        // Answers the chooser activity with RESULT_OK (-1) and a content URI, which must reach the
        // page's callback.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), -1, new Intent().setData(file));
        assertEquals(file, picked[0][0]);
    }

    @Test
    public void payTipLeadsUnverifiedUserOfType3ToCertificationWhichRefusesABadId() throws Exception {
        signedIn("3");
        // At type 3 the unverified user's pay call stops at the 实名认证提示 dialog, and no order is
        // created.
        game.sdk.pay(order("6"));
        assertEquals("实名认证提示", shadowOf(dialog()).getTitle());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(server.orders.isEmpty());
        // "123" fails the 18-character ID pattern, so the server rejects it and the form stays
        // open.
        AlertDialog certification = fill("张三", "123");
        await("姓名或身份证号码不正确");
        assertTrue(certification.isShowing());
        // Characters 6 to 14 give 19900307, a past date, so the ID passes and the account becomes
        // verified and adult.
        fill("张三", "110101199003071234");
        await("certification onSuccess 13800000001");
        assertFalse(certification.isShowing());
        // A second certification of an already verified account fails with -7.
        game.sdk.certification();
        await("certification onFailure -7");
    }

    @Test
    public void verifiedMinorOfType4GetsTheLimitDialogThatEndsTheGame() throws Exception {
        signedIn("4");
        // The ID embeds a birth date ten years back, so that date plus 18 years is still after
        // today, and the server marks the account verified but not adult. This fill relies on the
        // certification form being the latest dialog after sign-in at type 4.
        fill("李四", "110101" + LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234");
        await("certification onSuccess");
        game.sdk.signOut();
        // For this account the server's checkRealName answers "1" (verified and not adult).
        // Signing in again brings up the non-cancelable 防沉迷提示 dialog, and its OK finishes the
        // activity.
        signIn();
        await("防沉迷提示");
        assertFalse(shadowOf(dialog()).isCancelable());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void uploadLevelUpIsReportedAndStored() throws Exception {
        signedIn("1");
        UploadGameBean role = new UploadGameBean();
        // Type "3" with level 12 is reported as a level update and stored by the server as
        // "type/level" under "user/roleID".
        role.setType("3");
        role.setRoleID("r1");
        role.setRoleLV("12");
        game.sdk.uploadGame(role);
        await("uploadGame onSuccess");
        assertTrue(AppLog.events.contains("updateLevel 12"));
        assertEquals("3/12", server.roles.get("13800000001/r1"));
    }

    @Test
    public void destroyCancelsTheTimerAndDialogsAndExitFinishesOnlyOnConfirm() throws Exception {
        signedIn("4");
        game.sdk.onActivityDestroy();
        // TimerTask.cancel returns false when the task was already cancelled, so this checks that
        // destroy both dismissed the open dialog and stopped the heartbeat.
        assertFalse(dialog().isShowing() || HeartbeatTask.timerTask.cancel());
        game.sdk.exit();
        // The looper is idled so the confirm dialog is up before its button is pressed; cancel
        // keeps the game running, and OK finishes it.
        shadowOf(Looper.getMainLooper()).idle();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing() || game.isFinishing());
        game.sdk.exit();
        shadowOf(Looper.getMainLooper()).idle();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }
}
