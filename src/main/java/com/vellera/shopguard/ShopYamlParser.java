/*
 * Turns shop configuration YAML into a list of ShopModels.ShopSlot rows by scanning lines rather
 * than building a YAML tree. parseYamlText keeps a stack of open keys ordered by indentation and
 * one SlotBuilder for the slot being read. A key with no value whose parent is items: opens a
 * slot, and any later line at or left of that slot's column, or the end of text, hands the builder
 * to flush. Lines inside a slot are routed by their key path below the slot key into base fields,
 * prices or applyQualifierKeyValue, while block-list items go to the enchantment, potion or
 * command collectors. flush then folds the collected qualifiers into an item id, a label and
 * per-unit prices, using small quote-aware helpers for comments, key splitting, numbers and inline
 * flow lists and maps.
 */
package com.vellera.shopguard;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Parses shop YAML files into {@link ShopModels.ShopSlot} rows.
 *
 * <p>This is not a full YAML parser: it walks the text line by line, tracks open keys by
 * indentation and collects the fields of every slot found directly below an {@code items:} key.
 * Qualifiers such as custom model data, enchantments, potions or nbt are appended to the item id
 * as {@code key=value} parts joined by {@code &}.
 */
public final class ShopYamlParser {

    /**
     * Only static methods are used; the private constructor keeps the class from being
     * instantiated.
     */
    private ShopYamlParser() {
    }

    // ------------------------------------------------------------------ scanner state

    /** One open ancestor key on the indentation stack. */
    private static final class Frame {
        /**
         * Column of the key's line, where a tab counts as two; it decides which frames a later
         * line pops and which frames sit below the slot.
         */
        final int indent;
        final String key;       // original-case key (only used for the slot path)
        final String keyLower;  // lowercased key (used for all matching)
        Frame(int indent, String key, String keyLower) {
            this.indent = indent;
            this.key = key;
            this.keyLower = keyLower;
        }
    }

    /** A split key/value line. {@code rawKeyPart} is the verbatim key text (quotes included). */
    private static final class KeyVal {
        /**
         * Key text before the splitting colon, trimmed but still quoted; rawValPart keeps
         * everything after the colon, including leading spaces and any trailing comment.
         */
        final String rawKeyPart;
        final String rawValPart;
        KeyVal(String rawKeyPart, String rawValPart) {
            this.rawKeyPart = rawKeyPart;
            this.rawValPart = rawValPart;
        }
    }

    /** Mutable accumulator for one shop slot. */
    private static final class SlotBuilder {
        /**
         * Column of the slot's own key; every line indented further belongs to this slot, and any
         * key or list item at this column or less ends it.
         */
        final int slotIndent;
        /**
         * Dotted path of original-case keys from the outermost open key down to the slot key, for
         * example shop.items.diamond.
         */
        final String slotPath;
        boolean skipSlot;             // root type: is set and is not item
        String rawMaterial;           // material: (or root item:)
        String displayName;           // name:/displayname:
        double stackSize = 1.0;       // stack-size:/amount:/quantity:
        /**
         * Last parsed buy and sell values, possibly zero or negative; flush passes them on as
         * given but derives unit prices only from positive ones.
         */
        Double buyRaw;
        Double sellRaw;
        /**
         * Set once a buy or sell price appears directly under the slot key, so a price nested
         * under item: can no longer replace it while a later root price still can.
         */
        boolean hasRootBuy;
        boolean hasRootSell;
        String cmd;                   // custom model data
        String dmg;                   // damage
        final Set<String> enchSet = new TreeSet<>();   // enchantment specs, name or name:level
        boolean hasExec;              // exec
        String glow;                  // glow
        String mob;                   // mob
        final Map<String, String> nbtEntries = new TreeMap<>();  // nbt qualifier key -> value
        final Set<String> potionSet = new TreeSet<>();  // potion types
        String potionMapType;            // type from a potion map, before extended/upgraded suffixes
        boolean potionMapExtended;
        boolean potionMapUpgraded;
        String skull;                 // skull

        SlotBuilder(int slotIndent, String slotPath) {
            this.slotIndent = slotIndent;
            this.slotPath = slotPath;
        }

        // Adds one enchantment spec, either a plain name or name:level.
        void addEnchantmentSpec(String spec) {
            if (spec == null) {
                return;
            }
            String s = stripQuotes(stripInlineComment(spec)).trim();
            if (isYamlEmptyScalar(s)) {
                return;
            }
            int colon = s.lastIndexOf(':');
            if (colon > 0) {
                String key = stripQuotes(s.substring(0, colon)).trim().toLowerCase(Locale.ROOT);
                String val = stripQuotes(s.substring(colon + 1)).trim().toLowerCase(Locale.ROOT);
                if (!key.isEmpty()) {
                    enchSet.add(val.isEmpty() ? key : key + ":" + val);
                }
            } else {
                String key = s.toLowerCase(Locale.ROOT);
                if (!key.isEmpty()) {
                    enchSet.add(key);
                }
            }
        }

        // Scalar or list potion tokens: drop null-like noise, collect into potionSet.
        void addPotionToken(String token) {
            if (token == null) {
                return;
            }
            String s = stripQuotes(token).trim().toLowerCase(Locale.ROOT);
            if (isYamlEmptyScalar(s)) {
                return;
            }
            // Lowercased and held in a sorted set, so "Speed" and "speed" count once and list
            // order does not matter.
            potionSet.add(s);
        }

        // Applies one field of a potion map (type, extended, upgraded, level).
        void applyPotionSubfield(String keyLower, String keyRawVal) {
            // Null raw values become empty and are skipped like other null-like scalars, so a
            // field written as extended: ~ leaves the flags untouched.
            String v = stripQuotes(stripInlineComment(keyRawVal != null ? keyRawVal : "")).trim();
            if (isYamlEmptyScalar(v)) {
                return;
            }
            if ("type".equals(keyLower) || "potion-type".equals(keyLower) || "potiontype".equals(keyLower)) {
                potionMapType = v.toLowerCase(Locale.ROOT);
            } else if ("extended".equals(keyLower)) {
                // Flags only ever switch on; a later false never clears one set by an earlier
                // true.
                if ("true".equalsIgnoreCase(v)) {
                    potionMapExtended = true;
                }
            } else if ("upgraded".equals(keyLower)) {
                if ("true".equalsIgnoreCase(v)) {
                    potionMapUpgraded = true;
                }
            } else if ("level".equals(keyLower)) {
                // Level is read as a number, so both 2 and 2.0 mark the potion upgraded; level 1
                // or 3 changes nothing.
                Double lv = parseNumber(keyRawVal);
                if ((lv != null && Math.abs(lv - 2.0) < 1e-9) || "2".equals(v)) {
                    potionMapUpgraded = true;
                }
            }
        }
    }

    // ------------------------------------------------------------------ scalar helpers

    // True when the YAML scalar is null, empty, null-like or an empty flow collection
    // (so we never emit ench=[] etc.).
    private static boolean isYamlEmptyScalar(String t) {
        // Example: "", "NULL", "~", "[]" and "{}" all count as empty, while "0" or "false" do not.
        if (t == null || t.isEmpty()) {
            return true;
        }
        return "null".equalsIgnoreCase(t) || "~".equals(t) || "[]".equals(t) || "{}".equals(t);
    }

    /** Removes one pair of matching surrounding {@code "} or {@code '} quotes, without unescaping. */
    private static String stripQuotes(String s) {
        // Trims first, so " 'stone' " becomes stone; a lone quote or a mismatched pair is returned
        // unchanged apart from trimming.
        String t = s.trim();
        if (t.length() >= 2) {
            char a = t.charAt(0);
            char b = t.charAt(t.length() - 1);
            if (a == '"' && b == '"' || a == '\'' && b == '\'') {
                return t.substring(1, t.length() - 1);
            }
        }
        return t;
    }

    /** Strips a {@code #} comment outside quotes that is preceded by whitespace or starts the line. */
    private static String stripInlineComment(String s) {
        // Tracks quote state so a # inside a quoted string is kept; a backslash inside double
        // quotes skips the next character, and a doubled '' inside single quotes stays within the
        // quote.
        boolean inSingle = false;
        boolean inDouble = false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && inDouble) {
                i++;
                continue;
            }
            if (ch == '\'' && !inDouble) {
                if (inSingle && i + 1 < s.length() && s.charAt(i + 1) == '\'') {
                    i++;
                    continue;
                }
                inSingle = !inSingle;
                continue;
            }
            if (ch == '"' && !inSingle) {
                inDouble = !inDouble;
                continue;
            }
            if (ch == '#' && !inSingle && !inDouble) {
                // A # glued to a word is text: "red#1" stays whole while "red #1" becomes red. If
                // a quote never closes, no comment is found and the whole trimmed string is
                // returned.
                if (i == 0 || Character.isWhitespace(s.charAt(i - 1))) {
                    return s.substring(0, i).trim();
                }
            }
        }
        return s.trim();
    }

    /**
     * Splits at the first unquoted colon that is followed by end of line or whitespace. If there is
     * none, the first unquoted colon is used instead; without any colon the result is null.
     */
    private static KeyVal splitYamlKeyValue(String line) {
        // Uses the same quote rules as stripInlineComment; a # comment stops the scan so colons
        // inside it are never used as split points.
        boolean inSingle = false;
        boolean inDouble = false;
        // Records the first unquoted colon, kept as the fallback split point.
        int firstColon = -1;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == '\\' && inDouble) {
                i++;
                continue;
            }
            if (ch == '\'' && !inDouble) {
                if (inSingle && i + 1 < line.length() && line.charAt(i + 1) == '\'') {
                    i++;
                } else {
                    inSingle = !inSingle;
                }
                continue;
            }
            if (ch == '"' && !inSingle) {
                inDouble = !inDouble;
                continue;
            }
            if (ch == '#' && !inSingle && !inDouble) {
                if (i == 0 || Character.isWhitespace(line.charAt(i - 1))) {
                    break;
                }
            }
            if (ch == ':' && !inSingle && !inDouble) {
                if (firstColon == -1) {
                    firstColon = i;
                }
                // Example: "material: minecraft:stone" splits at the first colon because a space
                // follows it, giving value " minecraft:stone"; "item:minecraft:stone" has no such
                // colon and falls back to the first one, giving key item and value
                // minecraft:stone.
                if (i == line.length() - 1 || Character.isWhitespace(line.charAt(i + 1))) {
                    String key = line.substring(0, i).trim();
                    if (key.isEmpty()) {
                        return null;
                    }
                    return new KeyVal(key, line.substring(i + 1));
                }
            }
        }
        // A colon at index zero leaves no key, so such lines yield null just like lines without
        // any colon.
        if (firstColon > 0) {
            String key = line.substring(0, firstColon).trim();
            if (key.isEmpty()) {
                return null;
            }
            return new KeyVal(key, line.substring(firstColon + 1));
        }
        return null;
    }

    /**
     * Strips the inline comment, then quotes, and parses a finite double.
     * Returns null for null/empty/null-like/unparseable input.
     */
    private static Double parseNumber(String raw) {
        // Example: "12.5 # each" and "'12.5'" both give 12.5; "abc" gives null, and "NaN" or
        // "Infinity" also give null because they parse but are not finite.
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        String value = stripQuotes(stripInlineComment(raw)).trim();
        if (value.isEmpty() || "null".equalsIgnoreCase(value) || "~".equals(value)) {
            return null;
        }
        try {
            double v = Double.parseDouble(value);
            if (Double.isFinite(v)) {
                return v;
            }
        } catch (NumberFormatException ignored) {
            return null;
        }
        return null;
    }

    /** Formats a number without a fraction when integral, else without trailing zeros (used for {@code dmg}). */
    private static String fmtCleanNumber(double val) {
        // Integral values below 1e15 print through long, so 3.0 gives "3" and 1e3 gives "1000";
        // others go through BigDecimal, so 2.50 gives "2.5" without exponent notation. The bound
        // keeps the cast within the range where a double still holds whole numbers exactly.
        if (Math.abs(val - Math.rint(val)) < 1e-9 && Math.abs(val) < 1e15) {
            return String.valueOf((long) Math.rint(val));
        }
        return BigDecimal.valueOf(val).stripTrailingZeros().toPlainString();
    }

    // ------------------------------------------------------------------ flow-style helpers

    /** Parses an inline {@code [a, b]} list or a bare scalar. */
    private static List<String> parseFlowListOrScalar(String rawVal) {
        // Example: "[sharpness, 'a, b', ~]" yields sharpness and "a, b", the quoted comma staying
        // inside its element and ~ being dropped; a bare sharpness yields a one-element list, and
        // "[]" or null an empty one.
        String trimmed = stripInlineComment(rawVal != null ? rawVal : "").trim();
        if (trimmed.isEmpty()) {
            return Collections.emptyList();
        }
        if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
            String inner = trimmed.substring(1, trimmed.length() - 1).trim();
            if (inner.isEmpty()) {
                return Collections.emptyList();
            }
            List<String> vals = new ArrayList<>();
            StringBuilder current = new StringBuilder();
            boolean inSingle = false;
            boolean inDouble = false;
            for (int i = 0; i < inner.length(); i++) {
                char ch = inner.charAt(i);
                // Quote characters are kept in the element text here and removed per element by
                // stripQuotes at each comma and at the end.
                if (ch == '\\' && inDouble) {
                    current.append(ch);
                    if (i + 1 < inner.length()) {
                        current.append(inner.charAt(i + 1));
                    }
                    i++;
                    continue;
                }
                if (ch == '\'' && !inDouble) {
                    inSingle = !inSingle;
                    current.append(ch);
                    continue;
                }
                if (ch == '"' && !inSingle) {
                    inDouble = !inDouble;
                    current.append(ch);
                    continue;
                }
                if (ch == ',' && !inSingle && !inDouble) {
                    String v = stripQuotes(current.toString()).trim();
                    if (!isYamlEmptyScalar(v)) {
                        vals.add(v);
                    }
                    current.setLength(0);
                    continue;
                }
                current.append(ch);
            }
            String tail = stripQuotes(current.toString()).trim();
            if (!isYamlEmptyScalar(tail)) {
                vals.add(tail);
            }
            return vals;
        }
        String scalar = stripQuotes(trimmed).trim();
        if (isYamlEmptyScalar(scalar)) {
            return Collections.emptyList();
        }
        return Collections.singletonList(scalar);
    }

    /** Parses an inline {@code {k: v, ...}} map; null when the value is not a flow map. */
    private static List<String[]> parseFlowMap(String rawVal) {
        // Returns null rather than an empty list when the value is not wrapped in braces, which
        // lets callers fall back to list or scalar parsing; "{}" returns an empty list instead.
        String trimmed = stripInlineComment(rawVal != null ? rawVal : "").trim();
        if (!trimmed.startsWith("{") || !trimmed.endsWith("}")) {
            return null;
        }
        String inner = trimmed.substring(1, trimmed.length() - 1).trim();
        List<String[]> pairs = new ArrayList<>();
        if (inner.isEmpty()) {
            return pairs;
        }
        StringBuilder current = new StringBuilder();
        boolean inSingle = false;
        boolean inDouble = false;
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < inner.length(); i++) {
            char ch = inner.charAt(i);
            if (ch == '\\' && inDouble) {
                current.append(ch);
                if (i + 1 < inner.length()) {
                    current.append(inner.charAt(i + 1));
                }
                i++;
                continue;
            }
            if (ch == '\'' && !inDouble) {
                inSingle = !inSingle;
                current.append(ch);
                continue;
            }
            if (ch == '"' && !inSingle) {
                inDouble = !inDouble;
                current.append(ch);
                continue;
            }
            if (ch == ',' && !inSingle && !inDouble) {
                parts.add(current.toString());
                current.setLength(0);
                continue;
            }
            current.append(ch);
        }
        parts.add(current.toString());
        // Each comma-separated part is split like a normal key line, and parts without a colon or
        // with an empty key are dropped. Example: "{type: Speed, upgraded: true}" gives [type,
        // Speed] and [upgraded, true], with keys lowercased and values keeping their case.
        for (String part : parts) {
            KeyVal sub = splitYamlKeyValue(part.trim());
            if (sub != null) {
                String subKey = stripQuotes(sub.rawKeyPart).trim().toLowerCase(Locale.ROOT);
                String subVal = stripQuotes(stripInlineComment(sub.rawValPart)).trim();
                if (!subKey.isEmpty()) {
                    pairs.add(new String[]{subKey, subVal});
                }
            }
        }
        return pairs;
    }

    // ------------------------------------------------------------------ key classification

    private static boolean isEnchKey(String key) {
        return "enchantments".equals(key) || "stored-enchantments".equals(key);
    }

    private static boolean isPotionListKey(String key) {
        return "potiontypes".equals(key) || "potion-types".equals(key);
    }

    private static boolean isPotionScalarKey(String key) {
        return "potion-type".equals(key) || "potiontype".equals(key) || "base-potion-data".equals(key);
    }

    private static boolean isExecKey(String key) {
        return "commands".equals(key) || "buy-commands".equals(key) || "sell-commands".equals(key);
    }

    private static boolean isNbtKey(String key) {
        return "nbt".equals(key) || "nbt-data".equals(key) || "components".equals(key)
                || "item-tag".equals(key) || "firework-power".equals(key)
                || "ominous-strength".equals(key)
                || "goat-horn-instrument".equals(key) || "trim-pattern".equals(key) || "trim-material".equals(key)
                || "armor-color".equals(key) || "dye-color".equals(key);
    }

    /** Lowercased keys of the open frames nested below the slot's key. */
    private static List<String> buildRelPath(Deque<Frame> stack, int slotIndent) {
        // ArrayDeque iterates from the oldest frame, so the list runs outermost first: inside
        // item: then enchantments: it is [item, enchantments]. The slot's own frame sits at
        // slotIndent and is left out.
        List<String> path = new ArrayList<>(4);
        for (Frame frame : stack) {
            if (frame.indent > slotIndent) {
                path.add(frame.keyLower);
            }
        }
        return path;
    }

    // ------------------------------------------------------------------ qualifier application

    /** Apply one qualifier key/value to the slot builder. */
    private static void applyQualifierKeyValue(SlotBuilder b, String keyLower, String rawVal) {
        // rawVal arrives with its inline comment already removed by parseYamlText; v is the
        // unquoted form used for the plain scalar qualifiers.
        String v = stripQuotes(rawVal).trim();
        if ("custom-model-data".equals(keyLower) || "custommodeldata".equals(keyLower)
                || "model-data".equals(keyLower) || "custom_model_data".equals(keyLower)) {
            if (!isYamlEmptyScalar(v)) {
                b.cmd = v.toLowerCase(Locale.ROOT);
            }
        } else if ("damage".equals(keyLower) || "durability".equals(keyLower)) {
            Double d = parseNumber(rawVal);
            // Only positive damage is kept, so damage: 0 adds no dmg component, and 3.0 is stored
            // as "3".
            if (d != null && d > 0) {
                b.dmg = fmtCleanNumber(d);
            }
        } else if (isEnchKey(keyLower) && !rawVal.isEmpty()) {
            // Accepts a flow map such as {sharpness: 5}, a flow list such as [sharpness:5,
            // unbreaking] or a single scalar; block forms are collected in parseYamlText instead.
            List<String[]> mapVals = parseFlowMap(rawVal);
            if (mapVals != null) {
                for (String[] kv : mapVals) {
                    b.addEnchantmentSpec(kv[1].isEmpty() ? kv[0] : kv[0] + ":" + kv[1]);
                }
            } else {
                for (String scalarVal : parseFlowListOrScalar(rawVal)) {
                    b.addEnchantmentSpec(scalarVal);
                }
            }
        } else if (isExecKey(keyLower) && !rawVal.isEmpty()) {
            // exec is set if at least one command token survives
            if (!parseFlowListOrScalar(rawVal).isEmpty()) {
                b.hasExec = true;
            }
        } else if ("glow".equals(keyLower) || "glowing".equals(keyLower)) {
            // Only a true value sets glow; false or any other text leaves it unset rather than
            // clearing it.
            if ("true".equalsIgnoreCase(v)) {
                b.glow = "1";
            }
        } else if ("spawner-type".equals(keyLower) || "spawnertype".equals(keyLower)
                || "entity-type".equals(keyLower) || "entitytype".equals(keyLower)
                || "entity".equals(keyLower) || "mob".equals(keyLower)
                || "mob-type".equals(keyLower) || "mobtype".equals(keyLower)) {
            String mobVal = v.toLowerCase(Locale.ROOT);
            // Boolean-looking values are rejected, so a switch such as mob: true is never taken as
            // a mob name.
            if (!isYamlEmptyScalar(mobVal) && !"true".equals(mobVal) && !"false".equals(mobVal)) {
                b.mob = mobVal;
            }
        } else if (isNbtKey(keyLower)) {
            if (!isYamlEmptyScalar(v)) {
                // Whitespace runs collapse to one space and the text is lowercased; the map is
                // keyed by the qualifier key, so a later line with the same key replaces the
                // earlier value.
                String nbtVal = v.replaceAll("\\s+", " ").trim().toLowerCase(Locale.ROOT);
                if (!nbtVal.isEmpty()) {
                    b.nbtEntries.put(keyLower, nbtVal);
                }
            }
        } else if (isPotionScalarKey(keyLower) || "potion".equals(keyLower)) {
            if (!rawVal.isEmpty()) {
                // A flow map is read as potion sub-fields (type, extended, upgraded, level);
                // anything else is read as potion tokens.
                List<String[]> mapVals = parseFlowMap(rawVal);
                if (mapVals != null) {
                    for (String[] sf : mapVals) {
                        b.applyPotionSubfield(sf[0], sf[1]);
                    }
                } else {
                    for (String tok : parseFlowListOrScalar(rawVal)) {
                        b.addPotionToken(tok);
                    }
                }
            }
        } else if (isPotionListKey(keyLower) && !rawVal.isEmpty()) {
            for (String tok : parseFlowListOrScalar(rawVal)) {
                b.addPotionToken(tok);
            }
        } else if (("skull-owner".equals(keyLower) || "skullowner".equals(keyLower)
                || "head-texture".equals(keyLower) || "skulldata".equals(keyLower)
                || "player-head".equals(keyLower))) {
            if (!isYamlEmptyScalar(v)) {
                b.skull = v.toLowerCase(Locale.ROOT);
            }
        }
        // unknown keys are ignored
    }

    // ------------------------------------------------------------------ slot flush / build

    /**
     * Build the item id + label for a finished slot and append it to {@code out}.
     */
    private static void flush(String sourcePath, SlotBuilder b, List<ShopModels.ShopSlot> out) {
        // Slots marked with a non-item type, slots without a material and materials that normalize
        // to an empty id produce no row.
        if (b == null || b.skipSlot) {
            return;
        }
        if (b.rawMaterial == null || b.rawMaterial.isEmpty()) {
            return;
        }

        String baseId = McRecipes.normalizeItemId(b.rawMaterial);
        if (baseId.isEmpty()) {
            return;
        }

        // The map-form potion becomes one token: type speed with extended true gives
        // speed_extended, and with both flags speed_extended_upgraded. It joins any list-form
        // tokens in the sorted potionSet.
        if (b.potionMapType != null && !b.potionMapType.isEmpty()) {
            String token = b.potionMapType;
            if (b.potionMapExtended) {
                token += "_extended";
            }
            if (b.potionMapUpgraded) {
                token += "_upgraded";
            }
            b.potionSet.add(token);
        }

        // Insertion order fixes the component order in the id (cmd, dmg, ench, exec, glow, mob,
        // nbt, potion, skull), so the same qualifiers always build the same id.
        Map<String, String> components = new LinkedHashMap<>();
        if (b.cmd != null && !b.cmd.isEmpty()) {
            components.put("cmd", b.cmd);
        }
        if (b.dmg != null && !b.dmg.isEmpty()) {
            components.put("dmg", b.dmg);
        }
        if (!b.enchSet.isEmpty()) {
            components.put("ench", String.join(",", b.enchSet));
        }
        if (b.hasExec) {
            components.put("exec", "1");
        }
        if (b.glow != null && !b.glow.isEmpty()) {
            components.put("glow", b.glow);
        }
        if (b.mob != null && !b.mob.isEmpty()) {
            components.put("mob", b.mob);
        }
        if (!b.nbtEntries.isEmpty()) {
            // A single nbt entry contributes only its value; several become sorted key:value
            // pairs, for example dye-color:red,firework-power:2.
            if (b.nbtEntries.size() == 1) {
                components.put("nbt", b.nbtEntries.values().iterator().next());
            } else {
                List<String> pairs = new ArrayList<>(b.nbtEntries.size());
                for (Map.Entry<String, String> e : b.nbtEntries.entrySet()) {
                    pairs.add(e.getKey() + ":" + e.getValue());
                }
                Collections.sort(pairs);
                components.put("nbt", String.join(",", pairs));
            }
        }
        if (!b.potionSet.isEmpty()) {
            components.put("potion", String.join(",", b.potionSet));
        }
        if (b.skull != null && !b.skull.isEmpty()) {
            components.put("skull", b.skull);
        }

        String itemId;
        String itemLabel;
        // Without qualifiers the id is the normalized base alone; otherwise it is base#k=v&k=v,
        // for example base#ench=sharpness:5,unbreaking:3&glow=1, and the fallback label appends
        // the same text in brackets to the raw material.
        if (components.isEmpty()) {
            itemId = baseId;
            itemLabel = (b.displayName != null && !b.displayName.isEmpty()) ? b.displayName : b.rawMaterial;
        } else {
            List<String> parts = new ArrayList<>(components.size());
            for (Map.Entry<String, String> e : components.entrySet()) {
                parts.add(e.getKey() + "=" + e.getValue());
            }
            String assembled = String.join("&", parts);
            itemId = baseId + "#" + assembled;
            itemLabel = (b.displayName != null && !b.displayName.isEmpty())
                    ? b.displayName : b.rawMaterial + " [" + assembled + "]";
        }

        // parseYamlText only stores positive sizes, so the 1.0 fallback is a guard. Unit prices
        // divide by the size: buy 64 with amount 16 gives a unit buy of 4.0.
        double stackSize = (b.stackSize > 0) ? b.stackSize : 1.0;
        // Zero or negative prices give null unit prices, while the raw values still go to the row
        // unchanged.
        Double buy = (b.buyRaw != null && b.buyRaw > 0) ? b.buyRaw : null;
        Double sell = (b.sellRaw != null && b.sellRaw > 0) ? b.sellRaw : null;
        Double unitBuy = (buy != null) ? (buy / stackSize) : null;
        Double unitSell = (sell != null) ? (sell / stackSize) : null;

        out.add(new ShopModels.ShopSlot(sourcePath, b.slotPath, b.rawMaterial, itemId, itemLabel,
                stackSize, b.buyRaw, b.sellRaw, unitBuy, unitSell));
    }

    // ------------------------------------------------------------------ public entry points

    /** Parse one YAML file from disk. */
    public static List<ShopModels.ShopSlot> parseYamlFile(Path path) throws IOException {
        // Reads the whole file as UTF-8 and records only the file name, not the full path, as the
        // source.
        String text = Files.readString(path, StandardCharsets.UTF_8);
        return parseYamlText(path.getFileName().toString(), text);
    }

    /**
     * Line-scan shop YAML text into slots.
     *
     * @param sourcePath the name recorded as the source on each slot row
     */
    public static List<ShopModels.ShopSlot> parseYamlText(String sourcePath, String text) {
        // Normalizing CRLF and lone CR first lets one split handle line endings from any platform;
        // the -1 limit keeps trailing empty lines, which are skipped below anyway.
        text = text.replace("\r\n", "\n").replace("\r", "\n");
        String[] rawLines = text.split("\n", -1);

        List<ShopModels.ShopSlot> out = new ArrayList<>();
        Deque<Frame> stack = new ArrayDeque<>();
        SlotBuilder current = null;

        for (String rawLine : rawLines) {
            String stripped = rawLine.trim();
            // Blank and full-line comment lines never touch the stack, so they cannot end a slot.
            if (stripped.isEmpty() || stripped.startsWith("#")) {
                continue;
            }
            // Counts leading spaces, with a tab worth two, as the nesting column.
            int indent = 0;
            for (int ci = 0; ci < rawLine.length(); ci++) {
                char ch = rawLine.charAt(ci);
                if (ch == ' ') {
                    indent += 1;
                } else if (ch == '\t') {
                    indent += 2;
                } else {
                    break;
                }
            }
            // A bare dash, or a dash followed by a space or tab, marks a block sequence item; "-5"
            // is not one.
            boolean isListItem = "-".equals(stripped) || stripped.startsWith("- ") || stripped.startsWith("-\t");

            if (isListItem) {
                // A sequence item may end the current slot, or add an entry under ench/potiontypes/commands.
                if (current != null && indent <= current.slotIndent) {
                    flush(sourcePath, current, out);
                    current = null;
                }
                // Pops only deeper frames, not equal ones, so when "enchantments:" is followed by
                // "- sharpness" at the same column, the enchantments frame stays open as the
                // list's owner.
                while (!stack.isEmpty() && stack.peekLast().indent > indent) {
                    stack.removeLast();
                }

                // Items count only when their owner key sits directly below the slot or directly
                // below its item: map; deeper lists are ignored. Example: under item: then
                // enchantments:, the path [item, enchantments] makes enchantments the owner.
                if (current != null && indent > current.slotIndent) {
                    List<String> relPath = buildRelPath(stack, current.slotIndent);
                    String afterDash = stripped.length() > 1 ? stripInlineComment(stripped.substring(1).trim()) : "";
                    String afterDashVal = stripQuotes(afterDash).trim();
                    if (!isYamlEmptyScalar(afterDashVal)) {
                        String listOwnerKey = null;
                        if (relPath.size() == 1) {
                            listOwnerKey = relPath.get(0);
                        } else if (relPath.size() == 2 && "item".equals(relPath.get(0))) {
                            listOwnerKey = relPath.get(1);
                        }
                        if (listOwnerKey != null) {
                            if (isEnchKey(listOwnerKey)) {
                                // The enchantment collector gets the text with quotes intact
                                // because it strips them itself before splitting name and level.
                                current.addEnchantmentSpec(afterDash);
                            } else if (isPotionListKey(listOwnerKey)) {
                                current.addPotionToken(afterDashVal);
                            } else if (isExecKey(listOwnerKey)) {
                                // any non-empty command item sets exec
                                current.hasExec = true;
                            }
                        }
                    }
                }
                // List items never push a frame, so they cannot become parents of later lines.
                continue;
            }

            // Lines without a usable colon, such as plain continuation text, are skipped without
            // changing the stack.
            KeyVal kv = splitYamlKeyValue(stripped);
            if (kv == null) {
                continue;
            }
            String key = stripQuotes(kv.rawKeyPart);
            if (key.isEmpty()) {
                continue;
            }
            String keyLower = key.toLowerCase(Locale.ROOT);
            String rawVal = stripInlineComment(kv.rawValPart);

            // Frames at the same or a deeper column are siblings or their children, so they are
            // closed before this line's own frame is pushed.
            while (!stack.isEmpty() && stack.peekLast().indent >= indent) {
                stack.removeLast();
            }

            // Flushing happens before the items: check, so a sibling slot key right after a slot
            // first ends that slot and can then open its own.
            if (current != null && indent <= current.slotIndent) {
                flush(sourcePath, current, out);
                current = null;
            }

            Frame immediateParent = stack.peekLast();
            // An empty parent key at the top level keeps the items: test false for root keys.
            String parentKey = (immediateParent != null) ? immediateParent.keyLower : "";

            // A key with no value directly under items: starts a new slot
            if (current == null && "items".equals(parentKey) && rawVal.isEmpty()) {
                StringBuilder path = new StringBuilder();
                // The parent items frame is always on the stack here, so the path never starts
                // with a dot: shop, items and diamond give shop.items.diamond.
                for (Frame fr : stack) {
                    if (path.length() > 0) {
                        path.append('.');
                    }
                    path.append(fr.key);
                }
                current = new SlotBuilder(indent, path + "." + key);
                // The slot key's own frame is pushed so its children find their parent;
                // buildRelPath later leaves it out by column.
                stack.addLast(new Frame(indent, key, keyLower));
                continue;
            }

            if (current != null && indent > current.slotIndent) {
                List<String> relPath = buildRelPath(stack, current.slotIndent);
                // isRoot means the key sits directly under the slot key; isItemDict means it sits
                // under the slot's item: map, which is read like the root except for the type
                // check, the item key and root price priority.
                boolean isRoot = relPath.isEmpty();
                boolean isItemDict = relPath.size() == 1 && "item".equals(relPath.get(0));
                String cleanVal = stripQuotes(rawVal).trim();

                // Only a root type decides skipping; type: item or an empty type keeps the slot.
                // Type matches no branch below, so it reaches applyQualifierKeyValue and is
                // ignored there.
                if (isRoot && "type".equals(keyLower) && !cleanVal.isEmpty() && !"item".equalsIgnoreCase(cleanVal)) {
                    current.skipSlot = true;
                }

                // Deeper keys are read only as entries of an enchantments or potion map owned at
                // the root or under item:; anything else deeper is ignored. Example: enchantments:
                // followed by sharpness: 5 adds sharpness:5.
                if (!isRoot && !isItemDict) {
                    String dictOwnerKey = null;
                    if (relPath.size() == 1) {
                        dictOwnerKey = relPath.get(0);
                    } else if (relPath.size() == 2 && "item".equals(relPath.get(0))) {
                        dictOwnerKey = relPath.get(1);
                    }
                    // An entry without a value, such as the opener of a further nested map, is
                    // skipped.
                    if (dictOwnerKey != null && !rawVal.isEmpty()) {
                        if (isEnchKey(dictOwnerKey)) {
                            // enchantments:/stored-enchantments: name: level (flat map form)
                            String spec = cleanVal.isEmpty() ? key : key + ":" + cleanVal;
                            current.addEnchantmentSpec(spec);
                        } else if ("potion".equals(dictOwnerKey) || "base-potion-data".equals(dictOwnerKey)) {
                            current.applyPotionSubfield(keyLower, rawVal);
                        }
                    }
                } else if ("material".equals(keyLower) || (isRoot && "item".equals(keyLower))) {
                    if (!isYamlEmptyScalar(cleanVal)) {
                        current.rawMaterial = cleanVal;
                    }
                } else if ("name".equals(keyLower) || "displayname".equals(keyLower) || "display-name".equals(keyLower)) {
                    if (!isYamlEmptyScalar(cleanVal)) {
                        current.displayName = cleanVal;  // cleanVal already trims quotes/whitespace
                    }
                } else if ("stack-size".equals(keyLower) || "stack_size".equals(keyLower) || "amount".equals(keyLower)
                        || "quantity".equals(keyLower)) {
                    // A non-positive or unparsable amount leaves the default of 1.0.
                    Double size = parseNumber(rawVal);
                    if (size != null && size > 0) {
                        current.stackSize = size;
                    }
                } else if ("buy".equals(keyLower) || "buyprice".equals(keyLower) || "buy-price".equals(keyLower)) {
                    Double n = parseNumber(rawVal);
                    if (n != null) {
                        // Example: item: with buy: 10 followed by a root buy: 5 gives 5, and a
                        // root buy: 5 followed by item: with buy: 10 also gives 5.
                        if (isRoot || !current.hasRootBuy) {
                            current.buyRaw = n;
                        }
                        if (isRoot) {
                            current.hasRootBuy = true;
                        }
                    }
                } else if ("sell".equals(keyLower) || "sellprice".equals(keyLower) || "sell-price".equals(keyLower)) {
                    Double n = parseNumber(rawVal);
                    if (n != null) {
                        if (isRoot || !current.hasRootSell) {
                            current.sellRaw = n;
                        }
                        if (isRoot) {
                            current.hasRootSell = true;
                        }
                    }
                } else {
                    // Remaining keys at the root or in the item map are treated as qualifiers.
                    applyQualifierKeyValue(current, keyLower, rawVal);
                }
            }

            // Every key line, with or without a value, is pushed so deeper lines find it as their
            // parent; the next line at this column pops it again.
            stack.addLast(new Frame(indent, key, keyLower));
        }

        // The last slot has no closing line, so it is flushed here; flush ignores a null builder
        // when no slot was open.
        flush(sourcePath, current, out);
        return out;
    }
}
