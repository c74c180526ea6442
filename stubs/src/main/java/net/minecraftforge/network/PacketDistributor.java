// Stand-in of Forge's packet targets: one player, or every player online.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    /**
     * Stand-in only: the players the game has logged in.
     */
    public static final List<ServerPlayer> ONLINE = new ArrayList<>();
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player.get()));
    /**
     * Reads the ONLINE list the game fills, not the server's player list that Forge's ALL uses.
     */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(ignored -> List.copyOf(ONLINE));

    private final Function<Supplier<T>, List<ServerPlayer>> players;

    private PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> players) {
        this.players = players;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> players.apply(input));
    }

    public PacketTarget noArg() {
        return with(() -> null);
    }

    public record PacketTarget(Supplier<List<ServerPlayer>> players) {
    }
}
