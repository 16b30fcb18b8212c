// Stand-in for Minecraft's Level (host game): the entities, block entities and solid blocks of one dimension,
// with its game time. Adding and removing entities posts Forge's join and leave events.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(new ResourceLocation("dimension"), new ResourceLocation("overworld"));

    public record PlayedSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source) {}

    /** isClientSide, under its SRG and official names */
    public final boolean f_46443_;
    public final boolean isClientSide;
    /**
     * getMinBuildHeight gives -64 for every dimension here, while Minecraft takes it from the
     * dimension type, so its nether reports 0.
     */
    private final ResourceKey<Level> dimension;
    private long gameTime;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Set<BlockPos> solidBlocks = new HashSet<>();
    private final List<PlayedSound> sounds = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.isClientSide = clientSide;
    }

    /** isClientSide */
    public boolean m_5776_() { return f_46443_; }
    /** getGameTime */
    public long m_46467_() { return gameTime; }
    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }
    /** getMinBuildHeight */
    public int m_141937_() { return -64; }

    public void tick() { gameTime++; }

    /** addFreshEntity: false when the entity is removed, its UUID is taken, or the join event is cancelled. */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities.containsKey(entity.m_20148_())) return false;
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    /** Called by Entity.discard. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.m_20148_(), entity)) {
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    public List<Entity> getAllEntities() { return List.copyOf(entities.values()); }

    public Entity getEntity(int id) {
        for (Entity e : entities.values()) if (e.m_19879_() == id) return e;
        return null;
    }

    /** getEntities: those whose box meets the given box, other than except. */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities.values())) {
            if (e != except && e.m_20191_().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities.values())) {
            if (type.isInstance(e) && e.m_20191_().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    /** getBlockEntity */
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }
    public void setBlockEntity(BlockEntity be) { blockEntities.put(be.getBlockPos(), be); }

    public boolean isSolid(BlockPos pos) { return solidBlocks.contains(pos); }
    public void setSolid(BlockPos pos, boolean solid) {
        if (solid) solidBlocks.add(pos);
        else solidBlocks.remove(pos);
    }

    /** playSound: recorded, since no client hears it here. */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Volume and pitch are dropped and nothing is sent, whereas Minecraft's server level sends
        // the sound to nearby players other than the one passed in.
        sounds.add(new PlayedSound(player, pos, sound, source));
    }

    public List<PlayedSound> playedSounds() { return sounds; }
}
