// Stand-in for MCA Reputation (mcareputation): one incident to record, made with its builder.
package dev.selradex.mcareputation.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import dev.selradex.mcareputation.community.CommunityKey;
import dev.selradex.mcareputation.incident.IncidentSubject;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

/** dedupeKey and subject may be null; witnesses may be empty. */
public record ReputationRequest(MinecraftServer server, UUID actor, CommunityKey community, ResourceLocation incidentType,
                                ResourceLocation sourceId, String dedupeKey, IncidentSubject subject,
                                List<UUID> witnesses, long gameTime) {

    public static Builder builder(MinecraftServer server, UUID actor, CommunityKey community,
                                  ResourceLocation incidentType, ResourceLocation sourceId) {
        return new Builder(server, actor, community, incidentType, sourceId);
    }

    public static final class Builder {
        private final MinecraftServer server;
        private final UUID actor;
        private final CommunityKey community;
        private final ResourceLocation incidentType;
        private final ResourceLocation sourceId;
        private String dedupeKey;
        private IncidentSubject subject;
        private final List<UUID> witnesses = new ArrayList<>();
        private long gameTime;

        private Builder(MinecraftServer server, UUID actor, CommunityKey community,
                        ResourceLocation incidentType, ResourceLocation sourceId) {
            this.server = server;
            this.actor = Objects.requireNonNull(actor, "actor");
            this.community = Objects.requireNonNull(community, "community");
            this.incidentType = Objects.requireNonNull(incidentType, "incidentType");
            this.sourceId = Objects.requireNonNull(sourceId, "sourceId");
        }

        public Builder dedupeKey(String dedupeKey) { this.dedupeKey = dedupeKey; return this; }
        public Builder subject(IncidentSubject subject) { this.subject = subject; return this; }
        public Builder gameTime(long gameTime) { this.gameTime = gameTime; return this; }

        /** Replaces the witnesses with those given (UUIDs). */
        public Builder witnesses(Iterable<UUID> witnesses) {
            this.witnesses.clear();
            for (UUID witness : witnesses) this.witnesses.add(Objects.requireNonNull(witness, "witness"));
            return this;
        }

        public ReputationRequest build() {
            return new ReputationRequest(server, actor, community, incidentType, sourceId, dedupeKey, subject,
                    List.copyOf(witnesses), gameTime);
        }
    }
}
