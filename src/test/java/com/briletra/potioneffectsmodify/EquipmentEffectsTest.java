/*
 * Checks the effects the mod gives from equipment: passive effects while an item is held, worn or
 * in a Curios slot, set bonus tiers by the number of matching pieces, on-hit effects when the
 * player attacks a mob, and on-hurt effects when the player is hurt. Each test loads effect data,
 * changes equipment through Game text commands such as "equip <slot> <item>", "tick", "attack" and
 * "hurt", then reads the effect instances back from the player or the mob.
 */
package com.briletra.potioneffectsmodify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class EquipmentEffectsTest {
    /**
     * Used by the attack and hurt tests through armed; wither's chance of 0 means it must never
     * land, and poison has no target, so it goes wherever the default sends it.
     */
    private static final String TRIGGERED = """
            {"minecraft:iron_sword": {"on_hit_effects": [{"effect": "minecraft:poison", "duration": 80},
                                                         {"effect": "minecraft:regeneration", "amplifier": 1, "target": "self"},
                                                         {"effect": "minecraft:wither", "chance": 0}]},
             "minecraft:iron_chestplate": {"on_hurt_effects": [{"effect": "minecraft:resistance", "duration": 50}]}}""";

    @Test
    void heldAndWornItemsGivePassiveEffectsOnATick(@TempDir Path pack) throws Exception {
        Game game = Packs.start(pack, "data/t/potion_effects/a.json", """
                {"minecraft:iron_sword": {"passive_effects": [{"effect": "minecraft:strength", "duration": 100, "slot": "mainhand"}]},
                 "minecraft:iron_helmet": {"passive_effects": [{"effect": "minecraft:night_vision", "permanent": true, "slot": "head"},
                                                               {"effect": "minecraft:speed", "duration": 200}]},
                 "minecraft:emerald": {"passive_effects": [{"effect": "minecraft:speed", "amplifier": 1, "duration": 50, "slot": "curios:ring"}]},
                 "sets": [{"id": "t:gold", "piece_match": {"tag": "t:gold"},
                           "tiers": [{"required_pieces": 2, "passive_effects": [{"effect": "minecraft:luck", "permanent": true}]},
                                     {"required_pieces": 3, "passive_effects": [{"effect": "minecraft:haste", "permanent": true}]}]}]}""",
                "data/t/tags/items/gold.json", """
                {"values": ["minecraft:golden_chestplate", "minecraft:golden_leggings", "minecraft:golden_boots"]}""");

        // Both items sit in the wrong slot for their effects (the sword's strength needs mainhand
        // and the emerald's speed needs curios:ring), so after a tick there is nothing.
        game.run("equip offhand minecraft:iron_sword");
        game.run("equip curios:necklace minecraft:emerald");
        game.run("tick");
        assertTrue(game.player.getActiveEffects().isEmpty());

        game.run("equip mainhand minecraft:iron_sword");
        game.run("equip head minecraft:iron_helmet");
        game.run("tick");
        assertEquals(100, effect(game.player, "strength").m_19557_());
        // Night vision was written as permanent with no duration, yet it reads 60 ticks, so a
        // permanent effect is renewed to 60 on each tick rather than given an endless duration.
        assertEquals(60, effect(game.player, "night_vision").m_19557_());
        // The helmet's speed has no slot, so it applies from the head at amplifier 0.
        assertEquals(0, effect(game.player, "speed").m_19564_());

        // The ring's speed II is stronger than the helmet's speed I.
        game.run("equip curios:ring minecraft:emerald");
        game.run("tick");
        assertEquals(1, effect(game.player, "speed").m_19564_());

        // One gold piece is below the first tier's two, so there is no luck yet; the second piece
        // reaches the tier at 2 and the third reaches the tier at 3.
        game.run("equip chest minecraft:golden_chestplate");
        game.run("tick");
        assertNull(effect(game.player, "luck"));
        game.run("equip legs minecraft:golden_leggings");
        game.run("tick");
        assertEquals(60, effect(game.player, "luck").m_19557_());
        assertNull(effect(game.player, "haste"));
        game.run("equip feet minecraft:golden_boots");
        game.run("tick");
        assertEquals(60, effect(game.player, "haste").m_19557_());

        // A permanent effect lapses once its item is taken off.
        game.run("equip head minecraft:air");
        // Night vision had 60 ticks left; 59 ticks later it has 1, and the next tick ends it, so
        // taking the helmet off stops the renewal and the effect runs down rather than being
        // removed at once.
        game.run("tick 59");
        assertEquals(1, effect(game.player, "night_vision").m_19557_());
        game.run("tick");
        assertNull(effect(game.player, "night_vision"));
    }

    @Test
    void takingOffAnItemRemovesOnlyTheEffectItGave(@TempDir Path pack) throws Exception {
        // This test starts with an empty pack, loads data by calling apply on a new manager with
        // one parsed JSON file, and registers PotionEffectHandler on the Forge event bus itself.
        Game game = Packs.start(pack);
        new PotionEffectDataManager().apply(Map.of(new ResourceLocation("t", "a"), JsonParser.parseString("""
                {"minecraft:iron_helmet": {"passive_effects": [{"effect": "minecraft:speed", "permanent": true}]}}""")), null, null);
        MinecraftForge.EVENT_BUS.register(PotionEffectHandler.class);

        game.run("equip head minecraft:iron_helmet");
        game.run("tick 20");
        game.run("equip head minecraft:air");
        game.run("tick 20");
        assertNull(effect(game.player, "speed"));

        // A potion of the same effect and level outlasts the item's and stays when it comes off.
        game.run("equip head minecraft:iron_helmet");
        game.run("tick 20");
        // A 3600-tick speed potion at amplifier 0, the same level as the helmet's, is added while
        // the helmet is still on.
        game.player.m_7292_(new MobEffectInstance(Packs.effect("speed"), 3600, 0, false, true, true));
        game.run("equip head minecraft:air");
        game.run("tick 20");
        // 3600 less the 20 ticks since the helmet came off gives 3580, so the potion kept its own
        // full duration.
        assertEquals(3580, effect(game.player, "speed").m_19557_());
    }

    @Test
    void hittingAMobGivesOnHitEffectsToTheVictimOrThePlayer(@TempDir Path pack) throws Exception {
        Game game = armed(pack);
        // The sword's poison goes to the mob with its 80 ticks, regeneration marked self goes to
        // the player at amplifier 1, and wither at chance 0 never lands; attacking does not set
        // off the chestplate's on-hurt resistance.
        game.run("attack");

        assertEquals(80, effect(game.mob, "poison").m_19557_());
        assertNull(effect(game.mob, "wither"));
        assertNull(effect(game.mob, "regeneration"));
        assertEquals(1, effect(game.player, "regeneration").m_19564_());
        assertNull(effect(game.player, "resistance"));
    }

    @Test
    void beingHurtGivesThePlayerOnHurtEffects(@TempDir Path pack) throws Exception {
        Game game = armed(pack);
        // Only the chestplate's on-hurt effect fires; the sword's on-hit effects reach neither the
        // player nor the mob.
        game.run("hurt");

        assertEquals(50, effect(game.player, "resistance").m_19557_());
        assertNull(effect(game.player, "regeneration"));
        assertTrue(game.mob.getActiveEffects().isEmpty());

        // A mob hurt by a mob changes nothing.
        Zombie other = new Zombie(new Level(false));
        game.damage(game.mob, other);
        assertTrue(game.mob.getActiveEffects().isEmpty());
        assertTrue(other.getActiveEffects().isEmpty());
    }

    /**
     * Loads TRIGGERED and puts the sword in the main hand and the chestplate on the chest, the
     * setup that both trigger tests read from.
     */
    private static Game armed(Path pack) throws Exception {
        Game game = Packs.start(pack, "data/t/potion_effects/a.json", TRIGGERED);
        game.run("equip mainhand minecraft:iron_sword");
        game.run("equip chest minecraft:iron_chestplate");
        return game;
    }

    /**
     * Fetches the entity's instance of a minecraft effect by path; callers treat null as the
     * effect being absent.
     */
    private static MobEffectInstance effect(LivingEntity entity, String path) {
        return entity.m_21124_(Packs.effect(path));
    }
}
