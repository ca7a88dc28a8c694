/*
 * Drives one whole session and prints what appears, for a person to read; it asserts nothing. Each
 * printed line is tagged screen, dialog, toast, from page or to page. The page messages go in the
 * order a loading game sends them, and after each one the page log is printed again from a running
 * index, so each message prints once.
 */
package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qqy.xbdhd.aligames.R;
import com.talvavia.rhsdk.ShBSDK;
import com.talvavia.rhsdk.real.ui.activity.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * Starts the program under Robolectric: MainActivity with the SDK server stand-in, as a player
 * would go through it: the permission screen (granted), the channel's login with the account of
 * -Daccount (player1 by default), then the page loads and starts. Prints each screen and dialog
 * that opens and each message handed to the page. Run by name; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Counts the page messages already printed; toPage returns every message since reset, so
     * printPage starts from this index to print only the new ones.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        // Reset runs here because this class has no @Before method, unlike the tests.
        Harness.reset();
        SdkServer server = Harness.startServer();
        // The finally stops the server even when a wait times out or a view lookup throws.
        try {
            MainActivity main = Harness.launch().get();
            printMain(main);
            PermissionActivity permission = Harness.permissionScreen(main, true).get();
            System.out.println("[screen] PermissionActivity: " + text(permission, R.id.shunbsdk_permission_tview_msg)
                    + " [" + text(permission, R.id.shunbsdk_permission_btn_cancel) + "] ["
                    + text(permission, R.id.shunbsdk_permission_btn_toshow) + "]; granted, finished: " + permission.isFinishing());
            printDialog();
            Harness.typeAccount(System.getProperty("account", "player1"));
            // Stops waiting on either a login or any toast, so a failed login prints its toast
            // instead of hanging; waitFor still fails after 500 tries 20 ms apart, about ten
            // seconds.
            Harness.waitFor("login", () -> ShBSDK.getInstance().isLogin() || ShadowToast.getLatestToast() != null);
            printMain(main);
            printPage();
            // Sends get_game_info, game_start, progress 100 and show_game in that order; MsgTool
            // keeps any user info until game_start arrives, so it can reach the page only after
            // the second message.
            for (String message : new String[]{"{\"type\":\"get_game_info\"}", "{\"type\":\"game_start\"}",
                    "{\"type\":\"update_res_progress\",\"data\":{\"progress\":100}}", "{\"type\":\"show_game\"}"}) {
                System.out.println("[from page] " + message);
                Harness.fromPage(message);
                printPage();
            }
            // 600 ms of main-looper time covers the delay after show_game before the cover hides,
            // so the last print shows the final screen.
            shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            printMain(main);
        } finally {
            server.stop();
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String shown(android.app.Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    private static void printMain(MainActivity main) {
        System.out.println("[screen] MainActivity: loading cover " + shown(main, R.id.rl_bg) + ", text \""
                + text(main, R.id.textView) + "\", tips " + shown(main, R.id.rl_tips) + ", progress bar "
                + shown(main, R.id.rl_progressbar) + "; logged in: " + ShBSDK.getInstance().isLogin());
        // The latest toast is whatever was shown last, so the same toast can print again with each
        // later screen.
        if (ShadowToast.getLatestToast() != null) System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
    }

    private static void printDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Prints only an AlertDialog that is still showing, using its title when set and its
        // message otherwise.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
            Button ok = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            System.out.println("[dialog] " + (shadow.getTitle() != null ? shadow.getTitle() : shadow.getMessage()) + " [" + ok.getText() + "]");
        }
    }

    private void printPage() throws Exception {
        java.util.List<org.json.JSONObject> messages = Harness.toPage();
        for (; printed < messages.size(); printed++) System.out.println("[to page] " + messages.get(printed));
    }
}
