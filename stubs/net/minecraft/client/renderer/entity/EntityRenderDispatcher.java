// Stand-in for Minecraft's EntityRenderDispatcher (host game): the renderer of each entity type; a type with
// none registered gets a plain model renderer that records its model and then its extras.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final EntityRenderer<Entity> model = new EntityRenderer<>(new EntityRendererProvider.Context(this)) {
        @Override
        public void m_7392_(Entity entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light) {
            buffers.draw("model", entity, pose.last());
            super.m_7392_(entity, yaw, partialTicks, pose, buffers, light);
        }
    };

    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        renderers.put(type, provider.create(new EntityRendererProvider.Context(this)));
    }

    /** getRenderer */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        EntityRenderer<?> renderer = renderers.get(entity.m_6095_());
        // A type with no registered renderer falls back to the recording model renderer here,
        // while Minecraft's dispatcher gives null for it.
        return renderer != null ? (EntityRenderer<? super T>) renderer : model;
    }
}
