/*
 * Robolectric tests that drive the account screens through their views: login, registration with
 * an SMS code, settings links, nickname editing, and the main drawer with logout. Tests click
 * fields and buttons, wait for the toast that ends each request, and check the user stored under
 * "usermodel" or the activity started next. Failure paths swap an activity's Engine for the one
 * from notFound() and then restore the original. next() pops started intents in order, so every
 * click that opens a screen has to be matched by one next() before later checks.
 */
package cn.bralera.kehu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.TextView;

import cn.bralera.kehu.R;
import cn.bralera.kehu.application.App;
import cn.bralera.kehu.engine.Engine;
import cn.bralera.kehu.model.UserModel;
import cn.bralera.kehu.utils.MD5;
import cn.bralera.kehu.utils.SPUtils;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class AccountTest extends AppTestCase {

    @Test
    public void loginRefusesAWrongPasswordThenSavesTheUser() throws Exception {
        UserModel user = login();
        // Removes the saved user, so the assertNull below reflects only what this login screen
        // stores.
        SPUtils.remove(app, "usermodel");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.mETTel.setText(user.getMobile());
        // A wrong password must give the error toast and leave nothing saved.
        login.mETPwd.setText("wrong");
        login.mTVLogin.performClick();
        waitForToast("密码错误");
        assertNull(SPUtils.readObject(app, "usermodel"));

        // "secret" is the password the later login post also uses for this user; success finishes
        // the screen and saves that user.
        login.mETPwd.setText("secret");
        login.mTVLogin.performClick();
        waitForToast("登录成功");
        assertTrue(login.isFinishing());
        assertEquals(user.getUser_id(), ((UserModel) SPUtils.readObject(app, "usermodel")).getUser_id());

        // The register link still starts RegisterActivity after login finished; the intent is read
        // from the started-activity queue.
        login.mTVReg.performClick();
        assertEquals(RegisterActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void registerChecksTheFormAndTheCode() throws Exception {
        // Built first so the test can check that a successful registration also finishes the login
        // screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String mobile = "13700000001";
        // Seven digits fail the phone check before any request, so the toast is already shown and
        // needs no waiting.
        reg.mETTel.setText("1370000");
        reg.mTVSendIdenCode.performClick();
        assertEquals("请填写正确手机号", ShadowToast.getTextOfLatestToast());
        reg.mETTel.setText(mobile);
        Engine engine = reg.mEngine;
        // With the notFound() engine the code request fails; the real engine is put back before
        // the successful send.
        reg.mEngine = notFound();
        reg.mTVSendIdenCode.performClick();
        waitForToast("获取失败");
        reg.mEngine = engine;
        reg.mTVSendIdenCode.performClick();
        waitForToast("验证码已发送");

        // Registration checks the phone format first, then that both passwords match, each with
        // its own toast and no request.
        reg.mETTel.setText("12345");
        reg.mTVReg.performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        reg.mETTel.setText(mobile);
        reg.mETPwd.setText("secret");
        reg.mETConfirmPwd.setText("secreT");
        reg.mTVReg.performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        reg.mETConfirmPwd.setText("secret");
        // The register button opens a confirmation popup, and its ok button sends the request;
        // here the failing engine keeps the screen open.
        reg.mEngine = notFound();
        reg.mTVReg.performClick();
        reg.pop.getContentView().findViewById(R.id.ok).performClick();
        waitForToast("注册失败");
        assertFalse(reg.isFinishing());
        reg.mEngine = engine;
        // A code that was never sent to this number gives the mismatch toast.
        reg.mETIdenCode.setText("0000");
        reg.mTVReg.performClick();
        reg.pop.getContentView().findViewById(R.id.ok).performClick();
        waitForToast("手机号与短信验证码不匹配");

        // the code that reached the phone
        post("sendIdenCode", "code", "4321", "mobile", mobile,
                "key", MD5.getMessageDigest((mobile + "SIGN_SALT_PLACEHOLDER4321").getBytes()));
        // The sendIdenCode post above carried code 4321 with a key computed as the MD5 of the
        // mobile number, a fixed string and the code. Entering 4321 is then expected to register
        // successfully.
        reg.mETIdenCode.setText("4321");
        reg.mETUName.setText("小王");
        reg.mTVReg.performClick();
        reg.pop.getContentView().findViewById(R.id.ok).performClick();
        waitForToast("注册成功");
        // Success finishes both the register screen and the earlier login screen and saves the
        // user with the entered nickname.
        assertTrue(reg.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("小王", ((UserModel) SPUtils.readObject(app, "usermodel")).getNickname());
    }

    @Test
    public void settingsShowTheHotlineAndOpenEachPage() throws Exception {
        login();
        final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The hotline arrives asynchronously, so the test polls until the text view is non-empty.
        waitFor("the hotline", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return setting.mTVServiceTel.getText().length() > 0;
            }
        });
        assertEquals("0371-66668888", setting.mTVServiceTel.getText().toString());
        setting.mLLServiceTel.performClick();
        // The hotline row opens the dialer with a tel: URI instead of calling directly.
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0371-66668888", dial.getDataString());

        // Each information row opens WebViewActivity; page() checks its title and the exact
        // address it loads.
        page(setting.mLLPrice, "价格表", "http://www.app-portal.example/index.php/Api/Static/price?fid=-1");
        page(setting.mLLInsurance, "保险", "http://www.app-portal.example/index.php/Api/Static/insurance");
        page(setting.mLLPartner, "合作伙伴说明", "http://www.app-portal.example/index.php/Api/Static/explanation");
        page(setting.mLLLicence, "协议规则", "http://www.app-portal.example/index.php/Api/Static/rule_android");
        page(setting.mLLAbout, "关于我们", "http://www.app-portal.example/index.php/Api/Static/about");
        setting.mLLPercent.performClick();
        assertEquals(PersonalActivity.class.getName(), next().getComponent().getClassName());

        ((App) app).mEngine = notFound();
        // With the application-wide engine replaced, a new settings screen gets a failing reply;
        // once answered() returns, the hotline must still be empty.
        SettingActivity failed = Robolectric.buildActivity(SettingActivity.class).setup().get();
        answered();
        assertEquals("", failed.mTVServiceTel.getText().toString());
    }

    @Test
    public void nicknameChangeIsSavedAndShown() throws Exception {
        UserModel user = login();
        // The controller is kept so the screen can be paused and resumed after the edit.
        ActivityController<PersonalActivity> controller = Robolectric.buildActivity(PersonalActivity.class).setup();
        PersonalActivity personal = controller.get();
        assertEquals(user.getNickname(), personal.mTVNickName.getText().toString());
        assertEquals(user.getMobile(), personal.mTVMobile.getText().toString());
        personal.mLLNickName.performClick();
        // Built from the intent the nickname row started, so it receives whatever extras that row
        // passed.
        UpdateUserNickNameActivity update = Robolectric.buildActivity(UpdateUserNickNameActivity.class, next())
                .setup().get();
        update.mETNickName.setText("老司机");
        Engine engine = update.mEngine;
        update.mEngine = notFound();
        // A failed request shows the error toast and keeps the edit screen open for another try.
        update.mTVEvent.performClick();
        waitForToast("请求失败");
        assertFalse(update.isFinishing());
        update.mEngine = engine;
        update.mTVEvent.performClick();
        waitForToast("修改成功");
        assertTrue(update.isFinishing());
        // Pausing and resuming is expected to refresh the personal screen with the new nickname.
        controller.pause().resume();
        assertEquals("老司机", personal.mTVNickName.getText().toString());
        // Logging in again through the server confirms that the change was stored remotely, not
        // only on the device.
        assertEquals("老司机", post("login", "mobile", user.getMobile(), "pwd", "secret")
                .getJSONObject("result").getString("nickname"));
    }

    @Test
    public void drawerShowsTheUserOpensEachItemAndLogsOut() throws Exception {
        UserModel user = login();
        MainActivity main = home();
        main.mIVNavigation.performClick();
        // Advances the main looper in 16 ms frames and steps the drawer's scroller until the open
        // animation finishes. Without this, the drawer would still be closed when its fields are
        // checked.
        while (!main.mDrawer.isDrawerOpen(GravityCompat.START)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.mDrawer.computeScroll();
        }
        assertEquals(user.getNickname(), main.mTVNickName.getText().toString());
        assertEquals(user.getMobile(), main.mTVTel.getText().toString());
        assertEquals("会员类型：非会员", main.mTVVipType.getText().toString());

        // Query string used by the message and partner pages: the user id plus fid=1.
        String params = "user_id=" + user.getUser_id() + "&fid=1";
        screen(main.mLLMyOrder, MyOrderActivity.class, "我的订单");
        screen(main.mLLAccount, MyAccountActivity.class, "我的账户");
        screen(main.mLLEnroll, EnrollActivity.class, "司机报名");
        screen(main.mLLSetting, SettingActivity.class, "设置");
        page(main.mLLMsg, "消息", "http://www.appserver.example/index.php/Api/Static/notice?" + params);
        page(main.mLLMyAdvise, "意见反馈",
                "http://www.appserver.example/index.php/Api/Static/advice?user_id=" + user.getUser_id());
        page(main.mLLLuckDraw, "幸运转盘", "http://www.appserver.example/index.php/Api/Static/turntable");
        page(main.mLLPartner, "申请合作伙伴", "http://www.appserver.example/index.php/Api/Static/partner?" + params);

        main.mTVLogout.performClick();
        // Confirming the logout dialog must clear the saved user and open the login screen once
        // the looper has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SPUtils.readObject(app, "usermodel"));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Pops the next intent from the application's started-activity queue, or null when none is
     * left.
     */
    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The view opens WebViewActivity with this title, loading this address. */
    void page(View item, String title, String url) {
        item.performClick();
        // Builds the web screen from the intent the click started, so the title and address come
        // from that intent.
        Activity web = Robolectric.buildActivity(WebViewActivity.class, next()).setup().get();
        assertEquals(title, ((TextView) web.findViewById(R.id.title)).getText().toString());
        // ShadowWebView records the last URL passed to loadUrl.
        ShadowWebView webView = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview_wv));
        assertEquals(url, webView.getLastLoadedUrl());
    }

    /**
     * Checks that the item opens the given activity class, and that the built screen shows the
     * title with a visible back button.
     */
    void screen(View item, Class<? extends Activity> type, String title) {
        item.performClick();
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        assertEquals(title, ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.back).getVisibility());
    }
}
