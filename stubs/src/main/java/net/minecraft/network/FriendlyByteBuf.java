package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Minecraft's packet buffer over Netty's ByteBuf: UTF strings (VarInt byte length,
 * at most 32767 characters), int, long, boolean, VarInt and enum ordinal.
 */
public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    /**
     * Wraps the buffer; Minecraft's FriendlyByteBuf itself extends ByteBuf, so only the methods
     * below exist here.
     */
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public void writeUtf(String text) {
        if (text.length() > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
    }

    public String readUtf() {
        int length = readVarInt();
        if (length < 0 || length > MAX_STRING_LENGTH * 3 || length > source.readableBytes()) {
            throw new IllegalStateException("Bad string length " + length);
        }
        String text = source.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (text.length() > MAX_STRING_LENGTH) {
            throw new IllegalStateException("String too long (" + text.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        }
        return text;
    }

    public void writeInt(int value) {
        source.writeInt(value);
    }

    public int readInt() {
        return source.readInt();
    }

    public void writeLong(long value) {
        source.writeLong(value);
    }

    public long readLong() {
        return source.readLong();
    }

    public void writeBoolean(boolean value) {
        source.writeBoolean(value);
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public void writeEnum(Enum<?> value) {
        writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public int readableBytes() {
        return source.readableBytes();
    }
}
