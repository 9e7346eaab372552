/*
 * Exercises the main window's Ergebnisse and Archiv buttons from the test thread. Modal dialogs
 * are opened with clickLater and driven once they show. Every test starts from a cleaned work
 * folder with the offer date 28.10.2022. Tests then check the written html, csv and xlsx files or
 * the archive folder. The Excel test reads the workbook back with Apache POI and finds rows by the
 * item number in their first column, not by their position.
 */
package evvevik;

import static evvevik.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.JTextField;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** J5 results export and J6 archive, from the main window's buttons. */
class ExportArchivTest {

    @RegisterExtension
    static final StandIn standIn = new StandIn();

    DarlehenDialog window;

    @BeforeEach
    void open() throws Exception {
        cleanWorkFolder();
        // offer date 28.10.2022, Kreditbetrag 180 000, Zinsbindung 60, Vorlaufzeit 6, Zinssatz 4, Tilgung 4
        FileTools.SetTag("DatumAngebot", "28.10.2022");
        window = openMainWindow();
    }

    @AfterEach
    void close() throws Exception {
        onEdt(window::dispose);
    }

    /**
     * Picks an export format in the question dialog, found by its "Excel" button, then waits until
     * the dialog is gone and the events have settled, so the files are written before the test
     * reads them.
     */
    void export(String format) throws Exception {
        clickLater(button(window, "Ergebnisse"));
        Window ask = waitForWindowWithButton("Excel");
        onEdt(() -> button(ask, format).doClick());
        waitUntil("format chosen", () -> !ask.isShowing());
        settle();
    }

    @Test
    void htmlWritesResultsAndTermStructurePages() throws Exception {
        export("html");
        String ergebnisse = Files.readString(Path.of("EvveVik-Ergebnisse.html"));
        assertTrue(ergebnisse.contains("144.565,37"));
        // Zinsbindungsende lies 60 months after 28.10.2022, on Thursday 28.10.2027.
        assertTrue(ergebnisse.contains("Do 28.10.2027"));
        assertTrue(ergebnisse.contains("4,0742 % p.a."));
        assertTrue(Files.readString(Path.of("EvveVik-Zinsstruktur.html")).contains("28.10.2022"));
    }

    @Test
    void csvWritesTermStructureAndResults() throws Exception {
        export("csv");
        assertTrue(Files.readString(Path.of("EvveVik.csv")).contains("28.10.2022"));
        String ergebnisse = Files.readString(Path.of("EvveVik-Ergebnisse.csv"));
        // The csv rows start with their item number and use ";" and a decimal comma, as in
        // "19;Restschuld;144565,37".
        assertTrue(ergebnisse.contains(";Auswertung Darlehen ;Neugeschäft"));
        assertTrue(ergebnisse.contains("4;Zinsbindungsende;Do 28.10.2027"));
        assertTrue(ergebnisse.contains("19;Restschuld;144565,37"));
    }

    @Test
    void escapeCancelsTheExport() throws Exception {
        clickLater(button(window, "Ergebnisse"));
        Window ask = waitForWindowWithButton("Excel");
        // Escape on the dialog's root pane cancels, so no file named EvveVik… with an html, csv or
        // xlsx ending may appear in the working folder.
        press((JRootPane) ((javax.swing.JDialog) ask).getRootPane(), KeyEvent.VK_ESCAPE);
        waitUntil("cancelled", () -> !ask.isShowing());
        settle();
        try (var files = Files.list(Path.of(""))) {
            assertTrue(files.noneMatch(p -> p.getFileName().toString().matches("EvveVik.*\\.(html|csv|xlsx)")));
        }
    }

    /**
     * Maps the numeric item number in column 0 to its row; rows with a blank or text first cell
     * are skipped, and for a repeated number putIfAbsent keeps the first row.
     */
    static Map<Integer, Row> rowsByItem(XSSFSheet sheet) {
        Map<Integer, Row> rows = new HashMap<>();
        for (Row row : sheet) {
            Cell first = row.getCell(0);
            if (first != null && first.getCellType() == CellType.NUMERIC) rows.putIfAbsent((int) first.getNumericCellValue(), row);
        }
        return rows;
    }

    @Test
    void excelKeepsBothSheetsAfterTwoExportsWithTheValuesInTheirRows() throws Exception {
        export("Excel");
        SwitchButton kreditArt = field(window, "switchKreditArt");
        // Switching the loan kind between the two exports shows that the second export updates the
        // EvveVik sheet, whose heading becomes Prolongation, while the Zinsstruktur sheet stays.
        onEdt(kreditArt::doClick);
        settle();
        export("Excel");
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream("EvveVik.xlsx"))) {
            assertNotNull(workbook.getSheet("Zinsstruktur"));
            XSSFSheet sheet = workbook.getSheet("EvveVik");
            assertNotNull(sheet);
            assertEquals("Auswertung Darlehen Prolongation", sheet.getRow(0).getCell(0).getStringCellValue());
            Map<Integer, Row> rows = rowsByItem(sheet);
            // Item 4 holds 60 as a number whose format contains "Monate", and item 5 holds the
            // date 28.10.2027, read back in the system time zone.
            assertEquals(60.0, rows.get(4).getCell(2).getNumericCellValue());
            assertTrue(rows.get(4).getCell(2).getCellStyle().getDataFormatString().contains("Monate"));
            assertEquals(LocalDate.of(2027, 10, 28), rows.get(5).getCell(2).getDateCellValue().toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
            assertEquals("Abschlagsbetrag (20.0 %)", rows.get(7).getCell(1).getStringCellValue());
            assertEquals(0.0, rows.get(22).getCell(2).getNumericCellValue());
            assertEquals(144565.37, rows.get(20).getCell(2).getNumericCellValue(), 0.005);
            // Of items 32 to 34, only item 33 has a label that is not bold.
            for (int item : new int[]{32, 33, 34}) {
                boolean bold = workbook.getFontAt(rows.get(item).getCell(1).getCellStyle().getFontIndex()).getBold();
                assertEquals(item != 33, bold, "bold row " + item);
            }
            // The licence status row is found anywhere in the sheet by its "Lizenz-Status:" text
            // and must show the unregistered status.
            boolean statusShown = false;
            for (Row row : sheet) {
                Cell label = row.getCell(0);
                if (label != null && label.getCellType() == CellType.STRING && label.getStringCellValue().equals("Lizenz-Status:")) {
                    assertEquals("nicht registriert 😢", row.getCell(1).getStringCellValue());
                    statusShown = true;
                }
            }
            assertTrue(statusShown);
        }

        // a workbook that can't be read is left as it is
        byte[] cut = Arrays.copyOf(Files.readAllBytes(Path.of("EvveVik.xlsx")), 4000);
        Files.write(Path.of("EvveVik.xlsx"), cut);
        export("Excel");
        assertArrayEquals(cut, Files.readAllBytes(Path.of("EvveVik.xlsx")));
    }

    /** Opens the archive from the main window; it is modal, so it is driven from here. */
    Window openArchiv() throws Exception {
        // The archive is modal, so clickLater opens it without blocking this thread, and the
        // dialog is then found by its type.
        clickLater(button(window, "Archiv"));
        return waitForWindow("archive", w -> w instanceof ArchivDialog);
    }

    static void setName(Window archiv, String name) throws Exception {
        JTextField txt = field(archiv, "txtNameBerechnung");
        onEdt(() -> txt.setText(name));
    }

    static boolean hasCard(Window archiv, String title) throws Exception {
        return read(() -> !findAll(archiv, JLabel.class, l -> title.equals(l.getText())).isEmpty());
    }

    @Test
    void archiveSavesOpensDeletesAndImports() throws Exception {
        Window archiv = openArchiv();
        // Read before the steps below, so the "EvveVik" entry can be compared byte for byte at the
        // end.
        byte[] backup = Files.readAllBytes(Path.of("Archiv/EvveVik.evvevik"));

        // save under a name with a "/": the name is cleaned
        setName(archiv, "Haus/Kauf");
        onEdt(() -> button(archiv, "💾").doClick());
        // The "/" is replaced by "_" in both the file name and the card title.
        assertTrue(Files.exists(Path.of("Archiv/Haus_Kauf.evvevik")));
        assertTrue(hasCard(archiv, "Haus_Kauf"));

        // an existing name asks before overwriting
        clickLater(button(archiv, "💾"));
        // Saving under an existing name asks first; the answers "abbrechen" and then
        // "überschreiben" try both choices.
        answer("abbrechen");
        clickLater(button(archiv, "💾"));
        answer("überschreiben");

        // "EvveVik" can neither be saved nor deleted
        setName(archiv, "EvveVik");
        onEdt(() -> button(archiv, "💾").doClick());
        onEdt(() -> button(archiv, "🗑").doClick());
        assertArrayEquals(backup, Files.readAllBytes(Path.of("Archiv/EvveVik.evvevik")));

        // open reloads the main window with the archived inputs
        onEdt(() -> button(archiv, "👈").doClick());
        waitUntil("archive closed", () -> !archiv.isShowing());
        GermanCurrencyField kredit = field(window, "inputKreditbetrag");
        // The Kreditbetrag is changed to 250 000 so that opening Haus_Kauf visibly brings back 180
        // 000.
        typeInto(kredit, "250000");
        assertEquals(250000.0, FileTools.GetTag("Kreditbetrag", 0.0));
        Window archiv2 = openArchiv();
        setName(archiv2, "Haus_Kauf");
        // 📁 loads the archived inputs into the main window and closes the archive.
        onEdt(() -> button(archiv2, "📁").doClick());
        waitUntil("archive closed", () -> !archiv2.isShowing());
        settle();
        assertEquals("180.000,00 €", read(kredit::getText));
        assertEquals(180000.0, FileTools.GetTag("Kreditbetrag", 0.0));

        // delete asks and removes the card
        Window archiv3 = openArchiv();
        setName(archiv3, "Haus_Kauf");
        clickLater(button(archiv3, "🗑"));
        // Deleting asks for confirmation, and "löschen" removes both the file and its card.
        answer("löschen");
        assertFalse(Files.exists(Path.of("Archiv/Haus_Kauf.evvevik")));
        assertFalse(hasCard(archiv3, "Haus_Kauf"));

        // import copies a saved calculation into the archive and selects its card
        Files.copy(Path.of("EvveVik.evvevik"), Path.of("Nachbar.evvevik"));
        clickLater(button(archiv3, "📥"));
        // The chooser is any window other than the archive that contains a JFileChooser; approving
        // it with the absolute path starts the import.
        Window chooserDialog = waitForWindow("file chooser", w -> w != archiv3 && !findAll(w, JFileChooser.class, c -> true).isEmpty());
        JFileChooser chooser = findAll(chooserDialog, JFileChooser.class, c -> true).get(0);
        onEdt(() -> {
            chooser.setSelectedFile(new File("Nachbar.evvevik").getAbsoluteFile());
            chooser.approveSelection();
        });
        waitUntil("imported", () -> Files.exists(Path.of("Archiv/Nachbar.evvevik")));
        settle();
        assertTrue(hasCard(archiv3, "Nachbar"));
        // After the import, the new entry's name is also put into the name field.
        assertEquals("Nachbar", read(((JTextField) field(archiv3, "txtNameBerechnung"))::getText));
        onEdt(archiv3::dispose);
    }
}
