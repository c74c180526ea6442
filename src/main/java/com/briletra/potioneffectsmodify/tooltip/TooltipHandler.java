/*
 * Appends potion-effect lines to an item's tooltip when a tooltip event fires, reading the item's
 * effects and its set bonuses from the shared PotionEffectDataManager instance. onItemTooltip adds
 * a blank line and a gold header, then passes the item's own effects to addEffectLines, followed
 * by each tier of each set. addEffectLines writes the passive, on-hit and on-hurt groups in that
 * order. The small helpers turn slot names, tick durations and zero-based amplifiers into display
 * text.
 */
package com.briletra.potioneffectsmodify.tooltip;

import com.briletra.potioneffectsmodify.data.PotionEffectDataManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class TooltipHandler {
    @SubscribeEvent
    public void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) return;

        PotionEffectDataManager.ItemEffects effects = PotionEffectDataManager.getInstance().getEffects(stack);
        List<PotionEffectDataManager.SetBonus> sets = PotionEffectDataManager.getInstance().getSetBonusesForStack(stack);
        // Only the item's three effect lists count here; set membership is checked separately on
        // the next test, so an item with no effects of its own still gets a tooltip if it belongs
        // to a set.
        boolean hasAny = !effects.passiveEffects.isEmpty() || !effects.onHitEffects.isEmpty() || !effects.onHurtEffects.isEmpty();
        // Items with no effects of any kind and in no set get no added lines, not even the header.
        if (!hasAny && sets.isEmpty()) return;

        event.getToolTip().add(Component.m_237113_(" "));
        event.getToolTip().add(Component.m_237113_("Potion Effects:")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
        addEffectLines(event, effects);

        // Each set the item counts toward, then each tier's pieces and effects in the same lines.
        for (PotionEffectDataManager.SetBonus set : sets) {
            event.getToolTip().add(Component.m_237113_("Set: " + set.getDisplayName())
                    .m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD));
            for (PotionEffectDataManager.SetTier tier : set.tiers) {
                // Uses the singular only for exactly one piece: a tier of 1 gives " 1 piece:", and
                // a tier of 3 gives " 3 pieces:".
                event.getToolTip().add(Component.m_237113_(" " + tier.requiredPieces + (tier.requiredPieces == 1 ? " piece:" : " pieces:"))
                        .m_130940_(ChatFormatting.GRAY));
                // Tier effects go through the same formatter as the item's own effects, so they
                // get the same On Hit and On Hurt sub-headers beneath the tier label.
                addEffectLines(event, tier.effects);
            }
        }
    }

    /**
     * Passive effects are listed without a header, while the On Hit and On Hurt headers appear
     * only when their list is non-empty. The amplifier is zero-based, so amplifier 0 is shown as
     * I.
     */
    private static void addEffectLines(ItemTooltipEvent event, PotionEffectDataManager.ItemEffects effects) {
        // Passive
        for (PotionEffectDataManager.PassiveEffect e : effects.passiveEffects) {
            String name = Component.m_237115_(e.effect.m_19481_()).getString();
            String slotName = prettySlot(e.slot);
            // Permanent passives show no duration; otherwise a duration of 100 ticks shows as
            // (5s).
            String line = " - " + name + " " + roman(e.amplifier + 1)
                    + (e.permanent ? " (Permanent)" : " (" + formatSeconds(e.duration) + ")");
            // A slot of "any", in any letter case, gets no slot tag.
            if (!"any".equalsIgnoreCase(e.slot)) line += " [" + slotName + "]";
            event.getToolTip().add(Component.m_237113_(line).m_130940_(ChatFormatting.GREEN));
        }

        // On Hit
        if (!effects.onHitEffects.isEmpty()) {
            event.getToolTip().add(Component.m_237113_("On Hit:")
                    .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            for (PotionEffectDataManager.OnHitEffect e : effects.onHitEffects) {
                String name = Component.m_237115_(e.effect.m_19481_()).getString();
                String slotName = prettySlot(e.slot);
                String line = " * " + name + " " + roman(e.amplifier + 1) + " (" + formatSeconds(e.duration) + ")"
                        + (e.chance < 1.0 ? " [" + Math.round(e.chance * 100) + "%]" : "");
                if (!"any".equalsIgnoreCase(e.slot)) line += " [" + slotName + "]";
                event.getToolTip().add(Component.m_237113_(line).m_130940_(ChatFormatting.RED));
            }
        }

        // On Hurt
        if (!effects.onHurtEffects.isEmpty()) {
            event.getToolTip().add(Component.m_237113_("On Hurt:")
                    .m_130944_(ChatFormatting.BLUE, ChatFormatting.BOLD));
            // On-hurt entries use the same type as on-hit entries and are formatted identically,
            // differing only in colour.
            for (PotionEffectDataManager.OnHitEffect e : effects.onHurtEffects) {
                String name = Component.m_237115_(e.effect.m_19481_()).getString();
                String slotName = prettySlot(e.slot);
                String line = " * " + name + " " + roman(e.amplifier + 1) + " (" + formatSeconds(e.duration) + ")"
                        + (e.chance < 1.0 ? " [" + Math.round(e.chance * 100) + "%]" : "");
                if (!"any".equalsIgnoreCase(e.slot)) line += " [" + slotName + "]";
                event.getToolTip().add(Component.m_237113_(line).m_130940_(ChatFormatting.BLUE));
            }
        }
    }

    /**
     * A "curios:" prefix is stripped, so curios:ring becomes ring. The six listed slot names are
     * matched in any case and returned in lowercase, so HEAD becomes head. Any other string is
     * returned unchanged, and null gives an empty string.
     */
    private static String prettySlot(String raw) {
        if (raw == null) return "";
        if (raw.startsWith("curios:")) return raw.substring("curios:".length());
        return switch (raw.toLowerCase()) {
            case "head" -> "head";
            case "chest" -> "chest";
            case "legs" -> "legs";
            case "feet" -> "feet";
            case "mainhand" -> "mainhand";
            case "offhand" -> "offhand";
            default -> raw;
        };
    }

    private static String formatSeconds(int ticks) {
        // Counts whole seconds at 20 ticks each, rounded down and never below 1: 50 ticks gives
        // 2s, while 10 ticks or 0 gives 1s.
        int s = Math.max(1, ticks / 20);
        return s + "s";
    }

    private static String roman(int n) {
        String[] r = {"", "I","II","III","IV","V","VI","VII","VIII","IX","X"};
        // Values 1 to 10 map to numerals and 0 maps to an empty string; anything else, such as 11
        // or a negative value, is printed as plain digits.
        return (n >= 0 && n < r.length) ? r[n] : String.valueOf(n);
    }
}
