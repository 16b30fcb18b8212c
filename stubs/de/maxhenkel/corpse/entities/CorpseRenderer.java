// Stand-in for the Corpse mod (corpse): draws a corpse as a player-shaped body lying on the ground (a skeleton once
// it has decayed); its render method is where the host mod's Mixin hooks in.
package de.maxhenkel.corpse.entities;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.maxhenkel.corpse.ServerConfig;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class CorpseRenderer extends EntityRenderer<CorpseEntity> {

    public CorpseRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /** The dispatcher calls m_7392_; the corpse's own draw lives in render. */
    @Override
    public void m_7392_(CorpseEntity entity, float entityYaw, float partialTicks, PoseStack pose,
                        MultiBufferSource buffers, int packedLight) {
        render(entity, entityYaw, partialTicks, pose, buffers, packedLight);
    }

    public void render(CorpseEntity entity, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        boolean onFace = ServerConfig.get(c -> c.spawnCorpseOnFace, false);
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(-entity.m_146908_()));
        pose.m_252781_(Axis.f_252529_.m_252977_(onFace ? 90.0f : -90.0f));
        buffers.draw(entity.isSkeleton() ? "corpse skeleton" : "corpse", entity, pose.last());
        pose.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, pose, buffers, packedLight);
    }
}
