// Stand-in for Minecraft's CommandSourceStack (host game): who runs a command, where, and with what permission.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * sendSuccess here passes every message to the output and ignores its boolean, unlike the game,
 * which also relays the message to operators when that flag is true.
 */
public class CommandSourceStack {
    private final Consumer<Component> output;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;
    private final String name;
    private final Entity entity;

    public CommandSourceStack(Consumer<Component> output, Vec3 position, ServerLevel level, int permission,
                              String name, Entity entity) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permission = permission;
        this.name = name;
        this.entity = entity;
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permission >= level; }
    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) { output.accept(message.get()); }
    /** sendFailure */
    public void m_81352_(Component message) { output.accept(message); }
    /** getPosition / getLevel / getEntity */
    public Vec3 m_81371_() { return position; }
    public ServerLevel m_81372_() { return level; }
    public Entity m_81373_() { return entity; }
    public String getTextName() { return name; }
}
