// Stand-in for Minecraft's EntityRenderer (host game): the base draw records the entity's extras (name tag,
// shadow) into the buffers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    /** render */
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack pose, MultiBufferSource buffers,
                        int packedLight) {
        // Always records extras, while Minecraft's base render draws a name tag only when
        // shouldShowName allows.
        buffers.draw("extras", entity, pose.last());
    }
}
