/*
 * Stand-in for the game server's API: a translatable message.
 */
package com.hypixel.hytale.server.core;

import com.hypixel.hytale.protocol.FormattedMessage;

public class Message {
  private final FormattedMessage message;

  private Message(FormattedMessage message) { this.message = message; }

  public static Message translation(String key) {
    FormattedMessage message = new FormattedMessage();
    message.messageId = key;
    return new Message(message);
  }

  public FormattedMessage getFormattedMessage() { return message; }
}
