package evvevik;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Collects semicolon-separated lines in memory, using a comma as the decimal separator.
 */
public class CSV {

    // Verwende StringBuilder für effizienteres Aneinanderreihen von Strings
    private StringBuilder csvContent;

    // Konstruktor, der den internen CSV-String initialisiert
    public CSV() {
        this.csvContent = new StringBuilder();
    }

    /**
     * Hauptfunktion zum Testen des Codes.
     * @param args Kommandozeilenargumente (nicht verwendet)
     */
    public static void main(String[] args) {
        // Erstelle und teste die CSV-Klasse mit deutschen Dezimaltrennzeichen
        CSV generator = new CSV();

        // Schreibe einige Zeilen mit verschiedenen Datentypen
        generator.writelnCSV("Beschreibung", "Wert 1", "Wert 2","Zahl Pi")
                .writelnCSV("Eintrag A", 12345.6789, 98.76,Math.PI) // 12345.6789 wird als 12345,6789 ausgegeben
                .writelnCSV("Eintrag B", 2.48 , 1.0/3.0, 123456789.12345678912345678912345678);

        // Hole den generierten CSV-Inhalt und gib ihn aus
        String finalCsvContent = generator.getCurrentCsvContent();

        System.out.println("Generierter CSV-Inhalt (Deutsch-Format mit maximaler Präzision):\n" + finalCsvContent);
    }

    /**
     * Fügt die Werte im CSV-Format ohne abschließenden Zeilenumbruch hinzu.
     * Die Methode konvertiert die übergebenen Werte in Strings (mit Komma als Dezimaltrennzeichen)
     * und trennt sie mit einem Semikolon.
     *
     * @param values Die Werte der Zeile. Diese können beliebige Objekte sein.
     * @return Die aktuelle CSV-Instanz zur Verkettung von Methodenaufrufen.
     */
    public CSV writeCSV(Object... values) {
        // 1. Erstelle einen DecimalFormatSymbols mit deutscher Locale (für das Komma als Dezimaltrennzeichen)
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMAN);

        // 2. Erstelle einen DecimalFormat, der so viele Nachkommastellen wie benötigt, anzeigt.
        DecimalFormat decimalFormat = new DecimalFormat("0", symbols); // "0" bedeutet mindestens eine Vorkommastelle
        // Doubles print with the digits of their shortest exact form and no grouping, e.g. 1.0/3.0
        // gives 0,3333333333333333 and 180000.0 gives 180000. A float is widened first, so 0.1f
        // prints as 0,10000000149011612.
        decimalFormat.setMaximumFractionDigits(Integer.MAX_VALUE); // Setze die maximale Anzahl an Nachkommastellen sehr hoch
        decimalFormat.setGroupingUsed(false); // Keine Tausendertrennzeichen verwenden

        // Each value becomes text and is wrapped in quotes if it holds a semicolon, a double quote
        // or a line feed or carriage return. Inner quotes are doubled, e.g. a"b becomes "a""b".
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            String formattedValue;

            if (value == null) {
                // A null value yields an empty field, so ("a", null) produces a; with nothing
                // after the separator.
                formattedValue = ""; // Leerer String für null-Werte
            } else if (value instanceof Double || value instanceof Float) {
                // Konvertiere Double oder Float mithilfe von DecimalFormat für volle Präzision
                formattedValue = decimalFormat.format(((Number) value).doubleValue());
            } else if (value instanceof Number) { // Andere Zahlentypen (Integer, Long etc.)
                // Non-floating numbers use their own toString, so they are not passed through the
                // German format.
                formattedValue = value.toString();
            } else {
                formattedValue = value.toString(); // Für Strings und alle anderen Objekte
            }

            // Überprüfe, ob der String Sonderzeichen enthält, die Escaping benötigen,
            // z.B. Semikolon, Zeilenumbruch oder Anführungszeichen
            if (formattedValue.contains(";") || formattedValue.contains("\"") || formattedValue.contains("\n") || formattedValue.contains("\r")) {
                // Maskiere Anführungszeichen und umschließe den gesamten String mit Anführungszeichen
                formattedValue = "\"" + formattedValue.replace("\"", "\"\"") + "\"";
            }

            // Füge den formatierten Wert hinzu
            csvContent.append(formattedValue);

            // Füge einen Trenner nur hinzu, wenn es nicht der letzte Wert ist
            if (i < values.length - 1) {
                // The separator goes only between values, so a single value gives no semicolon and
                // no values give an empty row.
                csvContent.append(";");
            }
        }
        // No line break is added, so a following write call continues the same row without a
        // separator, e.g. writeCSV("a").writeCSV("b") gives ab.
        return this;
    }

    /**
     * Fügt eine Zeile im CSV-Format hinzu.
     * Die Methode konvertiert die übergebenen Werte in Strings (mit Komma als Dezimaltrennzeichen)
     * und trennt sie mit einem Semikolon.
     *
     * @param values Die Werte der Zeile. Diese können beliebige Objekte sein.
     * @return Die aktuelle CSV-Instanz zur Verkettung von Methodenaufrufen.
     */
    public CSV writelnCSV(Object... values) {
        // 1. Erstelle einen DecimalFormatSymbols mit deutscher Locale (für das Komma als Dezimaltrennzeichen)
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMAN);

        // 2. Erstelle einen DecimalFormat, der so viele Nachkommastellen wie benötigt, anzeigt.
        DecimalFormat decimalFormat = new DecimalFormat("0", symbols); // "0" bedeutet mindestens eine Vorkommastelle
        // This uses the same formatting and quoting rules as writeCSV. Keep the two methods in
        // step, or rows built with them will format differently.
        decimalFormat.setMaximumFractionDigits(Integer.MAX_VALUE); // Setze die maximale Anzahl an Nachkommastellen sehr hoch
        decimalFormat.setGroupingUsed(false); // Keine Tausendertrennzeichen verwenden

        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            String formattedValue;

            if (value == null) {
                formattedValue = ""; // Leerer String für null-Werte
            } else if (value instanceof Double || value instanceof Float) {
                // Konvertiere Double oder Float mithilfe von DecimalFormat für volle Präzision
                formattedValue = decimalFormat.format(((Number) value).doubleValue());
            } else if (value instanceof Number) { // Andere Zahlentypen (Integer, Long etc.)
                formattedValue = value.toString();
            } else {
                formattedValue = value.toString(); // Für Strings und alle anderen Objekte
            }

            // Überprüfe, ob der String Sonderzeichen enthält, die Escaping benötigen,
            // z.B. Semikolon, Zeilenumbruch oder Anführungszeichen
            if (formattedValue.contains(";") || formattedValue.contains("\"") || formattedValue.contains("\n") || formattedValue.contains("\r")) {
                // Maskiere Anführungszeichen und umschließe den gesamten String mit Anführungszeichen
                formattedValue = "\"" + formattedValue.replace("\"", "\"\"") + "\"";
            }

            // Füge den formatierten Wert hinzu
            csvContent.append(formattedValue);

            // Füge einen Trenner nur hinzu, wenn es nicht der letzte Wert ist
            if (i < values.length - 1) {
                csvContent.append(";");
            }
        }

        // Füge am Ende der Zeile eine neue Zeile hinzu
        csvContent.append(System.lineSeparator());
        return this;
    }

    /**
     * Setzt den internen CSV-Inhalt zurück.
     */
    public void resetCsvContent() {
        // A new builder replaces the old one, so strings returned earlier by getCurrentCsvContent
        // keep their content.
        this.csvContent = new StringBuilder();
    }

    /**
     * Gibt den aktuellen CSV-Inhalt als String zurück.
     *
     * @return Der CSV-Inhalt.
     */
    public String getCurrentCsvContent() {
        // Returns a copy as of this moment. Later writes do not change a string that was already
        // returned.
        return csvContent.toString();
    }
}
