/*
 * Checks how ConfigAccess picks a value: a scoped override beats a pin, and a pin beats the loaded
 * config value. A pinned value of the wrong type is ignored in favour of the live value, and a
 * spec that was never loaded gives the caller's fallback.
 */
package dev.selradex.mcacorpses.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.selradex.mcacorpses.McaCorpsesConfig;

import net.minecraftforge.common.ForgeConfigSpec;

class ConfigAccessTest {
    /**
     * Loaded as true, as the first assertion shows, and each test unpins it so later tests see
     * that value again.
     */
    private static final ForgeConfigSpec.BooleanValue KEY = McaCorpsesConfig.SERVER.spawnEmptyCorpses;

    @Test
    void overrideBeatsPinWhichBeatsTheLiveValue() {
        assertTrue(ConfigAccess.bool(KEY, false), "the loaded default");
        ConfigAccess.pin(KEY, false);
        try {
            assertFalse(ConfigAccess.bool(KEY, true));
            // Overrides nest: the inner false holds only during its own body, and then the outer
            // true returns. An override whose body throws still ends and lets the exception
            // through.
            ConfigAccess.override(KEY, true, () -> {
                assertTrue(ConfigAccess.bool(KEY, false));
                ConfigAccess.override(KEY, false, () -> assertFalse(ConfigAccess.bool(KEY, true)));
                assertTrue(ConfigAccess.bool(KEY, false), "the outer override is back");
            });
            assertThrows(IllegalStateException.class, () -> ConfigAccess.override(KEY, true, () -> {
                throw new IllegalStateException();
            }));
            assertFalse(ConfigAccess.bool(KEY, true), "an override ends even when its body throws");
        } finally {
            ConfigAccess.unpin(KEY);
        }
        assertTrue(ConfigAccess.bool(KEY, false));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void aForcedValueOfTheWrongTypeOrAnUnloadedSpecFallsBack() {
        // The raw cast lets an Integer be pinned on a boolean key; bool ignores it and returns the
        // live true, not the fallback false.
        ConfigAccess.pin((ForgeConfigSpec.ConfigValue) KEY, 5);
        try {
            assertTrue(ConfigAccess.bool(KEY, false));
        } finally {
            ConfigAccess.unpin(KEY);
        }
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // The spec is built but never loaded, so integer returns the caller's 7, not the defined
        // default 3.
        ForgeConfigSpec.IntValue unloaded = builder.defineInRange("n", 3, 0, 9);
        builder.build();
        assertEquals(7, ConfigAccess.integer(unloaded, 7));
    }
}
