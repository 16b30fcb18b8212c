// Stand-in for Minecraft's InventoryMenu (host game): the menu a player has open when no screen is shown.
package net.minecraft.world.inventory;

/**
 * Has no slots, unlike the game's 46-slot inventory menu.
 */
public class InventoryMenu extends AbstractContainerMenu {
}
