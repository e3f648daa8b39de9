/*
 * Stand-in for the game server's API: fills the {name} placeholders of a translated template.
 */
package com.hypixel.hytale.server.core.util;

import com.hypixel.hytale.protocol.FormattedMessage;
import com.hypixel.hytale.protocol.ParamValue;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MessageUtil {
  private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)}");

  private MessageUtil() {}

  /** A placeholder without a parameter stays as written. */
  public static String formatText(String template, Map<String, ParamValue> params,
      Map<String, FormattedMessage> messageParams) {
    Matcher matcher = PLACEHOLDER.matcher(template);
    StringBuilder text = new StringBuilder();
    while (matcher.find()) {
      ParamValue value = params.get(matcher.group(1));
      matcher.appendReplacement(text, Matcher.quoteReplacement(value == null ? matcher.group() : value.toString()));
    }
    return matcher.appendTail(text).toString();
  }
}
