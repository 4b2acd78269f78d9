/*
 * Tests the fbd_suretyexpirewarn listing of bills by expiry date. Before any test runs,
 * dateTheBills rewrites the date tokens in warn-attachment.json into real dates counted from today
 * and writes the result to target/warn-dated.json, which run then loads. The refresh helper logs
 * in, opens the form, applies the given field settings, clicks refresh_btn and prints the bill
 * numbers. The lists helper checks that each fence bill shows up exactly when its date falls in
 * the expected range.
 */
package kd.tmc.fbd.formplugin.home;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.tmc.fbd.formplugin.Hosted;

class SuretyExpireWarnPluginTest {
    private static final String OPEN = "open fbd_suretyexpirewarn";
    private static final String OK = "success: 刷新成功。";
    /**
     * Each fence is both a bill number in the data and a date token. For example, w1+6 is next
     * week's Sunday and m1-1 is the last day of this month. The fences sit just inside and just
     * outside each range, and lists relies on a bill number being equal to its token.
     */
    private static final String[] FENCES = "w0-1 w0 w0+6 w1 w1+6 w2 m0-1 m0 m1-1 m1 m2-1 m2 d7 d8".split(" ");
    /**
     * TODAY is read once, so the dates written into the file and the dates the tests expect come
     * from the same day.
     */
    private static final LocalDate TODAY = LocalDate.now();

    // expiredate tokens: d (today), w (Monday), m (1st of month), plus N of them, then +-days
    @BeforeAll
    static void dateTheBills() throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("src/test/resources/warn-attachment.json")), StandardCharsets.UTF_8);
        // The group captures only the expiredate value. appendReplacement and appendTail then
        // rebuild the whole text with just those values swapped for real dates.
        Matcher m = Pattern.compile("\"expiredate\":\"([^\"]+)\"").matcher(text);
        StringBuffer dated = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(dated, "\"expiredate\":\"" + date(m.group(1)) + "\"");
        }
        // The path that run passes to Hosted must lead to this same file.
        Files.write(Paths.get("target/warn-dated.json"), m.appendTail(dated).toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The second character is a single digit N (0 to 9). Anything after it is a signed day offset
     * for Integer.parseInt. For example, "d7" is today plus 7 days, and "w0-1" is this week's
     * Monday minus one day, which is the Sunday before.
     */
    private static LocalDate date(String token) {
        int n = token.charAt(1) - '0';
        // Any first letter other than d or w is treated as m, meaning the first of the month plus
        // N months.
        LocalDate base = token.charAt(0) == 'd' ? TODAY.plusDays(n)
                : token.charAt(0) == 'w' ? TODAY.with(DayOfWeek.MONDAY).plusWeeks(n) : TODAY.withDayOfMonth(1).plusMonths(n);
        return token.length() > 2 ? base.plusDays(Integer.parseInt(token.substring(2))) : base;
    }

    private static Hosted run(String... commands) throws Exception {
        return Hosted.run("../../../target/warn-dated.json", commands);
    }

    private static Hosted refresh(String... sets) throws Exception {
        // The three command arrays are flattened into one, so the field settings always fall
        // between opening the form and clicking refresh.
        return run(Stream.of(new String[] {"user 1 100", OPEN}, sets, new String[] {"click refresh_btn", "print billno"})
                .flatMap(Arrays::stream).toArray(String[]::new));
    }

    /**
     * A refresh must report success. Then, for each fence, the bill is expected exactly when from
     * <= date <= to, with both ends included.
     */
    private static void lists(LocalDate from, LocalDate to, String... sets) throws Exception {
        Hosted h = refresh(sets).shows("click refresh_btn", OK);
        for (String fence : FENCES) {
            boolean in = !date(fence).isBefore(from) && !date(fence).isAfter(to);
            // The trailing newline keeps one fence from matching a longer one. For example,
            // "billno = m0\n" does not match the line for m0-1.
            assertEquals(in, h.after("print billno").contains("billno = " + fence + "\n"), Arrays.toString(sets) + " " + fence);
        }
    }

    @Test
    void openingListsAuditedViewableBillsExpiringToday() throws Exception {
        // User 2 is expected to see no bill at all, so the second print must contain no billno
        // line.
        run("user 1 100", OPEN, "print billno", "user 2 100", OPEN, "print billno id")
                .shows("print billno", "billno = A1\n", "billno = A5\n")
                .hides("print billno", "A2", "A3", "A4", "d7")
                .hides("print billno id", "billno");
    }

    @Test
    void refreshReloadsThisWeek() throws Exception {
        LocalDate monday = TODAY.with(DayOfWeek.MONDAY);
        lists(monday, monday.plusDays(6), "set expireday thisweek");
    }

    @Test
    void customDayMakesDayMandatory() throws Exception {
        run("user 1 100", OPEN, "set expireday customday", "set expireday customrange", "set expireday thisweek")
                .shows("set expireday customday", "mustinput day=true")
                .shows("set expireday customrange", "mustinput day=false")
                .shows("set expireday thisweek", "mustinput day=false");
    }

    @Test
    void linkOpensTheBillInViewModeInANewTab() throws Exception {
        run("user 1 100", OPEN, "link billno 1")
                .shows("link billno 1", "show fbd_suretybill type=MainNewTabPage status=VIEW pk=5");
    }

    @Test
    void rangesRunFromTheirFirstToTheirLastDay() throws Exception {
        LocalDate monday = TODAY.with(DayOfWeek.MONDAY);
        LocalDate first = TODAY.withDayOfMonth(1);
        lists(monday.plusDays(7), monday.plusDays(13), "set expireday nextweek");
        lists(first, first.plusMonths(1).minusDays(1), "set expireday thismonth");
        lists(first.plusMonths(1), first.plusMonths(2).minusDays(1), "set expireday nextmonth");
        lists(monday, monday.plusDays(13), "set expireday customrange", "set custexpirestartdate " + monday, "set custexpireenddate " + monday.plusDays(13));
        // No start date is set here, so the range is expected to be open at the start.
        // LocalDate.MIN stands for that open start in the check.
        lists(LocalDate.MIN, first.minusDays(1), "set expireday customrange", "set custexpireenddate " + first.minusDays(1));
        // With customday and 7 days, today through today+7 is listed, so d7 is in and d8 is out.
        lists(TODAY, TODAY.plusDays(7), "set expireday customday", "set day 7");
    }

    @Test
    void badCustomRangeOrDayCountTipsAndReloadsNothing() throws Exception {
        String day = "请填写提前预警天数，范围为1~365天";
        // In each case the first element is the expected tip and the rest are the field settings.
        // copyOfRange strips the tip before the settings are passed to refresh.
        String[][] cases = {{"到期日期必填。", "set expireday customrange", "set custexpirestartdate " + TODAY},
            {"起始日期不能大于截止日期。", "set expireday customrange", "set custexpirestartdate " + TODAY.plusDays(1), "set custexpireenddate " + TODAY},
            {day, "set expireday customday"}, {day, "set expireday customday", "set day 0"}, {day, "set expireday customday", "set day 366"}};
        for (String[] c : cases) {
            // A refused refresh must not replace the listing shown at opening, so A1 from the
            // initial load is still printed.
            refresh(Arrays.copyOfRange(c, 1, c.length)).shows("click refresh_btn", "tip: " + c[0])
                    .hides("click refresh_btn", OK).shows("print billno", "billno = A1\n");
        }
    }
}
