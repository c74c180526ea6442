// Stand-in of Minecraft's single loot entry: what it gives, weight, quality and functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public class LootPoolSingletonContainer extends LootPoolEntryContainer {
    private final String description;

    private LootPoolSingletonContainer(String description) {
        this.description = description;
    }

    static Builder<?> simpleBuilder(String what) {
        return new Simple(what);
    }

    @Override
    public String toString() {
        return description;
    }

    public abstract static class Builder<T extends Builder<T>> extends LootPoolEntryContainer.Builder<T> {
        private final String what;
        private int weight = 1;
        private int quality;
        private final List<LootItemFunction> functions = new ArrayList<>();

        protected Builder(String what) {
            this.what = what;
        }

        protected abstract T self();

        public T m_79707_(int weight) {
            this.weight = weight;
            return self();
        }

        public T m_79711_(int quality) {
            this.quality = quality;
            return self();
        }

        public T m_79078_(LootItemFunction.Builder function) {
            functions.add(function.build());
            return self();
        }

        /**
         * Unlike Minecraft, the entry built here only keeps a text of its item, weight, quality
         * and functions, and gives no items.
         */
        public LootPoolEntryContainer build() {
            return new LootPoolSingletonContainer(what + ", weight " + weight + ", quality " + quality + (functions.isEmpty() ? "" : ", functions " + functions));
        }
    }

    private static final class Simple extends Builder<Simple> {
        private Simple(String what) {
            super(what);
        }

        protected Simple self() {
            return this;
        }
    }
}
