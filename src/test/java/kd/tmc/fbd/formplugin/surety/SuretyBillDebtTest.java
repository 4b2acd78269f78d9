/*
 * Tests the debt entry of fbd_suretybill against the surety-debt.json data. Each test opens the
 * form as user 1 with org 100 set, then drives the entry grid. A test adds rows, sets a debt type,
 * clicks debtbillno to open a bill picker and selects bills from it. It then checks the picker
 * rows, the tips, and the values printed for each entry row.
 */
package kd.tmc.fbd.formplugin.surety;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import kd.tmc.fbd.formplugin.Hosted;

class SuretyBillDebtTest {
    private static final String C = "click debtbillno";
    /**
     * P prints fourteen fields. Each expected row string in the assertions gives their values in
     * this order.
     */
    private static final String P = "print debttype debtbillno debtbillid bizno counterparty debtcurrency debtamt"
            + " suretyamount debtstartdate debtenddate credit creditcurrency creditamount suretystatus";
    private static final String NONE = "tip: 您所查询的数据不存在，请检查后再进行操作。";
    /**
     * CLEARED is thirteen "|null" values. Appended to a debt type, it describes a row in which
     * every field except debttype is empty.
     */
    private static final String CLEARED = String.join("", Collections.nCopies(13, "|null"));

    private static Hosted run(String... commands) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList("user 1 100", "open fbd_suretybill", "set org 100"));
        all.addAll(Arrays.asList(commands));
        return Hosted.run("surety-debt.json", all.toArray(new String[0]));
    }

    /**
     * The before commands run ahead of the new row, so they can change the header first, for
     * example by clearing org.
     */
    private static Hosted list(String type, String... before) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList(before));
        all.addAll(Arrays.asList("addrow entry", "set debttype " + type, C));
        return run(all.toArray(new String[0]));
    }

    private static String[] rows(int... ids) {
        // Each id becomes a string such as "  row 11", the indented form that picker rows take in
        // the output.
        return IntStream.of(ids).mapToObj(id -> "  row " + id).toArray(String[]::new);
    }

    // the values of entry row i printed by P, joined by |
    private static String row(Hosted h, int i) {
        // The prefix ends with a dot, so entry[1]. does not match lines of entry[10]. The value is
        // everything after the first " = ".
        return Arrays.stream(h.after(P).split("\n")).filter(l -> l.startsWith("entry[" + i + "]."))
                .map(l -> l.substring(l.indexOf(" = ") + 3)).collect(Collectors.joining("|"));
    }

    @Test
    void debtBillsFillTheRows() throws Exception {
        // Selecting two bills from a single click fills two rows: bill 11 goes to row 0 and bill
        // 12 to row 1.
        Hosted h = run("set currency 1", "addrow entry", "set debttype lc_lettercredit", C, "select 11 12", P);
        h.shows(C, "show lc_lettercredit", "row 11 L11", "row 12 L12");
        assertEquals("lc_lettercredit|L11|11|N11|200|1|1130.00|150|2024-01-01|2024-06-30|300|null|0|done_register", row(h, 0));
        assertEquals("lc_lettercredit|L12|12|N12|0|2|2000|90|2024-02-01|2024-07-31|300|2|700|done_register", row(h, 1));
    }

    @Test
    void debtTypeBillNoAndCurrencyClearRows() throws Exception {
        // Rows 0 and 1 hold letters of credit 11 and 12, and rows 2 and 3 hold loans 51 and 52.
        // The trailing number picks a row: changing row 0's type and clearing row 2's bill number
        // must each empty that row. After the currency change, row 1 is also expected empty, while
        // row 3 keeps id 52.
        Hosted h = run("addrow entry", "set debttype lc_lettercredit", C, "select 11 12", "addrow entry",
                "set debttype cfm_loancontract_bl_l", C, "select 51 52", "set debttype cdm_payablebill 0",
                "set debtbillno null 2", "set currency 2", P);
        // The surety amount on row 0 is expected to be locked while the type is a letter of credit
        // and editable once the type is a payable bill.
        h.shows("set debttype lc_lettercredit", "enable suretyamount[0]=false")
                .shows("set debttype cdm_payablebill 0", "enable suretyamount[0]=true");
        assertEquals("cdm_payablebill" + CLEARED, row(h, 0));
        assertEquals("lc_lettercredit" + CLEARED, row(h, 1));
        assertEquals("cfm_loancontract_bl_l" + CLEARED, row(h, 2));
        h.shows(P, "entry[3].debtbillid = 52");
    }

    @Test
    void importRefillsDebtRows() throws Exception {
        // Only row 2 names a bill that can be resolved (M61). Import is expected to fill row 2
        // from bill 61 and leave rows 0 and 1 with their bizno and no debtbillid.
        Hosted h = run("addrow entry", "set debttype gm_letterofguarantee", "set bizno A", "addrow entry",
                "set debttype lc_lettercredit", "set debtbillno X9", "set bizno B", "addrow entry",
                "set debttype cdm_payablebill_ap_manual", "set debtbillno M61", "import", P);
        assertEquals("cdm_payablebill_ap_manual|M61|61| |200|1|800|null|2024-01-10|2024-12-31|300|1|90|C", row(h, 2));
        h.shows(P, "entry[0].bizno = A\n", "entry[0].debtbillid = null", "entry[1].bizno = B\n", "entry[1].debtbillid = null");
    }

    @Test
    void hyperlinksOpenDebtBillAndCreditLimit() throws Exception {
        // Row 1 of entry and row 1 of entry_credit are left without a bill. Linking them must give
        // the not-found tip and open nothing.
        run("addrow entry", "set debttype cfm_loancontract_bl_l", C, "select 51", "addrow entry", "link debtbillno 0",
                "link debtbillno 1", "addrow entry_credit", "set creditbillid 300", "addrow entry_credit",
                "link creditbillid 0", "link creditbillid 1")
                .shows("link debtbillno 0", "show cfm_loancontract_bl_l type=MainNewTabPage status=VIEW pk=51")
                .shows("link creditbillid 0", "show cfm_creditlimit type=MainNewTabPage status=VIEW pk=300")
                .shows("link debtbillno 1", NONE).hides("link debtbillno 1", "show")
                .shows("link creditbillid 1", NONE).hides("link creditbillid 1", "show");
    }

    @Test
    void debtListNeedsOrgAndTypeAndLeavesOutChosenBills() throws Exception {
        list("lc_lettercredit", "set org null").shows(C, "tip: 存款组织不能为空。").hides(C, "show");
        run("addrow entry", C).shows(C, "tip: 债务单据类型不能为空。").hides(C, "show");
        // Bill 12 is already chosen on row 1. When the picker is reopened from row 0, it keeps 11
        // selected and leaves 12 out.
        run("addrow entry", "set debttype lc_lettercredit", C, "select 11 12", "row entry 0", C)
                .shows(C, "selected 11", "  row 11").hides(C, rows(12));
    }

    @Test
    void letterOfCreditListConditions() throws Exception {
        list("lc_lettercredit", "set currency 1").shows(C, rows(11, 12)).hides(C, rows(13, 14, 15, 16, 17, 18, 19, 20));
        // Without a currency, the letter of credit picker is expected to add bill 18, which the
        // currency 1 filter excluded, and still to leave out 20.
        list("lc_lettercredit").shows(C, rows(11, 12, 18)).hides(C, rows(20));
    }

    @Test
    void otherTypesListConditions() throws Exception {
        list("cdm_payablebill").shows(C, rows(31)).hides(C, rows(32, 33, 34));
        // This type opens its picker with no rows at all.
        list("cdm_payablebill_ap_manual").shows(C, "show cdm_payablebill_ap_manual").hides(C, "  row");
        list("gm_letterofguarantee").shows(C, rows(41)).hides(C, rows(42, 43));
        list("cfm_loancontract_bl_l").shows(C, rows(51, 52)).hides(C, rows(53, 54, 55, 56, 57, 58, 59));
        // The lease type is expected to list bill 53, which the loan type leaves out, and to leave
        // out the loans 51 and 52.
        list("fl_leasecontractbill").shows(C, rows(53)).hides(C, rows(51, 52, 57, 59));
    }

    @Test
    void rowValuesOfPayableGuaranteeAndLoan() throws Exception {
        Hosted h = run("addrow entry", "set debttype cdm_payablebill", C, "select 31", "addrow entry",
                "set debttype gm_letterofguarantee", C, "select 41", "addrow entry", "set debttype cfm_loancontract_bl_l",
                C, "select 51", P);
        assertEquals("cdm_payablebill|P31|31|D31|201|1|500|50|2024-02-01|2024-08-01|0|null|0|registered", row(h, 0));
        assertEquals("gm_letterofguarantee|G41|41|G41|200|1|300|null|2024-04-01|2025-04-01|0|null|0|registered", row(h, 1));
        assertEquals("cfm_loancontract_bl_l|C51|51|K51|201|2|900|null|2024-05-01|2026-05-01|0|null|0|doing", row(h, 2));
    }
}
