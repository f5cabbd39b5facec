/*
 * Runs ShopGuardCli.main in this JVM with standard output captured to check the text and JSON
 * reports, and in a child JVM to check the usage exit code. SHOP holds a direct flip (diamond
 * bought at 50, sold at 60) and a chain (nine iron ingots at 10 against an iron block sold at
 * 100). writeShop also seeds the plugin tests.
 */
package com.vellera.shopguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShopGuardCliTest {
    /** An EconomyShopGUI shop with one direct flip (diamond) and one crafting chain (iron_block). */
    static final String SHOP = String.join("\n",
            "pages:",
            "  page1:",
            "    items:",
            "      1:",
            "        material: IRON_INGOT",
            "        buy: 10",
            "      2:",
            "        material: IRON_BLOCK",
            "        buy: 200",
            "        sell: 100",
            "      3:",
            "        material: DIAMOND",
            "        buy: 50",
            "        sell: 60",
            "");

    @TempDir
    Path dir;

    /**
     * Creates any missing parent folders first, so callers can pass a nested plugin path.
     */
    static Path writeShop(Path shops) throws Exception {
        Files.createDirectories(shops);
        Files.writeString(shops.resolve("ores.yml"), SHOP);
        return shops;
    }

    /**
     * System.out is swapped for a UTF-8 buffer and restored in finally even if main throws, so
     * later output is not lost.
     */
    private String run(String... args) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            ShopGuardCli.main(args);
        } finally {
            System.setOut(old);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    @Test
    void textReportListsDirectAndChainFindingsWithSteps() throws Exception {
        String shops = writeShop(dir).toString();
        String out = run("--scan", shops);
        // Return decides the order: diamond's +10 on 50 is 20.0%, ahead of iron_block's +10 on 90,
        // which is 11.1%.
        assertTrue(out.contains("| files=1 slots=3 items=3 recipes=483 exploits=2"), out);
        assertTrue(out.contains(String.join("\n",
                "  #1 [DIRECT] diamond | minCost=$50.00 < sell=$60.00 | profit=+$10.00 (+20.0%)",
                "      - Buy 1x diamond @ $50.00 = $50.00 [ores.yml]",
                "      - Sell 1x diamond @ $60.00 [ores.yml]",
                "  #2 [CHAIN] iron_block | minCost=$90.00 < sell=$100.00 | profit=+$10.00 (+11.1%)",
                "      - Buy 9x iron_ingot @ $10.00 = $90.00 [ores.yml]",
                "      - storage: 9x iron_ingot -> 1x iron_block",
                "      - Sell 1x iron_block @ $100.00 [ores.yml]")), out);

        // With --limit 1 only #1 is printed, followed by a count of the hidden findings.
        String limited = run("--scan", shops, "--limit", "1");
        assertTrue(limited.contains("  ... and 1 more (re-run with --limit 0 or --json for full list)."), limited);
        assertTrue(!limited.contains("#2 "), limited);
    }

    @Test
    void jsonModePrintsOneDocument() throws Exception {
        String out = run("--scan", writeShop(dir).toString(), "--json");
        // FAIL_ON_TRAILING_TOKENS makes readTree fail if anything but whitespace follows the first
        // JSON value, so stdout must hold exactly one document.
        JsonNode doc = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS).readTree(out);
        assertEquals(2, doc.get("exploitCount").asInt());
        assertEquals(3, doc.get("slots").size());
        assertEquals("pages.page1.items.2", doc.get("slots").get(1).get("slotPath").asText());
        JsonNode block = doc.get("items").get("iron_block");
        // minBuy is the shop's direct price of 200, while minCost is the cheaper crafted cost, 9 x
        // 10 = 90.
        assertEquals(200.0, block.get("minBuy").asDouble());
        assertEquals(90.0, block.get("minCost").asDouble());
        assertEquals("iron_block", doc.get("exploits").get(1).get("targetItem").asText());
        assertEquals("Crafting Arbitrage Loop", doc.get("exploits").get(1).get("kind").asText());
    }

    @Test
    void noScanPrintsUsageAndExitsWithTwo() throws Exception {
        // A child JVM on the same class path is needed because exiting with status 2 ends the
        // whole process. Stderr is merged and read to the end before waitFor, so the child cannot
        // stall on a full pipe.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ShopGuardCli.class.getName(), "--json")
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(2, p.waitFor());
        assertTrue(out.startsWith("Usage: java -jar ShopGuardScanner-1.0.0.jar --scan <shops_dir>"), out);
    }
}
