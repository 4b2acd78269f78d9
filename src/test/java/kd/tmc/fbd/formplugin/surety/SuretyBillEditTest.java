/*
 * Tests fbd_suretybill header behaviour against the surety.json data. The bill, payee and refused
 * helpers build and check command runs. The must helper reads the latest mustinput setting printed
 * for a field. The tests cover pickers and their filters, the link between term, interest start
 * date and expiry date, the interest and revenue rules, payee filling from the deposit
 * institution, opening a stored bill or copying it, and operations.
 */
package kd.tmc.fbd.formplugin.surety;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.tmc.fbd.formplugin.Hosted;

class SuretyBillEditTest {
    /**
     * This opens the stored bill with pk 1000. The same string serves as the command and as the
     * key for looking up its output.
     */
    private static final String STORED = "open fbd_suretybill pk=1000";

    private static Hosted bill(String... commands) throws Exception {
        // Unlike the other test classes, no user command comes before opening the form.
        return Hosted.run("surety.json", Stream.concat(Stream.of("open fbd_suretybill"), Stream.of(commands)).toArray(String[]::new));
    }

    private static Hosted payee(String type, String unit, String... more) throws Exception {
        // The institution type and institution are set before the payee account picker is clicked.
        // The extra commands come after the click.
        return bill(Stream.concat(Stream.of("set investorgtype " + type, "set finorginfo " + unit, "click payeeacctno"), Stream.of(more))
                .toArray(String[]::new));
    }

    private static void refused(Hosted h, String command, String tip) {
        // The command's output must contain "tip: " and the tip text, and must not contain "show
        // ". This means a tip was given and no form was opened.
        h.shows(command, "tip: ", tip).hides(command, "show ");
    }

    // KEY=VALUE: the last mustinput line of KEY the command printed
    private static void must(Hosted h, String command, String... settings) {
        String out = h.after(command);
        for (String s : settings) {
            // The search text includes "mustinput " and the trailing "=". This stops "demandrate="
            // from matching "mustinput rate=", and lastIndexOf picks the latest setting. For
            // example, output "mustinput basis=false ... mustinput basis=true" passes
            // "basis=true".
            int i = out.lastIndexOf("mustinput " + s.substring(0, s.indexOf('=') + 1));
            assertTrue(i >= 0 && out.startsWith("mustinput " + s, i), s + " after " + command + "\n" + h);
        }
    }

    @Test
    void payeeAccountListsTheUnitsBankRows() throws Exception {
        // The supplier picker is expected to be filtered to id 302. After a row is selected, the
        // account and bank name are filled as 6201 and BankA.
        payee("bd_supplier", "302", "select 302/31", "print payeeacctno payeebankname")
                .shows("click payeeacctno", "filter id = 302", "row 302 SupBank")
                .shows("print payeeacctno payeebankname", "payeeacctno = 6201", "payeebankname = BankA");
    }

    @Test
    void payeeBankNameListsEnabledBanks() throws Exception {
        bill("click payeebankname", "select 400", "print payeebankname")
                .shows("click payeebankname", "row 400 BankA").hides("click payeebankname", "row 401", "row 402")
                .shows("print payeebankname", "payeebankname = BankA");
    }

    @Test
    void pickersAreFiltered() throws Exception {
        // Each picker is expected to show only rows matching the header values set before it. The
        // reference rate picker also receives the interest start date as PARAM_BIZDATEVAL, and the
        // credit picker receives selectF7=surety.
        bill("set org 100", "set investorgtype bd_finorginfo", "set finorginfo 200", "f7 finaccount", "f7 settleaccount",
                "set settleaccount 500", "f7 currency", "set intdate 2026-01-15", "f7 referencerate", "set investvarieties 600",
                "f7 productfactory", "addrow entry", "f7 investvarieties", "set investvarieties 601", "addrow entry_credit", "f7 creditbillid")
                .shows("f7 finaccount", "row 500", "row 503").hides("f7 finaccount", "row 502")
                .shows("f7 settleaccount", "row 500", "row 501").hides("f7 settleaccount", "row 502", "row 503")
                .shows("f7 currency", "row 1", "row 2").hides("f7 currency", "row 3")
                .shows("f7 referencerate", "param PARAM_BIZDATEVAL=2026-01-15", "row 800").hides("f7 referencerate", "row 801")
                .shows("f7 productfactory", "row 700").hides("f7 productfactory", "row 701")
                .shows("f7 investvarieties", "row 600").hides("f7 investvarieties", "row 601")
                .shows("f7 creditbillid", "param selectF7=surety", "row 900").hides("f7 creditbillid", "row 901");
    }

    @Test
    void termAndDatesFollowEachOther() throws Exception {
        // 2026-01-15 plus 1y2m gives 2027-03-15. Setting 2027-04-20 gives the term 1y3m5d: 1y3m
        // reaches 2027-04-15, and 5 days more reach the 20th. An expiry date equal to the interest
        // start date, or a malformed term, must tip and leave both fields as they were.
        bill("set intdate 2026-01-15", "set term 1y2m", "print expiredate", "set expiredate 2027-04-20", "print term",
                "post expiredate 2026-01-15", "post term abc", "print expiredate term")
                .shows("print expiredate", "expiredate = 2027-03-15").shows("print term", "term = 1y3m5d")
                .shows("post expiredate 2026-01-15", "tip: 到期日期必须大于").shows("post term abc", "tip: 期限格式不正确")
                .shows("print expiredate term", "expiredate = 2027-04-20", "term = 1y3m5d");
    }

    @Test
    void interestAndRevenueRules() throws Exception {
        // A staged revenue way makes the revenue plan, interest type and basis mandatory. Choosing
        // float interest clears the rate and sets rateadjuststyle to deadline. Choosing no revenue
        // clears both of them.
        Hosted h = bill("set revenueway stage", "set interestrate 3", "set interesttype float", "print interestrate rateadjuststyle",
                "set revenueway norevenue", "print interesttype rateadjuststyle", "set investvarieties 600", "set productfactory 700",
                "print basis interesttype", "set investvarieties 601", "print productfactory");
        must(h, "set revenueway stage", "revenueplan=true", "interesttype=true", "basis=true");
        h.shows("print interestrate rateadjuststyle", "interestrate = null", "rateadjuststyle = deadline")
                .shows("print interesttype rateadjuststyle", "interesttype = null", "rateadjuststyle = null")
                .shows("print basis interesttype", "basis = b360", "interesttype = float")
                .shows("set investvarieties 601", "visible entry_credit=true", "visible entry=false")
                .shows("print productfactory", "productfactory = null");
    }

    @Test
    void settleAccountSetsCurrencyAndAmountSetsSurplus() throws Exception {
        // Account 500 fills currency 1 and locks it. Account 501 fills currency 2 and leaves it
        // editable. Clearing the account clears the currency, and an amount of 1000 sets the
        // surplus to 1000.
        bill("set settleaccount 500", "print currency", "set settleaccount 501", "print settleaccount currency",
                "set settleaccount null", "print currency settleaccount", "set amount 1000", "print surplusamount")
                .shows("set settleaccount 500", "enable currency=false").shows("print currency", "currency = 1")
                .shows("set settleaccount 501", "enable currency=true").shows("print settleaccount currency", "currency = 2")
                .shows("set settleaccount null", "enable currency=true").shows("print currency settleaccount", "currency = null")
                .shows("print surplusamount", "surplusamount = 1000");
    }

    @Test
    void institutionClearsAndFillsThePayee() throws Exception {
        String print = "print payeeacctno payeebankname settleaccount currency finorgother";
        // Picking supplier 302 fills the payee account 6202, BankB and finorgother, and clears
        // settleaccount and currency. Switching the type to other clears the institution and payee
        // and makes the institution optional.
        bill("set investorgtype bd_supplier", "set payeeacctno x", "set settleaccount 500", "set finorginfo 302", print,
                "set investorgtype other", "print finorginfo finorgother payeeacctno")
                .shows("set investorgtype bd_supplier", "mustinput finorginfo=true").shows("set finorginfo 302", "enable currency=true")
                .shows(print, "payeeacctno = 6202", "payeebankname = BankB", "settleaccount = null", "currency = null", "finorgother = SupBank")
                .shows("set investorgtype other", "mustinput finorginfo=false")
                .shows("print finorginfo finorgother payeeacctno", "finorginfo = null", "finorgother = null", "payeeacctno = null");
    }

    @Test
    void openingStoredBillSetsTheView() throws Exception {
        // The stored bill is expected to open with rows 0 and 1 locked. Lines for rows 2 and 3,
        // and for debttype[0], must not appear in its output.
        Hosted h = Hosted.run("surety.json", STORED, "print surplusamount expiredate interestrate");
        must(h, STORED, "demandrate=true", "interestrate=false", "revenueplan=true", "finorginfo=true");
        h.shows(STORED, "enable currency=false", "visible entry_credit=true", "visible entry=false", "enable suretyamount[0]=false",
                "enable suretyamount[1]=false", "enable debttype[1]=false", "enable bar_newentry=false",
                "enable creditbillid[0]=false", "enable bar_newcreditentry=false")
                .hides(STORED, "suretyamount[2]", "suretyamount[3]", "debttype[0]")
                .shows("print surplusamount expiredate interestrate", "surplusamount = 300", "expiredate = null", "interestrate = 2.5");
    }

    @Test
    void copyDropsEntriesAndRecomputes() throws Exception {
        String print = "print expiredate surplusamount entry entry_credit revenue_entry rateadjust_entry";
        // A copy is expected to drop every row of all four entries, since no "[0]" may be printed.
        // Its expiry date and surplus are recomputed to 2027-03-15 and 1000.
        Hosted.run("surety.json", "copy fbd_suretybill 1000", print)
                .shows(print, "expiredate = 2027-03-15", "surplusamount = 1000").hides(print, "[0]");
    }

    @Test
    void newCreditEntryRefusedWithACreditRow() throws Exception {
        bill("op newcreditentry").shows("op newcreditentry", "operation newcreditentry");
        // A single credit row is enough for a new credit entry to be refused.
        bill("addrow entry_credit", "op newcreditentry")
                .shows("op newcreditentry", "tip: 一笔保证金存入单只能").hides("op newcreditentry", "operation");
    }

    @Test
    void submitRunsRefresh() throws Exception {
        // Only submit is expected to trigger a refresh operation, not save.
        bill("op save", "op submit").shows("op submit", "operation submit", "operation refresh").hides("op save", "refresh");
    }

    @Test
    void termRules() throws Exception {
        // Without an interest start date, the posted expiry date is kept. 2026-01-31 plus 1m gives
        // 2026-02-28, the end of the shorter month. Plus 90d gives 2026-05-01. An expiry date
        // before the start date gives term 0d, and clearing the start date clears the expiry date.
        bill("post expiredate 2025-01-01", "print expiredate", "set intdate 2026-01-31", "post term 1m", "print expiredate term",
                "post term 90d", "print term expiredate", "set expiredate 2026-01-20",
                "print term intdate", "set intdate null", "print intdate expiredate")
                .shows("print expiredate", "expiredate = 2025-01-01").shows("print expiredate term", "expiredate = 2026-02-28")
                .shows("print term expiredate", "expiredate = 2026-05-01").shows("print term intdate", "term = 0d")
                .shows("print intdate expiredate", "expiredate = null");
    }

    @Test
    void pickersWithoutPrerequisiteTipAndCancel() throws Exception {
        // With nothing set, each picker that has a prerequisite must tip and open nothing. The
        // currency picker opens unfiltered, and the variety picker lists both 600 and 601.
        Hosted h = bill("f7 finaccount", "f7 settleaccount", "f7 productfactory", "f7 referencerate", "f7 currency",
                "f7 investvarieties", "addrow entry_credit", "f7 creditbillid");
        refused(h, "f7 finaccount", "选择“存款组织");
        refused(h, "f7 settleaccount", "选择“存款组织");
        refused(h, "f7 productfactory", "保证金品种");
        refused(h, "f7 referencerate", "选择币种");
        refused(h, "f7 creditbillid", "存款组织不能");
        h.shows("f7 currency", "row 3").hides("f7 currency", "filter").shows("f7 investvarieties", "row 600", "row 601");
        // With org 100, the account picker still needs an institution, and the credit picker needs
        // a variety. With variety 600, picking a credit for row 0 is refused with a different tip.
        // From the credit row, the variety picker lists only 601.
        h = bill("set org 100", "f7 settleaccount", "addrow entry_credit", "f7 investvarieties", "f7 creditbillid",
                "set investvarieties 600", "f7 creditbillid 0");
        refused(h, "f7 settleaccount", "存款机构");
        refused(h, "f7 creditbillid", "保证金品种");
        refused(h, "f7 creditbillid 0", "非额度");
        h.shows("f7 investvarieties", "row 601").hides("f7 investvarieties", "row 600");
    }

    @Test
    void payeeAccountBranches() throws Exception {
        // Supplier 301 is expected to filter accounts by company 101. Org 100 filters by company
        // 100. A customer opens bd_customer filtered by its id, supplier 303 is refused with a
        // tip, and a financial institution opens nothing.
        payee("bd_supplier", "301", "select 502", "print payeeacctno payeebankname")
                .shows("click payeeacctno", "filter company = 101")
                .shows("print payeeacctno payeebankname", "payeeacctno = A502", "payeebankname = CityBank");
        payee("bos_org", "100", "select 500", "print payeeacctno").shows("click payeeacctno", "filter company = 100", "row 500")
                .shows("print payeeacctno", "payeeacctno = A500");
        payee("bd_customer", "311").shows("click payeeacctno", "show bd_customer", "filter id = 311");
        refused(payee("bd_supplier", "303"), "click payeeacctno", "银行信息");
        payee("bd_finorginfo", "200").hides("click payeeacctno", "show");
    }

    @Test
    void mustInputMatrix() throws Exception {
        // With float interest, demand rate is required until a term is set, and then the reference
        // rate is required. Fixed interest with both dates makes the interest rate required, and
        // clearing the expiry date switches that to demand rate. An expire revenue way leaves none
        // of these required.
        Hosted h = bill("set revenueway stage", "set interesttype float", "set intdate 2026-01-15", "set term 1y",
                "set referencerate 800", "set ratesign +", "set ratefloatpoint 1", "set interesttype fixed",
                "print referencerate ratesign ratefloatpoint", "set expiredate null", "set expiredate 2027-01-15",
                "set revenueway expire", "print rateadjuststyle");
        must(h, "set interesttype float", "interestrate=false", "demandrate=true", "referencerate=false");
        must(h, "set term 1y", "interestrate=false", "demandrate=false", "referencerate=true");
        must(h, "set interesttype fixed", "interestrate=true", "demandrate=false", "referencerate=false");
        must(h, "set expiredate null", "interestrate=false", "demandrate=true", "referencerate=false");
        must(h, "set expiredate 2027-01-15", "interestrate=true", "demandrate=false", "referencerate=false");
        must(h, "set revenueway expire", "revenueplan=false", "interestrate=false", "demandrate=false", "referencerate=false");
        // Switching to fixed interest is expected to clear the reference rate, the sign and the
        // float points.
        h.shows("print referencerate ratesign ratefloatpoint", "referencerate = null", "ratesign = null", "ratefloatpoint = null")
                .shows("print rateadjuststyle", "rateadjuststyle = deadline");
    }

    @Test
    void institutionBranches() throws Exception {
        String print = "print payeeacctno payeebankname finorgother";
        // Customer 311 fills the payee as 6301, BankA and Cust. Clearing the institution clears
        // finorgother, and clearing the type prints no mustinput line.
        bill("set investorgtype bd_customer", "set finorginfo 311", print, "set finorginfo null", "print finorgother", "set investorgtype null")
                .shows(print, "payeeacctno = 6301", "payeebankname = BankA", "finorgother = Cust")
                .shows("print finorgother", "finorgother = null").hides("set investorgtype null", "mustinput");
    }
}
