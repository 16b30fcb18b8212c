/*
 * Handles player interaction with corpse entities at high priority, ahead of default handling.
 * When the player holds a Staff of Life and revival is enabled, the interaction is cancelled with
 * SUCCESS on both branches of the m_5776_() check. Only the other branch reads the corpse data and
 * calls StaffOfLifeRevival.tryRevive. On that branch, a corpse with data that is not being revived
 * may have its GUI opened here.
 */
package dev.selradex.mcacorpses.event;

import dev.selradex.mcacorpses.McaCorpsesConfig;
import dev.selradex.mcacorpses.corpse.CorpseBinding;
import dev.selradex.mcacorpses.corpse.McaCorpseData;
import dev.selradex.mcacorpses.corpse.StaffOfLifeRevival;
import dev.selradex.mcacorpses.mca.McaEntities;
import dev.selradex.mcacorpses.util.ConfigAccess;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mcacorpses")
public final class CorpseInteractionHandler {
    private CorpseInteractionHandler() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Entity target = event.getTarget();
        if (!CorpseBinding.isCorpseEntity(target)) return;

        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        // When the level's m_5776_() is true, only the staff case is cancelled and the method
        // returns without reading data or reviving.
        if (event.getLevel().m_5776_()) {
            if (McaEntities.isStaffOfLife(held)
                    && ConfigAccess.bool(McaCorpsesConfig.SERVER.enableStaffOfLifeRevival, true)) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
            return;
        }

        McaCorpseData data = McaCorpseData.read(target);
        // A corpse whose MCA data cannot be read, or a player that is not a ServerPlayer, is left
        // to default handling.
        if (data == null || !(player instanceof ServerPlayer serverPlayer)) return;

        if (McaEntities.isStaffOfLife(held)
                && ConfigAccess.bool(McaCorpsesConfig.SERVER.enableStaffOfLifeRevival, true)) {
            StaffOfLifeRevival.tryRevive(serverPlayer, event.getHand(), held, target, data);
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // The GUI is opened here only when both allowNonOwnerAccess (default true) and the
        // snapshot's onlyOwnerAccess() are true. The event is cancelled only if openCorpseGui
        // reports that it opened.
        if (ConfigAccess.bool(McaCorpsesConfig.SERVER.allowNonOwnerAccess, true)
                && CorpseBinding.serverConfig().onlyOwnerAccess()) {
            if (CorpseBinding.openCorpseGui(serverPlayer, target)) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
        }
    }
}
