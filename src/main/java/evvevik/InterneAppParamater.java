/*
 * Holds named numeric parameters in one static map keyed by descriptive German strings, filled by
 * setInternalAppParameters. The map starts empty, so that method must run before any lookup;
 * calling it again only overwrites the same keys with the same values.
 */
package evvevik;

import java.util.HashMap;
import java.util.Map;

public class InterneAppParamater {

    /** Interne App-Parameter **/
    static final Map<String,Double> internalAppParameters = new HashMap<>();

    /** Pflegen der Daten */

    protected static void setInternalAppParameters(){

        // The map stores no units. The trailing comment shows that this key's 20.0 means 20
        // percent, so each reader must know the convention of the key it reads.
        internalAppParameters.put("Abschlagsatz von Anschaffungs- und Herstellungskosten", 20.0);                  // 20% auf Anschaffungs- und Herstellungskosten
        internalAppParameters.put("Kosten pro 1 % maximaler Veränderung der Sondertilgung % p.a.", 0.01);

        internalAppParameters.put("Optionspreis Zinsbindung > 10 Jahre", 0.01);

        // Neugeschäft and Prolongation use the same seven key suffixes, so a set can be chosen by
        // its prefix.
        internalAppParameters.put("Neugeschäft Prozessminuten Vertrieb", 120.0);
        internalAppParameters.put("Neugeschäft Abschlussquote Vertrieb", 75.0);
        internalAppParameters.put("Neugeschäft Prozessminuten Backoffice", 90.0);
        internalAppParameters.put("Neugeschäft Fehlerquote Kreditanträge", 1.0);
        internalAppParameters.put("Neugeschäft Kosten pro Minute Vertrieb", 1.0);
        internalAppParameters.put("Neugeschäft Kosten pro Minute Backoffice", 1.0);
        internalAppParameters.put("Neugeschäft Zuschlag prozessbezogene Sachkosten", 30.0);

        internalAppParameters.put("Prolongation Prozessminuten Vertrieb", 60.0);
        internalAppParameters.put("Prolongation Abschlussquote Vertrieb", 80.0);
        internalAppParameters.put("Prolongation Prozessminuten Backoffice", 30.0);
        internalAppParameters.put("Prolongation Fehlerquote Kreditanträge", 0.0);
        internalAppParameters.put("Prolongation Kosten pro Minute Vertrieb", 1.0);
        internalAppParameters.put("Prolongation Kosten pro Minute Backoffice", 1.0);
        internalAppParameters.put("Prolongation Zuschlag prozessbezogene Sachkosten", 40.0);


        // Lookups need the exact key text, spaces and symbols included; a mismatch returns null,
        // which throws if unboxed to a double.
        internalAppParameters.put("Ratingnote", 3.0);
        internalAppParameters.put("Zuschlag % bei Beleihungsauslauf > 100 % pro 5 % Überschreitung", 0.05);

        // Three Beleihungsauslauf levels times two Tilgungssatz values make six keys; any other
        // combination is absent and returns null.
        internalAppParameters.put("Beleihungsauslauf 60 % erwarteter Tilgungssatz 1 %", 0.04);
        internalAppParameters.put("Beleihungsauslauf 80 % erwarteter Tilgungssatz 1 %",0.07);
        internalAppParameters.put("Beleihungsauslauf 100 % erwarteter Tilgungssatz 1 %",  0.12);
        internalAppParameters.put("Beleihungsauslauf 60 % erwarteter Tilgungssatz 7 %", 0.02);
        internalAppParameters.put("Beleihungsauslauf 80 % erwarteter Tilgungssatz 7 %",0.02);
        internalAppParameters.put("Beleihungsauslauf 100 % erwarteter Tilgungssatz 7 %", 0.04);

        internalAppParameters.put("Zuschlag ZerobondSatz ungedeckt", 0.20);


    }

}
