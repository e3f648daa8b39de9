/*
 * Per-player data that the pages share: the item search history, most recent first without
 * repeats, and the last viewed item, which the item browser shows when it opens on restore. Kept
 * in memory by player UUID.
 */
package dev.tordaren.hytems;

import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayerDataManager {

    private final Map<UUID, List<String>> searchHistory = new ConcurrentHashMap<>();
    private final Map<UUID, String> lastViewedItem = new ConcurrentHashMap<>();

    /** Moves the item to the front of the player's history. */
    public void recordSearchHistoryItem(PlayerRef player, String itemId) {
        List<String> history = searchHistory.computeIfAbsent(player.getUuid(), ignored -> new ArrayList<>());
        synchronized (history) {
            history.remove(itemId);
            history.add(0, itemId);
        }
    }

    public List<String> getSearchHistory(PlayerRef player) {
        List<String> history = searchHistory.getOrDefault(player.getUuid(), List.of());
        synchronized (history) {
            return List.copyOf(history);
        }
    }

    public void setLastViewedItem(PlayerRef player, String itemId) {
        lastViewedItem.put(player.getUuid(), itemId);
    }

    /** Null when the player has viewed no item. */
    public String getLastViewedItem(PlayerRef player) {
        return lastViewedItem.get(player.getUuid());
    }
}
