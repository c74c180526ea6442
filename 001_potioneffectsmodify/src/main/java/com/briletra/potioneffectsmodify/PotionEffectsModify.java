package com.briletra.potioneffectsmodify;

import com.briletra.potioneffectsmodify.data.PotionEffectDataManager;
import com.briletra.potioneffectsmodify.effect.PotionEffectHandler;
import com.briletra.potioneffectsmodify.network.NetworkHandler;
import com.briletra.potioneffectsmodify.tooltip.TooltipHandler;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Entry class; its constructor wires the reload listener, the network setup and the two Forge
 * event handlers.
 */
@Mod(PotionEffectsModify.MODID)
public class PotionEffectsModify {
    public static final String MODID = "potioneffectsmodify";

    /**
     * Built as a field, so the data manager's static instance is set before the handlers below can
     * call getInstance.
     */
    private final PotionEffectDataManager dataManager = new PotionEffectDataManager();

    public PotionEffectsModify() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::commonSetup);
        MinecraftForge.EVENT_BUS.register(new PotionEffectHandler());
        MinecraftForge.EVENT_BUS.register(new TooltipHandler());
        MinecraftForge.EVENT_BUS.addListener(this::onAddReloadListener);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // Network setup is queued to run on the main thread instead of the parallel setup thread.
        event.enqueueWork(NetworkHandler::init);
    }

    private void onAddReloadListener(AddReloadListenerEvent event) {
        // The same manager is handed over on every reload, so its map is rebuilt each time data
        // packs load.
        event.addListener(dataManager);
    }
}
