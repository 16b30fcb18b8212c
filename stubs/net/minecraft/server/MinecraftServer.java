// Stand-in for Minecraft's MinecraftServer (host game): the overworld, the command dispatcher, and the server
// tick, which posts Forge's server and level tick events.
package net.minecraft.server;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final Commands commands = new Commands();

    public MinecraftServer() {
        this.overworld = new ServerLevel(this, Level.OVERWORLD);
    }

    public ServerLevel overworld() { return overworld; }
    /**
     * Only the overworld here; the game's list also holds the nether and the end.
     */
    public List<ServerLevel> getAllLevels() { return List.of(overworld); }
    public Commands getCommands() { return commands; }

    /** One server tick: START events, each level's tick, END events. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : getAllLevels()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    public void stopServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
    }

    /** The console: permission level 4 at the overworld's origin, feedback printed to standard output. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(c -> System.out.println(c.getString()), Vec3.ZERO, overworld, 4, "Server", null);
    }
}
