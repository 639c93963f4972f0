// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec (host class, not the real Forge):
// the settings are held in a night-config TOML file.
package net.minecraftforge.common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

/**
 * Unlike Forge, where the mod loader hands a loaded config to the spec, this spec opens, corrects
 * and writes its own TOML file through load.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> value : values) value.spec = this;
    }

    public boolean isLoaded() {
        return config != null;
    }

    /**
     * Reads the file, or writes it with the defaults when it is missing; entries that are missing
     * or out of range get their default back, as Forge corrects them.
     */
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        CommentedFileConfig loaded = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build();
        boolean exists = Files.exists(file);
        if (exists) loaded.load();
        boolean corrected = !exists;
        for (ConfigValue<?> value : values) {
            if (!value.valid.test(loaded.get(value.path))) {
                loaded.set(value.path, value.defaultValue);
                corrected = true;
            }
            if (value.comment != null) loaded.setComment(value.path, value.comment);
        }
        this.config = loaded;
        if (corrected) save();
    }

    public void save() {
        config.save();
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            this.comment = " " + String.join("\n ", lines);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue value = new IntValue(path, defaultValue, min, max);
            comment = (comment == null ? "" : comment + "\n") + " Range: " + min + " ~ " + max;
            return add(value);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final Predicate<Object> valid;
        private final Class<T> type;
        String comment;
        private ForgeConfigSpec spec;

        ConfigValue(String path, T defaultValue, Class<T> type, Predicate<Object> valid) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.type = type;
            this.valid = valid;
        }

        @Override
        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            Object raw = spec.config.get(path);
            if (type == Integer.class && raw instanceof Number number) raw = number.intValue();
            return type.cast(raw);
        }

        /** Stores the value and saves the file. */
        public void set(T value) {
            // Unlike Forge, whose set only stores the value and leaves writing to a separate save
            // call, this set writes the whole file on every call.
            spec.config.set(path, value);
            spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, Boolean.class, raw -> raw instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, Integer.class,
                    raw -> raw instanceof Number n && n.longValue() >= min && n.longValue() <= max);
        }
    }
}
