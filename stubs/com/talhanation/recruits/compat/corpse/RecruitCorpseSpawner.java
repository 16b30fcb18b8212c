// Stand-in for Villager Recruits (recruits): spawns Recruits' own Corpse-mod corpse for a recruit that died.
package com.talhanation.recruits.compat.corpse;

import com.talhanation.recruits.entities.AbstractInventoryEntity;
import de.maxhenkel.corpse.entities.CorpseEntity;
import net.minecraft.world.level.Level;

public final class RecruitCorpseSpawner {
    private static boolean enabled;

    private RecruitCorpseSpawner() {}

    public static void setEnabled(boolean on) { enabled = on; }

    /** Adds a corpse named after the recruit at its place; false when the compat is off (no Corpse mod) or on a client. */
    public static boolean spawnCorpse(AbstractInventoryEntity recruit) {
        if (recruit == null || !enabled) return false;
        Level level = recruit.level();
        if (level == null || level.isClientSide) return false;
        CorpseEntity corpse = new CorpseEntity(level);
        corpse.setCorpseUUID(recruit.getUUID());
        corpse.setCorpseName(recruit.getName().getString());
        corpse.m_7678_(recruit.m_20185_(), recruit.m_20186_(), recruit.m_20189_(), recruit.getYRot(), 0f);
        return level.m_7967_(corpse);
    }
}
