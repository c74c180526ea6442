// Stand-in of the stacks of one Curios slot type.
package top.theillusivec4.curios.api.type.inventory;

public class ICurioStacksHandler {
    private final IDynamicStackHandler stacks;

    public ICurioStacksHandler(int slots) {
        this.stacks = new IDynamicStackHandler(slots);
    }

    public IDynamicStackHandler getStacks() {
        return stacks;
    }
}
