// Stand-in for Bukkit's AsyncPlayerChatEvent: who a chat line goes to.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.command.CommandSender;

public class AsyncPlayerChatEvent {
    private final Set<CommandSender> recipients;

    public AsyncPlayerChatEvent(Set<CommandSender> recipients) {
        this.recipients = recipients;
    }

    public Set<CommandSender> getRecipients() {
        return recipients;
    }
}
