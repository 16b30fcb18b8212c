// Stand-in for Minecraft's IntArrayTag (host game): NBT tag holding an int array (also used for UUIDs).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.StringJoiner;

/**
 * Implements only Tag here; the game's IntArrayTag extends CollectionTag, so it is also a list of
 * IntTag with get, set, add and remove.
 */
public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public int[] m_128648_() { return data; }
    public int[] getAsIntArray() { return m_128648_(); }

    static IntArrayTag read(DataInput in, NbtAccounter acc) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative int array length " + n);
        acc.accountBytes(16 + 4L * n);
        int[] data = new int[n];
        for (int i = 0; i < n; i++) data[i] = in.readInt();
        return new IntArrayTag(data);
    }

    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }

    public byte m_7060_() { return TAG_INT_ARRAY; }
    public IntArrayTag m_6426_() { return new IntArrayTag(data.clone()); }
    public IntArrayTag copy() { return m_6426_(); }
    public String m_7916_() { return toString(); }
    public boolean equals(Object o) { return o instanceof IntArrayTag a && Arrays.equals(data, a.data); }
    public int hashCode() { return Arrays.hashCode(data); }

    public String toString() {
        StringJoiner j = new StringJoiner(",", "[I;", "]");
        for (int v : data) j.add(String.valueOf(v));
        return j.toString();
    }
}
