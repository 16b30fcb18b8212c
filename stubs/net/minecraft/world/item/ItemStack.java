// Stand-in for Minecraft's ItemStack (host game): an item, a count and an optional NBT tag.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(Items.AIR, 0);
    public static final ItemStack EMPTY = f_41583_;

    private final Item item;
    /**
     * getCount returns this field for every stack but EMPTY, so an air stack or a negative count
     * reads back as is; Minecraft answers 0 for any stack that isEmpty.
     */
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item == null ? Items.AIR : item;
        this.count = count;
    }

    /** getCount */
    public int m_41613_() { return this == f_41583_ ? 0 : count; }

    /** isEmpty: EMPTY, air, or a count of zero or less. */
    public boolean m_41619_() { return this == f_41583_ || item == Items.AIR || count <= 0; }
    public boolean isEmpty() { return m_41619_(); }

    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }
    /** getTag */
    public CompoundTag m_41783_() { return tag; }

    /** getMaxStackSize */
    public int m_41741_() { return item.getMaxStackSize(); }
    /** grow */
    public void m_41769_(int n) { count += n; }
    /** shrink */
    public void m_41774_(int n) { count -= n; }

    /** copy: a deep copy, or EMPTY for an empty stack. */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }
    public ItemStack copy() { return m_41777_(); }

    /** matches: same item, count and tag. */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    /** isSameItemSameTags: same item and tag, any count. */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    public int getDamageValue() { return tag == null ? 0 : tag.m_128451_("Damage"); }

    public void setDamageValue(int damage) {
        if (tag == null) tag = new CompoundTag();
        tag.m_128405_("Damage", Math.max(0, damage));
    }

    /** hurtAndBreak: adds damage; at max damage the stack loses one item and onBroken runs. */
    public <T extends LivingEntity> void m_41622_(int amount, T user, Consumer<T> onBroken) {
        // Damage always lands here, with no Unbreaking roll and no skip for creative players or
        // the client side, all of which Minecraft applies first.
        if (item.getMaxDamage() <= 0 || m_41619_()) return;
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= item.getMaxDamage()) {
            onBroken.accept(user);
            m_41774_(1);
            setDamageValue(0);
        }
    }

    public CompoundTag save(CompoundTag out) {
        out.m_128359_("id", String.valueOf(BuiltInRegistries.f_257033_.m_7981_(m_41720_())));
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public static ItemStack of(CompoundTag in) {
        ResourceLocation id = ResourceLocation.m_135820_(in.m_128461_("id"));
        Item item = id == null ? null : BuiltInRegistries.f_257033_.get(id);
        if (item == null || item == Items.AIR) return f_41583_;
        ItemStack stack = new ItemStack(item, in.m_128445_("Count"));
        if (in.m_128425_("tag", 10)) stack.tag = in.m_128469_("tag");
        return stack;
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
