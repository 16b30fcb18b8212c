// Stand-in for the host (a dedicated server's console): boots a dedicated server with the mods on the classpath,
// runs each line of standard input as a console command, prints the feedback, ticks once after each, and stops at
// the end of input. -Dstandin.leaveOut=id,id leaves those stand-in mods unloaded.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.api.distmarker.Dist;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws IOException {
        Set<String> leftOut = Arrays.stream(System.getProperty("standin.leaveOut", "").split(","))
                .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
        Host host = Host.boot(Dist.DEDICATED_SERVER, leftOut);
        CommandSourceStack console = host.server().createCommandSourceStack();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            host.server().getCommands().performPrefixedCommand(console, line.trim());
            // Time moves only here, one tick per command line, unlike a real dedicated server,
            // which ticks on its own loop.
            host.tick();
        }
        host.stop();
    }
}
