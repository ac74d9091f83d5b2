// Stand-in for Minecraft 1.20.1's FriendlyByteBuf: Netty's buffer holds the bytes; VarInts and UUIDs are written as Minecraft writes them.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

public final class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public void writeBoolean(boolean value) {
        source.writeBoolean(value);
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public void m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
    }

    public UUID m_130259_() {
        return new UUID(source.readLong(), source.readLong());
    }

    /** VarInt: seven bits a byte, low bits first, the high bit set on every byte but the last. */
    public void m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }
}
