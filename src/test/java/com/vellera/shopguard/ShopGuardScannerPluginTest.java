/*
 * Drives ShopGuardScannerPlugin.onCommand with fake senders, fake schedulers and a logger whose
 * messages land in logged. The data folder is plugins/ShopGuardScanner, so shop folders are looked
 * for beside it under the temporary plugins directory. A scan takes one async submission and then
 * one main-thread submission, and isScanInProgress must be false once both have run. The tests
 * cover console and capped player output, refusals, and the use of region schedulers when the
 * server offers them.
 */
package com.vellera.shopguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Public, with public nested interfaces, so the plugin's reflective scheduler lookup can reach them. */
public class ShopGuardScannerPluginTest {
    @TempDir
    Path dir;

    /**
     * Filled by the handler installed in plugin(). With JUnit's default per-method instances, each
     * test starts with it empty.
     */
    private final List<String> logged = new ArrayList<>();

    /** A BukkitScheduler that runs every task at once, or holds them all when holding is set. */
    private static final class Scheduler implements BukkitScheduler {
        final List<Runnable> held = new ArrayList<>();
        boolean holding;
        int calls;

        @Override
        public void runTaskAsynchronously(Plugin plugin, Runnable task) {
            run(task);
        }

        @Override
        public void runTask(Plugin plugin, Runnable task) {
            run(task);
        }

        private void run(Runnable task) {
            calls++;
            // calls counts every submission; while holding is set, tasks wait in held until the
            // test runs them by hand.
            if (holding) held.add(task); else task.run();
        }
    }

    private static class Sender implements CommandSender {
        final List<String> messages = new ArrayList<>();
        final boolean admin;

        Sender(boolean admin) {
            this.admin = admin;
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // True only for an admin sender, and only for the exact permission shopguard.admin.
            return admin && "shopguard.admin".equals(permission);
        }

        String text() {
            return String.join("\n", messages);
        }
    }

    /**
     * Implements ConsoleCommandSender so the plugin can tell the console from a player; it always
     * holds the admin permission.
     */
    private static final class Console extends Sender implements ConsoleCommandSender {
        Console() {
            super(true);
        }
    }

    public interface AsyncScheduler {
        void runNow(Plugin plugin, Consumer<Object> task);
    }

    public interface GlobalRegionScheduler {
        void execute(Plugin plugin, Runnable task);
    }

    public interface RegionServer extends Server {
        AsyncScheduler getAsyncScheduler();

        GlobalRegionScheduler getGlobalRegionScheduler();
    }

    private ShopGuardScannerPlugin plugin(Server server) {
        // A fresh anonymous logger with parent handlers off keeps records off the real console,
        // and only the raw message text goes into logged.
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                logged.add(r.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        ShopGuardScannerPlugin p = new ShopGuardScannerPlugin();
        p.configureForTest(dir.resolve("plugins/ShopGuardScanner").toFile(), logger, server);
        return p;
    }

    private static boolean scan(ShopGuardScannerPlugin p, CommandSender sender, String... args) {
        return p.onCommand(sender, null, "shopguard", args);
    }

    @Test
    void consoleScanSendsSummaryAndEveryFinding() throws Exception {
        ShopGuardCliTest.writeShop(dir.resolve("plugins/EconomyShopGUI/shops"));
        Scheduler scheduler = new Scheduler();
        // Server has only getScheduler, so a lambda can serve as the server.
        ShopGuardScannerPlugin p = plugin(() -> scheduler);
        Console console = new Console();
        assertTrue(scan(p, console, "scan"));
        String out = console.text();
        // (?s) lets .* cross line breaks, and \d+ accepts however many milliseconds the scan took.
        assertTrue(out.matches("(?s).*\\[ShopGuard] Scanned 1 file\\(s\\), 3 slots, 3 items in \\d+ms \\(villager=on\\)\\..*"), out);
        assertTrue(out.contains("[ShopGuard] Detected 2 exploit path(s)"), out);
        assertTrue(out.contains("  #1 [DIRECT] diamond: cost $50.00 -> sell $60.00 (+$10.00 / +20.0%)"), out);
        assertTrue(out.contains("  #2 [CHAIN] iron_block: cost $90.00 -> sell $100.00 (+$10.00 / +11.1%)"), out);
        assertTrue(out.contains("     - storage: 9x iron_ingot -> 1x iron_block"), out);
        // Two submissions are counted: one async and one for the main thread.
        assertEquals(2, scheduler.calls);
        assertFalse(p.isScanInProgress());
    }

    @Test
    void refusals() throws Exception {
        Scheduler scheduler = new Scheduler();
        ShopGuardScannerPlugin p = plugin(() -> scheduler);

        Sender player = new Sender(false);
        scan(p, player, "scan");
        // A non-admin gets only the red missing-permission line; § followed by c is how the stub
        // prints ChatColor.RED.
        assertEquals(List.of("§c[ShopGuard] Missing permission: shopguard.admin"), player.messages);

        Console console = new Console();
        // Both no arguments and an unknown subcommand get the usage line.
        scan(p, console);
        scan(p, console, "list");
        assertEquals(2, console.messages.stream().filter(m -> m.contains("Usage: /shopguard scan [--no-villager]")).count());

        // Holding leaves the first scan's async task pending, so the scan stays in progress. The
        // second request is refused without scheduling anything, which leaves exactly one held
        // task.
        scheduler.holding = true;
        scan(p, console, "scan");
        assertTrue(p.isScanInProgress());
        scan(p, console, "scan", "--no-villager");
        assertTrue(console.text().contains("[ShopGuard] A shop scan is already in progress."));
        assertEquals(1, scheduler.held.size());

        scheduler.holding = false;
        // Holding is turned off first so that the main-thread step queued by the held task runs at
        // once. With no shop folder under plugins, the scan ends with the no-shops message.
        scheduler.held.remove(0).run();
        assertFalse(p.isScanInProgress());
        assertTrue(console.text().endsWith("[ShopGuard] No EconomyShopGUI or ShopGUIPlus shops/ folder found under "
                + dir.resolve("plugins")), console.text());
    }

    @Test
    void playerChatIsCappedAndTheLoggerGetsEveryFinding() throws Exception {
        Path shops = Files.createDirectories(dir.resolve("plugins/ShopGUIPlus/shops"));
        // Twelve ShopGUIPlus slots: token_i is bought at 1 and sold at 1 + i, giving profit i and
        // a return of i x 100%. So token_12 ranks first, #10 is token_3 and #12 is token_1.
        StringBuilder yml = new StringBuilder("shop:\n  items:\n");
        for (int i = 1; i <= 12; i++) {
            yml.append("    s").append(i).append(":\n      item:\n        material: token_").append(i)
                    .append("\n      buyPrice: 1\n      sellPrice: ").append(1 + i).append('\n');
        }
        Files.writeString(shops.resolve("tokens.yml"), yml);
        Scheduler scheduler = new Scheduler();
        Sender player = new Sender(true);
        scan(plugin(() -> scheduler), player, "scan", "--no-villager");

        assertTrue(player.text().contains("(villager=off)"), player.text());
        // Player chat stops at ten findings plus a count of the other two, while the logger
        // receives all twelve.
        assertEquals(10, player.messages.stream().filter(m -> m.contains(" [DIRECT] token_")).count());
        assertTrue(player.text().contains("  #10 [DIRECT] token_3:"), player.text());
        assertTrue(player.text().contains("  ... and 2 more (see console log)."), player.text());
        assertEquals(12, logged.stream().filter(m -> m.contains(" [DIRECT] token_")).count());
        assertTrue(logged.contains("  #12 [DIRECT] token_1: cost $1.00 -> sell $2.00 (+$1.00 / +100.0%)"), logged.toString());
    }

    @Test
    void regionThreadedServerUsesItsRegionSchedulers() throws Exception {
        ShopGuardCliTest.writeShop(dir.resolve("plugins/EconomyShopGUI-Premium/shops"));
        Scheduler bukkit = new Scheduler();
        List<String> used = new ArrayList<>();
        // Offers getAsyncScheduler and getGlobalRegionScheduler next to a working getScheduler.
        // used must read async then global, and the Bukkit scheduler must stay untouched, which
        // shows the region schedulers are preferred.
        RegionServer server = new RegionServer() {
            @Override
            public BukkitScheduler getScheduler() {
                return bukkit;
            }

            @Override
            public AsyncScheduler getAsyncScheduler() {
                return (plugin, task) -> {
                    used.add("async");
                    // The task runs on its own thread but is joined before runNow returns. So the
                    // scan finishes inside scan(), and the writes to used are visible afterwards.
                    Thread t = new Thread(() -> task.accept(null));
                    t.start();
                    try {
                        t.join();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                };
            }

            @Override
            public GlobalRegionScheduler getGlobalRegionScheduler() {
                return (plugin, task) -> {
                    used.add("global");
                    task.run();
                };
            }
        };
        ShopGuardScannerPlugin p = plugin(server);
        Console console = new Console();
        scan(p, console, "scan");

        assertEquals(List.of("async", "global"), used);
        assertEquals(0, bukkit.calls);
        assertTrue(console.text().contains("[ShopGuard] Detected 2 exploit path(s)"), console.text());
        assertFalse(p.isScanInProgress());
    }
}
