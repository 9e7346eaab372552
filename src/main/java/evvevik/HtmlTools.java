package evvevik;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Zeigt Web-Adressen und die erzeugten html-Ergebnisseiten im Standard-Browser an.
 */
public class HtmlTools {

    /**
     * Öffnet die Adresse im Browser; wo das nicht geht, erscheint ein Hinweis-Toast.
     */
    protected static void showBrowserUrl(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(URI.create(url));
                return;
            }
            throw new UnsupportedOperationException("Kein Browser-Aufruf auf diesem System möglich");
        } catch (Exception e) {
            String msgOpenError = "<html><div style='text-align: center; color: #FF6B6B; font-size: 20pt; white-space: nowrap;'>" +
                    "Fehler beim Öffnen von <b style='color: #EEC582;'>" + url + "</b>:<br><br>" +
                    "<span style='color: #E0E0E0;'>" + e.getMessage() + "</span></div></html>";
            DialogTools.ToastMessageDark(null, msgOpenError, 1, DialogTools.dunkelSilber, 8000);
        }
    }

    /**
     * Schreibt die html-Seite unter fileName in den Programm-Ordner und zeigt sie im Browser an.
     */
    protected static void htmlErgebnisse(String html, String fileName) {
        File htmlFile = new File(FileTools.getAppDirectory(), fileName);
        if (!FileTools.writeTextToFile(html, htmlFile.getPath())) {
            String msgSaveError = "<html><div style='text-align: center; color: #FF6B6B; font-size: 20pt; white-space: nowrap;'>" +
                    "Fehler beim Speichern der Datei <b style='color: #EEC582;'>" + fileName + "</b></div></html>";
            DialogTools.ToastMessageDark(null, msgSaveError, 1, DialogTools.dunkelSilber, 8000);
            return;
        }
        showBrowserUrl(htmlFile.toURI().toString());
    }
}
