/*
 * Value types that carry shop data from parsing to evaluation and reporting: one ShopSlot per
 * listing, one ItemSummary per item id, recipes, exploit findings and the final scan report.
 * aggregateItems groups slots by itemId into an insertion-ordered map and keeps, per item, the
 * cheapest positive unit buy and the highest positive unit sell along with the slots that offer
 * them. ItemSummary is the only mutable type, and only aggregateItems updates it.
 */
package com.vellera.shopguard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared data models and aggregation logic for shop listing scanning and evaluation.
 */
public final class ShopModels {

    /** Parsed buy/sell listing of an item from a shop file. */
    public static final class ShopSlot {
        public final String file;
        public final String slotPath;
        public final String rawMaterial;
        public final String itemId;
        public final String displayName;
        /**
         * Number of units the listing trades at once; the raw prices cover this whole quantity,
         * the unit prices one item.
         */
        public final double stackSize;
        public final Double buyRaw;
        public final Double sellRaw;
        public final Double buyUnit;
        public final Double sellUnit;

        /**
         * Takes unit prices and derives the raw prices by multiplying by stackSize, using
         * rawMaterial as the display name; buyUnit 2.5 with stackSize 16 gives buyRaw 40.0. A null
         * unit price stays null on both sides, meaning that side is not offered.
         */
        public ShopSlot(
                String file,
                String slotPath,
                String rawMaterial,
                String itemId,
                double stackSize,
                Double buyUnit,
                Double sellUnit) {
            this(
                    file,
                    slotPath,
                    rawMaterial,
                    itemId,
                    rawMaterial,
                    stackSize,
                    buyUnit == null ? null : buyUnit * stackSize,
                    sellUnit == null ? null : sellUnit * stackSize,
                    buyUnit,
                    sellUnit);
        }

        public ShopSlot(
                String file,
                String slotPath,
                String rawMaterial,
                String itemId,
                String displayName,
                double stackSize,
                Double buyRaw,
                Double sellRaw,
                Double buyUnit,
                Double sellUnit) {
            this.file = file;
            this.slotPath = slotPath;
            this.rawMaterial = rawMaterial;
            this.itemId = itemId;
            // A null or empty display name falls back to rawMaterial.
            this.displayName = (displayName == null || displayName.isEmpty()) ? rawMaterial : displayName;
            this.stackSize = stackSize;
            this.buyRaw = buyRaw;
            this.sellRaw = sellRaw;
            this.buyUnit = buyUnit;
            this.sellUnit = sellUnit;
        }
    }

    /** Cheapest buy / highest sell per item across all shops. */
    public static final class ItemSummary {
        public final String itemId;
        public final String displayName;
        /**
         * Starts at positive infinity so the first positive buy always wins; if no slot has a
         * positive buy it stays infinite and bestBuySlot stays null.
         */
        public double minBuy = Double.POSITIVE_INFINITY;
        /**
         * Starting at 0 means only strictly positive sell prices can replace it; bestSellSlot
         * stays null when none exist.
         */
        public double maxSell = 0.0;
        public ShopSlot bestBuySlot;
        public ShopSlot bestSellSlot;
        /**
         * Holds every listing of the item, including ones with no buy or sell price.
         */
        public final List<ShopSlot> slots = new ArrayList<>();

        public ItemSummary(String itemId, String displayName) {
            this.itemId = itemId;
            this.displayName = (displayName == null || displayName.isEmpty()) ? itemId : displayName;
        }
    }

    public static final class Ingredient {
        public final String item;
        public final double qty;

        public Ingredient(String item, double qty) {
            this.item = item;
            this.qty = qty;
        }
    }

    public static final class Recipe {
        public final String id;
        public final String category;
        public final String label;
        public final List<Ingredient> inputs;
        public final Ingredient output;

        public Recipe(String id, String category, String label, List<Ingredient> inputs, Ingredient output) {
            this.id = id;
            this.category = category;
            this.label = label;
            this.inputs = inputs;
            this.output = output;
        }
    }

    public static final class ExploitFinding {
        public final String targetItem;
        public final String sellFile;
        public final double minCost;
        public final double maxSell;
        public final double profitPerUnit;
        public final double roiPct;
        public final boolean directFlip;
        public final List<String> steps;

        public ExploitFinding(
                String targetItem,
                String sellFile,
                double minCost,
                double maxSell,
                double profitPerUnit,
                double roiPct,
                boolean directFlip,
                List<String> steps) {
            this.targetItem = targetItem;
            this.sellFile = sellFile;
            this.minCost = minCost;
            this.maxSell = maxSell;
            this.profitPerUnit = profitPerUnit;
            this.roiPct = roiPct;
            this.directFlip = directFlip;
            this.steps = steps;
        }
    }

    public static final class ScanReport {
        public final int filesScanned;
        public final int slotsParsed;
        public final int uniqueItems;
        public final int recipesActive;
        public final long elapsedMs;
        public final List<ExploitFinding> exploits;
        public final List<String> warnings;

        // Raw scan data
        public final List<ShopSlot> slots;
        /**
         * Keyed by itemId, as built by aggregateItems.
         */
        public final Map<String, ItemSummary> itemsMap;
        public final Map<String, Double> minCost;

        public ScanReport(
                int filesScanned,
                int slotsParsed,
                int uniqueItems,
                int recipesActive,
                long elapsedMs,
                List<ExploitFinding> exploits,
                List<String> warnings,
                List<ShopSlot> slots,
                Map<String, ItemSummary> itemsMap,
                Map<String, Double> minCost) {
            this.filesScanned = filesScanned;
            this.slotsParsed = slotsParsed;
            this.uniqueItems = uniqueItems;
            this.recipesActive = recipesActive;
            this.elapsedMs = elapsedMs;
            this.exploits = exploits;
            this.warnings = warnings;
            this.slots = slots;
            this.itemsMap = itemsMap;
            this.minCost = minCost;
        }
    }

    /**
     * Only a holder for the nested types and the static aggregation method.
     */
    private ShopModels() {}

    /**
     * For slots of item A with buy 5 / sell 3, then buy 4 / sell 0, the result is minBuy 4 (second
     * slot) and maxSell 3 (first slot). Zero, negative and null prices are ignored, and because
     * the comparisons are strict, ties keep the earlier slot.
     */
    public static Map<String, ItemSummary> aggregateItems(List<ShopSlot> slots) {
        // LinkedHashMap keeps items in the order their first slot appears.
        Map<String, ItemSummary> itemsMap = new LinkedHashMap<>();
        for (ShopSlot slot : slots) {
            ItemSummary summary = itemsMap.get(slot.itemId);
            if (summary == null) {
                summary = new ItemSummary(slot.itemId, slot.displayName);
                itemsMap.put(slot.itemId, summary);
            }
            summary.slots.add(slot);

            if (slot.buyUnit != null && slot.buyUnit > 0 && slot.buyUnit < summary.minBuy) {
                summary.minBuy = slot.buyUnit;
                summary.bestBuySlot = slot;
            }
            if (slot.sellUnit != null && slot.sellUnit > 0 && slot.sellUnit > summary.maxSell) {
                summary.maxSell = slot.sellUnit;
                summary.bestSellSlot = slot;
            }
        }
        return itemsMap;
    }
}
