/*
 * Drives DarlehenDialog through its named fields and checks both the text shown and the values
 * saved as tags. Each test starts from a cleaned work folder with one fixed set of saved inputs,
 * opens the main window and disposes of it afterwards. The loan case is 180 000 € at 4 % interest
 * with 4 % Tilgung, so the expected monthly rate is (4 % + 4 %) × 180 000 / 12 = 1 200 €. Tests
 * type into fields, press keys or click buttons and read the results back, including after a
 * restart from the saved tags.
 */
package evvevik;

import static evvevik.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** J2 loan calculation and J3 date picker, through the main window's fields. */
class DarlehenDialogTest {

    @RegisterExtension
    static final StandIn standIn = new StandIn();

    /**
     * Each test runs on a fresh instance, where this starts as null, so close skips disposal when
     * no window was opened.
     */
    DarlehenDialog window;

    @BeforeEach
    void inputs() throws Exception {
        cleanWorkFolder();
        // 180 000 at 4 % with 4 % Tilgung, Vorlaufzeit 6, Zinsbindung 60; results not yet computed
        FileTools.SetTag("DatumAngebot", "28.10.2022");
        FileTools.SetTag("Kreditbetrag", 180000.0);
        FileTools.SetTag("Zinssatz", 4.0);
        FileTools.SetTag("Tilgungssatz", 4.0);
        FileTools.SetTag("MonateBisAuszahlung", 6);
        FileTools.SetTag("ZinsbindungMonate", 60);
        // The results are zeroed so the assertions show they were computed on opening and not just
        // loaded.
        FileTools.SetTag("MonatsRate", 0.0);
        FileTools.SetTag("Restschuld", 0.0);
        FileTools.SetTag("EffektivZins", 0.0);
    }

    @AfterEach
    void close() throws Exception {
        if (window != null) onEdt(window::dispose);
    }

    String text(String fieldName) throws Exception {
        javax.swing.text.JTextComponent f = field(window, fieldName);
        return read(f::getText);
    }

    @Test
    void computesFromSavedInputsSavesResultsAndShowsThemAfterRestart() throws Exception {
        window = openMainWindow();
        // 180 000 × (4 % + 4 %) / 12 = 1 200 €, shown with German separators and a euro sign.
        assertEquals("1.200,00 €", text("inputMonatsRate"));
        assertEquals("144.565,37 €", text("outputRestschuld"));
        assertEquals("4,0742 % p.a.", text("outputEffektivZins"));
        assertEquals(1200.0, FileTools.GetTag("MonatsRate", 0.0), 1e-9);
        assertEquals(144565.37, FileTools.GetTag("Restschuld", 0.0), 0.005);
        assertEquals(4.0742, FileTools.GetTag("EffektivZins", 0.0), 0.00005);

        // Reopening reads the saved tags again, so the computed Restschuld and the 60-month
        // Zinsbindung must come back unchanged.
        onEdt(window::dispose);
        window = openMainWindow();
        assertEquals("144.565,37 €", text("outputRestschuld"));
        assertEquals("60 Monate", text("inputZinsbindung"));
    }

    @Test
    void aSmallLoanIsPaidOutCoveredAndShortZinsbindungCostsNoOptionPrice() throws Exception {
        // Deckungsbetrag is 200 000 × 0.8 × 0.6 = 96 000, more than the loan
        FileTools.SetTag("Kreditbetrag", 50000.0);
        window = openMainWindow();
        // In row 6 of the term-structure table, column 6 holds the whole 50 000 as a negative
        // payout and column 7 holds 0.
        List<Object> payout = ZinsstrukturDaten.Tabelle.get(6);
        assertEquals(-50000.0, (double) payout.get(6), 1e-9);
        assertEquals(0.0, (double) payout.get(7), 1e-9);
        // 60 months: only (HöchstTilgung 4 - MindestTilgung 1 + SonderTilgung 5) × 0.01
        assertEquals(0.08, DarlehenDialog.OptionsKostenProzent, 1e-12);
    }

    @Test
    void aSettingsFileWithLatin1BytesKeepsItsValues() throws Exception {
        // The umlaut is written as a single ISO-8859-1 byte rather than UTF-8, and the
        // Kreditbetrag on the next line must still load as 250 000.
        Files.write(Path.of("EvveVik.evvevik"), "Kreditart=Neugesch\u00e4ft\nKreditbetrag=250000.0\n".getBytes(StandardCharsets.ISO_8859_1));
        window = openMainWindow();
        assertEquals("250.000,00 €", text("inputKreditbetrag"));
        assertEquals(250000.0, FileTools.GetTag("Kreditbetrag", 0.0), 1e-9);
    }

    @Test
    void typingTheMonthlyRateComputesTheTilgungBack() throws Exception {
        window = openMainWindow();
        GermanCurrencyField rate = field(window, "inputMonatsRate");
        // 1 500 × 12 = 18 000 a year is 10 % of 180 000; less the 4 % interest, that leaves 6 %
        // Tilgung, and both values are saved.
        typeInto(rate, "1500");
        assertEquals("6,0000 % p.a.", text("inputTilgungssatz"));
        assertEquals(6.0, FileTools.GetTag("Tilgungssatz", 0.0), 1e-9);
        assertEquals(1500.0, FileTools.GetTag("MonatsRate", 0.0), 1e-9);
    }

    @Test
    void kreditArtSwitchedBySpaceTogglesOnceAndProlongationCostsDiffer() throws Exception {
        window = openMainWindow();
        double kostenNeugeschaeft = FileTools.GetTag("KostenBeratung", 0.0);
        SwitchButton kreditArt = field(window, "switchKreditArt");
        focus(kreditArt);
        // Space must toggle exactly once, from Neugeschäft to Prolongation, and the new kind must
        // give a KostenBeratung that differs by more than 1.
        press(kreditArt, KeyEvent.VK_SPACE);
        assertTrue(read(kreditArt::isSelected));
        assertEquals("Prolongation", FileTools.GetTag("Kreditart", ""));
        double kostenProlongation = FileTools.GetTag("KostenBeratung", 0.0);
        assertNotEquals(kostenNeugeschaeft, kostenProlongation, 1.0);
        int labelWidth = read(() -> kreditArt.getFontMetrics(kreditArt.getFont()).stringWidth("Prolongation"));
        // The preferred width must exceed the width of the text "Prolongation" by more than 38
        // pixels.
        assertTrue(read(kreditArt::getPreferredSize).width > labelWidth + 38, "label and track fit");

        // Enter toggles back, and KostenBeratung returns exactly to its Neugeschäft value.
        press(kreditArt, KeyEvent.VK_ENTER);
        assertEquals("Neugeschäft", FileTools.GetTag("Kreditart", ""));
        assertEquals(kostenNeugeschaeft, FileTools.GetTag("KostenBeratung", 0.0), 1e-9);
    }

    @Test
    void abschlagZinssatzOutOfRangeFallsBackAndALeadingCommaKeepsItsPlace() throws Exception {
        window = openMainWindow();
        FormattedNumberField abschlag = field(window, "inputAbschlagZins");
        // A comma typed right after the minus sign is shown with a zero in front, as "-0,5".
        typeInto(abschlag, "-,5");
        assertEquals("-0,5 % p.a.", text("inputAbschlagZins"));
        press(abschlag, KeyEvent.VK_ENTER);
        assertEquals(-0.5, FileTools.GetTag("AbschlagZinssatz", 0.0), 1e-9);
        // Once Enter accepts the value, the saved AbschlagZinssatz is -0.5 and
        // ErsparteRueckzahlungen becomes positive.
        assertTrue(FileTools.GetTag("ErsparteRueckzahlungen", 0.0) > 0);

        typeInto(abschlag, "-1,5");
        press(abschlag, KeyEvent.VK_ENTER);
        // -1,5 is not accepted: the field falls back to the last accepted -0,5, and the saved tag
        // keeps it.
        assertEquals("-0,5 % p.a.", text("inputAbschlagZins"));
        assertEquals(-0.5, FileTools.GetTag("AbschlagZinssatz", 0.0), 1e-9);

        GermanCurrencyField kredit = field(window, "inputKreditbetrag");
        typeInto(kredit, ",5");
        // A bare ",5" is read as 0.5.
        assertEquals(0.5, read(kredit::getValue), 1e-9);

        // a dropped leading zero keeps the caret after the digit typed
        typeInto(kredit, "0250000");
        assertEquals(250000.0, read(kredit::getValue), 1e-9);
        FormattedNumberField zinssatz = field(window, "inputZinssatz");
        typeInto(zinssatz, "035");
        // "035" loses its leading zero and is read as 35.
        assertEquals(35.0, read(zinssatz::getValue), 1e-9);

        // leaving the field keeps the two decimals shown, also in the saved value
        typeInto(kredit, "1234,567");
        press(kredit, KeyEvent.VK_ENTER);
        assertEquals("1.234,57 €", text("inputKreditbetrag"));
        assertEquals(1234.57, FileTools.GetTag("Kreditbetrag", 0.0), 1e-9);
    }

    @Test
    void escapeRestoresTheFieldText() throws Exception {
        window = openMainWindow();
        GermanCurrencyField kredit = field(window, "inputKreditbetrag");
        typeInto(kredit, "99");
        assertEquals(99.0, FileTools.GetTag("Kreditbetrag", 0.0), 1e-9);
        // Typing saves at once, so 99 is already in the tag; Escape then restores both the field
        // text and the saved value to 180 000.
        press(kredit, KeyEvent.VK_ESCAPE);
        assertEquals("180.000,00 €", text("inputKreditbetrag"));
        assertEquals(180000.0, FileTools.GetTag("Kreditbetrag", 0.0), 1e-9);
    }

    /** Picks day 3 in the open date picker and accepts it; returns the month it opened on. */
    static String pickDay3() throws Exception {
        Window picker = waitForWindowWithButton("Übernehmen");
        // The month heading is the label shaped like "Oktober 2022", letters and a space and four
        // digits, read before any day is clicked.
        List<JLabel> month = findAll(picker, JLabel.class, l -> l.getText() != null && l.getText().matches("\\p{L}+ \\d{4}"));
        String shown = read(() -> month.get(0).getText());
        // The first button labelled "3" in component order is clicked and then accepted; the
        // method returns only after the picker has closed and the events have settled.
        onEdt(() -> findAll(picker, AbstractButton.class, b -> "3".equals(b.getText())).get(0).doClick());
        onEdt(() -> button(picker, "Übernehmen").doClick());
        waitUntil("picker closed", () -> !picker.isShowing());
        settle();
        return shown;
    }

    @Test
    void datePickerSetsTheOfferDateAndOpensOnTheDateShown() throws Exception {
        window = openMainWindow();
        clickLater(button(window, "Anlage-Datum"));
        // The picker opens on the month of the offer date 28.10.2022; day 3 gives "3.10.2022 Mo"
        // in the field but only "3.10.2022" in the saved tag.
        assertEquals("Oktober 2022", pickDay3());
        assertEquals("3.10.2022 Mo", text("inputDatumAngebot"));
        assertEquals("3.10.2022", FileTools.GetTag("DatumAngebot", ""));

        GermanDateField datum = field(window, "inputDatumAngebot");
        focus(datum);
        onEdt(datum::selectEditableText);
        // A typed date also moves the picker, so after 15.03.2024 it opens on März 2024.
        type(datum, "15.03.2024");
        clickLater(button(window, "Anlage-Datum"));
        assertEquals("März 2024", pickDay3());
        assertEquals("3.03.2024 So", text("inputDatumAngebot"));

        // a loaded date (as the archive's "open" loads it) shows its own weekday and the picker opens on it
        FileTools.SetTag("DatumAngebot", "4.10.2023");
        onEdt(window::getAppData);
        assertEquals("4.10.2023 Mi", text("inputDatumAngebot"));
        clickLater(button(window, "Anlage-Datum"));
        assertEquals("Oktober 2023", pickDay3());
        FileTools.SetTag("DatumAngebot", "4.03.2024");
        onEdt(window::getAppData);
        assertEquals("4.03.2024 Mo", text("inputDatumAngebot"));
        clickLater(button(window, "Anlage-Datum"));
        assertEquals("März 2024", pickDay3());

        // the window's close box cancels, though a day was clicked
        clickLater(button(window, "Anlage-Datum"));
        Window picker = waitForWindowWithButton("Übernehmen");
        onEdt(() -> findAll(picker, AbstractButton.class, b -> "5".equals(b.getText())).get(0).doClick());
        // Closing the window with a WINDOW_CLOSING event drops the clicked day 5 and leaves
        // 3.03.2024.
        onEdt(() -> picker.dispatchEvent(new WindowEvent(picker, WindowEvent.WINDOW_CLOSING)));
        waitUntil("picker closed", () -> !picker.isDisplayable());
        settle();
        assertEquals("3.03.2024 So", text("inputDatumAngebot"));
    }

    @Test
    void monthFieldsTakeTypedLoadedAndButtonValues() throws Exception {
        window = openMainWindow();
        IntegerField zinsbindung = field(window, "inputZinsbindung");
        focus(zinsbindung);
        onEdt(zinsbindung::selectAll);
        // Select-all and Backspace empty the field before "12" is typed, and the unit "Monate" is
        // added to the text shown.
        press(zinsbindung, KeyEvent.VK_BACK_SPACE);
        type(zinsbindung, "12");
        assertEquals("12 Monate", text("inputZinsbindung"));

        // +12 of Zinsbindung (the second +12 button) counts from the typed 24
        typeInto(zinsbindung, "24");
        // get(1) takes the second "+12" button in component order, and 24 + 12 = 36.
        AbstractButton plus12 = findAll(window, AbstractButton.class, b -> "+12".equals(b.getText())).get(1);
        onEdt(plus12::doClick);
        settle();
        assertEquals(36, read(zinsbindung::getValue));

        // a saved pair outside the window's current limits is loaded as saved
        onEdt(window::dispose);
        // 80 and 120 months are saved while the window is closed, so the next opening must load
        // them as saved.
        FileTools.SetTag("MonateBisAuszahlung", 80);
        FileTools.SetTag("ZinsbindungMonate", 120);
        window = openMainWindow();
        assertEquals("80 Monate", text("inputMonatebisAuszahlung"));
        assertEquals("120 Monate", text("inputZinsbindung"));
        FileTools.SetTag("MonateBisAuszahlung", 6);
        FileTools.SetTag("ZinsbindungMonate", 24);
        // Reloading with getAppData takes the smaller pair, 6 and 24, as well.
        onEdt(window::getAppData);
        assertEquals("6 Monate", text("inputMonatebisAuszahlung"));
        assertEquals("24 Monate", text("inputZinsbindung"));
    }
}
