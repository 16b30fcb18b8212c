// Stand-in for MCA Reputation (mcareputation): a community, i.e. one MCA village in one dimension.
package dev.selradex.mcareputation.community;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public record CommunityKey(ResourceLocation dimension, int villageId) {
    /** Empty for a missing dimension or a negative (no) village id. */
    public static Optional<CommunityKey> of(ResourceLocation dimension, int villageId) {
        return dimension == null || villageId < 0 ? Optional.empty() : Optional.of(new CommunityKey(dimension, villageId));
    }
}
