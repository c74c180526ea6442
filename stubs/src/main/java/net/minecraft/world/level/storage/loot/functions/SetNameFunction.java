// Stand-in of Minecraft's set_name loot function.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.network.chat.Component;

public record SetNameFunction(Component name) implements LootItemFunction {
    /**
     * Unlike Minecraft's builder, this one takes no conditions.
     */
    public static LootItemFunction.Builder m_165457_(Component name) {
        return () -> new SetNameFunction(name);
    }

    @Override
    public String toString() {
        return "set_name \"" + name.getString() + "\"";
    }
}
