// Stand-in for MCA Reputation (mcareputation): what this MCA Reputation can do, and whether it records at all.
package dev.selradex.mcareputation.api;

import java.util.Set;

public record ReputationCapabilities(boolean enabled, Set<String> features) {}
