/*
 * Stand-in for the LayaAir engine's config: the properties of config.ini, and the network check
 * switch that its CheckNetwork key sets (on unless the key is 0).
 */
package layaair.game.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class config {
    private static config instance;

    public boolean m_bCheckNetwork = true;
    private final Properties properties = new Properties();

    public static synchronized config GetInstance() {
        if (instance == null) {
            instance = new config();
        }
        return instance;
    }

    public void init(InputStream inputStream) {
        properties.clear();
        if (inputStream != null) {
            try (InputStream in = inputStream) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        m_bCheckNetwork = !"0".equals(properties.getProperty("CheckNetwork", "1").trim());
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue).trim();
    }
}
