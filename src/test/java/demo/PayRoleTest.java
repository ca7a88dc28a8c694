package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvavia.rhsdk.ShBSDK;
import com.talvavia.rhsdk.ShunbSdkListener;
import com.talvavia.rhsdk.entity.PayResult;
import com.talvavia.rhsdk.real.BaseT3Sdk;

import java.util.ArrayList;
import java.util.List;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;
import luoxiang.MsgTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayRoleTest {
    /**
     * Carries every key the role upload reads, and one test drops sex from it. JSON numbers here,
     * such as roleId 9001, are expected back as strings.
     */
    private static final String ROLE = "{\"type\":\"user_info\",\"data\":{\"roleId\":9001,\"roleName\":\"剑客\","
            + "\"roleLevel\":35,\"serverId\":3,\"serverName\":\"三区\",\"wing\":120,\"vip\":2,\"allianceName\":\"青云\","
            + "\"allianceID\":77,\"power\":45678,\"type\":\"enter\",\"sex\":1,\"createTime\":\"1690000000\","
            + "\"upgradeTime\":\"1700000000\"}}";
    /**
     * Price 6 and a sign are present, so this order gets past the checks that the second test
     * trips.
     */
    private static final String PAY = "{\"orderid\":\"o-1\",\"name\":\"60钻石\",\"price\":\"6\",\"sign\":\"s1\",\"ext\":\"x\",\"token\":\"t\"}";
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        server = Harness.startServer();
        Harness.loggedIn("player1");
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends a pay message and records what reaches MainActivity's pay listener.
     */
    private static List<PayResult> pay(String data) {
        MsgTool.msgToNative("{\"type\":\"pay\",\"data\":" + data + "}");
        // The listener is wrapped only after the message is sent, so only results delivered later,
        // during Harness.idle, are recorded. If the channel has no payListener, nothing is wrapped
        // and the list stays empty.
        BaseT3Sdk channel = ReflectionHelpers.getField(ShBSDK.getInstance(), "channel");
        final ShunbSdkListener.PayListener game = ReflectionHelpers.getField(channel, "payListener");
        final List<PayResult> results = new ArrayList<>();
        if (game != null) {
            // Records each result and still forwards it, so the game's own listener keeps handling
            // it.
            ReflectionHelpers.setField(channel, "payListener", (ShunbSdkListener.PayListener) result -> {
                results.add(result);
                game.onPayCallback(result);
            });
        }
        Harness.idle();
        return results;
    }

    @Test
    public void payReachesChannelWhichAnswersUnpaid() {
        List<PayResult> results = pay(PAY);

        assertEquals(1, results.size());
        // The stub answers pay with event 8, and the game receives that as a failed, cancelled
        // result with no toast.
        assertFalse(results.get(0).isSeccuss());
        assertEquals("支付已取消", results.get(0).getErrorMsg());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payBelowOneYuanOrWithoutSignReachesNoResult() {
        // Price 0.5 is below one yuan and is stopped with a toast. The order without a sign gets
        // neither a result nor a toast.
        assertTrue(pay("{\"orderid\":\"o-2\",\"name\":\"n\",\"price\":\"0.5\",\"sign\":\"s\",\"ext\":\"x\",\"token\":\"t\"}").isEmpty());
        assertEquals("至少一元人民币", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        assertTrue(pay("{\"orderid\":\"o-3\",\"name\":\"n\",\"price\":\"6\",\"ext\":\"x\",\"token\":\"t\"}").isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payThatChannelRefusesAtOnceReachesGameAsFailure() {
        // Relaunching without the permission screen leaves the stub uninitialized, so its check
        // throws AliNotInitException. That exception is logged under tag xxx as a fail result, and
        // the test reads the last such line.
        Harness.reset();
        Harness.launch();
        ShadowLog.clear();

        pay(PAY);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("xxx");
        assertEquals(" sb 支付:PayResult{state=fail, errorMsg=cn.gundam.sdk.shell.exception.AliNotInitException: sdk not init}",
                logs.get(logs.size() - 1).msg);
    }

    @Test
    public void roleFromPageIsUploadedToChannel() {
        Harness.fromPage(ROLE);

        // Page keys are renamed for the channel: serverId becomes zoneId, serverName becomes
        // zoneName, and createTime becomes roleCTime.
        SDKParams role = UCGameSdk.defaultSdk().getLastRoleData();
        assertEquals("9001", role.get("roleId"));
        assertEquals("剑客", role.get("roleName"));
        assertEquals("35", role.get("roleLevel"));
        assertEquals("1690000000", role.get("roleCTime"));
        assertEquals("3", role.get("zoneId"));
        assertEquals("三区", role.get("zoneName"));
    }

    @Test
    public void roleMessageMissingAKeyUploadsNothing() {
        Harness.fromPage(ROLE.replace("\"sex\":1,", ""));

        // With sex removed, nothing is submitted, so the stub's last role data stays null.
        assertNull(UCGameSdk.defaultSdk().getLastRoleData());
    }
}
