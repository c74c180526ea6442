// Stand-in of Minecraft's loot table: its pools, printable.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class LootTable {
    public static final LootTable f_79105_ = new LootTable();
    private final List<LootPool> pools = new ArrayList<>();

    @Nullable
    public LootPool getPool(String name) {
        return pools.stream().filter(pool -> pool.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * As Forge does, a second pool of one name is refused.
     */
    public void addPool(LootPool pool) {
        if (getPool(pool.getName()) != null) {
            throw new RuntimeException("Attempted to add a duplicate pool to loot table: " + pool.getName());
        }
        pools.add(pool);
    }

    @Override
    public String toString() {
        return pools.isEmpty() ? "no pools" : pools.stream().map(LootPool::toString).collect(Collectors.joining("\n"));
    }
}
