/*
 * Runs the player coinflip command. With no arguments it opens the first page of the bet browser,
 * and the words reload, cancel and toggle reload the configs, refund the player's open bet, or
 * switch off broadcasts for them. Any other first argument is read as a wager: it is checked
 * against the configured limits, withdrawn from the economy balance, stored in the plugin's
 * active-bets map keyed by player UUID, and announced to online players not in the toggled-off
 * set. GUIListener reads that same map and set to list the bets and to settle them.
 */
package me.idk.coinflip;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class CFCommand implements CommandExecutor, TabCompleter {

    private final CoinFlip plugin;

    public CFCommand(CoinFlip plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders get no reply, and the method still returns true, so
        // Bukkit shows no usage text.
        if (!(sender instanceof Player p)) {
            return true;
        }

        if (args.length == 0) {
            GUIListener.openMainGUI(p, 0);
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            // Without the permission or op status the command does nothing but still returns true.
            if (p.hasPermission("coinflip.admin") || p.isOp()) {
                plugin.reloadConfig();
                plugin.loadAllConfigs();
                MessageUtil.sendMsg(p, "reloadsuccess", null);
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("cancel")) {
            if (plugin.getActiveBets().containsKey(p.getUniqueId())) {
                // remove returns the stored stake, so the refund is exactly the amount withdrawn
                // when the bet was entered.
                double amount = plugin.getActiveBets().remove(p.getUniqueId());
                plugin.getEconomy().depositPlayer(p, amount);
                MessageUtil.sendMsg(p, "canceled", null);
                MessageUtil.sendMsg(p, "receivedmoney", "{amount}:" + amount);
            } else {
                MessageUtil.sendMsg(p, "notinbet", null);
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("toggle")) {
            // The set only filters the broadcast loops here and in GUIListener; messages sent
            // directly to the player still arrive.
            if (plugin.getToggledOff().contains(p.getUniqueId())) {
                plugin.getToggledOff().remove(p.getUniqueId());
                MessageUtil.sendMsg(p, "toggle-on", null);
            } else {
                plugin.getToggledOff().add(p.getUniqueId());
                MessageUtil.sendMsg(p, "toggle-off", null);
            }
            return true;
        }

        // parseAmount returns -1 for text that does not match, so both non-numbers and zero end at
        // the usage message; for example "abc" gives -1 and "0" gives 0.0.
        double amount = parseAmount(args[0]);
        if (amount <= 0) {
            MessageUtil.sendMsg(p, "usage", null);
            return true;
        }

        // Missing settings read as 0.0, so an absent maxamount rejects every positive wager as too
        // large.
        double min = plugin.getConfig().getDouble("settings.minamount");
        double max = plugin.getConfig().getDouble("settings.maxamount");

        if (amount < min || amount > max) {
            // One check picks both the message key and its placeholder by which bound failed; for
            // example, with min 100 and amount 50 it sends notenoughentermoney with
            // {min-amount}:100.0.
            MessageUtil.sendMsg(p, (amount < min) ? "notenoughentermoney" : "toomuchentermoney", (amount < min) ? "{min-amount}:" + min : "{max-amount}:" + max);
            return true;
        }

        // Only one open bet is allowed per player; without this check a second put would replace
        // the first stake after that stake had already been withdrawn.
        if (plugin.getActiveBets().containsKey(p.getUniqueId())) {
            MessageUtil.sendMsg(p, "alreadyinbet", null);
            return true;
        }

        if (plugin.getEconomy().getBalance(p) < amount) {
            MessageUtil.sendMsg(p, "notenoughmoney", null);
            return true;
        }

        // The stake leaves the balance now and comes back only through cancel here, or doubled
        // through the winner payout in GUIListener.
        plugin.getEconomy().withdrawPlayer(p, amount);
        plugin.getActiveBets().put(p.getUniqueId(), amount);
        MessageUtil.sendMsg(p, "entered", "{amount}:" + amount);

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (!plugin.getToggledOff().contains(online.getUniqueId())) {
                    MessageUtil.sendMsg(online, "broadcast", "{player}:" + p.getName() + ",{amount}:" + amount);
                }
            }
        });

        return true;
    }

    // Parses amounts like "1.5k" or "2m"; returns -1 if the input is not a valid amount
    private double parseAmount(String input) {
        String lowerInput = input.toLowerCase();
        // The pattern is anchored at both ends and allows digits, an optional fraction and one
        // suffix, so "1.5kk", "-5" and "1e3" all fail, and lowercasing first lets "2M" match; for
        // example "1.5k" gives group 1 "1.5" and group 3 "k", which makes 1500.0.
        Pattern pattern = Pattern.compile("^([0-9]+(\\.[0-9]+)?)([kmbt])?$");
        Matcher matcher = pattern.matcher(lowerInput);

        if (matcher.find()) {
            double val = Double.parseDouble(matcher.group(1));
            String suffix = matcher.group(3);

            if (suffix != null) {
                switch (suffix) {
                    case "k": val *= 1_000; break;
                    case "m": val *= 1_000_000; break;
                    case "b": val *= 1_000_000_000; break;
                    // A long literal is needed because one trillion is outside the int range.
                    case "t": val *= 1_000_000_000_000L; break;
                }
            }
            return val;
        }
        return -1;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> list = new ArrayList<>();
        // Only the first argument gets suggestions, and reload is offered only to coinflip.admin
        // holders, although onCommand also lets ops reload.
        if (args.length == 1) {
            list.add("cancel");
            list.add("toggle");
            if (sender.hasPermission("coinflip.admin")) list.add("reload");
        }
        return list;
    }
}
