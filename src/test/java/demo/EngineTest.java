/*
 * Checks how MainActivity drives the game engine it keeps in its private mPlugin field, which the
 * tests read by reflection. The tests cover the options, cache folder and view the engine starts
 * with, how lifecycle and intent calls reach both the engine and the SDK's channel, and what an
 * update-check result does with and without a network. Each test first resets the static SDK,
 * engine and MsgTool state, so an engine or channel left by an earlier test cannot carry over.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.RelativeLayout;

import com.qqy.xbdhd.aligames.R;
import com.talvavia.rhsdk.ShBSDK;
import com.talvavia.sdk.aligame.AligameSdk2;

import java.util.ArrayList;
import java.util.List;

import layaair.game.Market.GameEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * The channel, recording each lifecycle and intent call that reaches it.
     */
    static class RecordingChannel extends AligameSdk2 {
        /**
         * Holds the names in arrival order; lifecycleReachesEngineAndChannel compares the whole
         * list, so both order and duplicates count.
         */
        final List<String> calls = new ArrayList<>();

        /**
         * The overrides below never call super, so the channel's own handling of these calls does
         * not run; they only record.
         */
        RecordingChannel(Context context) {
            super(context);
        }

        @Override public void onStart(Activity a) { calls.add("start"); }
        @Override public void onRestart(Activity a) { calls.add("restart"); }
        @Override public void onResume(Activity a) { calls.add("resume"); }
        @Override public void onPause(Activity a) { calls.add("pause"); }
        @Override public void onStop(Activity a) { calls.add("stop"); }
        @Override public void onDestroy(Activity a) { calls.add("destroy"); }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode); }
        @Override public void onNewIntent(Intent intent) { calls.add("intent"); }
    }

    @Before
    public void setUp() {
        // Clears the singletons, the engine's script log and MsgTool's listener and user info,
        // because they are static and would otherwise survive into the next test.
        Harness.reset();
    }

    /**
     * A different object in mPlugin after an update check is how
     * updateCheckWithNetworkStartsEngineAgain tells that a new engine was started.
     */
    private static GameEngine engine(MainActivity main) {
        return ReflectionHelpers.getField(main, "mPlugin");
    }

    @Test
    public void engineStartsWithOptionsCacheFolderAndViewInContainer() {
        MainActivity main = Harness.launch().get();
        GameEngine engine = engine(main);

        // Expects localize off and a game URL ending in index.html; the engine's cache folder must
        // equal the activity's cache directory.
        assertEquals("false", engine.getOption("localize"));
        assertTrue(engine.getOption("gameUrl").endsWith("/index.html"));
        assertEquals(main.getCacheDir().getAbsolutePath(), engine.getCacheDir());
        // The engine's view must be the first child of the rl_egret container.
        assertEquals(engine.game_plugin_get_view(), ((RelativeLayout) main.findViewById(R.id.rl_egret)).getChildAt(0));
    }

    @Test
    public void lifecycleReachesEngineAndChannel() {
        ActivityController<MainActivity> controller = Harness.launch();
        MainActivity main = controller.get();
        RecordingChannel channel = new RecordingChannel(main);
        // Swaps in the recorder only after launch, so the launch's own start and resume are not
        // recorded and the list begins with the pause below.
        ReflectionHelpers.setField(ShBSDK.getInstance(), "channel", channel);

        // Engine state is checked midway: paused after pause, then running again after stop,
        // restart, resume and a new intent.
        controller.pause();
        assertEquals("paused", engine(main).getState());
        controller.stop().restart().resume().newIntent(new Intent());
        assertEquals("running", engine(main).getState());
        main.onActivityResult(7, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();

        assertEquals("destroyed", engine(main).getState());
        // Follows Android's order, in which restart comes before start when a stopped activity
        // returns; result 7 carries the request code given to onActivityResult, so the activity
        // must forward it.
        assertEquals(List.of("pause", "stop", "restart", "start", "resume", "intent", "result 7", "pause", "stop",
                "destroy"), channel.calls);
    }

    @Test
    public void updateCheckWithNetworkStartsEngineAgain() {
        MainActivity main = Harness.launch().get();
        GameEngine first = engine(main);

        // With the default active network, an update-check result starts a new engine.
        main.onActivityResult(MainActivity.AR_CHECK_UPDATE, Activity.RESULT_OK, null);

        assertNotSame(first, engine(main));
        // The container then holds two children, so the earlier engine view is not removed.
        assertEquals(2, ((RelativeLayout) main.findViewById(R.id.rl_egret)).getChildCount());
    }

    @Test
    public void updateCheckWithoutNetworkOffersSettingsOrFinishes() {
        MainActivity main = Harness.launch().get();
        // With no active network, the update check takes the path that shows a dialog.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        main.onActivityResult(MainActivity.AR_CHECK_UPDATE, Activity.RESULT_OK, null);
        // The positive button should start wireless settings for a result.
        Harness.click(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings;
        // Earlier starts, such as the permission screen from launch, are still queued, so the loop
        // skips ahead to the wireless settings intent; if none is queued, settings turns null and
        // the test fails.
        do {
            settings = shadowOf(main).getNextStartedActivityForResult();
        } while (!Settings.ACTION_WIRELESS_SETTINGS.equals(settings.intent.getAction()));
        // Settings must return under AR_CHECK_UPDATE, so that coming back from them runs the check
        // again.
        assertEquals(MainActivity.AR_CHECK_UPDATE, settings.requestCode);

        // Still offline on return, so the dialog appears again, and its negative button finishes
        // the activity.
        main.onActivityResult(MainActivity.AR_CHECK_UPDATE, Activity.RESULT_OK, null);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        Harness.click(again, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }
}
