// Stand-in for the Corpse mod (corpse): opens a corpse's menu for a player.
package de.maxhenkel.corpse.gui;

import de.maxhenkel.corpse.entities.CorpseEntity;

import net.minecraft.server.level.ServerPlayer;

public final class Guis {
    private Guis() {}

    /** Opens the corpse's menu with no access check (callers decide who may open it). */
    public static void openCorpseGUI(ServerPlayer player, CorpseEntity corpse) {
        player.openMenu(new CorpseContainerBase(corpse));
    }
}
