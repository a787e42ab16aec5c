// Stand-in for Bukkit's Sound: the sounds that the plug-in's defaults use.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK, ENTITY_VILLAGER_NO, BLOCK_NOTE_BLOCK_HAT, ENTITY_PLAYER_LEVELUP
}
