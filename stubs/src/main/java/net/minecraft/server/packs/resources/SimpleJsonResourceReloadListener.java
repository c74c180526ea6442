// Stand-in of Minecraft's JSON reload listener: reads data/<namespace>/<folder>/**/*.json of the pack.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);
    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    public Runnable reload(ResourceManager manager) {
        // Both steps run on the caller's thread here; the game runs the prepare step on a
        // background executor.
        Map<ResourceLocation, JsonElement> prepared = m_5944_(manager, ProfilerFiller.INACTIVE);
        return () -> m_5787_(prepared, manager, ProfilerFiller.INACTIVE);
    }

    /**
     * Keyed "namespace:path" with the path below the folder and without ".json". A file that is
     * not JSON is logged and left out.
     */
    protected Map<ResourceLocation, JsonElement> m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> result = new HashMap<>();
        Path data = manager.packRoot().resolve("data");
        if (!Files.isDirectory(data)) {
            return result;
        }
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path namespace : namespaces.toList()) {
                Path folder = namespace.resolve(directory);
                if (!Files.isDirectory(folder)) {
                    continue;
                }
                List<Path> files;
                try (Stream<Path> walk = Files.walk(folder)) {
                    files = walk.filter(p -> p.toString().endsWith(".json")).sorted().toList();
                }
                for (Path file : files) {
                    String path = folder.relativize(file).toString().replace('\\', '/');
                    // An id with a disallowed character throws here, outside the try, and stops
                    // the whole read; the game's pack listing skips such a file with a logged
                    // error.
                    ResourceLocation id = new ResourceLocation(namespace.getFileName().toString(), path.substring(0, path.length() - 5));
                    try (Reader reader = Files.newBufferedReader(file)) {
                        result.put(id, gson.fromJson(reader, JsonElement.class));
                    } catch (JsonParseException | IOException e) {
                        LOGGER.error("Couldn't parse data file {} from {}", id, file, e);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }

    protected void m_5787_(Map<ResourceLocation, JsonElement> objects, ResourceManager manager, ProfilerFiller profiler) {
        apply(objects, manager, profiler);
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager manager, ProfilerFiller profiler);
}
