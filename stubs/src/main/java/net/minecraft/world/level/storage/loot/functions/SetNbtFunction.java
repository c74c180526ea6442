// Stand-in of Minecraft's set_nbt loot function.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.nbt.CompoundTag;

public record SetNbtFunction(CompoundTag tag) implements LootItemFunction {
    /**
     * Minecraft's builder also takes conditions.
     */
    public static LootItemFunction.Builder m_81187_(CompoundTag tag) {
        return () -> new SetNbtFunction(tag.m_6426_());
    }

    @Override
    public String toString() {
        return "set_nbt " + tag;
    }
}
