// Stand-in for Bukkit's Material: the item types that the plug-in and its defaults use.
package org.bukkit;

public enum Material {
    AIR, STONE, ARROW, PLAYER_HEAD, SUNFLOWER, LIGHT_BLUE_STAINED_GLASS_PANE, ORANGE_STAINED_GLASS_PANE,
    LIME_STAINED_GLASS_PANE
}
