// Stand-in for the Mob Compatibility mod (mcamobcompat): the role an actor's entity type plays, and the outfit each
// character wears in that role.
package dev.selradex.mcamobcompat.character;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class CharacterRole {
    private static final Map<ResourceLocation, CharacterRole> BY_TYPE = new ConcurrentHashMap<>();

    private final String name;
    private final Map<UUID, String> outfits = new ConcurrentHashMap<>();

    private CharacterRole(String name) { this.name = name; }

    /** The role for entityTypeId, made with this name if the type has none yet. */
    public static CharacterRole register(ResourceLocation entityTypeId, String name) {
        return BY_TYPE.computeIfAbsent(entityTypeId, id -> new CharacterRole(name));
    }

    /** The role for an actor's entity type, or null. */
    public static CharacterRole of(ResourceLocation entityTypeId) {
        return entityTypeId == null ? null : BY_TYPE.get(entityTypeId);
    }

    public String name() { return name; }

    /** Dresses character in outfit (a clothes id) for this role. */
    public void dress(UUID character, String outfit) { outfits.put(character, outfit); }

    /** The clothes id character wears in this role, or null. */
    public String outfit(UUID character) { return character == null ? null : outfits.get(character); }
}
