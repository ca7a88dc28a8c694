package demo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.talvavia.rhsdk.ShBSDK;
import com.talvavia.rhsdk.real.RealShBSDK;
import com.talvavia.rhsdk.real.business.ServerApi;
import com.talvavia.rhsdk.real.ui.activity.PermissionActivity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.uc.gamesdk.UCGameSdk;
import layaair.game.browser.ConchJNI;
import layaair.game.config.config;
import luoxiang.MsgTool;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import sdkserver.SdkServer;

/**
 * Runs the program as it joins itself: MainActivity, the permission screen, the channel's
 * dialogs and the SDK server stand-in, with the page's part played through MsgTool's entry.
 */
final class Harness {
    static final String SCRIPT_START = "window.msgToWeb(";

    private Harness() {
    }

    /**
     * Drops what earlier runs left in the singletons and the page's script log.
     */
    static void reset() {
        for (Class<?> c : new Class<?>[]{ShBSDK.class, RealShBSDK.class, ServerApi.class, UCGameSdk.class, config.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ((List<?>) ReflectionHelpers.getStaticField(ConchJNI.class, "scripts")).clear();
        MsgTool.destroy();
    }

    static Bundle metaData() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
    }

    /**
     * The SDK server stand-in at the manifest's URL, with its app key.
     */
    static SdkServer startServer() throws Exception {
        Bundle meta = metaData();
        return new SdkServer(meta.getString("TALVAVIA_SDK_SERVER_URL"), meta.getString("TALVAVIA_SDK_APP_KEY"));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Opens the permission screen that the SDK asked for, with the permission granted or not.
     */
    static ActivityController<PermissionActivity> permissionScreen(MainActivity main, boolean granted) {
        Intent request = shadowOf(main).getNextStartedActivity();
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<PermissionActivity> screen = Robolectric.buildActivity(PermissionActivity.class, request).setup();
        idle();
        return screen;
    }

    /**
     * Answers the channel's open login dialog with the account.
     */
    static void typeAccount(String account) {
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(login).getView()).setText(account);
        click(login, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Presses a button of the latest dialog, or of the one given; the dialog runs it posted.
     */
    static void click(int button) {
        click((AlertDialog) ShadowDialog.getLatestDialog(), button);
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * MainActivity launched, permission granted, and the account logged in through the server.
     */
    static MainActivity loggedIn(String account) throws InterruptedException {
        MainActivity main = launch().get();
        permissionScreen(main, true);
        typeAccount(account);
        waitFor("login", () -> ShBSDK.getInstance().isLogin());
        return main;
    }

    /**
     * MD5 of the text as lowercase hex, worked out here apart from the program's own signing.
     */
    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    static void fromPage(String message) {
        MsgTool.msgToNative(message);
        idle();
    }

    /**
     * The messages handed to the page so far, oldest first.
     */
    static List<JSONObject> toPage() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (String script : ConchJNI.getScripts()) {
            String literal = script.substring(SCRIPT_START.length(), script.length() - 1);
            messages.add(new JSONObject((String) new JSONTokener(literal).nextValue()));
        }
        return messages;
    }

    static List<String> typesToPage() throws Exception {
        List<String> types = new ArrayList<>();
        for (JSONObject message : toPage()) types.add(message.getString("type"));
        return types;
    }
}
