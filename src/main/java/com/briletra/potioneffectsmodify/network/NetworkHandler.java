/*
 * Builds the mod's single SimpleChannel and registers the sync packet on it under discriminator 0.
 * Both sides must report protocol "1" exactly, or the version predicates reject the peer. init
 * must run before the packet is sent.
 */
package com.briletra.potioneffectsmodify.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {
	private static final String PROTOCOL = "1";

	public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
		.named(new ResourceLocation("poteffectset", "main"))
		.networkProtocolVersion(() -> PROTOCOL)
		.clientAcceptedVersions(v -> PROTOCOL.equals(v))
		.serverAcceptedVersions(v -> PROTOCOL.equals(v))
		.simpleChannel();

	public static void init() {
		CHANNEL.registerMessage(
			0,
			SyncPotionEffectsPacket.class,
			SyncPotionEffectsPacket::encode,
			SyncPotionEffectsPacket::new,
			SyncPotionEffectsPacket::handle
		);
	}
}
