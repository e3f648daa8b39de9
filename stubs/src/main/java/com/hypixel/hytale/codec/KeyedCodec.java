/*
 * Stand-in for the game server's API: a codec for the value stored under one key of a JSON object.
 */
package com.hypixel.hytale.codec;

public class KeyedCodec<T> {
  final String key;
  final Codec<T> codec;

  public KeyedCodec(String key, Codec<T> codec) {
    this.key = key;
    this.codec = codec;
  }

  public String getKey() { return key; }

  public Codec<T> getCodec() { return codec; }
}
