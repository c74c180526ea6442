package com.briletra.potioneffectsmodify.effect;

import com.briletra.potioneffectsmodify.compat.CuriosIntegration;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager;

import java.util.Random;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class PotionEffectHandler {
    /**
     * A single generator is shared by all on-hit and on-hurt rolls.
     */
    private final Random random = new Random();

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so passive effects are applied once per tick, not twice.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().f_46443_) return;

        applyForItem(player, player.m_21205_(), "mainhand");
        applyForItem(player, player.m_21206_(), "offhand");

        // Only armour slots are walked here; the two hands are handled above with their own slot
        // keys.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                ItemStack st = player.m_6844_(slot);
                applyForItem(player, st, slot.m_20751_());
            }
        }

        // Curios is queried only when it is loaded, so its API classes are untouched otherwise.
        if (CuriosIntegration.isLoaded()) {
            CuriosIntegration.forEachCurioStack(player, (stack, slotId) -> applyForCurio(player, stack, slotId));
        }
    }

    private void applyForItem(Player player, ItemStack stack, String slotKey) {
        if (stack == null || stack.m_41619_()) return;
        PotionEffectDataManager.ItemEffects effects = PotionEffectDataManager.getInstance().getEffects(stack.m_41720_());
        for (PotionEffectDataManager.PassiveEffect e : effects.passiveEffects) {
            // "any" matches every slot; any other value must equal the slot key, ignoring case.
            if (!"any".equalsIgnoreCase(e.slot) && !e.slot.equalsIgnoreCase(slotKey)) continue;
            // Permanent effects use a short duration that is refreshed every tick
            int duration = e.permanent ? 60 : e.duration;
            // The flags are ambient true, visible false and show icon true.
            net.minecraft.world.effect.MobEffectInstance inst = new net.minecraft.world.effect.MobEffectInstance(e.effect, duration, e.amplifier, true, false, true);
            player.m_7292_(inst);
        }
    }

    private void applyForCurio(Player player, ItemStack stack, String slotId) {
        if (stack == null || stack.m_41619_()) return;
        PotionEffectDataManager.ItemEffects effects = PotionEffectDataManager.getInstance().getEffects(stack.m_41720_());
        for (PotionEffectDataManager.PassiveEffect e : effects.passiveEffects) {
            String expectedSlot = e.slot;
            // The "curios:" prefix is stripped, so "curios:ring" matches slot id "ring"; the "any"
            // test uses the unstripped value.
            if (expectedSlot.startsWith("curios:")) expectedSlot = expectedSlot.substring("curios:".length());
            if (!"any".equalsIgnoreCase(e.slot) && !expectedSlot.equalsIgnoreCase(slotId)) continue;
            int duration = e.permanent ? 60 : e.duration;
            net.minecraft.world.effect.MobEffectInstance inst = new net.minecraft.world.effect.MobEffectInstance(e.effect, duration, e.amplifier, true, false, true);
            player.m_7292_(inst);
        }
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        // Runs only when the source's m_7639_ is a player; each item in the hands, armour or
        // curios may then apply its on-hit effects to the target.
        if (event.getSource().m_7639_() instanceof Player player) {
            LivingEntity target = event.getEntity();
            applyOnHitFromItem(player, target, player.m_21205_(), "mainhand");
            applyOnHitFromItem(player, target, player.m_21206_(), "offhand");
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                    ItemStack st = player.m_6844_(slot);
                    applyOnHitFromItem(player, target, st, slot.m_20751_());
                }
            }
            if (CuriosIntegration.isLoaded()) {
                CuriosIntegration.forEachCurioStack(player, (stack, slotId) -> applyOnHitFromItem(player, target, stack, slotId));
            }
        }
    }

    private void applyOnHitFromItem(Player player, LivingEntity target, ItemStack stack, String slotId) {
        if (stack == null || stack.m_41619_()) return;
        PotionEffectDataManager.ItemEffects effects = PotionEffectDataManager.getInstance().getEffects(stack.m_41720_());
        java.util.List<PotionEffectDataManager.OnHitEffect> list = effects.onHitEffects;
        if (list.isEmpty()) return;
        for (PotionEffectDataManager.OnHitEffect e : list) {
            String expectedSlot = e.slot;
            if (expectedSlot.startsWith("curios:")) expectedSlot = expectedSlot.substring("curios:".length());
            if (!"any".equalsIgnoreCase(e.slot) && !expectedSlot.equalsIgnoreCase(slotId)) continue;
            // With chance 1.0 the roll always passes, because nextDouble is always below 1.
            if (random.nextDouble() <= e.chance) {
                net.minecraft.world.effect.MobEffectInstance inst = new net.minecraft.world.effect.MobEffectInstance(e.effect, e.duration, e.amplifier, true, false, true);
                // On-hit effects go to the entity that was hurt, not to the attacker.
                target.m_7292_(inst);
            }
        }
    }

    /**
     * Listens to the same event as onLivingHurt. This handler covers the case where the hurt
     * entity is a player and gives that player their items' on-hurt effects.
     */
    @SubscribeEvent
    public void onPlayerHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof Player player) {
            applyOnHurtFromItem(player, player.m_21205_(), "mainhand");
            applyOnHurtFromItem(player, player.m_21206_(), "offhand");
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                    ItemStack st = player.m_6844_(slot);
                    applyOnHurtFromItem(player, st, slot.m_20751_());
                }
            }
            if (CuriosIntegration.isLoaded()) {
                CuriosIntegration.forEachCurioStack(player, (stack, slotId) -> applyOnHurtFromItem(player, stack, slotId));
            }
        }
    }

    /**
     * Same slot and chance rules as on-hit, but the effect goes to the wearer.
     */
    private void applyOnHurtFromItem(Player player, ItemStack stack, String slotId) {
        if (stack == null || stack.m_41619_()) return;
        PotionEffectDataManager.ItemEffects effects = PotionEffectDataManager.getInstance().getEffects(stack.m_41720_());
        java.util.List<PotionEffectDataManager.OnHitEffect> list = effects.onHurtEffects;
        if (list.isEmpty()) return;
        for (PotionEffectDataManager.OnHitEffect e : list) {
            String expectedSlot = e.slot;
            if (expectedSlot.startsWith("curios:")) expectedSlot = expectedSlot.substring("curios:".length());
            if (!"any".equalsIgnoreCase(e.slot) && !expectedSlot.equalsIgnoreCase(slotId)) continue;
            if (random.nextDouble() <= e.chance) {
                net.minecraft.world.effect.MobEffectInstance inst = new net.minecraft.world.effect.MobEffectInstance(e.effect, e.duration, e.amplifier, true, false, true);
                player.m_7292_(inst);
            }
        }
    }
}
