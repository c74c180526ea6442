// Stand-in of Minecraft's item constants: only air, which an empty stack holds.
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = new Item();
}
