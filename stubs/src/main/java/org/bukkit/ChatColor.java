// Stand-in for the Bukkit API: colour codes, "§" and a character, in chat text.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), GRAY('7');

    private final char code;

    ChatColor(final char code) {
        this.code = code;
    }

    public static String stripColor(final String text) {
        return text == null ? null : text.replaceAll("(?i)§[0-9a-fk-or]", "");
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
