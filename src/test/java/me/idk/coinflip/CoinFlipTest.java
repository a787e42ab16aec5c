/*
 * Runs the coinflip plug-in end to end. Each test starts a fresh server in a temporary folder,
 * joins players with set balances, types commands and clicks menu slots, then checks balances,
 * chat and open menus. Chat is read back from the lines each player recorded, and balances through
 * the plug-in's own economy. The timed steps of a flip are driven by running scheduler ticks by
 * hand, so each check lands on a known tick. Message text is changed by rewriting messages.yml in
 * the data folder and then reloading.
 */
package me.idk.coinflip;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import net.md_5.bungee.api.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drives the stand-in server with the plug-in enabled; alice starts with 10000, bob with 1000
class CoinFlipTest {

    /**
     * JUnit gives each test a new empty folder, so the plug-in's default files are written afresh
     * every time.
     */
    @TempDir
    File dir;
    Server server;
    Player alice;
    Player bob;

    @BeforeEach
    void start() throws Exception {
        // Server output is thrown away; tests read what each player received instead.
        server = Server.start(dir, new PrintStream(OutputStream.nullOutputStream()));
        alice = server.join("alice", 10000);
        bob = server.join("bob", 1000);
    }

    private void run(Player p, String line) { server.command(p, line); }
    /**
     * Reads the balance through the economy the plug-in loaded, which keeps balances by UUID.
     */
    private double money(Player p) { return CoinFlip.getInstance().getEconomy().getBalance(p); }
    /**
     * Joins every recorded line, including the bracketed sound and menu lines, and drops colour
     * codes so tests compare plain text.
     */
    private String chat(Player p) { return ChatColor.stripColor(String.join("\n", p.received)); }
    private String title(Player p) { return p.getOpenInventory().getTitle(); }
    private Inventory menu(Player p) { return p.getOpenInventory().getTopInventory(); }

    /**
     * Counts filled slots 0 to 26, which the paging test treats as one page of bets; slots from 27
     * on are checked one by one.
     */
    private long heads(Player p) {
        return IntStream.range(0, 27).filter(i -> menu(p).getItem(i) != null).count();
    }

    /**
     * Plain text replacement: if the text is not found, nothing changes, and an edit takes effect
     * only once the files are reloaded.
     */
    private void edit(String from, String to) throws Exception {
        Path messages = dir.toPath().resolve("CoinFlip/messages.yml");
        Files.writeString(messages, Files.readString(messages).replace(from, to));
    }

    @Test
    void startWritesDefaultsAndCommandOpensBetList() {
        // Five files: config.yml plus the four files that loadAllConfigs reads.
        assertEquals(5, new File(dir, "CoinFlip").list().length);
        run(alice, "/coinflip");
        assertEquals("ᴄᴏɪɴꜰʟɪᴘ #1", title(alice));
    }

    @Test
    void newBetTakesStakeAndBroadcasts() {
        // 1.5k parses as 1500, so 10000 − 1500 leaves 8500; bob gets the broadcast because he has
        // not turned it off.
        run(alice, "/coinflip 1.5k");
        assertEquals(8500, money(alice));
        assertTrue(chat(alice).startsWith("You started a coinflip for $1500."));
        assertEquals("alice started a coinflip for $1500.", chat(bob));
    }

    @Test
    void betRules() {
        // 2M is 2000000 and is taken once; the second bet is refused, leaving 3000000 − 2000000 =
        // 1000000.
        Player carol = server.join("carol", 3_000_000);
        run(carol, "/coinflip 2M");
        run(carol, "/coinflip 200");
        assertEquals(1_000_000, money(carol));
        assertTrue(chat(carol).endsWith("You already have an open coinflip."));
        // abc, 0 and -5 each give the usage line, 99 is under the 100 minimum, 6m is over 5000000,
        // and 1001 is more than bob's 1000; none of them touches his balance.
        for (String bad : List.of("abc", "0", "-5")) run(bob, "/coinflip " + bad);
        run(bob, "/coinflip 99");
        run(bob, "/coinflip 6m");
        run(bob, "/coinflip 1001");
        assertTrue(chat(bob).endsWith("Usage: /coinflip <amount>\n".repeat(3) + "The smallest stake is $100.\n"
                + "The largest stake is $5000000.\nYou don't have enough money."));
        assertEquals(1000, money(bob));
    }

    @Test
    void cancelRefundsExactStake() {
        // 250.5 keeps its fraction in the refund, and the second cancel finds no bet.
        run(alice, "/coinflip 250.5");
        run(alice, "/coinflip cancel");
        run(alice, "/coinflip cancel");
        assertEquals(10000, money(alice));
        assertTrue(chat(alice).endsWith("Your coinflip was cancelled.\n+ $250.5\nYou have no open coinflip."));
    }

    @Test
    void toggleStopsAndRestoresBroadcasts() {
        // While bob is toggled off the first bet does not reach him; after toggling back on, the
        // second bet does, so he sees exactly one announce line.
        run(bob, "/coinflip toggle");
        run(alice, "/coinflip 100");
        run(bob, "/coinflip toggle");
        run(alice, "/coinflip cancel");
        run(alice, "/coinflip 100");
        assertEquals("Broadcasts off.\nBroadcasts on.\nalice started a coinflip for $100.", chat(bob));
    }

    @Test
    void reloadNeedsPermission() throws Exception {
        // The edit is on disk before either reload; bob's first reload is refused without op, so
        // the old text still shows.
        edit("You have no open coinflip.", "Nothing to cancel.");
        run(bob, "/coinflip reload");
        run(bob, "/coinflip cancel");
        bob.setOp(true);
        run(bob, "/coinflip reload");
        run(bob, "/coinflip cancel");
        assertEquals("You have no open coinflip.\nFiles reloaded.\nNothing to cancel.", chat(bob));
    }

    @Test
    void tabOffersReloadToAdminsOnly() {
        // Completions for the word after /coinflip; reload appears only for an operator.
        assertEquals(List.of("cancel", "toggle"), server.tab(bob, "/coinflip"));
        bob.setOp(true);
        assertEquals(List.of("cancel", "toggle", "reload"), server.tab(bob, "/coinflip"));
    }

    @Test
    void betListPages() throws Exception {
        // 28 bets from new players fill page one's 27 head slots and push one onto page two.
        for (int i = 0; i < 28; i++) run(server.join("p" + i, 1000), "/coinflip 100");
        run(bob, "/coinflip");
        assertEquals(27, heads(bob));
        assertNull(menu(bob).getItem(27));
        // Slot 35 turns to the next page; on the last page it is empty.
        server.click(bob, 35);
        assertEquals("ᴄᴏɪɴꜰʟɪᴘ #2", title(bob));
        assertEquals(1, heads(bob));
        assertNull(menu(bob).getItem(35));
        // Slot 27 on page two goes back, where slot 35 holds the next-page arrow again.
        server.click(bob, 27);
        assertEquals(Material.ARROW, menu(bob).getItem(35).getType());
        server.click(bob, 35);
        // Clicking slot 31 on page two brings the title back to #1.
        server.click(bob, 31);
        assertEquals("ᴄᴏɪɴꜰʟɪᴘ #1", title(bob));
    }

    @Test
    void joiningFlipsForBothStakes() throws Exception {
        // Bob joins by clicking alice's head in slot 0: his 100 is taken at once, and both then
        // have the same menu open.
        run(alice, "/coinflip 100");
        run(bob, "/coinflip");
        server.click(bob, 0);
        assertEquals(900, money(bob));
        assertSame(menu(alice), menu(bob));
        // After 180 ticks both stakes are still held, so the balances sum to 10000 + 1000 − 200 =
        // 10800; on tick 181 the winner gets 200, so alice has 10100 or bob has 1100.
        server.runTicks(180);
        assertEquals(10800, money(alice) + money(bob));
        server.runTicks(1);
        boolean aliceWon = money(alice) == 10100;
        assertEquals(aliceWon ? 900 : 1100, money(bob));
        assertTrue(chat(bob).endsWith((aliceWon ? "alice beat bob" : "bob beat alice") + " for $100."));
        // The result menu stays open 60 more ticks, then closes for both players.
        server.runTicks(59);
        assertEquals("ᴛʜᴇ ᴡɪɴɴᴇʀ ɪs...", title(alice));
        server.runTicks(1);
        assertNull(alice.getOpenInventory());
        assertNull(bob.getOpenInventory());
    }

    @Test
    void joinErrors() throws Exception {
        run(alice, "/coinflip 100");
        run(alice, "/coinflip");
        // Alice clicking her own bet is refused with a sound.
        server.click(alice, 0);
        run(bob, "/coinflip");
        // Joining while the creator is offline takes bob's 100, then returns it, leaving 1000.
        alice.setOnline(false);
        server.click(bob, 0);
        assertEquals(1000, money(bob));
        server.join("alice", 10000);
        // A 2000 stake is more than bob's 1000, so his join is refused and his balance stays
        // unchanged.
        run(alice, "/coinflip 2000");
        run(bob, "/coinflip");
        server.click(bob, 0);
        assertEquals(1000, money(bob));
        // Bob's list is still open after the cancel; clicking the stale head reports the bet gone
        // and leaves no heads on the page.
        run(alice, "/coinflip cancel");
        server.click(bob, 0);
        assertEquals(0, heads(bob));
        assertTrue(chat(alice).contains("You can't join your own coinflip.\n[sound ENTITY_VILLAGER_NO"));
        // Joins chat lines with | so one regex can check their order across lines.
        assertTrue(String.join("|", chat(bob).split("\n")).matches(".*- \\$100\\|That player is offline.*"
                + "You don't have enough money\\.\\|\\[sound ENTITY_VILLAGER_NO.*That coinflip is gone.*"));
    }

    @Test
    void clicksInBothMenusAreCancelled() throws Exception {
        // The server takes the item and records a "[takes" line for any click that no listener
        // cancels, so no such line means every click in the list and flip menus was cancelled.
        run(alice, "/coinflip 100");
        run(bob, "/coinflip");
        server.click(bob, 31);
        server.click(bob, 0);
        server.runTicks(1);
        server.click(bob, 0);
        assertFalse(chat(bob).contains("[takes"));
    }

    @Test
    void messagesStripZerosAndColourAndCanBeDisabled() throws Exception {
        run(alice, "/coinflip 1.5k");
        // The raw line keeps its colour codes, and 1500 shows without a trailing .0.
        assertEquals("§aYou started a coinflip for §e$1500§a.", alice.received.get(0));
        // Raising the maximum in config.yml and reloading lets carol bet 20m, over the default
        // 5000000 cap.
        Files.writeString(dir.toPath().resolve("CoinFlip/config.yml"), "settings: {maxamount: 100000000}");
        Player carol = server.join("carol", 3e7);
        carol.setOp(true);
        run(carol, "/coinflip reload");
        run(carol, "/coinflip 20m");
        run(bob, "/coinflip");
        // A hex colour renders as §x followed by one § code per digit.
        assertTrue(server.look(bob).contains("\"§x§0§0§c§1§f§ealice\""));
        assertTrue(server.look(bob).contains("$20000000,"));
        assertTrue(chat(bob).contains("carol started a coinflip for $20000000."));
        // The disabled chat part applies only after loadAllConfigs, so the 2.50 message shows as +
        // $2.5 and the 5 one is not sent.
        edit("receivedmoney: {module: {chat: {enabled: true", "receivedmoney: {module: {chat: {enabled: false");
        MessageUtil.sendMsg(bob, "receivedmoney", "{amount}:2.50");
        CoinFlip.getInstance().loadAllConfigs();
        MessageUtil.sendMsg(bob, "receivedmoney", "{amount}:5");
        assertTrue(chat(bob).endsWith("+ $2.5"));
    }
}
