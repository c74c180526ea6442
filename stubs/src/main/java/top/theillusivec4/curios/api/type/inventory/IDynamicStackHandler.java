// Stand-in of a Curios stack handler: a fixed number of slots.
package top.theillusivec4.curios.api.type.inventory;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class IDynamicStackHandler {
    private final ItemStack[] stacks;

    public IDynamicStackHandler(int slots) {
        this.stacks = new ItemStack[slots];
        Arrays.fill(stacks, ItemStack.f_41583_);
    }

    public int getSlots() {
        return stacks.length;
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        // Only stores the stack; Curios' handler also fires change callbacks.
        stacks[slot] = stack;
    }
}
