// Stand-in for Bukkit's SkullMeta: a player head's meta, with the player it shows.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    public OfflinePlayer getOwningPlayer() { return owner; }
    public void setOwningPlayer(OfflinePlayer owner) { this.owner = owner; }

    @Override
    public String toString() { return super.toString() + (owner == null ? "" : " owner " + owner.getName()); }
}
