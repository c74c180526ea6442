// Stand-in of Minecraft's int tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements Tag {
    /**
     * Always new here; the game caches small-value tags.
     */
    public static IntTag m_128679_(int value) {
        return new IntTag(value);
    }

    public byte getId() {
        return 3;
    }

    public void write(DataOutput out) throws IOException {
        out.writeInt(value);
    }

    public Tag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
