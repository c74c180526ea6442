/*
 * Checks that a manager made with new, empty for the golden helmet, ends up describing the same
 * effects and set bonuses as the server's getInstance() manager once OnDatapackSyncEvent is posted
 * for the game's player. It also checks that another new manager matches after the reload command.
 * The pack holds a tag-keyed passive entry, a rule matched on item, tag and NBT, and two sets, so
 * every field of each kind has to survive. The describe helpers flatten these objects into strings
 * that a single assertEquals can compare.
 */
package com.briletra.potioneffectsmodify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briletra.potioneffectsmodify.data.PotionEffectDataManager;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager.ItemEffects;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager.MatchCriteria;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager.SetBonus;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class SyncTest {
    @Test
    void aDataPackSyncGivesAFreshClientEveryFieldOfTheRulesAndSets(@TempDir Path pack) throws Exception {
        Game game = Packs.start(pack, "data/t/potion_effects/a.json", """
                {"#t:gold": {"passive_effects": [{"effect": "minecraft:luck", "amplifier": 1, "duration": 70, "permanent": true, "slot": "curios:ring"}]},
                 "rules": [{"match": {"item": "minecraft:golden_helmet", "tag": "t:gold", "nbt": {"Tier": 2, "Name": "x", "Ok": true}},
                            "on_hit_effects": [{"effect": "minecraft:poison", "amplifier": 2, "duration": 90, "chance": 0.5, "slot": "head", "target": "self"}],
                            "on_hurt_effects": [{"effect": "minecraft:speed", "duration": 30, "chance": 0.25}]}],
                 "sets": [{"id": "t:named", "display_name": "Gold", "piece_match": {"item": "minecraft:golden_helmet", "tag": "t:gold", "nbt": {"Tier": 2}},
                           "tiers": [{"required_pieces": 3, "on_hit_effects": [{"effect": "minecraft:wither"}]},
                                     {"required_pieces": 1, "passive_effects": [{"effect": "minecraft:haste"}]}]},
                          {"id": "t:unnamed", "match": {"tag": "t:gold"}, "tiers": [{"required_pieces": 2, "on_hurt_effects": [{"effect": "minecraft:glowing"}]}]}]}""",
                "data/t/tags/items/gold.json", """
                {"values": ["minecraft:golden_helmet"]}""");
        PotionEffectDataManager server = PotionEffectDataManager.getInstance();
        // The NBT holds every key that the rule's nbt names, Tier, Name and Ok, with Ok as 1b
        // because SNBT stores booleans as bytes.
        ItemStack helmet = game.stack("minecraft:golden_helmet", "{Tier:2,Name:\"x\",Ok:1b}");

        // A client builds its own manager, empty until the server's data arrives.
        PotionEffectDataManager client = new PotionEffectDataManager();
        assertTrue(client.getEffects(helmet).isEmpty());
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(game.player));

        assertFalse(client.getEffects(helmet).isEmpty());
        // Comparing descriptions rather than the objects checks the values field by field,
        // whatever equals the entry classes have.
        assertEquals(describe(server.getEffects(helmet)), describe(client.getEffects(helmet)));
        // Both sets name the helmet's tag t:gold, with t:unnamed under match rather than
        // piece_match, so two are expected.
        assertEquals(2, client.getSetBonusesForStack(helmet).size());
        assertEquals(describe(server.getSetBonusesForStack(helmet)), describe(client.getSetBonusesForStack(helmet)));
        // A helmet without NBT still gets the single passive effect of the #t:gold entry, which
        // sets no nbt condition.
        assertEquals(1, client.getEffects(game.stack("minecraft:golden_helmet", null)).passiveEffects.size());

        // After a reload the data goes to every player.
        PotionEffectDataManager second = new PotionEffectDataManager();
        // The test posts no sync event here, so the reload command itself has to bring the data to
        // the manager made just before it.
        game.run("reload");
        assertEquals(describe(server.getEffects(helmet)), describe(second.getEffects(helmet)));
    }

    /**
     * Passive effects print effect, amplifier, duration, permanent and slot; after them come "|"
     * with the on-hit list and "|" with the on-hurt list, which show chance and target in place of
     * permanent. List.of rejects nulls, so a null field throws a NullPointerException instead of
     * printing.
     */
    private static String describe(ItemEffects effects) {
        return effects.passiveEffects.stream().map(e -> List.of(e.effect, e.amplifier, e.duration, e.permanent, e.slot).toString()).collect(Collectors.joining())
                + Stream.of(effects.onHitEffects, effects.onHurtEffects)
                        .map(list -> list.stream().map(e -> List.of(e.effect, e.amplifier, e.duration, e.chance, e.slot, e.target).toString()).collect(Collectors.joining()))
                        .collect(Collectors.joining("|", "|", ""));
    }

    /**
     * One line per set; each tier is its required count glued to its effects, and tiers are joined
     * by ";".
     */
    private static String describe(List<SetBonus> sets) {
        return sets.stream().map(set -> set.id + " " + set.displayName + " " + describe(set.pieceMatch)
                + set.tiers.stream().map(tier -> tier.requiredPieces + describe(tier.effects)).collect(Collectors.joining(";"))).collect(Collectors.joining("\n"));
    }

    private static String describe(MatchCriteria match) {
        // Concatenation prints a null part as "null", so server and client must also agree on
        // which criteria are unset.
        return match.getIndexedItem() + " " + match.getTagId() + " " + match.getNbt();
    }
}
