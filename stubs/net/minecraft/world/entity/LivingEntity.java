// Stand-in for Minecraft's LivingEntity (host game): health, equipment, effects, line of sight, and the
// damage and death pipeline that posts Forge's hurt, damage, death and drops events.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private static final double SIGHT_RANGE = 128.0;
    /** The order the game saves armor in. */
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};

    /**
     * Fixed at 20 for every living entity, where the game reads it from the MAX_HEALTH attribute.
     */
    private final float maxHealth = 20.0f;
    private float health = maxHealth;
    private BlockPos sleepingPos;
    private boolean dead;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<String, Integer> effects = new HashMap<>();

    /** yBodyRot, yBodyRotO, yHeadRot, yHeadRotO */
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    /** hurtTime, deathTime */
    public int f_20916_, f_20919_;
    /** attackAnim, oAttackAnim */
    public float f_20920_, f_20921_;
    /** walkAnimation */
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /** getHealth / setHealth / getMaxHealth */
    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0, Math.min(health, maxHealth)); }
    public float m_21233_() { return maxHealth; }

    /** isDeadOrDying */
    public boolean m_21224_() { return health <= 0; }
    public boolean isDeadOrDying() { return m_21224_(); }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0; }

    /** isSleeping */
    public boolean m_5803_() { return sleepingPos != null; }
    public void startSleeping(BlockPos pos) { sleepingPos = pos; }
    public void stopSleeping() { sleepingPos = null; }

    public void addEffect(String effect, int ticks) { effects.put(effect, ticks); }
    public Map<String, Integer> getActiveEffects() { return effects; }
    /** removeAllEffects */
    public boolean m_21219_() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public ItemStack getItemBySlot(EquipmentSlot slot) { return m_6844_(slot); }
    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** hasLineOfSight: within 128 blocks, with no solid block of the level between the two eyes. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        double dx = other.m_20185_() - m_20185_(), dy = other.getEyeY() - getEyeY(), dz = other.m_20189_() - m_20189_();
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length > SIGHT_RANGE) return false;
        // Tests block cells at quarter-block steps, so a 10-block gap checks 39 points. The game
        // clips one ray against block collision shapes, so slabs and other partial blocks count by
        // their shape there.
        int steps = (int) Math.ceil(length * 4);
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            BlockPos pos = BlockPos.containing(m_20185_() + dx * t, getEyeY() + dy * t, m_20189_() + dz * t);
            if (m_9236_().isSolid(pos)) return false;
        }
        return true;
    }

    /** broadcastBreakEvent: tells watching clients to play the break animation, which this host does not draw. */
    public void m_21190_(InteractionHand hand) {}

    /** Deals damage as the game does: hurt event, damage event, health loss, then death when it reaches zero. */
    public boolean hurt(float amount) {
        if (m_9236_().f_46443_ || m_213877_() || m_21224_()) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0) return false;
        LivingDamageEvent damage = new LivingDamageEvent(this, hurt.getAmount());
        if (MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() <= 0) return false;
        // No damage source, armor, absorption or invulnerability ticks, so every accepted hit
        // lands in full. In the game, within half a second after a hit, a new hit only counts by
        // how much it exceeds the last one.
        m_21153_(health - damage.getAmount());
        f_20916_ = 10;
        if (m_21224_()) die();
        return true;
    }

    /** Posts the death event; unless it is cancelled, collects the death loot and posts the drops event. */
    public void die() {
        if (dead || m_213877_()) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this))) return;
        dead = true;
        List<ItemEntity> drops = new ArrayList<>();
        // Only what dropCustomDeathLoot adds is dropped; the game also rolls the loot table and
        // drops experience.
        dropCustomDeathLoot(drops);
        LivingDropsEvent event = new LivingDropsEvent(this, drops);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            for (ItemEntity drop : event.getDrops()) m_9236_().m_7967_(drop);
        }
    }

    protected void dropCustomDeathLoot(List<ItemEntity> drops) {}

    protected ItemEntity dropped(ItemStack stack) {
        return new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack);
    }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128350_("Health", health);
        tag.m_128344_("DeathTime", (byte) f_20919_);
        tag.m_128344_("HurtTime", (byte) f_20916_);
        // The game saves ArmorItems and HandItems in Mob, not here, and it also saves active
        // effects, which this stub does not.
        ListTag armor = new ListTag();
        for (EquipmentSlot slot : ARMOR) armor.add(m_6844_(slot).save(new CompoundTag()));
        tag.m_128365_("ArmorItems", armor);
        ListTag hands = new ListTag();
        hands.add(m_6844_(EquipmentSlot.MAINHAND).save(new CompoundTag()));
        hands.add(m_6844_(EquipmentSlot.OFFHAND).save(new CompoundTag()));
        tag.m_128365_("HandItems", hands);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
        if (tag.m_128425_("ArmorItems", 9)) {
            ListTag armor = tag.m_128437_("ArmorItems", 10);
            for (int i = 0; i < Math.min(ARMOR.length, armor.size()); i++) m_8061_(ARMOR[i], ItemStack.of(armor.m_128728_(i)));
        }
        if (tag.m_128425_("HandItems", 9)) {
            ListTag hands = tag.m_128437_("HandItems", 10);
            if (hands.size() > 0) m_8061_(EquipmentSlot.MAINHAND, ItemStack.of(hands.m_128728_(0)));
            if (hands.size() > 1) m_8061_(EquipmentSlot.OFFHAND, ItemStack.of(hands.m_128728_(1)));
        }
    }
}
