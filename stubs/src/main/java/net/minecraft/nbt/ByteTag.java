// Stand-in of Minecraft's byte tag; booleans are stored as 0 or 1.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ByteTag(byte value) implements Tag {
    public static ByteTag m_128273_(boolean value) {
        // New tag per call here; the game returns shared cached tags.
        return new ByteTag((byte) (value ? 1 : 0));
    }

    static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    public byte getId() {
        return 1;
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(value);
    }

    public Tag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
