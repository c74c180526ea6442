// Stand-in of Minecraft's packet buffer: real bytes written in order and read back in order.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    public int writerIndex() {
        return bytes.size();
    }

    public FriendlyByteBuf writeInt(int value) {
        return write(() -> out.writeInt(value));
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return write(() -> out.writeBoolean(value));
    }

    public FriendlyByteBuf writeDouble(double value) {
        return write(() -> out.writeDouble(value));
    }

    public FriendlyByteBuf m_130070_(String value) {
        // Writes a two-byte length and modified UTF-8 here; the game writes a VarInt length and
        // UTF-8 and caps the length.
        return write(() -> out.writeUTF(value));
    }

    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130070_(id.toString());
    }

    public FriendlyByteBuf m_130079_(@Nullable CompoundTag tag) {
        return write(() -> {
            out.writeByte(tag == null ? 0 : tag.getId());
            if (tag != null) {
                tag.write(out);
            }
        });
    }

    public int readInt() {
        return read(() -> input().readInt());
    }

    public boolean readBoolean() {
        return read(() -> input().readBoolean());
    }

    public double readDouble() {
        return read(() -> input().readDouble());
    }

    public String m_130277_() {
        return read(() -> input().readUTF());
    }

    public ResourceLocation m_130281_() {
        return ResourceLocation.parse(m_130277_());
    }

    @Nullable
    public CompoundTag m_130260_() {
        return read(() -> {
            byte type = input().readByte();
            if (type == 0) {
                return null;
            }
            if (type != 10) {
                throw new IOException("Root tag must be a compound, not type " + type);
            }
            return (CompoundTag) Tag.read(type, input());
        });
    }

    private DataInputStream input() {
        if (in == null) {
            in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        }
        return in;
    }

    private FriendlyByteBuf write(IoAction action) {
        try {
            action.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    private static <T> T read(IoRead<T> action) {
        try {
            return action.get();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private interface IoAction {
        void run() throws IOException;
    }

    private interface IoRead<T> {
        T get() throws IOException;
    }
}
