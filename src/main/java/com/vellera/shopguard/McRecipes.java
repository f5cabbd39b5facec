/*
 * Builds a fixed catalogue of item conversion recipes, each with normalized input and output item
 * ids, a category, a readable title and a sequential id. Every id that enters a recipe first
 * passes through normalizeItemId, which evens out case, separators and an optional namespace
 * prefix, then rewrites informal names through the alias table. buildRecipes is the only entry
 * point. It fills a fresh list through thin helpers (add1 to add4, addRev), all of which end in
 * add, and add numbers each recipe by its position. Recipe ids therefore depend on the exact order
 * of the calls, and the optional villager trades are appended last so they never shift the ids of
 * the rest.
 */
package com.vellera.shopguard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds only static members; the private constructor and the final modifier keep it from being
 * instantiated or extended.
 */
public final class McRecipes {
    /**
     * Maps an already normalized informal or legacy id to the id the recipe tables use. Keys must
     * already be in normalized form (lowercase, underscores, no punctuation), or normalizeItemId
     * can never match them. The lookup is a single step: a value is not looked up again, so
     * chaining one alias to another would not resolve.
     */
    private static final Map<String, String> ALIASES = new HashMap<String, String>();

    static {
        // Filled once during class initialization, before any static method of the class can run;
        // the shown code never writes to the map after this block.
        ALIASES.put("wood_planks", "oak_planks");
        ALIASES.put("planks", "oak_planks");
        // Bare generic names resolve to the oak variant, so "log" and "wood" both become
        // "oak_log".
        ALIASES.put("wood", "oak_log");
        ALIASES.put("log", "oak_log");
        ALIASES.put("melon_block", "melon");
        ALIASES.put("hay_bale", "hay_block");
        ALIASES.put("reeds", "sugar_cane");
        ALIASES.put("sulphur", "gunpowder");
        ALIASES.put("clay_brick", "brick");
        ALIASES.put("nether_quartz", "quartz");
        ALIASES.put("ink_sack", "lapis_lazuli");
        ALIASES.put("gold_block_ingot", "gold_block");
        ALIASES.put("cooked_steak", "cooked_beef");
        ALIASES.put("steak", "cooked_beef");
        ALIASES.put("raw_beef", "beef");
        ALIASES.put("raw_porkchop", "porkchop");
        ALIASES.put("raw_chicken", "chicken");
        ALIASES.put("raw_mutton", "mutton");
        ALIASES.put("raw_cod", "cod");
        ALIASES.put("raw_salmon", "salmon");
        ALIASES.put("brick_block", "bricks");
        ALIASES.put("nether_brick_block", "nether_bricks");
        ALIASES.put("snowball", "snow_ball");
        ALIASES.put("slimeball", "slime_ball");
        ALIASES.put("redstone_dust", "redstone");
        ALIASES.put("lapis", "lapis_lazuli");
        ALIASES.put("quartz_ore", "nether_quartz_ore");
        ALIASES.put("stone_brick", "stone_bricks");
        ALIASES.put("cobble", "cobblestone");
        // Uncoloured wool resolves to the white variant, which is the id the painting recipe and
        // the shepherd trade use.
        ALIASES.put("wool", "white_wool");
        ALIASES.put("glass_block", "glass");
        ALIASES.put("exp_bottle", "experience_bottle");
        ALIASES.put("golden_apple_normal", "golden_apple");
        ALIASES.put("redstone_repeater", "repeater");
        ALIASES.put("redstone_comparator", "comparator");
        ALIASES.put("waxed_copper", "waxed_copper_block");
        // Spelled-out block names collapse to the short form; input "Block of Iron" normalizes to
        // block_of_iron and then maps to iron_block.
        ALIASES.put("block_of_iron", "iron_block");
        ALIASES.put("block_of_gold", "gold_block");
        ALIASES.put("block_of_diamond", "diamond_block");
        ALIASES.put("block_of_emerald", "emerald_block");
        ALIASES.put("block_of_copper", "copper_block");
        ALIASES.put("block_of_coal", "coal_block");
        ALIASES.put("block_of_redstone", "redstone_block");
        ALIASES.put("block_of_lapis", "lapis_block");
        ALIASES.put("block_of_quartz", "quartz_block");
        ALIASES.put("block_of_netherite", "netherite_block");
        ALIASES.put("block_of_amethyst", "amethyst_block");
        ALIASES.put("block_of_bamboo", "bamboo_block");
    }

    /**
     * Private, so no instance of this static-only class can be created.
     */
    private McRecipes() {
    }

    /**
     * Returns the canonical form of a free-form item id, or an empty string for null. Worked
     * example: " Block-of Iron " is trimmed and lowercased to "block-of iron". Its hyphen and
     * space become underscores, giving "block_of_iron", and the alias table turns that into
     * "iron_block". Input with no letters, digits, underscores, spaces or hyphens, such as "!!!",
     * ends as an empty string, which the alias lookup returns unchanged.
     */
    public static String normalizeItemId(String itemId) {
        if (itemId == null) {
            return "";
        }

        String id = itemId.trim().toLowerCase(Locale.ROOT);
        // The prefix is tested after lowercasing, so any capitalization of it is stripped. Only
        // this one namespace is removed. Any other namespace keeps its text, and the filter below
        // deletes its colon, so "other:thing" becomes "otherthing".
        if (id.startsWith("minecraft:")) {
            id = id.substring("minecraft:".length());
        }
        // Runs of whitespace or hyphens collapse to one underscore, so "block - of" gives
        // "block_of" rather than several underscores. This must run before the next filter, which
        // would otherwise delete the spaces and hyphens and join the words together.
        id = id.replaceAll("[\\s-]+", "_");
        // Drops every remaining character outside a to z, 0 to 9 and underscore, including dots,
        // colons and accented letters.
        id = id.replaceAll("[^a-z0-9_]", "");
        // Map legacy or informal names to current item ids.
        return ALIASES.getOrDefault(id, id);
    }

    /**
     * Builds one ingredient with its id normalized, so the tables below may name items by alias or
     * with loose spacing and still store canonical ids. The count is kept as the given double, and
     * nothing here checks that it is positive.
     */
    private static ShopModels.Ingredient ing(String itemId, double count) {
        return new ShopModels.Ingredient(normalizeItemId(itemId), count);
    }

    /**
     * Appends one recipe whose id is "mc_" followed by its 1-based position, so the first call on
     * an empty list gives "mc_1" and the tenth gives "mc_10". Ids stay unique only while every
     * recipe enters through this method and nothing is removed. Inserting or reordering a call in
     * buildRecipes renumbers every recipe after it. The title is stored as given and is not
     * normalized.
     */
    private static void add(List<ShopModels.Recipe> recipes, String category, String title,
                            List<ShopModels.Ingredient> inputs, ShopModels.Ingredient output) {
        recipes.add(new ShopModels.Recipe(
                "mc_" + (recipes.size() + 1), category, title, inputs, output));
    }

    /**
     * Single-input recipe; the input goes into Collections.singletonList, which is immutable,
     * unlike the ArrayList the multi-input helpers build.
     */
    private static void add1(List<ShopModels.Recipe> recipes, String category, String title,
                             String i, double ic, String o, double oc) {
        add(recipes, category, title, Collections.singletonList(ing(i, ic)), ing(o, oc));
    }

    /**
     * Two-input recipe; the inputs keep the argument order in a list sized for exactly two
     * entries.
     */
    private static void add2(List<ShopModels.Recipe> recipes, String category, String title,
                             String i1, double c1, String i2, double c2, String o, double oc) {
        List<ShopModels.Ingredient> inputs = new ArrayList<ShopModels.Ingredient>(2);
        inputs.add(ing(i1, c1));
        inputs.add(ing(i2, c2));
        add(recipes, category, title, inputs, ing(o, oc));
    }

    /**
     * Three-input recipe, built the same way as add2 with the inputs in argument order.
     */
    private static void add3(List<ShopModels.Recipe> recipes, String category, String title,
                             String i1, double c1, String i2, double c2, String i3, double c3,
                             String o, double oc) {
        List<ShopModels.Ingredient> inputs = new ArrayList<ShopModels.Ingredient>(3);
        inputs.add(ing(i1, c1));
        inputs.add(ing(i2, c2));
        inputs.add(ing(i3, c3));
        add(recipes, category, title, inputs, ing(o, oc));
    }

    /**
     * Four-input recipe; the piston entry is the only caller.
     */
    private static void add4(List<ShopModels.Recipe> recipes, String category, String title,
                             String i1, double c1, String i2, double c2, String i3, double c3,
                             String i4, double c4, String o, double oc) {
        List<ShopModels.Ingredient> inputs = new ArrayList<ShopModels.Ingredient>(4);
        inputs.add(ing(i1, c1));
        inputs.add(ing(i2, c2));
        inputs.add(ing(i3, c3));
        inputs.add(ing(i4, c4));
        add(recipes, category, title, inputs, ing(o, oc));
    }

    /**
     * Adds a pair of opposite recipes: first base to block, then block back to base, so the two
     * get consecutive ids. Counts are cast to int only for the titles. With bc 9.0 and blc 1.0 the
     * titles are "Compress 9 iron_ingot -> 1 iron_block" and "Decompress 1 iron_block -> 9
     * iron_ingot". A fractional count would appear truncated in the title while the ingredient
     * keeps the full value.
     */
    private static void addRev(List<ShopModels.Recipe> recipes, String category,
                               String base, double bc, String block, double blc) {
        add1(recipes, category,
                "Compress " + (int) bc + " " + base + " -> " + (int) blc + " " + block,
                base, bc, block, blc);
        add1(recipes, category,
                "Decompress " + (int) blc + " " + block + " -> " + (int) bc + " " + base,
                block, blc, base, bc);
    }

    /**
     * Builds a new list on every call, in a fixed group order: storage, wood, stonecutter,
     * smelting, crafting, then villager trades when includeVillagerTrades is true. Without trades
     * it adds 444 recipes, mc_1 to mc_444. With them, 39 more follow as mc_445 to mc_483, and the
     * earlier ids are the same either way. Many outputs appear in several recipes, such as one
     * chest recipe per plank type, so an output id does not identify a single recipe.
     */
    public static List<ShopModels.Recipe> buildRecipes(boolean includeVillagerTrades) {
        // An initial capacity of 512 covers the at most 483 recipes added below; it only sizes the
        // list and does not cap it.
        List<ShopModels.Recipe> recipes = new ArrayList<ShopModels.Recipe>(512);

        // Each row is {base item, storage block}.
        String[][] sb = {
                {"iron_ingot", "iron_block"},
                {"iron_nugget", "iron_ingot"},
                {"raw_iron", "raw_iron_block"},
                {"gold_ingot", "gold_block"},
                {"gold_nugget", "gold_ingot"},
                {"raw_gold", "raw_gold_block"},
                {"copper_ingot", "copper_block"},
                {"raw_copper", "raw_copper_block"},
                {"diamond", "diamond_block"},
                {"emerald", "emerald_block"},
                {"lapis_lazuli", "lapis_block"},
                {"redstone", "redstone_block"},
                {"coal", "coal_block"},
                {"netherite_ingot", "netherite_block"},
                {"dried_kelp", "dried_kelp_block"},
                {"wheat", "hay_block"},
                {"slime_ball", "slime_block"},
                {"bone_meal", "bone_block"},
        };
        for (String[] p : sb) {
            // Every row gets the same nine-to-one ratio and yields a compress and a decompress
            // recipe, 36 recipes in all. Items with a different ratio are listed separately below.
            addRev(recipes, "storage", p[0], 9, p[1], 1);
        }

        // The storage recipes from here on are one-way, with no reverse entry, and several use
        // four inputs rather than nine.
        add1(recipes, "storage", "Uncraft 1 waxed_copper_block -> 9 copper_ingot",
                "waxed_copper_block", 1, "copper_ingot", 9);
        add1(recipes, "storage", "Compress 9 bamboo -> 1 bamboo_block",
                "bamboo", 9, "bamboo_block", 1);
        // Runs the other way from a compress: one bone gives three bone_meal, while the storage
        // pair above turns nine bone_meal into one bone_block.
        add1(recipes, "storage", "Craft 1 bone -> 3 bone_meal",
                "bone", 1, "bone_meal", 3);
        add1(recipes, "storage", "Compress 4 honeycomb -> 1 honeycomb_block",
                "honeycomb", 4, "honeycomb_block", 1);
        add1(recipes, "storage", "Compress 4 snow_ball -> 1 snow_block",
                "snow_ball", 4, "snow_block", 1);
        add1(recipes, "storage", "Compress 4 clay_ball -> 1 clay",
                "clay_ball", 4, "clay", 1);
        add1(recipes, "storage", "Compress 4 glowstone_dust -> 1 glowstone",
                "glowstone_dust", 4, "glowstone", 1);
        add1(recipes, "storage", "Compress 4 brick -> 1 bricks",
                "brick", 4, "bricks", 1);
        add1(recipes, "storage", "Compress 4 nether_brick -> 1 nether_bricks",
                "nether_brick", 4, "nether_bricks", 1);
        add1(recipes, "storage", "Compress 4 quartz -> 1 quartz_block",
                "quartz", 4, "quartz_block", 1);
        add1(recipes, "storage", "Compress 4 amethyst_shard -> 1 amethyst_block",
                "amethyst_shard", 4, "amethyst_block", 1);
        add1(recipes, "storage", "Compress 4 prismarine_shard -> 1 prismarine",
                "prismarine_shard", 4, "prismarine", 1);
        // prismarine_shard feeds two recipes at different ratios: four for prismarine and nine for
        // prismarine_bricks.
        add1(recipes, "storage", "Compress 9 prismarine_shard -> 1 prismarine_bricks",
                "prismarine_shard", 9, "prismarine_bricks", 1);
        // The alias melon_block also resolves to melon, so input written with that name lands on
        // this output.
        add1(recipes, "storage", "Compress 9 melon_slice -> 1 melon",
                "melon_slice", 9, "melon", 1);
        add1(recipes, "storage", "Compress 4 magma_cream -> 1 magma_block",
                "magma_cream", 4, "magma_block", 1);
        // This white_wool output is the input of the painting recipe and the shepherd trade.
        add1(recipes, "storage", "Compress 4 string -> 1 white_wool",
                "string", 4, "white_wool", 1);

        // The sandstone crafts are filed under the storage category at four to one.
        add1(recipes, "storage", "Craft 4 sand -> 1 sandstone", "sand", 4, "sandstone", 1);
        add1(recipes, "storage", "Craft 4 red_sand -> 1 red_sandstone",
                "red_sand", 4, "red_sandstone", 1);

        // Row layout is {prefix, log or stem, stripped log or stem, wood or hyphae}. Planks,
        // slabs, stairs and the other derived ids come from appending suffixes to the prefix, so
        // "dark_oak" gives "dark_oak_planks" and "dark_oak_slab".
        String[][] woods = {
                {"oak", "oak_log", "stripped_oak_log", "oak_wood"},
                {"spruce", "spruce_log", "stripped_spruce_log", "spruce_wood"},
                {"birch", "birch_log", "stripped_birch_log", "birch_wood"},
                {"jungle", "jungle_log", "stripped_jungle_log", "jungle_wood"},
                {"acacia", "acacia_log", "stripped_acacia_log", "acacia_wood"},
                {"dark_oak", "dark_oak_log", "stripped_dark_oak_log", "dark_oak_wood"},
                {"mangrove", "mangrove_log", "stripped_mangrove_log", "mangrove_wood"},
                {"cherry", "cherry_log", "stripped_cherry_log", "cherry_wood"},
                {"crimson", "crimson_stem", "stripped_crimson_stem", "crimson_hyphae"},
                {"warped", "warped_stem", "stripped_warped_stem", "warped_hyphae"},
        };
        // Adds 19 recipes per row, or 18 for crimson and warped, which get no boat: 188 in all.
        // Shared outputs such as stick, crafting_table, chest, bowl, barrel and bookshelf
        // therefore get one recipe per wood type, each taking that wood's planks.
        for (String[] wd : woods) {
            String base = wd[0];
            String planks = base + "_planks";
            // Each of the three log-like inputs gives the same four planks per item.
            add1(recipes, "wood", "Craft 1 " + wd[1] + " -> 4 " + planks, wd[1], 1, planks, 4);
            add1(recipes, "wood", "Craft 1 " + wd[2] + " -> 4 " + planks, wd[2], 1, planks, 4);
            add1(recipes, "wood", "Craft 1 " + wd[3] + " -> 4 " + planks, wd[3], 1, planks, 4);
            // Each row adds its own planks-to-stick recipe, so stick ends up with ten plank
            // recipes here plus two bamboo ones below.
            add1(recipes, "wood", "Craft 2 " + planks + " -> 4 stick", planks, 2, "stick", 4);
            add1(recipes, "wood", "Craft 3 " + planks + " -> 6 " + base + "_slab",
                    planks, 3, base + "_slab", 6);
            add1(recipes, "wood", "Craft 6 " + planks + " -> 4 " + base + "_stairs",
                    planks, 6, base + "_stairs", 4);
            add1(recipes, "wood", "Craft 1 " + planks + " -> 1 " + base + "_button",
                    planks, 1, base + "_button", 1);
            add1(recipes, "wood", "Craft 2 " + planks + " -> 1 " + base + "_pressure_plate",
                    planks, 2, base + "_pressure_plate", 1);
            add1(recipes, "wood", "Craft 6 " + planks + " -> 3 " + base + "_door",
                    planks, 6, base + "_door", 3);
            add1(recipes, "wood", "Craft 6 " + planks + " -> 2 " + base + "_trapdoor",
                    planks, 6, base + "_trapdoor", 2);
            add2(recipes, "wood", "Craft 4 " + planks + " + 2 stick -> 3 " + base + "_fence",
                    planks, 4, "stick", 2, base + "_fence", 3);
            add2(recipes, "wood", "Craft 2 " + planks + " + 4 stick -> 1 " + base + "_fence_gate",
                    planks, 2, "stick", 4, base + "_fence_gate", 1);
            add2(recipes, "wood", "Craft 6 " + planks + " + 1 stick -> 3 " + base + "_sign",
                    planks, 6, "stick", 1, base + "_sign", 3);
            add1(recipes, "wood", "Craft 4 " + planks + " -> 1 crafting_table",
                    planks, 4, "crafting_table", 1);
            add1(recipes, "wood", "Craft 8 " + planks + " -> 1 chest", planks, 8, "chest", 1);
            add1(recipes, "wood", "Craft 3 " + planks + " -> 4 bowl", planks, 3, "bowl", 4);
            // The barrel takes slabs of the same wood, and in this catalogue those slabs come only
            // from that wood's planks through the slab recipe above.
            add2(recipes, "wood", "Craft 6 " + planks + " + 2 " + base + "_slab -> 1 barrel",
                    planks, 6, base + "_slab", 2, "barrel", 1);
            add2(recipes, "wood", "Craft 6 " + planks + " + 3 book -> 1 bookshelf",
                    planks, 6, "book", 3, "bookshelf", 1);
            // The boat is skipped by comparing the prefix with the two literal names; a new row
            // that should get no boat needs its own check here.
            if (!"crimson".equals(base) && !"warped".equals(base)) {
                add1(recipes, "wood", "Craft 5 " + planks + " -> 1 " + base + "_boat",
                        planks, 5, base + "_boat", 1);
            }
        }

        // Bamboo sits outside the loop, whose rows always yield four planks per log; here one
        // bamboo_block gives two planks, and raw bamboo also makes sticks at two bamboo per stick.
        add1(recipes, "wood", "Craft 1 bamboo_block -> 2 bamboo_planks",
                "bamboo_block", 1, "bamboo_planks", 2);
        add1(recipes, "wood", "Craft 2 bamboo -> 1 stick", "bamboo", 2, "stick", 1);
        add1(recipes, "wood", "Craft 2 bamboo_planks -> 4 stick",
                "bamboo_planks", 2, "stick", 4);
        add1(recipes, "wood", "Craft 3 bamboo_planks -> 6 bamboo_slab",
                "bamboo_planks", 3, "bamboo_slab", 6);
        add1(recipes, "wood", "Craft 6 bamboo_planks -> 4 bamboo_stairs",
                "bamboo_planks", 6, "bamboo_stairs", 4);
        add1(recipes, "wood", "Craft 6 bamboo_planks -> 3 bamboo_door",
                "bamboo_planks", 6, "bamboo_door", 3);
        add1(recipes, "wood", "Craft 6 bamboo_planks -> 2 bamboo_trapdoor",
                "bamboo_planks", 6, "bamboo_trapdoor", 2);
        // These recipes take fixed ids regardless of wood type; the painting's title says wool,
        // while its stored input is white_wool.
        add1(recipes, "wood", "Craft 7 stick -> 3 ladder", "stick", 7, "ladder", 3);
        add2(recipes, "wood", "Craft 6 stick + 1 wool -> 1 painting",
                "stick", 6, "white_wool", 1, "painting", 1);
        add2(recipes, "wood", "Craft 1 coal + 1 stick -> 4 torch",
                "coal", 1, "stick", 1, "torch", 4);
        add2(recipes, "wood", "Craft 1 charcoal + 1 stick -> 4 torch",
                "charcoal", 1, "stick", 1, "torch", 4);

        // Each row is {input, slab}, cut at one input to two slabs. An output may appear twice, as
        // stone_brick_slab does from both stone and stone_bricks, and each occurrence becomes a
        // separate recipe.
        String[][] sc = {
                {"stone", "stone_slab"},
                {"stone", "stone_brick_slab"},
                {"stone_bricks", "stone_brick_slab"},
                {"smooth_stone", "smooth_stone_slab"},
                {"cobblestone", "cobblestone_slab"},
                {"cobbled_deepslate", "cobbled_deepslate_slab"},
                {"polished_deepslate", "polished_deepslate_slab"},
                {"deepslate_bricks", "deepslate_brick_slab"},
                {"deepslate_tiles", "deepslate_tile_slab"},
                {"quartz_block", "quartz_slab"},
                {"smooth_quartz", "smooth_quartz_slab"},
                {"sandstone", "sandstone_slab"},
                {"sandstone", "cut_sandstone_slab"},
                {"cut_sandstone", "cut_sandstone_slab"},
                {"red_sandstone", "red_sandstone_slab"},
                {"bricks", "brick_slab"},
                {"nether_bricks", "nether_brick_slab"},
                {"blackstone", "blackstone_slab"},
                {"polished_blackstone", "polished_blackstone_slab"},
                {"polished_blackstone_bricks", "polished_blackstone_brick_slab"},
                {"purpur_block", "purpur_slab"},
                {"end_stone_bricks", "end_stone_brick_slab"},
                {"prismarine", "prismarine_slab"},
                {"prismarine_bricks", "prismarine_brick_slab"},
                {"granite", "granite_slab"},
                {"diorite", "diorite_slab"},
                {"andesite", "andesite_slab"},
                {"tuff", "tuff_slab"},
                {"tuff_bricks", "tuff_brick_slab"},
                {"mud_bricks", "mud_brick_slab"},
        };
        for (String[] p : sc) {
            add1(recipes, "stonecutter",
                    "Stonecut 1 " + p[0] + " -> 2 " + p[1], p[0], 1, p[1], 2);
        }

        // Each row is {input, product}, cut at one to one; an input such as stone appears in
        // several rows, one recipe per product.
        String[][] st = {
                {"stone", "stone_stairs"},
                {"stone", "stone_bricks"},
                {"stone", "stone_brick_stairs"},
                {"stone", "stone_brick_wall"},
                {"stone", "chiseled_stone_bricks"},
                {"cobblestone", "cobblestone_stairs"},
                {"cobblestone", "cobblestone_wall"},
                {"cobbled_deepslate", "polished_deepslate"},
                {"cobbled_deepslate", "deepslate_bricks"},
                {"cobbled_deepslate", "deepslate_tiles"},
                {"cobbled_deepslate", "chiseled_deepslate"},
                {"quartz_block", "quartz_stairs"},
                {"quartz_block", "quartz_pillar"},
                {"quartz_block", "chiseled_quartz_block"},
                {"quartz_block", "quartz_bricks"},
                {"sandstone", "sandstone_stairs"},
                {"sandstone", "sandstone_wall"},
                {"sandstone", "cut_sandstone"},
                {"sandstone", "chiseled_sandstone"},
                {"bricks", "brick_stairs"},
                {"bricks", "brick_wall"},
                {"nether_bricks", "nether_brick_stairs"},
                {"nether_bricks", "nether_brick_wall"},
                {"nether_bricks", "chiseled_nether_bricks"},
                {"blackstone", "polished_blackstone"},
                {"blackstone", "polished_blackstone_bricks"},
                {"purpur_block", "purpur_stairs"},
                {"purpur_block", "purpur_pillar"},
                {"end_stone", "end_stone_bricks"},
                {"granite", "polished_granite"},
                {"diorite", "polished_diorite"},
                {"andesite", "polished_andesite"},
                {"tuff", "polished_tuff"},
                {"tuff", "tuff_bricks"},
                {"prismarine", "prismarine_stairs"},
                {"prismarine", "prismarine_wall"},
        };
        for (String[] p : st) {
            add1(recipes, "stonecutter",
                    "Stonecut 1 " + p[0] + " -> 1 " + p[1], p[0], 1, p[1], 1);
        }

        // Row layout is {full block, cut, cut slab, cut stairs, chiseled, grate}, one row per
        // copper stage; each row yields seven recipes, 35 in all.
        String[][] cp = {
                {"copper_block", "cut_copper", "cut_copper_slab", "cut_copper_stairs",
                        "chiseled_copper", "copper_grate"},
                {"exposed_copper", "exposed_cut_copper", "exposed_cut_copper_slab",
                        "exposed_cut_copper_stairs", "exposed_chiseled_copper", "exposed_copper_grate"},
                {"weathered_copper", "weathered_cut_copper", "weathered_cut_copper_slab",
                        "weathered_cut_copper_stairs", "weathered_chiseled_copper", "weathered_copper_grate"},
                {"oxidized_copper", "oxidized_cut_copper", "oxidized_cut_copper_slab",
                        "oxidized_cut_copper_stairs", "oxidized_chiseled_copper", "oxidized_copper_grate"},
                {"waxed_copper_block", "waxed_cut_copper", "waxed_cut_copper_slab",
                        "waxed_cut_copper_stairs", "waxed_chiseled_copper", "waxed_copper_grate"},
        };
        // Both the direct cuts from the full block and the two-step cuts through the cut block are
        // added, and their ratios agree. One block gives four cut blocks, and each of those gives
        // two slabs, which makes 8 slabs and matches the direct one-to-eight recipe. Four cut
        // blocks at one stair each likewise match the direct one-to-four stairs.
        for (String[] p : cp) {
            add1(recipes, "stonecutter",
                    "Stonecut 1 " + p[0] + " -> 4 " + p[1], p[0], 1, p[1], 4);
            add1(recipes, "stonecutter",
                    "Stonecut 1 " + p[1] + " -> 2 " + p[2], p[1], 1, p[2], 2);
            add1(recipes, "stonecutter",
                    "Stonecut 1 " + p[0] + " -> 8 " + p[2], p[0], 1, p[2], 8);
            add1(recipes, "stonecutter",
                    "Stonecut 1 " + p[1] + " -> 1 " + p[3], p[1], 1, p[3], 1);
            add1(recipes, "stonecutter",
                    "Stonecut 1 " + p[0] + " -> 4 " + p[3], p[0], 1, p[3], 4);
            add1(recipes, "stonecutter",
                    "Stonecut 1 " + p[0] + " -> 4 " + p[4], p[0], 1, p[4], 4);
            add1(recipes, "stonecutter",
                    "Stonecut 1 " + p[0] + " -> 4 " + p[5], p[0], 1, p[5], 4);
        }

        // Each row is {input, result}, added as one-to-one smelting. Several inputs share a
        // result; four rows yield gold_ingot, for example. No fuel appears in any smelting recipe,
        // which lists only the item smelted.
        String[][] sm = {
                {"raw_iron", "iron_ingot"},
                {"iron_ore", "iron_ingot"},
                {"deepslate_iron_ore", "iron_ingot"},
                {"raw_gold", "gold_ingot"},
                {"gold_ore", "gold_ingot"},
                {"deepslate_gold_ore", "gold_ingot"},
                {"nether_gold_ore", "gold_ingot"},
                {"raw_copper", "copper_ingot"},
                {"copper_ore", "copper_ingot"},
                {"deepslate_copper_ore", "copper_ingot"},
                {"ancient_debris", "netherite_scrap"},
                {"cobblestone", "stone"},
                {"stone", "smooth_stone"},
                {"sand", "glass"},
                {"red_sand", "glass"},
                {"clay_ball", "brick"},
                {"netherrack", "nether_brick"},
                {"kelp", "dried_kelp"},
                {"oak_log", "charcoal"},
                {"spruce_log", "charcoal"},
                {"birch_log", "charcoal"},
                {"cactus", "green_dye"},
                {"chorus_fruit", "popped_chorus_fruit"},
                {"beef", "cooked_beef"},
                {"porkchop", "cooked_porkchop"},
                {"chicken", "cooked_chicken"},
                {"mutton", "cooked_mutton"},
                {"cod", "cooked_cod"},
                {"salmon", "cooked_salmon"},
                {"potato", "baked_potato"},
                {"quartz_block", "smooth_quartz"},
                {"sandstone", "smooth_sandstone"},
                {"red_sandstone", "smooth_red_sandstone"},
                {"basalt", "smooth_basalt"},
                {"clay", "terracotta"},
                {"stone_bricks", "cracked_stone_bricks"},
                {"nether_bricks", "cracked_nether_bricks"},
        };
        for (String[] p : sm) {
            add1(recipes, "smelting", "Smelt 1 " + p[0] + " -> 1 " + p[1], p[0], 1, p[1], 1);
        }
        // Kept in the smelting category with a Craft title; four popped_chorus_fruit give four
        // purpur_block, one to one.
        add1(recipes, "smelting", "Craft 4 popped_chorus_fruit -> 4 purpur_block",
                "popped_chorus_fruit", 4, "purpur_block", 4);

        // Counts are per single craft, so three wheat make one bread, and a caller scaling a craft
        // multiplies both sides.
        add1(recipes, "crafting", "Craft 3 wheat -> 1 bread", "wheat", 3, "bread", 1);
        add2(recipes, "crafting", "Craft 2 wheat + 1 cocoa_beans -> 8 cookie",
                "wheat", 2, "cocoa_beans", 1, "cookie", 8);
        add3(recipes, "crafting", "Craft 1 pumpkin + 1 sugar + 1 egg -> 1 pumpkin_pie",
                "pumpkin", 1, "sugar", 1, "egg", 1, "pumpkin_pie", 1);
        add1(recipes, "crafting", "Craft 1 sugar_cane -> 1 sugar", "sugar_cane", 1, "sugar", 1);
        add1(recipes, "crafting", "Craft 3 sugar_cane -> 3 paper", "sugar_cane", 3, "paper", 3);
        add2(recipes, "crafting", "Craft 3 paper + 1 leather -> 1 book",
                "paper", 3, "leather", 1, "book", 1);
        add2(recipes, "crafting", "Craft 1 paper + 1 gunpowder -> 3 firework_rocket",
                "paper", 1, "gunpowder", 1, "firework_rocket", 3);
        add1(recipes, "crafting", "Craft 1 melon_slice -> 1 melon_seeds",
                "melon_slice", 1, "melon_seeds", 1);
        add1(recipes, "crafting", "Craft 1 pumpkin -> 4 pumpkin_seeds",
                "pumpkin", 1, "pumpkin_seeds", 4);
        add2(recipes, "crafting", "Craft 8 gold_nugget + 1 carrot -> 1 golden_carrot",
                "gold_nugget", 8, "carrot", 1, "golden_carrot", 1);
        add2(recipes, "crafting", "Craft 8 gold_nugget + 1 melon_slice -> 1 glistering_melon_slice",
                "gold_nugget", 8, "melon_slice", 1, "glistering_melon_slice", 1);
        add2(recipes, "crafting", "Craft 8 gold_ingot + 1 apple -> 1 golden_apple",
                "gold_ingot", 8, "apple", 1, "golden_apple", 1);
        add1(recipes, "crafting", "Craft 1 blaze_rod -> 2 blaze_powder",
                "blaze_rod", 1, "blaze_powder", 2);
        add2(recipes, "crafting", "Craft 1 blaze_powder + 1 ender_pearl -> 1 ender_eye",
                "blaze_powder", 1, "ender_pearl", 1, "ender_eye", 1);
        add2(recipes, "crafting", "Craft 1 blaze_powder + 1 slime_ball -> 1 magma_cream",
                "blaze_powder", 1, "slime_ball", 1, "magma_cream", 1);
        add3(recipes, "crafting",
                "Craft 1 spider_eye + 1 brown_mushroom + 1 sugar -> 1 fermented_spider_eye",
                "spider_eye", 1, "brown_mushroom", 1, "sugar", 1, "fermented_spider_eye", 1);
        // Six glass give sixteen panes; the cartographer trade below takes eleven panes per
        // emerald.
        add1(recipes, "crafting", "Craft 6 glass -> 16 glass_pane", "glass", 6, "glass_pane", 16);
        add1(recipes, "crafting", "Craft 3 glass -> 3 glass_bottle", "glass", 3, "glass_bottle", 3);
        add2(recipes, "crafting", "Craft 2 copper_ingot + 1 amethyst_shard -> 1 spyglass",
                "copper_ingot", 2, "amethyst_shard", 1, "spyglass", 1);
        add1(recipes, "crafting", "Craft 3 copper_ingot -> 1 lightning_rod",
                "copper_ingot", 3, "lightning_rod", 1);
        // netherite_ingot is produced both here and by decompressing a netherite_block in the
        // storage group.
        add2(recipes, "crafting", "Craft 4 netherite_scrap + 4 gold_ingot -> 1 netherite_ingot",
                "netherite_scrap", 4, "gold_ingot", 4, "netherite_ingot", 1);
        add1(recipes, "crafting", "Craft 3 iron_ingot -> 1 bucket", "iron_ingot", 3, "bucket", 1);
        add1(recipes, "crafting", "Craft 6 iron_ingot -> 16 iron_bars",
                "iron_ingot", 6, "iron_bars", 16);
        add2(recipes, "crafting", "Craft 6 iron_ingot + 1 stick -> 16 rail",
                "iron_ingot", 6, "stick", 1, "rail", 16);
        add3(recipes, "crafting",
                "Craft 6 gold_ingot + 1 stick + 1 redstone -> 6 powered_rail",
                "gold_ingot", 6, "stick", 1, "redstone", 1, "powered_rail", 6);
        add2(recipes, "crafting", "Craft 5 iron_ingot + 1 chest -> 1 hopper",
                "iron_ingot", 5, "chest", 1, "hopper", 1);
        add1(recipes, "crafting", "Craft 5 iron_ingot -> 1 minecart",
                "iron_ingot", 5, "minecart", 1);
        add2(recipes, "crafting", "Craft 4 iron_ingot + 1 redstone -> 1 compass",
                "iron_ingot", 4, "redstone", 1, "compass", 1);
        add2(recipes, "crafting", "Craft 4 gold_ingot + 1 redstone -> 1 clock",
                "gold_ingot", 4, "redstone", 1, "clock", 1);
        // The anvil consumes iron_block, which comes from the nine-to-one compress in the storage
        // group, so through that path one anvil costs 3 × 9 + 4 = 31 iron_ingot.
        add2(recipes, "crafting", "Craft 3 iron_block + 4 iron_ingot -> 1 anvil",
                "iron_block", 3, "iron_ingot", 4, "anvil", 1);
        add2(recipes, "crafting", "Craft 8 iron_nugget + 1 torch -> 1 lantern",
                "iron_nugget", 8, "torch", 1, "lantern", 1);
        add2(recipes, "crafting", "Craft 2 iron_nugget + 1 iron_ingot -> 1 chain",
                "iron_nugget", 2, "iron_ingot", 1, "chain", 1);
        add2(recipes, "crafting", "Craft 1 iron_ingot + 1 flint -> 1 flint_and_steel",
                "iron_ingot", 1, "flint", 1, "flint_and_steel", 1);
        add3(recipes, "crafting", "Craft 1 flint + 1 stick + 1 feather -> 4 arrow",
                "flint", 1, "stick", 1, "feather", 1, "arrow", 4);
        add2(recipes, "crafting", "Craft 3 stick + 3 string -> 1 bow",
                "stick", 3, "string", 3, "bow", 1);
        add2(recipes, "crafting", "Craft 1 redstone + 1 stick -> 1 redstone_torch",
                "redstone", 1, "stick", 1, "redstone_torch", 1);
        add3(recipes, "crafting",
                "Craft 3 stone + 2 redstone_torch + 1 redstone -> 1 repeater",
                "stone", 3, "redstone_torch", 2, "redstone", 1, "repeater", 1);
        add3(recipes, "crafting",
                "Craft 3 stone + 3 redstone_torch + 1 quartz -> 1 comparator",
                "stone", 3, "redstone_torch", 3, "quartz", 1, "comparator", 1);
        add2(recipes, "crafting", "Craft 4 redstone + 1 glowstone -> 1 redstone_lamp",
                "redstone", 4, "glowstone", 1, "redstone_lamp", 1);
        add3(recipes, "crafting",
                "Craft 6 cobblestone + 2 redstone + 1 quartz -> 1 observer",
                "cobblestone", 6, "redstone", 2, "quartz", 1, "observer", 1);
        // The only four-input recipe; it names oak_planks, so no other plank type feeds pistons in
        // this catalogue.
        add4(recipes, "crafting",
                "Craft 3 oak_planks + 4 cobblestone + 1 iron_ingot + 1 redstone -> 1 piston",
                "oak_planks", 3, "cobblestone", 4, "iron_ingot", 1, "redstone", 1, "piston", 1);
        add2(recipes, "crafting", "Craft 1 piston + 1 slime_ball -> 1 sticky_piston",
                "piston", 1, "slime_ball", 1, "sticky_piston", 1);
        add2(recipes, "crafting", "Craft 5 gunpowder + 4 sand -> 1 tnt",
                "gunpowder", 5, "sand", 4, "tnt", 1);
        add3(recipes, "crafting",
                "Craft 1 coal + 1 gunpowder + 1 blaze_powder -> 3 fire_charge",
                "coal", 1, "gunpowder", 1, "blaze_powder", 1, "fire_charge", 3);
        add1(recipes, "crafting", "Craft 8 cobblestone -> 1 furnace",
                "cobblestone", 8, "furnace", 1);
        add3(recipes, "crafting",
                "Craft 3 obsidian + 5 glass + 1 nether_star -> 1 beacon",
                "obsidian", 3, "glass", 5, "nether_star", 1, "beacon", 1);
        add2(recipes, "crafting", "Craft 8 obsidian + 1 ender_eye -> 1 ender_chest",
                "obsidian", 8, "ender_eye", 1, "ender_chest", 1);
        add3(recipes, "crafting",
                "Craft 4 obsidian + 2 diamond + 1 book -> 1 enchanting_table",
                "obsidian", 4, "diamond", 2, "book", 1, "enchanting_table", 1);
        add2(recipes, "crafting", "Craft 2 shulker_shell + 1 chest -> 1 shulker_box",
                "shulker_shell", 2, "chest", 1, "shulker_box", 1);
        add2(recipes, "crafting", "Craft 8 paper + 1 compass -> 1 map",
                "paper", 8, "compass", 1, "map", 1);
        add3(recipes, "crafting",
                "Craft 3 copper_block + 1 blaze_rod + 1 redstone -> 4 copper_bulb",
                "copper_block", 3, "blaze_rod", 1, "redstone", 1, "copper_bulb", 4);
        add1(recipes, "crafting", "Craft 1 breeze_rod -> 4 wind_charge",
                "breeze_rod", 1, "wind_charge", 4);

        // Trades come after every other recipe, so toggling them changes only the tail of the
        // list. Each trade is a one-input, one-output recipe, mostly goods to emerald or emerald
        // to goods, so emerald links items that otherwise share no recipe. The profession appears
        // only in the title text.
        if (includeVillagerTrades) {
            add1(recipes, "villager", "Fletcher: 32 stick -> 1 emerald", "stick", 32, "emerald", 1);
            add1(recipes, "villager", "Farmer: 20 wheat -> 1 emerald", "wheat", 20, "emerald", 1);
            add1(recipes, "villager", "Farmer: 6 pumpkin -> 1 emerald", "pumpkin", 6, "emerald", 1);
            add1(recipes, "villager", "Farmer: 4 melon -> 1 emerald", "melon", 4, "emerald", 1);
            add1(recipes, "villager", "Farmer: 22 carrot -> 1 emerald", "carrot", 22, "emerald", 1);
            add1(recipes, "villager", "Farmer: 26 potato -> 1 emerald", "potato", 26, "emerald", 1);
            add1(recipes, "villager", "Farmer: 15 beetroot -> 1 emerald", "beetroot", 15, "emerald", 1);
            add1(recipes, "villager", "Farmer: 1 emerald -> 6 bread", "emerald", 1, "bread", 6);
            add1(recipes, "villager", "Farmer: 1 emerald -> 4 pumpkin_pie", "emerald", 1, "pumpkin_pie", 4);
            // Three emeralds buy three golden_carrot, one each; golden_carrot is also craftable
            // above, so two recipes produce it.
            add1(recipes, "villager", "Farmer: 3 emerald -> 3 golden_carrot",
                    "emerald", 3, "golden_carrot", 3);
            add1(recipes, "villager", "Librarian: 24 paper -> 1 emerald", "paper", 24, "emerald", 1);
            add1(recipes, "villager", "Librarian: 4 book -> 1 emerald", "book", 4, "emerald", 1);
            add1(recipes, "villager", "Librarian: 9 emerald -> 1 bookshelf", "emerald", 9, "bookshelf", 1);
            add1(recipes, "villager", "Librarian: 1 emerald -> 4 glass", "emerald", 1, "glass", 4);
            add1(recipes, "villager", "Cartographer: 11 glass_pane -> 1 emerald",
                    "glass_pane", 11, "emerald", 1);
            add1(recipes, "villager", "Mason: 10 clay_ball -> 1 emerald", "clay_ball", 10, "emerald", 1);
            add1(recipes, "villager", "Mason: 20 stone -> 1 emerald", "stone", 20, "emerald", 1);
            add1(recipes, "villager", "Mason: 16 granite -> 1 emerald", "granite", 16, "emerald", 1);
            add1(recipes, "villager", "Mason: 16 diorite -> 1 emerald", "diorite", 16, "emerald", 1);
            add1(recipes, "villager", "Mason: 16 andesite -> 1 emerald", "andesite", 16, "emerald", 1);
            add1(recipes, "villager", "Mason: 12 quartz -> 1 emerald", "quartz", 12, "emerald", 1);
            add1(recipes, "villager", "Mason: 1 emerald -> 10 brick", "emerald", 1, "brick", 10);
            add1(recipes, "villager", "Mason: 1 emerald -> 1 quartz_block",
                    "emerald", 1, "quartz_block", 1);
            add1(recipes, "villager", "Smith: 15 coal -> 1 emerald", "coal", 15, "emerald", 1);
            add1(recipes, "villager", "Smith: 4 iron_ingot -> 1 emerald", "iron_ingot", 4, "emerald", 1);
            add1(recipes, "villager", "Cleric: 32 rotten_flesh -> 1 emerald",
                    "rotten_flesh", 32, "emerald", 1);
            add1(recipes, "villager", "Cleric: 3 gold_ingot -> 1 emerald",
                    "gold_ingot", 3, "emerald", 1);
            add1(recipes, "villager", "Cleric: 1 emerald -> 2 redstone", "emerald", 1, "redstone", 2);
            add1(recipes, "villager", "Cleric: 1 emerald -> 1 lapis_lazuli",
                    "emerald", 1, "lapis_lazuli", 1);
            add1(recipes, "villager", "Cleric: 4 emerald -> 1 glowstone", "emerald", 4, "glowstone", 1);
            add1(recipes, "villager", "Cleric: 5 emerald -> 1 ender_pearl",
                    "emerald", 5, "ender_pearl", 1);
            add1(recipes, "villager", "Shepherd: 18 white_wool -> 1 emerald",
                    "white_wool", 18, "emerald", 1);
            add1(recipes, "villager", "Butcher: 14 chicken -> 1 emerald",
                    "chicken", 14, "emerald", 1);
            add1(recipes, "villager", "Butcher: 7 porkchop -> 1 emerald",
                    "porkchop", 7, "emerald", 1);
            add1(recipes, "villager", "Butcher: 10 beef -> 1 emerald", "beef", 10, "emerald", 1);
            add1(recipes, "villager", "Butcher: 10 dried_kelp_block -> 1 emerald",
                    "dried_kelp_block", 10, "emerald", 1);
            add1(recipes, "villager", "Fisherman: 20 string -> 1 emerald", "string", 20, "emerald", 1);
            add1(recipes, "villager", "Fisherman: 15 cod -> 1 emerald", "cod", 15, "emerald", 1);
            add1(recipes, "villager", "Fisherman: 13 salmon -> 1 emerald", "salmon", 13, "emerald", 1);
        }

        // Returns the ArrayList built here. If a caller removes or inserts entries, an id's number
        // no longer matches the recipe's position.
        return recipes;
    }
}
