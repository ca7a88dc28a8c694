/*
 * Answers what the game engine asks of the app.
 */
package demo;

import android.app.Activity;

import layaair.game.IMarket.IPluginRuntimeProxy;

public class RuntimeProxy implements IPluginRuntimeProxy {
    private final Activity activity;

    public RuntimeProxy(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String getCacheDir() {
        return activity.getCacheDir().getAbsolutePath();
    }
}
