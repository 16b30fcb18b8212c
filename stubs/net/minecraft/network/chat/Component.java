// Stand-in for Minecraft's Component (host game): literal or translatable chat text.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

public final class Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String text;
    private final String key;
    private final Object[] args;

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** literal */
    public static Component m_237113_(String text) { return new Component(text, null, new Object[0]); }
    /** translatable */
    public static Component m_237115_(String key) { return new Component(null, key, new Object[0]); }
    /** translatable with arguments */
    public static Component m_237110_(String key, Object... args) { return new Component(null, key, args.clone()); }

    public String getKey() { return key; }

    /** The text, with a translation's %s / %1$s placeholders filled from its arguments. */
    public String getString() {
        if (key == null) return text;
        String pattern = Language.getOrDefault(key);
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String value;
            if (m.group(2).equals("%")) {
                value = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An argument index past the end gives "" here; the game then shows the translated
                // pattern unfilled.
                Object arg = index < args.length ? args[index] : "";
                value = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    @Override public String toString() { return key == null ? text : key + Arrays.toString(args); }
}
