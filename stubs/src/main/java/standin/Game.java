// Stand-in game: plays the host's part for the mod and no more. It builds the @Mod class as Forge
// does, runs common setup, reloads a data pack folder, logs one server player in beside one mob,
// then takes typed commands (see README). It is no part of the mod and stays out of its jar.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public class Game {
    private static final String[] CURIOS_SLOT_TYPES = {"ring", "necklace", "bracelet", "charm", "belt", "back", "hands", "head", "body"};

    public final ServerPlayer player;
    public final Zombie mob;
    private final ResourceManager resources;
    private final ICuriosItemHandler curios;
    private final Map<ResourceLocation, LootTable> lootTables = new HashMap<>();
    private final SimpleJsonResourceReloadListener itemTags = new SimpleJsonResourceReloadListener(new Gson(), "tags/items") {
        @Override
        protected void apply(Map<ResourceLocation, JsonElement> tags, ResourceManager manager, ProfilerFiller profiler) {
            ForgeRegistries.ITEMS.getValues().forEach(item -> item.tags.clear());
            tags.keySet().forEach(tag -> bindTag(tag, tag, tags, new HashSet<>()));
        }
    };

    private Game(Path pack) {
        Level level = new Level(false);
        this.player = new ServerPlayer(level, "Player");
        this.mob = new Zombie(level);
        this.resources = () -> pack;
        this.curios = CuriosApi.addInventory(player, CURIOS_SLOT_TYPES);
    }

    /**
     * Loads the mod as Forge does, reloads the pack and logs the player in.
     */
    public static Game start(Class<?> modClass, Path pack) throws ReflectiveOperationException, IOException {
        ((EventBus) MinecraftForge.EVENT_BUS).clear();
        PacketDistributor.ONLINE.clear();
        String modId = readModId();
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null || !mod.value().equals(modId)) {
            throw new IllegalStateException("Mod class " + modClass.getName() + " is not the mod '" + modId + "' that mods.toml declares");
        }
        ModList.set(new ModList(Set.of(modId, "curios")));

        EventBus modBus = new EventBus();
        try {
            modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext(modBus));
        } catch (NoSuchMethodException e) {
            modClass.getConstructor().newInstance();
        }
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runWork();

        Game game = new Game(pack);
        game.reloadPack();
        PacketDistributor.ONLINE.add(game.player);
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(game.player));
        return game;
    }

    private static String readModId() throws IOException {
        try (InputStream in = Game.class.getResourceAsStream("/META-INF/mods.toml")) {
            if (in == null) {
                throw new IllegalStateException("No META-INF/mods.toml on the class path");
            }
            Matcher matcher = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!matcher.find()) {
                throw new IllegalStateException("mods.toml names no modId");
            }
            return matcher.group(1);
        }
    }

    /**
     * What a data pack reload does: item tags, then every listener the mods add; all prepare
     * steps run before any apply step.
     */
    public void reloadPack() {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        List<PreparableReloadListener> listeners = new ArrayList<>(List.of(itemTags));
        listeners.addAll(event.getListeners());
        // Prepare and apply steps run one after another on this thread, where the game prepares on
        // background executors and applies on the main thread.
        List<Runnable> applySteps = listeners.stream().map(listener -> listener.reload(resources)).toList();
        applySteps.forEach(Runnable::run);
        lootTables.clear();
    }

    private static void bindTag(ResourceLocation tag, ResourceLocation file, Map<ResourceLocation, JsonElement> tags, Set<ResourceLocation> seen) {
        if (!seen.add(file) || !tags.containsKey(file)) {
            return;
        }
        // Only string entries of values are read: replace is not read, and an unknown item is
        // skipped where vanilla would fail the tag.
        for (JsonElement value : tags.get(file).getAsJsonObject().getAsJsonArray("values")) {
            String id = value.getAsString();
            if (id.startsWith("#")) {
                bindTag(tag, ResourceLocation.parse(id.substring(1)), tags, seen);
            } else {
                ResourceLocation itemId = ResourceLocation.parse(id);
                if (ForgeRegistries.ITEMS.containsKey(itemId)) {
                    ForgeRegistries.ITEMS.getValue(itemId).tags.add(tag);
                }
            }
        }
    }

    /**
     * Runs one command line and gives back what it printed.
     */
    public String run(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        String[] args = rest.split("\\s+", words[0].equals("equip") ? 3 : 2);
        try {
            return switch (words[0]) {
                case "equip" -> equip(args[0], stack(args[1], args.length > 2 ? args[2] : null));
                case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
                case "attack" -> damage(mob, player) + "\n" + effects(player);
                case "hurt" -> damage(player, mob);
                case "effects" -> effects(player);
                case "tooltip" -> tooltip(stack(args[0], args.length > 1 ? args[1] : null)).stream().map(Object::toString).collect(Collectors.joining("\n"));
                case "loot" -> loot(ResourceLocation.parse(rest)).toString();
                case "reload" -> {
                    reloadPack();
                    MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(null));
                    yield "reloaded";
                }
                case "logout" -> {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                    PacketDistributor.ONLINE.remove(player);
                    yield "logged out";
                }
                case "respawn" -> {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
                    yield "respawned";
                }
                default -> "unknown command: " + words[0];
            };
        } catch (ArrayIndexOutOfBoundsException e) {
            return "error: " + words[0] + " needs more arguments";
        } catch (IllegalArgumentException e) {
            return "error: " + e.getMessage();
        }
    }

    /**
     * An item id and optional SNBT; an unknown item is an error.
     */
    public ItemStack stack(String itemId, String nbt) {
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) {
            throw new IllegalArgumentException("unknown item " + itemId);
        }
        CompoundTag tag = nbt == null ? null : TagParser.m_129359_(nbt);
        return new ItemStack(ForgeRegistries.ITEMS.getValue(id), tag);
    }

    public String equip(String slot, ItemStack stack) {
        if (slot.startsWith("curios:")) {
            ICurioStacksHandler handler = curios.getCurios().get(slot.substring("curios:".length()));
            if (handler == null) {
                throw new IllegalArgumentException("unknown Curios slot type " + slot);
            }
            handler.getStacks().setStackInSlot(0, stack);
        } else {
            player.setItemSlot(EquipmentSlot.valueOf(slot.toUpperCase()), stack);
        }
        return "equipped " + slot;
    }

    /**
     * Player ticks as the server runs them: START, the entities' own tick, END.
     */
    public String tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.tick();
            mob.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        return effects(player);
    }

    /**
     * The attacker damages the victim: the hurt event, then the damage event.
     */
    public String damage(LivingEntity victim, LivingEntity attacker) {
        DamageSource source = new DamageSource(attacker);
        // No amount is dealt and health is untouched; only the two events are posted, with no
        // armor step between them as the game has.
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(victim, source));
        MinecraftForge.EVENT_BUS.post(new LivingDamageEvent(victim, source));
        return effects(victim);
    }

    public static String effects(LivingEntity entity) {
        String name = entity.m_7755_().getString();
        if (entity.getActiveEffects().isEmpty()) {
            return name + ": no effects";
        }
        return entity.getActiveEffects().stream().map(MobEffectInstance::toString).collect(Collectors.joining("\n", name + ":\n", ""));
    }

    /**
     * The item's name line, then what the tooltip event adds.
     */
    public List<Component> tooltip(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Only the name line is added before the event, where the game also adds lines such as
        // enchantments and advanced-tooltip data.
        List<Component> lines = new ArrayList<>(List.of(Component.m_237115_("item." + id.m_135827_() + "." + id.m_135815_())));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, player, lines));
        return lines;
    }

    /**
     * A table is made once per id and kept until the next reload, as the game keeps loaded tables.
     */
    public LootTable loot(ResourceLocation id) {
        LootTable table = lootTables.computeIfAbsent(id, ignored -> new LootTable());
        // The load event fires on every call, even for a kept table, while the game fires it once
        // as a table loads, so handlers can add to one table more than once.
        MinecraftForge.EVENT_BUS.post(new LootTableLoadEvent(id, table));
        return table;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: <mod class> <data pack folder>");
            System.exit(2);
        }
        Game game = start(Class.forName(args[0]), Path.of(args[1]));
        System.out.println("started " + args[0] + " with " + args[1] + "; player logged in");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                System.out.println("> " + line.trim());
                System.out.println(game.run(line));
            }
        }
    }
}
