// Stand-in for Minecraft's Player (host game): a named player with abilities, game mode and an open menu.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    /** containerMenu: the menu now open, inventoryMenu when none. */
    public AbstractContainerMenu f_36096_ = inventoryMenu;
    private final Abilities abilities = new Abilities();
    private final String name;
    private GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    @Override public Component getName() { return Component.m_237113_(name); }

    /** getAbilities */
    public Abilities m_150110_() { return abilities; }

    public void setGameMode(GameType mode) {
        gameMode = mode;
        abilities.f_35937_ = mode == GameType.CREATIVE;
        // The game also sets flying for spectators and clears mayBuild for adventure and spectator
        // modes.
        abilities.invulnerable = abilities.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
    }

    /** isCreative / isSpectator */
    public boolean m_7500_() { return gameMode == GameType.CREATIVE; }
    public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    /** displayClientMessage */
    public abstract void m_5661_(Component message, boolean actionBar);

    /** A right-click on an entity: the interact event first; unless a listener cancels it, the entity's own use. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        // The game goes on to spectator handling and to the held item's own use on a living
        // target, which this stub skips.
        return target.interact(this, hand);
    }

    /** Opens a menu and posts PlayerContainerEvent.Open. */
    public void openMenu(AbstractContainerMenu menu) {
        if (f_36096_ != inventoryMenu) closeContainer();
        f_36096_ = menu;
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
    }

    /** Closes the open menu and posts PlayerContainerEvent.Close. */
    public void closeContainer() {
        AbstractContainerMenu menu = f_36096_;
        if (menu == inventoryMenu) return;
        f_36096_ = inventoryMenu;
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, menu));
    }
}
