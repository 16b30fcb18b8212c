/*
 * Carries a corpse's appearance from server to clients: from builds it from McaCorpseData, encode
 * and decode handle the fields in one fixed order, and handle queues a ClientCorpseRegistry.put.
 * Null strings and NBT are replaced with defaults before writing, so encode never writes a null.
 * The order and the string limits (128, 128, 256) in encode must match decode exactly, or later
 * fields are read from the wrong bytes.
 */
package dev.selradex.mcacorpses.network;

import dev.selradex.mcacorpses.client.ClientCorpseRegistry;
import dev.selradex.mcacorpses.corpse.McaCorpseData;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from the server to clients so the client can render a corpse with the
 * villager's entity type, name, outfit and snapshot data.
 */
public record CorpseAppearancePacket(
        int corpseEntityId,
        String villagerEntityType,
        String villagerName,
        String roleOutfit,
        CompoundTag snapshotNbt
) {

    /**
     * This is 524,288, the budget given to the NbtAccounter that bounds the snapshot read in
     * decode.
     */
    private static final long MAX_NBT_BYTES = 512 * 1024L;

    /**
     * A missing outfit becomes an empty string here, and decode turns a blank outfit back into
     * null, so the client sees null rather than empty.
     */
    public static CorpseAppearancePacket from(int entityId, McaCorpseData data) {
        return new CorpseAppearancePacket(
                entityId,
                data.villagerEntityType(),
                data.villagerName(),
                data.roleOutfit() == null ? "" : data.roleOutfit(),
                data.snapshotNbt() == null ? new CompoundTag() : data.snapshotNbt()
        );
    }

    public static void encode(CorpseAppearancePacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.corpseEntityId);
        // A missing entity type falls back to the male MCA villager id, so the client always gets
        // some type string.
        buf.m_130072_(msg.villagerEntityType == null ? "mca:male_villager" : msg.villagerEntityType, 128);
        buf.m_130072_(msg.villagerName == null ? "" : msg.villagerName, 128);
        buf.m_130072_(msg.roleOutfit == null ? "" : msg.roleOutfit, 256);
        buf.m_130079_(msg.snapshotNbt == null ? new CompoundTag() : msg.snapshotNbt);
    }

    public static CorpseAppearancePacket decode(FriendlyByteBuf buf) {
        int id = buf.m_130242_();
        String type = buf.m_130136_(128);
        String name = buf.m_130136_(128);
        String outfit = buf.m_130136_(256);
        CompoundTag tag = buf.m_130081_(new NbtAccounter(MAX_NBT_BYTES));
        // Only the outfit is mapped back to null; type and name stay as read, even when empty.
        return new CorpseAppearancePacket(id, type, name, outfit.isBlank() ? null : outfit, tag == null ? new CompoundTag() : tag);
    }

    public static void handle(CorpseAppearancePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // enqueueWork runs the update on the main thread, and the DistExecutor wrapper means the
        // client-only registry is touched only on the client side.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientCorpseRegistry.put(
                        msg.corpseEntityId,
                        msg.villagerEntityType,
                        msg.villagerName,
                        msg.roleOutfit,
                        msg.snapshotNbt
                )
        ));
        // The packet is marked handled at once; the queued put runs later.
        ctx.setPacketHandled(true);
    }
}
