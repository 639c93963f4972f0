// Stand-in for Forge's mod loading (host part, not the real Forge): finds the mod's @Mod class and
// its @Mod.EventBusSubscriber classes by scanning the mod's compiled classes, constructs the mod,
// registers the subscribers, fills the registries and loads the configs, as Forge does.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    /** Host classes share the mod's class folder here; they are not part of the mod file. */
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft", "com/mojang", "de/maxhenkel");

    private static ModLoader instance;

    private final IEventBus modBus = new IEventBus();
    private final List<ModConfig> configs = new ArrayList<>();
    private final List<Class<?>> modClasses = new ArrayList<>();
    private String modId;

    private ModLoader() {
    }

    /** The loader of the running game; loads the mod the first time it is asked for. */
    public static synchronized ModLoader get() {
        if (instance == null) {
            instance = new ModLoader();
            instance.loadMods();
        }
        return instance;
    }

    public IEventBus modBus() {
        return modBus;
    }

    public String modId() {
        return modId;
    }

    /** Every class of the mod file, for hosts that scan it too (the voice plugin loader). */
    public List<Class<?>> modClasses() {
        return modClasses;
    }

    public List<ModConfig> configs() {
        return configs;
    }

    void addConfig(ModConfig config) {
        configs.add(config);
    }

    public void postModBus(Event event) {
        modBus.post(event);
    }

    private void loadMods() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        modClasses.addAll(scanModFile(loader));
        Class<?> modClass = modClasses.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class in the mod file"));
        modId = modClass.getAnnotation(Mod.class).value();
        for (Class<?> subscriber : modClasses) {
            Mod.EventBusSubscriber sub = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            // The host is a client with an integrated server, so both sides' subscribers load.
            if (sub == null || !Arrays.asList(sub.value()).contains(Dist.CLIENT)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
        }
        try {
            modClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + modClass, e);
        }
        modBus.post(new RegisterEvent());
        modBus.post(new EntityAttributeCreationEvent());
        loadConfigs();
    }

    /** Reads each registered config from the config folder and tells the mod it is loaded. */
    public void loadConfigs() {
        for (ModConfig config : configs) {
            config.getSpec().load(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
            modBus.post(new ModConfigEvent.Loading());
        }
    }

    private static List<Class<?>> scanModFile(ClassLoader loader) {
        try {
            URL marker = loader.getResource("META-INF/mods.toml");
            if (marker == null) throw new IllegalStateException("No META-INF/mods.toml on the classpath");
            List<String> names = new ArrayList<>();
            if (marker.getProtocol().equals("jar")) {
                try (var jar = ((JarURLConnection) marker.openConnection()).getJarFile()) {
                    jar.stream().forEach(entry -> names.add(entry.getName()));
                }
            } else {
                Path root = Path.of(marker.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    files.forEach(file -> names.add(root.relativize(file).toString().replace('\\', '/')));
                }
            }
            List<Class<?>> classes = new ArrayList<>();
            for (String name : names) {
                if (!name.endsWith(".class") || HOST_PACKAGES.stream().anyMatch(name::startsWith)) continue;
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
            }
            return classes;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
