// Stand-in for MCA Crime (mcacrime): takes crimes committed by players and keeps each one, in order.
package dev.selradex.mcacrime.detect;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class CrimeDetector {
    /** One committed crime; subject is null when the crime had none. */
    public record Crime(UUID criminal, ResourceLocation crime, UUID subject, ResourceLocation dimension,
                        long gameTime, boolean witnessed, int witnessCount) {}

    private static final List<Crime> CRIMES = new ArrayList<>();

    private CrimeDetector() {}

    /** Records that player committed crime against subject in level, seen by witnessCount witnesses if witnessed. */
    public static void commitDirect(ServerPlayer player, ResourceLocation crime, LivingEntity subject,
                                    ServerLevel level, boolean witnessed, int witnessCount) {
        if (player == null || crime == null || level == null) throw new IllegalArgumentException("player, crime and level are required");
        Crime committed = new Crime(player.getUUID(), crime, subject == null ? null : subject.getUUID(),
                level.m_46472_().m_135782_(), level.m_46467_(), witnessed, witnessed ? Math.max(0, witnessCount) : 0);
        synchronized (CRIMES) {
            CRIMES.add(committed);
        }
    }

    /** Every crime committed so far, oldest first. */
    public static List<Crime> crimes() {
        synchronized (CRIMES) {
            return List.copyOf(CRIMES);
        }
    }

    public static void clear() {
        synchronized (CRIMES) {
            CRIMES.clear();
        }
    }
}
