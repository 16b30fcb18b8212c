// Stand-in for Minecraft's DoubleTag (host game): immutable 64-bit float NBT tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private DoubleTag(double value) { super(value); }

    public static DoubleTag m_128500_(double value) { return new DoubleTag(value); }
    public static DoubleTag valueOf(double value) { return m_128500_(value); }

    static DoubleTag read(DataInput in, NbtAccounter acc) throws IOException {
        acc.accountBytes(8);
        return valueOf(in.readDouble());
    }

    public void write(DataOutput out) throws IOException { out.writeDouble(getAsDouble()); }
    public byte m_7060_() { return TAG_DOUBLE; }
    public DoubleTag m_6426_() { return this; }
    public DoubleTag copy() { return m_6426_(); }
}
