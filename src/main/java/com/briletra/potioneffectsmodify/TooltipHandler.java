/*
 * Adds a "Potion Effects:" section to an item's tooltip that lists every effect entry configured
 * for the hovered item, one line per entry. onItemTooltip fetches the entries from
 * PotionEffectDataManager and passes each one to addEffectTooltipWithSlot. That method builds a
 * coloured line from the effect's name, level, duration, trigger and slot, using the small
 * formatting helpers below. Exceptions raised while building the section are swallowed, so any
 * lines already added stay in the tooltip.
 */
package com.briletra.potioneffectsmodify;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = PotionEffectsModify.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TooltipHandler {

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack itemStack = event.getItemStack();

        if (itemStack.m_41619_()) {
            return;
        }

        try {
            // ✅ Get all effects for this item with slot info
            List<PotionEffectDataManager.PotionEffectEntry> allEffects =
                    PotionEffectDataManager.getInstance().getAllEffects(itemStack.m_41720_());

            if (!allEffects.isEmpty()) {
                // The blank line and header are added only when at least one entry exists, so
                // items without configured effects keep their tooltip unchanged.
                event.getToolTip().add(Component.m_237113_(""));
                event.getToolTip().add(Component.m_237113_("Potion Effects:")
                        .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));

                // ✅ Add each effect with slot information
                for (var effectEntry : allEffects) {
                    addEffectTooltipWithSlot(event.getToolTip(), effectEntry);
                }
            }

        } catch (Exception e) {
            // ✅ Fail silently to avoid crashing the game during tooltip rendering
        }
    }

    /**
     * ✅ Add a single effect line to the tooltip with slot information
     */
    private static void addEffectTooltipWithSlot(List<Component> tooltip, PotionEffectDataManager.PotionEffectEntry effectEntry) {
        String effectName = effectEntry.effect.m_19482_().getString();
        // Amplifier is zero-based, so amplifier 0 shows "I", 4 shows "V", and 5 falls through to
        // the plain digits "6".
        String level = getRomanNumeral(effectEntry.amplifier + 1);

        // Format duration with "Permanent" option
        String duration;
        if (effectEntry.permanent) {
            duration = "Permanent";
        } else {
            duration = formatDuration(effectEntry.duration);
        }

        ChatFormatting color = getEffectColor(effectEntry.triggerType);
        ChatFormatting effectTypeColor = effectEntry.effect.m_19486_() ?
                ChatFormatting.GREEN : ChatFormatting.RED;

        // Build the component with slot information
        MutableComponent effectLine = Component.m_237113_("")
                .m_7220_(Component.m_237113_("• ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(effectName + " " + level)
                        .m_130940_(effectTypeColor))
                .m_7220_(Component.m_237113_(" (" + duration + ")")
                        .m_130940_(ChatFormatting.GRAY));

        // Add slot information and trigger type
        String slotInfo = getSlotDisplayName(effectEntry.slot);
        // Trigger names match case-sensitively here, unlike slot names. A chance below 1 adds a
        // rounded percentage: chance 0.25 gives "On Hit (25%)". A chance of 1 or more shows the
        // bare label. An unrecognised trigger shows "Unknown" and is coloured gray by
        // getEffectColor.
        String triggerText = switch (effectEntry.triggerType) {
            case "passive" -> "Passive";
            case "onHit" -> effectEntry.chance < 1.0f ?
                    String.format("On Hit (%.0f%%)", effectEntry.chance * 100) : "On Hit";
            case "onHurt" -> effectEntry.chance < 1.0f ?
                    String.format("On Hurt (%.0f%%)", effectEntry.chance * 100) : "On Hurt";
            default -> "Unknown";
        };

        effectLine = effectLine
                .m_7220_(Component.m_237113_(" - " + triggerText)
                        .m_130940_(color))
                .m_7220_(Component.m_237113_(" [" + slotInfo + "]")
                        .m_130940_(ChatFormatting.DARK_GRAY));

        tooltip.add(effectLine);
    }

    /**
     * ✅ Get display-friendly slot name
     */
    private static String getSlotDisplayName(String slot) {
        // The slot is lowercased first, so aliases match in any case. The listed Curios slot names
        // all collapse to "Curio", and any other value is shown exactly as configured.
        return switch (slot.toLowerCase()) {
            case "mainhand" -> "Main Hand";
            case "offhand" -> "Off Hand";
            case "head", "helmet" -> "Head";
            case "chest", "chestplate" -> "Chest";
            case "legs", "leggings" -> "Legs";
            case "feet", "boots" -> "Feet";
            case "weapon" -> "Weapon";
            case "armor" -> "Any Armor";
            case "any" -> "Any Slot";
            case "ring", "necklace", "bracelet", "charm", "body", "hands", "belt", "back" -> "Curio";
            default -> slot;
        };
    }

    /**
     * ✅ Get appropriate color for different trigger types
     */
    private static ChatFormatting getEffectColor(String triggerType) {
        return switch (triggerType) {
            case "passive" -> ChatFormatting.BLUE;
            case "onHit" -> ChatFormatting.DARK_RED;
            case "onHurt" -> ChatFormatting.YELLOW;
            default -> ChatFormatting.GRAY;
        };
    }

    /**
     * ✅ Convert numbers to Roman numerals for potion levels
     */
    private static String getRomanNumeral(int number) {
        // Only levels 1 to 5 get numerals. Any other value, including 0 or a negative number, is
        // shown as its digits.
        return switch (number) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> String.valueOf(number);
        };
    }

    /**
     * ✅ Format duration from ticks to readable format
     */
    private static String formatDuration(int ticks) {
        // Integer division drops partial seconds, so 30 ticks shows "1s" and 10 ticks shows "0s".
        // Values of 60 seconds or more split into minutes: 1500 ticks is 75 seconds, which shows
        // "1m 15s". Minutes are never rolled into hours.
        int seconds = ticks / 20;

        if (seconds < 60) {
            return seconds + "s";
        } else {
            int minutes = seconds / 60;
            int remainingSeconds = seconds % 60;
            return minutes + "m " + remainingSeconds + "s";
        }
    }
}
