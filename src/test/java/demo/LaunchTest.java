/*
 * Checks what MainActivity shows right after launch: the loading cover with the SDK-init text, the
 * tips and progress bar hidden, and the engine's view first in the rl_egret container. The first
 * activity it starts must be the permission screen, asking for READ_PHONE_STATE.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qqy.xbdhd.aligames.R;
import com.talvavia.rhsdk.real.ui.activity.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import layaair.game.IMarket.IPlugin;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        // Clears the static SDK, engine and MsgTool state that other tests leave behind.
        Harness.reset();
    }

    @Test
    public void launchShowsLoadingCoverOverEngineViewAndAsksForPermission() {
        MainActivity main = Harness.launch().get();

        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_bg).getVisibility());
        assertEquals(main.getString(R.string.init_sdk), ((TextView) main.findViewById(R.id.textView)).getText().toString());
        // Tips and progress bar are INVISIBLE rather than GONE, so they keep their space in the
        // layout.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_tips).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_progressbar).getVisibility());
        IPlugin engine = ReflectionHelpers.getField(main, "mPlugin");
        RelativeLayout container = main.findViewById(R.id.rl_egret);
        assertSame(engine.game_plugin_get_view(), container.getChildAt(0));

        // getNextStartedActivity returns the oldest queued start, so the permission request has to
        // be the first activity MainActivity starts.
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        // Only the first entry of the requested-permissions array is checked.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                request.getStringArrayExtra(PermissionActivity.KEY_REQUEST_PERMISSIONS)[0]);
    }
}
