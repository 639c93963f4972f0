// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (host class, not the real game): plain behaviour for the mod.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

/**
 * The integrated server: levels by key (the overworld, plus one per data/<ns>/dimension/<path>.json
 * on the classpath, whose biome is "generator.biome_source.biome" or a plain "biome" key, plains if
 * neither), players, advancements (data/<ns>/advancements/<path>.json), and the tick loop.
 */
public class MinecraftServer {
    private static final int AUTOSAVE_TICKS = 6000;
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    /**
     * Queued tasks wait for the END tick event even when queued on the server thread, where
     * Minecraft's execute runs them at once.
     */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ServerAdvancementManager advancements = new ServerAdvancementManager(Map.of());
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    /** Host: makes the levels, reads the advancements, posts ServerStartedEvent. */
    public void start() {
        // Only the overworld is always made here; a default Minecraft world also has the nether
        // and the end, and takes dimensions from data packs, not the classpath.
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, Biomes.PLAINS, worldDir.resolve("data")));
        readData("dimension").forEach((id, json) -> {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
            Path data = worldDir.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("data");
            levels.putIfAbsent(key, new ServerLevel(this, key, biomeOf(json), data));
        });
        advancements = new ServerAdvancementManager(readData("advancements"));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /**
     * Reads one fixed biome; a multi-noise biome source has no biome key and gives plains here,
     * where Minecraft places many biomes.
     */
    private static ResourceKey<Biome> biomeOf(JsonObject json) {
        JsonElement biome = json.get("biome");
        JsonObject generator = json.has("generator") ? json.getAsJsonObject("generator") : null;
        if (biome == null && generator != null && generator.has("biome_source")) biome = generator.getAsJsonObject("biome_source").get("biome");
        return biome != null && biome.isJsonPrimitive() ? Biomes.key(biome.getAsString()) : Biomes.PLAINS;
    }

    /** Host: one 50 ms tick. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : List.copyOf(levels.values())) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        tickCount++;
        if (tickCount % AUTOSAVE_TICKS == 0) save();
    }

    /** Host: n ticks. */
    public void runTicks(int n) {
        // Runs the ticks back to back with no 50 ms pacing, unlike Minecraft's server loop.
        for (int i = 0; i < n; i++) tickServer();
    }

    /** Host: saves and posts ServerStoppedEvent. */
    public void stop() {
        // Only saves and posts the event; Minecraft's stop also disconnects the players and closes
        // the levels.
        save();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    /** Host: writes the levels' saved data and the players' data. */
    public void save() {
        levels.values().forEach(l -> l.m_8895_().save());
        playerList.saveAll();
    }

    /** Runs the task on the server thread, after the current (or next) tick. Safe from any thread. */
    public void execute(Runnable task) { tasks.add(task); }

    public Path getWorldPath() { return worldDir; }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> m_129785_() { return Collections.unmodifiableCollection(levels.values()); }

    public ServerAdvancementManager m_129889_() { return advancements; }

    public int m_129921_() { return tickCount; }

    public PlayerList m_6846_() { return playerList; }

    // ---- data files on the classpath ----

    /** Every data/<ns>/<kind>/<path>.json under the classpath roots, by id <ns>:<path>. */
    public static Map<ResourceLocation, JsonObject> readData(String kind) {
        Map<ResourceLocation, JsonObject> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (Path root : classpathRoots()) {
            try {
                if (Files.isDirectory(root)) {
                    readData(root.resolve("data"), kind, found);
                } else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
                    try (FileSystem jar = FileSystems.newFileSystem(root)) {
                        readData(jar.getPath("/data"), kind, found);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read data files under " + root, e);
            }
        }
        return found;
    }

    private static void readData(Path data, String kind, Map<ResourceLocation, JsonObject> found) throws IOException {
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path rel = data.relativize(file);
                if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals(kind) || !file.toString().endsWith(".json")) continue;
                String path = rel.subpath(2, rel.getNameCount()).toString().replace(rel.getFileSystem().getSeparator(), "/");
                try (Reader in = Files.newBufferedReader(file)) {
                    // The first root holding an id wins; in Minecraft a higher-priority data pack
                    // overrides lower ones.
                    found.putIfAbsent(new ResourceLocation(rel.getName(0).toString(), path.substring(0, path.length() - 5)),
                            JsonParser.parseReader(in).getAsJsonObject());
                }
            }
        }
    }

    /** The directories and jars the thread context class loader reads classes from. */
    private static Set<Path> classpathRoots() {
        Set<Path> roots = new LinkedHashSet<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (ClassLoader l = loader; l != null; l = l.getParent()) {
                if (l instanceof URLClassLoader u) for (URL url : u.getURLs()) if (url.getProtocol().equals("file")) roots.add(Paths.get(url.toURI()));
            }
            for (URL url : Collections.list(loader.getResources("data"))) {
                if (url.getProtocol().equals("file")) roots.add(Paths.get(url.toURI()).getParent());
                if (url.getProtocol().equals("jar")) roots.add(Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()));
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not list the classpath", e);
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) roots.add(Paths.get(entry).toAbsolutePath());
        }
        return roots;
    }
}
