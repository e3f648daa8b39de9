/*
 * Stand-in for the game server's API: the effect lines an item's tooltip lists.
 */
package com.hypixel.hytale.server.core.asset.type.item.config.effectsTooltip;

import com.hypixel.hytale.server.core.Message;

public record ItemEffectsTooltip(Message[] effects) {}
