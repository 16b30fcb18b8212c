// Stand-in for the host (Forge's loader and the game's start-up): loads the mods found on the classpath as Forge
// does, applies their Mixin configs, loads their config specs, runs setup, starts a server (and, on a client, the
// game client that receives its packets), and ticks and stops it.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.locale.Language;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.forgespi.language.IModInfo;
import standin.mixin.MixinHost;

public final class Host {
    private static final Logger LOGGER = LogManager.getLogger("standin");
    private static final String MOD_DESC = Type.getDescriptor(Mod.class);
    private static final String SUBSCRIBER_DESC = Type.getDescriptor(Mod.EventBusSubscriber.class);
    private static Host instance;

    /** What the class scan found: the @Mod classes by mod id, and the subscriber classes with their annotation values. */
    private record Subscriber(String className, String modId, List<String> dists, String bus) {}

    private record ModInfo(String getModId, String getDisplayName, ArtifactVersion getVersion) implements IModInfo {}

    private final Dist dist;
    private final MinecraftServer server;
    private final Minecraft client;

    private Host(Dist dist, Set<String> leftOut) throws IOException {
        this.dist = dist;
        FMLEnvironment.dist = dist;
        Map<String, ModInfo> declared = new LinkedHashMap<>();
        List<Path> roots = new ArrayList<>();
        List<String> mixinConfigs = new ArrayList<>();
        Enumeration<URL> tomls = Host.class.getClassLoader().getResources("META-INF/mods.toml");
        while (tomls.hasMoreElements()) {
            URL url = tomls.nextElement();
            Path root = rootOf(url);
            roots.add(root);
            try (InputStream in = url.openStream()) {
                for (Config mod : new TomlParser().parse(in).<List<Config>>get("mods")) {
                    String id = mod.get("modId");
                    declared.put(id, new ModInfo(id, mod.getOrElse("displayName", id),
                            new DefaultArtifactVersion(mod.getOrElse("version", "0"))));
                }
            }
            try (Stream<Path> files = Files.list(root)) {
                files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".mixins.json")).forEach(mixinConfigs::add);
            }
        }
        Path ownRoot = rootOf(Host.class.getProtectionDomain().getCodeSource().getLocation());
        if (!roots.contains(ownRoot)) roots.add(ownRoot);

        // Mixin must be in place before any class it targets loads.
        MixinHost.boot(dist.isClient(), mixinConfigs.toArray(String[]::new));
        for (String bootstrap : List.of("net.minecraft.world.item.Items", "net.minecraft.world.entity.EntityType",
                "net.minecraft.world.entity.npc.VillagerProfession")) {
            load(bootstrap);
        }
        client = dist.isClient() ? new Minecraft() : null;

        Map<String, String> modClasses = new LinkedHashMap<>();
        List<Subscriber> subscribers = new ArrayList<>();
        for (Path root : roots) scan(root, modClasses, subscribers);

        // The host's stand-in mods first, as the mods declared in mods.toml load after their dependencies.
        List<String> order = new ArrayList<>(modClasses.keySet());
        order.sort((a, b) -> Boolean.compare(declared.containsKey(a), declared.containsKey(b)));
        List<ModContainer> loaded = new ArrayList<>();
        for (String id : order) {
            if (leftOut.contains(id)) continue;
            ModInfo info = declared.getOrDefault(id, new ModInfo(id, id, new DefaultArtifactVersion("0.0.0-standin")));
            ModContainer container = new ModContainer(info);
            ModList.get().add(container);
            ModLoadingContext.get().setActiveContainer(container);
            // Subscriber classes are registered here before the mod's constructor runs; Forge
            // registers them just after it constructs the mod instance.
            for (Subscriber s : subscribers) {
                // A subscriber that gives no modid matches no mod here and is never registered;
                // Forge gives it the id of the mod it ships with.
                if (s.modId().equals(id) && s.dists().contains(dist.name())) {
                    (s.bus().equals("MOD") ? container.getEventBus() : MinecraftForge.EVENT_BUS).register(load(s.className()));
                }
            }
            try {
                container.setMod(load(modClasses.get(id)).getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct mod " + id, e);
            }
            loaded.add(container);
        }
        ModLoadingContext.get().setActiveContainer(null);
        loadConfigs(loaded, ModConfig.Type.COMMON);
        if (client != null) loadConfigs(loaded, ModConfig.Type.CLIENT);
        Language.load(Stream.concat(Stream.of("minecraft"), loaded.stream().map(ModContainer::getModId)).toList());

        for (ModContainer container : loaded) {
            FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
            container.getEventBus().post(setup);
            // Each mod's queued work runs right after its own listeners, before the next mod gets
            // setup; Forge runs the queued work only after every mod has handled the event.
            setup.runEnqueuedWork();
        }

        server = new MinecraftServer();
        loadConfigs(loaded, ModConfig.Type.SERVER);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        if (client != null) client.setLevel(new ClientLevel(Level.OVERWORLD));
        LOGGER.info("Loaded {} mods ({}), {} server ready", loaded.size(),
                String.join(", ", loaded.stream().map(ModContainer::getModId).toList()), client == null ? "dedicated" : "integrated");
    }

    /** Boots the host once per JVM: the mods, the server and, on a client, the game client. */
    public static synchronized Host boot(Dist dist, Set<String> leftOut) {
        if (instance == null) {
            try {
                instance = new Host(dist, leftOut);
            } catch (IOException e) {
                throw new IllegalStateException("Host boot failed", e);
            }
        } else if (instance.dist != dist) {
            throw new IllegalStateException("The host is already booted as " + instance.dist);
        }
        return instance;
    }

    public MinecraftServer server() { return server; }
    public ServerLevel overworld() { return server.overworld(); }
    /** The game client, or null on a dedicated server. */
    public Minecraft client() { return client; }

    /** A player joins the overworld; on a client host the first player is the client's own and gets its packets. */
    public ServerPlayer joinPlayer(String name) {
        ServerPlayer player = new ServerPlayer(overworld(), name);
        if (client != null && overworld().players().isEmpty()) player.connection.bindReceiver(client::handlePacket);
        overworld().m_7967_(player);
        return player;
    }

    /** One game tick: the server's, then the client's. */
    public void tick() {
        server.tickServer();
        if (client != null) client.tick();
    }

    public void stop() { server.stopServer(); }

    private static void loadConfigs(Collection<ModContainer> mods, ModConfig.Type type) {
        for (ModContainer container : mods) {
            for (ModConfig config : container.getConfigs()) {
                if (config.getType() != type) continue;
                // Each spec gets an empty in-memory config, and no file is read or written; Forge
                // loads the config's file from disk and creates it if it is absent.
                config.getSpec().acceptConfig(Config.inMemory());
                container.getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, true, Host.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Path rootOf(URL url) throws IOException {
        try {
            String s = url.toString();
            if (s.startsWith("jar:")) throw new IOException("Mods packed in jars are not loaded by this host: " + s);
            Path p = Path.of(url.toURI());
            return s.endsWith("META-INF/mods.toml") ? p.getParent().getParent() : p;
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Finds @Mod and @Mod.EventBusSubscriber classes by reading class files, without loading them. */
    private static void scan(Path root, Map<String, String> modClasses, List<Subscriber> subscribers) throws IOException {
        List<Path> classes;
        try (Stream<Path> walk = Files.walk(root)) {
            classes = walk.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            ClassReader reader = new ClassReader(Files.readAllBytes(file));
            String className = reader.getClassName().replace('/', '.');
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                    if (desc.equals(MOD_DESC)) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override public void visit(String name, Object value) { modClasses.put((String) value, className); }
                        };
                    }
                    if (!desc.equals(SUBSCRIBER_DESC)) return null;
                    Map<String, Object> values = new LinkedHashMap<>();
                    List<String> dists = new ArrayList<>(List.of(Dist.CLIENT.name(), Dist.DEDICATED_SERVER.name()));
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override public void visit(String name, Object value) { values.put(name, value); }
                        @Override public void visitEnum(String name, String d, String value) { values.put(name, value); }
                        @Override public AnnotationVisitor visitArray(String name) {
                            dists.clear();
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override public void visitEnum(String n, String d, String value) { dists.add(value); }
                            };
                        }
                        @Override public void visitEnd() {
                            subscribers.add(new Subscriber(className, (String) values.getOrDefault("modid", ""), dists,
                                    (String) values.getOrDefault("bus", "FORGE")));
                        }
                    };
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        }
    }
}
