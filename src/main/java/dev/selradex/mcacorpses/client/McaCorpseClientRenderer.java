/*
 * Draws an MCA villager corpse as a frozen, laid-down living dummy instead of the default corpse
 * model, returning false whenever the caller should fall back to default rendering.
 * renderIfMcaCorpse fetches the dummy from ClientCorpseRegistry, copies the corpse's equipment
 * onto it, resets its pose fields, then orients it with pose stack rotations before handing it to
 * the dummy's own renderer. A render error is reported back to the registry so that entity type is
 * skipped afterwards.
 */
package dev.selradex.mcacorpses.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.selradex.mcacorpses.McaCorpsesConfig;
import dev.selradex.mcacorpses.corpse.CorpseBinding;
import dev.selradex.mcacorpses.hook.Hooks;
import dev.selradex.mcacorpses.util.ConfigAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class McaCorpseClientRenderer {

    private McaCorpseClientRenderer() {}

    public static boolean renderIfMcaCorpse(Entity corpse, float entityYaw,
                                            PoseStack poseStack, MultiBufferSource bufferSource,
                                            int packedLight) {
        // Reported before any early return, so the call is recorded even when rendering falls
        // back.
        Hooks.called(Hooks.CORPSE_RENDERER);
        if (corpse == null) return false;
        if (!ConfigAccess.bool(McaCorpsesConfig.CLIENT.renderMcaVillagerCorpses, true)) return false;

        // Skeleton-stage corpses keep the default look.
        if (CorpseBinding.isSkeleton(corpse)) return false;

        LivingEntity dummy = ClientCorpseRegistry.getOrCreateView(corpse);
        if (dummy == null) return false;

        CorpseBinding.CorpseConfigSnapshot cfg = CorpseBinding.serverConfig();
        // Equipment shows only when both the server's corpse config and the client option allow
        // it.
        boolean showEquipment = cfg.renderEquipment()
                && ConfigAccess.bool(McaCorpsesConfig.CLIENT.renderCorpseEquipment, true);
        syncEquipment(corpse, dummy, showEquipment);
        freezePose(dummy);

        // The push is paired with the pop in finally, so the pose stack stays balanced even when
        // rendering throws.
        poseStack.m_85836_();
        try {
            // Turns the model by the negated corpse yaw, then tips it by +90 degrees when the
            // server config sets spawnOnFace and by -90 otherwise, shifting by -1 on the second
            // axis and by 0.125625 on the third with a sign matching the tip.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-corpse.m_146908_()));
            if (cfg.spawnOnFace()) {
                poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0f));
                poseStack.m_85837_(0, -1.0d, -0.125625d);
            } else {
                poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0f));
                poseStack.m_85837_(0, -1.0d, 0.125625d);
            }
            EntityRenderer<? super LivingEntity> renderer =
                    Minecraft.m_91087_().m_91290_().m_114382_(dummy);
            renderer.m_7392_(dummy, entityYaw, 1.0f, poseStack, bufferSource, packedLight);
            return true;
        } catch (Throwable t) {
            ClientCorpseRegistry.markFailedType(corpse, t);
            return false;
        } finally {
            poseStack.m_85849_();
        }
    }

    /**
     * Writes only slots whose stack differs, so unchanged equipment is not replaced every frame.
     * Slots are indexed by ordinal into the corpse list; e.g. with a 4-entry list, slots of
     * ordinal 4 and up get an empty stack, and when equipment is hidden every slot is emptied.
     */
    private static void syncEquipment(Entity corpse, LivingEntity dummy, boolean showEquipment) {
        NonNullList<ItemStack> equipment = showEquipment
                ? CorpseBinding.getCorpseEquipment(corpse)
                : NonNullList.m_122779_();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack desired = showEquipment && slot.ordinal() < equipment.size()
                    ? equipment.get(slot.ordinal())
                    : ItemStack.f_41583_;
            if (desired == null) desired = ItemStack.f_41583_;
            ItemStack current = dummy.m_6844_(slot);
            if (!ItemStack.m_41728_(current, desired)) {
                dummy.m_8061_(slot, desired.m_41777_());
            }
        }
    }

    /**
     * Sets a fixed list of the dummy's fields to zero or false on every frame, so it is drawn in
     * the same state each time and its orientation comes only from the pose stack in
     * renderIfMcaCorpse.
     */
    private static void freezePose(LivingEntity dummy) {
        dummy.f_20883_ = 0.0f;
        dummy.f_20884_ = 0.0f;
        dummy.f_20885_ = 0.0f;
        dummy.f_20886_ = 0.0f;
        dummy.m_146922_(0.0f);
        dummy.f_19859_ = 0.0f;
        dummy.m_146926_(0.0f);
        dummy.f_19860_ = 0.0f;
        dummy.f_20916_ = 0;
        dummy.f_20919_ = 0;
        dummy.f_20921_ = 0.0f;
        dummy.f_20920_ = 0.0f;
        dummy.f_267362_.m_267771_(0.0f);
        dummy.m_20260_(false);
        dummy.m_6858_(false);
    }
}
