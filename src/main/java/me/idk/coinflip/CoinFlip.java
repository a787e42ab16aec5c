package me.idk.coinflip;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds the open bets, the configuration files and the economy, and wires the command and menus.
 */
public class CoinFlip extends JavaPlugin {

    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    private static CoinFlip instance;

    public FileConfiguration messagesConfig;
    public FileConfiguration guiMainConfig;
    public FileConfiguration guiAnimConfig;
    public FileConfiguration soundsConfig;

    // Creator's UUID to the stake they put in
    private final Map<UUID, Double> activeBets = new HashMap<>();
    // The broadcast tasks read this set from another thread
    private final Set<UUID> toggledOff = ConcurrentHashMap.newKeySet();
    private Economy economy;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        loadAllConfigs();
        economy = getServer().getServicesManager().load(Economy.class);
        CFCommand command = new CFCommand(this);
        getCommand("coinflip").setExecutor(command);
        getCommand("coinflip").setTabCompleter(command);
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
    }

    public void loadAllConfigs() {
        messagesConfig = load("messages.yml");
        guiMainConfig = load("gui-main.yml");
        guiAnimConfig = load("gui-animation.yml");
        soundsConfig = load("sounds.yml");
    }

    // Copies the default out of the jar when the data folder lacks the file
    private FileConfiguration load(String name) {
        File file = new File(getDataFolder(), name);
        if (!file.exists()) saveResource(name, false);
        return YamlConfiguration.loadConfiguration(file);
    }

    // Turns "&#RRGGBB" hex colours and "&" colour codes into chat colours
    public static String color(String text) {
        String hex = HEX.matcher(text).replaceAll(m -> ChatColor.of("#" + m.group(1)).toString());
        return ChatColor.translateAlternateColorCodes('&', hex);
    }

    public static CoinFlip getInstance() { return instance; }
    public Map<UUID, Double> getActiveBets() { return activeBets; }
    public Set<UUID> getToggledOff() { return toggledOff; }
    public Economy getEconomy() { return economy; }
}
