// Stand-in for Minecraft's NumericTag (host game): immutable number tag with conversions between number types.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    final Number value;

    NumericTag(Number value) { this.value = value; }

    public int m_7047_() { return value.intValue(); }
    public long m_7046_() { return value.longValue(); }
    public double m_7061_() { return value.doubleValue(); }
    public float m_7057_() { return value.floatValue(); }
    public byte m_7063_() { return value.byteValue(); }
    public int getAsInt() { return m_7047_(); }
    public long getAsLong() { return m_7046_(); }
    public double getAsDouble() { return m_7061_(); }
    public float getAsFloat() { return m_7057_(); }
    public byte getAsByte() { return m_7063_(); }
    public String m_7916_() { return value.toString(); }

    /**
     * Number.equals counts NaN equal to itself and 0.0 unlike -0.0; the game's DoubleTag and
     * FloatTag compare with ==.
     */
    public boolean equals(Object o) { return o != null && o.getClass() == getClass() && value.equals(((NumericTag) o).value); }
    public int hashCode() { return value.hashCode(); }

    public String toString() {
        return value + switch (getId()) {
            case TAG_BYTE -> "b";
            case TAG_LONG -> "L";
            case TAG_FLOAT -> "f";
            case TAG_DOUBLE -> "d";
            default -> "";
        };
    }
}
