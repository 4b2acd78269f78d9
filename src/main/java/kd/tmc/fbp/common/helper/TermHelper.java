/*
 * Terms written NyNmNd: years, months and days, each part optional but at least one, in that
 * order, e.g. 1y6m, 90d, 1y3m5d.
 */
package kd.tmc.fbp.common.helper;

import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class TermHelper {
    private static final Pattern TERM = Pattern.compile("(?:(\\d+)y)?(?:(\\d+)m)?(?:(\\d+)d)?");

    /** The date plus the term; null when the term is not one. */
    public static Date getDateByBaseDate4ymd(String term, Date date) {
        Matcher m = TERM.matcher(term);
        if (term.isEmpty() || !m.matches()) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // months first, then days, so a term read back by callTermLargeEqualZore gives the same date
        cal.add(Calendar.MONTH, part(m, 1) * 12 + part(m, 2));
        cal.add(Calendar.DAY_OF_MONTH, part(m, 3));
        return cal.getTime();
    }

    /** The term from start to end in whole years, months and days; "0d" when end is not after start. */
    public static String callTermLargeEqualZore(Date start, Date end) {
        Period period = Period.between(toLocalDate(start), toLocalDate(end));
        if (period.isNegative() || period.isZero()) {
            return "0d";
        }
        StringBuilder term = new StringBuilder();
        if (period.getYears() > 0) {
            term.append(period.getYears()).append('y');
        }
        if (period.getMonths() > 0) {
            term.append(period.getMonths()).append('m');
        }
        if (period.getDays() > 0) {
            term.append(period.getDays()).append('d');
        }
        return term.toString();
    }

    /** True for a term; otherwise a tip on the view and false. */
    public static boolean isRightFormat(IDataModel model, IFormView view, String text) {
        if (text != null && !text.isEmpty() && TERM.matcher(text).matches()) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("期限格式不正确，请按年y月m日d录入，例如：1y6m、90d。",
                "TermHelper_0", "tmc-fbp-common"));
        return false;
    }

    private static int part(Matcher m, int group) {
        return m.group(group) == null ? 0 : Integer.parseInt(m.group(group));
    }

    private static LocalDate toLocalDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }
}
