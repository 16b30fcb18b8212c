// Stand-in for the Mob Compatibility mod (mcamobcompat): what a bridged actor is - its adapter, its standing and its
// canonical MCA character.
package dev.selradex.mcamobcompat.api;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** adapter e.g. mcamobcompat:guardvillagers; character is the UUID of the MCA villager that stands for the actor. */
public record CharacterInfo(ResourceLocation adapter, Standing standing, UUID character) {
    public enum Standing { FRIENDLY, NEUTRAL, HOSTILE }
}
