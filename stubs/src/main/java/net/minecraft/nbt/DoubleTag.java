// Stand-in of Minecraft's double tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record DoubleTag(double value) implements Tag {
    /**
     * Always new; the game reuses one tag for zero.
     */
    public static DoubleTag m_128500_(double value) {
        return new DoubleTag(value);
    }

    public byte getId() {
        return 6;
    }

    public void write(DataOutput out) throws IOException {
        out.writeDouble(value);
    }

    public Tag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
