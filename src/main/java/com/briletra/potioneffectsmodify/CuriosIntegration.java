package com.briletra.potioneffectsmodify;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Integration with the Curios mod for curio/ring effects.
 * Curios presence is checked by mod id and class name before any Curios API class is used.
 */
public class CuriosIntegration {
    
    /**
     * Stays false until a check finishes without an exception, so a failed call to initialize lets
     * a later call try again.
     */
    private static boolean initialized = false;
    private static boolean curiosLoaded = false;
    
    public static void initialize() {
        // Once a check has finished, later calls do nothing and the first result stands.
        if (initialized) return;
        
        try {
            if (ModList.get().isLoaded("curios")) {
                // Test if Curios API is accessible
                Class.forName("top.theillusivec4.curios.api.CuriosApi");
                curiosLoaded = true;
                PotionEffectsModify.LOGGER.info("Curios integration enabled");
            } else {
                PotionEffectsModify.LOGGER.info("Curios not found - integration disabled");
            }
            initialized = true;
        } catch (ClassNotFoundException e) {
            PotionEffectsModify.LOGGER.info("Curios classes not found - integration disabled");
        } catch (Exception e) {
            PotionEffectsModify.LOGGER.warn("Curios integration failed: {}", e.getMessage());
        }
    }
    
    /**
     * Is false before initialize has run and after any failed check.
     */
    public static boolean isCuriosLoaded() {
        return curiosLoaded;
    }
    
    /**
     * Returns all items equipped in Curios slots.
     * @return List of equipped items (empty if Curios is not loaded or an error occurs)
     */
    public static List<ItemStack> getCuriosItems(Player player) {
        List<ItemStack> curiosItems = new ArrayList<>();
        
        // Always returns a new mutable list, even when Curios is absent.
        if (!curiosLoaded) {
            return curiosItems;
        }
        
        try {
            curiosItems.addAll(getCuriosItemsInternal(player));
        } catch (Exception e) {
            PotionEffectsModify.LOGGER.error("Error getting curios items: {}", e.getMessage());
        }
        
        return curiosItems;
    }
    
    /**
     * Returns Curios items with slot info.
     * @return List of items and their slots (empty if Curios is not loaded)
     */
    public static List<CuriosItemSlot> getCuriosItemsWithSlots(Player player) {
        List<CuriosItemSlot> curiosItems = new ArrayList<>();
        
        if (!curiosLoaded) {
            return curiosItems;
        }
        
        try {
            curiosItems.addAll(getCuriosItemsWithSlotsInternal(player));
        } catch (Exception e) {
            PotionEffectsModify.LOGGER.error("Error getting curios items with slots: {}", e.getMessage());
        }
        
        return curiosItems;
    }
    
    public static class CuriosItemSlot {
        public final ItemStack itemStack;
        public final String slotType;
        public final int slotIndex;
        
        public CuriosItemSlot(ItemStack itemStack, String slotType, int slotIndex) {
            this.itemStack = itemStack;
            this.slotType = slotType;
            this.slotIndex = slotIndex;
        }
    }
    
    // Only reached once curiosLoaded is set, so the Curios API classes load only when present
    private static List<ItemStack> getCuriosItemsInternal(Player player) {
        List<ItemStack> items = new ArrayList<>();
        for (CuriosItemSlot curiosItem : getCuriosItemsWithSlotsInternal(player)) {
            items.add(curiosItem.itemStack);
        }
        return items;
    }
    
    private static List<CuriosItemSlot> getCuriosItemsWithSlotsInternal(Player player) {
        List<CuriosItemSlot> items = new ArrayList<>();
        // Each slot type's non-empty stacks, with their index within that type
        CuriosApi.getCuriosInventory(player).ifPresent(inv -> inv.getCurios().forEach((slotType, stacksHandler) -> {
            IDynamicStackHandler handler = stacksHandler.getStacks();
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStackInSlot(i);
                if (!stack.m_41619_()) {
                    items.add(new CuriosItemSlot(stack, slotType, i));
                }
            }
        }));
        return items;
    }
    
    // Utility method to check if a slot name is Curios-related
    public static boolean isCuriosSlot(String slotName) {
        // Returns false before Curios is detected, whatever the name.
        if (!curiosLoaded) return false;
        
        // slotName must not be null, since toLowerCase would throw. The match ignores case, so
        // "Ring" counts as a curio slot.
        return switch (slotName.toLowerCase()) {
            case "ring", "necklace", "bracelet", "charm", "body", "hands", "belt", "back" -> true;
            default -> false;
        };
    }
}
