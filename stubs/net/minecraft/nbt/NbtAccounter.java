// Stand-in for Minecraft's NbtAccounter (host game): caps how many bytes reading binary NBT may allocate.
package net.minecraft.nbt;

public class NbtAccounter {
    /**
     * Usage is counted here; the game's UNLIMITED ignores accountBytes.
     */
    public static final NbtAccounter UNLIMITED = new NbtAccounter(Long.MAX_VALUE);
    public static final NbtAccounter f_128917_ = UNLIMITED;
    private final long quota;
    private long usage;

    public NbtAccounter(long quota) { this.quota = quota; }

    public void m_6800_(long bytes) {
        usage += bytes;
        if (usage > quota) {
            throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: " + usage
                + " bytes where max allowed: " + quota);
        }
    }

    public void accountBytes(long bytes) { m_6800_(bytes); }
    public long getUsage() { return usage; }
}
