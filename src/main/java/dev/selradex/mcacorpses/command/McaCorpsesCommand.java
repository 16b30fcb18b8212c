/*
 * Registers the /mcacorpses command tree and implements its four subcommands on the server. status
 * prints the mod version and which bindings, hooks and integrations are present; inspect and
 * revive act on the nearest MCA corpse around the command source; clear discards corpses in a box.
 * inspect, revive and clear sit behind a level-2 requirement while status has none. Corpse lookup
 * goes through McaCorpseData and CorpseBinding, and revival is handed to StaffOfLifeRevival.
 */
package dev.selradex.mcacorpses.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import dev.selradex.mcacorpses.corpse.CorpseBinding;
import dev.selradex.mcacorpses.corpse.McaCorpseData;
import dev.selradex.mcacorpses.corpse.StaffOfLifeRevival;
import dev.selradex.mcacorpses.event.CorpseLifecycleHandler;
import dev.selradex.mcacorpses.hook.Hooks;
import dev.selradex.mcacorpses.integration.crime.CrimeBridge;
import dev.selradex.mcacorpses.integration.curios.CuriosCompat;
import dev.selradex.mcacorpses.integration.guardvillagers.GuardVillagersCompat;
import dev.selradex.mcacorpses.integration.mobcompat.MobCompatBridge;
import dev.selradex.mcacorpses.integration.recruits.RecruitsCompat;
import dev.selradex.mcacorpses.integration.reputation.ReputationBridge;
import dev.selradex.mcacorpses.integration.townstead.TownsteadCompat;
import dev.selradex.mcacorpses.mca.McaBinding;

import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mcacorpses")
public final class McaCorpsesCommand {

    /**
     * Half-size of the search box for inspect and revive, so the box corners reach farther than 16
     * blocks.
     */
    private static final int DEFAULT_INSPECT_RADIUS = 16;
    /**
     * Radius used by clear when none is given; an explicit radius must lie in 1 to 256.
     */
    private static final int DEFAULT_CLEAR_RADIUS = 32;

    private McaCorpsesCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // clear takes radius and then force only in that order, so force cannot be given without a
        // radius.
        event.getDispatcher().register(Commands.m_82127_("mcacorpses")
                .then(Commands.m_82127_("status")
                        .executes(ctx -> status(ctx.getSource())))
                .then(Commands.m_82127_("inspect")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> inspect(ctx.getSource())))
                .then(Commands.m_82127_("revive")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> revive(ctx.getSource())))
                .then(Commands.m_82127_("clear")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> clear(ctx.getSource(), DEFAULT_CLEAR_RADIUS, false))
                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 256))
                                .executes(ctx -> clear(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "radius"), false))
                                .then(Commands.m_82129_("force", BoolArgumentType.bool())
                                        .executes(ctx -> clear(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "radius"),
                                                BoolArgumentType.getBool(ctx, "force")))))));
    }

    private static int status(CommandSourceStack source) {
        // Falls back to the literal 0.1.0 only when no mod container with this id is found.
        String version = ModList.get().getModContainerById("mcacorpses")
                .map(c -> c.getModInfo().getVersion().toString())
                .orElse("0.1.0");
        source.m_288197_(() -> Component.m_237110_(
                "mcacorpses.command.status.header", version), false);
        // String.valueOf turns a null package root into the text null instead of throwing.
        source.m_288197_(() -> Component.m_237110_(
                "mcacorpses.command.status.bindings",
                String.valueOf(McaBinding.packageRoot()),
                String.valueOf(CorpseBinding.isAvailable()),
                CorpseLifecycleHandler.activeCorpseCount()), false);
        source.m_288197_(() -> Component.m_237110_(
                "mcacorpses.command.status.hooks",
                Hooks.armed(Hooks.CORPSE_RENDERER),
                Hooks.armed(Hooks.RECRUITS_CORPSE_SPAWNER)), false);
        source.m_288197_(() -> Component.m_237110_(
                "mcacorpses.command.status.integrations",
                MobCompatBridge.isAvailable(),
                TownsteadCompat.isAvailable(),
                CuriosCompat.isAvailable(),
                RecruitsCompat.isAvailable(),
                GuardVillagersCompat.isAvailable(),
                CrimeBridge.isAvailable(),
                ReputationBridge.isAvailable()), false);
        return 1;
    }

    /**
     * Prints one line of stored data for the nearest corpse; returns 0 when none is within range
     * or its data cannot be read.
     */
    private static int inspect(CommandSourceStack source) {
        Entity corpse = findNearestCorpse(source, DEFAULT_INSPECT_RADIUS);
        if (corpse == null) {
            source.m_81352_(Component.m_237110_("mcacorpses.command.none_nearby", DEFAULT_INSPECT_RADIUS));
            return 0;
        }
        McaCorpseData data = McaCorpseData.read(corpse);
        // A corpse that matched the lookup but whose data reads as null ends the command with 0
        // and no message.
        if (data == null) return 0;
        int itemCount = countCorpseItems(corpse);
        source.m_288197_(() -> Component.m_237113_(String.format(
                "MCA Corpse [%s] uuid=%s kind=%s type=%s hostile=%s skeleton=%s age=%d emptyAge=%d revived=%s items=%d outfit=%s",
                data.villagerName(), data.villagerUuid(), data.kind(), data.villagerEntityType(),
                data.hostile(), CorpseBinding.isSkeleton(corpse),
                data.mcaAge(), data.mcaEmptyAge(),
                data.revived(), itemCount,
                data.roleOutfit() == null ? "none" : data.roleOutfit())), false);
        return 1;
    }

    /**
     * Revives the nearest corpse with an empty item stack; from the console the player passed on
     * is null.
     */
    private static int revive(CommandSourceStack source) {
        Entity corpse = findNearestCorpse(source, DEFAULT_INSPECT_RADIUS);
        if (corpse == null) {
            source.m_81352_(Component.m_237110_("mcacorpses.command.none_nearby", DEFAULT_INSPECT_RADIUS));
            return 0;
        }
        McaCorpseData data = McaCorpseData.read(corpse);
        if (data == null) return 0;
        ServerPlayer player = source.m_81373_() instanceof ServerPlayer sp ? sp : null;
        StaffOfLifeRevival.RevivalResult result = StaffOfLifeRevival.tryRevive(
                player, /*player may be null for /mcacorpses revive*/
                null, ItemStack.f_41583_, corpse, data);
        // A failure without a translation key returns 0 with no message.
        if (!result.success()) {
            if (result.translationKey() != null) {
                source.m_81352_(Component.m_237110_(result.translationKey(), data.villagerName()));
            }
            return 0;
        }
        // The success message is sent here only when no player ran the command; with a player,
        // this method sends nothing.
        if (player == null) {
            source.m_288197_(() -> Component.m_237110_("mcacorpses.revive.success", data.villagerName()), true);
        }
        return 1;
    }

    /**
     * Discards matching corpses inside the box; without force only corpses for which
     * CorpseBinding.isEmpty is true are taken.
     */
    private static int clear(CommandSourceStack source, int radius, boolean force) {
        ServerLevel level = source.m_81372_();
        Vec3 pos = source.m_81371_();
        // A zero-size box at the source position grown by radius in every direction; e.g. radius
        // 32 gives a 64-block cube centred on the source.
        AABB box = new AABB(pos, pos).m_82400_(radius);
        List<Entity> targets = level.m_6249_(null, box,
                e -> McaCorpseData.isMcaCorpse(e)
                        && (force || CorpseBinding.isEmpty(e)));
        int removed = 0;
        for (Entity target : targets) {
            target.m_146870_();
            removed++;
        }
        // Copied into a final local so the message lambda can capture it.
        int total = removed;
        source.m_288197_(() -> Component.m_237110_("mcacorpses.command.cleared", total), true);
        // Returns the number removed, which is 0 when none matched.
        return total;
    }

    /**
     * Picks the matching corpse with the smallest squared distance to the source position; null
     * when the box holds none.
     */
    private static Entity findNearestCorpse(CommandSourceStack source, int radius) {
        ServerLevel level = source.m_81372_();
        Vec3 pos = source.m_81371_();
        AABB box = new AABB(pos, pos).m_82400_(radius);
        return level.m_6249_(null, box, McaCorpseData::isMcaCorpse).stream()
                .min(Comparator.comparingDouble(e -> e.m_20182_().m_82557_(pos)))
                .orElse(null);
    }

    /**
     * Sums stacks across the corpse's main, armor, offhand and additional lists; 0 when the corpse
     * has no death record.
     */
    private static int countCorpseItems(Entity corpse) {
        Object death = CorpseBinding.getDeath(corpse);
        if (death == null) return 0;
        return countNonEmpty(CorpseBinding.deathList(death, "main"))
                + countNonEmpty(CorpseBinding.deathList(death, "armor"))
                + countNonEmpty(CorpseBinding.deathList(death, "offhand"))
                + countNonEmpty(CorpseBinding.deathList(death, "additional"));
    }

    /**
     * Counts entries that are non-null and not empty; e.g. a list of one real item, one empty
     * stack and one null gives 1.
     */
    private static int countNonEmpty(NonNullList<ItemStack> stacks) {
        int total = 0;
        for (ItemStack s : stacks) if (s != null && !s.m_41619_()) total++;
        return total;
    }
}
