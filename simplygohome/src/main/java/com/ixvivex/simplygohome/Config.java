/*
 * Holds the mod's settings as typed values, each registered into one shared map when the class
 * initializes, and reads and writes them through a properties file in the loader's config
 * directory. Each value carries its key, its default, a parser that turns the file's text into a
 * value and a serializer that turns the value back into text. load() fills every value from the
 * file and then calls save(), so the file ends up listing every key with its resolved value. set()
 * changes only memory until save() runs. Numeric values are clamped to their ranges and fall back
 * to their default on text that is not a number.
 */
package com.ixvivex.simplygohome;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Config {
    private static final Path CONFIG_FILE = FabricLoader.getInstance().getConfigDir().resolve("ixvivex.properties");
    /**
     * Must be declared before the value fields: static fields initialize in textual order, and
     * each bool, integer, decimal and string call below puts its value into this map during that
     * initialization.
     */
    private static final Map<String, ConfigValue<?>> VALUES = new LinkedHashMap<>();

    public static final ConfigValue<Boolean> enableCooldownSystem = bool("cooldown.enableCooldownSystem", true);
    /**
     * The range is 0 to 86400 seconds, and a file value outside it is clamped, so 100000 loads as
     * 86400 and is written back that way.
     */
    public static final ConfigValue<Integer> defaultCooldownSeconds = integer("cooldown.defaultCooldownSeconds", 1500, 0, 86400);
    public static final ConfigValue<Integer> playerTeleportCooldownSeconds = integer("cooldown.playerTeleportCooldownSeconds", 1200, 0, 86400);
    public static final ConfigValue<Integer> deathTeleportCooldownSeconds = integer("cooldown.deathTeleportCooldownSeconds", 1500, 0, 86400);
    public static final ConfigValue<Integer> homeCreationCooldownSeconds = integer("cooldown.homeCreationCooldownSeconds", 300, 0, 86400);
    public static final ConfigValue<Boolean> allowListDuringCooldown = bool("cooldown.allowListDuringCooldown", true);
    public static final ConfigValue<Boolean> showCooldownMessages = bool("cooldown.showCooldownMessages", true);
    public static final ConfigValue<Integer> teleportDelaySeconds = integer("cooldown.teleportDelaySeconds", 10, 0, 60);

    public static final ConfigValue<Boolean> enableAcceleration = bool("acceleration.enabled", true);
    public static final ConfigValue<Integer> accelerationReductionMinutes = integer("acceleration.reductionMinutes", 15, 1, 180);
    public static final ConfigValue<Integer> accelerationEnderPearlCount = integer("acceleration.enderPearlCount", 8, 1, 64);
    public static final ConfigValue<Integer> accelerationGoldCount = integer("acceleration.goldCount", 8, 1, 64);
    public static final ConfigValue<Integer> accelerationAmethystCount = integer("acceleration.amethystCount", 16, 1, 64);

    public static final ConfigValue<Boolean> enableEmergency = bool("emergency.enabled", true);
    /**
     * Checked against the item registry when loaded, so an unknown or malformed id is replaced by
     * the diamond id rather than kept.
     */
    public static final ConfigValue<String> emergencyItemType = string("emergency.itemType", "minecraft:diamond", Config::validItemOrDefault);
    public static final ConfigValue<Integer> emergencyBaseItems = integer("emergency.baseItems", 1, 1, 64);
    public static final ConfigValue<Double> emergencyItemPerSecond = decimal("emergency.itemPerSecond", 0.00148, 0.0, 1.0);
    public static final ConfigValue<Boolean> emergencyAlwaysCharge = bool("emergency.alwaysCharge", true);
    public static final ConfigValue<Integer> weaknessDurationPerMinute = integer("emergency.weaknessDurationPerMinute", 1200, 0, 6000);
    public static final ConfigValue<Integer> slownessDurationPerMinute = integer("emergency.slownessDurationPerMinute", 600, 0, 6000);
    public static final ConfigValue<Integer> weaknessAmplifier = integer("emergency.weaknessAmplifier", 1, 0, 3);
    public static final ConfigValue<Integer> slownessAmplifier = integer("emergency.slownessAmplifier", 0, 0, 3);

    public static final ConfigValue<Boolean> enableDeathTeleport = bool("death.enabled", true);

    public static final ConfigValue<Boolean> allowTpaToPlayersInEnd = bool("end.allowTpaToPlayersInEnd", true);
    public static final ConfigValue<Boolean> allowSetHomeInEnd = bool("end.allowSetHomeInEnd", true);
    public static final ConfigValue<Boolean> allowDeathTeleportInEnd = bool("end.allowDeathTeleportInEnd", true);
    public static final ConfigValue<Boolean> allowCrossDimensionHomeTeleport = bool("end.allowCrossDimensionHomeTeleport", true);
    public static final ConfigValue<Boolean> allowTeleportToHomesInEnd = bool("end.allowTeleportToHomesInEnd", true);

    public static final ConfigSpec SPEC = new ConfigSpec();

    private Config() {
    }

    /**
     * Reads the file if present, resolves every registered value, then writes all of them back. A
     * file that cannot be read is left as it is, and the values stay as they were.
     */
    public static void load() {
        Properties properties = new Properties();
        // A missing file leaves the properties empty, so every value takes its default and the
        // save below creates the file.
        if (Files.exists(CONFIG_FILE)) {
            try (BufferedReader reader = Files.newBufferedReader(CONFIG_FILE)) {
                properties.load(reader);
            } catch (IOException e) {
                // Nothing is resolved or saved, so the administrator's file is not replaced by
                // defaults.
                IxviVex.LOGGER.error("Failed to read TP Home config", e);
                return;
            }
        }
        // Keys absent from the file reset their value to its default, and present keys go through
        // that value's parser.
        VALUES.values().forEach(value -> value.load(properties));
        // Writing back normalizes the file: clamped or replaced values, and any keys missing from
        // it, appear with their resolved values.
        save();
    }

    public static void save() {
        try {
            // The parent directory is created first, since newBufferedWriter fails if it does not
            // exist.
            Files.createDirectories(CONFIG_FILE.getParent());
            Properties properties = new Properties();
            VALUES.values().forEach(value -> properties.setProperty(value.key, value.serialize()));
            try (BufferedWriter writer = Files.newBufferedWriter(CONFIG_FILE)) {
                properties.store(writer, "TP Home Fabric configuration");
            }
        } catch (IOException e) {
            // A failure is only logged, and the in-memory values stay in effect.
            IxviVex.LOGGER.error("Failed to save TP Home config", e);
        }
    }

    private static ConfigValue<Boolean> bool(String key, boolean defaultValue) {
        // Boolean.parseBoolean gives true only for the text true in any letter case, so any other
        // text, such as yes or 1, loads as false.
        return register(new ConfigValue<>(key, defaultValue, Boolean::parseBoolean, value -> Boolean.toString(value)));
    }

    private static ConfigValue<Integer> integer(String key, int defaultValue, int min, int max) {
        return register(new ConfigValue<>(key, defaultValue, raw -> {
            try {
                // Parses and then clamps: with min 0 and max 86400, " -5 " trims to -5 and becomes
                // 0, while "abc" throws and yields the default.
                return Math.max(min, Math.min(max, Integer.parseInt(raw.trim())));
            } catch (NumberFormatException ignored) {
                return defaultValue;
            }
        }, String::valueOf));
    }

    private static ConfigValue<Double> decimal(String key, double defaultValue, double min, double max) {
        return register(new ConfigValue<>(key, defaultValue, raw -> {
            try {
                // For emergency.itemPerSecond, 2.5 clamps to 1.0, and text that is not a number
                // gives the default 0.00148.
                return Math.max(min, Math.min(max, Double.parseDouble(raw.trim())));
            } catch (NumberFormatException ignored) {
                return defaultValue;
            }
        }, String::valueOf));
    }

    private static ConfigValue<String> string(String key, String defaultValue, Function<String, String> parser) {
        // The caller's parser does all validation, and the identity serializer writes the value
        // back unchanged.
        return register(new ConfigValue<>(key, defaultValue, parser, Function.identity()));
    }

    private static <T> ConfigValue<T> register(ConfigValue<T> value) {
        // A second registration with the same key would replace the first in the map, so only the
        // later one would be loaded and saved.
        VALUES.put(value.key, value);
        return value;
    }

    private static String validItemOrDefault(String itemName) {
        try {
            Identifier id = Identifier.parse(itemName);
            // Identifier.parse throws on text that is not a valid id, and the catch below maps
            // that to the same fallback as an id with no registered item, such as
            // minecraft:not_an_item.
            return BuiltInRegistries.ITEM.containsKey(id) ? itemName : "minecraft:diamond";
        } catch (Exception ignored) {
            return "minecraft:diamond";
        }
    }

    /**
     * One setting: get() returns the current value, which starts at the default, so reads before
     * load() still see a usable value.
     */
    public static final class ConfigValue<T> {
        private final String key;
        private final T defaultValue;
        private final Function<String, T> parser;
        private final Function<T, String> serializer;
        private T value;

        private ConfigValue(String key, T defaultValue, Function<String, T> parser, Function<T, String> serializer) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.serializer = serializer;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        /**
         * Uses containsKey, so a key that is present but holds text the parser rejects gets the
         * parser's own fallback. A missing key resets the value to its default, even after set().
         */
        private void load(Properties properties) {
            value = properties.containsKey(key) ? parser.apply(properties.getProperty(key)) : defaultValue;
        }

        private String serialize() {
            return serializer.apply(value);
        }
    }

    /**
     * Gives callers, through SPEC, an instance whose save() writes the same static settings as
     * Config.save().
     */
    public static final class ConfigSpec {
        public void save() {
            Config.save();
        }
    }
}
