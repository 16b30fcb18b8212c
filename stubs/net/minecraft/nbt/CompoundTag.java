// Stand-in for Minecraft's CompoundTag (host game): insertion-ordered map of named NBT tags.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public static CompoundTag read(DataInput in, NbtAccounter acc) throws IOException { return read(in, acc, 0); }

    static CompoundTag read(DataInput in, NbtAccounter acc, int depth) throws IOException {
        acc.accountBytes(40);
        CompoundTag tag = new CompoundTag();
        for (byte type; (type = in.readByte()) != TAG_END; ) {
            String key = in.readUTF();
            acc.accountBytes(28 + 2L * key.length());
            tag.tags.put(key, readTag(type, in, acc, depth + 1));
        }
        return tag;
    }

    static Tag readTag(int type, DataInput in, NbtAccounter acc, int depth) throws IOException {
        if (depth > 512) throw new RuntimeException("Tried to read NBT tag with too high complexity, depth > 512");
        acc.accountBytes(8);
        return switch (type) {
            case TAG_BYTE -> ByteTag.read(in, acc);
            case TAG_INT -> IntTag.read(in, acc);
            case TAG_LONG -> LongTag.read(in, acc);
            case TAG_FLOAT -> FloatTag.read(in, acc);
            case TAG_DOUBLE -> DoubleTag.read(in, acc);
            case TAG_STRING -> StringTag.read(in, acc);
            case TAG_INT_ARRAY -> IntArrayTag.read(in, acc);
            case TAG_LIST -> ListTag.read(in, acc, depth);
            case TAG_COMPOUND -> read(in, acc, depth);
            // Short, byte-array and long-array tags end here in this IOException, unlike
            // Minecraft, which reads every NBT tag type.
            default -> throw new IOException("Unsupported NBT tag type " + type);
        };
    }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    public Tag m_128365_(String key, Tag value) { return tags.put(key, Objects.requireNonNull(value)); }
    public void m_128359_(String key, String value) { tags.put(key, StringTag.valueOf(value)); }
    public void m_128405_(String key, int value) { tags.put(key, IntTag.valueOf(value)); }
    public void m_128379_(String key, boolean value) { tags.put(key, ByteTag.valueOf(value)); }
    public void m_128344_(String key, byte value) { tags.put(key, ByteTag.valueOf(value)); }
    public void m_128356_(String key, long value) { tags.put(key, LongTag.valueOf(value)); }
    public void m_128350_(String key, float value) { tags.put(key, FloatTag.valueOf(value)); }
    public void m_128347_(String key, double value) { tags.put(key, DoubleTag.valueOf(value)); }

    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits(), least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public Tag put(String key, Tag value) { return m_128365_(key, value); }
    public void putString(String key, String value) { m_128359_(key, value); }
    public void putInt(String key, int value) { m_128405_(key, value); }
    public void putBoolean(String key, boolean value) { m_128379_(key, value); }
    public void putUUID(String key, UUID value) { m_128362_(key, value); }
    public void putByte(String key, byte value) { m_128344_(key, value); }
    public void putLong(String key, long value) { m_128356_(key, value); }
    public void putFloat(String key, float value) { m_128350_(key, value); }
    public void putDouble(String key, double value) { m_128347_(key, value); }

    public Tag m_128423_(String key) { return tags.get(key); }
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }
    public int m_128451_(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsInt() : 0; }
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }
    public byte m_128445_(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsByte() : 0; }
    public long m_128454_(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsLong() : 0; }
    public float m_128457_(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsFloat() : 0; }
    public double m_128459_(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsDouble() : 0; }
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public UUID m_128342_(String key) {
        if (!m_128403_(key)) return new UUID(0, 0);
        int[] a = ((IntArrayTag) tags.get(key)).getAsIntArray();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public ListTag m_128437_(String key, int elementType) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType) ? l : new ListTag();
    }

    public Tag get(String key) { return m_128423_(key); }
    public String getString(String key) { return m_128461_(key); }
    public int getInt(String key) { return m_128451_(key); }
    public boolean getBoolean(String key) { return m_128471_(key); }
    public UUID getUUID(String key) { return m_128342_(key); }
    public byte getByte(String key) { return m_128445_(key); }
    public long getLong(String key) { return m_128454_(key); }
    public float getFloat(String key) { return m_128457_(key); }
    public double getDouble(String key) { return m_128459_(key); }
    public CompoundTag getCompound(String key) { return m_128469_(key); }
    public ListTag getList(String key, int elementType) { return m_128437_(key, elementType); }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public boolean m_128425_(String key, int type) {
        int id = m_128435_(key);
        return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 4; }
    public byte m_128435_(String key) { Tag t = tags.get(key); return t == null ? TAG_END : t.getId(); }
    public boolean m_128456_() { return tags.isEmpty(); }
    public void m_128473_(String key) { tags.remove(key); }
    public Set<String> m_128431_() { return tags.keySet(); }
    public int m_128440_() { return tags.size(); }

    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag c && m_128425_(e.getKey(), TAG_COMPOUND)) m_128469_(e.getKey()).m_128391_(c);
            else tags.put(e.getKey(), e.getValue().copy());
        }
        return this;
    }

    public boolean contains(String key) { return m_128441_(key); }
    public boolean contains(String key, int type) { return m_128425_(key, type); }
    public boolean hasUUID(String key) { return m_128403_(key); }
    public byte getTagType(String key) { return m_128435_(key); }
    public boolean isEmpty() { return m_128456_(); }
    public void remove(String key) { m_128473_(key); }
    public Set<String> getAllKeys() { return m_128431_(); }
    public int size() { return m_128440_(); }
    public CompoundTag merge(CompoundTag other) { return m_128391_(other); }

    public byte m_7060_() { return TAG_COMPOUND; }
    public String m_7916_() { return toString(); }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    public CompoundTag copy() { return m_6426_(); }
    public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }
    public int hashCode() { return tags.hashCode(); }

    public String toString() {
        StringJoiner j = new StringJoiner(",", "{", "}");
        tags.forEach((k, v) -> j.add((k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)) + ":" + v));
        return j.toString();
    }
}
