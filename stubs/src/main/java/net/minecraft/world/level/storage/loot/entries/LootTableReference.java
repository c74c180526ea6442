// Stand-in of Minecraft's loot entry that rolls another loot table.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.resources.ResourceLocation;

public class LootTableReference {
    public static LootPoolSingletonContainer.Builder<?> m_79776_(ResourceLocation table) {
        return LootPoolSingletonContainer.simpleBuilder("loot_table " + table);
    }
}
