// Stand-in for the Corpse mod (corpse): the menu a player has open on a corpse.
package de.maxhenkel.corpse.gui;

import de.maxhenkel.corpse.entities.CorpseEntity;

import net.minecraft.world.inventory.AbstractContainerMenu;

public class CorpseContainerBase extends AbstractContainerMenu {
    private final CorpseEntity corpse;

    public CorpseContainerBase(CorpseEntity corpse) {
        this.corpse = corpse;
    }

    public CorpseEntity getCorpse() { return corpse; }
}
