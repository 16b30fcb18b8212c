// Stand-in for Minecraft's ListTag (host game): ordered NBT list whose elements all share one tag type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() {}

    static ListTag read(DataInput in, NbtAccounter acc, int depth) throws IOException {
        byte type = in.readByte();
        int n = in.readInt();
        if (n < 0 || type == TAG_END && n > 0) throw new IOException("Malformed list of type " + type + ", size " + n);
        acc.accountBytes(24 + 4L * n);
        ListTag tag = new ListTag();
        tag.type = type;
        for (int i = 0; i < n; i++) tag.list.add(CompoundTag.readTag(type, in, acc, depth + 1));
        return tag;
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    private Tag checked(Tag t) {
        byte id = t.getId();
        if (list.isEmpty()) type = id;
        else if (id != type) throw new UnsupportedOperationException("Trying to add tag of type " + id + " to list of " + type);
        return t;
    }

    private Tag at(int i) { return i >= 0 && i < list.size() ? list.get(i) : null; }

    public Tag get(int i) { return list.get(i); }
    public Tag set(int i, Tag t) { return list.set(i, checked(t)); }
    public void add(int i, Tag t) { list.add(i, checked(t)); }
    /**
     * Type is kept after the last element goes; the game resets it to TAG_END.
     */
    public Tag remove(int i) { return list.remove(i); }
    public int size() { return list.size(); }
    public byte getElementType() { return type; }

    /**
     * Non-string elements give "" here; the game returns their toString.
     */
    public String m_128778_(int i) { return at(i) instanceof StringTag s ? s.getAsString() : ""; }
    public CompoundTag m_128728_(int i) { return at(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    /**
     * Any number type is read here; the game's getDouble, getFloat and getInt give 0 unless the
     * element is exactly that type.
     */
    public double m_128772_(int i) { return at(i) instanceof NumericTag n ? n.getAsDouble() : 0; }
    public float m_128775_(int i) { return at(i) instanceof NumericTag n ? n.getAsFloat() : 0; }
    public int m_128763_(int i) { return at(i) instanceof NumericTag n ? n.getAsInt() : 0; }
    public String getString(int i) { return m_128778_(i); }
    public CompoundTag getCompound(int i) { return m_128728_(i); }
    public double getDouble(int i) { return m_128772_(i); }
    public float getFloat(int i) { return m_128775_(i); }
    public int getInt(int i) { return m_128763_(i); }

    public byte m_7060_() { return TAG_LIST; }
    public String m_7916_() { return toString(); }

    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        copy.type = type;
        for (Tag t : list) copy.list.add(t.copy());
        return copy;
    }

    public ListTag copy() { return m_6426_(); }

    public String toString() {
        StringJoiner j = new StringJoiner(",", "[", "]");
        for (Tag t : list) j.add(t.toString());
        return j.toString();
    }
}
