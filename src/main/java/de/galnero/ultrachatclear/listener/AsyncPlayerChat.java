/*
 * Listens for asynchronous chat and, while the shared isClearing flag is set, drops the console
 * sender from each message's recipients.
 */
package de.galnero.ultrachatclear.listener;

import de.galnero.ultrachatclear.UltraChatClear;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class AsyncPlayerChat implements Listener {

  private static boolean intToBoolean(final int i) {
    return i != 0;
  }

  @EventHandler
  public void onAsyncPlayerChat(final AsyncPlayerChatEvent event) {
    // The flag becomes 1 or 0 and intToBoolean turns it back, so this test equals isClearing.
    if (intToBoolean(UltraChatClear.api.isClearing ? 1 : 0))
      event.getRecipients().remove(Bukkit.getConsoleSender());
  }
}
