/*
 * Stand-in for the LayaAir game engine (a whole engine, not rebuilt here). It keeps its options,
 * asks the runtime proxy for the cache folder at init, shows a plain view, and records its
 * pause/resume/destroy state so that a run can read it. It runs no game.
 */
package layaair.game.Market;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {
    private final Context context;
    private final Map<String, String> options = new HashMap<>();
    private IPluginRuntimeProxy proxy;
    private View view;
    private String cacheDir;
    private String state = "created";

    public GameEngine(Context context) {
        this.context = context;
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        options.put(key, value);
    }

    @Override
    public void game_plugin_init(int threadMode) {
        cacheDir = proxy.getCacheDir();
        view = new View(context);
        view.setBackgroundColor(Color.BLACK);
        state = "running";
    }

    @Override
    public View game_plugin_get_view() {
        return view;
    }

    @Override
    public void game_plugin_onPause() {
        state = "paused";
    }

    @Override
    public void game_plugin_onResume() {
        state = "running";
    }

    @Override
    public void game_plugin_onDestory() {
        state = "destroyed";
    }

    public String getOption(String key) {
        return options.get(key);
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public String getState() {
        return state;
    }
}
