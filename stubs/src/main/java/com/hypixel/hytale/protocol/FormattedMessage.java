/*
 * Stand-in for the game server's API: a message as sent to the client, either raw text or a
 * translation key with parameters, followed by child messages.
 */
package com.hypixel.hytale.protocol;

import java.util.Map;

public class FormattedMessage {
  public String rawText;
  public String messageId;
  public Map<String, ParamValue> params;
  public Map<String, FormattedMessage> messageParams;
  public FormattedMessage[] children;
}
