/*
 * Tests ArbitrageEngine on in-memory slots and on a temporary shop folder: a finding needs a sell
 * price above the cheapest cost, findings rank by return and then by profit, villager trades count
 * only when enabled, and unparsable files become warnings.
 */
package com.vellera.shopguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArbitrageEngineTest {
    private static ShopModels.ShopSlot slot(String item, Double buy, Double sell) {
        return new ShopModels.ShopSlot("shop.yml", "items." + item, item, item, 1, buy, sell);
    }

    /**
     * A fresh list goes in on each call, and only the exploits of the result are kept.
     */
    private static List<ShopModels.ExploitFinding> analyze(boolean villager, ShopModels.ShopSlot... slots) {
        return ArbitrageEngine.analyzeSlots(List.of(slots), 1, new ArrayList<>(), villager).exploits;
    }

    private static List<String> targets(List<ShopModels.ExploitFinding> findings) {
        return findings.stream().map(f -> f.targetItem).collect(Collectors.toList());
    }

    @Test
    void villagerTradesOnlyCountWhenEnabled() {
        ShopModels.ShopSlot stick = slot("stick", 0.5, null);
        ShopModels.ShopSlot emerald = slot("emerald", null, 40.0);
        // 32 sticks at $0.5 cost $16.00 and trade for one emerald that sells at $40, so this is a
        // chain rather than a direct flip. With villager trades off, nothing is found.
        ShopModels.ExploitFinding f = analyze(true, stick, emerald).get(0);
        assertEquals("emerald", f.targetItem);
        assertFalse(f.directFlip);
        assertEquals(16.0, f.minCost);
        assertEquals(List.of("Buy 32x stick @ $0.5 = $16.00 [shop.yml]", "Fletcher: 32x stick -> 1x emerald",
                "Sell 1x emerald @ $40.00 [shop.yml]"), f.steps);
        assertTrue(analyze(false, stick, emerald).isEmpty());
    }

    @Test
    void rankedByReturnThenByProfit() {
        // token_a (1 to 2) and token_b (2 to 4) both return 100% and token_c (1 to 3) returns
        // 200%, so token_c leads. token_b's 2.0 profit then puts it ahead of token_a.
        List<ShopModels.ExploitFinding> findings = analyze(false,
                slot("token_a", 1.0, 2.0), slot("token_b", 2.0, 4.0), slot("token_c", 1.0, 3.0));
        assertEquals(List.of("token_c", "token_b", "token_a"), targets(findings));
        assertEquals(200.0, findings.get(0).roiPct, 1e-9);
        assertEquals(2.0, findings.get(1).profitPerUnit, 1e-9);
    }

    @Test
    void noFindingUnlessTheSellPriceBeatsTheCost() {
        // Equal prices, a sell below the buy, and a sell with no buy price each yield nothing.
        assertTrue(analyze(true, slot("token_a", 5.0, 5.0), slot("token_b", 5.0, 4.0), slot("token_c", null, 9.0))
                .isEmpty());
    }

    @Test
    void unreadableShopFileBecomesAWarning(@TempDir Path dir) throws Exception {
        // These bytes are unreadable, so the scan must go on and report this file as a warning.
        Files.write(dir.resolve("bad.yml"), new byte[] {(byte) 0xC3, (byte) 0x28, '\n'});
        Files.writeString(dir.resolve("good.yml"), ShopGuardCliTest.SHOP);
        Files.writeString(dir.resolve("notes.txt"), ShopGuardCliTest.SHOP);
        // The missing directory adds no warning and notes.txt is not read, so only good.yml counts
        // as scanned.
        ShopModels.ScanReport report = ArbitrageEngine.scanDirectories(
                List.of(dir, dir.resolve("missing")), true);
        assertEquals(1, report.filesScanned);
        assertEquals(1, report.warnings.size());
        assertTrue(report.warnings.get(0).startsWith("Failed to parse bad.yml: "), report.warnings.get(0));
        assertEquals(List.of("diamond", "iron_block"), targets(report.exploits));
    }

    @Test
    void fmtMoney() {
        // There are no thousands separators, tiny amounts keep their significant digits or round
        // to 0.00, and NaN or infinity prints as a dash.
        assertEquals("1234567.89", ArbitrageEngine.fmtMoney(1234567.891));
        assertEquals("-3.50", ArbitrageEngine.fmtMoney(-3.5));
        assertEquals("0.000456", ArbitrageEngine.fmtMoney(0.000456));
        assertEquals("0.05", ArbitrageEngine.fmtMoney(0.05));
        assertEquals("0.00", ArbitrageEngine.fmtMoney(1e-13));
        assertEquals("-", ArbitrageEngine.fmtMoney(Double.NaN));
        assertEquals("-", ArbitrageEngine.fmtMoney(Double.POSITIVE_INFINITY));
    }
}
