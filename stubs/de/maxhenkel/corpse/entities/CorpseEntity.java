// Stand-in for the Corpse mod (corpse): the corpse entity, holding a Death and its display state (name, equipment,
// model, skeleton), saved to NBT; a right-click opens it under the owner-only rule.
package de.maxhenkel.corpse.entities;

import java.util.Optional;
import java.util.UUID;

import de.maxhenkel.corpse.Main;
import de.maxhenkel.corpse.ServerConfig;
import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.gui.Guis;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class CorpseEntity extends Entity {
    /** corpse:corpse, registered once per JVM when this class initializes. */
    public static final EntityType<CorpseEntity> TYPE =
            EntityType.register(Main.MODID, "corpse", (type, level) -> new CorpseEntity(level), 2.0f, 0.5f);

    private Death death = new Death.Builder(new UUID(0, 0), new UUID(0, 0)).build();
    private UUID corpseUUID;
    private String corpseName = "";
    private NonNullList<ItemStack> equipment = NonNullList.m_122780_(EquipmentSlot.values().length, ItemStack.f_41583_);
    private byte corpseModel;
    private boolean skeleton;
    /**
     * age and emptyAge never change in this stub, which has no tick method, and skeleton changes
     * only through setIsSkeleton; Corpse's own entity counts its age up every tick and turns the
     * body into a skeleton once the configured time has passed.
     */
    private int age;
    private int emptyAge = -1;

    public CorpseEntity(Level level) {
        super(TYPE, level);
    }

    public Death getDeath() { return death; }

    public void setCorpseUUID(UUID uuid) { corpseUUID = uuid; }
    public Optional<UUID> getCorpseUUID() { return Optional.ofNullable(corpseUUID); }

    public void setCorpseName(String name) { corpseName = name == null ? "" : name; }
    public String getCorpseName() { return corpseName; }

    public void setEquipment(NonNullList<ItemStack> equipment) { this.equipment = equipment; }
    public NonNullList<ItemStack> getEquipment() { return equipment; }

    public void setCorpseModel(byte model) { corpseModel = model; }
    public byte getCorpseModel() { return corpseModel; }

    public boolean isSkeleton() { return skeleton; }
    public void setIsSkeleton(boolean skeleton) { this.skeleton = skeleton; }

    public int getAge() { return age; }
    public int getEmptyAge() { return emptyAge; }

    /** True when no item is left in the death's main, armor, offhand and additional lists. */
    public boolean isEmpty() { return death == null || death.isEmpty(); }

    /** Corpse's own access rule: with onlyOwnerAccess on, only the dead player opens the corpse. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!(player instanceof ServerPlayer serverPlayer) || death == null) return InteractionResult.PASS;
        boolean ownerOnly = ServerConfig.get(c -> c.onlyOwnerAccess, false);
        if (ownerOnly && !player.m_20148_().equals(death.getPlayerUUID())) return InteractionResult.FAIL;
        Guis.openCorpseGUI(serverPlayer, this);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (death != null) tag.m_128365_("Death", death.toNBT());
        if (corpseUUID != null) tag.m_128362_("CorpseUUID", corpseUUID);
        tag.m_128359_("CorpseName", corpseName);
        tag.m_128365_("Equipment", Death.saveItems(equipment));
        tag.m_128344_("Model", corpseModel);
        tag.m_128379_("Skeleton", skeleton);
        tag.m_128405_("Age", age);
        tag.m_128405_("EmptyAge", emptyAge);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.m_128425_("Death", Tag.TAG_COMPOUND)) death = Death.fromNBT(tag.m_128469_("Death"));
        corpseUUID = tag.m_128403_("CorpseUUID") ? tag.m_128342_("CorpseUUID") : null;
        corpseName = tag.m_128461_("CorpseName");
        equipment = NonNullList.m_122780_(EquipmentSlot.values().length, ItemStack.f_41583_);
        Death.loadItems(tag.m_128437_("Equipment", Tag.TAG_COMPOUND), equipment);
        corpseModel = tag.m_128445_("Model");
        skeleton = tag.m_128471_("Skeleton");
        age = tag.m_128451_("Age");
        emptyAge = tag.m_128425_("EmptyAge", Tag.TAG_ANY_NUMERIC) ? tag.m_128451_("EmptyAge") : -1;
    }
}
