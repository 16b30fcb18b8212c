package dev.selradex.mcacorpses.hook.mixin;

import dev.selradex.mcacorpses.event.VillagerCorpseDeathHandler;
import dev.selradex.mcacorpses.hook.Hooks;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stops Villager Recruits from also spawning <i>its</i> corpse for a villager whose death MCA: Corpses already
 * handled.
 * <p>
 * {@code @Pseudo} + {@code require = 0}: without Recruits, or if its API moves, this silently does nothing and
 * Recruits' behaviour is unchanged.
 */
@Pseudo
@Mixin(targets = "com.talhanation.recruits.compat.corpse.RecruitCorpseSpawner", remap = false)
public abstract class RecruitsCorpseHook {

    /**
     * The handler is static to match the static target. require = 0 keeps a missing method from
     * failing the game's startup.
     */
    @Inject(method = "spawnCorpse", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void mcacorpses$suppressRecruitCorpse(@Coerce Entity dying,
                                                         CallbackInfoReturnable<Boolean> cir) {
        // This is counted on every invocation, including ones Recruits goes on to handle, so the
        // count shows the hook runs, not how many corpses it suppressed.
        Hooks.called(Hooks.RECRUITS_CORPSE_SPAWNER);
        // Only a true result cancels. Otherwise spawnCorpse runs unchanged and returns its own
        // result.
        if (dying != null && VillagerCorpseDeathHandler.consumeHandledRecruit(dying.m_20148_())) {
            // Report the corpse as spawned and skip Recruits' own spawn.
            cir.setReturnValue(true);
        }
    }
}
