package evvevik;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * Zeigt Web-Adressen und die erzeugten html-Ergebnisseiten im Browser an.
 */
public class HtmlTools {

    /**
     * Öffnet die Adresse im Standard-Browser; wo das nicht geht, erscheint ein Hinweis-Toast.
     */
    protected static void showBrowserUrl(String url) {
        try {
            // Throws UnsupportedOperationException where the system offers no browser call.
            Desktop.getDesktop().browse(URI.create(url));
        } catch (Exception e) {
            DialogTools.ToastMessageDark(null, "<html><div style='text-align: center; color: #FF6B6B; font-size: 20pt; white-space: nowrap;'>"
                    + "Fehler beim Öffnen von <b style='color: #EEC582;'>" + url + "</b>:<br><br>"
                    + "<span style='color: #E0E0E0;'>" + e.getMessage() + "</span></div></html>", 1, DialogTools.dunkelSilber, 8000);
        }
    }

    /**
     * Schreibt die html-Seite unter fileName in den Programm-Ordner und öffnet sie, wie
     * ExcelKontoPlan seine Excel-Mappe, mit dem Programm des Systems für html, dem Browser.
     */
    protected static void htmlErgebnisse(String html, String fileName) {
        File htmlFile = new File(FileTools.getAppDirectory(), fileName);
        try {
            if (!FileTools.writeTextToFile(html, htmlFile.getPath())) {
                throw new IOException("Die Datei konnte nicht geschrieben werden.");
            }
            Desktop.getDesktop().open(htmlFile);
        } catch (Exception e) {
            DialogTools.ToastMessageDark(null, "<html><div style='text-align: center; color: #FF6B6B; font-size: 20pt; white-space: nowrap;'>"
                    + "Fehler bei der Datei <b style='color: #EEC582;'>" + fileName + "</b>:<br><br>"
                    + "<span style='color: #E0E0E0;'>" + e.getMessage() + "</span></div></html>", 1, DialogTools.dunkelSilber, 8000);
        }
    }
}
