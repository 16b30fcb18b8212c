// Stand-in for Minecraft's MultiBufferSource (host game): no GPU here, so it records each draw it is asked for.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * A class that records draws here, unlike Minecraft, where MultiBufferSource is an interface that
 * hands out vertex consumers per render type.
 */
public class MultiBufferSource {
    /** One draw: which part, of which entity, under which pose, wearing what (by slot order). */
    public record Draw(String part, Entity entity, Matrix4f pose, List<ItemStack> equipment) {}

    private final List<Draw> draws = new ArrayList<>();

    public void draw(String part, Entity entity, Matrix4f pose) {
        List<ItemStack> equipment = new ArrayList<>();
        if (entity instanceof LivingEntity living) {
            for (EquipmentSlot slot : EquipmentSlot.values()) equipment.add(living.m_6844_(slot).m_41777_());
        }
        draws.add(new Draw(part, entity, new Matrix4f(pose), equipment));
    }

    public List<Draw> draws() { return draws; }
}
