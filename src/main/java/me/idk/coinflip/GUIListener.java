/*
 * Drives two chest menus: a paged browser that shows each open bet as its creator's head, and a
 * spinning animation that settles an accepted bet. openMainGUI lays out heads from the plugin's
 * active-bets map and writes the page number into the title. onClick recognises both menus by
 * title and cancels clicks in them; in the browser it turns arrow clicks into page moves and a
 * head click into accepting that bet. Accepting removes the bet, withdraws the same stake from the
 * clicker and hands off to startAnimation. That method shows one shared inventory to both players,
 * alternates their heads, then picks a random winner, who receives twice the stake. Items, titles
 * and sounds come from the plugin's gui, animation and sounds configs.
 */
package me.idk.coinflip;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class GUIListener implements Listener {

    private final CoinFlip plugin;

    public GUIListener(CoinFlip plugin) {
        this.plugin = plugin;
    }

    /**
     * The titles are read and colored from config on each call, so after a reload onClick matches
     * the new titles.
     */
    private static String getMainTitle() { return CoinFlip.color(CoinFlip.getInstance().guiMainConfig.getString("title", "ᴄᴏɪɴꜰʟɪᴘ")); }
    private static String getAnimTitle() { return CoinFlip.color(CoinFlip.getInstance().guiAnimConfig.getString("title", "ᴛʜᴇ ᴡɪɴɴᴇʀ ɪs...")); }

    public static void openMainGUI(Player p, int page) {
        FileConfiguration cfg = CoinFlip.getInstance().guiMainConfig;
        int size = cfg.getInt("rows", 4) * 9;

        // The page is zero-based internally but shown one-based after " #", and onClick parses it
        // back; for example page 0 is titled "...#1".
        String title = getMainTitle() + " #" + (page + 1);
        Inventory inv = Bukkit.createInventory(null, size, title);
        // Slots 27 to 35 form the bottom row of the default four-row menu, where the buttons go,
        // so heads never land there.
        List<Integer> blockedSlots = Arrays.asList(27, 28, 29, 30, 31, 32, 33, 34, 35);

        // The ArrayList constructor copies the current entries, so each page is cut from this
        // snapshot in the map's iteration order.
        ArrayList<Map.Entry<UUID, Double>> allBets = new ArrayList<>(CoinFlip.getInstance().getActiveBets().entrySet());

        // With the default 4 rows: 36 - 9 = 27 heads per page, so page 1 covers bets 27 to 53.
        int itemsPerPage = size - blockedSlots.size();
        int start = page * itemsPerPage;
        int end = Math.min(start + itemsPerPage, allBets.size());
        int currentSlot = 0;

        for (int i = start; i < end; i++) {
            while (blockedSlots.contains(currentSlot)) currentSlot++;
            // Stops filling if skipping blocked slots runs past the end of a smaller inventory.
            if (currentSlot >= size) break;
            Map.Entry<UUID, Double> entry = allBets.get(i);
            inv.setItem(currentSlot++, createPlayerHead(cfg, entry.getKey(), entry.getValue()));
        }

        // Button 1 is placed whenever it is configured, button 2 only after the first page, and
        // button 3 only when bets remain past this page; for example, with 30 bets page 0 ends at
        // 27, so the next button appears.
        if (cfg.contains("button-1")) inv.setItem(cfg.getInt("button-1.slot", 31), buildItem(cfg, "button-1"));
        if (page > 0 && cfg.contains("button-2")) inv.setItem(cfg.getInt("button-2.slot", 27), buildItem(cfg, "button-2"));
        if (end < allBets.size() && cfg.contains("button-3")) inv.setItem(cfg.getInt("button-3.slot", 35), buildItem(cfg, "button-3"));

        playSound(p, "ui_click");
        p.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        String title = e.getView().getTitle();

        // startsWith is used because the browser title carries the " #n" page suffix.
        if (title.startsWith(getMainTitle())) {
            // The click is cancelled before any other check, so nothing can be moved in or out of
            // the menu, even from empty slots.
            e.setCancelled(true);
            if (e.getCurrentItem() == null || e.getCurrentItem().getType() == Material.AIR) return;
            if (!(e.getWhoClicked() instanceof Player p)) return;

            // The page number is encoded in the title as " #<page>"
            int currentPage = 0;
            // The text after the first '#' is parsed, and any failure leaves currentPage at 0.
            try { if (title.contains("#")) currentPage = Integer.parseInt(title.split("#")[1]) - 1; } catch (Exception ignored) {}

            int slot = e.getRawSlot();
            // Previous and next use the fixed raw slots 27 and 35 and need an ARROW item there,
            // whatever button-2.slot and button-3.slot say.
            if (slot == 27 && e.getCurrentItem().getType() == Material.ARROW) {
                openMainGUI(p, currentPage - 1);
                return;
            }

            if (slot == 35 && e.getCurrentItem().getType() == Material.ARROW) {
                openMainGUI(p, currentPage + 1);
                return;
            }

            // Slot 31 reopens page 0 whatever item sits there, which refreshes the list.
            if (slot == 31) {
                openMainGUI(p, 0);
                return;
            }

            if (e.getCurrentItem().getType() == Material.PLAYER_HEAD) {
                SkullMeta meta = (SkullMeta) e.getCurrentItem().getItemMeta();
                // createPlayerHead sets an owner only for online creators, so heads of offline
                // creators cannot be accepted here.
                if (meta == null || meta.getOwningPlayer() == null) return;

                UUID targetId = meta.getOwningPlayer().getUniqueId();
                if (targetId.equals(p.getUniqueId())) { MessageUtil.sendMsg(p, "cantenterselfbet", null); playSound(p, "error"); return; }
                // The bet may have been cancelled or taken since the menu opened; reopening page 0
                // shows the current list.
                if (!plugin.getActiveBets().containsKey(targetId)) { MessageUtil.sendMsg(p, "betnotfound", null); openMainGUI(p, 0); return; }

                double amount = plugin.getActiveBets().get(targetId);
                if (plugin.getEconomy().getBalance(p) < amount) { MessageUtil.sendMsg(p, "notenoughmoney", null); playSound(p, "error"); return; }
                // The bet leaves the map before the spin starts, so no other player can accept it
                // while the animation runs.
                plugin.getActiveBets().remove(targetId);
                plugin.getEconomy().withdrawPlayer(p, amount);
                MessageUtil.sendMsg(p, "lostmoney", "{amount}:" + amount);
                // Bukkit.getPlayer returns null if the creator has gone offline, and
                // startAnimation handles that case.
                startAnimation(p, Bukkit.getPlayer(targetId), amount);
            }
        }
        else if (title.equals(getAnimTitle())) {
            e.setCancelled(true);
        }
    }

    private void startAnimation(Player clicker, Player target, double amount) {
        // If the creator is offline, only the clicker's just-withdrawn stake is refunded, and no
        // animation runs.
        if (target == null) { MessageUtil.sendMsg(clicker, "playeroffline", null); plugin.getEconomy().depositPlayer(clicker, amount); return; }

        FileConfiguration animCfg = plugin.guiAnimConfig;
        int size = animCfg.getInt("rows", 3) * 9;
        Inventory inv = Bukkit.createInventory(null, size, getAnimTitle());

        // Both players see the same Inventory object, so each setItem below updates both views.
        target.openInventory(inv);
        clicker.openInventory(inv);

        // This is the timer period in ticks, default 9; twenty frames take about 180 ticks before
        // the result.
        long ticks = animCfg.getLong("speed.ticks", 9);
        int centerSlot = animCfg.getInt("animationitem.slot", 13);
        ItemStack p1Head = getPlayerHead(target, animCfg);
        ItemStack p2Head = getPlayerHead(clicker, animCfg);

        ItemStack filler1 = buildItem(animCfg, "switch-player1.filler");
        ItemStack filler2 = buildItem(animCfg, "switch-player2.filler");

        new BukkitRunnable() {
            int count = 0;
            boolean turnP1 = true;

            @Override
            public void run() {
                // The frames use count 0 to 19, and the run where count reaches 20 decides the
                // outcome instead of drawing a frame.
                if (count >= 20) {
                    cancel();

                    // Each player has an even chance to win.
                    Player winner = new Random().nextBoolean() ? target : clicker;
                    Player loser = (winner == target) ? clicker : target;

                    ItemStack winnerPane = buildItem(animCfg, "winneritem");
                    ItemMeta wm = winnerPane.getItemMeta();
                    if(wm != null) {
                        // The %name% placeholder in winneritem.name is filled with the winner's
                        // name.
                        wm.setDisplayName(CoinFlip.color(animCfg.getString("winneritem.name").replace("%name%", winner.getName())));
                        winnerPane.setItemMeta(wm);
                    }

                    for(int i=0; i < inv.getSize(); i++) if(i != centerSlot) inv.setItem(i, winnerPane);
                    inv.setItem(centerSlot, getPlayerHead(winner, animCfg));

                    playSound(target, "final");
                    playSound(clicker, "final");

                    // Both stakes were withdrawn earlier, the creator's in CFCommand and the
                    // clicker's in onClick, so the winner gets double; for example a 500 stake
                    // pays 1000.
                    plugin.getEconomy().depositPlayer(winner, amount * 2);
                    MessageUtil.sendMsg(winner, "receivedmoney", "{amount}:" + (amount * 2));

                    Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                        for (Player online : Bukkit.getOnlinePlayers()) {
                            if (!plugin.getToggledOff().contains(online.getUniqueId())) {
                                // The broadcast amount is the single stake, not the payout.
                                MessageUtil.sendMsg(online, "winbroadcast", "{winner}:" + winner.getName() + ",{loser}:" + loser.getName() + ",{amount}:" + amount);
                            }
                        }
                    });

                    // Both inventories close 60 ticks after the result, for whichever players are
                    // still online.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        if(target.isOnline()) target.closeInventory();
                        if(clicker.isOnline()) clicker.closeInventory();
                    }, 60L);
                    return;
                }

                // Frames alternate between the target's head with filler1 and the clicker's head
                // with filler2, starting with the target.
                inv.setItem(centerSlot, turnP1 ? p1Head : p2Head);
                ItemStack activeFiller = turnP1 ? filler1 : filler2;
                for(int i=0; i < inv.getSize(); i++) if(i != centerSlot) inv.setItem(i, activeFiller);

                playSound(target, "spin");
                playSound(clicker, "spin");

                turnP1 = !turnP1;
                count++;
            }
        }.runTaskTimer(plugin, 0L, ticks);
    }

    private static ItemStack createPlayerHead(FileConfiguration cfg, UUID uuid, double amount) {
        Player creator = Bukkit.getPlayer(uuid);
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (creator != null) meta.setOwningPlayer(creator);

        // An offline creator's head shows the name "Offline" and has no owner.
        String nameFormat = cfg.getString("active-coinflip.name", "&#00c1fe%name%");
        meta.setDisplayName(CoinFlip.color(nameFormat.replace("%name%", (creator != null ? creator.getName() : "Offline"))));

        // Strip trailing zeros from the decimal part
        String moneyStr = BigDecimal.valueOf(amount).toPlainString();
        if (moneyStr.contains(".")) {
            // For example, 1500.0 becomes "1500", and 2.5 stays "2.5" because the regex only trims
            // trailing zeros.
            moneyStr = moneyStr.replaceAll("\\.0+$|(\\.[0-9]*[1-9])0+$", "$1");
        }

        List<String> lore = new ArrayList<>();
        for (String l : cfg.getStringList("active-coinflip.lore")) lore.add(CoinFlip.color(l.replace("%money%", moneyStr)));
        meta.setLore(lore); head.setItemMeta(meta); return head;
    }

    private ItemStack getPlayerHead(Player p, FileConfiguration animCfg) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        // Both players were online when the animation opened, so the owner is always set here,
        // unlike in createPlayerHead.
        meta.setOwningPlayer(p);
        String nameFormat = animCfg.getString("animationitem.name", "&#00c1fe%name%");
        meta.setDisplayName(CoinFlip.color(nameFormat.replace("%name%", p.getName())));
        head.setItemMeta(meta); return head;
    }

    private static ItemStack buildItem(FileConfiguration cfg, String path) {
        // A missing type falls back to STONE, and an unknown material name makes Material.valueOf
        // throw IllegalArgumentException.
        Material mat = Material.valueOf(cfg.getString(path + ".type", "STONE"));
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // A missing name becomes a single space, which displays as a blank item name.
            meta.setDisplayName(CoinFlip.color(cfg.getString(path + ".name", " ")));
            if (cfg.contains(path + ".lore")) {
                List<String> lore = new ArrayList<>();
                for (String l : cfg.getStringList(path + ".lore")) lore.add(CoinFlip.color(l));
                meta.setLore(lore);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The method silently does nothing for a null or offline player, a sound that is not enabled,
     * or a sound name that fails to parse; missing volume or pitch read as 0.
     */
    public static void playSound(Player p, String type) {
        if (p == null || !p.isOnline()) return;
        FileConfiguration sc = CoinFlip.getInstance().soundsConfig;
        if (sc.getBoolean("sounds." + type + ".enabled")) {
            try {
                Sound sound = Sound.valueOf(sc.getString("sounds." + type + ".sound"));
                p.playSound(p.getLocation(), sound, (float) sc.getDouble("sounds." + type + ".volume"), (float) sc.getDouble("sounds." + type + ".pitch"));
            } catch (Exception ignored) {}
        }
    }
}
