// Stand-in of Minecraft's loot pool: name, rolls, bonus rolls, entries and conditions.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final String name;
    private final NumberProvider rolls;
    private final NumberProvider bonusRolls;
    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;

    private LootPool(Builder builder) {
        this.name = builder.name;
        this.rolls = builder.rolls;
        this.bonusRolls = builder.bonusRolls;
        this.entries = List.copyOf(builder.entries);
        this.conditions = List.copyOf(builder.conditions);
    }

    public String getName() {
        return name;
    }

    public static Builder m_79043_() {
        return new Builder();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("pool " + name + ": rolls " + rolls + ", bonus rolls " + bonusRolls);
        entries.forEach(entry -> text.append("\n  entry ").append(entry));
        conditions.forEach(condition -> text.append("\n  when ").append(condition));
        return text.toString();
    }

    public static class Builder {
        private String name;
        private NumberProvider rolls = ConstantValue.m_165692_(1.0F);
        private NumberProvider bonusRolls = ConstantValue.m_165692_(0.0F);
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder m_165133_(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder m_165135_(NumberProvider bonusRolls) {
            this.bonusRolls = bonusRolls;
            return this;
        }

        public Builder m_79076_(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public Builder m_79080_(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        /**
         * Unlike Minecraft, which throws when rolls are null, this stub builds the pool anyway.
         */
        public LootPool m_79082_() {
            return new LootPool(this);
        }
    }
}
