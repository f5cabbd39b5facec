/*
 * Checks ShopModels.aggregateItems, which groups slots by item id in first-seen order and keeps
 * the cheapest buy and the highest sell, together with the slot that gave each.
 */
package com.vellera.shopguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ShopModelsTest {
    private static ShopModels.ShopSlot slot(String item, Double buy, Double sell) {
        return new ShopModels.ShopSlot("shop.yml", "items.x", item, item, 1, buy, sell);
    }

    @Test
    void aggregateKeepsCheapestBuyAndHighestSell() {
        ShopModels.ShopSlot a1 = slot("a", 5.0, 3.0);
        ShopModels.ShopSlot a2 = slot("a", 4.0, 0.0);
        ShopModels.ShopSlot a3 = slot("a", 4.0, 3.0);
        ShopModels.ShopSlot a4 = slot("a", -1.0, null);
        Map<String, ShopModels.ItemSummary> items = ShopModels.aggregateItems(
                List.of(a1, slot("b", 0.0, -2.0), a2, a3, a4));
        assertEquals(List.of("a", "b"), List.copyOf(items.keySet()));
        ShopModels.ItemSummary a = items.get("a");
        assertEquals(4.0, a.minBuy);
        // On ties the earlier slot wins: a2 beats a3 at 4.0, and a1 beats a3 at 3.0. a4's negative
        // buy is ignored, but a4 still counts among a's four slots.
        assertSame(a2, a.bestBuySlot);
        assertEquals(3.0, a.maxSell);
        assertSame(a1, a.bestSellSlot);
        assertEquals(4, a.slots.size());
        ShopModels.ItemSummary b = items.get("b");
        // Zero and negative prices are not counted: b's buy of 0 leaves minBuy infinite, and its
        // sell of -2 leaves maxSell at 0 with no best sell slot.
        assertEquals(Double.POSITIVE_INFINITY, b.minBuy);
        assertEquals(0.0, b.maxSell);
        assertNull(b.bestSellSlot);
    }
}
