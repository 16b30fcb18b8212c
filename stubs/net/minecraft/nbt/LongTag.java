// Stand-in for Minecraft's LongTag (host game): immutable 64-bit integer NBT tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private LongTag(long value) { super(value); }

    public static LongTag m_128882_(long value) { return new LongTag(value); }
    /**
     * Always new here; the game reuses cached small values, so use equals.
     */
    public static LongTag valueOf(long value) { return m_128882_(value); }

    static LongTag read(DataInput in, NbtAccounter acc) throws IOException {
        acc.accountBytes(8);
        return valueOf(in.readLong());
    }

    public void write(DataOutput out) throws IOException { out.writeLong(getAsLong()); }
    public byte m_7060_() { return TAG_LONG; }
    public LongTag m_6426_() { return this; }
    public LongTag copy() { return m_6426_(); }
}
