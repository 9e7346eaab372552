/*
 * Builds two formatted sheets of an Excel workbook with Apache POI from static values held by
 * DarlehenDialog, ZinsstrukturDaten and EvveVik. One is the loan evaluation sheet "EvveVik"; the
 * other is "Zinsstruktur", with yield-curve tables and a bar-and-line chart. Each entry method
 * loads the target file through loadOrCreateWorkbook, rebuilds only its own sheet at its old
 * position through prepareSheet, and writes the whole workbook back, so calling both in turn
 * leaves both sheets in one file. All cell values come from those static fields, which must be
 * filled before either method runs. The chart reads back rate cells already written to the
 * Zinsstruktur sheet.
 */
package evvevik;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xddf.usermodel.XDDFColor;
import org.apache.poi.xddf.usermodel.XDDFLineProperties;
import org.apache.poi.xddf.usermodel.XDDFShapeProperties;
import org.apache.poi.xddf.usermodel.XDDFSolidFillProperties;
import org.apache.poi.xddf.usermodel.chart.AxisCrossBetween;
import org.apache.poi.xddf.usermodel.chart.AxisCrosses;
import org.apache.poi.xddf.usermodel.chart.AxisPosition;
import org.apache.poi.xddf.usermodel.chart.BarDirection;
import org.apache.poi.xddf.usermodel.chart.ChartTypes;
import org.apache.poi.xddf.usermodel.chart.XDDFBarChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryAxis;
import org.apache.poi.xddf.usermodel.chart.XDDFCategoryDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFChartData;
import org.apache.poi.xddf.usermodel.chart.XDDFDataSourcesFactory;
import org.apache.poi.xddf.usermodel.chart.XDDFNumericalDataSource;
import org.apache.poi.xddf.usermodel.chart.XDDFValueAxis;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFChart;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFTextBox;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTBarChart;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTBarSer;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTCatAx;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTChartSpace;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTDLbls;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTDPt;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTLayout;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTLineChart;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTLineSer;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTManualLayout;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTNumFmt;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTPlotArea;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTTitle;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTTx;
import org.openxmlformats.schemas.drawingml.x2006.chart.CTValAx;
import org.openxmlformats.schemas.drawingml.x2006.chart.STDLblPos;
import org.openxmlformats.schemas.drawingml.x2006.chart.STLayoutMode;
import org.openxmlformats.schemas.drawingml.x2006.chart.STMarkerStyle;
import org.openxmlformats.schemas.drawingml.x2006.main.CTLineProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTRegularTextRun;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSRgbColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSolidColorFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextBody;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextCharacterProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextFont;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;

/**
 * @description Klasse zur Erstellung des Kontoplans und Zins-Charts in Excel
 */
public class ExcelKontoPlan {

    /**
     * Hilfsmethode: Lädt eine bestehende Datei oder erstellt eine neue Arbeitsmappe.
     */
    private static XSSFWorkbook loadOrCreateWorkbook(File file) {
        // For a path that does not exist yet, a new empty workbook is returned, and the file only
        // comes into being later when the caller writes it.
        if (file.exists()) {
            // The sheets written here repeat the same cell styles thousands of times, so their
            // styles.xml packs below POI's zip-bomb ratio of 1 %; 0.1 % lets the own file be read again.
            ZipSecureFile.setMinInflateRatio(0.001);
            try (FileInputStream fis = new FileInputStream(file)) {
                // The constructor reads the whole package from the stream, so try-with-resources
                // can close the stream right after it returns while the workbook stays usable.
                return new XSSFWorkbook(fis);
            } catch (IOException e) {
                // On a read failure null is returned and the caller writes nothing, so the file
                // keeps its other sheets.
                System.err.println("Fehler beim Öffnen der Datei: " + e.getMessage());
                DialogTools.ToastMessageDark(null, "<html><div style='text-align: center; color: #FF6B6B; font-size: 20pt; white-space: nowrap;'>" +
                        "Die Datei <b style='color: #EEC582;'>" + file + "</b> kann nicht gelesen werden:<br><br>" +
                        "<span style='color: #E0E0E0;'>" + e.getMessage() + "</span></div></html>", 1, DialogTools.dunkelSilber, 8000);
                return null;
            }
        }
        return new XSSFWorkbook();
    }

    /**
     * Hilfsmethode: Prüft, ob das Tabellenblatt existiert, löscht es und erstellt es neu.
     * Behält die alte Position bei.
     */
    private static XSSFSheet prepareSheet(XSSFWorkbook workbook, String sheetName) {
        // getSheetIndex yields -1 when no sheet carries this name, and both checks below use that
        // value to tell a first run from a rebuild.
        int existingIndex = workbook.getSheetIndex(sheetName);
        if (existingIndex != -1) {
            // Removing the old sheet discards its cells and merged regions, so the rebuilt sheet
            // starts empty instead of mixing old and new rows.
            workbook.removeSheetAt(existingIndex);
        }
        
        // createSheet appends the new sheet after all others, which is why the old position has to
        // be restored below.
        XSSFSheet sheet = workbook.createSheet(sheetName);
        
        // Position beibehalten
        if (existingIndex != -1) {
            // Example: sheets [A, EvveVik, B] give existingIndex 1; after removal the list is [A,
            // B], after creation [A, B, EvveVik], and setSheetOrder moves the new sheet back to
            // index 1, giving [A, EvveVik, B].
            workbook.setSheetOrder(sheetName, existingIndex);
        }
        return sheet;
    }

    /**
     * Builds the sheet EvveVik top-down with one running rowIndex: a title, 31 base data rows, 8
     * margin rows, one row per entry of ZinsstrukturDaten.Tabelle and a metadata footer, then
     * sizes the columns and writes the file. Each block starts where the previous one ended, so
     * adding rows to one block shifts every later block automatically.
     */
    protected static void ExcelErgebnisse(String excelFilename) {

        File file = new File(excelFilename);
        // An existing file keeps its other sheets; only the EvveVik sheet is rebuilt.
        XSSFWorkbook workbook = loadOrCreateWorkbook(file);
        // If loading failed, the method stops before any sheet is built; the error has already
        // been shown inside loadOrCreateWorkbook.
        if (workbook == null) return;
        
        XSSFSheet sheet = prepareSheet(workbook, "EvveVik");
        sheet.setDisplayGridlines(true);

        // One DataFormat table serves the whole workbook; getFormat returns the index of an
        // existing format code or registers a new one, so repeated runs on the same file reuse the
        // same codes.
        DataFormat format = workbook.createDataFormat();
        // The trailing space in this and the following format codes is printed after the value,
        // keeping right-aligned numbers off the cell border.
        short fmtCurrency = format.getFormat("#,##0.00 \"€ \"");
        // The % in this code makes Excel multiply by 100, so rates are stored as fractions: a rate
        // of 3.5 is written as 0.035 and shows as "3.5000 %".
        short fmtPercent4 = format.getFormat("0.0000 % ");
        short fmtInt = format.getFormat("0 ");
        // Month counts stay numeric cells; the quoted word is only display text, so 120 shows as
        // "120 Monate" and can still be used in formulas.
        short fmtMonths = format.getFormat("0\" Monate \"");
        // Used for items 1, 2 and 5 and for the expiry date in the footer once their text has been
        // parsed into a Date.
        short fmtDate = format.getFormat("d.mm.yyyy "); 
        
        // Hilfs-Parser für Datumstexte im Format d.M.yyyy
        SimpleDateFormat dateParser = new SimpleDateFormat("d.M.yyyy");

        // FARBEN
        XSSFColor colorHeaderBg = new XSSFColor(new byte[]{(byte)0xEF, (byte)0xEF, (byte)0xEF}, null);
        // The two blue fills alternate between rows so long tables stay readable; colorOrangeBg
        // and colorGreenBg mark single rows that are meant to stand out.
        XSSFColor colorBg1 = new XSSFColor(new byte[]{(byte)0xDE, (byte)0xEE, (byte)0xFF}, null);     // Hellblau
        XSSFColor colorBg2 = new XSSFColor(new byte[]{(byte)0xEB, (byte)0xF5, (byte)0xFF}, null);     // Noch helleres Blau
        XSSFColor colorGreenBg = new XSSFColor(new byte[]{(byte)0xCC, (byte)0xE8, (byte)0xE8}, null); // Hellgrün
        XSSFColor colorOrangeBg = new XSSFColor(new byte[]{(byte)0xFF, (byte)0xF0, (byte)0xE2}, null); // sanftes Orange
        // The two violet fills alternate only within the margin block, chosen by the boolean
        // stored as the last element of each margenDaten row.
        XSSFColor colorSoftVioletBg = new XSSFColor(new byte[]{(byte)0xDC, (byte)0xDE, (byte)0xF5}, null); // Fläche für Margen-Berechnung 
        XSSFColor colorLightVioletBg = new XSSFColor(new byte[]{(byte)0xEF, (byte)0xEB, (byte)0xF8}, null); // schwächere Fläche für Margen-Berechnung 
        
        XSSFColor colorTextDark = new XSSFColor(new byte[]{(byte)0x44, (byte)0x44, (byte)0x44}, null);
        XSSFColor colorTextDarkBlue = new XSSFColor(new byte[]{(byte)0x00, (byte)0x00, (byte)0x8B}, null);
        XSSFColor colorTextRed = new XSSFColor(new byte[]{(byte)0xDC, (byte)0x14, (byte)0x3C}, null);
        XSSFColor colorTextDarkGreen = new XSSFColor(new byte[]{(byte)0x00, (byte)0x64, (byte)0x00}, null);
        XSSFColor colorTextGray = new XSSFColor(new byte[]{(byte)0x69, (byte)0x69, (byte)0x69}, null);
        XSSFColor colorTextBlack = new XSSFColor(new byte[]{(byte)0x00, (byte)0x00, (byte)0x00}, null); 
        XSSFColor colorBorderThin = new XSSFColor(new byte[]{(byte)0x9A, (byte)0xBA, (byte)0xD9}, null);
        XSSFColor colorBorderMedium = new XSSFColor(new byte[]{(byte)0x6C, (byte)0x8C, (byte)0xE1}, null);

        // SCHRIFTARTEN
        XSSFFont fontTitle = workbook.createFont();
        // Fonts are created once here and shared by all cell styles below; only the cell styles
        // are created per row or per cell.
        fontTitle.setFontName("Arial"); fontTitle.setFontHeightInPoints((short) 12); fontTitle.setBold(true); fontTitle.setColor(colorTextDarkBlue);
        XSSFFont fontHeader = workbook.createFont();
        fontHeader.setFontName("Arial"); fontHeader.setFontHeightInPoints((short) 12); fontHeader.setBold(true); fontHeader.setColor(colorTextDark);
        XSSFFont fontNormal = workbook.createFont();
        // setFontHeight takes twentieths of a point, so 10.5 * 20 = 210 gives 10.5 pt, a size that
        // setFontHeightInPoints cannot express because it takes a whole-number short.
        fontNormal.setFontName("Arial"); fontNormal.setFontHeight((short) (10.5 * 20)); fontNormal.setColor(colorTextDark);
        XSSFFont fontBold = workbook.createFont();
        fontBold.setFontName("Arial"); fontBold.setFontHeight((short) (10.5 * 20)); fontBold.setBold(true); fontBold.setColor(colorTextDark);
        XSSFFont fontDarkBlueBold = workbook.createFont();
        fontDarkBlueBold.setFontName("Arial"); fontDarkBlueBold.setFontHeight((short) (10.5 * 20)); fontDarkBlueBold.setBold(true); fontDarkBlueBold.setColor(colorTextDarkBlue);
        XSSFFont fontRedNormal = workbook.createFont();
        fontRedNormal.setFontName("Arial"); fontRedNormal.setFontHeight((short) (10.5 * 20)); fontRedNormal.setColor(colorTextRed);
        XSSFFont fontRedBold = workbook.createFont();
        fontRedBold.setFontName("Arial"); fontRedBold.setFontHeight((short) (10.5 * 20)); fontRedBold.setBold(true); fontRedBold.setColor(colorTextRed);
        XSSFFont fontDarkGreenBold = workbook.createFont();
        fontDarkGreenBold.setFontName("Arial"); fontDarkGreenBold.setFontHeight((short) (10.5 * 20)); fontDarkGreenBold.setBold(true); fontDarkGreenBold.setColor(colorTextDarkGreen);
        XSSFFont fontGrayNormal = workbook.createFont(); // Font für 1. Spalte (Nr.)
        fontGrayNormal.setFontName("Arial"); fontGrayNormal.setFontHeight((short) (10.5 * 20)); fontGrayNormal.setColor(colorTextGray);
        XSSFFont fontBlackBold = workbook.createFont();
        fontBlackBold.setFontName("Arial"); fontBlackBold.setFontHeight((short) (10.5 * 20)); fontBlackBold.setBold(true); fontBlackBold.setColor(colorTextBlack);

        // ZELLENFORMATIERUNG
        XSSFCellStyle styleTitle = workbook.createCellStyle();
        styleTitle.setFont(fontTitle);

        // Shared style for the block headings "Basisdaten Darlehen" and "Margen-Berechnung"; every
        // cell of the merged heading range gets it, so fill and borders run along the whole merge.
        XSSFCellStyle styleSectionHeader = workbook.createCellStyle();
        styleSectionHeader.setFont(fontHeader); styleSectionHeader.setFillForegroundColor(colorHeaderBg); styleSectionHeader.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        styleSectionHeader.setAlignment(HorizontalAlignment.CENTER); styleSectionHeader.setVerticalAlignment(VerticalAlignment.CENTER);
        // setBorders first draws thin lines on all four sides; the next line replaces only the
        // bottom edge with a medium line in a stronger colour, separating heading and data.
        setBorders(styleSectionHeader, BorderStyle.THIN, colorBorderThin);
        styleSectionHeader.setBorderBottom(BorderStyle.MEDIUM); styleSectionHeader.setBottomBorderColor(colorBorderMedium);

        // RAHMEN FÜR DOPPELZEILIGEN HEADER (Kontoplan)
        XSSFCellStyle styleTableHeaderRow1 = workbook.createCellStyle();
        // Row 1 of the two-row table header has no bottom border and row 2 has no top border, so
        // both rows read as one header block closed by a single medium line.
        styleTableHeaderRow1.setFont(fontHeader);
        styleTableHeaderRow1.setFillForegroundColor(colorHeaderBg);
        styleTableHeaderRow1.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        styleTableHeaderRow1.setAlignment(HorizontalAlignment.CENTER);
        styleTableHeaderRow1.setVerticalAlignment(VerticalAlignment.CENTER);
        styleTableHeaderRow1.setWrapText(true);
        styleTableHeaderRow1.setBorderTop(BorderStyle.THIN); styleTableHeaderRow1.setTopBorderColor(colorBorderThin);
        styleTableHeaderRow1.setBorderLeft(BorderStyle.THIN); styleTableHeaderRow1.setLeftBorderColor(colorBorderThin);
        styleTableHeaderRow1.setBorderRight(BorderStyle.THIN); styleTableHeaderRow1.setRightBorderColor(colorBorderThin);
        styleTableHeaderRow1.setBorderBottom(BorderStyle.NONE);

        XSSFCellStyle styleTableHeaderRow2 = workbook.createCellStyle();
        styleTableHeaderRow2.setFont(fontHeader);
        styleTableHeaderRow2.setFillForegroundColor(colorHeaderBg);
        styleTableHeaderRow2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        styleTableHeaderRow2.setAlignment(HorizontalAlignment.CENTER);
        styleTableHeaderRow2.setVerticalAlignment(VerticalAlignment.CENTER);
        styleTableHeaderRow2.setWrapText(true);
        styleTableHeaderRow2.setBorderTop(BorderStyle.NONE);
        styleTableHeaderRow2.setBorderLeft(BorderStyle.THIN); styleTableHeaderRow2.setLeftBorderColor(colorBorderThin);
        styleTableHeaderRow2.setBorderRight(BorderStyle.THIN); styleTableHeaderRow2.setRightBorderColor(colorBorderThin);
        styleTableHeaderRow2.setBorderBottom(BorderStyle.MEDIUM); styleTableHeaderRow2.setBottomBorderColor(colorBorderMedium);


        // Zero-based index of the next row to create; each merge uses rowIndex - 1 because
        // createRow(rowIndex++) has already moved the index past the row just made.
        int rowIndex = 0;

        // TITEL
        Row titleRow = sheet.createRow(rowIndex++);
        Cell titleCell = titleRow.createCell(0);
        titleCell.setCellValue("Auswertung Darlehen " + (DarlehenDialog.isProlongation ? "Prolongation" : "Neugeschäft"));
        titleCell.setCellStyle(styleTitle);
        // The merge spans columns A to K (0 to 10), the full width of the monthly table further
        // down.
        sheet.addMergedRegion(new CellRangeAddress(rowIndex - 1, rowIndex - 1, 0, 10));
        // Skips one row, leaving an empty line between the title and the first block.
        rowIndex++;

        // SEKTION 1: BASISDATEN DARLEHEN
        Row sectionRow1 = sheet.createRow(rowIndex++);
        // All three heading cells are created and styled, not just the first, because a merged
        // region shows the fill and borders of its member cells.
        for (int c = 0; c <= 2; c++) {
            Cell sCell = sectionRow1.createCell(c);  
            if (c == 0) sCell.setCellValue("Basisdaten Darlehen");
            sCell.setCellStyle(styleSectionHeader);
        }
        sheet.addMergedRegion(new CellRangeAddress(rowIndex - 1, rowIndex - 1, 0, 2));

        // Each row holds item number, label and value. The item number, not the array position,
        // drives highlighting and number formats in the loop below, so renumbering an item also
        // means changing those checks.
        Object[][] basisdaten = {
                {1, "Datum Angebot", DarlehenDialog.DatumAngebot},
                {2, "Datum verfügbare Zinsdaten", ZinsstrukturDaten.ZinsstrukturDatum},
                {3, "Monate bis zur Auszahlung", DarlehenDialog.Vorlaufzeit},
                {4, "Zinsbindung ab Datum Angebot", DarlehenDialog.Zinsbindungsdauer},
                {5, "Zinsbindungsende", DateFunctions.DateStrAdd(DarlehenDialog.DatumAngebot, 0, DarlehenDialog.Zinsbindungsdauer, 0, "t.mm.jjjj")},
                {6, "Anschaffungskosten", DarlehenDialog.Anschaffungsbetrag},
                {7, "Abschlagsbetrag (" + DarlehenDialog.Abschlagsatz + " %)", DarlehenDialog.Abschlagbetrag},
                {8, "Beleihungswert", DarlehenDialog.Beleihungswert},
                {9, "deckungsfähiger Betrag", DarlehenDialog.deckungsfägigerBetrag},
                {10, "Schulden im Vorrang", DarlehenDialog.SchuldenImVorrang},
                {11, "Kreditbetrag", DarlehenDialog.Kreditbetrag},
                {12, "Zinssatz p.a.", DarlehenDialog.Zinssatz / 100.0},
                {13, "anfängliche RegelTilgung p.a.", DarlehenDialog.Tilgungssatz / 100.0},
                {14, "zusätzliche SonderTilgung p.a. max", DarlehenDialog.zusätzlicheSonderTilgung / 100.0},
                {15, "MindestTilgung p.a.", DarlehenDialog.MindestTilgung / 100.0},
                {16, "HöchstTilgung p.a.", DarlehenDialog.HöchstTilgung / 100.0},
                {17, "JahresRate (Annuität)", DarlehenDialog.JahresRate},
                {18, "monatliche Raten", DarlehenDialog.mtlRate},
                {19, "Σ Raten", (DarlehenDialog.Zinsbindungsdauer - DarlehenDialog.Vorlaufzeit) * DarlehenDialog.mtlRate},
                {20, "Restschuld", DarlehenDialog.Restschuld},
                {21, "Σ Rückzahlungen", DarlehenDialog.mtlRate * (DarlehenDialog.Zinsbindungsdauer - DarlehenDialog.Vorlaufzeit) + DarlehenDialog.Restschuld},
                {22, "Abschlag Zinssatz p.a.", DarlehenDialog.AbschlagZinssatz / 100.0},
                {23, "reduzierte monatliche Raten", DarlehenDialog.reduzierteMtlRate},
                {24, "Σ reduzierte Raten", DarlehenDialog.reduzierteMtlRate * (DarlehenDialog.Zinsbindungsdauer - DarlehenDialog.Vorlaufzeit)},
                {25, "Restschuld mit reduzierter Rate", DarlehenDialog.reduzierteRestschuld},
                {26, "Σ reduzierte Rückzahlungen", DarlehenDialog.reduzierteMtlRate * (DarlehenDialog.Zinsbindungsdauer - DarlehenDialog.Vorlaufzeit) + DarlehenDialog.reduzierteRestschuld},
                {27, "ersparte Rückzahlungen", DarlehenDialog.ersparteRueckzahlungen},
                {28, "angenommener Folgezins p.a.", DarlehenDialog.FolgeZins / 100.0},
                {29, "FolgeRate bei 1 % Tilgung", DarlehenDialog.FolgeRate},
                {30, "FolgeRate bei Tilgung auf Anfangsschuld", DarlehenDialog.FolgeRateAnfangsschuld},
                {31, "Steigerung Rate am Zinsbindungsende", DarlehenDialog.SteigerungRate / 100.0}
        };

        // Writes each base data row into columns A to C: a gray centred number, the label, and the
        // right-aligned value.
        for (int i = 0; i < basisdaten.length; i++) {
            Row row = sheet.createRow(rowIndex++);
            int itemNr = (int) basisdaten[i][0];
            // Row fills alternate by array position: item 1 (i = 0) gets colorBg1, item 2 gets
            // colorBg2, and so on, unless a highlight below overrides the fill.
            boolean isEven = (i % 2 == 0);
            XSSFColor bgColor = isEven ? colorBg1 : colorBg2;

            // Hervorhebungen einzelner Positionen
            XSSFFont currentFont = fontNormal;
            // Item 12, the nominal rate, is the only one that also changes the fill; items 6, 11,
            // 20 and 27 change only the font.
            if (itemNr == 12) {
                bgColor = colorOrangeBg;
                currentFont = fontBlackBold;
            } else if (itemNr == 6 || itemNr == 11 || itemNr == 20) {
                currentFont = fontDarkBlueBold;
            } else if (itemNr == 27) {
                currentFont = fontDarkGreenBold;
            }

            // A new style is created for every row because fill and font vary per row; cStyleNum
            // and cStyleR are cloned from it and then differ only in font, alignment or number
            // format.
            XSSFCellStyle cStyleL = workbook.createCellStyle();
            cStyleL.setFillForegroundColor(bgColor);
            cStyleL.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            cStyleL.setFont(currentFont);
            setBorders(cStyleL, BorderStyle.THIN, colorBorderThin);

            XSSFCellStyle cStyleNum = workbook.createCellStyle();
            cStyleNum.cloneStyleFrom(cStyleL);
            cStyleNum.setFont(fontGrayNormal);
            cStyleNum.setAlignment(HorizontalAlignment.CENTER);

            XSSFCellStyle cStyleR = workbook.createCellStyle();
            // cStyleR receives its data format later, depending on the value type, so it has to be
            // a separate object from cStyleL, which the label cell keeps without a number format.
            cStyleR.cloneStyleFrom(cStyleL);

            Cell c0 = row.createCell(0); c0.setCellValue(itemNr); c0.setCellStyle(cStyleNum);
            Cell c1 = row.createCell(1); c1.setCellValue((String) basisdaten[i][1]); c1.setCellStyle(cStyleL);

            Cell c2 = row.createCell(2);
            Object val = basisdaten[i][2];
            // Items 1, 2 and 5 arrive as date text and are turned into real Excel dates, so they
            // sort and calculate as dates.
            if ((itemNr == 1 || itemNr == 2 || itemNr == 5) && val != null) {
                // Datumswerte als echtes Excel-Datum
                try {
                    // The pattern d.M.yyyy accepts one- or two-digit day and month; on a parse
                    // failure the catch below keeps the text unchanged, and the cell gets no date
                    // format.
                    Date dateValue = dateParser.parse(val.toString().trim());
                    c2.setCellValue(dateValue);
                    cStyleR.setDataFormat(fmtDate);
                } catch (Exception e) {
                    c2.setCellValue(val.toString());
                }
            } else if (itemNr == 3 || itemNr == 4) {
                // Monatsangaben
                if (val instanceof Number) {
                    // Items 3 and 4 may come as numbers or as numeric text; both end up as numeric
                    // cells shown with the months format.
                    c2.setCellValue(((Number) val).doubleValue());
                } else {
                    try {
                        c2.setCellValue(Double.parseDouble(val.toString().trim()));
                    } catch (Exception e) {
                        // Text that is not a number stays text; the months format set next has no
                        // effect on it.
                        c2.setCellValue(val.toString());
                    }
                }
                cStyleR.setDataFormat(fmtMonths);
            } else if (val instanceof Number) {
                c2.setCellValue(((Number) val).doubleValue());
                // Items 12 to 16, 22, 28 and 31 are rates already divided by 100 in basisdaten and
                // get the percent format; every other numeric item is an amount shown in euro.
                if ((itemNr >= 12 && itemNr <= 16) || itemNr == 22 || itemNr == 28 || itemNr == 31) {
                    cStyleR.setDataFormat(fmtPercent4);
                } else {
                    // Example for item 19: with Zinsbindungsdauer 120, Vorlaufzeit 3 and mtlRate
                    // 800, the sum of rates is (120 - 3) * 800 = 93600, shown with two decimals
                    // and the euro text; item 21 adds Restschuld to that sum.
                    cStyleR.setDataFormat(fmtCurrency);
                }
            } else {
                // Any other value, including null, becomes text, with null written as an empty
                // string.
                c2.setCellValue(val != null ? val.toString() : "");
            }
            cStyleR.setAlignment(HorizontalAlignment.RIGHT);
            c2.setCellStyle(cStyleR);
        }

        // Two empty rows separate the base data from the margin block.
        rowIndex += 2;

        // 2. SEKTION MARGEN-BERECHNUNG
        Row sectionRow2 = sheet.createRow(rowIndex++);
        // The heading has four cells because this block has a percent column D in addition to
        // number, label and amount.
        for (int c = 0; c <= 3; c++) {
            Cell sCell = sectionRow2.createCell(c);
            if (c == 0) sCell.setCellValue("Margen-Berechnung");
            sCell.setCellStyle(styleSectionHeader);
        }
        sheet.addMergedRegion(new CellRangeAddress(rowIndex - 1, rowIndex - 1, 0, 3));

        // Rows with four elements carry only a rate (items 32 and 33); rows with five carry a euro
        // amount and its rate. The last element of every row is the boolean that picks the violet
        // shade, which is why the loop reads it at mRow.length - 1.
        Object[][] margenDaten = {
                {32, "Effektivzins", DarlehenDialog.EffektivZins / 100.0, true},
                {33, "- Refinanzierungszins", DarlehenDialog.Einstandssatz/ 100.0, false},
                {34, "= Zinsmarge", DarlehenDialog.MargenBarwert, DarlehenDialog.MargeProzent/ 100.0, true},
                {35, "- KreditrisikoKosten", DarlehenDialog.KreditRisikoPrämie, DarlehenDialog.KreditRisikoPrämieProzent/ 100.0, false},
                {36, "- OptionsKosten", DarlehenDialog.OptionsKosten, DarlehenDialog.OptionsKostenProzent/ 100.0, true},
                {37, "= Deckungsbeitrag vor Kosten", DarlehenDialog.DeckungsBeitrag_vorKosten, DarlehenDialog.DeckungsBeitrag_vorKostenProzent/ 100.0, false},
                {38, "- Σ Kosten für Beratung/Verwaltung", DarlehenDialog.KostenBeratungVerwaltung, DarlehenDialog.KostenBeratungVerwaltungProzent/ 100.0, true},
                {39, "= Gewinn nach Kosten bis Ende Zinsbindung", DarlehenDialog.Gewinn_nach_Kosten, DarlehenDialog.Gewinn_nachKostenProzent/ 100.0, false}
        };

        for (Object[] mRow : margenDaten) {
            Row row = sheet.createRow(rowIndex++);
            int nr = (int) mRow[0];
            boolean isPurple = (boolean) mRow[mRow.length - 1];
            XSSFColor bgColor = isPurple ? colorSoftVioletBg : colorLightVioletBg;
            // Item 39, the final profit, replaces the violet shade with the green fill.
            if (nr == 39) bgColor = colorGreenBg;

            // 1. Standard-Font basierend auf Nummer festlegen
            XSSFFont fontToUse = (nr == 32 || nr == 34) ? fontBold : fontNormal;
            // 2. Überschreiben nach Paletten-Zuordnung
            if (nr == 35) fontToUse = fontRedNormal;
            else if (nr == 36 || nr == 38) fontToUse = fontRedBold;
            else if (nr == 37) fontToUse = fontDarkBlueBold;
            else if (nr == 39) fontToUse = fontDarkGreenBold;

            // One base style per margin row; the number, amount and percent cells get clones that
            // change only font, alignment or number format.
            XSSFCellStyle style = workbook.createCellStyle();
            style.setFillForegroundColor(bgColor);
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            style.setFont(fontToUse);
            setBorders(style, BorderStyle.THIN, colorBorderThin);

            XSSFCellStyle styleNum = workbook.createCellStyle();
            styleNum.cloneStyleFrom(style);
            styleNum.setFont(fontGrayNormal); // Zelle Nr. grau
            styleNum.setAlignment(HorizontalAlignment.CENTER);

            Cell c0 = row.createCell(0); c0.setCellValue(nr); c0.setCellStyle(styleNum);
            Cell c1 = row.createCell(1); c1.setCellValue((String) mRow[1]); c1.setCellStyle(style);

            // For a four-element row the rate sits in mRow[2], for a five-element row in mRow[3].
            // The (double) casts unbox the values and succeed only for values boxed as Double; an
            // Integer would raise a ClassCastException.
            if (mRow.length == 4) { // Euro-Spalte bleibt frei
                // The empty amount cell still gets the row style, so fill and borders run unbroken
                // from column A to D.
                Cell c2 = row.createCell(2); c2.setCellStyle(style);  // leere Zelle für Formatierung
                Cell c3 = row.createCell(3); c3.setCellValue((double) mRow[2]);
                XSSFCellStyle styleP = workbook.createCellStyle(); styleP.cloneStyleFrom(style); styleP.setDataFormat(fmtPercent4); styleP.setAlignment(HorizontalAlignment.RIGHT);
                c3.setCellStyle(styleP);
            } else { // enthält Euro- & Prozent-Spalte
                // Example for a five-element row: item 34 writes MargenBarwert as euro in column C
                // and MargeProzent / 100 as a rate in column D.
                Cell c2 = row.createCell(2); c2.setCellValue((double) mRow[2]);
                XSSFCellStyle styleC = workbook.createCellStyle(); styleC.cloneStyleFrom(style); styleC.setDataFormat(fmtCurrency); styleC.setAlignment(HorizontalAlignment.RIGHT);
                c2.setCellStyle(styleC);

                Cell c3 = row.createCell(3); c3.setCellValue((double) mRow[3]);
                XSSFCellStyle styleP = workbook.createCellStyle(); styleP.cloneStyleFrom(style); styleP.setDataFormat(fmtPercent4); styleP.setAlignment(HorizontalAlignment.RIGHT);
                c3.setCellStyle(styleP);
            }
        }

        rowIndex += 2;

        // SEKTION 3: KONTOPLAN & ZINSMARGENRECHNUNG
        Row kpTitleRow = sheet.createRow(rowIndex++);
        Cell kpTitleCell = kpTitleRow.createCell(0);
        // The title shows the nominal rate and the effective yield in percent units with four
        // decimals; String.format uses the default locale, so the decimal separator follows the
        // system setting.
        kpTitleCell.setCellValue("Kontoplan Darlehen (nominal " + String.format("%.4f", DarlehenDialog.Zinssatz) + " % p.a. ➙ Rendite " + String.format("%.4f", DarlehenDialog.EffektivZins) + " % p.a.)");  // Nominalzins und Rendite im Titel
        kpTitleCell.setCellStyle(styleTitle);
        // Merged over A to K, like the page title.
        sheet.addMergedRegion(new CellRangeAddress(rowIndex - 1, rowIndex - 1, 0, 10));
        rowIndex++;

        // DOPPELZEILIGER HEADER ROW 1 (Tabelle ab Spalte B)
        Row hRow1 = sheet.createRow(rowIndex++);
        // The eleven header columns match the eleven cells of each data row: month, two rate
        // columns and eight euro columns. Empty strings mark the right half of a pair that is
        // merged with its left neighbour below.
        String[] headers1 = {"#", "ZerobondSatz % p.a.", "", "Restkapital €", "", "Zins €", "", "Zins + Tilgung €", "", "Einstands-Cashflow €", "Barwert €"};
        for (int c = 0; c < headers1.length; c++) {
            Cell cell = hRow1.createCell(c);
            cell.setCellValue(headers1[c]);
            cell.setCellStyle(styleTableHeaderRow1);
        }
        // Merges für Row 1 (Index 1 steht für Spalte B)
        sheet.addMergedRegion(new CellRangeAddress(rowIndex - 1, rowIndex - 1, 1, 2));
        sheet.addMergedRegion(new CellRangeAddress(rowIndex - 1, rowIndex - 1, 3, 4));
        sheet.addMergedRegion(new CellRangeAddress(rowIndex - 1, rowIndex - 1, 5, 6));
        sheet.addMergedRegion(new CellRangeAddress(rowIndex - 1, rowIndex - 1, 7, 8));

        // DOPPELZEILIGER HEADER ROW 2 (Tabelle ab Spalte B)
        Row hRow2 = sheet.createRow(rowIndex++);
        // The second header row names the halves of each merged pair, covered and uncovered or
        // total and covered share. Columns J and K have no sub-heading and are not merged.
        String[] headers2 = {"", "gedeckt", "ungedeckt", "gesamt", "davon gedeckt", "gedeckt", "ungedeckt", "gedeckt", "ungedeckt", "", ""};
        for (int c = 0; c < headers2.length; c++) {
            Cell cell = hRow2.createCell(c);
            cell.setCellValue(headers2[c]);
            cell.setCellStyle(styleTableHeaderRow2);
        }

        // DATENZEILEN (ein Monat je Zeile)
        int totalRows = ZinsstrukturDaten.Tabelle.size();
        // Each entry of ZinsstrukturDaten.Tabelle is one month. List positions 0 and 1 hold rates
        // in percent units and positions 2 to 9 hold euro amounts, so every entry needs at least
        // ten elements.
        for (int i = 0; i < totalRows; i++) {
            Row row = sheet.createRow(rowIndex++);
            List<Object> zeile = ZinsstrukturDaten.Tabelle.get(i);

            // Months 0, 12, 24, 36 and 48 are marked green and bold, and month 60 orange and black
            // bold. These numbers are fixed, not taken from the loan term, so a shorter table
            // simply shows fewer marks.
            boolean isMilestone = (i == 0 || i == 12 || i == 24 || i == 36 || i == 48);
            boolean isEndRow = (i == 60);

            // Rows without a mark alternate between the two blue fills by month parity.
            XSSFColor bgColor = isEndRow ? colorOrangeBg : (isMilestone ? colorGreenBg : (i % 2 == 0 ? colorBg1 : colorBg2));
            XSSFFont rowFont = isEndRow ? fontBlackBold : (isMilestone ? fontBold : fontNormal);

            // Every data row creates its own base style and every cell a cloned style, twelve new
            // styles per row, or 732 for a table of 61 months; this is the repetition that the
            // lowered inflate ratio in loadOrCreateWorkbook allows to be read back.
            XSSFCellStyle baseStyle = workbook.createCellStyle();
            baseStyle.setFillForegroundColor(bgColor); baseStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND); baseStyle.setFont(rowFont);
            setBorders(baseStyle, BorderStyle.THIN, colorBorderThin);

            // Zelle 0: Monat
            Cell c0 = row.createCell(0); c0.setCellValue(i);
            XSSFCellStyle sInt = workbook.createCellStyle();
            // The month number keeps the row fill but always uses the gray normal font, even in
            // highlighted rows.
            sInt.cloneStyleFrom(baseStyle); sInt.setDataFormat(fmtInt); sInt.setFont(fontGrayNormal); 
            sInt.setAlignment(HorizontalAlignment.CENTER); 
            c0.setCellStyle(sInt);

            // Zelle 1 & 2: Prozentsätze
            for (int col = 0; col <= 1; col++) {
                Cell c = row.createCell(col + 1);
                Object valObj = zeile.get(col);
                // Non-numeric entries, including null, become 0.0 instead of raising an error.
                double val = (valObj instanceof Number) ? ((Number) valObj).doubleValue() : 0.0;
                // Rates in the table are in percent units, and dividing by 100 suits the % format:
                // 3.1234 becomes 0.031234 and shows as "3.1234 %".
                c.setCellValue(val / 100.0);
                
                // Erstelle dedizierten Prozentstil
                XSSFCellStyle sPct = workbook.createCellStyle();
                sPct.cloneStyleFrom(baseStyle);
                sPct.setDataFormat(fmtPercent4);
                sPct.setAlignment(HorizontalAlignment.RIGHT);
                c.setCellStyle(sPct);
            }

            // Zelle 3 bis 10: Euro-Beträge 
            for (int col = 2; col <= 9; col++) {
                // List positions 2 to 9 go to columns D to K, one column further right, because
                // column A holds the month.
                Cell c = row.createCell(col + 1); 
                Object valObj = zeile.get(col);
                double val = (valObj instanceof Number) ? ((Number) valObj).doubleValue() : 0.0;
                

                // Nullwerte unterdrücken (außer in Monat 0 sowie bei Einstands-Cashflow und Barwert)
                if (val != 0.0 || i == 0 || col == 8 || col == 9) {
                    // Zero amounts leave the cell blank but still styled. Month 0 and the last two
                    // columns (list positions 8 and 9, Einstands-Cashflow and Barwert) always show
                    // their value, even when it is 0.
                    c.setCellValue(val);
                }
                
                // Erstelle dedizierten Währungsstil
                XSSFCellStyle sCur = workbook.createCellStyle();
                sCur.cloneStyleFrom(baseStyle);
                sCur.setDataFormat(fmtCurrency);
                sCur.setAlignment(HorizontalAlignment.RIGHT);
                c.setCellStyle(sCur);
            }
        }

        rowIndex += 2;

        // Spaltenbreite automatisch anpassen
        sheet.autoSizeColumn(1);
        // Column B is sized now, while it holds only labels, because the footer below writes long
        // texts such as the file name into column B. Adding 512 units pads by two characters,
        // since widths count in 1/256 of a character.
        int optWidthColB = sheet.getColumnWidth(1) + 512;

        // METADATEN
        String todayStr = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
        // The footer uses only columns A and B, a label and its value per row.
        Object[][] footerData = {
                {"Lizenznehmer:", EvveVik.APP_USER},
                {"Lizenz-Status:", EvveVik.APP_LICENCE ? "registriert 🌟" : "nicht registriert 😢"},
                {"Ablauf-Datum:", EvveVik.AblaufDatum},
                {"Datei:", excelFilename},
                {"erstellt am:", todayStr},
                {"Software:", "EvveVik 💶 1.06  - © Max Mustermann & Erika Beispiel"}
        };

        XSSFCellStyle metaLabelStyle = workbook.createCellStyle();
        metaLabelStyle.setFont(fontGrayNormal); metaLabelStyle.setVerticalAlignment(VerticalAlignment.CENTER);

        XSSFCellStyle metaValueStyle = workbook.createCellStyle();
        metaValueStyle.setFont(fontBold); metaValueStyle.setVerticalAlignment(VerticalAlignment.CENTER);

        for (Object[] fRow : footerData) {
            Row row = sheet.createRow(rowIndex++);
            Cell c0 = row.createCell(0); c0.setCellValue(String.valueOf(fRow[0])); c0.setCellStyle(metaLabelStyle);
            
            Cell c1 = row.createCell(1);
            String label = String.valueOf(fRow[0]);
            
            // Wandelt das Ablauf-Datum in ein echtes Excel-Datum um
            if ("Ablauf-Datum:".equals(label) && fRow[1] != null) {
                // Only the expiry date is turned into an Excel date; if it is not in d.M.yyyy
                // form, it is written as text with the plain value style.
                try {
                    Date dateValue = dateParser.parse(String.valueOf(fRow[1]).trim());
                    c1.setCellValue(dateValue);
                    
                    XSSFCellStyle dateMetaStyle = workbook.createCellStyle();
                    dateMetaStyle.cloneStyleFrom(metaValueStyle); // Nimmt Arial Bold
                    dateMetaStyle.setDataFormat(fmtDate);
                    // Left alignment keeps the date in line with the text values in the footer
                    // rows above and below it.
                    dateMetaStyle.setAlignment(HorizontalAlignment.LEFT);
                    c1.setCellStyle(dateMetaStyle);
                } catch (Exception e) {
                    c1.setCellValue(String.valueOf(fRow[1]));
                    c1.setCellStyle(metaValueStyle);
                }
            } else {
                c1.setCellValue(fRow[1] != null ? String.valueOf(fRow[1]) : "");
                c1.setCellStyle(metaValueStyle);
            }
        }


        // Spalten A bis K auf Autobreite einstellen UND Mindestbreite für Werte (Euro/%) garantieren
        sheet.autoSizeColumn(0);
        // Column A is sized after the footer, so its width also fits the footer labels, plus two
        // characters.
        sheet.setColumnWidth(0, sheet.getColumnWidth(0) + 512);
        // Restores the width measured before the footer; autoSizeColumn is not called again for
        // column B, so the long footer texts cannot widen it.
        sheet.setColumnWidth(1, optWidthColB); // Spalte B behält die zuvor ermittelte Breite

        // Columns C to K are sized to their content and then kept at least 3500 units wide, about
        // 13.7 characters.
        for (int c = 2; c <= 10; c++) {
            sheet.autoSizeColumn(c);
            // Mindestbreite 3500 (in 1/256 Zeichenbreite), damit Werte nicht gepresst aussehen
            sheet.setColumnWidth(c, Math.max(sheet.getColumnWidth(c), 3500));
        }

        // Write errors are printed and shown in a toast. There is no lock check in this method, and
        // the workbook is closed in finally either way.
        try (FileOutputStream out = new FileOutputStream(excelFilename)) {
            // Writes the complete workbook, including every sheet loaded from an existing file,
            // over excelFilename.
            workbook.write(out);
        } catch (IOException e) {
            e.printStackTrace();
            DialogTools.ToastMessageDark(null, "<html><div style='text-align: center; color: #FF6B6B; font-size: 20pt; white-space: nowrap;'>" +
                    "Fehler beim Speichern der Datei <b style='color: #EEC582;'>" + excelFilename + "</b>:<br><br>" +
                    "<span style='color: #E0E0E0;'>" + e.getMessage() + "</span></div></html>", 1, DialogTools.dunkelSilber, 8000);
        } finally {
            // Closing releases the workbook's resources and also runs after a failed write.
            try { workbook.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    /**
     * Exportiert die Tageswerte der Zinsstruktur und die interpolierte Zinsstruktur in das Tabellenblatt "Zinsstruktur".
     * @param excelFilename Der Dateiname inkl. Pfad zur Zieldatei.
     */
    protected static void ExcelZinsStruktur(String excelFilename) {
        // Follows the same read-modify-write cycle as ExcelErgebnisse: the existing workbook is
        // loaded, only the sheet Zinsstruktur is rebuilt, and everything else is written back
        // unchanged.
        File file = new File(excelFilename);
        XSSFWorkbook workbook = loadOrCreateWorkbook(file);
        if (workbook == null) return;
        XSSFSheet sheet = prepareSheet(workbook, "Zinsstruktur");
        sheet.setDisplayGridlines(true);

        // Zahlenformate
        DataFormat format = workbook.createDataFormat();
        // The percent sign is quoted, so Excel shows the stored number unchanged with a literal
        // "%" appended: 3.125 appears as "3.12500 %". Rates on this sheet are therefore written in
        // percent units, without the division by 100 used in the EvveVik sheet.
        short fmtPercent5 = format.getFormat("0.00000 \"% \";-0.00000 \"% \";0.00000 \"% \"");
        short fmtInt = format.getFormat("0 ");
        // ddd puts the abbreviated weekday in front of the date, for the header row that holds the
        // reference dates.
        short fmtDateWithDay = format.getFormat("ddd d.mm.yyyy "); // Für die Datumskopfzeile mit Wochentag

        // Hilfs-Parser, um Datumstexte in echte Excel-Daten umzuwandeln
        SimpleDateFormat dateParser = new SimpleDateFormat("d.M.yyyy");

        // Farben
        XSSFColor colorHeaderBg = new XSSFColor(new byte[]{(byte)0xEF, (byte)0xEF, (byte)0xEF}, null);
        XSSFColor colorBg1 = new XSSFColor(new byte[]{(byte)0xDE, (byte)0xEE, (byte)0xFF}, null);     // Hellblau
        XSSFColor colorBg2 = new XSSFColor(new byte[]{(byte)0xEB, (byte)0xF5, (byte)0xFF}, null);     // Sehr hellblau
        XSSFColor colorOrangeBg = new XSSFColor(new byte[]{(byte)0xFF, (byte)0xF4, (byte)0xEA}, null); // Orange für Startdatum
        XSSFColor colorTextDark = new XSSFColor(new byte[]{(byte)0x44, (byte)0x44, (byte)0x44}, null);
        XSSFColor colorTextDarkBlue = new XSSFColor(new byte[]{(byte)0x00, (byte)0x00, (byte)0x8B}, null);
        XSSFColor colorBorderThin = new XSSFColor(new byte[]{(byte)0x9A, (byte)0xBA, (byte)0xD9}, null);
        XSSFColor colorBorderMedium = new XSSFColor(new byte[]{(byte)0x6C, (byte)0x8C, (byte)0xE1}, null);

        // Schriftarten
        XSSFFont fontTitle = workbook.createFont();
        fontTitle.setFontName("Arial"); fontTitle.setFontHeightInPoints((short) 12); fontTitle.setBold(true); fontTitle.setColor(colorTextDarkBlue);

        XSSFFont fontSectionHeader = workbook.createFont();
        fontSectionHeader.setFontName("Arial"); fontSectionHeader.setFontHeightInPoints((short) 11); fontSectionHeader.setBold(true); fontSectionHeader.setColor(colorTextDark);

        XSSFFont fontHeader = workbook.createFont();
        fontHeader.setFontName("Arial"); fontHeader.setFontHeightInPoints((short) 10); fontHeader.setBold(true); fontHeader.setColor(colorTextDark);

        XSSFFont fontNormal = workbook.createFont();
        fontNormal.setFontName("Arial"); fontNormal.setFontHeightInPoints((short) 10); fontNormal.setColor(colorTextDark);

        XSSFFont fontBold = workbook.createFont();
        fontBold.setFontName("Arial"); fontBold.setFontHeightInPoints((short) 10); fontBold.setBold(true); fontBold.setColor(colorTextDark);

        // Zellenformatierungen
        XSSFCellStyle styleTitle = workbook.createCellStyle();
        styleTitle.setFont(fontTitle);

        XSSFCellStyle styleSection = workbook.createCellStyle();
        styleSection.setFont(fontSectionHeader);

        XSSFCellStyle styleHeader = workbook.createCellStyle();
        // styleHeader is shared by the header cells of section 1 and by the column headings of the
        // monthly table in section 2.
        styleHeader.setFont(fontHeader); styleHeader.setFillForegroundColor(colorHeaderBg); styleHeader.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        styleHeader.setAlignment(HorizontalAlignment.CENTER); styleHeader.setVerticalAlignment(VerticalAlignment.CENTER);
        setBorders(styleHeader, BorderStyle.THIN, colorBorderThin);

        // Unlike the styles on the EvveVik sheet, these six are created once and reused for all
        // 241 rows of section 2: one pair for support points and two pairs for the alternating
        // rows.
        XSSFCellStyle styleBaseMonth = workbook.createCellStyle();
        styleBaseMonth.setFont(fontBold); styleBaseMonth.setFillForegroundColor(colorOrangeBg); styleBaseMonth.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        styleBaseMonth.setAlignment(HorizontalAlignment.RIGHT); styleBaseMonth.setDataFormat(fmtInt);
        setBorders(styleBaseMonth, BorderStyle.THIN, colorBorderThin);

        XSSFCellStyle styleBaseRate = workbook.createCellStyle();
        styleBaseRate.setFont(fontBold); styleBaseRate.setFillForegroundColor(colorOrangeBg); styleBaseRate.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        styleBaseRate.setAlignment(HorizontalAlignment.RIGHT); styleBaseRate.setDataFormat(fmtPercent5);
        setBorders(styleBaseRate, BorderStyle.THIN, colorBorderThin);

        XSSFCellStyle styleBg1Month = workbook.createCellStyle();
        styleBg1Month.setFont(fontNormal); styleBg1Month.setFillForegroundColor(colorBg1); styleBg1Month.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        styleBg1Month.setAlignment(HorizontalAlignment.RIGHT); styleBg1Month.setDataFormat(fmtInt);
        setBorders(styleBg1Month, BorderStyle.THIN, colorBorderThin);

        XSSFCellStyle styleBg1Rate = workbook.createCellStyle();
        styleBg1Rate.setFont(fontNormal); styleBg1Rate.setFillForegroundColor(colorBg1); styleBg1Rate.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        styleBg1Rate.setAlignment(HorizontalAlignment.RIGHT); styleBg1Rate.setDataFormat(fmtPercent5);
        setBorders(styleBg1Rate, BorderStyle.THIN, colorBorderThin);

        XSSFCellStyle styleBg2Month = workbook.createCellStyle();
        styleBg2Month.setFont(fontNormal); styleBg2Month.setFillForegroundColor(colorBg2); styleBg2Month.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        styleBg2Month.setAlignment(HorizontalAlignment.RIGHT); styleBg2Month.setDataFormat(fmtInt);
        setBorders(styleBg2Month, BorderStyle.THIN, colorBorderThin);

        XSSFCellStyle styleBg2Rate = workbook.createCellStyle();
        styleBg2Rate.setFont(fontNormal); styleBg2Rate.setFillForegroundColor(colorBg2); styleBg2Rate.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        styleBg2Rate.setAlignment(HorizontalAlignment.RIGHT); styleBg2Rate.setDataFormat(fmtPercent5);
        setBorders(styleBg2Rate, BorderStyle.THIN, colorBorderThin);

        int rowIndex = 0;

        // -----------------------------------------------------------------------
        // SEKTION 1: TAGESWERTE ALLER VERFÜGBAREN STICHTAGE aus "ZinsstrukturDaten.ZinsstrukturTabelle"
        // -----------------------------------------------------------------------

        Row titleRow = sheet.createRow(rowIndex++);
        Cell titleCell = titleRow.createCell(0);
        titleCell.setCellValue("Zinsstruktur EvveVik💶");
        titleCell.setCellStyle(styleTitle);

        // unterhalb des Titels Zeilen mit Infos zu den Zinsstrukturdaten
        int countTageswerte = ZinsstrukturDaten.ListeBundesbankZinssätze.size();
        
        // Stays -1 when no date column matches, and then the chart is not drawn.
        int activeColIndex = -1; // "nicht gefunden" (Spalte des verwendeten Stichtags)
        
        Font fontSubTitle = workbook.createFont();
        fontSubTitle.setFontName("Arial");   // Schriftart
        fontSubTitle.setFontHeightInPoints((short)12); // Schriftgröße
        
        CellStyle styleSubTitle = workbook.createCellStyle();
        styleSubTitle.setFont(fontSubTitle);
        
        Row subTitleRow = sheet.createRow(rowIndex++);
        Cell subTitleCell = subTitleRow.createCell(0);
        // The subtitle shows how many daily value sets ListeBundesbankZinssätze holds.
        subTitleCell.setCellValue(countTageswerte + " Tageswerte Deutsche Bundesbank");
        subTitleCell.setCellStyle(styleSubTitle);
        
        // Infos zur verfügbaren Zinsstruktur (Stichtage)
        Row infoRow = sheet.createRow(rowIndex++);
        Cell infoCell = infoRow.createCell(0);
        // Shows the covered date range and the date whose values the calculations use, formatted
        // with its weekday by DateFunctions.
        infoCell.setCellValue("verfügbare Datenbasis " + ZinsstrukturDaten.ZinsstrukturAbDatum + " - " + ZinsstrukturDaten.ZinsstrukturBisDatum +
        		" | für die Berechnungen benutzte Tageswerte vom " + DateFunctions.DateStrWithWeekday(ZinsstrukturDaten.ZinsstrukturDatum));
        infoCell.setCellStyle(styleSubTitle); // selber Stil wie SubTitel
        
        
        // Row 3 stays empty, so the two header rows of section 1 land at rows 4 and 5 and the
        // first rate row at row 6; startRowLFZ below assumes exactly this layout and must change
        // whenever a row is added above.
        rowIndex++; // Abstandszeile

        // Zeile 0 der Tabelle enthält die Laufzeiten, Zeile 1 die Stichtage, danach folgen die Zinssätze

        if (!ZinsstrukturDaten.ZinsstrukturTabelle.isEmpty()) {
            // 1. Kopfzeile (Row 0) (Monate + "#")
            List<String> row0 = ZinsstrukturDaten.ZinsstrukturTabelle.get(0);
            Row r0 = sheet.createRow(rowIndex++);
            // In the first header row, column A shows "#", and every other cell becomes an integer
            // if its text parses, or stays text otherwise.
            for (int c = 0; c < row0.size(); c++) {
                Cell cell = r0.createCell(c);
                if (c == 0) {
                    cell.setCellValue("#");
                } else {
                    try { cell.setCellValue(Integer.parseInt(row0.get(c))); }
                    catch (Exception e) { cell.setCellValue(row0.get(c)); }
                }
                cell.setCellStyle(styleHeader);
            }

            // 2. Datumskopfzeile (Row 1) + Ermittlung der aktiven Spalte
            List<String> row1 = ZinsstrukturDaten.ZinsstrukturTabelle.get(1);
            Row r1 = sheet.createRow(rowIndex++);

            // Date header cells use the header look with a weekday date format and a medium bottom
            // line that closes the two header rows.
            XSSFCellStyle styleHeaderDate = workbook.createCellStyle();
            styleHeaderDate.cloneStyleFrom(styleHeader);
            styleHeaderDate.setDataFormat(fmtDateWithDay);
            styleHeaderDate.setBorderBottom(BorderStyle.MEDIUM);
            styleHeaderDate.setBottomBorderColor(colorBorderMedium);

            // The active date column uses the same style filled orange; the cloned bottom border
            // is set again with the same values.
            XSSFCellStyle styleHeaderDateActive = workbook.createCellStyle();
            styleHeaderDateActive.cloneStyleFrom(styleHeaderDate);
            styleHeaderDateActive.setFillForegroundColor(colorOrangeBg);
            styleHeaderDateActive.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            styleHeaderDateActive.setBorderBottom(BorderStyle.MEDIUM);
            styleHeaderDateActive.setBottomBorderColor(colorBorderMedium);

            for (int c = 0; c < row1.size(); c++) {
                Cell cell = r1.createCell(c);
                String val = row1.get(c);
                if (c == 0) {
                    cell.setCellValue(val);
                    cell.setCellStyle(styleHeader);
                } else {
                    // A column counts as active when its date equals ZinsstrukturDatum or
                    // DatumAngebot. Because the loop runs left to right and overwrites
                    // activeColIndex, the rightmost match wins if the two dates sit in different
                    // columns, while both columns are still coloured orange.
                    boolean isActive = (val.equals(ZinsstrukturDaten.ZinsstrukturDatum) || val.equals(DarlehenDialog.DatumAngebot));
                    if (isActive) {
                        activeColIndex = c;
                    }

                    try {
                        Date dVal = dateParser.parse(val.trim());
                        cell.setCellValue(dVal);
                        cell.setCellStyle(isActive ? styleHeaderDateActive : styleHeaderDate);
                    } catch (Exception e) {
                        cell.setCellValue(val);
                        cell.setCellStyle(isActive ? styleHeaderDateActive : styleHeader);
                    }
                }
            }

            // 3. Datenzeilen (Laufzeiten ab Row 2 bis Ende)
            for (int r = 2; r < ZinsstrukturDaten.ZinsstrukturTabelle.size(); r++) {
                List<String> rowData = ZinsstrukturDaten.ZinsstrukturTabelle.get(r);
                Row row = sheet.createRow(rowIndex++);

                // Shading follows the table index r, so the first rate row (r = 2) gets colorBg1
                // and the next one colorBg2.
                boolean isEven = (r % 2 == 0);
                XSSFColor rowBgColor = isEven ? colorBg1 : colorBg2;

                for (int c = 0; c < rowData.size(); c++) {
                    Cell cell = row.createCell(c);
                    String valStr = rowData.get(c);

                    if (c == 0) {
                        cell.setCellValue(valStr);
                        // Each term label in column A gets its own style because the fill changes
                        // with r; font, alignment and borders are the same for all of them.
                        XSSFCellStyle styleLfz = workbook.createCellStyle();
                        styleLfz.setFont(fontBold); styleLfz.setFillForegroundColor(rowBgColor); styleLfz.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                        styleLfz.setAlignment(HorizontalAlignment.CENTER); setBorders(styleLfz, BorderStyle.THIN, colorBorderThin);
                        cell.setCellStyle(styleLfz);
                    } else {
                    	boolean isActiveCol = (c == activeColIndex); 
        
                        // A new style for each rate cell, because the fill and font depend both on
                        // row parity and on whether the cell lies in the active date column.
                        XSSFCellStyle styleRate = workbook.createCellStyle();
                        styleRate.setFont(isActiveCol ? fontBold : fontNormal); // ausgewählter Stichtag fett
                        styleRate.setFillForegroundColor(isActiveCol ? colorOrangeBg : rowBgColor); // ausgewählter Stichtag orange hervorgehoben
                        styleRate.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                        styleRate.setAlignment(HorizontalAlignment.RIGHT); styleRate.setDataFormat(fmtPercent5); // Prozentformat mit 5 Nachkommastellen
                        setBorders(styleRate, BorderStyle.THIN, colorBorderThin);
                        try {
                            // Decimal commas are accepted: "3,125" becomes 3.125 and, with
                            // fmtPercent5, shows as "3.12500 %". A value that still does not parse
                            // stays text, and the chart later skips such cells.
                            double rateVal = Double.parseDouble(valStr.replace(",", "."));
                            cell.setCellValue(rateVal);
                        } catch (Exception e) {
                            cell.setCellValue(valStr);
                        }
                        cell.setCellStyle(styleRate);
                    }
                }
            }
        }


        // -----------------------------------------------------------------------
        // SEKTION 2: TABELLE MIT DEN INTERPOLIERTEN ZINSSÄTZEN p.a. JE MONAT
        // -----------------------------------------------------------------------
        rowIndex++; // Abstand

        Row sectionRow = sheet.createRow(rowIndex++);
        Cell sectionCell = sectionRow.createCell(0);
        // The heading names the offer date with its weekday, which
        // DateFunctions.DateStrWithWeekday formats.
        sectionCell.setCellValue("vollständig interpolierte Zinsstruktur für Angebot vom " + DateFunctions.DateStrWithWeekday(DarlehenDialog.DatumAngebot));
        sectionCell.setCellStyle(styleSection);

        rowIndex++; // Abstand

        Row tableHead = sheet.createRow(rowIndex++);
        Cell headMonat = tableHead.createCell(0); headMonat.setCellValue("Monat"); headMonat.setCellStyle(styleHeader);
        Cell headZins = tableHead.createCell(1); headZins.setCellValue("Zinssatz % p.a."); headZins.setCellStyle(styleHeader);

        // Writes months 0 to 240, which is 241 rows; months beyond the end of
        // interpolierteZinssätze are written as 0.0 instead of raising an error.
        for (int m = 0; m <= 240; m++) {
            Row dataRow = sheet.createRow(rowIndex++);
            
            Cell cellM = dataRow.createCell(0);
            Cell cellR = dataRow.createCell(1);
            
            cellM.setCellValue(m);
            double zinsWert = (m < ZinsstrukturDaten.interpolierteZinssätze.size()) ? ZinsstrukturDaten.interpolierteZinssätze.get(m) : 0.0;
            cellR.setCellValue(zinsWert); // interpolierter Zinssatz für Laufzeitmonat m
            
            // Stützstellen orange hervorheben: 0-1-3-6-12-24...240, dazwischen interpoliert auf Monatsbasis
            boolean isStuetzstelle = (m == 0 || m == 1 || m == 3 || m == 6 || (m >= 12 && m % 12 == 0));

            // Example: m = 36 is a multiple of 12 and gets the orange style; m = 37 is odd and
            // gets the Bg2 pair; m = 38 gets the Bg1 pair, because 2, 4 and other even values
            // below 12 are not support points.
            if (isStuetzstelle) {
                cellM.setCellStyle(styleBaseMonth);
                cellR.setCellStyle(styleBaseRate);
            } else {
                if (m % 2 == 1) { // Ungerade Monate
                    cellM.setCellStyle(styleBg2Month);
                    cellR.setCellStyle(styleBg2Rate);
                } else { // Gerade Monate
                    cellM.setCellStyle(styleBg1Month);
                    cellR.setCellStyle(styleBg1Rate);
                }
            }
        }
        
        // Zeilenbereich der Laufzeit-Datenzeilen aus Sektion 1 (erste Datenzeile hat Index 6)
        int startRowLFZ = 6;
        // Last rate row of section 1. The table holds two header rows, so 18 entries give 16 rate
        // rows, rows 6 to 21. With three entries endRowLFZ is also 6, and the chart method returns
        // at once because it needs at least two rows.
        int endRowLFZ = startRowLFZ + (ZinsstrukturDaten.ZinsstrukturTabelle.size() - 2) - 1; 
        
        // wenn die aktive Spalte gefunden wurde, Diagramm für die Tageswerte einfügen
        if (activeColIndex != -1) {
            // The chart is built after section 2 has been written, reading cells that already hold
            // their final values; it is anchored on fixed sheet rows 33 to 68 from column D
            // onward.
            ExcelBarChartTageswerte(sheet, activeColIndex, startRowLFZ, endRowLFZ);
        }
        
        // Feste Spaltenbreite setzen
        int maxCols = !ZinsstrukturDaten.ZinsstrukturTabelle.isEmpty() ? ZinsstrukturDaten.ZinsstrukturTabelle.get(0).size() : 2;
        // Every table column, and at least columns A and B, gets a fixed width of 4096 units, 16
        // characters; section 2 uses only A and B.
        for (int col = 0; col < Math.max(maxCols, 2); col++) {
            sheet.setColumnWidth(col, 4096); 
        }

        // -----------------------------------------------
        // SICHERES SPEICHERN & ERFOLGS-TOAST
        // -----------------------------------------------

        File excelFile = new File(excelFilename);
        
        // 1. Vorab-Check: Ist die Datei gesperrt?
        if (excelFile.exists() && !canWriteToFile(excelFile)) {
            // Datei ist vermutlich in Excel geöffnet
            String msgLocked = "<html><div style='text-align: center; color: #FF6B6B; font-size: 20pt; white-space: nowrap;'>" +
                    "Die Datei <b style='color: #EEC582;'>" + excelFilename + "</b> ist aktuell geöffnet!<br><br>" +
                    "<span style='font-size: 20pt; color: #E0E0E0;'>Bitte schließen Sie die Datei zuerst in Excel<br>und versuchen Sie es erneut!</span></div></html>";

            // The check applies only to an existing file; when the rename test fails, the workbook
            // is closed and nothing is written.
            DialogTools.ToastMessageDark(null, msgLocked, 1, DialogTools.dunkelSilber, 8000);
            try { workbook.close(); } catch (IOException e) { e.printStackTrace(); }
            return; // Sofortiger Abbruch bei Konflikt
        }
        
        // 2. Excel-Datei schreiben und Workbook im finally schließen
        boolean gespeichert = false;
        // gespeichert stays false when write throws, which keeps the finally block from opening
        // the file.
        try (FileOutputStream fos = new FileOutputStream(excelFile)) {
            workbook.write(fos);
            gespeichert = true;
            
        } catch (IOException e) {
            // 3. Fehlerfall beim Speichern
            String msgSaveError = "<html><div style='text-align: center; color: #FF6B6B; font-size: 20pt; white-space: nowrap;'>" +
                    "Fehler beim Speichern der Datei <b style='color: #EEC582;'>" + excelFilename + "</b>:<br><br>" +
                    "<span style=color: #E0E0E0;'>" + e.getMessage() + "</span></div></html>";

            DialogTools.ToastMessageDark(null, msgSaveError, 1, DialogTools.dunkelSilber, 8000);
            
        } finally {
        	// 4. Workbook immer schließen
            try { 
            	// This runs after a successful and after a failed write alike. The file is opened
            	// only after a successful write.
            	workbook.close(); 
          		// 5. Datei öffnen, sofern das Betriebssystem dies unterstützt
            	if (gespeichert && Desktop.isDesktopSupported()) {
            	  // When the platform offers no Desktop support or no OPEN action, the file is
            	  // still saved but neither opened nor announced by the toast.
            	  Desktop desktop = Desktop.getDesktop();
            	  if (desktop.isSupported(Desktop.Action.OPEN) && excelFile.exists()) {
            		  try {
            			  String toastMessage = 
            					  "<html><div style='text-align: center; color: #C0C0C0; font-size: 20pt; white-space: nowrap;'>" +
                          "Die Zinsstruktur wurde in Tabelle <b>Zinsstruktur</b><br>" +
            			  "der Excel-Mappe <b style='color: #EEC582; font-size: 30pt; white-space: nowrap;'>" + excelFilename + "</b><br>" +
            			  "erstellt und nun aufgerufen...</div></html>";
            			  // The toast is shown before the file is handed to the system, so it
            			  // appears while the default application for the file type starts.
            			  DialogTools.ToastMessageDark(null, toastMessage, 1, DialogTools.dunkelSilber, DialogTools.Sekunden_4);
                              desktop.open(excelFile);
            		  } catch (IOException e) {
            			  String msgOpenError = "<html><div style='text-align: center; color: #FF6B6B; font-size: 20pt; white-space: nowrap;'>" +
                                  "Fehler beim Öffnen der Datei <b style='color: #EEC582;'>" + excelFilename + "</b>:<br><br>" +
                                  "<span style= color: #E0E0E0;'>" + e.getMessage() + "</span></div></html>";

            			  DialogTools.ToastMessageDark(null, msgOpenError, 1, DialogTools.dunkelSilber, 8000);
					}
							
            	  }
				}
            		
            } catch (IOException e) { e.printStackTrace(); }
        }
    }

    /**
     * Hilfsmethode zum Test, ob eine Datei umbenannt werden kann (also nicht gesperrt ist)
     */
    private static boolean canWriteToFile(File file) {
        // Tests whether the file can be renamed to the same path plus ".tmp" and back; a failed
        // first rename is taken to mean that another program holds the file. Only the first rename
        // decides the result.
        File renameTest = new File(file.getAbsolutePath() + ".tmp");
        if (file.renameTo(renameTest)) {
            // Renames the file straight back so it keeps its name before the caller writes to it.
            renameTest.renameTo(file); // Sofort wieder zurückbenennen
            return true;
        }
        return false;
    }

    /**
     * Hilfsmethode zum Setzen von Zellrändern auf einem CellStyle.
     */
    private static void setBorders(XSSFCellStyle style, BorderStyle borderStyle, XSSFColor color) {
        // Besides the four borders, this also centres content vertically, so every style passed
        // through it, data styles included, gets that alignment.
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        // All four edges get the same line style and colour; callers change single edges
        // afterwards when they need something different.
        style.setBorderTop(borderStyle);
        style.setTopBorderColor(color);
        style.setBorderBottom(borderStyle);
        style.setBottomBorderColor(color);
        style.setBorderLeft(borderStyle);
        style.setLeftBorderColor(color);
        style.setBorderRight(borderStyle);
        style.setRightBorderColor(color);
    }

    
    /**
     * Erstellt einen Excel-Balkenchart für die Tageswerte samt Zinsstrukturkurve.
     *
     * @param sheet         Das Tabellenblatt (Sheet "Zinsstruktur")
     * @param activeColIndex Index der markierten Spalte innerhalb der Basisdaten, die dargestellt wird
     * @param startRow      Startzeile der Datenbasis für die Achse
     * @param endRow        Endzeile der Datenbasis für die Achse
     */
    protected static void ExcelBarChartTageswerte(XSSFSheet sheet, int activeColIndex, int startRow, int endRow) {
        // Column 0 holds the term labels, so activeColIndex must be at least 1, and startRow must
        // lie before endRow, so at least two data rows are needed; otherwise nothing is drawn.
        if (sheet == null || activeColIndex < 1 || startRow >= endRow) {
            return;
        }

        // 1. DATENBLOCK EXTRAHIEREN & DYNAMISCHE Y-ACHSEN-SKALIERUNG
        double minRate = Double.MAX_VALUE;
        // These start values make the first numeric cell both minimum and maximum; if no numeric
        // cell is found, they stay reversed and the check below falls back to a fixed range.
        double maxRate = -Double.MAX_VALUE;

        // Scans the rate column of the active date over the whole term range; rows and cells that
        // do not exist are skipped.
        for (int r = startRow; r <= endRow; r++) {
            Row row = sheet.getRow(r);
            if (row != null) {
                Cell cell = row.getCell(activeColIndex);
                if (cell != null && cell.getCellType() != CellType.STRING) {
                    // A rate that did not parse was written as text and is skipped. A blank cell
                    // counts as 0 and pulls the minimum down.
                    double val = cell.getNumericCellValue();
                    if (val < minRate) minRate = val;
                    if (val > maxRate) maxRate = val;
                }
            }
        }

        // Rasterung in 0.2% Schritten
        double step = 0.2;
        // The range gets a margin of 0.1 and is rounded outward to the 0.2 grid: minRate 2.35
        // gives floor(2.25 / 0.2) = 11, so yMin = 2.2; maxRate 3.05 gives ceil(3.15 / 0.2) = 16,
        // so yMax = 3.2. A floating-point quotient just above a whole number rounds up one step
        // further.
        double yMin = Math.floor((minRate - 0.1) / step) * step;
        double yMax = Math.ceil((maxRate + 0.1) / step) * step;

        // This also catches the empty case: with minRate at Double.MAX_VALUE and maxRate at its
        // negative, yMin comes out far above yMax, and the fixed range 0 to 0.05 is used instead.
        if (yMin >= yMax) {
            yMin = 0.0;
            yMax = 0.05;
        }

        // 2. EXCEL-DIAGRAMMPOSITION
        int endRowDiagramm = 68;

        // createDrawingPatriarch returns the sheet's drawing or creates one, and the chart and the
        // source text box below share it.
        XSSFDrawing drawing = sheet.createDrawingPatriarch();
        // The anchor uses zero-based cell indices: the chart's top-left corner is at column D,
        // Excel row 34, and its bottom-right corner at the start of column M, Excel row 69; the
        // zero offsets put both corners exactly on cell edges.
        XSSFClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0,
                3, 33,
                12, 68);

        XSSFChart chart = drawing.createChart(anchor);

        // ---------------------------------------------------------------------------------
        // RAW XML TITEL-DESIGN 
        // ---------------------------------------------------------------------------------
        CTTitle ctTitle = chart.getCTChart().isSetTitle() ? chart.getCTChart().getTitle() : chart.getCTChart().addNewTitle();
        // The title is written as raw rich text so that its two runs can carry different sizes and
        // styles.
        CTTx ctTx = ctTitle.isSetTx() ? ctTitle.getTx() : ctTitle.addNewTx();
        CTTextBody ctTextBody = ctTx.isSetRich() ? ctTx.getRich() : ctTx.addNewRich();
        
        // A rich text body needs bodyPr and lstStyle ahead of its paragraphs, so both are added
        // when missing.
        if (ctTextBody.getBodyPr() == null) ctTextBody.addNewBodyPr();
        if (!ctTextBody.isSetLstStyle()) ctTextBody.addNewLstStyle();

        CTTextParagraph p = ctTextBody.sizeOfPArray() > 0 ? ctTextBody.getPArray(0) : ctTextBody.addNewP();

        // Vorhandene Runs entfernen
        for (int i = p.sizeOfRArray() - 1; i >= 0; i--) {
            // Runs are removed from the end, so the indices still to be removed do not shift;
            // afterwards the paragraph holds only the two runs added below.
            p.removeR(i);
        }

        // Erster Run: "Zinsstruktur Tageswerte" (kursiv)
        CTRegularTextRun run1 = p.addNewR();
        run1.setT("Zinsstruktur Tageswerte");

        CTTextCharacterProperties rPr1 = run1.isSetRPr() ? run1.getRPr() : run1.addNewRPr();
        // DrawingML text sizes count in hundredths of a point, so 2000 gives 20 pt and 1600
        // further down gives 16 pt.
        rPr1.setSz(2000); // 20 pt
        rPr1.setI(true); // Kursiv
        CTSolidColorFillProperties fill1 = rPr1.isSetSolidFill() ? rPr1.getSolidFill() : rPr1.addNewSolidFill();
        CTSRgbColor srgbClr1 = fill1.isSetSrgbClr() ? fill1.getSrgbClr() : fill1.addNewSrgbClr();
        srgbClr1.setVal(new byte[]{0x24, 0x45, (byte)0xA8}); // Navy/Blauton
        
        CTTextFont font1 = rPr1.isSetLatin() ? rPr1.getLatin() : rPr1.addNewLatin();
        font1.setTypeface("Segoe UI Semibold");

        // Zweiter Run: " (Stichtag)" (normal)
        CTRegularTextRun run2 = p.addNewR();
        // The second run shows ZinsstrukturDatum in parentheses, while the bar series legend below
        // uses DatumAngebot.
        run2.setT(" (" + ZinsstrukturDaten.ZinsstrukturDatum + ")");

        CTTextCharacterProperties rPr2 = run2.isSetRPr() ? run2.getRPr() : run2.addNewRPr();
        rPr2.setSz(1600); // 16 pt
        rPr2.setI(false); // kein Kursiv
        
        CTTextFont font2 = rPr2.isSetLatin() ? rPr2.getLatin() : rPr2.addNewLatin();
        font2.setTypeface("Segoe UI Semibold");

        // With overlay off, the title gets its own space above the plot area instead of being
        // drawn over it.
        chart.setTitleOverlay(false);

        // ---------------------------------------------------------------------------------
        // RAW XML GLOBALES HINTERGRUND-DESIGN (Warmes Pfirsich-Gelb)
        // ---------------------------------------------------------------------------------
        CTChartSpace ctChartSpace = chart.getCTChartSpace();
        // A solid fill on the chart space's shape properties colours the background of the whole
        // chart object.
        CTShapeProperties spPr = ctChartSpace.isSetSpPr() ? ctChartSpace.getSpPr() : ctChartSpace.addNewSpPr();
        CTSolidColorFillProperties solidFill = spPr.isSetSolidFill() ? spPr.getSolidFill() : spPr.addNewSolidFill();
        CTSRgbColor srgbClr = solidFill.isSetSrgbClr() ? solidFill.getSrgbClr() : solidFill.addNewSrgbClr();
        srgbClr.setVal(new byte[]{(byte)0xFF, (byte)0xF4, (byte)0xEA}); // Pfirsich-Gelb

        // ---------------------------------------------------------------------------------
        // 3. ACHSEN
        // ---------------------------------------------------------------------------------
        XDDFCategoryAxis bottomAxis = chart.createCategoryAxis(AxisPosition.BOTTOM);
        // setTitle creates the axis title element that formatAxisTitle needs; that method returns
        // at once when the title is missing, so these calls must come first.
        bottomAxis.setTitle("Laufzeit (LFZ)");

        XDDFValueAxis leftAxis = chart.createValueAxis(AxisPosition.LEFT);
        leftAxis.setTitle("Zinssatz");
        leftAxis.setCrosses(AxisCrosses.AUTO_ZERO);
        leftAxis.setCrossBetween(AxisCrossBetween.BETWEEN);
        
        // The bounds and unit come from the scan above, so gridlines fall on the 0.2 grid, for
        // example 2.2, 2.4 and so on up to 3.2.
        leftAxis.setMinimum(yMin);
        leftAxis.setMaximum(yMax);
        leftAxis.setMajorUnit(step);
        // The values are already in percent units, so the axis format adds a literal " %" instead
        // of the % operator, which would multiply by 100.
        leftAxis.setNumberFormat("0.00\" %\"");

        // ---------------------------------------------------------------------------------
        // RAW XML ACHSENTITEL-FORMATIERUNG (Segoe UI Semibold, 12pt)
        // ---------------------------------------------------------------------------------
        CTPlotArea plotAreaAx = chart.getCTChart().getPlotArea();
        
        // Index 0 picks the axes just created, since the new chart holds exactly one category axis
        // and one value axis.
        CTCatAx ctCatAx = plotAreaAx.getCatAxArray(0);
        // 1200 hundredths of a point give axis titles in 12 pt.
        formatAxisTitle(ctCatAx.getTitle(), "Laufzeit (LFZ)", "Segoe UI Semibold", 1200);

        CTValAx ctValAx = plotAreaAx.getValAxArray(0);
        formatAxisTitle(ctValAx.getTitle(), "Zinssatz", "Segoe UI Semibold", 1200);

        // The value axis gets major gridlines, 0.5 pt wide and light gray.
        XDDFShapeProperties gridProperties = leftAxis.getOrAddMajorGridProperties();
        XDDFLineProperties gridLineProperties = gridProperties.getLineProperties();
        if (gridLineProperties == null) {
            // When the gridlines have no line properties yet, new ones are built here and attached
            // by setLineProperties below.
            gridLineProperties = new org.apache.poi.xddf.usermodel.XDDFLineProperties();
        }
        gridLineProperties.setWidth(0.5); // Etwas kräftiger für volle Sichtbarkeit
        // Setzt die Grid-Linienfarbe auf ein gut sichtbares Mittelgrau (RGB: 211, 211, 211)
        byte[] gridColorRGB = {(byte)0xD3, (byte)0xD3, (byte)0xD3};

        gridLineProperties.setFillProperties(new org.apache.poi.xddf.usermodel.XDDFSolidFillProperties(org.apache.poi.xddf.usermodel.XDDFColor.from(gridColorRGB)));
        gridProperties.setLineProperties(gridLineProperties);
        
        // 5. DATENQUELLEN-BINDUNG
        XDDFCategoryDataSource categories = XDDFDataSourcesFactory.fromStringCellRange(
                sheet, new CellRangeAddress(startRow, endRow, 0, 0));

        // Both sources refer to cell ranges, so the chart stores references and Excel redraws it
        // from the cells; the categories are the term labels in column A, and the values are the
        // active date column over the same rows.
        XDDFNumericalDataSource<Double> values = XDDFDataSourcesFactory.fromNumericCellRange(
                sheet, new CellRangeAddress(startRow, endRow, activeColIndex, activeColIndex));

        // 6. BALKENSERIE DEFINITION
        XDDFChartData barData = chart.createData(ChartTypes.BAR, bottomAxis, leftAxis);
        ((XDDFBarChartData) barData).setBarDirection(BarDirection.COL); // Vertikale Balken
        
        XDDFChartData.Series barSeries = barData.addSeries(categories, values);
        barSeries.setTitle("Tageswerte vom " + DarlehenDialog.DatumAngebot, null); 

        // 7. DIE ZINSSTRUKTURKURVE
        XDDFChartData lineData = chart.createData(ChartTypes.LINE, bottomAxis, leftAxis);
        // The line series uses the same categories and values as the bars, so the curve runs
        // through the tops of the bars on the same pair of axes.
        XDDFChartData.Series lineSeries = lineData.addSeries(categories, values);
        lineSeries.setTitle("Zinsstrukturkurve", null);
        
        byte[] pastelBlueRGB = {(byte)0x9D, (byte)0xC3, (byte)0xE6};
        
        // XDDFSolidFillProperties verwenden, um die Farbe anzuwenden
        XDDFSolidFillProperties pastelFill = new XDDFSolidFillProperties(org.apache.poi.xddf.usermodel.XDDFColor.from(pastelBlueRGB));
        XDDFShapeProperties shapeProperties = new XDDFShapeProperties();
        shapeProperties.setFillProperties(pastelFill);
        // The pastel fill applies to all bars; the first four get their own colour further down.
        barSeries.setShapeProperties(shapeProperties);
        
        // plot writes the series into the chart XML; only after both calls do the bar and line
        // chart elements exist that the raw XML code below reads at index 0.
        chart.plot(barData);
        chart.plot(lineData);
        
        
        // ---------------------------------------------------------------------------------
        // RAW XML PLOT-FLÄCHE (Manuelles Layout)
        // ---------------------------------------------------------------------------------
        CTPlotArea plotArea = chart.getCTChart().getPlotArea();
        
        // In EDGE mode, x and y are the left and top edges of the plot area as fractions of the
        // chart, so the plot spans 0.04 to 0.98 across and 0.07 to 0.95 down, leaving room for the
        // title.
        CTLayout layout = plotArea.isSetLayout() ? plotArea.getLayout() : plotArea.addNewLayout();
        CTManualLayout manualLayout = layout.isSetManualLayout() ? layout.getManualLayout() : layout.addNewManualLayout();
        
        manualLayout.addNewXMode().setVal(STLayoutMode.EDGE);
        manualLayout.addNewYMode().setVal(STLayoutMode.EDGE);
        
        manualLayout.addNewX().setVal(0.04); // Links
        manualLayout.addNewY().setVal(0.07); // Oben
        manualLayout.addNewW().setVal(0.94); // Breite
        manualLayout.addNewH().setVal(0.88); // Höhe

        // ---------------------------------------------------------------------------------
        // RAW XML SERIEN-OPTIMIERUNGEN (DATENPUNKTE & DATENBESCHRIFTUNG)
        // ---------------------------------------------------------------------------------
        CTBarChart barChart = plotArea.getBarChartArray(0);
        // The only bar series, the one added through barData.
        CTBarSer barSer = barChart.getSerArray(0);
        
        // Gap width is a percentage of the bar width, so 15 leaves narrow gaps between wide bars.
        barChart.addNewGapWidth().setVal((short) 15);

        // die ersten vier Balken in eigenem Blauton
        byte[] customBlue = {(byte)0x9D, (byte)0xAD, (byte)0xE6};
        // Data point overrides for indices 0 to 3 give the bars of the first four rows from
        // startRow their own fill instead of the series fill.
        for (int i = 0; i < 4; i++) {
            CTDPt dPt = barSer.addNewDPt();
            dPt.addNewIdx().setVal(i);
            
            CTShapeProperties spPrDPt = dPt.addNewSpPr();
            CTSolidColorFillProperties fillDPt = spPrDPt.addNewSolidFill();
            fillDPt.addNewSrgbClr().setVal(customBlue);
        }

        // Data labels show only the value, placed at the outer end of each bar, with two decimals;
        // sourceLinked false keeps this format instead of the cells' own format.
        CTDLbls dLbls = barSer.isSetDLbls() ? barSer.getDLbls() : barSer.addNewDLbls();
        dLbls.addNewShowVal().setVal(true);
        dLbls.addNewShowCatName().setVal(false);
        dLbls.addNewShowSerName().setVal(false);
        dLbls.addNewShowLegendKey().setVal(false);
        dLbls.addNewShowPercent().setVal(false);
        
        dLbls.addNewDLblPos().setVal(STDLblPos.OUT_END);

        CTNumFmt numFmt = dLbls.addNewNumFmt();
        numFmt.setFormatCode("0.00");
        numFmt.setSourceLinked(false); 

        CTLineChart lineChart = plotArea.getLineChartArray(0);
        CTLineSer lineSer = lineChart.getSerArray(0);
        // The smoothed line has no point markers, so only the bars carry the value labels.
        lineSer.addNewSmooth().setVal(true);       
        lineSer.addNewMarker().addNewSymbol().setVal(STMarkerStyle.NONE);
        
        CTShapeProperties spPrLine = lineSer.isSetSpPr() ? lineSer.getSpPr() : lineSer.addNewSpPr();
        CTLineProperties ln = spPrLine.isSetLn() ? spPrLine.getLn() : spPrLine.addNewLn();
        // Line width is given in EMU: 15875 / 12700 per point = 1.25 pt.
        ln.setW(15875);
        
        CTSolidColorFillProperties lineFill = ln.isSetSolidFill() ? ln.getSolidFill() : ln.addNewSolidFill();
        lineFill.addNewSrgbClr().setVal(new byte[]{0x33, 0x41, 0x55}); 

        // ---------------------------------------------------------------------------------
        // RAW XML QUELLENZEILE 
        // ---------------------------------------------------------------------------------

        // Spalten-Verankerung (Spalte D / Index 3)
        int xPos = 3; 
        // Zeilen-Verankerung (Zeile 67 / Index 66)
        int yPos = 66; 
        
        // Textfeld über 6 Spalten und 1 Zeile
        XSSFClientAnchor textAnchor = drawing.createAnchor(0, 0, 0, 0,
                xPos, yPos,
                xPos + 6, yPos + 1);
        
        // TextBox anlegen
        XSSFTextBox textBox = drawing.createTextbox(textAnchor);
        
        // Rohes XML für diese Form holen
        CTTextBody ctTextBodyBox = textBox.getCTShape().getTxBody();
        // A new text box may lack a text body; in that case one with the required bodyPr and
        // lstStyle is added.
        if (ctTextBodyBox == null) {
            ctTextBodyBox = textBox.getCTShape().addNewTxBody();
            ctTextBodyBox.addNewBodyPr();
            ctTextBodyBox.addNewLstStyle();
        }

        CTTextParagraph pText = ctTextBodyBox.sizeOfPArray() > 0 ? ctTextBodyBox.getPArray(0) : ctTextBodyBox.addNewP();

        // Vorhandene Run-Einträge im Absatz säubern
        for (int i = pText.sizeOfRArray() - 1; i >= 0; i--) {
            // Clearing any existing runs leaves the paragraph with only the source line added
            // next.
            pText.removeR(i);
        }

        CTRegularTextRun runText = pText.addNewR();
        runText.setT("Quelle: Deutsche Bundesbank, Makroökonomische Zeitreihen");

        CTTextCharacterProperties rPrText = runText.isSetRPr() ? runText.getRPr() : runText.addNewRPr();
        // Again in hundredths of a point: 1100 gives 11 pt.
        rPrText.setSz(1100); // Größe 11pt
        rPrText.setI(false);  // Explizit normal (kein Kursiv)
        rPrText.setB(false);  // Explizit normal (kein Fett)
        
        CTTextFont latinFont = rPrText.isSetLatin() ? rPrText.getLatin() : rPrText.addNewLatin();
        latinFont.setTypeface("Arial"); 

        // Schriftfarbe #444444 (RGB)
        CTSolidColorFillProperties fillText = rPrText.isSetSolidFill() ? rPrText.getSolidFill() : rPrText.addNewSolidFill();
        fillText.addNewSrgbClr().setVal(new byte[]{0x44, 0x44, 0x44});

        // Rahmenlos und ohne Hintergrund setzen
        CTShapeProperties spPrBox = textBox.getCTShape().getSpPr();
        if (spPrBox == null) spPrBox = textBox.getCTShape().addNewSpPr();
        spPrBox.addNewNoFill();
        spPrBox.addNewLn().addNewNoFill(); 
        
    }
    
    /**
     * Hilfsmethode zum Formatieren der Chart-Achsentitel im rohen XML.
     */
    private static void formatAxisTitle(CTTitle ctTitle, String text, String fontName, int fontSizeDxa) {
        // Returns without change when the axis has no title element; the axis setTitle call
        // creates that element before this method runs.
        if (ctTitle == null) return;

        CTTx ctTx = ctTitle.isSetTx() ? ctTitle.getTx() : ctTitle.addNewTx();
        CTTextBody ctTextBody = ctTx.isSetRich() ? ctTx.getRich() : ctTx.addNewRich();

        if (ctTextBody.getBodyPr() == null) ctTextBody.addNewBodyPr();
        if (!ctTextBody.isSetLstStyle()) ctTextBody.addNewLstStyle();

        // Only the first paragraph is rewritten, and all its runs are replaced by one run with the
        // given text and font.
        CTTextParagraph p = ctTextBody.sizeOfPArray() > 0 ? ctTextBody.getPArray(0) : ctTextBody.addNewP();

        // Vorhandene Run-Segmente im Absatz löschen
        for (int i = p.sizeOfRArray() - 1; i >= 0; i--) {
            p.removeR(i);
        }

        CTRegularTextRun run = p.addNewR();
        run.setT(text);

        CTTextCharacterProperties rPr = run.isSetRPr() ? run.getRPr() : run.addNewRPr();
        // fontSizeDxa goes into sz, which counts hundredths of a point, so 1200 gives 12 pt.
        rPr.setSz(fontSizeDxa);
        rPr.setB(false); // Kein Fettdruck
        
        CTTextFont font = rPr.isSetLatin() ? rPr.getLatin() : rPr.addNewLatin();
        font.setTypeface(fontName);
    }

   
}
