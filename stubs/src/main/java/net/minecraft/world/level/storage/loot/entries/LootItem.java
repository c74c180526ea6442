// Stand-in of Minecraft's item loot entry.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public class LootItem {
    public static LootPoolSingletonContainer.Builder<?> m_79579_(Item item) {
        // Here the entry is only a printable description.
        return LootPoolSingletonContainer.simpleBuilder("item " + ForgeRegistries.ITEMS.getKey(item));
    }
}
