/*
 * Pins item-id normalisation: lower case, a minecraft: prefix dropped, runs of spaces and hyphens
 * turned into one underscore, "Block of X" turned into x_block, other colons removed, and null
 * giving an empty string.
 */
package com.vellera.shopguard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class McRecipesTest {
    @Test
    void normalizeItemId() {
        assertEquals("iron_ingot", McRecipes.normalizeItemId("minecraft:IRON_INGOT"));
        assertEquals("oak_planks", McRecipes.normalizeItemId(" Oak - Planks "));
        assertEquals("iron_block", McRecipes.normalizeItemId("Block-of Iron"));
        assertEquals("otherthing", McRecipes.normalizeItemId("other:thing"));
        assertEquals("", McRecipes.normalizeItemId(null));
    }
}
