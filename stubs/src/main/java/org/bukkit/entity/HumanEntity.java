// Stand-in for Bukkit's HumanEntity: who clicks in a menu.
package org.bukkit.entity;

public interface HumanEntity {
}
