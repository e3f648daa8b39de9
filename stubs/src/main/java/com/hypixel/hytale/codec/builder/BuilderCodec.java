/*
 * Stand-in for the game server's API: decodes a JSON object into a new instance, one keyed field at
 * a time through each field's setter; absent keys leave the field untouched.
 */
package com.hypixel.hytale.codec.builder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class BuilderCodec<T> implements Codec<T> {
  private final Supplier<T> factory;
  private final List<Field<T, ?>> fields;

  private BuilderCodec(Supplier<T> factory, List<Field<T, ?>> fields) {
    this.factory = factory;
    this.fields = fields;
  }

  public static <T> Builder<T> builder(Class<T> type, Supplier<T> factory) {
    return new Builder<>(factory);
  }

  @Override
  public T decode(JsonElement json) {
    T value = factory.get();
    JsonObject object = json.getAsJsonObject();
    for (Field<T, ?> field : fields) field.read(value, object);
    return value;
  }

  private record Field<T, V>(KeyedCodec<V> codec, BiConsumer<T, V> setter) {
    void read(T target, JsonObject object) {
      JsonElement json = object.get(codec.getKey());
      if (json != null && !json.isJsonNull()) setter.accept(target, codec.getCodec().decode(json));
    }
  }

  public static class Builder<T> {
    private final Supplier<T> factory;
    private final List<Field<T, ?>> fields = new ArrayList<>();

    Builder(Supplier<T> factory) { this.factory = factory; }

    /**
     * The getter is ignored in this stub, which only decodes; the game's BuilderCodec also
     * encodes, reading each field back through its getter.
     */
    public <V> FieldBuilder<T, V> append(KeyedCodec<V> codec, BiConsumer<T, V> setter, Function<T, V> getter) {
      return new FieldBuilder<>(this, new Field<>(codec, setter));
    }

    public BuilderCodec<T> build() { return new BuilderCodec<>(factory, List.copyOf(fields)); }
  }

  public static class FieldBuilder<T, V> {
    private final Builder<T> parent;
    private final Field<T, V> field;

    FieldBuilder(Builder<T> parent, Field<T, V> field) {
      this.parent = parent;
      this.field = field;
    }

    public Builder<T> add() {
      parent.fields.add(field);
      return parent;
    }
  }
}
