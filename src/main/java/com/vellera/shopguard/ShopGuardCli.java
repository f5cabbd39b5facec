/*
 * Command-line front end that parses flags, runs a scan over the given paths, and prints either a
 * ranked text summary or one JSON document. main collects one or more --scan paths, the villager
 * flag, JSON mode and a result limit, then hands the paths and flag to
 * ArbitrageEngine.scanDirectories. Text mode prints a totals line and up to limit findings with
 * their steps. JSON mode serialises the whole report, including every slot, item summary and
 * finding, through toJson and its small number and string encoders.
 */
package com.vellera.shopguard;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ShopGuardCli {
  /**
   * Printed only at the end of a text-mode run that found at least one exploit.
   */
  private static final String DOCS_URL = "https://scanner-docs.example/checker";

  private ShopGuardCli() {}

  public static void main(String[] args) {
    List<Path> paths = new ArrayList<>();
    boolean villagerSupply = true;
    boolean jsonMode = false;
    int limit = 30;
    // Unknown arguments are ignored, and so is a --scan or --limit given last with no value after
    // it. --scan may repeat, each time adding a path.
    for (int i = 0; i < args.length; i++) {
      String a = args[i];
      if ("--scan".equals(a) && i + 1 < args.length) {
        paths.add(Paths.get(args[++i]));
      } else if ("--no-villager".equals(a)) {
        villagerSupply = false;
      } else if ("--json".equals(a)) {
        jsonMode = true;
      } else if ("--limit".equals(a) && i + 1 < args.length) {
        // A non-numeric value makes Integer.parseInt throw NumberFormatException, which ends the
        // program.
        limit = Integer.parseInt(args[++i]);
      }
    }
    // With no path the usage line is printed and the process exits with status 2.
    if (paths.isEmpty()) {
      System.out.println(
          "Usage: java -jar ShopGuardScanner-1.0.0.jar --scan <shops_dir> [--no-villager] [--limit 30] [--json]");
      System.exit(2);
    }
    ShopModels.ScanReport report = ArbitrageEngine.scanDirectories(paths, villagerSupply);
    // JSON mode prints nothing else, so the whole output parses as a single document.
    if (jsonMode) {
      System.out.println(toJson(report, villagerSupply));
      return;
    }
    System.out.printf(
        Locale.ROOT,
        "[ShopGuardScanner] Read-only scan complete in %dms | files=%d slots=%d items=%d recipes=%d exploits=%d%n",
        report.elapsedMs,
        report.filesScanned,
        report.slotsParsed,
        report.uniqueItems,
        report.recipesActive,
        report.exploits.size());
    if (report.exploits.isEmpty()) {
      System.out.println("[ShopGuardScanner] PASS: 0 infinite-money exploits detected.");
    } else {
      // A limit of zero or less shows every finding. With limit 30 and 45 findings, 30 are shown
      // and the trailer reports 15 more.
      int shown = limit <= 0 ? report.exploits.size() : Math.min(limit, report.exploits.size());
      for (int i = 0; i < shown; i++) {
        ShopModels.ExploitFinding f = report.exploits.get(i);
        // Each finding is labelled DIRECT or CHAIN from directFlip; amounts go through fmtMoney
        // and the return is shown to one decimal.
        System.out.printf(
            Locale.ROOT,
            "  #%d [%s] %s | minCost=$%s < sell=$%s | profit=+$%s (+%.1f%%)%n",
            i + 1,
            f.directFlip ? "DIRECT" : "CHAIN",
            f.targetItem,
            ArbitrageEngine.fmtMoney(f.minCost),
            ArbitrageEngine.fmtMoney(f.maxSell),
            ArbitrageEngine.fmtMoney(f.profitPerUnit),
            f.roiPct);
        // Steps are the buy, craft and sell lines built by the engine, printed in the order it
        // produced them.
        for (String s : f.steps) {
          System.out.println("      - " + s);
        }
      }
      if (report.exploits.size() > shown) {
        System.out.printf(
            Locale.ROOT,
            "  ... and %d more (re-run with --limit 0 or --json for full list).%n",
            report.exploits.size() - shown);
      }
      System.out.println(
          "[ShopGuardScanner] Docs & offline LP price auto-balancer: " + DOCS_URL);
    }
  }

  /**
   * Builds the JSON by hand with two-space indentation. Several values are written twice under
   * different keys, such as slotsParsed and slotCount, or minCost and acquisitionCost. Empty slot,
   * item and warning collections render with no inner line breaks, as [] or {}.
   */
  public static String toJson(ShopModels.ScanReport r, boolean villagerSupply) {
    StringBuilder sb = new StringBuilder(2048);
    sb.append("{\n");
    sb.append("  \"filesScanned\": ").append(r.filesScanned).append(",\n");
    sb.append("  \"slotsParsed\": ").append(r.slotsParsed).append(",\n");
    sb.append("  \"slotCount\": ").append(r.slotsParsed).append(",\n");
    sb.append("  \"uniqueItems\": ").append(r.uniqueItems).append(",\n");
    sb.append("  \"recipesActive\": ").append(r.recipesActive).append(",\n");
    sb.append("  \"activeRecipes\": ").append(r.recipesActive).append(",\n");
    // Echoes the flag passed in, not anything stored in the report.
    sb.append("  \"includeVillager\": ").append(villagerSupply).append(",\n");
    sb.append("  \"elapsedMs\": ").append(r.elapsedMs).append(",\n");
    sb.append("  \"exploitCount\": ").append(r.exploits.size()).append(",\n");
    sb.append("  \"slots\": [");
    if (r.slots != null && !r.slots.isEmpty()) {
      sb.append('\n');
      for (int i = 0; i < r.slots.size(); i++) {
        ShopModels.ShopSlot s = r.slots.get(i);
        if (i > 0) sb.append(",\n");
        sb.append("    {");
        sb.append("\"file\": ").append(jsonStr(s.file)).append(", ");
        sb.append("\"slotPath\": ").append(jsonStr(s.slotPath)).append(", ");
        sb.append("\"rawMaterial\": ").append(jsonStr(s.rawMaterial)).append(", ");
        sb.append("\"itemId\": ").append(jsonStr(s.itemId)).append(", ");
        sb.append("\"displayName\": ").append(jsonStr(s.displayName)).append(", ");
        sb.append("\"stackSize\": ").append(jsonNum(s.stackSize)).append(", ");
        sb.append("\"buyRaw\": ").append(jsonNullableNum(s.buyRaw)).append(", ");
        sb.append("\"sellRaw\": ").append(jsonNullableNum(s.sellRaw)).append(", ");
        sb.append("\"buyUnit\": ").append(jsonNullableNum(s.buyUnit)).append(", ");
        sb.append("\"sellUnit\": ").append(jsonNullableNum(s.sellUnit));
        sb.append('}');
      }
      sb.append("\n  ");
    }
    sb.append("],\n");
    sb.append("  \"items\": {");
    if (r.itemsMap != null && !r.itemsMap.isEmpty()) {
      sb.append('\n');
      int ii = 0;
      // Entry order follows the iteration order of the report's item map.
      for (Map.Entry<String, ShopModels.ItemSummary> e : r.itemsMap.entrySet()) {
        if (ii++ > 0) sb.append(",\n");
        String key = e.getKey();
        ShopModels.ItemSummary it = e.getValue();
        // Costs come from the engine's cost map, which may hold a recipe-derived price below the
        // shop minBuy. Items absent from the map or still unobtainable are written as null.
        Double mc = r.minCost != null ? r.minCost.get(key) : null;
        sb.append("    ").append(jsonStr(key)).append(": {");
        sb.append("\"itemId\": ").append(jsonStr(key)).append(", ");
        sb.append("\"displayName\": ").append(jsonStr(it.displayName)).append(", ");
        sb.append("\"minBuy\": ")
            .append(Double.isFinite(it.minBuy) ? jsonNum(it.minBuy) : "null")
            .append(", ");
        // A maxSell of zero or less means no shop buys the item, so it is written as null.
        sb.append("\"maxSell\": ")
            .append(it.maxSell > 0 ? jsonNum(it.maxSell) : "null")
            .append(", ");
        sb.append("\"minCost\": ").append(mc != null && Double.isFinite(mc) ? jsonNum(mc) : "null").append(", ");
        sb.append("\"slotCount\": ").append(it.slots.size());
        sb.append('}');
      }
      sb.append("\n  ");
    }
    sb.append("},\n");
    sb.append("  \"exploits\": [");
    if (!r.exploits.isEmpty()) {
      sb.append('\n');
      for (int i = 0; i < r.exploits.size(); i++) {
        ShopModels.ExploitFinding f = r.exploits.get(i);
        if (i > 0) sb.append(",\n");
        sb.append("    {\n");
        sb.append("      \"rank\": ").append(i + 1).append(",\n");
        sb.append("      \"targetItem\": ").append(jsonStr(f.targetItem)).append(",\n");
        sb.append("      \"sellFile\": ").append(jsonStr(f.sellFile)).append(",\n");
        sb.append("      \"directFlip\": ").append(f.directFlip).append(",\n");
        // kind is derived only from directFlip, as a readable label.
        sb.append("      \"kind\": ")
            .append(jsonStr(f.directFlip ? "Direct Buy/Sell Inversion" : "Crafting Arbitrage Loop"))
            .append(",\n");
        sb.append("      \"minCost\": ").append(jsonNum(f.minCost)).append(",\n");
        sb.append("      \"acquisitionCost\": ").append(jsonNum(f.minCost)).append(",\n");
        sb.append("      \"maxSell\": ").append(jsonNum(f.maxSell)).append(",\n");
        sb.append("      \"sellValue\": ").append(jsonNum(f.maxSell)).append(",\n");
        sb.append("      \"profitPerUnit\": ").append(jsonNum(f.profitPerUnit)).append(",\n");
        sb.append("      \"netProfit\": ").append(jsonNum(f.profitPerUnit)).append(",\n");
        sb.append("      \"roiPct\": ").append(jsonNum(f.roiPct)).append(",\n");
        sb.append("      \"steps\": [");
        for (int j = 0; j < f.steps.size(); j++) {
          if (j > 0) sb.append(", ");
          sb.append(jsonStr(f.steps.get(j)));
        }
        sb.append("]\n");
        sb.append("    }");
      }
      sb.append("\n  ");
    }
    sb.append("],\n");
    sb.append("  \"warnings\": [");
    // Warnings stay on one line, separated by commas.
    if (r.warnings != null && !r.warnings.isEmpty()) {
      for (int i = 0; i < r.warnings.size(); i++) {
        if (i > 0) sb.append(", ");
        sb.append(jsonStr(r.warnings.get(i)));
      }
    }
    sb.append("]\n");
    sb.append('}');
    return sb.toString();
  }

  /**
   * Null, NaN and infinities become JSON null, since JSON has no literal for non-finite numbers.
   * Double.toString may use exponent form such as 1.0E-5, which JSON number syntax accepts.
   */
  private static String jsonNullableNum(Double v) {
    if (v == null || !Double.isFinite(v)) return "null";
    return Double.toString(v);
  }

  /**
   * Same rule as jsonNullableNum, for primitive doubles.
   */
  private static String jsonNum(double v) {
    if (!Double.isFinite(v)) return "null";
    return Double.toString(v);
  }

  /**
   * Wraps s in quotes and escapes the quote, backslash and control characters; a null string
   * becomes the JSON literal null.
   */
  private static String jsonStr(String s) {
    if (s == null) return "null";
    StringBuilder b = new StringBuilder(s.length() + 4);
    b.append('"');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '"':
          b.append("\\\"");
          break;
        case '\\':
          b.append("\\\\");
          break;
        case '\b':
          b.append("\\b");
          break;
        case '\f':
          b.append("\\f");
          break;
        case '\n':
          b.append("\\n");
          break;
        case '\r':
          b.append("\\r");
          break;
        case '\t':
          b.append("\\t");
          break;
        default:
          if (c < 0x20) {
            b.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
          } else {
            b.append(c);
          }
      }
    }
    b.append('"');
    return b.toString();
  }
}
