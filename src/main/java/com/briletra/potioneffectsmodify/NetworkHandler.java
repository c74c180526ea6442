/*
 * Creates the mod's network channel potioneffectsmodify:main, where client and server each accept
 * only a peer reporting the same protocol string "1", and keeps a counter for message ids;
 * initialize only logs.
 */
package com.briletra.potioneffectsmodify;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("potioneffectsmodify", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );
    
    private static int messageId = 0;
    
    public static void initialize() {
        PotionEffectsModify.LOGGER.info("NetworkHandler initialized successfully");
    }
    
    /**
     * Post-increment, so the first call yields 0, the next 1, and so on.
     */
    private static int nextMessageId() {
        return messageId++;
    }
}
