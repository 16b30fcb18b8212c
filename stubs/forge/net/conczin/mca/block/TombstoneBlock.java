// Stand-in for the MCA mod (mca): the tombstone; its block entity (Data) may hold a buried entity's saved NBT.
package forge.net.conczin.mca.block;

import java.util.Optional;

import forge.net.conczin.mca.server.world.data.GraveyardManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class TombstoneBlock {
    private TombstoneBlock() {}

    /** Places an empty tombstone: sets its block entity in the level and records it in the level's graveyard. */
    public static Data place(ServerLevel level, BlockPos pos) {
        Data data = new Data(pos);
        level.setBlockEntity(data);
        GraveyardManager.get(level).add(pos);
        return data;
    }

    public static class Data extends BlockEntity {
        private Optional<EntityData> entityData = Optional.empty();

        public Data(BlockPos pos) { super(pos); }

        /** Stores the entity's saved NBT (with its UUID and type id); null empties the tombstone. */
        public void setEntity(Entity entity) {
            if (entity == null) {
                entityData = Optional.empty();
                return;
            }
            CompoundTag nbt = entity.saveWithoutId(new CompoundTag());
            ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
            if (type != null) nbt.m_128359_("id", type.toString());
            entityData = Optional.of(new EntityData(nbt));
        }

        public boolean hasEntity() { return entityData.isPresent(); }

        public static class EntityData {
            private final CompoundTag nbt;

            public EntityData(CompoundTag nbt) { this.nbt = nbt; }
        }
    }
}
