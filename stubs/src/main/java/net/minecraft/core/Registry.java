package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's registry: values by identifier and back. */
public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new HashMap<>();

    public void register(Identifier id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    /**
     * Always gives a direct holder here; Minecraft's registry returns its reference holder for a
     * registered value.
     */
    public Holder<T> wrapAsHolder(T value) {
        return Holder.direct(value);
    }
}
