/*
 * Robolectric tests of the main menu, the WeChat SDK's share and login answers, the user-info and
 * pay-info pages, and the payment flow. Each test launches MainActivity through AppStart, clicks
 * views and then idles the main looper so that posted work runs before the asserts. recordWeChat
 * swaps the static SDK object for a proxy that records sendReq calls. UserManager statics that
 * tests change are reset after each test. Steps that wait on a background request are polled with
 * waitFor.
 */
package com.zenbenor.guwen;

import static com.zenbenor.guwen.ReadingTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zenbenor.guwen.wxapi.WXEntryActivity;
import com.zenbenor.guwen.wxapi.WXPayEntryActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Requests the proxy from recordWeChat saw passed to sendReq, in call order.
     */
    final List<BaseReq> sent = new ArrayList<>();
    MainActivity main;

    /**
     * Static fields outlive a single test, so the ones these tests change are set back before the
     * next test runs.
     */
    @After
    public void resetStatics() {
        UserManager.s_strShareURL = "";
        UserManager.s_nPayType = UserManager.M_PayType_Native;
        UserManager.s_nCheckType = UserManager.M_Check_NotDo;
    }

    /** Keeps the real SDK object and records what the app hands it; installed is WeChat's presence. */
    void recordWeChat(boolean installed) {
        // Captured before the swap, so every call the proxy does not answer itself still reaches
        // the real SDK object.
        IWXAPI real = MainActivity.s_wx_api;
        MainActivity.s_wx_api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
                    // With installed false, isWXAppInstalled is answered by the real object like
                    // any other call.
                    if (installed && method.getName().equals("isWXAppInstalled")) return true;
                    return method.invoke(real, args);
                });
    }

    /**
     * Checks the condition every 20 ms, idling the main looper each round so that results posted
     * from worker threads get delivered. It gives up after 10 seconds without failing, so callers
     * assert afterwards.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Clicks the plus button and returns the latest dialog, which tests then check is the menu.
     */
    Dialog openMenu() {
        main.findViewById(R.id.imageViewPlus).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The last shown dialog of that class (a page's progress dialog shows after it). */
    static Dialog shown(Class<?> type) {
        // Returns null when no shown dialog matches, which some tests assert on.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) found = dialog;
        }
        return found;
    }

    /**
     * The URL the dialog's WebView was last told to load, as recorded by its Robolectric shadow.
     */
    static String loaded(Dialog dialog, int webId) {
        return shadowOf((WebView) dialog.findViewById(webId)).getLastLoadedUrl();
    }

    /**
     * Stores zero remaining days before launch, so tapping the fourth shelf cell raises an alert
     * instead of opening the book. Its negative button leads to the pay-info window, which is
     * returned.
     */
    Dialog openPayInfo() {
        RuntimeEnvironment.getApplication().getSharedPreferences("RemainDays", 0).edit().putInt("RemainDays", 0).commit();
        main = AppStart.launch();
        ReadingTest.tapRow(main, R.id.grid_bookshelf, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        return shown(wndPayWeb.class);
    }

    @Test
    public void menuShowsShareAndUserInfoButNotScore() {
        main = AppStart.launch();
        Dialog menu = openMenu();
        // The menu shows the share row and hides the score row; the close icon dismisses it.
        assertTrue(menu instanceof dlgMenuMain && menu.isShowing());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_menu_share).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.layout_menu_score).getVisibility());
        menu.findViewById(R.id.imageView_close).performClick();
        idle();
        assertFalse(menu.isShowing());
    }

    @Test
    public void shareSendsTheWebPageToMomentsOrAFriend() {
        main = AppStart.launch();
        // The proxy keeps the real installed check, and the asserts below show that both share
        // clicks still reach sendReq.
        recordWeChat(false);
        openMenu().findViewById(R.id.layout_menu_share).performClick();
        idle();
        Dialog share = ShadowDialog.getLatestDialog();
        ListView rows = share.findViewById(R.id.lv_share_list);
        assertEquals("微信朋友圈", ((TextView) rows.getChildAt(0).findViewById(R.id.textview)).getText().toString());
        assertEquals("微信好友", ((TextView) rows.getChildAt(1).findViewById(R.id.textview)).getText().toString());

        // The share URL is set only between the two clicks. The moments request carries a fixed
        // page address, and the friend request carries the URL set here.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        UserManager.s_strShareURL = "https://share.guwenapp.example/s/42";
        rows.performItemClick(rows.getChildAt(1), 1, 0);

        SendMessageToWX.Req moments = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals("点标号看注解，学古文真轻松！", moments.message.title);
        assertEquals("http://www.guwenapp.example/GuWen/main.aspx", ((WXWebpageObject) moments.message.mediaObject).webpageUrl);
        // The shared message includes a thumbnail image.
        assertNotNull(moments.message.thumbData);
        SendMessageToWX.Req friend = (SendMessageToWX.Req) sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
        assertEquals("古文观止轻松学", friend.message.title);
        assertEquals("https://share.guwenapp.example/s/42", ((WXWebpageObject) friend.message.mediaObject).webpageUrl);
    }

    /**
     * Builds and starts a fresh WXEntryActivity for each answer and hands it the response. It
     * checks that the activity finishes and returns the latest toast text.
     */
    String answer(BaseResp resp) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Sets the response's error code and returns the same object, so a response can be built
     * inside a call.
     */
    static <T extends BaseResp> T resp(T resp, int errCode) {
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void weChatAnswersToShareAndLogin() throws Exception {
        main = AppStart.launch();
        assertEquals("分享成功，谢谢！", answer(resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK)));
        assertTrue(MainActivity.s_bWXShareOK);
        assertEquals("分享取消", answer(resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL)));
        assertFalse(MainActivity.s_bWXShareOK);
        assertEquals("登录拒绝", answer(resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED)));
        assertEquals("登录取消", answer(resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL)));

        // A successful login answer carries a code. It first gets the success toast; the follow-up
        // request then fails here and shows a failure toast, and waitFor covers that delay.
        SendAuth.Resp auth = resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_OK);
        auth.code = "061AbC";
        assertEquals("登录成功", answer(auth));
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // After the failed follow-up, the open ID stays empty.
        assertEquals("", UserManager.s_strWXOpenID);
    }

    @Test
    public void userInfoLoadsTheUserPageWithTheDeviceIds() {
        main = AppStart.launch();
        openMenu().findViewById(R.id.layout_menu_user).performClick();
        idle();
        Dialog info = shown(dlgUserInfo.class);
        assertTrue(info.isShowing());
        assertEquals("关于软件", ((TextView) info.findViewById(R.id.midTitle)).getText().toString());
        String url = loaded(info, R.id.web_user_info);
        // The address carries a code, the app version and the launch's ANDROID_ID, with the last
        // ID parameter left empty.
        assertTrue(url, url.startsWith("https://www.appsite.example/guwen/UserInfo.aspx?code="));
        assertTrue(url, url.endsWith("&AppVer=2.3&IDa=" + AppStart.ANDROID_ID + "&IDw="));
    }

    @Test
    public void withoutDeviceIdNeitherUserInfoNorPayInfoOpens() {
        // Launches with an empty ANDROID_ID.
        main = AppStart.launch("", true);
        Dialog menu = openMenu();
        // Clearing the dialog record stops the menu itself from counting as the latest dialog, so
        // the null below shows the user-info click opened nothing.
        ShadowDialog.reset();
        menu.findViewById(R.id.layout_menu_user).performClick();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        // Even a direct ShowDialog call leaves the pay window hidden when there is no ID.
        main._wndPay.ShowDialog();
        assertFalse(main._wndPay.isShowing());
    }

    @Test
    public void purchaseOpensPayInfoAndTheWebPayPollsTheAccount() {
        Dialog payInfo = openPayInfo();
        assertTrue(payInfo.isShowing());
        assertEquals("购买信息", ((TextView) payInfo.findViewById(R.id.midTitle)).getText().toString());
        assertTrue(loaded(payInfo, R.id.web_pay_info).startsWith("https://www.bookpay.example/guwen/PayInfo.aspx?code="));
        Button buy = payInfo.findViewById(R.id.button_buy);
        assertEquals("我要购买", buy.getText().toString());

        // With the default pay type, buying opens the web pay window.
        buy.performClick();
        idle();
        Dialog webPay = shown(wndWXPay.class);
        assertTrue(webPay.isShowing());
        assertTrue(loaded(webPay, R.id.webpay).contains("/guwen/PayEn38.aspx?code="));
        // After 8 s of main-looper time a user check is queued on wndWXPay's handler, and after 5
        // s more one is queued again, so the window keeps polling.
        ShadowLooper.idleMainLooper(8000, TimeUnit.MILLISECONDS);
        assertTrue(wndWXPay.s_handler.hasMessages(wndWXPay.M_Handler_UserCheck));
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertTrue(wndWXPay.s_handler.hasMessages(wndWXPay.M_Handler_UserCheck));
        // No payment was confirmed, and remaining days are still zero.
        assertEquals(0, UserManager.s_nRemainDays);
    }

    @Test
    public void buyButtonPaysInTheAppOnlyWithPayType2AndWeChat() throws Exception {
        Dialog payInfo = openPayInfo();
        Button buy = payInfo.findViewById(R.id.button_buy);
        // The app pay type alone, with no WeChat reported, still opens the web pay window, which
        // is dismissed here.
        UserManager.s_nPayType = UserManager.M_PayType_APP;
        buy.performClick();
        idle();
        shown(wndWXPay.class).dismiss();

        // With the proxy reporting WeChat installed, reopening pay info relabels the button. A
        // click then toasts that an order is being fetched, disables the button and opens no web
        // pay window. A second later no request has reached sendReq.
        recordWeChat(true);
        ShadowDialog.reset();
        main._wndPay.ShowDialog();
        assertEquals("微信支付", buy.getText().toString());
        buy.performClick();
        idle();
        assertEquals("获取订单中...", ShadowToast.getTextOfLatestToast());
        assertFalse(buy.isEnabled());
        assertNull(shown(wndWXPay.class));
        Thread.sleep(1000);
        assertTrue(sent.isEmpty());
    }

    @Test
    public void payAnswerReturnsHomeOrFinishes() {
        Dialog payInfo = openPayInfo();
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // A nonzero pay code leaves s_bPaySuccess false, and the activity finishes at once.
        pay.onResp(resp(new PayResp(), -2));
        assertFalse(MainActivity.s_bPaySuccess);
        assertTrue(pay.isFinishing());

        pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // Code 0 sets s_bPaySuccess, closes the pay-info window, brings the main activity back to
        // the bookshelf and loads the pay-result page in the entry activity.
        pay.onResp(resp(new PayResp(), 0));
        idle();
        assertTrue(MainActivity.s_bPaySuccess);
        assertFalse(payInfo.isShowing());
        assertNotNull(main.findViewById(R.id.grid_bookshelf));
        String url = shadowOf((WebView) pay.findViewById(R.id.web_PayResult_show)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://www.paysite.example/GuWen/AppPayOK.aspx?code="));
        // Cleared by hand, because resetStatics does not cover this flag.
        MainActivity.s_bPaySuccess = false;
    }

    @Test
    public void openingAPageChecksTheAccountAndAFailedRequestIsNetFailed() throws Exception {
        main = AppStart.launch();
        ReadingTest.tapRow(main, R.id.grid_bookshelf, 0);
        ReadingTest.tapRow(main, R.id.list_dir, 0);
        // Opening a page starts an account check on a background request. The wait ends once that
        // check reports a network failure and is no longer running.
        waitFor(() -> UserManager.s_nCheckType == UserManager.M_Check_NetFailed && !UserManager.s_bChecking);
        assertEquals(UserManager.M_Check_NetFailed, UserManager.s_nCheckType);
        // The failed check leaves remaining days at 10.
        assertEquals(10, UserManager.s_nRemainDays);
    }
}
