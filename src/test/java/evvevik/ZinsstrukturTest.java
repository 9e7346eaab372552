package evvevik;

import static evvevik.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.TestMethodOrder;

/** J4 term structure through the main window, and J11 Testing.main, both on the stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ZinsstrukturTest {

    /**
     * Each test class registers its own StandIn, which is a separate process on a free port.
     */
    @RegisterExtension
    static final StandIn standIn = new StandIn();

    static DarlehenDialog window;

    @BeforeAll
    static void clean() throws Exception {
        cleanWorkFolder();
    }

    @AfterAll
    static void close() throws Exception {
        // The window is null if the run failed before openMainWindow returned.
        if (window != null) onEdt(window::dispose);
    }

    /** Enters the offer date in one go, as a paste, and confirms it with Enter. */
    static void offerDate(String date) throws Exception {
        // Read by reflection from the window's private field.
        GermanDateField field = field(window, "inputDatumAngebot");
        focus(field);
        onEdt(() -> {
            // Replacing the whole editable text in one step enters the date as a paste rather than
            // key by key. press then sends Enter and settles the event queue.
            field.selectEditableText();
            field.replaceSelection(date);
        });
        press(field, java.awt.event.KeyEvent.VK_ENTER);
    }

    @Test
    @Order(1)
    void offerDateLoadsTheStandInRatesAndTheCalculationDiscountsWithThem() throws Exception {
        // Setting the tag before the window opens makes the window start with this offer date.
        FileTools.SetTag("DatumAngebot", "28.10.2022");
        window = openMainWindow();
        // Test 0 cleared the request list, so this counts only the request made at the window's
        // start.
        assertEquals(1, standIn.requests.size());
        // The range covers six weeks, 42 days, before the offer date: from 16.09 to 28.10.2022.
        assertTrue(standIn.requests.get(0).contains("its_from=2022-09-16&its_to=2022-10-28"), standIn.requests.get(0));
        assertEquals("28.10.2022", ZinsstrukturDaten.ZinsstrukturDatum);
        // The table has 241 entries. Entry 0 is €STR and entry 12 the one-year rate. Entry 18 lies
        // halfway between 12 and 24, so it is the mean: (1,8698 + 1,9822) / 2 = 1,926.
        assertEquals(241, ZinsstrukturDaten.Zerobondsatz.length);
        // stubs/bundesbank/zinssaetze.csv interpolated to 28.10.2022: €STR 1,0007 %, 1 year 1,8698 %, 2 years 1,9822 %
        assertEquals(1.0007, ZinsstrukturDaten.Zerobondsatz[0], 1e-9);
        assertEquals(1.8698, ZinsstrukturDaten.Zerobondsatz[12], 1e-9);
        assertEquals((1.8698 + 1.9822) / 2, ZinsstrukturDaten.Zerobondsatz[18], 1e-9);
        // with 0 % rates (no data) the refinancing rate would be near 0,2 %
        assertEquals(2.2665, AppData.getInstance().getRefinanzierungsZins(), 0.00005);
        // The margin is checked as 4,0742 minus the refinancing rate, which gives 1,8077.
        assertEquals(4.0742 - 2.2665, AppData.getInstance().getZinsmarge(), 0.0001);
        assertEquals(12141.87, AppData.getInstance().getZinsmargenBarwert(), 0.005);
    }

    @Test
    @Order(2)
    void anOfferDateInsideTheDownloadedRangeAsksNothing() throws Exception {
        // 20.10.2022 lies inside 16.09 to 28.10.2022, which was already downloaded. No new request
        // is made, and only the date is taken over.
        offerDate("20.10.2022");
        assertEquals(1, standIn.requests.size());
        assertEquals("20.10.2022", ZinsstrukturDaten.ZinsstrukturDatum);
    }

    @Test
    @Order(3)
    void anOfferDateAfterLizenzDatumDownloadsOnlyUpToIt() throws Exception {
        offerDate("15.03.2027");
        assertTrue(standIn.requests.get(standIn.requests.size() - 1).endsWith("its_to=2026-10-31"));
        assertEquals("30.10.2026", ZinsstrukturDaten.ZinsstrukturDatum);
        assertEquals(1.93, ZinsstrukturDaten.Zerobondsatz[0], 0.005);
        assertTrue(AppData.getInstance().getRefinanzierungsZins() > 2.0);
    }

    @Test
    @Order(4)
    void anOfferDateBefore2020AsksForTheFirstDay() throws Exception {
        offerDate("15.01.2019");
        assertTrue(standIn.requests.get(standIn.requests.size() - 1).endsWith("its_from=2020-04-01&its_to=2020-04-01"));
    }

    @Test
    @Order(5)
    void aFailedDownloadLeavesTheCalculationRunning() throws Exception {
        // Stopping the process makes the next download fail. afterAll calls close again later, on
        // the process that is already stopped.
        standIn.close();
        offerDate("15.06.2021");
        // answerMessage presses OK on the JOptionPane and returns its text.
        assertTrue(answerMessage().contains("Netzwerkfehler"));
        assertEquals("15.06.2021", FileTools.GetTag("DatumAngebot", ""));
        assertEquals(144565.37, FileTools.GetTag("Restschuld", 0.0), 0.005);
        assertTrue(window.isShowing());
        // the rates loaded before stay
        assertEquals("1.04.2020", ZinsstrukturDaten.ZinsstrukturTabelle.get(1).get(1));
    }

    @Test
    void aRowWithAMissingLastRateIsDropped() {
        // The five "h" lines are skipped as the header. The row whose last rate is "." is dropped.
        // The remaining row gets a dd.MM.yyyy date and decimal commas, with fields joined by ";".
        String rows = ZinsstrukturDaten.convertBundesbankZinssätzeFromString("h\nh\nh\nh\nh\n2022-10-27,1.0,2.0\n2022-10-28,1.0,.\n");
        assertEquals("27.10.2022;1,0;2,0", rows);
    }

    static LocalDate lastBankWorkingDay(LocalDate day) {
        // Both conversions use the system zone at the start of the day, so the comparison is by
        // calendar date.
        Date date = DateFunctions.getLastBankWorkingDay(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    @Test
    void lastBankWorkingDaySkipsWeekendsAndHolidays() {
        // 30 and 29 October 2022 are a Sunday and a Saturday, so both go back to Friday the 28th.
        // 1 April 2024 is Easter Monday and 29 March is Good Friday, so the result is Thursday 28
        // March. 1 May is a holiday, so the result is 30 April.
        assertEquals(LocalDate.of(2022, 10, 28), lastBankWorkingDay(LocalDate.of(2022, 10, 30)));
        assertEquals(LocalDate.of(2022, 10, 28), lastBankWorkingDay(LocalDate.of(2022, 10, 29)));
        assertEquals(LocalDate.of(2024, 3, 28), lastBankWorkingDay(LocalDate.of(2024, 4, 1)));
        assertEquals(LocalDate.of(2024, 4, 30), lastBankWorkingDay(LocalDate.of(2024, 5, 1)));
    }

    @Test
    @Order(0)
    void testingMainPrintsTheArchiveTagReadBack() throws Exception {
        // printed swaps System.out for a buffer while main runs and restores it afterwards, even
        // if main throws.
        String text = printed(Testing::main);
        assertTrue(text.contains("Name aus Archivdatei            : EvveVik Darlehen"), text);
        assertTrue(text.contains("Archiv-Datei existiert                       : true"));
        assertTrue(text.contains("Temp-Datei existiert vor Leeren: true"));
        assertTrue(text.contains("--> -1000,0000 % p.a."), "Prozent with one space");
        assertTrue(text.contains("konvertierte Zinsstruktur:"));
        // (?s) lets "." match line breaks, so a converted row such as dd.MM.yyyy;rate; may appear
        // anywhere in the output.
        assertTrue(text.matches("(?s).*\\n\\d{1,2}\\.\\d{2}\\.\\d{4};-?\\d+,\\d+;.*"), "converted rows");
        // The line after the marker prints an array as "[a, b, ...]". Stripping the brackets and
        // splitting on ", " gives the date followed by 24 rates, which are compared with the
        // converted row for 30.10.2026 after its commas are turned into points.
        String[] day = text.split("InterpoliereZinsstruktur\\(Tagessätze\\) -->\\R")[1].lines().findFirst().get()
                .replaceAll("[\\[\\]]", "").split(", ");
        String[] row = text.lines().filter(line -> line.startsWith("30.10.2026;")).findFirst().orElseThrow().split(";");
        assertEquals(25, day.length, "date and 24 rates");
        assertEquals("30.10.2026", day[0]);
        for (int i = 1; i < 25; i++) assertEquals(Double.parseDouble(row[i].replace(',', '.')), Double.parseDouble(day[i]), 1e-9);
        // Clears the request list, the downloaded range and the folder, so that test 1 starts as
        // if no download had happened.
        standIn.requests.clear();
        ZinsstrukturDaten.ZinsstrukturAbDatum = "";
        ZinsstrukturDaten.ZinsstrukturBisDatum = "";
        cleanWorkFolder();
    }
}
