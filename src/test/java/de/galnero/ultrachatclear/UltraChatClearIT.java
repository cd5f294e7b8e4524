/*
 * Runs the packaged plug-in inside a separate JVM started from the standin jar, feeds that JVM
 * console lines on standard input and asserts on the lines it prints. A local HTTP update server
 * answers the plug-in's version check. Its base URL and the reported Minecraft version reach the
 * child process as system properties. Helpers filter the output by a player's name prefix and
 * build the lines a clear is expected to produce: 100 empty lines followed by its announcements.
 */
package de.galnero.ultrachatclear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.UpdateServer;

// Each test starts the stand-in server in its own folder under target/, with the packaged plug-in in its plugins/.
class UltraChatClearIT {
    /**
     * The chat prefix as players receive it, with the & colour codes already turned into section
     * signs.
     */
    static final String P = "§8[§bUltraChatClear§8] §7";
    static final String MC_1_16 = "StandIn (MC: 1.16.5)";
    /**
     * Base URL of the update server shared by all tests, which reports version 1.0 for resource
     * 84550.
     */
    static String upToDate;
    Path server;

    @BeforeAll
    static void startUpdateServer() throws Exception {
        upToDate = updateServer("84550=1.0");
    }

    static String updateServer(String resource) throws Exception {
        // Binding port 0 lets the operating system pick a free port; the socket is closed at once
        // so that UpdateServer can bind the same port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // main returns as soon as the HttpServer has started, and that server keeps answering in
        // the background; each call starts a separate server.
        UpdateServer.main(new String[] {String.valueOf(port), resource});
        // The plug-in appends its resource id to this base, which yields the query that
        // UpdateServer looks up, for example resource=84550.
        return "http://localhost:" + port + "/legacy/update.php?resource=";
    }

    @BeforeEach
    void newServer() throws Exception {
        // Every test gets a fresh folder, so config files never carry over. createDirectories runs
        // first because createTempDirectory needs its parent to exist.
        server = Files.createTempDirectory(Files.createDirectories(Path.of("target", "servers")), "server");
        // The plug-in jar must already be built at target/UltraChatClear.jar before these tests
        // run.
        Files.copy(Path.of("target", "UltraChatClear.jar"), Files.createDirectories(server.resolve("plugins")).resolve("UltraChatClear.jar"));
    }

    List<String> startWith(String updater, String version, String... lines) throws Exception {
        // Path of the jar that UpdateServer was loaded from; it is launched with -jar below, so
        // its manifest's main class is what starts.
        String standin = Path.of(UpdateServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        // standin.version is what Server.getVersion reports. Merging standard error into the
        // output puts any stack trace into the assertion messages.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dstandin.version=" + version, "-Dultrachatclear.updater=" + updater, "-jar", standin)
                .directory(server.toFile()).redirectErrorStream(true).start();
        // Closing standard input gives the console reader end of input, so the run ends even
        // without "stop". The last line needs no trailing newline for readLine to return it.
        try (OutputStream console = process.getOutputStream()) {
            console.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        }
        // readAllBytes returns only once the child process closes its output, so the list covers
        // the whole run.
        return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
    }

    List<String> start(String... lines) throws Exception {
        return startWith(upToDate, MC_1_16, lines);
    }

    Path config() {
        return server.resolve("plugins/UltraChatClear/config.yml");
    }

    /**
     * The Player class prints "[name] message", so this keeps just the lines sent to that player.
     */
    static List<String> to(String name, List<String> output) {
        return output.stream().filter(line -> line.startsWith("[" + name + "] ")).toList();
    }

    static List<String> cleared(String name, String... announcement) {
        // A clear shows up as 100 lines of only "[name] " (an empty message), then one line per
        // announcement; cleared("Alex", x) therefore has 101 entries.
        List<String> lines = new ArrayList<>(Collections.nCopies(100, "[" + name + "] "));
        for (String line : announcement) {
            lines.add("[" + name + "] " + line);
        }
        return lines;
    }

    @Test
    void firstStartWritesTheDefaultConfigAndLogsTheVersion() throws Exception {
        List<String> output = start("stop");
        // A reported 1.16.5 is logged as 1.16.
        assertTrue(output.contains("[INFO] [UltraChatClear] UltraChatClear loaded for Minecraft 1.16."), output::toString);
        // The whole default file is compared, so both key order and quoting matter.
        assertEquals("""
                ChatClearPermission: ultrachatclear.chatclear
                UltraChatClearPermission: ultrachatclear.admin
                BypassPermission: ultrachatclear.bypass
                NoPermissionMessage: '%prefix%&cYou have no permission to do that, %player%.'
                ClearMode: 1
                ChatClearedMessage: '%prefix%The chat was cleared by &b%player%&7.'
                AnonymousChatClearedMessage: '%prefix%The chat was cleared.'
                BypassMessage: '%prefix%&b%player% &7cleared the chat; yours was kept.'
                ClearedMessage: '%prefix%You cleared the chat.'
                """, Files.readString(config()));
    }

    @Test
    void versionOutsideOneEightToOneSixteenIsAnError() throws Exception {
        // 1.20.1 lies past v_1_16, so the version is logged as v_error.
        List<String> output = startWith(upToDate, "StandIn (MC: 1.20.1)", "stop");
        assertTrue(output.contains("[INFO] [UltraChatClear] UltraChatClear loaded for Minecraft v_error."), output::toString);
    }

    @Test
    void anEditedConfigIsKept() throws Exception {
        Files.createDirectories(config().getParent());
        // A config that holds only ClearMode is neither overwritten nor filled up with defaults.
        Files.writeString(config(), "ClearMode: 2\n");
        start("stop");
        assertEquals("ClearMode: 2\n", Files.readString(config()));
    }

    @Test
    void letterGeneratorGivesLettersOfTheAlphabet() {
        assertTrue(UltraChatClear.api.letterGenerator(40).matches("[a-zA-Z]{40}"));
    }

    @Test
    void consoleClearsEveryChatButTheBypassers() throws Exception {
        // Sam joins holding the bypass permission; the console holds every permission, so it may
        // clear.
        List<String> output = start("join Alex", "join Sam ultrachatclear.bypass", "chatclear", "stop");
        assertEquals(cleared("Alex", P + "The chat was cleared by §bCONSOLE§7."), to("Alex", output));
        // Sam receives only the bypass notice and no empty lines.
        assertEquals(List.of("[Sam] " + P + "§bCONSOLE §7cleared the chat; yours was kept."), to("Sam", output));
        assertTrue(output.contains(P + "You cleared the chat."), output::toString);
    }

    @Test
    void permissionsOfTheConfigDecideWhoMayClearAndSwitch() throws Exception {
        // Alex holds no permission, so both /cc and /ucc mode are refused. Kim may clear, and as
        // Kim lacks the bypass permission, Kim's own chat is cleared and also receives the
        // sender's confirmation.
        List<String> output = start("join Alex", "join Kim ultrachatclear.chatclear", "Alex: /cc", "Alex: /ucc mode", "Kim: /cc", "stop");
        String refused = "[Alex] " + P + "§cYou have no permission to do that, Alex.";
        List<String> alex = new ArrayList<>(List.of(refused, refused));
        alex.addAll(cleared("Alex", P + "The chat was cleared by §bKim§7."));
        assertEquals(alex, to("Alex", output));
        assertEquals(cleared("Kim", P + "The chat was cleared by §bKim§7.", P + "You cleared the chat."), to("Kim", output));
        // The refused mode switch left ClearMode at 1.
        assertTrue(Files.readString(config()).contains("ClearMode: 1\n"));
    }

    @Test
    void modeCyclesNamedAnonymousSilentAndClearsAnnounceByIt() throws Exception {
        // Each mode switch moves named to anonymous, then to silent, then back to named. The
        // silent clear leaves Alex with only the 100 empty lines.
        List<String> output = start("join Alex", "ultrachatclear mode", "chatclear", "ucc mode", "chatclear", "ultrachatclear mode", "chatclear", "stop");
        // Lines sent to the console carry no "[name] " prefix, so filtering on P keeps only them.
        assertEquals(List.of(P + "Chat clears are now §banonymous§7.", P + "You cleared the chat.", P + "Chat clears are now §bsilent§7.",
                P + "You cleared the chat.", P + "Chat clears now §bname who cleared§7.", P + "You cleared the chat."),
                output.stream().filter(line -> line.startsWith(P)).toList());
        List<String> alex = cleared("Alex", P + "The chat was cleared.");
        alex.addAll(cleared("Alex"));
        alex.addAll(cleared("Alex", P + "The chat was cleared by §bCONSOLE§7."));
        assertEquals(alex, to("Alex", output));
        assertTrue(Files.readString(config()).contains("ClearMode: 1\n"));
    }

    @Test
    void ultraChatClearWithoutModeShowsTheHelp() throws Exception {
        List<String> help = List.of("§8[§bUltraChatClear§8] §7Commands:", "§b/chatclear §8- §7clears the chat",
                "§b/ultrachatclear mode §8- §7switches the clear mode: named, anonymous, silent");
        List<String> twice = new ArrayList<>(help);
        twice.addAll(help);
        // Both "ultrachatclear" alone and "ucc" with an unknown argument print the same three help
        // lines.
        assertEquals(twice, start("ultrachatclear", "ucc other", "stop").stream().filter(line -> line.startsWith("§")).toList());
    }

    @Test
    void updateCheckComparesTheVersionOfSpigotMC() throws Exception {
        assertTrue(start("stop").contains("[INFO] [UltraChatClear] UltraChatClear is up to date."));
        // A reported 1.1 differs from the plug-in's version, which gives the warning.
        assertTrue(startWith(updateServer("84550=1.1"), MC_1_16, "stop").contains("[WARNING] [UltraChatClear] A new version of UltraChatClear is available!"));
        // This server knows only resource 1, so the plug-in's request gets a 404.
        assertTrue(startWith(updateServer("1=1.0"), MC_1_16, "stop").contains("[WARNING] [UltraChatClear] Could not check for updates."));
    }
}
