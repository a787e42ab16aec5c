// Stand-in for Bukkit's Player: keeps and prints, after their name, what they receive.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements CommandSender, HumanEntity, OfflinePlayer {
    public final List<String> received = new ArrayList<>();
    private final String name;
    private final UUID id;
    private final PrintStream out;
    private boolean op, online;
    private InventoryView view;

    public Player(String name, PrintStream out) {
        this.name = name;
        // As on a server in offline mode, the UUID follows from the name alone
        id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.out = out;
    }

    private synchronized void receive(String line) {
        received.add(line);
        out.println(name + ": " + line);
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isOnline() { return online; }
    public Location getLocation() { return new Location(); }
    /**
     * Gives null when no menu is open, unlike Bukkit, whose view then shows the player's own
     * inventory.
     */
    public InventoryView getOpenInventory() { return view; }

    // Going offline drops the open menu without a message
    public void setOnline(boolean online) {
        this.online = online;
        view = null;
    }

    // An operator has every permission
    public boolean hasPermission(String permission) { return op; }

    public void sendMessage(String message) { receive(message); }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        receive("[sound " + sound + " " + volume + " " + pitch + "]");
    }

    /**
     * Returns nothing here, whereas Bukkit returns the opened view.
     */
    public void openInventory(Inventory inventory) {
        view = new InventoryView(inventory);
        receive("[opens " + inventory.getTitle() + "]");
    }

    public void closeInventory() {
        if (view == null) return;
        receive("[closes " + view.getTitle() + "]");
        view = null;
    }
}
