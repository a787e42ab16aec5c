/*
 * Sends a configured chat message to one player: it reads the lines under
 * messages.<path>.module.chat, sends nothing unless that path's enabled flag is true, then colors
 * each line and fills in its placeholders. All player messages in the command and menu code go
 * through this method.
 */
package me.idk.coinflip;

import java.math.BigDecimal;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class MessageUtil {

    // Placeholders are given as "{key}:value,{key}:value" and replace "%key%" in the message
    public static void sendMsg(Player p, String path, String placeholders) {
        String basePath = "messages." + path + ".module.chat";
        FileConfiguration config = CoinFlip.getInstance().messagesConfig;

        if (!config.getBoolean(basePath + ".enabled")) return;
        List<String> msgs = config.getStringList(basePath + ".message");

        for (String msg : msgs) {
            // Empty entries are sent as blank lines without coloring or placeholder work.
            if (msg.isEmpty()) {
                p.sendMessage("");
                continue;
            }

            // Coloring happens before substitution, so color codes inside placeholder values such
            // as player names stay untranslated.
            String finalMsg = CoinFlip.color(msg);

            if (placeholders != null && !placeholders.isEmpty()) {
                for (String pair : placeholders.split(",")) {
                    // Pairs are split on commas and then on the first colon only, so a value may
                    // hold colons but no commas; a pair without a colon is skipped.
                    String[] kv = pair.split(":", 2);
                    if (kv.length == 2) {
                        // The braces are stripped so that "{amount}" becomes key "amount" and
                        // matches "%amount%" in the message.
                        String key = kv[0].replace("{", "").replace("}", "");
                        String value = kv[1];

                        // Strip trailing zeros from decimal values
                        if (value.contains(".")) {
                            // For example, "{amount}:1500.0" fills "%amount%" with "1500", and
                            // "2.0E7" with "20000000".
                            if (value.matches("[0-9.]+E[0-9]+")) value = new BigDecimal(value).toPlainString();
                            // The trailing-zero trim gives, for example, "2.50" → "2.5" and
                            // "1500.0" → "1500".
                            value = value.replaceAll("\\.0+$|(\\.[0-9]*[1-9])0+$", "$1");
                        }

                        finalMsg = finalMsg.replace("%" + key + "%", value);
                    }
                }
            }
            p.sendMessage(finalMsg);
        }
    }
}
