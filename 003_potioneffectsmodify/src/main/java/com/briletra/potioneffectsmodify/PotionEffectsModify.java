package com.briletra.potioneffectsmodify;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(PotionEffectsModify.MODID)
public class PotionEffectsModify {
    public static final String MODID = "potioneffectsmodify";
    public static final Logger LOGGER = LogUtils.getLogger();

    public PotionEffectsModify(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();

        // ✅ Register lifecycle events only
        modEventBus.addListener(this::commonSetup);

        LOGGER.info("PotionEffectsModify initializing...");

        // ✅ Register game event handlers (these handle their own events)
        try {
            MinecraftForge.EVENT_BUS.register(PotionEffectHandler.class);
            MinecraftForge.EVENT_BUS.register(TooltipHandler.class);
            MinecraftForge.EVENT_BUS.register(this); // For reload listeners
            LOGGER.info("Event handlers registered successfully");
        } catch (Exception e) {
            // A failure is only logged, and loading continues without these handlers.
            LOGGER.warn("Failed to register handlers: {}", e.getMessage());
        }
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // The work is deferred through enqueueWork. A failure in either initializer is logged and
        // skips the success message.
        event.enqueueWork(() -> {
            try {
                NetworkHandler.initialize();
                CuriosIntegration.initialize();
                LOGGER.info("PotionEffectsModify setup completed successfully");
            } catch (Exception e) {
                LOGGER.error("Error during setup: {}", e.getMessage());
            }
        });
    }

    // ✅ Add reload listener registration as a proper event listener
    @SubscribeEvent
    public void onAddReloadListener(AddReloadListenerEvent event) {
        // A new manager is added on every AddReloadListenerEvent.
        event.addListener(new PotionEffectDataManager());
        LOGGER.info("PotionEffectDataManager registered as reload listener");
    }
}
