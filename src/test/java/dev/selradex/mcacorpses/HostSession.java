/*
 * Calls TestWorld.host() once when the JUnit launcher session opens, so the client and its
 * integrated server exist before any test class loads.
 */
package dev.selradex.mcacorpses;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Boots the stand-in host (a client with its integrated server) before test discovery loads any Mixin target. */
public final class HostSession implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        TestWorld.host();
    }
}
