// Stand-in for Minecraft's StringTag (host game): immutable text NBT tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = Objects.requireNonNull(value, "Null string not allowed"); }

    public static StringTag m_129297_(String value) { return new StringTag(value); }
    public static StringTag valueOf(String value) { return m_129297_(value); }

    static StringTag read(DataInput in, NbtAccounter acc) throws IOException {
        String s = in.readUTF();
        acc.accountBytes(28 + 2L * s.length());
        return valueOf(s);
    }

    /**
     * Always double quotes here; the game switches to single quotes when the text holds a double
     * quote.
     */
    static String quote(String s) { return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }

    public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    public byte m_7060_() { return TAG_STRING; }
    public StringTag m_6426_() { return this; }
    public StringTag copy() { return m_6426_(); }
    public String m_7916_() { return value; }
    public boolean equals(Object o) { return o instanceof StringTag s && value.equals(s.value); }
    public int hashCode() { return value.hashCode(); }
    public String toString() { return quote(value); }
}
