/*
 * Feeds messages into MsgTool's entry as the page would, then checks what MainActivity does. The
 * tests cover replies to the page in order, the clipboard, the content and timing of game_info,
 * the load progress bar and text, the delayed hiding of the cover, and the back key with and
 * without a login. Replies are read back from the engine's script log through Harness.toPage. Only
 * the logged-in back test starts the server, which tearDown then stops.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qqy.xbdhd.aligames.R;

import java.time.Duration;
import java.util.List;

import layaair.game.browser.ConchJNI;
import luoxiang.MsgTool;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PageMessagesTest {
    /**
     * Set only by tests that need the server, and null otherwise, so tearDown skips it.
     */
    private SdkServer server;

    @Before
    public void setUp() {
        Harness.reset();
    }

    @After
    public void tearDown() {
        // Stops the server even when the test failed, so the next test can start its own.
        if (server != null) server.stop();
    }

    /**
     * Returns null when nothing is on the clipboard, otherwise the text of the first item.
     */
    private static String clipboard(MainActivity main) {
        ClipData clip = ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        return clip == null ? null : clip.getItemAt(0).getText().toString();
    }

    private static String tips(MainActivity main) {
        return ((TextView) main.findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void pageMessageReachesActivityAndRepliesGoToPageInOrder() throws Exception {
        Harness.launch();
        // A page request handled between two direct sends must be answered before fromPage
        // returns, so the order is first, game_info, last.
        MsgTool.sendMsgToWeb("{\"type\":\"first\"}");
        Harness.fromPage("{\"type\":\"get_game_info\"}");
        MsgTool.sendMsgToWeb("{\"type\":\"last\"}");

        assertEquals(List.of("first", "game_info", "last"), Harness.typesToPage());
        // Each reply is a window.msgToWeb call with the message quoted as a JSON string.
        assertTrue(ConchJNI.getScripts().get(0).startsWith(Harness.SCRIPT_START));
    }

    @Test
    public void messageWithoutTypeOrDataDoesNotRepeatThePreviousOne() {
        MainActivity main = Harness.launch().get();
        // After a valid copy, the clipboard is set by hand; an unparsable message and a copy
        // without data must not reuse the earlier text, which would put first back.
        Harness.fromPage("{\"type\":\"copy\",\"data\":{\"text\":\"first\"}}");
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "mine"));

        Harness.fromPage("not json");
        Harness.fromPage("{\"type\":\"copy\"}");

        assertEquals("mine", clipboard(main));
    }

    @Test
    public void gameInfoWaitsForRequestAndCutoutAndReportsCutoutOnlyForListedMakers() throws Exception {
        // The maker must be one that Rom recognizes, or game_info carries no cutout.
        ShadowBuild.setManufacturer("Xiaomi");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A fixed device id, with the permission granted, lets the expected hash be computed here.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("860001");
        // The activity is only created, not started or resumed, and a get_game_info sent now gets
        // no reply yet.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        Harness.fromPage("{\"type\":\"get_game_info\"}");
        assertTrue(Harness.toPage().isEmpty());

        // Once started, resumed and visible, the held request is answered without being sent
        // again.
        controller.start().resume().visible();
        Harness.idle();

        JSONObject data = Harness.toPage().get(0).getJSONObject("data");
        // device_id is the MD5 of the MAC, the device id and the Android ID joined in that order,
        // worked out with MessageDigest rather than the app's signer.
        String ids = MsgTool.getAdresseMAC(main) + "860001" + MsgTool.getAndroidID(main);
        assertEquals(Harness.md5(ids), data.getString("device_id"));
        assertEquals("pulsdk", data.getString("platform"));
        assertEquals("1.0", data.getString("version"));
        // The app's build is expected to give version name 1.0 and version code 1.
        assertEquals(1, data.getInt("code"));
        // A listed maker gets a cutout field, 0 in this environment.
        assertEquals(0.0, data.getDouble("cutout"), 0.0);

        // With a maker that Rom does not list, the next reply leaves out cutout entirely instead
        // of sending 0.
        ShadowBuild.setManufacturer("Google");
        Harness.fromPage("{\"type\":\"get_game_info\"}");
        assertFalse(Harness.toPage().get(1).getJSONObject("data").has("cutout"));
    }

    @Test
    public void progressMovesBarAndHundredShowsReadyOnce() {
        MainActivity main = Harness.launch().get();
        ClipDrawable bar = (ClipDrawable) ((ImageView) main.findViewById(R.id.lx_pb_progress)).getDrawable();

        // Progress 50 is expected to give a ClipDrawable level of 4999, one short of half the
        // drawable's 10000 range, with the percent shown in the text.
        Harness.fromPage("{\"type\":\"update_res_progress\",\"data\":{\"progress\":50}}");
        assertEquals(4999, bar.getLevel());
        assertEquals("正在加载资源(50%)", tips(main));

        // The first 100 switches the text to ready_start; a second 100 shows the percent text
        // again, so the ready text appears only once.
        Harness.fromPage("{\"type\":\"update_res_progress\",\"data\":{\"progress\":100}}");
        assertEquals(main.getString(R.string.ready_start), tips(main));
        Harness.fromPage("{\"type\":\"update_res_progress\",\"data\":{\"progress\":100}}");
        assertEquals("正在加载资源(100%)", tips(main));
    }

    @Test
    public void showGameHidesCoverAfterHalfASecond() {
        MainActivity main = Harness.launch().get();
        Harness.fromPage("{\"type\":\"show_game\"}");

        // The cover is still visible 400 ms after show_game and GONE by 500 ms.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_bg).getVisibility());
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, main.findViewById(R.id.rl_bg).getVisibility());
    }

    @Test
    public void copyPutsTextOnClipboardAndCopyWithoutTextLeavesIt() {
        MainActivity main = Harness.launch().get();
        Harness.fromPage("{\"type\":\"copy\",\"data\":{\"text\":\"邀请码 ABC\"}}");
        assertEquals("邀请码 ABC", clipboard(main));

        // A copy whose data has no text leaves the clipboard as it was.
        Harness.fromPage("{\"type\":\"copy\",\"data\":{}}");
        assertEquals("邀请码 ABC", clipboard(main));
    }

    @Test
    public void backWhenLoggedInRunsChannelExitThroughOwnDialog() throws Exception {
        server = Harness.startServer();
        // loggedIn gets through the permission screen and the login against the server before the
        // back key is sent.
        MainActivity main = Harness.loggedIn("player1");

        // The first back opens the app's own exit confirm; confirming it opens a second dialog,
        // whose negative button cancels, so the activity keeps running and keeps its user info.
        Harness.fromPage("{\"type\":\"back_click\"}");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(confirm).getMessage().toString());
        Harness.click(confirm, AlertDialog.BUTTON_POSITIVE);
        Harness.click(AlertDialog.BUTTON_NEGATIVE);
        Harness.idle();
        assertFalse(main.isFinishing());
        assertTrue(ReflectionHelpers.getField(main, "mUserInfo") != null);

        // Second round: confirm, then the positive button of the next dialog opens a confirm with
        // a different message; accepting it finishes the activity and clears mUserInfo.
        Harness.fromPage("{\"type\":\"back_click\"}");
        Harness.click(AlertDialog.BUTTON_POSITIVE);
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要离开游戏吗？", shadowOf(quit).getMessage().toString());
        Harness.click(quit, AlertDialog.BUTTON_POSITIVE);
        Harness.idle();

        assertTrue(main.isFinishing());
        assertNull(ReflectionHelpers.getField(main, "mUserInfo"));
    }

    @Test
    public void backWhenNotLoggedInNeedsSecondPressToSendExit() throws Exception {
        Harness.launch();
        // Not logged in, the first back only shows a toast and sends nothing to the page.
        Harness.fromPage("{\"type\":\"back_click\"}");
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
        assertTrue(Harness.toPage().isEmpty());

        // The second back sends exit, the only message the page receives.
        Harness.fromPage("{\"type\":\"back_click\"}");
        assertEquals(List.of("exit"), Harness.typesToPage());
    }
}
