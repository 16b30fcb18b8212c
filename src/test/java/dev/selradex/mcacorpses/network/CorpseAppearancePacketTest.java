/*
 * Round-trips CorpseAppearancePacket through encode and decode. A full packet must come back
 * equal, null fields must come back as their defaults, and an oversized snapshot must make the
 * round trip throw.
 */
package dev.selradex.mcacorpses.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

class CorpseAppearancePacketTest {

    private static CorpseAppearancePacket roundTrip(CorpseAppearancePacket packet) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        CorpseAppearancePacket.encode(packet, buf);
        // Decoding reads from a new buffer over the encoded bytes, so it sees only what encode
        // wrote.
        return CorpseAppearancePacket.decode(new FriendlyByteBuf(buf.array()));
    }

    @Test
    void encodesAndDecodesEveryField() {
        CompoundTag snapshot = new CompoundTag();
        snapshot.m_128359_("clothes", "mca:skins/guard");
        CorpseAppearancePacket read = roundTrip(new CorpseAppearancePacket(42, "mca:female_villager", "Ada", "guard", snapshot));
        assertEquals(new CorpseAppearancePacket(42, "mca:female_villager", "Ada", "guard", snapshot), read);

        // A null type decodes as mca:male_villager, a null name as "" and a null snapshot as an
        // empty tag; only the outfit stays null.
        CorpseAppearancePacket defaults = roundTrip(new CorpseAppearancePacket(1, null, null, null, null));
        assertEquals("mca:male_villager", defaults.villagerEntityType());
        assertEquals("", defaults.villagerName());
        assertNull(defaults.roleOutfit());
        assertEquals(new CompoundTag(), defaults.snapshotNbt());
    }

    @Test
    void aSnapshotOverTheCapFailsToDecode() {
        CompoundTag big = new CompoundTag();
        String chunk = "x".repeat(30_000);
        // Twenty 30,000-character strings make a snapshot of about 600,000 characters, above what
        // decode accepts.
        for (int i = 0; i < 20; i++) big.m_128359_("k" + i, chunk);
        assertThrows(RuntimeException.class, () -> roundTrip(new CorpseAppearancePacket(1, "mca:male_villager", "", "", big)));
    }
}
