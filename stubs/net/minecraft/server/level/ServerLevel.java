// Stand-in for Minecraft's ServerLevel (host game): a server dimension; players start tracking the entities
// beside them on its tick, and particles sent to clients are recorded.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerLevel extends Level {
    public record SentParticles(ParticleOptions type, double x, double y, double z, int count) {}

    private final MinecraftServer server;
    private final Set<String> tracking = new HashSet<>();
    private final List<SentParticles> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    /** getServer */
    public MinecraftServer m_7654_() { return server; }

    /** getEntity by UUID */
    public Entity m_8791_(UUID uuid) {
        for (Entity e : getAllEntities()) if (e.m_20148_().equals(uuid)) return e;
        return null;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** sendParticles */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
                                                    double dx, double dy, double dz, double speed) {
        particles.add(new SentParticles(type, x, y, z, count));
        // Counts every player here; the game counts only players close enough to receive the
        // particles.
        return players().size();
    }

    public List<SentParticles> sentParticles() { return particles; }

    /** Every player in this level tracks every other entity in it; tracking starts on the tick after both are here. */
    @Override public void tick() {
        super.tick();
        for (ServerPlayer player : players()) {
            for (Entity target : getAllEntities()) {
                if (target != player && tracking.add(player.m_20148_() + "/" + target.m_20148_())) {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, target));
                }
            }
        }
    }
}
