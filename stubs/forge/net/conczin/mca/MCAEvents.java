// Stand-in for the MCA mod (mca): gives a villager its family tree node when it joins a server level.
package forge.net.conczin.mca;

import forge.net.conczin.mca.entity.VillagerEntityMCA;
import forge.net.conczin.mca.server.world.data.FamilyTree;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mca")
public final class MCAEvents {
    private MCAEvents() {}

    /** Runs last, so a join that another listener cancels creates no node. An existing node is left as it is. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof VillagerEntityMCA villager && event.getLevel() instanceof ServerLevel level) {
            FamilyTree.get(level).getOrCreate(villager.m_20148_());
        }
    }
}
