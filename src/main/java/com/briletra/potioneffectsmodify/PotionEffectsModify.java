package com.briletra.potioneffectsmodify;

import com.briletra.potioneffectsmodify.data.LootInjectionDataManager;
import com.briletra.potioneffectsmodify.data.PotionEffectDataManager;
import com.briletra.potioneffectsmodify.effect.PotionEffectHandler;
import com.briletra.potioneffectsmodify.network.NetworkHandler;
import com.briletra.potioneffectsmodify.network.SyncPotionEffectsPacket;
import com.briletra.potioneffectsmodify.tooltip.TooltipHandler;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Entry class; its constructor wires the reload listeners, the network setup and the Forge event
 * handlers.
 */
@Mod(PotionEffectsModify.MODID)
public class PotionEffectsModify {
    /**
     * The same string is written out by hand as the "poteffectset_" prefix in
     * LootInjectionDataManager.buildPoolName; it is not read from this constant.
     */
    public static final String MODID = "poteffectset";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Built as a field, so the data manager's static instance is set before the handlers below can
     * call getInstance.
     */
    private final PotionEffectDataManager dataManager = new PotionEffectDataManager();
    private final LootInjectionDataManager lootInjectionDataManager = new LootInjectionDataManager();

    public PotionEffectsModify(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();

        // ✅ Register lifecycle events only
        modEventBus.addListener(this::commonSetup);

        LOGGER.info("PotionEffectsModify initializing...");

        MinecraftForge.EVENT_BUS.register(new PotionEffectHandler());
        MinecraftForge.EVENT_BUS.register(new TooltipHandler());

        MinecraftForge.EVENT_BUS.addListener(this::onAddReloadListener);
        MinecraftForge.EVENT_BUS.addListener(this::onLootTableLoad);
        MinecraftForge.EVENT_BUS.addListener(this::onDatapackSync);
        LOGGER.info("Event handlers registered successfully");
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs the setup on the main thread once the parallel setup phase ends, not on
        // a setup worker thread. A failure in either initializer is logged and skips the success
        // message.
        event.enqueueWork(() -> {
            try {
                NetworkHandler.init();
                CuriosIntegration.initialize();
                LOGGER.info("PotionEffectsModify setup completed successfully");
            } catch (Exception e) {
                LOGGER.error("Error during setup: {}", e.getMessage());
            }
        });
    }

    private void onAddReloadListener(AddReloadListenerEvent event) {
        // The same two instances are handed over on every reload, so their fields carry data from
        // one reload into the next.
        event.addListener(dataManager);
        event.addListener(lootInjectionDataManager);
    }

    private void onLootTableLoad(LootTableLoadEvent event) {
        lootInjectionDataManager.injectInto(event.getName(), event.getTable());
    }

    // Sent to the joining player, or to everyone after a reload, so clients hold the same rules.
    private void onDatapackSync(OnDatapackSyncEvent event) {
        SyncPotionEffectsPacket packet = new SyncPotionEffectsPacket(dataManager.getAllRules(), dataManager.getSetBonuses());
        NetworkHandler.CHANNEL.send(event.getPlayer() != null ? PacketDistributor.PLAYER.with(event::getPlayer) : PacketDistributor.ALL.noArg(), packet);
    }
}
