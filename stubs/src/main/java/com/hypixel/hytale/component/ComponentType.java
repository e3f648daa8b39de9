/*
 * Stand-in for the game server's API: the key of one kind of component in a store.
 */
package com.hypixel.hytale.component;

public class ComponentType<S, C> {}
