/*
 * Finds items whose cheapest acquisition cost is below the best price a shop pays for them.
 * scanDirectories collects YAML shop files and parses them into slots. analyzeSlots merges the
 * slots into per-item summaries and seeds each item's cost with its cheapest shop buy price. It
 * then keeps lowering costs through recipes until they stop falling. Every item whose best sell
 * price beats that cost by more than EPS becomes a finding, with steps rebuilt from the recorded
 * source of each cost, ranked by return and then by profit per unit.
 */
package com.vellera.shopguard;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ArbitrageEngine {
  /**
   * Minimum profit per unit for a finding; smaller margins are treated as rounding noise.
   */
  private static final double EPS = 1e-6;

  private ArbitrageEngine() {}

  /**
   * Records where an item's current lowest cost came from: a shop slot or a recipe. The
   * constructor used decides fromShop and which of slot or recipe is left null.
   */
  private static final class Provenance {
    final boolean fromShop;
    final double unitCost;
    final ShopModels.ShopSlot slot;
    final ShopModels.Recipe recipe;

    Provenance(double unitCost, ShopModels.ShopSlot slot) {
      this.fromShop = true;
      this.unitCost = unitCost;
      this.slot = slot;
      this.recipe = null;
    }

    Provenance(double unitCost, ShopModels.Recipe recipe) {
      this.fromShop = false;
      this.unitCost = unitCost;
      this.slot = null;
      this.recipe = recipe;
    }
  }

  /**
   * Non-finite values print as a dash, magnitudes below 1e-12 print as zero, and amounts of one or
   * more get two decimals.
   */
  public static String fmtMoney(double n) {
    if (!Double.isFinite(n)) return "-";
    double a = Math.abs(n);
    if (a < 1e-12) return "0.00";
    if (a >= 1.0) return String.format(Locale.ROOT, "%.2f", n);
    // Sub-unit amounts get enough decimals to show their leading significant digits.
    int digits = Math.min(8, Math.max(4, (int) (-Math.floor(Math.log10(a))) + 2));
    // For 0.000456, log10 is about -3.34 and its floor is -4, so digits is 6 and the text is
    // 0.000456; digits always stays between 4 and 8.
    String s = String.format(Locale.ROOT, "%." + digits + "f", n);
    // Trailing zeros and then a bare trailing point are stripped, so 0.05 formatted as 0.0500
    // comes out as 0.05.
    s = s.replaceAll("0+$", "");
    s = s.replaceAll("\\.$", "");
    return s;
  }

  /**
   * Values within 1e-4 of a whole number print as that integer, so 2.00003 prints 2; others get up
   * to three decimals with trailing zeros dropped, so 0.25 prints 0.25.
   */
  private static String fmtQty(double n) {
    if (Math.abs(n - Math.rint(n)) < 1e-4) return String.valueOf((long) Math.rint(n));
    String s = String.format(Locale.ROOT, "%.3f", n);
    s = s.replaceAll("0+$", "");
    s = s.replaceAll("\\.$", "");
    return s;
  }

  /**
   * Appends the buy and craft lines that produce qty units of key at its recorded cost. Inputs are
   * expanded before the craft line that consumes them, so lines read in the order they would be
   * carried out. An item with no provenance adds nothing.
   */
  private static void reconstructSteps(
      String key,
      double qty,
      Map<String, Provenance> prov,
      Set<String> visiting,
      List<String> steps) {
    Provenance p = prov.get(key);
    if (p == null) return;
    if (p.fromShop) {
      String origin = p.slot != null && p.slot.file != null ? " [" + p.slot.file + "]" : "";
      String line = "Buy " + fmtQty(qty) + "x " + key + " @ $" + fmtMoney(p.unitCost)
          + " = $" + fmtMoney(qty * p.unitCost) + origin;
      // Lines are deduplicated by exact text, so a purchase reached through two branches appears
      // once only when both quantities match.
      if (!steps.contains(line)) steps.add(line);
      return;
    }
    // visiting holds only the keys on the current path; meeting a key again there means the
    // recipes loop, so expansion stops with a marker line.
    if (visiting.contains(key)) {
      steps.add("[Cycle at " + key + "]");
      return;
    }
    // A fresh copy per call keeps sibling branches independent, so two inputs that share an
    // ingredient are not mistaken for a cycle.
    Set<String> next = new HashSet<>(visiting);
    next.add(key);
    ShopModels.Recipe r = p.recipe;
    // Fractional crafts are allowed: one unit from a recipe yielding 4 gives crafts 0.25, so an
    // input of 8 is listed as 2x.
    double crafts = qty / r.output.qty;
    for (ShopModels.Ingredient ing : r.inputs) {
      reconstructSteps(ing.item, ing.qty * crafts, prov, next, steps);
    }
    StringBuilder inTxt = new StringBuilder();
    for (int i = 0; i < r.inputs.size(); i++) {
      if (i > 0) inTxt.append(" + ");
      ShopModels.Ingredient ing = r.inputs.get(i);
      inTxt.append(fmtQty(ing.qty * crafts)).append("x ").append(ing.item);
    }
    // The step prefix is the label text before the first colon, or the recipe category when the
    // label has no colon.
    String kind = r.label.contains(":") ? r.label.substring(0, r.label.indexOf(':')) : r.category;
    String line = kind + ": " + inTxt + " -> " + fmtQty(qty) + "x " + r.output.item;
    if (!steps.contains(line)) steps.add(line);
  }

  /**
   * Each path may be a file, which is parsed whatever its extension, or a directory walked three
   * levels deep for .yml and .yaml files in any letter case. Missing or null paths are skipped
   * silently, while read and parse failures become warnings and the scan continues.
   */
  public static ShopModels.ScanReport scanDirectories(List<Path> paths, boolean villagerSupply) {
    long t0 = System.nanoTime();
    List<ShopModels.ShopSlot> slots = new ArrayList<>();
    List<String> warnings = new ArrayList<>();
    int filesScanned = 0;
    for (Path p : paths) {
      if (p == null || !Files.exists(p)) continue;
      List<Path> files = new ArrayList<>();
      if (Files.isRegularFile(p)) {
        files.add(p);
      } else {
        try {
          Files.walkFileTree(
              p,
              Set.of(),
              3,
              new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path f, BasicFileAttributes attrs) {
                  String n = f.getFileName().toString().toLowerCase(Locale.ROOT);
                  if (Files.isRegularFile(f) && (n.endsWith(".yml") || n.endsWith(".yaml"))) {
                    files.add(f);
                  }
                  return FileVisitResult.CONTINUE;
                }

                // A folder that cannot be opened becomes a warning, and the walk goes on with
                // its siblings.
                @Override
                public FileVisitResult visitFileFailed(Path f, IOException e) {
                  warnings.add("Failed to read directory " + f + ": " + e.getMessage());
                  return FileVisitResult.CONTINUE;
                }
              });
          // Sorting gives a stable file order, and so a stable slot order, from run to run.
          Collections.sort(files);
        } catch (IOException e) {
          warnings.add("Failed to read directory " + p + ": " + e.getMessage());
        }
      }
      for (Path f : files) {
        try {
          List<ShopModels.ShopSlot> parsed = ShopYamlParser.parseYamlFile(f);
          // Counted only after a successful parse, so files that fail are not in filesScanned.
          filesScanned++;
          slots.addAll(parsed);
        } catch (IOException e) {
          warnings.add("Failed to parse " + f.getFileName() + ": " + e.getMessage());
        }
      }
    }
    return analyzeSlots(slots, filesScanned, warnings, villagerSupply, t0);
  }

  public static ShopModels.ScanReport analyzeSlots(
      List<ShopModels.ShopSlot> slots,
      int filesScanned,
      List<String> warnings,
      boolean villagerSupply) {
    // Entry point for slots parsed elsewhere; the reported elapsed time covers analysis only.
    return analyzeSlots(slots, filesScanned, warnings, villagerSupply, System.nanoTime());
  }

  private static ShopModels.ScanReport analyzeSlots(
      List<ShopModels.ShopSlot> slots,
      int filesScanned,
      List<String> warnings,
      boolean villagerSupply,
      long t0) {
    List<ShopModels.Recipe> recipes = McRecipes.buildRecipes(villagerSupply);
    Map<String, ShopModels.ItemSummary> items = ShopModels.aggregateItems(slots);
    // Costs are tracked for every shop item plus every recipe input and output, so a chain can
    // pass through items no shop sells.
    Set<String> relevant = new LinkedHashSet<>(items.keySet());
    for (ShopModels.Recipe r : recipes) {
      for (ShopModels.Ingredient ing : r.inputs) relevant.add(ing.item);
      relevant.add(r.output.item);
    }
    Map<String, Double> minBuy = new HashMap<>(relevant.size() * 2);
    Map<String, Provenance> prov = new HashMap<>(relevant.size() * 2);
    for (String key : relevant) {
      ShopModels.ItemSummary it = items.get(key);
      if (it != null && Double.isFinite(it.minBuy)) {
        minBuy.put(key, it.minBuy);
        prov.put(key, new Provenance(it.minBuy, it.bestBuySlot));
      } else {
        // Items with no finite shop buy price start out unobtainable, with no provenance until a
        // recipe prices them.
        minBuy.put(key, Double.POSITIVE_INFINITY);
      }
    }
    // Repeatedly relax recipe costs until no output gets cheaper (bounded iteration count).
    int maxIter = Math.min(Math.max(relevant.size() + 5, 30), 250);
    // The cap is the item count plus 5, raised to at least 30 and limited to 250: for 10 items it
    // is 30, for 400 it is 250. A pass that changes nothing ends the loop early.
    for (int iter = 0; iter < maxIter; iter++) {
      boolean changed = false;
      for (ShopModels.Recipe r : recipes) {
        if (r.output.qty <= 0) continue;
        double inputCost = 0;
        boolean ok = true;
        for (ShopModels.Ingredient ing : r.inputs) {
          Double s = minBuy.get(ing.item);
          // A recipe is usable only when every input already has a finite cost; otherwise it is
          // retried on a later pass.
          if (s == null || !Double.isFinite(s)) {
            ok = false;
            break;
          }
          inputCost += ing.qty * s;
        }
        if (!ok) continue;
        double unitCost = inputCost / r.output.qty;
        double currentBest = minBuy.getOrDefault(r.output.item, Double.POSITIVE_INFINITY);
        // The 1e-9 margin stops floating-point noise from counting as an improvement and
        // prolonging the loop. A win replaces the provenance, so the rebuilt steps follow the
        // source of the final cost.
        if (unitCost < currentBest - 1e-9) {
          minBuy.put(r.output.item, unitCost);
          prov.put(r.output.item, new Provenance(unitCost, r));
          changed = true;
        }
      }
      if (!changed) break;
    }
    List<ShopModels.ExploitFinding> findings = new ArrayList<>();
    for (Map.Entry<String, ShopModels.ItemSummary> e : items.entrySet()) {
      String key = e.getKey();
      ShopModels.ItemSummary it = e.getValue();
      // Only items that some shop buys back qualify, and the cost must be positive and finite,
      // which also keeps the return division defined.
      if (it.maxSell <= 0) continue;
      double minCost = minBuy.getOrDefault(key, Double.POSITIVE_INFINITY);
      if (!Double.isFinite(minCost) || minCost <= 0) continue;
      double profit = it.maxSell - minCost;
      if (profit <= EPS) continue;
      // With minCost 2 and maxSell 3, profit is 1 and roi is 50.
      double roi = (profit / minCost) * 100.0;
      Provenance p = prov.get(key);
      // A direct flip means the cheapest source is a shop purchase rather than a crafting chain.
      boolean direct = p != null && p.fromShop;
      List<String> steps = new ArrayList<>();
      reconstructSteps(key, 1.0, prov, new HashSet<>(), steps);
      String sellFile = it.bestSellSlot != null ? it.bestSellSlot.file : "";
      steps.add("Sell 1x " + key + " @ $" + fmtMoney(it.maxSell)
          + (sellFile.isEmpty() ? "" : " [" + sellFile + "]"));
      findings.add(
          new ShopModels.ExploitFinding(
              key, sellFile, minCost, it.maxSell, profit, roi, direct, steps));
    }
    // Highest return comes first, with ties broken by higher profit per unit.
    findings.sort(
        Comparator.comparingDouble((ShopModels.ExploitFinding f) -> f.roiPct)
            .reversed()
            .thenComparing(
                Comparator.comparingDouble((ShopModels.ExploitFinding f) -> f.profitPerUnit)
                    .reversed()));
    long elapsed = (System.nanoTime() - t0) / 1_000_000L;
    // The collections are wrapped read-only. The cost map holds recipe-derived costs as well as
    // shop prices.
    return new ShopModels.ScanReport(
        filesScanned,
        slots.size(),
        items.size(),
        recipes.size(),
        elapsed,
        findings,
        warnings != null ? warnings : Collections.emptyList(),
        Collections.unmodifiableList(slots),
        Collections.unmodifiableMap(items),
        Collections.unmodifiableMap(minBuy));
  }
}
