// Stand-in for the Bukkit API: the server console, which prints its messages as they are.
package org.bukkit.command;

public class ConsoleCommandSender implements CommandSender {

    @Override
    public void sendMessage(final String message) {
        System.out.println(message);
    }
}
