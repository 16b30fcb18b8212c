/*
 * Gives tests one way to drive the game: every helper reaches the host through host() and the
 * overworld through level(), and keeps no state of its own. Some helpers change the world
 * (clearing it, spawning named mobs with items, joining players, running ticks) and others observe
 * it (listing corpses, capturing log messages). The config and log helpers wrap a Runnable and
 * undo their change in a finally block. corpses() counts every corpse in the overworld, so
 * leftovers from an earlier test are counted unless reset has run.
 */
package dev.selradex.mcacorpses;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;

import dev.selradex.mcacorpses.corpse.McaCorpseData;
import dev.selradex.mcacorpses.util.ConfigAccess;

import forge.net.conczin.mca.MCA;
import forge.net.conczin.mca.entity.VillagerEntityMCA;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import standin.Host;

/** The host's part in the tests: one booted client host, and the game actions a player or the world would take. */
public final class TestWorld {
    private TestWorld() {}

    public static Host host() {
        return Host.boot(Dist.CLIENT, Set.of());
    }

    public static ServerLevel level() {
        return host().overworld();
    }

    /** Empties the world (players included) and forgets what the previous test forced. */
    public static void reset() {
        // The client's level is swept as well, but only while the client has one, and the single
        // tick runs after both sweeps.
        for (Entity e : level().getAllEntities()) e.m_146870_();
        if (host().client().f_91073_ != null) {
            for (Entity e : host().client().f_91073_.getAllEntities()) e.m_146870_();
        }
        host().tick();
    }

    /**
     * Places the mob at (x, 64, 0), so mobs differ only in x. A null name leaves the mob unnamed.
     * Stacks go in before m_7967_ adds the mob to the level, and they are silently ignored for a
     * mob that is not an InventoryCarrier.
     */
    public static <T extends Mob> T spawn(EntityType<T> type, double x, String name, ItemStack... inventory) {
        T mob = type.m_20615_(level());
        mob.m_6034_(x, 64, 0);
        if (name != null) mob.m_6593_(Component.m_237113_(name));
        if (mob instanceof net.minecraft.world.entity.npc.InventoryCarrier carrier) {
            for (ItemStack stack : inventory) carrier.getInventory().addItem(stack);
        }
        level().m_7967_(mob);
        return mob;
    }

    public static VillagerEntityMCA villager(double x, String name, ItemStack... inventory) {
        return spawn(MCA.MALE_VILLAGER, x, name, inventory);
    }

    public static ServerPlayer player(String name, double x) {
        ServerPlayer player = host().joinPlayer(name);
        // The player gets the same height and z as spawned mobs, so only x separates them.
        player.m_6034_(x, 64, 0);
        return player;
    }

    /** The MCA corpses in the overworld. */
    public static List<Entity> corpses() {
        return level().getAllEntities().stream().filter(McaCorpseData::isMcaCorpse).toList();
    }

    public static Entity onlyCorpse() {
        List<Entity> corpses = corpses();
        // Zero or several corpses fail with the found list in the message, so the report shows
        // what was there.
        if (corpses.size() != 1) throw new AssertionError("expected one MCA corpse, found " + corpses);
        return corpses.get(0);
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++) host().tick();
    }

    /** Runs the body with a config value pinned, as a server admin's setting would be. */
    public static <T> void with(ForgeConfigSpec.ConfigValue<T> key, T value, Runnable body) {
        ConfigAccess.pin(key, value);
        try {
            body.run();
        } finally {
            // Unpinning in finally keeps the pin from reaching later tests when the body throws.
            ConfigAccess.unpin(key);
        }
    }

    /** The messages logged while the body runs. */
    public static List<String> logged(Runnable body) {
        List<String> lines = new ArrayList<>();
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        // Only each event's formatted message is kept, so the level and the logger name are lost;
        // events that never reach the root logger config are not captured.
        AbstractAppender appender = new AbstractAppender("test-capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                lines.add(event.getMessage().getFormattedMessage());
            }
        };
        // Log4j does not deliver events to an appender that is not started, so it is started
        // before it is attached.
        appender.start();
        LoggerConfig root = context.getConfiguration().getRootLogger();
        root.addAppender(appender, null, null);
        // Calling updateLoggers makes loggers see the changed config, and the second call after
        // removal stops later logging from feeding this list.
        context.updateLoggers();
        try {
            body.run();
        } finally {
            root.removeAppender(appender.getName());
            context.updateLoggers();
        }
        return lines;
    }
}
