/*
 * Checks that loot_table_injections files add one extra pool to each named loot table, built from
 * an optional nested loot table, item entries, rolls and a chance condition. Game's "loot <table>"
 * command prints a table's pools as text, or "no pools".
 */
package com.briletra.potioneffectsmodify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class LootInjectionTest {
    @Test
    void aTargetTableGetsTheInjectedPoolOnce(@TempDir Path pack) throws Exception {
        Game game = Packs.start(pack, "data/t/loot_table_injections/a.json", """
                {"inject": [{"target": "minecraft:chests/simple_dungeon", "loot_table": "minecraft:chests/buried_treasure",
                             "items": [{"item": "minecraft:emerald", "weight": 3, "quality": -1, "count": 2, "name": "Shiny", "nbt": {"Lvl": 2}}],
                             "rolls": 2, "bonus_rolls": 0.5, "chance": 0.5}]}""");
        // The pool name joins a fixed prefix, the target and table ids with ':' and '/' turned
        // into '_', and the entry index 0; the nested table takes weight 1 and quality 0, and the
        // item's functions come out as count, then nbt, then name.
        String expected = """
                pool poteffectset_minecraft_chests_simple_dungeon_minecraft_chests_buried_treasure_0: rolls 2.0, bonus rolls 0.5
                  entry loot_table minecraft:chests/buried_treasure, weight 1, quality 0
                  entry item minecraft:emerald, weight 3, quality -1, functions [set_count 2.0, set_nbt {Lvl:2}, set_name "Shiny"]
                  when random_chance 0.5""";

        assertEquals(expected, game.run("loot minecraft:chests/simple_dungeon"));
        // Loading the same table again still shows one pool, so the injection is not added twice.
        assertEquals(expected, game.run("loot minecraft:chests/simple_dungeon"));
        assertEquals("no pools", game.run("loot minecraft:chests/igloo_chest"));
    }

    @Test
    void badInjectionsAreSkippedAndTheRestKept(@TempDir Path pack) throws Exception {
        // Of the three injections only the third adds a pool: it lands on the table in "targets"
        // despite the bad "target", rolls 0 prints as 1.0, and chance 1.5 gives no condition; of
        // its items only the apple is kept, with weight 0 read as 1 and count 0 giving no
        // set_count.
        Game game = Packs.start(pack, "data/t/loot_table_injections/a_list.json", "[]", "data/t/loot_table_injections/b.json", """
                {"inject": [{"target": "minecraft:chests/igloo_chest", "targets": "minecraft:chests/igloo_chest", "loot_table": "minecraft:a"},
                            {"target": "minecraft:chests/igloo_chest"},
                            {"target": "Bad Id", "targets": ["minecraft:chests/igloo_chest"], "pool_name": "extra", "rolls": 0, "chance": 1.5,
                             "items": [{"item": "minecraft:no_such_item"}, {"item": "minecraft:apple", "weight": 0, "count": 0}, {"item": "minecraft:stick", "nbt": 3}]}]}""");

        assertEquals("""
                pool extra: rolls 1.0, bonus rolls 0.0
                  entry item minecraft:apple, weight 1, quality 0""", game.run("loot minecraft:chests/igloo_chest"));
    }
}
