package evvevik;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Diese Excel-Klasse nutzt Apache POI zur programmatischen
 * Manipulation von Excel-Dateien (.xlsx). Alle Methoden sind nach dem Schema
 * xls_... benannt.
 */
public class Excel {

    // Verweis auf das Arbeitsbuch (Workbook)
    private Workbook workbook;
    // Verweis auf das aktuell bearbeitete Arbeitsblatt (Sheet)
    private Sheet currentSheet;

    /**
     * Konstruktor: Initialisiert ein neues, leeres Excel-Workbook.
     */
    public Excel() {
        // XSSFWorkbook wird für das .xlsx Format verwendet
        this.workbook = new XSSFWorkbook();
    }

    /**
     * Erstellt ein neues Arbeitsblatt (Sheet) mit dem angegebenen Namen und
     * setzt es als aktuelles Blatt fest.
     *
     * @param sheetName Der Name des neuen Arbeitsblatts.
     */
    public void xls_createExcelSheet(String sheetName) {
        // The new sheet becomes current; earlier sheets keep their content. POI rejects a name the
        // workbook already has.
        this.currentSheet = workbook.createSheet(sheetName);
    }

    /**
     * Wählt ein existierendes Arbeitsblatt basierend auf dem Namen aus.
     *
     * @param sheetName Der Name des zu aktivierenden Arbeitsblatts.
     */
    public void xls_selectSheet(String sheetName) {
        // An unknown name sets the current sheet to null. Reads then return "" and the next write
        // creates "Tabelle1".
        this.currentSheet = workbook.getSheet(sheetName);
    }

    /**
     * Schreibt einen String (Text) in eine bestimmte Zelle.
     *
     * @param rowIndex Zeilenindex (0-basiert).
     * @param colIndex Spaltenindex (0-basiert).
     * @param text Der zu schreibende String.
     */
    public void xls_writeText(int rowIndex, int colIndex, String text) {
        Cell cell = xls_getOrCreateCell(rowIndex, colIndex);
        cell.setCellValue(text);
    }

    /**
     * Schreibt einen numerischen Wert (Double) in eine bestimmte Zelle.
     *
     * @param rowIndex Zeilenindex (0-basiert).
     * @param colIndex Spaltenindex (0-basiert).
     * @param number Der zu schreibende numerische Wert.
     */
    public void xls_writeNumber(int rowIndex, int colIndex, double number) {
        Cell cell = xls_getOrCreateCell(rowIndex, colIndex);
        cell.setCellValue(number);
    }

    /**
     * Schreibt einen numerischen Wert und formatiert ihn als Währung (Euro).
     *
     * @param rowIndex Zeilenindex (0-basiert).
     * @param colIndex Spaltenindex (0-basiert).
     * @param amount Der Betrag als Double.
     */
    public void xls_writeCurrency(int rowIndex, int colIndex, double amount) {
        // Each call adds a new style and replaces the cell's whole style, so formatting applied
        // earlier to this cell is lost. Call xls_formatCell afterwards with the number format if
        // both are wanted.
        Cell cell = xls_getOrCreateCell(rowIndex, colIndex);
        cell.setCellValue(amount);

        // Erstelle einen Styles für das Währungsformat
        CellStyle currencyStyle = workbook.createCellStyle();
        DataFormat dataFormat = workbook.createDataFormat();
        // Format: #,##0.00 "€ "
        currencyStyle.setDataFormat(dataFormat.getFormat("#,##0.00 \"€ \""));
        cell.setCellStyle(currencyStyle);
    }

    /**
     * Schreibt ein Datum (LocalDate) in eine bestimmte Zelle.
     *
     * @param rowIndex Zeilenindex (0-basiert).
     * @param colIndex Spaltenindex (0-basiert).
     * @param date Das zu schreibende Datum.
     */
    public void xls_writeDate(int rowIndex, int colIndex, LocalDate date) {
        Cell cell = xls_getOrCreateCell(rowIndex, colIndex);
        // POI stores the date as an Excel serial number; without the date style below it would
        // show as a plain number.
        cell.setCellValue(date);

        // Erstelle einen Styles für das Datumsformat
        CellStyle dateStyle = workbook.createCellStyle();
        DataFormat dataFormat = workbook.createDataFormat();
        // In this Excel format string ddd is the abbreviated weekday and mm next to d means month.
        // The weekday language follows the viewer's locale.
        dateStyle.setDataFormat(dataFormat.getFormat("ddd d.mm.yyyy "));
        cell.setCellStyle(dateStyle);
    }

    /**
     * Schreibt einen Formelstring in eine bestimmte Zelle.
     *
     * @param rowIndex Zeilenindex (0-basiert).
     * @param colIndex Spaltenindex (0-basiert).
     * @param formula Der Formelstring (z.B. "SUM(A1:A10)").
     */
    public void xls_writeFormula(int rowIndex, int colIndex, String formula) {
        Cell cell = xls_getOrCreateCell(rowIndex, colIndex);
        // The formula is given without a leading "=". POI does not compute it; Excel does when the
        // file is opened.
        cell.setCellFormula(formula);
    }

    /**
     * Passt die Breite einer Spalte automatisch an den Inhalt an.
     *
     * @param colIndex Spaltenindex (0-basiert).
     */
    public void xls_autoSizeColumn(int colIndex) {
        if (currentSheet != null) {
            // Sizes to the content present at call time, so call after writing.
            currentSheet.autoSizeColumn(colIndex);
        }
    }

    /**
     * Passt die Breite aller Spalten im aktuellen Arbeitsblatt automatisch an.
     */
    public void xls_autoSizeAllColumns() {
        if (currentSheet != null) {
            int maxColumns = 0;
            // Finde die maximale Anzahl von Spalten im Blatt
            for (Row row : currentSheet) {
                // getLastCellNum is the last cell index plus one (-1 for an empty row), so it
                // serves directly as a column count.
                if (row.getLastCellNum() > maxColumns) {
                    maxColumns = row.getLastCellNum();
                }
            }
            for (int i = 0; i < maxColumns; i++) {
                currentSheet.autoSizeColumn(i);
            }
        }
    }

    /**
     * Führt eine Formatierung auf einer bestimmten Zelle ohne horizontale
     * Ausrichtung und Datumsformat durch.
     *
     * @param rowIndex Zeilenindex (0-basiert).
     * @param colIndex Spaltenindex (0-basiert).
     * @param isBold Aktiviert fetten Text.
     * @param backgroundColor Hintergrundfarbe.
     */
    public void xls_formatCell(int rowIndex, int colIndex, boolean isBold, IndexedColors backgroundColor) {
        // Rufe die überladene Methode mit null/leeren Parametern auf
        xls_formatCell(rowIndex, colIndex, isBold, backgroundColor, null, null);
    }

    /**
     * Führt eine Formatierung auf einer bestimmten Zelle durch (kombiniert).
     * Fette Schrift, Hintergrundfarbe, horizontale Ausrichtung und
     * anpassbare Formate (z.B. '@' für Text, '#,##0.00' für Zahlen).
     *
     * @param rowIndex Zeilenindex (0-basiert).
     * @param colIndex Spaltenindex (0-basiert).
     * @param isBold Aktiviert fetten Text.
     * @param backgroundColor Hintergrundfarbe der Zelle.
     * @param alignment Die horizontale Ausrichtung (or {@code null}, um die
     * Standardausrichtung beizubehalten).
     * @param customFormat Das benutzerdefinierte Format (z.B. "@" für Text,
     * "#,##0.00" für Zahl) oder der leere String für keines.
     */
    public void xls_formatCell(int rowIndex, int colIndex, boolean isBold, IndexedColors backgroundColor, HorizontalAlignment alignment, String customFormat) {
        Cell cell = xls_getOrCreateCell(rowIndex, colIndex);
        // A fresh style replaces any previous one, including currency or date formats. Pass that
        // format as customFormat to keep it, as the summary row in main does.
        CellStyle style = workbook.createCellStyle();
        Font font = workbook.createFont();

        // 1. Fette Schrift
        font.setBold(isBold);
        style.setFont(font);

        // 2. Hintergrundfarbe
        if (backgroundColor != null) {
            style.setFillForegroundColor(backgroundColor.getIndex());
            // The fill colour only shows with a fill pattern; SOLID_FOREGROUND paints it.
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }

        // 3. Horizontale Ausrichtung
        if (alignment != null) {
            style.setAlignment(alignment);
        }

        // 4. Benutzerdefiniertes Format (z.B. '@' für Text, oder Zahlenformat)
        if (customFormat != null && !customFormat.isEmpty()) {
            DataFormat dataFormat = workbook.createDataFormat();
            style.setDataFormat(dataFormat.getFormat(customFormat));
        }

        cell.setCellStyle(style);
    }

    // --- Zell- und Dateizugriff-Methoden ---
    /**
     * Liest den Wert aus einer bestimmten Zelle, unabhängig vom Datentyp, und
     * gibt ihn als String zurück.
     *
     * @param rowIndex Zeilenindex (0-basiert).
     * @param colIndex Spaltenindex (0-basiert).
     * @return Der Zellenwert als String oder leerer String, wenn die Zelle nicht existiert.
     */
    public String xls_readCellValue(int rowIndex, int colIndex) {
        if (currentSheet == null) {
            return "";
        }

        Row row = currentSheet.getRow(rowIndex);
        if (row == null) {
            return "";
        }

        Cell cell = row.getCell(colIndex);
        if (cell == null) {
            return "";
        }

        // Verwendung von DataFormatter, um den Text genau so zurückzugeben, wie er in der Zelle erscheint
        DataFormatter formatter = new DataFormatter();
        // Without a formula evaluator, formula cells come back as their formula text, not the
        // computed value.
        return formatter.formatCellValue(cell);
    }

    /**
     * Liest den Formelstring aus einer bestimmten Zelle.
     *
     * @param rowIndex Zeilenindex (0-basiert).
     * @param colIndex Spaltenindex (0-basiert).
     * @return Der Formelstring oder leerer String, wenn die Zelle keine Formel enthält.
     */
    public String xls_readCellFormula(int rowIndex, int colIndex) {
        if (currentSheet == null) {
            return "";
        }

        Row row = currentSheet.getRow(rowIndex);
        if (row == null) {
            return "";
        }

        Cell cell = row.getCell(colIndex);
        if (cell != null && cell.getCellType() == CellType.FORMULA) {
            // Returned without a leading "=", as stored.
            return cell.getCellFormula();
        }
        return "";
    }

    /**
     * Speichert das Workbook in der angegebenen Datei.
     *
     * @param filePath Der Pfad, unter dem die Datei gespeichert werden soll
     * (z.B. "output.xlsx").
     * @throws IOException Wenn ein Fehler beim Schreiben der Datei auftritt.
     */
    public void xls_saveToFile(String filePath) throws IOException {
        // An existing file at filePath is overwritten; the stream is closed even on failure.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            workbook.write(out);
        }
    }

    /**
     * Lädt ein Workbook aus der angegebenen Datei.
     *
     * @param filePath Der Pfad der zu ladenden Datei.
     * @throws IOException Wenn ein Fehler beim Lesen der Datei auftritt.
     */
    public void xls_loadFromFile(String filePath) throws IOException {
        try (FileInputStream in = new FileInputStream(filePath)) {
            // Verwendung von WorkbookFactory zum Öffnen von .xls und .xlsx Dateien
            this.workbook = WorkbookFactory.create(in);
            // Setze das erste Blatt standardmäßig als aktuelles Blatt
            if (workbook.getNumberOfSheets() > 0) {
                this.currentSheet = workbook.getSheetAt(0);
            }
        }
    }

    /**
     * Private Hilfsmethode: Holt eine vorhandene Zelle oder erstellt eine neue.
     * Stellt sicher, dass das aktuelle Arbeitsblatt existiert.
     *
     * @param rowIndex Zeilenindex.
     * @param colIndex Spaltenindex.
     * @return Das Cell-Objekt.
     */
    private Cell xls_getOrCreateCell(int rowIndex, int colIndex) {
        // Writes never fail for lack of a sheet; a missing one is created as "Tabelle1".
        if (currentSheet == null) {
            // Automatisch ein Blatt erstellen, falls noch keins ausgewählt wurde
            xls_createExcelSheet("Tabelle1");
        }

        // Zeile abrufen oder erstellen
        Row row = currentSheet.getRow(rowIndex);
        if (row == null) {
            row = currentSheet.createRow(rowIndex);
        }

        // Zelle abrufen oder erstellen
        Cell cell = row.getCell(colIndex);
        if (cell == null) {
            cell = row.createCell(colIndex);
        }
        return cell;
    }

    public static void main(String[] args) {
        try {
            // 1. Initialisierung und Erstellung eines neuen Workbooks
            Excel excel = new Excel();
            excel.xls_createExcelSheet("Finanzen");

            // 2. Schreiben und Formatieren (Verwende die primären Methoden)
            excel.xls_writeText(0, 0, "Umsatz");
            excel.xls_writeCurrency(0, 1, 1250.50);

            // Beispiel für Datum
            excel.xls_writeText(1, 0, "Buchungsdatum");
            excel.xls_writeDate(1, 1, LocalDate.now());

            // Must run before the next sheet is created, because autosizing applies only to the
            // current sheet.
            excel.xls_autoSizeAllColumns();

            // 3. Neues Blatt und Formatierung der Schlüsseltabelle
            excel.xls_createExcelSheet("Umsatz_2026");

            // Kopfzeile erstellen und formatieren
            excel.xls_writeText(0, 0, "Produkt");
            excel.xls_formatCell(0, 0, true, (IndexedColors.LIGHT_CORNFLOWER_BLUE));
            excel.xls_writeText(0, 1, "Betrag");
            // "@ " makes the header a text cell; the alignment applies to the header cell only.
            excel.xls_formatCell(0, 1, true, IndexedColors.LIGHT_CORNFLOWER_BLUE,
                    HorizontalAlignment.RIGHT, "@ "); // Überschrift rechtsbündig

            // Daten schreiben (mit Zahl und Formel zur Demonstration)
            excel.xls_writeText(1, 0, "Lizenz A");
            excel.xls_writeCurrency(1, 1, 150.00);

            excel.xls_writeText(2, 0, "Lizenz B");
            excel.xls_writeCurrency(2, 1, 250.50);

            // Summenzeile
            excel.xls_writeText(3, 0, "Gesamt");
            excel.xls_formatCell(3, 0, true, null); // Keine Farbe hier
            excel.xls_writeFormula(3, 1, "SUM(B2:B3)"); // Formel für Summe
            // Formats after the formula write; the number format is passed in because this call
            // replaces the whole style.
            excel.xls_formatCell(3, 1, true, IndexedColors.LIGHT_GREEN, null, "#,##0.00 \"€ \""); // Fettes Grün für Summe

            // 4. Auto-Size
            excel.xls_autoSizeAllColumns();

            // 5. Speichern
            String path = "X://Umsatzbericht.xlsx";
            excel.xls_saveToFile(path);
            System.out.println("Excel-Datei erfolgreich gespeichert unter: " + path);

            // --- Beispiel zum Lesen ---
            Excel reader = new Excel();
            reader.xls_loadFromFile(path);
            // Selecting by name; reading without it would use the first sheet, "Finanzen".
            reader.xls_selectSheet("Umsatz_2026");
            System.out.println("Gelesenes Produkt (Zeile 1, Spalte 0): " + reader.xls_readCellValue(1, 0));
            // Prints SUM(B2:B3) without "=", not the sum.
            System.out.println("Gelesener Formelstring (Zeile 3, Spalte 1): " + reader.xls_readCellFormula(3, 1));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
