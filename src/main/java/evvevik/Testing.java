/*
 * Runs the program's file, formatting, date and yield-curve helpers from a console entry point and
 * prints each result for inspection; nothing is asserted, so success is judged by reading the
 * output. Steps share state only through files on disk: tags are written to the main file and to
 * separate files in the archive directory, then read back, checked for existence and deleted in
 * the same run, so reordering the write, read and delete sections changes what is printed. The
 * second half builds a Bundesbank download URL from today's date, downloads and converts the data,
 * writes it to files on drive X, interpolates rates and writes an HTML result.
 */
package evvevik;

public class Testing {

    /**
     * Haupt-Testmethode.
     * Startet automatische Tests für das Lesen, Schreiben und Löschen in der Datei EvveVik.evvevik.
     */
    public static void main(String[] args) {
        
    	FormatUtils.println("==================================================");
        FormatUtils.println("       START TEST-LÄUFE: EvveVik FileTools     ");
        FormatUtils.println("==================================================");

        // 1. Verzeichnisstrukturen testen
        FormatUtils.println("\n--- 1. Ordnerstrukturen ---");
        // Both directories are read first because the archive path feeds every later file path
        // built in this method.
        String appDir = FileTools.getAppDirectory();
        String archiveDir = FileTools.getAppArchiveDirectory();
        FormatUtils.println("App-Hauptverzeichnis : " + appDir);
        FormatUtils.println("Archiv-Verzeichnis   : " + archiveDir);

        // 2. Schreibtests (SetTag)
        FormatUtils.println("\n--- 2. SetTag(...) Tests ---");
        
        // These tags go to the main file, since no path argument is given; the later reads of
        // .App, Kreditbetrag and EffektivZins depend on these writes.
        FileTools.SetTag(".App", "EvveVik 💶");
        FileTools.SetTag(".AppDate", "Do 3.09.2026 🪵🦔");
        FileTools.SetTag("Kreditbetrag", "180000.0");
        FileTools.SetTag("EffektivZins", "4.07415429197906");
        FileTools.SetTag("isVorgabeBeleihungswert", "false");
        // Neuer Tag zum Testen des Löschens
        FileTools.SetTag("TempKeyToLöschen", "Dieser Eintrag wird gleich gelöscht");

        // The overloads with a trailing path target a separate file in the archive directory.
        String archivFilePath = archiveDir + "/EvveVik Darlehen.bp";
        // Passing archivFilePath as the third argument sends these two tags to the archive file
        // instead of the main file.
        FileTools.SetTag("usedCalculationName", "EvveVik Darlehen", archivFilePath);
        FileTools.SetTag("Deckungsbeitrag_vorKosten", "4750.652372745486", archivFilePath);
        
        FormatUtils.println("Werte wurden erfolgreich geschrieben.");

        // 3. Lesetests (GetTag)
        FormatUtils.println("\n--- 3. GetTag(...) Tests ---");
        // The second argument is a fallback string, printed unchanged if no stored value is
        // returned.
        String appName = FileTools.GetTag(".App", "Unbekannt");
        String kredit = FileTools.GetTag("Kreditbetrag", "0.0");
        String effektiv = FileTools.GetTag("EffektivZins", "0.0");
        
        FormatUtils.println("Gelesener App-Name   : " + appName);
        FormatUtils.println("Gelesener Kreditbetrag: " + kredit + " €");
        FormatUtils.println("Gelesener Effektivzins: " + effektiv + " %");

        // The key here is the literal string 1.06 and the fallback is 1.56, as written.
        String appVersion = FileTools.GetTag("1.06", "1.56");
        FormatUtils.println("App-Version (Auto-Save Default) : " + appVersion);
        
        String calcName = FileTools.GetTag("usedCalculationName", "Unbekannt", archivFilePath);
        FormatUtils.println("Name aus Archivdatei            : " + calcName);

        // 4. Datei-Existenz testen
        FormatUtils.println("\n--- 4. FileExists(...) Tests ---");
        // Null is passed where the next call passes a path; the printed label treats this result
        // as the main file.
        boolean mainFileExists = FileTools.FileExists(null);
        boolean archiveFileExists = FileTools.FileExists(archivFilePath);
        
        FormatUtils.println("Hauptdatei 'EvveVik.evvevik' existiert: " + mainFileExists);
        FormatUtils.println("Archiv-Datei existiert                       : " + archiveFileExists);

        // --- Tests: DeleteTag und DeleteAllTags ---
        
        // 5. DeleteTag(...) testen (zum Löschen des erstellten Temp-Tags in der Hauptdatei)
        FormatUtils.println("\n--- 5. DeleteTag(...) Tests ---");
        // Reading the temporary tag before and after DeleteTag prints both states, so the
        // deletion's effect shows next to its boolean result.
        FormatUtils.println("Vor dem Löschen : TempKeyToLöschen = " + FileTools.GetTag("TempKeyToLöschen", "Nicht gefunden"));
        boolean isDeleted = FileTools.DeleteTag("TempKeyToLöschen");
        FormatUtils.println("Lösch-Status     : " + isDeleted);
        FormatUtils.println("Nach dem Löschen: TempKeyToLöschen = " + FileTools.GetTag("TempKeyToLöschen", "Nicht gefunden"));

        // 6. DeleteAllTags(...) testen (für eine temporäre Datei)
        FormatUtils.println("\n--- 6. DeleteAllTags(...) Tests ---");
        String tempFilePath = archiveDir + "/TempTestFile.evvevik";
        
        // Wir schreiben etwas in eine neue, temporäre Test-Datei
        FileTools.SetTag("TestEntry", "Wird gleich geleert", tempFilePath);
        // The temp file was just written by SetTag, so this shows its state before DeleteAllTags
        // is applied to it.
        FormatUtils.println("Temp-Datei existiert vor Leeren: " + FileTools.FileExists(tempFilePath));
        
        // Wir wenden die Löschfunktion an
        boolean isCleared = FileTools.DeleteAllTags(tempFilePath);
        FormatUtils.println("Temp-Datei geleert              : " + isCleared);

        // The key is deleted and written twice, so the stored value ends as 3.15a92653, which is
        // not a plain decimal number.
        FileTools.DeleteTag("EffektivZins");
        FileTools.SetTag("EffektivZins", "3.141592653");
        FileTools.SetTag("EffektivZins", "3.15a92653");
        // The double overload of GetTag is called with -1.0, so the result can be multiplied by
        // 1000 before Prozent formats it.
        FormatUtils.println("Prozent(GetTag(\"EffektivZins\", -1.0) * 1000)) --> " + FormatUtils.Prozent(FileTools.GetTag("EffektivZins", -1.0) * 1000) );
        FormatUtils.println("Prozent(GetTag(\"EffektivZins\", -1) * 1000)) --> " + FormatUtils.Prozent(FileTools.GetTag("EffektivZins", -1.0) * 1000) );
        // Here the fallback is the string -1, so the String overload of GetTag is used and its
        // text goes to Prozent.
        FormatUtils.println("Prozent(GetTag(\"EffektivZins\", \"-1\")) --> " + FormatUtils.Prozent(FileTools.GetTag("EffektivZins", "-1") ));

        FormatUtils.println("\n==================================================");
        FormatUtils.println("             TESTS ERFOLGREICH BEENDET            ");
        FormatUtils.println("==================================================");

        // The format left-aligns the label in 50 columns and right-aligns the result in 24; the
        // next line passes the same amount as German-formatted text.
        FormatUtils.printf("%-50s -> %24s%n", "Euro(-123456.5678)", FormatUtils.Euro(-123456.5678));
        FormatUtils.printf("%-50s -> %24s%n", "Euro('-123.456,5678')", FormatUtils.Euro("-123.456,5678"));
        
        String ZinsstrukturDatum = DateFunctions.Today();
        // The date string from Today is converted to ISO form for the printed comparison.
        String ZinsstrukturDownloadDatum = DateFunctions.DateStrToISO(ZinsstrukturDatum);
        FormatUtils.println("\n" + FormatUtils.nStr(".", 100) + "\nZinsstrukturDownloadDatum (" + ZinsstrukturDatum + ") --> " + ZinsstrukturDownloadDatum);
        
        // The download date, the need-to-download check and the URL are all derived from today's
        // date in this order.
        String DownloadDatum = ZinsstrukturDaten.DatumDownloadBundesbank( ZinsstrukturDatum );
        boolean neuHerunterladen = ZinsstrukturDaten.needBundesbankDownload( DownloadDatum );
        String urlZinssätze = ZinsstrukturDaten.urlZinssätze( DownloadDatum );
        FormatUtils.println( FormatUtils.nStr("-", 100) );
        FormatUtils.println(urlZinssätze);
        System.out.println("\n" + FormatUtils.nStr("-", 100) + 
        		"\nDatum " + ZinsstrukturDatum + " mit Wochentag --> " + DateFunctions.DateStrWithWeekday(ZinsstrukturDatum));

        // In Java source the doubled backslashes become X:\\ in the actual path string.
        FileTools.writeTextToFile( urlZinssätze, "X:\\\\Bundesbank-Zinsstruktur.url");
        
        String ZinsStrukturDaten = ZinsstrukturDaten.DownloadZinsstrukur( urlZinssätze );
        // The check runs again after the download; the if below calls it a third time and prints
        // this stored value.
        neuHerunterladen = ZinsstrukturDaten.needBundesbankDownload( DownloadDatum );
        if (ZinsstrukturDaten.needBundesbankDownload(DownloadDatum) ) {
        	FormatUtils.println("needBundesbankDownload(" + DownloadDatum + ") nach Download --> " + neuHerunterladen);
        };

        // Conversion uses the downloaded text; the raw text is written to a .txt file and the
        // converted text to a .csv file.
        String konvertierteZinsStrukturDaten = ZinsstrukturDaten.convertBundesbankZinssätzeFromString(ZinsStrukturDaten);
        FileTools.writeTextToFile(ZinsStrukturDaten, "X:\\\\Bundesbank-Zinsstruktur.txt");
        FormatUtils.println( FormatUtils.nStr("-", 100) );
        FormatUtils.println("konvertierte Zinsstruktur:\n" + FormatUtils.nStr("-", 100) + "\n" + konvertierteZinsStrukturDaten);
        FileTools.writeTextToFile(konvertierteZinsStrukturDaten, "X:\\\\Bundesbank-Zinsstruktur.csv");
        FormatUtils.println( FormatUtils.nStr("-", 134) );
        
        FormatUtils.println("heute --> |" + DateFunctions.Today(true) + "|");
        FormatUtils.println("FormatDateStr (12.08.2026 Mi) --> |" + DateFunctions.FormatDateStr("12.08.2026", "t.mm.jjjj|") );
        FormatUtils.println("cleanDate (12.08.2026 Mi) --> |" + DateFunctions.cleanDate(" 12.08. .20dfdfd26 Mi. z😎👍 ") + "|");
        FormatUtils.println("Text2Number ('as12 -.45,678') --> " + FormattedNumberField.Text2Number("a - 123.4,5678 € ", -1.0));

        // ZinsStruktur runs for today's date before the static Tagessätze field is interpolated
        // and printed.
        ZinsstrukturDaten.ZinsStruktur( ZinsstrukturDatum );
        ZinsstrukturDaten.InterpoliereZinsstruktur( ZinsstrukturDaten.Tagessätze );
        FormatUtils.println("InterpoliereZinsstruktur(Tagessätze) -->\n" + ZinsstrukturDaten.Tagessätze);
        
        FormatUtils.println( FormatUtils.nStr("-", 134) );
        if (ZinsstrukturDaten.needBundesbankDownload(DownloadDatum) ) {
    		FormatUtils.println("DatumDownloadBundesbank(" + ZinsstrukturDatum + ") DownloadDatum --> " + DownloadDatum);
        	FormatUtils.println("needBundesbankDownload(" + DownloadDatum + ") --> " + neuHerunterladen);
        };
	
        String ErgebnisAnzeige = KontoPlan.htmlErgebnisAnzeige();
        // The three-argument overload is used here with false, unlike the two-argument writes
        // above.
        FileTools.writeTextToFile(ErgebnisAnzeige, "x:\\\\Ergebnis.html", false);
    }
    
}
