// Stand-in for Minecraft's EntityType (host game): a registered entity kind with its factory and size.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** LIGHTNING_BOLT */
    public static final EntityType<LightningBolt> f_20465_ = register("minecraft", "lightning_bolt", LightningBolt::new, 0f, 0f);
    public static final EntityType<ItemEntity> ITEM = register("minecraft", "item", ItemEntity::new, 0.25f, 0.25f);
    public static final EntityType<Player> PLAYER = register("minecraft", "player", null, 0.6f, 1.8f);

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    public static <T extends Entity> EntityType<T> register(String namespace, String path, EntityFactory<T> factory,
                                                             float width, float height) {
        return Registry.register(BuiltInRegistries.f_256780_, new ResourceLocation(namespace, path),
                new EntityType<>(factory, width, height));
    }

    /** getKey */
    public static ResourceLocation m_20613_(EntityType<?> type) { return BuiltInRegistries.f_256780_.m_7981_(type); }
    public static ResourceLocation getKey(EntityType<?> type) { return m_20613_(type); }

    /** create: a new entity of this type, or null when the type has no factory. */
    public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }

    public float getWidth() { return width; }
    /**
     * Always the registered height; in the game a player's size also follows its pose, for example
     * 1.5 high when crouching and 0.6 when swimming.
     */
    public float getHeight() { return height; }

    public String getDescriptionId() {
        ResourceLocation id = m_20613_(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }
}
