/*
 * Exposes the Curios mod to the rest of the program: a check for whether the mod is loaded, and a
 * walk over a player's curio inventory that passes each stack to a callback.
 */
package com.briletra.potioneffectsmodify.compat;

import java.util.function.BiConsumer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CuriosIntegration {

    private static final String CURIO_MODID = "curios";

    public static boolean isLoaded() {
        return ModList.get().isLoaded(CURIO_MODID);
    }

    /**
     * The consumer gets each stack with its slot-type key; stacks for which m_41619_ returns true
     * are skipped, and a player without a curios inventory produces no calls.
     */
    public static void forEachCurioStack(Player player, BiConsumer<ItemStack, String> consumer) {
        CuriosApi.getCuriosInventory(player).ifPresent(inv -> {
            inv.getCurios().forEach((slotId, stacksHandler) -> {
                IDynamicStackHandler handler = stacksHandler.getStacks();
                // Every index of this slot type's handler is visited, so stacks in the same slot
                // type share one slotId.
                for (int i = 0; i < handler.getSlots(); i++) {
                    ItemStack stack = handler.getStackInSlot(i);
                    if (!stack.m_41619_()) {
                        consumer.accept(stack, slotId);
                    }
                }
            });
        });
    }
}
