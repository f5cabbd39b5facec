/*
 * Stand-in for a Bukkit-family server, not a real one: it loads each plugins/*.jar that holds a
 * plugin.yml, enables it, and passes console lines from standard input to the declared commands.
 * With --folia it stands for a region-threaded server: getScheduler() returns null and tasks go
 * through getAsyncScheduler() and getGlobalRegionScheduler() instead.
 */
package org.bukkit.plugin.java;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server {
    private static final Runnable STOP = () -> { };

    private final boolean folia;
    private final ExecutorService async = Executors.newCachedThreadPool();
    private final BlockingQueue<Runnable> mainQueue = new LinkedBlockingQueue<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    private final BukkitScheduler scheduler = new BukkitScheduler() {
        @Override
        public void runTaskAsynchronously(Plugin plugin, Runnable task) {
            async.execute(task);
        }

        @Override
        public void runTask(Plugin plugin, Runnable task) {
            mainQueue.add(task);
        }
    };

    /** Runs a task on another thread at once. */
    public final class AsyncScheduler {
        public void runNow(Plugin plugin, Consumer<Object> task) {
            // Hands the consumer null and returns nothing, whereas Folia's AsyncScheduler.runNow
            // passes and returns the ScheduledTask it creates.
            async.execute(() -> task.accept(null));
        }
    }

    /** Runs a task on the main thread. */
    public final class GlobalRegionScheduler {
        public void execute(Plugin plugin, Runnable task) {
            mainQueue.add(task);
        }
    }

    StandInServer(boolean folia) {
        this.folia = folia;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return folia ? null : scheduler;
    }

    public AsyncScheduler getAsyncScheduler() {
        return folia ? new AsyncScheduler() : null;
    }

    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return folia ? new GlobalRegionScheduler() : null;
    }

    public static void main(String[] args) throws InterruptedException {
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
            System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        }
        StandInServer server = new StandInServer(Arrays.asList(args).contains("--folia"));
        Bukkit.setServer(server);
        server.loadPlugins(new File("plugins"));
        server.run(System.in);
    }

    private void loadPlugins(File pluginsDir) {
        File[] jars = pluginsDir.listFiles((dir, n) -> n.endsWith(".jar"));
        if (jars == null) {
            return;
        }
        // Plugins load in file-name order; Bukkit orders loading by the depend, softdepend and
        // loadbefore entries of plugin.yml, which are not read here.
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                loadPlugin(pluginsDir, jar);
            } catch (Exception | LinkageError e) {
                System.out.println("Could not load " + jar.getName() + ": " + e);
            }
        }
    }

    private void loadPlugin(File pluginsDir, File jar) throws Exception {
        Map<String, Object> description;
        try (JarFile file = new JarFile(jar)) {
            ZipEntry entry = file.getEntry("plugin.yml");
            if (entry == null) {
                return;
            }
            try (InputStream in = file.getInputStream(entry)) {
                description = new Yaml().load(in);
            }
        }
        String name = String.valueOf(description.get("name"));
        Map<String, PluginCommand> declared = new HashMap<>();
        Object declaredCommands = description.get("commands");
        if (declaredCommands instanceof Map) {
            for (Object command : ((Map<?, ?>) declaredCommands).keySet()) {
                // Only command names are read, and they are lowercased; aliases declared under a
                // command are ignored, unlike Bukkit, which registers them as extra labels.
                declared.put(String.valueOf(command).toLowerCase(Locale.ROOT), new PluginCommand());
            }
        }
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        // A plugin.yml without name or main is not rejected here: the name becomes the string null
        // and the class lookup fails, whereas Bukkit refuses such a description.
        JavaPlugin plugin = Class.forName(String.valueOf(description.get("main")), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsDir, name), Logger.getLogger(name), declared);
        commands.putAll(declared);
        plugins.add(plugin);
        plugin.onEnable();
    }

    /**
     * Runs console lines and queued tasks on this, the main thread, until stop or the end of
     * input; then waits for the async tasks, runs what they queued and disables the plugins.
     */
    private void run(InputStream in) throws InterruptedException {
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = lines.readLine()) != null && !"stop".equals(line.trim()); ) {
                    String command = line;
                    mainQueue.add(() -> dispatch(command));
                }
            } catch (IOException e) {
                System.out.println("Console read failed: " + e.getMessage());
            }
            mainQueue.add(STOP);
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        for (Runnable task; (task = mainQueue.take()) != STOP; ) {
            runLogged(task);
        }
        async.shutdown();
        async.awaitTermination(5, TimeUnit.MINUTES);
        for (Runnable task; (task = mainQueue.poll()) != null; ) {
            runLogged(task);
        }
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
    }

    private static void runLogged(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** The first word is the command label and the rest are its arguments. */
    private void dispatch(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty()) {
            return;
        }
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getExecutor() == null) {
            System.out.println("Unknown command: " + words[0]);
            return;
        }
        command.getExecutor().onCommand(console, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
