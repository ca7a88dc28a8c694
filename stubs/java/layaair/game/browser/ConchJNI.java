/*
 * Stand-in for the LayaAir engine's JavaScript entry. There is no page here: each script is kept,
 * in order, where a run can read it.
 */
package layaair.game.browser;

import java.util.ArrayList;
import java.util.List;

public class ConchJNI {
    private static final List<String> scripts = new ArrayList<>();

    public static synchronized void RunJS(String script) {
        scripts.add(script);
    }

    /**
     * The scripts run so far, oldest first.
     */
    public static synchronized List<String> getScripts() {
        return new ArrayList<>(scripts);
    }
}
