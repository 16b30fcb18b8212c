// Stand-in for MCA Reputation (mcareputation): who an incident happened to, and in what role (e.g. victim, beneficiary).
package dev.selradex.mcareputation.incident;

import java.util.UUID;

public record IncidentSubject(String kind, UUID entityUuid, String entityName, String role) {
    public static IncidentSubject villager(UUID entityUuid, String entityName, String role) {
        return new IncidentSubject("villager", entityUuid, entityName, role);
    }
}
