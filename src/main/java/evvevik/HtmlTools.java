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
            fehlerToast("Fehler beim Öffnen von", url, e);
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
            fehlerToast("Fehler bei der Datei", fileName, e);
        }
    }

    private static void fehlerToast(String fehler, String name, Exception e) {
        DialogTools.ToastMessageDark(null, "<html><div style='text-align: center; color: #FF6B6B; font-size: 20pt; white-space: nowrap;'>"
                + fehler + " <b style='color: #EEC582;'>" + name + "</b>:<br><br>"
                + "<span style='color: #E0E0E0;'>" + e.getMessage() + "</span></div></html>", 1, DialogTools.dunkelSilber, 8000);
    }
}
