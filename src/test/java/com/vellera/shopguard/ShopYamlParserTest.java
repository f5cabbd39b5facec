/*
 * Feeds YAML text directly to ShopYamlParser.parseYamlText under the name shop.yml. It checks the
 * slots returned for EconomyShopGUI page layouts and ShopGUIPlus shop layouts, including price
 * precedence, item-id qualifiers, comments and quotes.
 */
package com.vellera.shopguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class ShopYamlParserTest {
    private static List<ShopModels.ShopSlot> parse(String... lines) {
        return ShopYamlParser.parseYamlText("shop.yml", String.join("\n", lines));
    }

    @Test
    void economyShopGuiLayout() {
        List<ShopModels.ShopSlot> slots = parse(
                "pages:",
                "  page1:",
                "    gui-rows: 6",
                "    items:",
                "      1:",
                "        material: minecraft:IRON_INGOT",
                "        buy: 10",
                "      2:",
                "        material: DIRT",
                "        sell: 0.5");
        // gui-rows is ignored; only the two entries under items become slots, each named by its
        // dotted key path.
        assertEquals(2, slots.size());
        ShopModels.ShopSlot first = slots.get(0);
        assertEquals("pages.page1.items.1", first.slotPath);
        assertEquals("iron_ingot", first.itemId);
        assertEquals(10.0, first.buyUnit);
        // A missing sell key gives null, not zero.
        assertNull(first.sellUnit);
        assertEquals("dirt", slots.get(1).itemId);
        assertEquals(0.5, slots.get(1).sellUnit);
    }

    @Test
    void shopGuiPlusLayoutWithStackUnitPricesAndCommandSlotsSkipped() {
        List<ShopModels.ShopSlot> slots = parse(
                "blocks:",
                "  items:",
                "    stone:",
                "      type: item",
                "      item:",
                "        material: STONE",
                "        quantity: 16",
                "      buyPrice: 64",
                "      sellPrice: 8",
                "      slot: 0",
                "    rank:",
                "      type: command",
                "      item:",
                "        material: PAPER",
                "      buyPrice: 1",
                "      sellPrice: 500");
        // The type: command slot is skipped even though its prices would look profitable.
        assertEquals(1, slots.size());
        ShopModels.ShopSlot s = slots.get(0);
        assertEquals("stone", s.itemId);
        assertEquals(16.0, s.stackSize);
        assertEquals(64.0, s.buyRaw);
        // Prices are per stack of quantity 16: 64 / 16 = 4 to buy and 8 / 16 = 0.5 to sell, while
        // buyRaw keeps 64.
        assertEquals(4.0, s.buyUnit);
        assertEquals(0.5, s.sellUnit);
    }

    @Test
    void rootPriceBeatsItemPriceInEitherOrder() {
        List<ShopModels.ShopSlot> slots = parse(
                "shop:",
                "  items:",
                "    a:",
                "      item:",
                "        material: STONE",
                "        buyPrice: 10",
                "      buyPrice: 5",
                "    b:",
                "      buyPrice: 5",
                "      item:",
                "        material: STONE",
                "        buyPrice: 10",
                "        sellPrice: 2");
        // The slot-level buyPrice of 5 wins over the 10 under item whichever comes first. b's
        // sell, given only under item, is still read.
        assertEquals(5.0, slots.get(0).buyUnit);
        assertEquals(5.0, slots.get(1).buyUnit);
        assertEquals(2.0, slots.get(1).sellUnit);
    }

    @Test
    void qualifiersBuildTheItemId() {
        List<ShopModels.ShopSlot> slots = parse(
                "shop:",
                "  items:",
                "    sword:",
                "      item:",
                "        material: DIAMOND_SWORD",
                "        damage: 3.0",
                "        custom-model-data: 7",
                "        enchantments:",
                "        - SHARPNESS:5",
                "        - unbreaking:3",
                "    book:",
                "      material: ENCHANTED_BOOK",
                "      enchantments: {mending: 1}",
                "    potion:",
                "      material: POTION",
                "      potion: {type: SPEED, extended: true}");
        // Qualifiers follow the material after #, joined by &, and not in source order: cmd comes
        // before dmg before ench. damage 3.0 prints as 3, and enchantments are lowercased and
        // joined by commas.
        assertEquals("diamond_sword#cmd=7&dmg=3&ench=sharpness:5,unbreaking:3", slots.get(0).itemId);
        assertEquals("DIAMOND_SWORD [cmd=7&dmg=3&ench=sharpness:5,unbreaking:3]", slots.get(0).displayName);
        // Enchantments given as a flow map produce the same name:level form, and material may sit
        // on the slot itself instead of under item.
        assertEquals("enchanted_book#ench=mending:1", slots.get(1).itemId);
        // The potion map yields speed_extended from its type and its extended flag.
        assertEquals("potion#potion=speed_extended", slots.get(2).itemId);
    }

    @Test
    void inlineCommentsAndQuotes() {
        List<ShopModels.ShopSlot> slots = parse(
                "pages:",
                "  p:",
                "    items:",
                "      # a full-line comment does not end the slot",
                "      '1':",
                "        material: \"GOLD_INGOT\" # comment",
                "        name: 'Gold #1'",
                "        buy: '12.5' # each",
                "        sell: 4 #comment");
        // A full-line comment, a quoted key, and any text after a space and # are dropped. A #
        // inside quotes stays, and the quoted '12.5' still reads as a number.
        ShopModels.ShopSlot s = slots.get(0);
        assertEquals("gold_ingot", s.itemId);
        assertEquals("Gold #1", s.displayName);
        assertEquals(12.5, s.buyUnit);
        assertEquals(4.0, s.sellUnit);
    }
}
