// Stand-in of Forge's common setup event: queued work runs once every listener has been called.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable runnable) {
        work.add(runnable);
    }

    /**
     * Stand-in only: the game runs the queued work on its main thread.
     */
    public void runWork() {
        work.forEach(Runnable::run);
    }
}
