// Stand-in for Minecraft's AbstractContainerMenu (host game): a screen's server-side menu.
package net.minecraft.world.inventory;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractContainerMenu {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /**
     * One global counter here; the game numbers menus per player, cycling 1 to 100.
     */
    public final int containerId = NEXT_ID.incrementAndGet();
}
