/*
 * Static helpers that parse, format, compare and shift calendar dates held as day.month.year
 * strings, plus a search for the last bank working day before a given date. Several string methods
 * turn text into a LocalDate with a d.MM.yyyy formatter and format the result with a caller's
 * pattern that first goes through normalizeDatePattern. Failures are handled per method: some
 * return a fallback such as today's date, the first argument, a marker text or -2, and others let
 * the parse exception propagate. The bank-day part uses java.util.Calendar: getLastBankWorkingDay
 * steps backwards and asks istBankRuhetag, which checks weekends, fixed dates and offsets from the
 * Easter Sunday computed by getOsterSonntagSpencer.
 */
package evvevik;

import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFunctions {

    /**
     * Ordered Monday first, so DateAdd indexes it with DayOfWeek.getValue() minus one: Monday 1
     * maps to index 0 and Sunday 7 to index 6.
     */
    protected static final String[] weekdays = new String[]{
        "Mo",
        "Di",
        "Mi",
        "Do",
        "Fr",
        "Sa",
        "So"
    };
    /**
     * When parsing, the day may have one or two digits but the month needs two and the year at
     * least four: "5.03.2024" parses, while "5.3.2024" throws DateTimeParseException.
     */
    protected static final String germanDatePattern = "d.MM.yyyy";
    /**
     * Shared immutable formatter used by FormatDateStr, DateStrAdd and the fallbacks in
     * isoDate2DateStr.
     */
    protected static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern(germanDatePattern);
    private static final DateTimeFormatter ISO_DATE_PARSER = DateTimeFormatter.ISO_LOCAL_DATE;

    /**
     * Maps pattern letters one by one, so "TT.mm.JJJJ" becomes "dd.MM.yyyy". Every lowercase m
     * becomes a month letter, so a pattern cannot express minutes. The mapping is idempotent,
     * which lets DateStrAdd and DateAdd both apply it.
     */
    protected static String normalizeDatePattern(String pattern) {
        return pattern
                .replaceAll("m", "M")         // minute vs. month
                .replaceAll("[DTt]", "d")     // day
                .replaceAll("[YJj]", "y");   // year
    }

    protected static String Today() {
        LocalDate Heute = LocalDate.now();
        return Heute.format(DateTimeFormatter.ofPattern(germanDatePattern));
    }

    protected static String Today(boolean useWeekday) {
        LocalDate Heute = LocalDate.now();
        // With the flag set, the full German weekday name is prepended with a space, for example
        // "Dienstag 5.03.2024".
        return (useWeekday) ? Heute.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.GERMAN) + " " + Heute.format(DateTimeFormatter.ofPattern(germanDatePattern)) : Heute.format(DateTimeFormatter.ofPattern(germanDatePattern));
    }

    protected static String nowFormatted(String formatPattern) {
        try {
            // A probe whose result is discarded. A bad pattern or an unsupported field throws here
            // and selects the fallback, while a good pattern is formatted again from a second
            // now() call.
            ZonedDateTime.now().format(DateTimeFormatter.ofPattern(formatPattern));
        } catch (Exception ex) {
            return ZonedDateTime.now().format(DateTimeFormatter.ofPattern("d.MM.yyyy H:mm:ss"));
        }
        return ZonedDateTime.now().format(DateTimeFormatter.ofPattern(formatPattern));
    }

    protected static String cleanDate(String dateString) {
        try {
            if (dateString == null) {
                return "";
            }
            // Keeps only digits and dots, so "Mo, 12.03.2024" becomes "12.03.2024".
            String clean = dateString.replaceAll("[^0-9.]", "");
            clean = clean.replaceAll("^([^.]*\\.[^.]*\\.[^.]*)|\\.", "$1");
            return clean;
        } catch (Exception ex) {
            return Today();
        }
    }

    protected static String FormatDateStr(String DateStr, String DatePattern) {
        // Example: "5.03.2024" with "JJJJ-mm-TT" gives "2024-03-05". Input that does not parse as
        // d.MM.yyyy throws an exception that is not caught here.
        return DateTimeFormatter.ofPattern(normalizeDatePattern(DatePattern)).format(LocalDate.parse(DateStr, dateFormat));
    }

    protected static boolean isDate(int day, int month, int year) {
        LocalDate minGregorianDate = LocalDate.of(1583, 1, 1);
        LocalDate maxValidDate = LocalDate.of(9999, 12, 31);

        // Checking the year first rejects values such as 12000, which LocalDate.of would still
        // accept.
        if ((year < minGregorianDate.getYear()) || (year > maxValidDate.getYear())) {
            return false;
        }

        LocalDate date;
        try {
            // LocalDate.of throws for impossible days such as 31.4 or 29.2.2023, and those are
            // reported as false.
            date = LocalDate.of(year, month, day);
        } catch (DateTimeException ex) {
            return false;
        }

        return (!date.isBefore(minGregorianDate) && !date.isAfter(maxValidDate));
    }

    protected static String DateStrToISO(String germanDate) {
        DateTimeFormatter parser = DateTimeFormatter.ofPattern(germanDatePattern);
        LocalDate date = LocalDate.parse(germanDate, parser);
        // LocalDate.toString yields ISO yyyy-MM-dd, so "5.03.2024" becomes "2024-03-05". Parse
        // errors propagate.
        return date.toString();
    }

    protected static String minDate(String Datum1, String Datum2) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DateFunctions.germanDatePattern);
        try {
            LocalDate date1 = LocalDate.parse(Datum1, formatter);
            LocalDate date2 = LocalDate.parse(Datum2, formatter);
            // The caller's own string is returned unchanged. On equal dates isBefore is false, so
            // Datum2 wins.
            return (date1.isBefore(date2)) ? Datum1 : Datum2;
        } catch (Exception ex) {
            // If either argument is null or unparsable, Datum1 is returned as it stands.
            return Datum1;
        }
    }

    protected static String maxDate(String Datum1, String Datum2) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DateFunctions.germanDatePattern);
        try {
            LocalDate date1 = LocalDate.parse(Datum1, formatter);
            LocalDate date2 = LocalDate.parse(Datum2, formatter);
            // On equal dates isAfter is false, so Datum2 is returned.
            return (date1.isAfter(date2)) ? Datum1 : Datum2;
        } catch (Exception ex) {
            return Datum1;
        }
    }

    protected static String DateAdd(int day, int month, int year, int days, int months, int years,
            String DatePattern, boolean useWeekday, boolean WeekdayLeft) {
        if (isDate(day, month, year)) {
            LocalDate aDate = LocalDate.of(year, month, day);
            // The order matters because plusMonths clamps to the month's end. For 31.01.2024,
            // adding 1 month alone gives 29.02.2024, while adding 1 day then 1 month gives
            // 1.03.2024.
            aDate = aDate.plusDays(days);
            aDate = aDate.plusMonths(months);
            aDate = aDate.plusYears(years);

            DayOfWeek dayOfWeek = DayOfWeek.from(aDate);
            int WeekdayNr = dayOfWeek.getValue();
            String Weekday = weekdays[WeekdayNr - 1];

            DateTimeFormatter DatumFormat = DateTimeFormatter.ofPattern(normalizeDatePattern(DatePattern));
            String todayStr = DatumFormat.format(aDate);
            // A weekday on the left is joined without a separator, for example "Di5.03.2024". A
            // weekday on the right gets a space, for example "5.03.2024 Di".
            return (useWeekday) ? (WeekdayLeft) ? Weekday + todayStr : todayStr + " " + Weekday : todayStr;
        }
        // Returned instead of throwing when day, month or year fail isDate.
        return "no Gregorian Date!";
    }

    protected static String DateStrAdd(String DateStr, int days, int months, int years, String DatePattern) {
        // Unparsable input throws here. Dates outside 1583 to 9999 fail isDate and come back as
        // the original DateStr.
        LocalDate aDate = LocalDate.parse(DateStr, dateFormat);
        int day = aDate.getDayOfMonth();
        int month = aDate.getMonthValue();
        int year = aDate.getYear();
        return (isDate(day, month, year)) ? DateAdd(day, month, year, days, months, years, normalizeDatePattern(DatePattern), false, false) : DateStr;
    }

    /**
     * Both strings need two-digit day and month. Returns -1, 0 or 1; a parse failure returns -2.
     */
    protected static int dateCompare(String datum1, String datum2) {
        DateTimeFormatter normalizedPattern = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        try {
            LocalDate date1 = LocalDate.parse(datum1, normalizedPattern);
            LocalDate date2 = LocalDate.parse(datum2, normalizedPattern);
            // signum collapses LocalDate.compareTo, whose magnitude can exceed 1, so -2 stays a
            // distinct failure code.
            return Integer.signum(date1.compareTo(date2));
        } catch (Exception ex) {
            return -2;
        }
    }

    protected static String isoDate2DateStr(String isoDateString, String datePattern) {

        String normalizedPattern = normalizeDatePattern(datePattern);
        DateTimeFormatter outputFormatter;
        try {
            outputFormatter = DateTimeFormatter.ofPattern(normalizedPattern);
        } catch (IllegalArgumentException e) {
            // An invalid output pattern makes the method return today's date in d.MM.yyyy instead
            // of throwing.
            return LocalDate.now().format(dateFormat);
        }

        try {
            // All whitespace is stripped first, so " 2024-03-05 " still parses. Only parse
            // failures are caught below.
            String cleanedIsoDateString = isoDateString.replaceAll("\\s", "");
            LocalDate date = LocalDate.parse(cleanedIsoDateString, ISO_DATE_PARSER);
            return date.format(outputFormatter);
        } catch (DateTimeParseException e) {
            return LocalDate.now().format(dateFormat);
        }
    }

    protected static String DateStrWithWeekday(String dateStr) {
        if (dateStr == null) {
            return "";
        }
        // 1. Definiere den erwarteten Input-Pattern (deutsches Format)
        DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("d.M.yyyy", Locale.GERMAN);
        // Unlike dateFormat, the d.M.yyyy input pattern accepts a one-digit month, so "5.3.2024"
        // yields "Di 5.03.2024".
        try {
            // 2. Parsen des Strings in ein LocalDate Objekt
            LocalDate date = LocalDate.parse(dateStr, inputFormatter);
            // 3. Extrahiere den Wochentag (Deutsch)
            // Verwendet das Standardformat für den Wochentag im Deutschen (z.B. "Mo.", "So.")
            DateTimeFormatter weekDayFormatter = DateTimeFormatter.ofPattern("EE", Locale.GERMAN);
            String weekdayAbbr = date.format(weekDayFormatter)
                    .replace(".", "");
            // 4. Formatiere das Datum in das gewünschte Format (d.MM.yyyy)
            String formattedDate = date.format(DateTimeFormatter.ofPattern("d.MM.yyyy", Locale.GERMAN));
            // 5. Kombiniere die Ergebnisse
            return weekdayAbbr + " " + formattedDate;

        } catch (DateTimeParseException e) {
            return dateStr; // Gib bei Fehler den Originalstring zurück
        }
    }

    /**
     * Computes Gregorian Easter Sunday with integer arithmetic. For 2024: a=10, b=20, c=24, h=4,
     * l=5, m=0, n=3 and p=30, giving 31 March.
     */
    private static Calendar getOsterSonntagSpencer(int j) {
        int a = j % 19;
        int b = j / 100;
        int c = j % 100;
        int d = b / 4;
        int e = b % 4;
        int f = (b + 8) / 25;
        int g = (b - f + 1) / 3;
        int h = (19 * a + b - d - g + 15) % 30;
        int i = c / 4;
        int k = c % 4;
        int l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 22 * l) / 451;
        int n = (h + l - 7 * m + 114) / 31;
        int p = (h + l - 7 * m + 114) % 31;
        int tag = p + 1;
        // n is the month number (3 for March), and Calendar months start at 0, so 1 is subtracted.
        int monat = n - 1;

        Calendar cal = Calendar.getInstance();
        // .set(year, month (0=Januar), day)
        cal.set(j, monat, tag);
        return cal;
    }

    /**
     * The month is zero-based and dayOfWeek uses Calendar constants. Weekends are checked before
     * the fixed dates, then offsets from Easter Sunday.
     */
    private static boolean istBankRuhetag(int year, int month, int day, int dayOfWeek) {
        // month: 0=Januar, ..., 11=Dezember
        // dayOfWeek: Calendar.SUNDAY (1) oder Calendar.SATURDAY (7)
        // 0. Basis-Checks (Wochenende)
        if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
            return true;
        }
        // --- Feste, nicht-bewegliche Feiertage (Absolut/gregorianisch) ---
        // 1. Neujahrstag (01.01.)
        if (month == Calendar.JANUARY && day == 1) {
            return true;
        }
        // 2. Tag der Arbeit (01.05.)
        if (month == Calendar.MAY && day == 1) {
            return true;
        }
        // 3. Tag der Deutschen Einheit (03.10.)
        if (month == Calendar.OCTOBER && day == 3) {
            return true;
        }
        // 4. Heiligabend (24.12.)
        if (month == Calendar.DECEMBER && day == 24) {
            return true;
        }
        // 5. Erster Weihnachtstag (25.12.)
        if (month == Calendar.DECEMBER && day == 25) {
            return true;
        }
        // 6. Zweiter Weihnachtstag (26.12.)
        if (month == Calendar.DECEMBER && day == 26) {
            return true;
        }
        // 7. Silvester (31.12.)
        if (month == Calendar.DECEMBER && day == 31) {
            return true;
        }

        // --- Bewegliche Feiertage (abhängig von Ostersonntag) ---
        Calendar osterSonntag = getOsterSonntagSpencer(year);
        Calendar current = Calendar.getInstance();
        current.set(year, month, day);

        // 8. Karfreitag:  OsterSonntag - 2 Tage
        if (isSameDayWithOffset(current, osterSonntag, -2)) {
            return true;
        }

        // 9. Ostermontag: OsterSonntag + 1 Tag
        if (isSameDayWithOffset(current, osterSonntag, 1)) {
            return true;
        }

        // 10. Himmelfahrt: OsterSonntag + 39 Tage
        if (isSameDayWithOffset(current, osterSonntag, 39)) {
            return true;
        }

        // 11. Pfingstmontag: OsterSonntag + 50 Tage
        if (isSameDayWithOffset(current, osterSonntag, 50)) {
            return true;
        }

        // 12. Fronleichnam: OsterSonntag + 60 Tage
        if (isSameDayWithOffset(current, osterSonntag, 60)) {
            return true;
        }

        return false;
    }

    private static boolean isSameDayWithOffset(Calendar target, Calendar base, int offset) {
        // The clone keeps base unchanged, so the five offset checks in istBankRuhetag each start
        // from Easter Sunday rather than piling up.
        Calendar check = (Calendar) base.clone();
        check.add(Calendar.DAY_OF_MONTH, offset);
        // Only year and day of year are compared, so differing times of day do not matter.
        return (target.get(Calendar.YEAR) == check.get(Calendar.YEAR)
                && target.get(Calendar.DAY_OF_YEAR) == check.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Uses the default time zone. The start day itself is a candidate, so an ordinary weekday is
     * returned as given, with its time of day.
     */
    protected static Date getLastBankWorkingDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        // So=1 ... Sa=7
        // Startpunkt der Suche abhängig vom Wochentag setzen
        if (dow == Calendar.SUNDAY) {
            cal.add(Calendar.DAY_OF_MONTH, -2);
        } else if (dow == Calendar.MONDAY) {
            cal.add(Calendar.DAY_OF_MONTH, 0);
        } else if (dow == Calendar.SATURDAY) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        } else {
            cal.add(Calendar.DAY_OF_MONTH, 0);
        }

        // Schleife, um maximal 14 Tage zurück zu gehen (länger als lange Feiertagswochen)
        for (int i = 0; i < 14; i++) {

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH); // 0-basiert
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            // Example: Monday 1.4.2024 is Easter Monday. The search then passes 31.3 and 30.3
            // (weekend) and 29.3 (Good Friday) and returns Thursday 28.3. After 14 rest days in a
            // row, the input date is returned.
            if (!istBankRuhetag(year, month, day, dayOfWeek)) {
                // Gefunden, wenn kein Wochenende UND kein Feiertag
                return cal.getTime();
            }

            // Ansonsten einen Tag zurückgehen
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }

        // Dies sollte nicht erreicht werden, selbst bei extremen Feiertagswochen
        return date;
    }

}
