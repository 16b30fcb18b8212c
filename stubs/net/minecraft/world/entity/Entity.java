// Stand-in for Minecraft's Entity (host game): identity, position, rotation, tags, persistent data and NBT save/load.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    /** yRotO */
    public float f_19859_;
    /** xRotO */
    public float f_19860_;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    private boolean invisible, shiftKeyDown, sprinting, customNameVisible;
    private Component customName;
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData = new CompoundTag();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** getId */
    public int m_19879_() { return id; }
    /** The client gives its copy of a server entity the server's id. */
    public void setId(int id) { this.id = id; }
    /** getUUID */
    public UUID m_20148_() { return uuid; }
    public UUID getUUID() { return m_20148_(); }
    /** setUUID */
    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    /** level */
    public Level m_9236_() { return level; }
    public Level level() { return m_9236_(); }
    public void setLevel(Level level) { this.level = level; }
    /** getType */
    public EntityType<?> m_6095_() { return type; }
    public EntityType<?> getType() { return m_6095_(); }

    /** getX / getY / getZ */
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 position() { return m_20182_(); }
    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.containing(x, y, z); }
    /** setPos */
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /** moveTo */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }
    /** teleportTo */
    public void m_6027_(double x, double y, double z) { m_6034_(x, y, z); }

    /** getYRot */
    public float m_146908_() { return yRot; }
    public float getYRot() { return m_146908_(); }
    public float getXRot() { return xRot; }
    /** setYRot */
    public void m_146922_(float yRot) { this.yRot = yRot; }
    /** setXRot */
    public void m_146926_(float xRot) { this.xRot = xRot; }

    /** getBoundingBox: the type's size around the feet position. */
    public AABB m_20191_() {
        double half = type.getWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    /**
     * Always 0.85 of the type's height, so a player's eye is at 1.8 × 0.85 = 1.53. The game's
     * standing eye height for a player is 1.62, and it also changes with pose.
     */
    public double getEyeY() { return y + type.getHeight() * 0.85; }

    /** distanceToSqr */
    public double m_20280_(Entity other) { return m_20182_().m_82557_(other.m_20182_()); }

    /** isAlive */
    public boolean m_6084_() { return !removed; }
    /** discard: removes the entity from its level. */
    public void m_146870_() {
        if (removed) return;
        removed = true;
        if (level != null) level.removeEntity(this);
    }
    /** isRemoved */
    public boolean m_213877_() { return removed; }
    public boolean isRemoved() { return m_213877_(); }

    /** getTags: scoreboard tags. */
    public Set<String> m_19880_() { return tags; }
    /** Forge: data kept with the entity and saved under ForgeData. */
    public CompoundTag getPersistentData() { return persistentData; }

    /** setDeltaMovement */
    public void m_20334_(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    /** setInvisible */
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public boolean isInvisible() { return invisible; }
    /** setCustomName */
    public void m_6593_(Component name) { customName = name; }
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    /** setCustomNameVisible */
    public void m_20340_(boolean visible) { customNameVisible = visible; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public Component getName() { return customName != null ? customName : Component.m_237115_(type.getDescriptionId()); }
    /** refreshDimensions: the box is computed from the type on every call, so nothing is cached to refresh. */
    public void m_6210_() {}
    /** setShiftKeyDown / setSprinting */
    public void m_20260_(boolean down) { shiftKeyDown = down; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public boolean isSprinting() { return sprinting; }

    /** A player's right-click on this entity, once no event listener took it. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Writes only part of the game's entity data; the game also saves keys such as Air, Fire,
        // FallDistance and OnGround.
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128362_("UUID", uuid);
        // The name is written as plain text, while the game writes it as JSON text and reads it
        // back the same way. Names saved by the game therefore load here as their raw JSON string.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (invisible) tag.m_128379_("Invisible", true);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        if (!persistentData.m_128456_()) tag.m_128365_("ForgeData", persistentData.m_6426_());
        addAdditionalSaveData(tag);
        return tag;
    }

    /** load: reads the fields that saveWithoutId writes; absent ones keep their values. */
    public void m_20258_(CompoundTag tag) {
        // Motion is written by saveWithoutId but never read back here, while the game's load
        // restores the velocity.
        if (tag.m_128425_("Pos", 9)) {
            ListTag pos = tag.m_128437_("Pos", 6);
            m_6034_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
        }
        if (tag.m_128425_("Rotation", 9)) {
            ListTag rotation = tag.m_128437_("Rotation", 5);
            // Only the current rotation is set; the game's load also copies it into the previous
            // rotation and the head and body rotation.
            yRot = rotation.m_128775_(0);
            xRot = rotation.m_128775_(1);
        }
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128425_("CustomName", 8)) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        customNameVisible = tag.m_128471_("CustomNameVisible");
        invisible = tag.m_128471_("Invisible");
        if (tag.m_128425_("Tags", 9)) {
            tags.clear();
            ListTag list = tag.m_128437_("Tags", 8);
            for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        }
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData");
        readAdditionalSaveData(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }

    protected void addAdditionalSaveData(CompoundTag tag) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + EntityType.m_20613_(type) + " #" + id + " " + uuid + "]";
    }
}
