/*
 * Tests the fbd_excurrency form against the currency-change.json data. Each test starts as user 1
 * with the form open, then checks printed field values and picker rows after setting fields.
 */
package kd.tmc.fbd.formplugin.excurrency;

import org.junit.jupiter.api.Test;

import kd.tmc.fbd.formplugin.Hosted;

class ExCurrencyEditTest {
    /**
     * Every test starts from the same two commands. The caller's commands are copied after them in
     * their own order, from index 2 onward.
     */
    private static Hosted run(String... commands) throws Exception {
        String[] all = new String[commands.length + 2];
        all[0] = "user 1 100";
        all[1] = "open fbd_excurrency";
        System.arraycopy(commands, 0, all, 2, commands.length);
        return Hosted.run("currency-change.json", all);
    }

    @Test
    void listedCurrenciesSetTheDefault() throws Exception {
        // With 2,3 listed, the test expects defcurrency 2. Clearing excurrency is expected to
        // clear defcurrency as well.
        run("set excurrency 2,3", "print defcurrency", "set excurrency null", "print excurrency defcurrency")
                .shows("print defcurrency", "defcurrency = 2")
                .shows("print excurrency defcurrency", "defcurrency = null");
    }

    @Test
    void orgNumberAndNameFollowOrg() throws Exception {
        run("set org 101", "print number name", "set org null", "print name number")
                .shows("print number name", "number = O101", "name = East")
                .shows("print name number", "number = null", "name = null");
    }

    @Test
    void defcurrencyPickerListsOnlyListedCurrencies() throws Exception {
        // The currencies are listed as 3,1, but the picker must still show rows 1 and 3 and leave
        // out row 2. Only the set of listed currencies matters here, not their order.
        run("set excurrency 3,1", "f7 defcurrency")
                .shows("f7 defcurrency", "row 1 CNY", "row 3 EUR").hides("f7 defcurrency", "row 2");
    }

    @Test
    void orgPickerListsOnlyPermittedOrgs() throws Exception {
        // org 102: user 1 holds only another item, user 2 the right one
        run("f7 org").shows("f7 org", "row 100 O100", "row 101 O101").hides("f7 org", "row 102");
    }

    @Test
    void defcurrencyPickerWithoutCurrenciesListsAll() throws Exception {
        // When no currency is listed, all three currency rows are expected in the picker.
        run("f7 defcurrency").shows("f7 defcurrency", "row 1 CNY", "row 2 USD", "row 3 EUR");
    }
}
