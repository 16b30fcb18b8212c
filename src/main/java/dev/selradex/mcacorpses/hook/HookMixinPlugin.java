/*
 * Counts, after each mixin is applied, how many calls in the patched class reach that mixin's
 * merged handlers, and hands each count to Hooks.recordInjections under the handler's name and the
 * target's simple class name. Only postApply does work: the other IMixinConfigPlugin callbacks are
 * empty or return null, and shouldApplyMixin lets every mixin through. The count relies on Mixin
 * having already merged the handlers into the target, which is why it is taken in postApply and
 * not in preApply.
 */
package dev.selradex.mcacorpses.hook;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * The mixin config plugin named by mcacorpses.mixins.json. After a hook lands, it counts the calls to each of that
 * mixin's handlers in the patched class and records them in {@link Hooks}, which is what arms the hook.
 */
public final class HookMixinPlugin implements IMixinConfigPlugin {

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    /** Every mixin applies; require = 0 already covers an absent target. */
    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    /**
     * Mixin merges a handler under a prefixed name that ends with the handler's own name, so a call to a method of
     * the target whose name ends that way is one landed injection.
     */
    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // Keeps the text after the last dot, so "a.b.CorpseRenderer" gives "CorpseRenderer"; a
        // name with no dot stays whole, because lastIndexOf returns -1 and substring starts at 0.
        String simpleName = targetClassName.substring(targetClassName.lastIndexOf('.') + 1);
        // Handler names come from the mixin's own class node, and any method whose name is not a
        // key of Hooks.HANDLERS is skipped, so helper methods in the mixin are never counted.
        for (MethodNode handler : mixinInfo.getClassNode(0).methods) {
            if (!Hooks.HANDLERS.containsKey(handler.name)) {
                continue;
            }
            int calls = 0;
            for (MethodNode method : targetClass.methods) {
                for (AbstractInsnNode insn : method.instructions) {
                    // Only calls owned by the target class count, since merged handlers live
                    // there; endsWith matches any target method whose name ends with the handler's
                    // name, prefixed or not.
                    if (insn instanceof MethodInsnNode call && call.owner.equals(targetClass.name)
                            && call.name.endsWith(handler.name)) {
                        calls++;
                    }
                }
            }
            // Called once for every known handler, even when calls is zero, so Hooks gets a count
            // for each handler the mixin declares.
            Hooks.recordInjections(handler.name, simpleName, calls);
        }
    }
}
