// Stand-in for Minecraft's FriendlyByteBuf (host game): growable packet buffer with varints, strings and NBT.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.Tag;

public class FriendlyByteBuf {
    private byte[] data;
    private int readerIndex, writerIndex;

    public FriendlyByteBuf() { data = new byte[64]; }

    public FriendlyByteBuf(byte[] data) {
        this.data = data.clone();
        writerIndex = data.length;
    }

    private void ensure(int n) {
        if (writerIndex + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n));
    }

    private void need(int n) {
        if (n > writerIndex - readerIndex) {
            throw new IndexOutOfBoundsException("Need " + n + " bytes, only " + readableBytes() + " readable");
        }
    }

    public FriendlyByteBuf writeByte(int value) {
        ensure(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        need(1);
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeInt(int v) { return writeByte(v >>> 24).writeByte(v >>> 16).writeByte(v >>> 8).writeByte(v); }

    public int readInt() {
        need(4);
        return (readByte() & 0xFF) << 24 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | readByte() & 0xFF;
    }

    public FriendlyByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    public int readableBytes() { return writerIndex - readerIndex; }
    public byte[] array() { return Arrays.copyOf(data, writerIndex); }
    public int readerIndex() { return readerIndex; }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int m_130242_() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = readByte();
            value |= (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) return value;
        }
        throw new RuntimeException("VarInt too big");
    }

    public FriendlyByteBuf m_130070_(String value) { return m_130072_(value, 32767); }

    public FriendlyByteBuf m_130072_(String value, int maxLength) {
        // This stub throws a plain RuntimeException, where the game throws Netty's
        // EncoderException.
        if (value.length() > maxLength) {
            throw new RuntimeException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        return m_130130_(bytes.length).writeBytes(bytes);
    }

    public String m_130277_() { return m_130136_(32767); }

    public String m_130136_(int maxLength) {
        int n = m_130242_();
        long maxBytes = 3L * maxLength;
        // This stub throws a plain RuntimeException, where the game throws Netty's
        // DecoderException for a bad length.
        if (n < 0 || n > maxBytes) throw new RuntimeException("The received encoded string length is invalid (" + n + ", max " + maxBytes + ")");
        need(n);
        String value = new String(data, readerIndex, n, StandardCharsets.UTF_8);
        readerIndex += n;
        if (value.length() > maxLength) {
            throw new RuntimeException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) return writeByte(Tag.TAG_END);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeByte(Tag.TAG_COMPOUND);
            tag.write(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return writeBytes(bytes.toByteArray());
    }

    public CompoundTag m_130260_() { return m_130081_(new NbtAccounter(2097152L)); }

    public CompoundTag m_130081_(NbtAccounter accounter) {
        byte type = readByte();
        if (type == Tag.TAG_END) return null;
        if (type != Tag.TAG_COMPOUND) throw new RuntimeException("Root tag must be a compound, was type " + type);
        ByteArrayInputStream bytes = new ByteArrayInputStream(data, readerIndex, writerIndex - readerIndex);
        try {
            CompoundTag tag = CompoundTag.read(new DataInputStream(bytes), accounter);
            readerIndex = writerIndex - bytes.available();
            return tag;
        } catch (EOFException e) {
            throw new IndexOutOfBoundsException("NBT data ends early");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FriendlyByteBuf writeVarInt(int value) { return m_130130_(value); }
    public int readVarInt() { return m_130242_(); }
    public FriendlyByteBuf writeUtf(String value) { return m_130070_(value); }
    public FriendlyByteBuf writeUtf(String value, int maxLength) { return m_130072_(value, maxLength); }
    public String readUtf() { return m_130277_(); }
    public String readUtf(int maxLength) { return m_130136_(maxLength); }
    public FriendlyByteBuf writeNbt(CompoundTag tag) { return m_130079_(tag); }
    public CompoundTag readNbt() { return m_130260_(); }
    public CompoundTag readNbt(NbtAccounter accounter) { return m_130081_(accounter); }
}
