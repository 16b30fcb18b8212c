// Stand-in for the host (Forge's ModLauncher Mixin service): boots the real Mixin library with HostMixinService
// and, through a ByteBuddyAgent ClassFileTransformer, runs every class loaded afterwards through Mixin.
package standin.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.bytebuddy.agent.ByteBuddyAgent;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinHost {

    /** Internal-name prefixes that are never passed to Mixin. */
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
        "org/objectweb/", "com/google/", "org/junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/",
        "net/bytebuddy/", "standin/mixin/"};
    private static final ThreadLocal<Boolean> BUSY = new ThreadLocal<>();

    static volatile boolean client;
    private static volatile IMixinTransformer transformer;
    private static boolean booted;
    private static RuntimeException failure;

    /** Boots Mixin with the given config resources, once per JVM; later calls do nothing (or rethrow). */
    public static synchronized void boot(boolean clientSide, String... configResources) {
        if (booted) {
            if (failure != null) {
                throw failure;
            }
            return;
        }
        booted = true;
        try {
            client = clientSide;
            System.setProperty("mixin.service", HostMixinService.class.getName());
            MixinBootstrap.init();
            if (!(MixinService.getGlobalPropertyService() instanceof HostGlobalProperties)) {
                throw new IllegalStateException("Mixin uses " + MixinService.getGlobalPropertyService());
            }
            for (String config : configResources) {
                Mixins.addConfiguration(config);
            }
            // Configs apply in the DEFAULT phase; the launcher normally walks Mixin there.
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            transformer = HostMixinService.factory.createTransformer();
            // Select and prepare the configs now (runs plugins' onLoad) so their targets are known.
            List<Config> configs = List.copyOf(Mixins.getConfigs());
            transformer.couldTransformClass(MixinEnvironment.getCurrentEnvironment(), MixinHost.class.getName());
            Set<String> targets = new HashSet<>();
            for (Config config : configs) {
                targets.addAll(config.getConfig().getTargets());
            }
            Instrumentation instrumentation = ByteBuddyAgent.install();
            instrumentation.addTransformer(new Hook(), false);
            List<String> early = Arrays.stream(instrumentation.getAllLoadedClasses()).map(Class::getName)
                .filter(targets::contains).toList();
            if (!early.isEmpty()) {
                throw new IllegalStateException("Mixin targets loaded before MixinHost.boot, left unpatched: " + early);
            }
        } catch (Throwable t) {
            failure = t instanceof RuntimeException r ? r : new IllegalStateException("Mixin boot failed", t);
            throw failure;
        }
    }

    private static final class Hook implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                                byte[] bytes) {
            if (name == null || redefined != null || BUSY.get() != null
                    || (loader != ClassLoader.getSystemClassLoader() && loader != MixinHost.class.getClassLoader())) {
                return null;
            }
            for (String prefix : SKIP) {
                if (name.startsWith(prefix)) {
                    return null;
                }
            }
            BUSY.set(Boolean.TRUE);
            try {
                String dotted = name.replace('/', '.');
                byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                // The JVM would hide this and load the class unchanged anyway.
                System.err.println("[MixinHost] Mixin failed on " + name + ", loading it unchanged");
                t.printStackTrace();
                // The class loads unpatched here, whereas under ModLauncher a Mixin apply error
                // makes the class load itself fail.
                return null;
            } finally {
                BUSY.remove();
            }
        }
    }
}
