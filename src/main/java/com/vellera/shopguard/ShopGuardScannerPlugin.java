/*
 * Handles the shopguard command. It checks permission, parses arguments, and claims a single scan
 * slot through an atomic flag. It then runs the shop-directory search and the ArbitrageEngine scan
 * off the main thread, and hops back to a thread that suits the sender to print the report.
 * Scheduling is found by reflection and tries the Folia-style schedulers first, then
 * BukkitScheduler, then a plain thread or an inline run. The shared scanInProgress flag must be
 * cleared on every path (reply run, reply thrown, scheduling failure, retired entity), or every
 * later scan is refused until the plugin is disabled.
 */
package com.vellera.shopguard;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * ShopGuard Plugin - Entry Point and Command Handler.
 * Coordinates read-only scanning of EconomyShopGUI and ShopGUIPlus shops.
 */
public final class ShopGuardScannerPlugin extends JavaPlugin implements CommandExecutor {

    /**
     * Caps how many findings reach a non-console sender's chat; with 25 findings a player sees 10,
     * then "... and 15 more", and all 25 go to the logger.
     */
    private static final int PLAYER_CHAT_LIMIT = 10;
    private static final String DOCS_URL = "https://vendor.example/shopguard-checker";
    /**
     * True while one scan owns the slot. It is set only by the compareAndSet in onCommand and
     * cleared by whichever path ends that scan.
     */
    private final AtomicBoolean scanInProgress = new AtomicBoolean(false);
    
    private File dataFolderOverride;
    private Logger loggerOverride;
    private Server serverOverride;

    /**
     * Package-private hook; a null argument leaves the normal plugin source in use, because each
     * resolve method checks its override for null first.
     */
    void configureForTest(File dataFolder, Logger logger, Server server) {
        this.dataFolderOverride = dataFolder;
        this.loggerOverride = logger;
        this.serverOverride = server;
    }

    private File resolveDataFolder() {
        return dataFolderOverride != null ? dataFolderOverride : getDataFolder();
    }

    private Logger resolveLogger() {
        return loggerOverride != null ? loggerOverride : getLogger();
    }

    /**
     * Falls back to Bukkit.getServer() when the plugin's own server is null; the result can still
     * be null, and both dispatch methods handle that case.
     */
    private Server resolveServer() {
        Server s = serverOverride != null ? serverOverride : getServer();
        return s != null ? s : Bukkit.getServer();
    }

    @Override
    public void onEnable() {
        PluginCommand cmd = getCommand("shopguard");
        if (cmd != null) {
            cmd.setExecutor(this);
        }
        resolveLogger().info("ShopGuardScanner 1.0.0 enabled (strictly read-only, zero network calls). Run /shopguard scan.");
    }

    @Override
    public void onDisable() {
        // Clears the flag so a scan cut off by disabling does not block the next enable.
        scanInProgress.set(false);
    }

    public boolean isScanInProgress() {
        return scanInProgress.get();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("shopguard.admin")) {
            sender.sendMessage(ChatColor.RED + "[ShopGuard] Missing permission: shopguard.admin");
            return true;
        }
        // Any first argument other than "scan" (case-insensitive) shows usage, so the scan is
        // never started by accident.
        if (args.length == 0 || !"scan".equalsIgnoreCase(args[0])) {
            sender.sendMessage(ChatColor.AQUA + "[ShopGuard] Usage: /shopguard scan [--no-villager]");
            return true;
        }

        boolean includeVillager = true;
        // The flag may appear anywhere after "scan"; unknown extra arguments are silently ignored.
        for (int i = 1; i < args.length; i++) {
            if ("--no-villager".equalsIgnoreCase(args[i])) includeVillager = false;
        }
        final boolean include = includeVillager;

        // Only the caller that flips false to true proceeds; from here every exit path must reset
        // the flag.
        if (!scanInProgress.compareAndSet(false, true)) {
            sender.sendMessage(ChatColor.YELLOW + "[ShopGuard] A shop scan is already in progress. Wait for the active scan to finish.");
            return true;
        }

        File dataFolder = resolveDataFolder();
        // The plugins directory is taken as the parent of this plugin's data folder; the relative
        // "plugins" fallback resolves against the process working directory.
        File pluginsDir = (dataFolder != null && dataFolder.getParentFile() != null) ? dataFolder.getParentFile() : new File("plugins");

        Runnable scanTask = () -> {
            // Becomes true once ownership of the flag has passed to the reply task; until then the
            // finally block must release it.
            boolean replyScheduled = false;
            try {
                List<Path> dirs = null;
                ShopModels.ScanReport report = null;
                Throwable err = null;

                // Failures are captured rather than thrown so the sender still gets a reply
                // scheduled on the right thread.
                try {
                    dirs = findShopDirectories(pluginsDir);
                    // The engine is skipped when no shop folder exists, leaving report null; the
                    // reply then shows the "not found" message instead of rendering.
                    if (!dirs.isEmpty()) {
                        report = ArbitrageEngine.scanDirectories(dirs, include);
                    }
                } catch (Throwable t) {
                    err = t;
                }

                final List<Path> fdirs = dirs;
                final ShopModels.ScanReport frep = report;
                final Throwable ferr = err;

                if (ferr != null) {
                    resolveLogger().warning("ShopGuard asynchronous scan error: " + ferr.getMessage());
                }

                // Sending messages happens in this task on the sender's thread, and its checks run
                // in order: error, then no directories, then the report. This ordering is what
                // guarantees frep is non-null when rendered.
                Runnable replyTask = () -> {
                    if (ferr != null) {
                        sender.sendMessage(ChatColor.RED + "[ShopGuard] Scan failed: " + ferr.getMessage());
                        return;
                    }
                    if (fdirs == null || fdirs.isEmpty()) {
                        sender.sendMessage(ChatColor.YELLOW + "[ShopGuard] No EconomyShopGUI or ShopGUIPlus shops/ folder found under " + pluginsDir.getPath());
                        return;
                    }
                    renderScanReport(sender, frep, include);
                };

                deliverToSenderAndRelease(sender, replyTask);
                replyScheduled = true;
            } catch (Throwable replyScheduleErr) {
                scanInProgress.set(false);
                resolveLogger().warning("ShopGuard scan reply delivery failed: " + replyScheduleErr.getMessage());
            } finally {
                if (!replyScheduled) {
                    scanInProgress.set(false);
                }
            }
        };

        try {
            // If scheduling itself throws, the task never ran, so the flag is released here and
            // the sender is told directly.
            dispatchAsync(scanTask);
        } catch (Throwable t) {
            scanInProgress.set(false);
            sender.sendMessage(ChatColor.RED + "[ShopGuard] Could not schedule asynchronous scan: " + t.getMessage());
        }

        return true;
    }

    /**
     * Checks three fixed relative paths in this order and keeps only those that exist as
     * directories, so the result has 0 to 3 entries.
     */
    private static List<Path> findShopDirectories(File pluginsDir) {
        List<Path> found = new ArrayList<>(3);
        for (String rel : new String[]{"EconomyShopGUI/shops", "EconomyShopGUI-Premium/shops", "ShopGUIPlus/shops"}) {
            Path p = pluginsDir.toPath().resolve(rel);
            if (Files.isDirectory(p)) found.add(p);
        }
        return found;
    }

    /**
     * Wraps the reply so the flag is cleared after it runs even if it throws. If dispatching
     * throws instead, the flag is cleared and the error rethrown to the scan task's catch.
     */
    private void deliverToSenderAndRelease(CommandSender sender, Runnable replyTask) {
        Runnable wrapped = () -> {
            try {
                replyTask.run();
            } finally {
                scanInProgress.set(false);
            }
        };

        try {
            dispatchMainThread(sender, wrapped);
        } catch (Throwable t) {
            scanInProgress.set(false);
            throw t;
        }
    }

    /**
     * Tries the Folia async scheduler first, then BukkitScheduler. If Bukkit throws
     * UnsupportedOperationException it retries Folia once before rethrowing. With no server or no
     * scheduler it starts a dedicated thread.
     */
    private void dispatchAsync(Runnable task) {
        Server server = resolveServer();
        if (server != null && tryScheduleFoliaAsync(server, task)) {
            return;
        }
        BukkitScheduler scheduler = server != null ? server.getScheduler() : null;
        if (scheduler != null) {
            try {
                scheduler.runTaskAsynchronously(this, task);
                return;
            } catch (UnsupportedOperationException e) {
                if (tryScheduleFoliaAsync(server, task)) return;
                throw e;
            }
        }
        new Thread(task, "ShopGuardScanner-AsyncScan").start();
    }

    /**
     * For players it tries the entity scheduler first, skipping console senders. After that it
     * tries the global region scheduler, then BukkitScheduler.runTask. A console sender can run
     * inline; a player with no scheduler makes it throw after releasing the flag. With no server
     * at all the task runs on the calling (async) thread.
     */
    private void dispatchMainThread(CommandSender sender, Runnable task) {
        Server server = resolveServer();
        if (server != null) {
            if (!(sender instanceof ConsoleCommandSender) && tryScheduleFoliaEntity(sender, task)) {
                return;
            }
            if (tryScheduleFoliaGlobal(server, task)) {
                return;
            }
            BukkitScheduler scheduler = server.getScheduler();
            if (scheduler != null) {
                scheduler.runTask(this, task);
                return;
            }
            if (sender instanceof ConsoleCommandSender) {
                task.run();
                return;
            }
            scanInProgress.set(false);
            throw new IllegalStateException("No main-thread or region scheduler available for player command sender");
        }
        task.run();
    }

    /**
     * Returns false when getAsyncScheduler or runNow is absent, or the call reports
     * UnsupportedOperationException, so the caller can fall back. Other failures from inside the
     * invoked method are rethrown unwrapped.
     */
    private boolean tryScheduleFoliaAsync(Server server, Runnable task) {
        if (server == null) return false;
        Method getAsync = findPublicMethod(Server.class, server.getClass(), "getAsyncScheduler");
        if (getAsync == null) return false;
        try {
            Object scheduler = getAsync.invoke(server);
            if (scheduler == null) return false;
            Method runNow = findPublicMethod(getAsync.getReturnType(), scheduler.getClass(), "runNow", Plugin.class, Consumer.class);
            if (runNow == null) return false;
            // Adapts the Runnable to the Consumer signature; the scheduled-task argument passed in
            // is ignored.
            Consumer<Object> consumer = ignored -> task.run();
            runNow.invoke(scheduler, this, consumer);
            return true;
        } catch (IllegalAccessException ignored) {
            return false;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof UnsupportedOperationException) return false;
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException("Folia AsyncScheduler invocation failed", cause);
        }
    }

    /**
     * A getScheduler returning a BukkitScheduler is rejected so a plain Bukkit object is not
     * treated as an entity scheduler. run takes a task plus a Runnable invoked instead when the
     * entity is retired.
     */
    private boolean tryScheduleFoliaEntity(CommandSender sender, Runnable task) {
        if (sender == null) return false;
        // A null owner type makes the lookup start from the sender class's interfaces.
        Method get = findPublicMethod(null, sender.getClass(), "getScheduler");
        if (get == null || BukkitScheduler.class.isAssignableFrom(get.getReturnType())) {
            return false;
        }
        try {
            Object scheduler = get.invoke(sender);
            if (scheduler == null || scheduler instanceof BukkitScheduler) return false;
            Method run = findPublicMethod(get.getReturnType(), scheduler.getClass(), "run", Plugin.class, Consumer.class, Runnable.class);
            if (run == null) return false;
            Consumer<Object> consumer = ignored -> task.run();
            // Releases the scan lock if the entity is removed before the task runs
            Runnable retired = () -> scanInProgress.set(false);
            Object scheduled = run.invoke(scheduler, this, consumer, retired);
            // A null result from a non-void run is treated as not scheduled: the flag is released
            // and true is still returned, so no other scheduler is tried and no reply is sent.
            if (scheduled == null && run.getReturnType() != void.class) {
                scanInProgress.set(false);
            }
            return true;
        } catch (IllegalAccessException ignored) {
            return false;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof UnsupportedOperationException) return false;
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException("Folia EntityScheduler invocation failed", cause);
        }
    }

    /**
     * Prefers execute(Plugin, Runnable) and only looks for run(Plugin, Consumer) when execute is
     * absent.
     */
    private boolean tryScheduleFoliaGlobal(Server server, Runnable task) {
        if (server == null) return false;
        Method getGlobal = findPublicMethod(Server.class, server.getClass(), "getGlobalRegionScheduler");
        if (getGlobal == null) return false;
        try {
            Object scheduler = getGlobal.invoke(server);
            if (scheduler == null) return false;
            Method execute = findPublicMethod(getGlobal.getReturnType(), scheduler.getClass(), "execute", Plugin.class, Runnable.class);
            if (execute != null) {
                execute.invoke(scheduler, this, task);
                return true;
            }
            Method run = findPublicMethod(getGlobal.getReturnType(), scheduler.getClass(), "run", Plugin.class, Consumer.class);
            if (run == null) return false;
            Consumer<Object> consumer = ignored -> task.run();
            run.invoke(scheduler, this, consumer);
            return true;
        } catch (IllegalAccessException ignored) {
            return false;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof UnsupportedOperationException) return false;
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException("Folia GlobalRegionScheduler invocation failed", cause);
        }
    }

    /**
     * Looks up a public method through a publicly accessible type (the given owner type, then
     * the implementation's interfaces, then its public superclasses) so it can be invoked
     * even when the implementation class itself is not accessible.
     */
    static Method findPublicMethod(Class<?> ownerType, Class<?> implType, String name, Class<?>... params) {
        // The owner type is tried first, but only when it and every enclosing class are public.
        if (isAccessiblePublicType(ownerType)) {
            try {
                Method m = ownerType.getMethod(name, params);
                if (Modifier.isPublic(m.getModifiers())) return m;
            } catch (NoSuchMethodException ignored) {}
        }
        if (implType == null) return null;

        // Gathers the interfaces of every class in the superclass chain, then walks them
        // breadth-first, adding superinterfaces; the seen set stops shared interfaces being queued
        // twice.
        Deque<Class<?>> queue = new ArrayDeque<>();
        Set<Class<?>> seen = new HashSet<>();
        Class<?> c = implType;
        while (c != null) {
            for (Class<?> iface : c.getInterfaces()) {
                if (seen.add(iface)) queue.addLast(iface);
            }
            c = c.getSuperclass();
        }
        while (!queue.isEmpty()) {
            Class<?> iface = queue.removeFirst();
            if (isAccessiblePublicType(iface)) {
                try {
                    Method m = iface.getMethod(name, params);
                    if (Modifier.isPublic(m.getModifiers())) return m;
                } catch (NoSuchMethodException ignored) {}
            }
            for (Class<?> parent : iface.getInterfaces()) {
                if (seen.add(parent)) queue.addLast(parent);
            }
        }
        // Last resort: public classes in the superclass chain, from the implementation class
        // upward.
        c = implType;
        while (c != null) {
            if (isAccessiblePublicType(c)) {
                try {
                    Method m = c.getMethod(name, params);
                    if (Modifier.isPublic(m.getModifiers())) return m;
                } catch (NoSuchMethodException ignored) {}
            }
            c = c.getSuperclass();
        }
        return null;
    }

    /**
     * A nested type counts only if it and every enclosing class are public; a top-level public
     * type passes after one check.
     */
    private static boolean isAccessiblePublicType(Class<?> type) {
        if (type == null) return false;
        Class<?> c = type;
        while (c != null) {
            if (!Modifier.isPublic(c.getModifiers())) return false;
            c = c.getDeclaringClass();
        }
        return true;
    }

    /**
     * Called only after a successful scan of at least one directory, so report is non-null.
     * Console senders get every finding; players get the first PLAYER_CHAT_LIMIT, and the full
     * list is then also logged. The final docs line is printed only when findings exist.
     */
    private void renderScanReport(CommandSender sender, ShopModels.ScanReport report, boolean villagerEnabled) {
        sender.sendMessage(ChatColor.AQUA + String.format(Locale.ROOT,
                "[ShopGuard] Scanned %d file(s), %d slots, %d items in %dms (villager=%s).",
                report.filesScanned, report.slotsParsed, report.uniqueItems, report.elapsedMs, villagerEnabled ? "on" : "off"));

        if (report.exploits.isEmpty()) {
            sender.sendMessage(ChatColor.GREEN + "[ShopGuard] 0 infinite-money exploits detected.");
            return;
        }
        int total = report.exploits.size();
        boolean consoleSender = sender instanceof ConsoleCommandSender;
        // With 3 findings a player sees all 3 and nothing extra is logged; with 12 a player sees
        // 10 and the logger gets all 12.
        int toSend = consoleSender ? total : Math.min(PLAYER_CHAT_LIMIT, total);

        sender.sendMessage(ChatColor.RED + "[ShopGuard] Detected " + total + " exploit path(s) (read-only, no files modified):");
        for (int i = 0; i < toSend; i++) {
            ShopModels.ExploitFinding f = report.exploits.get(i);
            sender.sendMessage(ChatColor.GOLD + formatExploitSummary(i + 1, f));
            for (String step : f.steps) {
                sender.sendMessage(ChatColor.GRAY + "     - " + step);
            }
        }
        if (!consoleSender && total > toSend) {
            sender.sendMessage(ChatColor.YELLOW + "  ... and " + (total - toSend) + " more (see console log).");
            Logger console = resolveLogger();
            console.info(String.format(Locale.ROOT, "Full exploit report (%d path(s) detected; top %d sent to player chat, logging all 1..%d):", total, toSend, total));
            for (int i = 0; i < total; i++) {
                ShopModels.ExploitFinding f = report.exploits.get(i);
                console.info(formatExploitSummary(i + 1, f));
                for (String step : f.steps) {
                    console.info("     - " + step);
                }
            }
        }
        sender.sendMessage(ChatColor.GRAY + "[ShopGuard] Docs & offline LP price auto-balancer: " + DOCS_URL);
    }

    /**
     * Numbers findings from 1 and uses Locale.ROOT so the percentage always uses a dot; for
     * example a direct flip of item X at cost 5 selling for 8 reads "#1 [DIRECT] X" followed by
     * the ArbitrageEngine-formatted amounts.
     */
    private static String formatExploitSummary(int index, ShopModels.ExploitFinding f) {
        return String.format(Locale.ROOT,
                "  #%d [%s] %s: cost $%s -> sell $%s (+$%s / +%.1f%%)",
                index, f.directFlip ? "DIRECT" : "CHAIN", f.targetItem,
                ArbitrageEngine.fmtMoney(f.minCost), ArbitrageEngine.fmtMoney(f.maxSell), ArbitrageEngine.fmtMoney(f.profitPerUnit), f.roiPct);
    }
}
