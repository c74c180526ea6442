// Stand-in of Minecraft's item stack: an item and its NBT.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;

public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null, null);
    @Nullable
    private final Item item;
    @Nullable
    private final CompoundTag tag;

    public ItemStack(@Nullable Item item, @Nullable CompoundTag tag) {
        this.item = item;
        this.tag = tag;
    }

    /**
     * There is no count here, so unlike Minecraft a stack is never empty for holding zero items.
     */
    public boolean m_41619_() {
        return item == null || item == Items.AIR;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.AIR : item;
    }

    public boolean m_204117_(TagKey<Item> tagKey) {
        return tagKey.registry().equals(Registries.f_256913_) && m_41720_().tags.contains(tagKey.location());
    }

    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }
}
