/*
 * Orders Calendar values by calendar day only, ignoring the time of day: year first, then month,
 * then day of month. The Comparator method casts both arguments to Calendar and delegates to the
 * static compareDates.
 */
package com.dorvatro.editor.videolibrary;

import java.util.Calendar;
import java.util.Comparator;

final class CalendarDateComparator implements Comparator {
    private CalendarDateComparator() {
        super();
    }

    @Override
    public final int compare(final Object aLhs, final Object aRhs) {
        return CalendarDateComparator.compareDates((Calendar) aLhs, (Calendar) aRhs);
    }

    /**
     * Returns the difference of the first field that differs, so only the sign matters; e.g. 5
     * March versus 9 January of one year gives month 2 - 0 = 2, and two times on the same day give
     * 0.
     */
    public static int compareDates(Calendar calendar1, Calendar calendar2) {
        return calendar1.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR) ? calendar1
                .get(Calendar.YEAR) - calendar2.get(Calendar.YEAR) : calendar1
                .get(Calendar.MONTH) != calendar2.get(Calendar.MONTH) ? calendar1
                .get(Calendar.MONTH) - calendar2.get(Calendar.MONTH) : calendar1
                .get(Calendar.DAY_OF_MONTH) - calendar2.get(Calendar.DAY_OF_MONTH);
    }
}
