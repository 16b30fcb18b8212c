/*
 * Stores a villager's identity, classification and two NBT snapshots on a corpse entity, and
 * round-trips them through the entity's persistent data under DATA_KEY. write serialises the
 * object with toNbt and stores the result. read first checks isMcaCorpse, then rebuilds the object
 * through fromNbt, which passes values to the constructor so its null defaults also apply to
 * loaded data. Age, empty age, the revived flag and the looter set can change after construction
 * and are saved with everything else.
 */
package dev.selradex.mcacorpses.corpse;

import java.util.LinkedHashSet;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.Entity;

/**
 * Corpse-side metadata and source snapshot for a revivable MCA villager.
 */
public final class McaCorpseData {
    public static final String DATA_KEY = "mcacorpses:data";
    public static final int SCHEMA_VERSION = 1;

    private int schemaVersion = SCHEMA_VERSION;
    private String villagerEntityType;
    private UUID villagerUuid;
    private String villagerName;
    private VillagerKind kind;
    private boolean hostile;
    private String roleOutfit;
    private OptionalInt homeVillageId = OptionalInt.empty();
    private String homeVillageName;
    private CompoundTag snapshotNbt = new CompoundTag();
    private CompoundTag revivalNbt = new CompoundTag();
    private int mcaAge;
    /**
     * -1 is the "not set" value; fromNbt also restores -1 when the key is absent.
     */
    private int mcaEmptyAge = -1;
    private boolean revived;
    /**
     * Insertion order is kept, so the saved Looters list follows the order in which players were
     * marked, and marking the same player twice adds nothing.
     */
    private final Set<UUID> looters = new LinkedHashSet<>();

    public McaCorpseData(
        String villagerEntityType,
        UUID villagerUuid,
        String villagerName,
        VillagerKind kind,
        boolean hostile,
        String roleOutfit,
        OptionalInt homeVillageId,
        String homeVillageName,
        CompoundTag snapshotNbt,
        CompoundTag revivalNbt
    ) {
        // Each null argument is replaced with a default, so the getters for type, UUID, name and
        // kind never return null.
        this.villagerEntityType = villagerEntityType == null ? "mca:male_villager" : villagerEntityType;
        this.villagerUuid = villagerUuid == null ? UUID.randomUUID() : villagerUuid;
        this.villagerName = villagerName == null ? "" : villagerName;
        this.kind = kind == null ? VillagerKind.VILLAGER : kind;
        this.hostile = hostile;
        this.roleOutfit = roleOutfit;
        this.homeVillageId = homeVillageId == null ? OptionalInt.empty() : homeVillageId;
        this.homeVillageName = homeVillageName;
        // The tags are copied so that later edits to the caller's compounds do not change this
        // object.
        this.snapshotNbt = snapshotNbt == null ? new CompoundTag() : snapshotNbt.m_6426_();
        this.revivalNbt = revivalNbt == null ? new CompoundTag() : revivalNbt.m_6426_();
    }

    /**
     * Both checks are needed: the entity must be a corpse according to CorpseBinding, and it must
     * hold a compound (tag type 10) under DATA_KEY.
     */
    public static boolean isMcaCorpse(Entity entity) {
        return entity != null
            && CorpseBinding.isCorpseEntity(entity)
            && entity.getPersistentData().m_128425_(DATA_KEY, 10);
    }

    /**
     * Returns null for a non-corpse entity; fromNbt can also return null if the stored compound is
     * empty.
     */
    public static McaCorpseData read(Entity entity) {
        if (!isMcaCorpse(entity)) return null;
        return fromNbt(entity.getPersistentData().m_128469_(DATA_KEY));
    }

    /**
     * Replaces any earlier entry under DATA_KEY; null arguments are silently ignored.
     */
    public static void write(Entity entity, McaCorpseData data) {
        if (entity == null || data == null) return;
        entity.getPersistentData().m_128365_(DATA_KEY, data.toNbt());
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("SchemaVersion", schemaVersion);
        tag.m_128359_("EntityType", villagerEntityType);
        tag.m_128362_("VillagerUuid", villagerUuid);
        tag.m_128359_("VillagerName", villagerName);
        tag.m_128359_("Kind", kind.name());
        tag.m_128379_("Hostile", hostile);
        // Blank or null outfit and home-name values are left out, so fromNbt reads them back as
        // null.
        if (roleOutfit != null && !roleOutfit.isBlank()) tag.m_128359_("RoleOutfit", roleOutfit);
        homeVillageId.ifPresent(id -> tag.m_128405_("HomeVillageId", id));
        if (homeVillageName != null && !homeVillageName.isBlank()) tag.m_128359_("HomeVillageName", homeVillageName);
        tag.m_128365_("SnapshotNbt", snapshotNbt);
        tag.m_128365_("RevivalNbt", revivalNbt);
        tag.m_128405_("McaAge", mcaAge);
        tag.m_128405_("McaEmptyAge", mcaEmptyAge);
        tag.m_128379_("Revived", revived);
        // The Looters key is written only when the set is non-empty; fromNbt treats a missing key
        // as an empty set.
        if (!looters.isEmpty()) {
            ListTag list = new ListTag();
            for (UUID looter : looters) {
                list.add(StringTag.m_129297_(looter.toString()));
            }
            tag.m_128365_("Looters", list);
        }
        return tag;
    }

    public static McaCorpseData fromNbt(CompoundTag tag) {
        if (tag == null || tag.m_128456_()) return null;
        String entityType = tag.m_128461_("EntityType");
        // Without a stored UUID, each call produces a different random identity.
        UUID uuid = tag.m_128403_("VillagerUuid") ? tag.m_128342_("VillagerUuid") : UUID.randomUUID();
        String name = tag.m_128461_("VillagerName");
        VillagerKind kind = VillagerKind.fromId(tag.m_128461_("Kind"));
        boolean hostile = tag.m_128471_("Hostile");
        // The type check (8, string) turns a missing or non-string RoleOutfit into null instead of
        // an empty string.
        String outfit = tag.m_128425_("RoleOutfit", 8) ? tag.m_128461_("RoleOutfit") : null;
        OptionalInt home = tag.m_128425_("HomeVillageId", 3)
            ? OptionalInt.of(tag.m_128451_("HomeVillageId"))
            : OptionalInt.empty();
        String homeName = tag.m_128425_("HomeVillageName", 8) ? tag.m_128461_("HomeVillageName") : null;
        CompoundTag snapshot = tag.m_128469_("SnapshotNbt");
        CompoundTag revival = tag.m_128469_("RevivalNbt");
        McaCorpseData data = new McaCorpseData(entityType, uuid, name, kind, hostile, outfit, home, homeName, snapshot, revival);
        // The constructor always starts at SCHEMA_VERSION, so the stored value is applied
        // afterwards. For example, a tag holding 0 gives schemaVersion() 0, and a tag without the
        // key gives 1.
        if (tag.m_128425_("SchemaVersion", 3)) data.schemaVersion = tag.m_128451_("SchemaVersion");
        data.mcaAge = tag.m_128451_("McaAge");
        // The type check keeps the -1 "not set" value when the key is absent, instead of the 0
        // that a plain int read would return.
        data.mcaEmptyAge = tag.m_128425_("McaEmptyAge", 3) ? tag.m_128451_("McaEmptyAge") : -1;
        data.revived = tag.m_128471_("Revived");
        if (tag.m_128425_("Looters", 9)) {
            // Only string elements are read. An entry that is not a valid UUID throws
            // IllegalArgumentException and is skipped, so one bad entry does not discard the
            // others.
            ListTag list = tag.m_128437_("Looters", 8);
            for (int i = 0; i < list.size(); i++) {
                try {
                    data.looters.add(UUID.fromString(list.m_128778_(i)));
                } catch (IllegalArgumentException ignored) {
                    // Ignore stale or corrupted player references.
                }
            }
        }
        return data;
    }

    public int schemaVersion() { return schemaVersion; }
    public String villagerEntityType() { return villagerEntityType; }
    public UUID villagerUuid() { return villagerUuid; }
    public String villagerName() { return villagerName; }
    public VillagerKind kind() { return kind; }
    public boolean hostile() { return hostile; }
    public String roleOutfit() { return roleOutfit; }
    public OptionalInt homeVillageId() { return homeVillageId; }
    public String homeVillageName() { return homeVillageName; }
    /**
     * Returns the held tag itself, so changes to it show up in the next toNbt.
     */
    public CompoundTag snapshotNbt() { return snapshotNbt; }
    public CompoundTag revivalNbt() { return revivalNbt; }
    public int mcaAge() { return mcaAge; }
    public void setMcaAge(int mcaAge) { this.mcaAge = mcaAge; }
    public int mcaEmptyAge() { return mcaEmptyAge; }
    public void setMcaEmptyAge(int mcaEmptyAge) { this.mcaEmptyAge = mcaEmptyAge; }
    public boolean revived() { return revived; }
    public void setRevived(boolean revived) { this.revived = revived; }
    /**
     * The live set is returned; changes to it are saved by toNbt.
     */
    public Set<UUID> looters() { return looters; }
    public boolean hasLooted(UUID playerUuid) { return playerUuid != null && looters.contains(playerUuid); }
    /**
     * A null player is ignored, and a repeated player is a no-op because this is a set.
     */
    public void markLooted(UUID playerUuid) { if (playerUuid != null) looters.add(playerUuid); }
}
