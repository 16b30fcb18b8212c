// Stand-in for Minecraft's Language (host game): en_us translations read from assets/<namespace>/lang on the classpath.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Language {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    private Language() {}

    /** Loads assets/<namespace>/lang/en_us.json for each namespace that has one. */
    public static synchronized void load(Iterable<String> namespaces) {
        for (String ns : namespaces) {
            try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + ns + "/lang/en_us.json")) {
                if (in == null) continue;
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                json.entrySet().forEach(e -> TRANSLATIONS.put(e.getKey(), e.getValue().getAsString()));
            } catch (Exception e) {
                throw new IllegalStateException("Bad language file for " + ns, e);
            }
        }
    }

    /**
     * Static here, while Minecraft reaches this through Language.getInstance(); in both, a missing
     * key gives back the key itself.
     */
    public static synchronized String getOrDefault(String key) { return TRANSLATIONS.getOrDefault(key, key); }
}
