// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/** Saved data of one level, each kept in <folder>/<name>.dat (a CompoundTag). */
public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    /** The data under name: cached, else read from its file, else newly created. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = file(name);
            if (Files.exists(file)) {
                try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
                    data = load.apply(CompoundTag.read(in));
                } catch (IOException e) {
                    throw new UncheckedIOException("Could not read " + file, e);
                }
            } else {
                data = create.get();
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes every dirty entry to its file. */
    public synchronized void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            Path file = file(e.getKey());
            try {
                Files.createDirectories(folder);
                try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
                    e.getValue().m_7176_(new CompoundTag()).write(out);
                }
            } catch (IOException ex) {
                throw new UncheckedIOException("Could not write " + file, ex);
            }
            e.getValue().setDirty(false);
        }
    }

    private Path file(String name) { return folder.resolve(name + ".dat"); }
}
