package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.qqy.xbdhd.aligames.R;
import com.talvavia.rhsdk.ShBSDK;
import com.talvavia.rhsdk.ShunbSdkListener;
import com.talvavia.rhsdk.entity.LoginResult;
import com.talvavia.rhsdk.real.business.entity.params.LoginParams;
import com.talvavia.rhsdk.real.business.entity.result.LoginResult0;
import com.talvavia.rhsdk.real.entity.CRPermission;
import com.talvavia.rhsdk.real.ui.activity.PermissionActivity;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import layaair.game.browser.ConchJNI;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    /**
     * Equals the title of the stub's login dialog, so each call of UCGameSdk.login adds one to
     * loginDialogs.
     */
    private static final String LOGIN_TITLE = "渠道账号登录";
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    @After
    public void tearDown() {
        // server stays null in tests that need no server, and one test sets it back to null after
        // stopping it, so it must be checked before stop.
        if (server != null) server.stop();
    }

    /**
     * ShadowDialog keeps dialogs shown during the test, closed ones included, so the count is
     * cumulative. A count of 2 means login opened once and then again.
     */
    private static int loginDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null title into "null", which never matches.
            if (dialog instanceof AlertDialog && LOGIN_TITLE.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) count++;
        }
        return count;
    }

    /**
     * Records each login result that MainActivity gets.
     */
    private static List<LoginResult> recordLogins() {
        // Takes the listener that MainActivity installed, so this must run after launch.
        // Forwarding each result keeps the game's own reaction running, such as reopening login.
        final ShunbSdkListener.LoginListener game = ShBSDK.getInstance().getLoginListener();
        final List<LoginResult> results = new ArrayList<>();
        ShBSDK.getInstance().setLoginListener(result -> {
            results.add(result);
            game.onLoginCallback(result);
        });
        return results;
    }

    @Test
    public void initWaitsForPermissionOnceThenOpensLogin() {
        // No login dialog appears while the permission screen is still pending.
        MainActivity main = Harness.launch().get();
        assertEquals(0, loginDialogs());

        PermissionActivity screen = Harness.permissionScreen(main, true).get();

        assertTrue(screen.isFinishing());
        assertEquals(1, loginDialogs());
    }

    @Test
    public void initRefusedForBadGameIdShowsToastAndNoLogin() throws Exception {
        // Sets the game id meta-data to 0 before launch. The stub's initSdk needs an id above 0,
        // so it sends init failure with the id appended, the game shows that as a toast, and login
        // never opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putInt("TALVAVIA_SDK_ALIGAMESDK_GAME_ID", 0);
        MainActivity main = Harness.launch().get();
        Harness.permissionScreen(main, true);

        assertEquals("游戏ID无效: 0", ShadowToast.getTextOfLatestToast());
        assertEquals(0, loginDialogs());
    }

    @Test
    public void permissionAskedOnConfirmAndGrantReportsCodeZero() {
        MainActivity main = Harness.launch().get();
        // With false the screen stays open and waits for the player, unlike the true case, where
        // it finishes at once.
        PermissionActivity screen = Harness.permissionScreen(main, false).get();
        assertFalse(screen.isFinishing());
        assertEquals("游戏需要读取手机状态，用于识别设备与账号安全",
                ((TextView) screen.findViewById(R.id.shunbsdk_permission_tview_msg)).getText().toString());

        screen.findViewById(R.id.shunbsdk_permission_btn_toshow).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted in the shadow application before the result is delivered. In
        // grantResults, 0 is PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        Harness.idle();

        // The screen's permissions field holds what it reports. Code 0 marks the grant, after
        // which the screen finishes and login opens.
        CRPermission[] reported = ReflectionHelpers.getField(screen, "permissions");
        assertEquals(0, reported[0].getCode());
        assertTrue(screen.isFinishing());
        assertEquals(1, loginDialogs());
    }

    @Test
    public void permissionDeniedWithoutRationaleOffersSettings() {
        PermissionActivity screen = Harness.permissionScreen(Harness.launch().get(), false).get();
        screen.findViewById(R.id.shunbsdk_permission_btn_toshow).performClick();

        // -1 is PERMISSION_DENIED. The screen answers with the settings dialog, stays open, and
        // init does not reach login.
        screen.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});

        assertEquals("您已经禁止弹出系统授权框,请到权限设置界面授权",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());
        assertEquals(0, loginDialogs());
    }

    @Test
    public void permissionDeniedAfterScreenIsRecreatedOffersSettings() {
        ActivityController<PermissionActivity> controller = Harness.permissionScreen(Harness.launch().get(), false);
        controller.get().findViewById(R.id.shunbsdk_permission_btn_toshow).performClick();

        // The result goes to the recreated activity, so the settings dialog must not depend on
        // state held only by the first instance.
        controller.recreate().get().onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});

        assertEquals("您已经禁止弹出系统授权框,请到权限设置界面授权",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void permissionCancelledReportsCancelAndInitGoesOn() {
        PermissionActivity screen = Harness.permissionScreen(Harness.launch().get(), false).get();

        // Cancelling reports the cancel text and still lets init go on to one login dialog.
        screen.findViewById(R.id.shunbsdk_permission_btn_cancel).performClick();
        Harness.idle();

        CRPermission[] reported = ReflectionHelpers.getField(screen, "permissions");
        assertEquals("您已取消权限申请", reported[0].getDescribe());
        assertTrue(screen.isFinishing());
        assertEquals(1, loginDialogs());
    }

    @Test
    public void loginThroughServerGivesUserInfoWithServerToken() throws Exception {
        server = Harness.startServer();
        MainActivity main = Harness.launch().get();
        Harness.permissionScreen(main, true);
        // Wrapped after the permission screen, so the listener that is already in place gets
        // tapped.
        List<LoginResult> logins = recordLogins();

        Harness.typeAccount("player1");
        // Login goes to the local server, so the test polls instead of asserting at once.
        Harness.waitFor("login", () -> !logins.isEmpty());

        LoginResult login = logins.get(0);
        assertTrue(login.isSeccuss());
        assertTrue(ShBSDK.getInstance().isLogin());
        // After a good login, the progress bar and tips are visible and mUserInfo holds the
        // user_info message. Its uid is the stub's sid_ plus the account, and its token is 32
        // lowercase hex characters from the server.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_progressbar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_tips).getVisibility());
        JSONObject userInfo = new JSONObject((String) ReflectionHelpers.getField(main, "mUserInfo"));
        assertEquals("user_info", userInfo.getString("type"));
        assertEquals("sid_player1", userInfo.getJSONObject("data").getString("uid"));
        assertTrue(userInfo.getJSONObject("data").getString("token").matches("[0-9a-f]{32}"));
    }

    @Test
    public void emptyAccountFailsAndLoginOpensAgain() throws Exception {
        MainActivity main = Harness.launch().get();
        Harness.permissionScreen(main, true);
        List<LoginResult> logins = recordLogins();

        // The stub trims the account and fails an empty one inside the dialog callback, so the
        // result is there without any wait. The game then reopens login, which makes 2 dialogs.
        Harness.typeAccount("");

        assertFalse(logins.get(0).isSeccuss());
        assertEquals("账号不能为空", logins.get(0).getErrorMsg());
        assertEquals(2, loginDialogs());
        assertFalse(ShBSDK.getInstance().isLogin());
    }

    @Test
    public void refusedOrUnansweredLoginFailsWithReasonAndLoginOpensAgain() throws Exception {
        // This server uses a key other than the app's, and the test expects it to refuse the login
        // with the message asserted below.
        server = new SdkServer(Harness.metaData().getString("TALVAVIA_SDK_SERVER_URL"), "another-key");
        MainActivity main = Harness.launch().get();
        Harness.permissionScreen(main, true);
        List<LoginResult> logins = recordLogins();

        Harness.typeAccount("player1");
        Harness.waitFor("refused login", () -> !logins.isEmpty());
        assertEquals("签名错误", logins.get(0).getErrorMsg());

        // With the server stopped, the request cannot connect and the exception text becomes the
        // error. Each failure reopens login, which gives 3 dialogs, and no user info is kept.
        server.stop();
        server = null;
        Harness.typeAccount("player1");
        Harness.waitFor("unanswered login", () -> logins.size() == 2);
        assertTrue(logins.get(1).getErrorMsg(), logins.get(1).getErrorMsg().contains("ConnectException"));

        assertFalse(logins.get(1).isSeccuss());
        assertEquals(3, loginDialogs());
        assertFalse(ShBSDK.getInstance().isLogin());
        assertNull(ReflectionHelpers.getField(main, "mUserInfo"));
    }

    /**
     * Part one: game_start before progress reaches 100 sends nothing, and after progress 100 a
     * second game_start sends user_info exactly once. Part two sends both page messages before
     * login, so user_info goes out when login ends, again once.
     */
    @Test
    public void userInfoReachesPageOnceAfterProgressAndGameStartInEitherOrder() throws Exception {
        server = Harness.startServer();
        Harness.loggedIn("player1");
        Harness.fromPage("{\"type\":\"game_start\"}");
        assertFalse(Harness.typesToPage().contains("user_info"));
        Harness.fromPage("{\"type\":\"update_res_progress\",\"data\":{\"progress\":100}}");
        Harness.fromPage("{\"type\":\"game_start\"}");
        assertEquals(List.of("user_info"), Harness.typesToPage());

        Harness.reset();
        MainActivity main = Harness.launch().get();
        Harness.fromPage("{\"type\":\"update_res_progress\",\"data\":{\"progress\":100}}");
        Harness.fromPage("{\"type\":\"game_start\"}");
        Harness.permissionScreen(main, true);
        Harness.typeAccount("player2");
        // Polls the script list, because user_info is sent only after the server answers.
        Harness.waitFor("user_info", () -> !ConchJNI.getScripts().isEmpty());
        assertEquals("sid_player2", Harness.toPage().get(0).getJSONObject("data").getString("uid"));
        assertEquals(1, Harness.toPage().size());
    }

    @Test
    public void secondLoginSendsChangeAccountThenNewUserInfo() throws Exception {
        server = Harness.startServer();
        Harness.loggedIn("player1");
        Harness.fromPage("{\"type\":\"game_start\"}");
        Harness.fromPage("{\"type\":\"update_res_progress\",\"data\":{\"progress\":100}}");

        // invalid_login opens login again. Three scripts go to the page in all: the second is
        // change_account and the third is the new user_info.
        Harness.fromPage("{\"type\":\"invalid_login\"}");
        Harness.typeAccount("player2");
        Harness.waitFor("second user_info", () -> ConchJNI.getScripts().size() == 3);

        List<JSONObject> sent = Harness.toPage();
        assertEquals("change_account", sent.get(1).getString("type"));
        assertEquals("sid_player2", sent.get(2).getJSONObject("data").getString("uid"));
    }

    @Test
    public void logoutConfirmedBringsCoverBackAndLoginAgain() throws Exception {
        server = Harness.startServer();
        MainActivity main = Harness.loggedIn("player1");
        Harness.fromPage("{\"type\":\"show_game\"}");
        // Lets 600 ms of main-looper time pass after show_game, so work it posted with a delay up
        // to that time runs before logout.
        shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));

        ShBSDK.getInstance().showLogout(main);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", shadowOf(confirm).getMessage().toString());
        // Confirming triggers the stub's logout event. The game then shows the cover again, hides
        // tips and progress, sends only change_account, and reopens login as a second dialog.
        Harness.click(confirm, AlertDialog.BUTTON_POSITIVE);
        Harness.idle();

        assertFalse(ShBSDK.getInstance().isLogin());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_bg).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_tips).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_progressbar).getVisibility());
        assertEquals(List.of("change_account"), Harness.typesToPage());
        assertEquals(2, loginDialogs());
    }

    @Test
    public void requestBodyCarriesEncodedValuesSignedInKeyOrderWithAppKey() throws Exception {
        Harness.launch();
        // The values test encoding with spaces, & and =, a plus sign, non-ASCII text, null and
        // empty. The checks expect uid trimmed to "u 1", ext and nickname intact after decoding,
        // and pf still sent as a key.
        LoginParams params = new LoginParams().setUid(" u 1 ").setExt("a&b=c").setUserName("名字")
                .setPf(null).setNickName("n+1").setAvatar("");
        params.setAppId("10001");
        params.setChannelId("7");

        Map<String, String> sent = new TreeMap<>();
        // split("=", 2) keeps an = inside a value. ext comes back whole only because the body
        // encoded its & and =.
        for (String pair : new String(params.urlParamsBytes(true), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            sent.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        assertEquals(Set.of("game_id", "channel_id", "uid", "ext", "username", "pf", "nickname", "avatar", "timestamp", "sign"), sent.keySet());
        assertEquals("u 1", sent.get("uid"));
        assertEquals("a&b=c", sent.get("ext"));
        assertEquals("n+1", sent.get("nickname"));

        // The sign is rebuilt from the decoded values in key order, which the TreeMap gives. Pairs
        // are joined as key=value with &, demo-app-key is appended with no separator, and the
        // result is hashed with MD5. For example, the text starts avatar=&channel_id=7&ext=a&b=c.
        String sign = sent.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sent.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        assertEquals(Harness.md5(text + "demo-app-key"), sign);
    }

    @Test
    public void serverAnswerParsesTypedFieldsAndCode() throws Exception {
        // timestamp is read as a long, adult as a boolean, and a token missing from data gives
        // null. Code 0 is success, while a nonzero code is not and its msg is kept. A body that is
        // not JSON throws JSONException instead of returning a failure.
        LoginResult0 ok = new LoginResult0().parse(
                "{\"code\":0,\"msg\":\"ok\",\"data\":{\"uid\":\"u\",\"timestamp\":1700000000,\"adult\":true}}");
        assertTrue(ok.isSuccess());
        assertEquals("u", ok.getUid());
        assertEquals(1700000000L, ok.getTimestamp());
        assertTrue(ok.isAdult());
        assertNull(ok.getToken());

        LoginResult0 refused = new LoginResult0().parse("{\"code\":1001,\"msg\":\"签名错误\"}");
        assertFalse(refused.isSuccess());
        assertEquals("签名错误", refused.getMsg());
        try {
            new LoginResult0().parse("<html>bad gateway</html>");
            fail("not an answer");
        } catch (JSONException expected) {
        }
    }
}
