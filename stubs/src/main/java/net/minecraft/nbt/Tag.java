// Stand-in of Minecraft's NBT tag: the binary form is the game's (type id, then payload).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    void write(DataOutput out) throws IOException;

    Tag m_6426_();

    static Tag read(byte id, DataInput in) throws IOException {
        return switch (id) {
            case 1 -> ByteTag.valueOf(in.readByte());
            case 3 -> IntTag.m_128679_(in.readInt());
            case 6 -> DoubleTag.m_128500_(in.readDouble());
            case 8 -> StringTag.m_129297_(in.readUTF());
            case 9 -> ListTag.read(in);
            case 10 -> CompoundTag.read(in);
            default -> throw new IOException("Unknown tag type " + id);
        };
    }
}
