package dev.selradex.mcacorpses.hook.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.selradex.mcacorpses.client.McaCorpseClientRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Substitutes our villager rendering for {@code de.maxhenkel.corpse}'s player-shaped renderer.
 * <p>
 * If the corpse belongs to an MCA villager, our renderer draws it and Corpse's own draw is cancelled.
 * {@code require = 0}: on a pack without Corpse, and on any corpse that is not an MCA villager, the injection
 * does nothing and Corpse draws exactly as before.
 */
@Pseudo
@Mixin(targets = "de.maxhenkel.corpse.entities.CorpseRenderer", remap = false)
public abstract class CorpseRendererHook extends EntityRenderer<Entity> {

    /**
     * This constructor only satisfies the EntityRenderer superclass so the class compiles. The
     * mixin class itself is never instantiated.
     */
    protected CorpseRendererHook(EntityRendererProvider.Context context) {
        super(context);
    }

    @Inject(method = "render", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void mcacorpses$renderMcaCorpse(@Coerce Entity corpseEntity, float entityYaw, float partialTicks,
                                            PoseStack pose, MultiBufferSource buffers, int packedLight,
                                            CallbackInfo ci) {
        // When this returns false, nothing is cancelled and Corpse renders the entity normally.
        if (McaCorpseClientRenderer.renderIfMcaCorpse(corpseEntity, entityYaw, pose, buffers, packedLight)) {
            // Let the base entity renderer draw its extras, then skip Corpse's own draw.
            super.m_7392_(corpseEntity, entityYaw, partialTicks, pose, buffers, packedLight);
            // Cancelling comes after the super call. Without the cancel, Corpse's player-shaped
            // draw would run on top of ours.
            ci.cancel();
        }
    }
}
