// Stand-in of Minecraft's list tag: written as element type, size, then the elements.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> elements = new ArrayList<>();

    public Tag get(int index) {
        return elements.get(index);
    }

    public int size() {
        return elements.size();
    }

    @Override
    public void add(int index, Tag tag) {
        // Unlike Minecraft's list tag, which throws when a tag of another type is added, this stub
        // adds any tag.
        elements.add(index, tag);
    }

    public byte getId() {
        return 9;
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(elements.isEmpty() ? 0 : elements.get(0).getId());
        out.writeInt(elements.size());
        for (Tag tag : elements) {
            tag.write(out);
        }
    }

    static ListTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        ListTag list = new ListTag();
        for (int i = in.readInt(); i > 0; i--) {
            list.add(Tag.read(type, in));
        }
        return list;
    }

    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : elements) {
            copy.add(tag.m_6426_());
        }
        return copy;
    }
}
