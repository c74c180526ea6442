// Stand-in of Minecraft's set_count loot function.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public record SetItemCountFunction(NumberProvider count) implements LootItemFunction {
    /**
     * Unlike Minecraft's builder, this one takes no conditions.
     */
    public static LootItemFunction.Builder m_165412_(NumberProvider count) {
        return () -> new SetItemCountFunction(count);
    }

    @Override
    public String toString() {
        return "set_count " + count;
    }
}
