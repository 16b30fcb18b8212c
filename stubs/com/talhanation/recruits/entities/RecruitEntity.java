// Stand-in for Villager Recruits (recruits): the recruit, a plain inventory entity (recruits:recruit).
package com.talhanation.recruits.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class RecruitEntity extends AbstractInventoryEntity {
    public RecruitEntity(EntityType<? extends RecruitEntity> type, Level level) {
        super(type, level);
    }
}
