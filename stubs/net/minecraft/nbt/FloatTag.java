// Stand-in for Minecraft's FloatTag (host game): immutable 32-bit float NBT tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private FloatTag(float value) { super(value); }

    public static FloatTag m_128566_(float value) { return new FloatTag(value); }
    public static FloatTag valueOf(float value) { return m_128566_(value); }

    static FloatTag read(DataInput in, NbtAccounter acc) throws IOException {
        acc.accountBytes(4);
        return valueOf(in.readFloat());
    }

    public void write(DataOutput out) throws IOException { out.writeFloat(getAsFloat()); }
    public byte m_7060_() { return TAG_FLOAT; }
    public FloatTag m_6426_() { return this; }
    public FloatTag copy() { return m_6426_(); }
}
