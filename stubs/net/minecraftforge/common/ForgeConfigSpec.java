// Stand-in for Forge's ForgeConfigSpec (host loader): typed config values with defaults and ranges, read from a
// night-config Config that the host loads; a value can't be read before its spec is loaded.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.Config;

import org.apache.commons.lang3.tuple.Pair;

public class ForgeConfigSpec {
    private final Map<List<String>, ConfigValue<?>> values;
    private Config config;

    private ForgeConfigSpec(Map<List<String>, ConfigValue<?>> values) {
        this.values = values;
        values.values().forEach(v -> v.spec = this);
    }

    public boolean isLoaded() { return config != null; }

    /** The host's part: takes a loaded config, putting the default in place of each missing or invalid value. */
    public void acceptConfig(Config config) {
        for (ConfigValue<?> value : values.values()) {
            if (!value.validator.test(config.get(value.path))) config.set(value.path, value.defaultValue);
        }
        this.config = config;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final Map<List<String>, ConfigValue<?>> values = new LinkedHashMap<>();
        private String comment;

        public Builder push(String name) {
            currentPath.add(name);
            return this;
        }

        public Builder pop() {
            // With nothing pushed this throws IndexOutOfBoundsException; Forge's builder throws
            // IllegalArgumentException when popping more levels than were pushed.
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, v -> v instanceof Boolean));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue,
                    v -> (v instanceof Integer || v instanceof Long) && inRange(((Number) v).longValue(), min, max)));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue,
                    v -> v instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max));
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T section = consumer.apply(this);
            return Pair.of(section, build());
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(values); }

        private static boolean inRange(long v, long min, long max) { return v >= min && v <= max; }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ConfigValue<?> v = value;
            v.comment = comment;
            comment = null;
            values.put(v.path, v);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private String comment;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        public List<String> getPath() { return path; }
        public T getDefault() { return defaultValue; }
        public String getComment() { return comment; }

        public T get() {
            if (spec == null || !spec.isLoaded()) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return convert(spec.config.get(path));
        }

        public void set(T value) {
            if (spec == null || !spec.isLoaded()) throw new IllegalStateException("Cannot set config value before config is loaded.");
            spec.config.set(path, value);
        }

        @SuppressWarnings("unchecked")
        protected T convert(Object raw) { return (T) raw; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean def, Predicate<Object> validator) { super(path, def, validator); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Integer def, Predicate<Object> validator) { super(path, def, validator); }

        @Override protected Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Double def, Predicate<Object> validator) { super(path, def, validator); }

        @Override protected Double convert(Object raw) { return ((Number) raw).doubleValue(); }
    }
}
