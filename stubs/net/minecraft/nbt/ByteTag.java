// Stand-in for Minecraft's ByteTag (host game): immutable 8-bit integer NBT tag, also used for booleans.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private ByteTag(byte value) { super(value); }

    /**
     * A new tag is made on every call, while Minecraft hands out cached instances for all 256 byte
     * values.
     */
    public static ByteTag m_128266_(byte value) { return new ByteTag(value); }
    public static ByteTag valueOf(byte value) { return m_128266_(value); }
    public static ByteTag m_128273_(boolean value) { return valueOf((byte) (value ? 1 : 0)); }
    public static ByteTag valueOf(boolean value) { return m_128273_(value); }

    static ByteTag read(DataInput in, NbtAccounter acc) throws IOException {
        acc.accountBytes(1);
        return valueOf(in.readByte());
    }

    public void write(DataOutput out) throws IOException { out.writeByte(getAsByte()); }
    public byte m_7060_() { return TAG_BYTE; }
    public ByteTag m_6426_() { return this; }
    public ByteTag copy() { return m_6426_(); }
}
