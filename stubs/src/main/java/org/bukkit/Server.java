// Stand-in for the Minecraft server: loads the plug-in that plugin.yml names and lets players act by
// lines on standard input (see the README) or by the same calls from tests.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PrintStream out;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    private Server(PrintStream out) { this.out = out; }

    // Loads and enables the plug-in, with its data folder named after it in the plug-ins folder
    public static Server start(File pluginsFolder, PrintStream out) throws Exception {
        Server server = new Server(out);
        Bukkit.setServer(server);
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) server.commands.put((String) name, new Command());
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, new File(pluginsFolder, (String) description.get("name")), server.commands);
        plugin.onEnable();
        server.scheduler.settle();
        return server;
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Server server = start(new File("plugins"), out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = (line.trim() + " ").split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "" -> { }
                    case "join" -> server.join(w[1], Double.parseDouble(w[2].trim()));
                    case "quit" -> server.player(w[1]).setOnline(false);
                    case "op" -> server.player(w[1]).setOp(true);
                    case "wait" -> server.runTicks(Long.parseLong(w[1]));
                    default -> {
                        Player p = server.player(w[0]);
                        switch (w[1]) {
                            case "tab" -> out.println(w[0] + " tab: " + server.tab(p, w[2].trim()));
                            case "click" -> server.click(p, Integer.parseInt(w[2].trim()));
                            case "look" -> out.print(server.look(p));
                            case "money" -> out.println(w[0] + " money: " + server.balances.get(p.getUniqueId()));
                            default -> server.command(p, (w[1] + " " + w[2]).trim());
                        }
                    }
                }
            } catch (Exception e) {
                out.println("error: " + e);
            }
        }
    }

    // A player comes online with the given balance, under the same UUID as before
    public Player join(String name, double money) {
        Player p = players.computeIfAbsent(name, n -> new Player(n, out));
        p.setOnline(true);
        balances.put(p.getUniqueId(), money);
        return p;
    }

    private Player player(String name) {
        Player p = players.get(name);
        if (p == null || !p.isOnline()) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    // Runs a typed line such as "/coinflip 100" as the player's command
    public void command(Player p, String line) {
        String[] words = line.substring(1).split(" ");
        Command command = commands.get(words[0]);
        if (command == null) p.sendMessage("Unknown command");
        else command.getExecutor().onCommand(p, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        scheduler.settle();
    }

    // The completions offered for the next word after the typed line
    public List<String> tab(Player p, String line) {
        String[] words = (line.substring(1) + " ").split(" ", -1);
        Command command = commands.get(words[0]);
        return command.getTabCompleter().onTabComplete(p, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // Raw slots past the menu's size are in the player's own inventory, which holds nothing here
    public void click(Player p, int slot) throws ReflectiveOperationException {
        InventoryView view = p.getOpenInventory();
        Inventory top = view.getTopInventory();
        ItemStack item = slot < top.getSize() ? top.getItem(slot) : null;
        InventoryClickEvent event = new InventoryClickEvent(view, p, slot, item);
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) method.invoke(listener, event);
            }
        }
        // A click that no listener cancels takes the item out of the menu
        if (!event.isCancelled() && item != null) {
            top.setItem(slot, null);
            p.sendMessage("[takes " + item + "]");
        }
        scheduler.settle();
    }

    // The title of the player's open menu, then each filled slot
    public String look(Player p) {
        Inventory top = p.getOpenInventory().getTopInventory();
        StringBuilder text = new StringBuilder(p.getName() + " sees " + top.getTitle() + "\n");
        for (int i = 0; i < top.getSize(); i++) if (top.getItem(i) != null) text.append("  " + i + ": " + top.getItem(i) + "\n");
        return text.toString();
    }

    public void runTicks(long ticks) {
        for (long i = 0; i < ticks; i++) scheduler.tick();
    }

    public BukkitScheduler getScheduler() { return scheduler; }
    // The server is its own plug-in and services manager
    public Server getPluginManager() { return this; }
    public Server getServicesManager() { return this; }
    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    public <T> T load(Class<T> service) { return service == Economy.class ? service.cast(new MemoryEconomy()) : null; }

    public Collection<Player> getOnlinePlayers() { return players.values().stream().filter(Player::isOnline).toList(); }

    public Player getPlayer(UUID id) { return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null); }

    // Stands for the economy plug-in behind Vault's Economy: balances kept in memory
    private class MemoryEconomy implements Economy {
        public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }
        public void depositPlayer(OfflinePlayer player, double amount) { balances.merge(player.getUniqueId(), amount, Double::sum); }

        // A withdrawal larger than the balance is refused
        public void withdrawPlayer(OfflinePlayer player, double amount) {
            if (getBalance(player) >= amount) depositPlayer(player, -amount);
        }
    }
}
