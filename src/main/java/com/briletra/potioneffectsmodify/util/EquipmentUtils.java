package com.briletra.potioneffectsmodify.util;

import com.briletra.potioneffectsmodify.CuriosIntegration;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager.MatchCriteria;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Walks what a player holds and wears, naming each stack by the slot id that effect rules match
 * against.
 */
public class EquipmentUtils {
    /**
     * The non-empty stacks in the main hand ("mainhand"), the off hand ("offhand"), each armour
     * slot (its m_20751_ name) and each Curios slot (its slot type), in that order.
     */
    public static List<EquippedStack> getEquippedStacks(Player player) {
        List<EquippedStack> equippedStacks = new ArrayList<>();
        addIfPresent(equippedStacks, player.m_21205_(), "mainhand");
        addIfPresent(equippedStacks, player.m_21206_(), "offhand");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                addIfPresent(equippedStacks, player.m_6844_(slot), slot.m_20751_());
            }
        }

        for (CuriosIntegration.CuriosItemSlot curiosItem : CuriosIntegration.getCuriosItemsWithSlots(player)) {
            addIfPresent(equippedStacks, curiosItem.itemStack, curiosItem.slotType);
        }
        return equippedStacks;
    }

    public static int countMatching(List<EquippedStack> equippedStacks, MatchCriteria criteria) {
        int count = 0;
        for (EquippedStack equippedStack : equippedStacks) {
            if (criteria.matches(equippedStack.stack())) {
                count++;
            }
        }
        return count;
    }

    private static void addIfPresent(List<EquippedStack> equippedStacks, ItemStack stack, String slotId) {
        if (!stack.m_41619_()) {
            equippedStacks.add(new EquippedStack(stack, slotId));
        }
    }

    public record EquippedStack(ItemStack stack, String slotId) {
    }
}
