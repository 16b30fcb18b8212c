// Stand-in for Minecraft's IntTag (host game): immutable 32-bit integer NBT tag.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private IntTag(int value) { super(value); }

    public static IntTag m_128679_(int value) { return new IntTag(value); }
    /**
     * Always new here; the game reuses cached small values, so use equals.
     */
    public static IntTag valueOf(int value) { return m_128679_(value); }

    static IntTag read(DataInput in, NbtAccounter acc) throws IOException {
        acc.accountBytes(4);
        return valueOf(in.readInt());
    }

    public void write(DataOutput out) throws IOException { out.writeInt(getAsInt()); }
    public byte m_7060_() { return TAG_INT; }
    public IntTag m_6426_() { return this; }
    public IntTag copy() { return m_6426_(); }
}
