/*
 * Keeps one shared set of loan inputs and stored calculation results, tracks whether any of them
 * changed, and moves them to and from named tags through FileTools. loadFromFile reads every tag,
 * falling back to the field's start value, and then clears the change flag. The setters raise the
 * flag only when the new value really differs from the old one. saveToFile writes the app metadata
 * tags and every field, but only while the flag is set, and clears it afterwards.
 */
package evvevik;

import java.util.Objects;

public class AppData {
    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance always
     * hands every caller this same object and its shared state.
     */
    protected static final AppData instance = new AppData();

    public static AppData getInstance() {
        return instance;
    }

    private AppData() {
    }

    /**
     * Becomes true as soon as any setter changes a value, and is reset to false by loadFromFile
     * and by a completed saveToFile; saveToFile uses it to decide whether to write at all.
     */
    private boolean isDirty = false;

    public boolean isDirty() {
        return isDirty;
    }
    public void setDirty(boolean dirty) {
        isDirty = dirty;
    }

    // ===========================================================
    // Eingabe-Parameter
    // ===========================================================
    private String datumAngebot = "28.10.2022";
    /**
     * These start values are repeated as the fallbacks in loadFromFile, so a missing tag yields
     * the same number as a fresh start; changing a default means changing it in both places.
     */
    private double herstellungskosten = 200000.0;
    private double beleihungswert = 160000.0;
    private double kreditbetrag = 180000.0;
    private int monateBisAuszahlung = 6;
    private int zinsbindungMonate = 60;
    private double zinssatz = 4.0;
    private double tilgungssatz = 4.0;
    private double sonderTilgung = 5.0;
    private double mindestTilgung = 1.0;      // 1%
    private double hoechstTilgung = 4.0;      // 4%
    private double monatsRate = 1200.0;       // €/Monat

    /**
     * Stored in the file twice, as the number tag Prolongation and as the text tag Kreditart, and
     * loadFromFile accepts either one.
     */
    private boolean isProlongation = false;

    // ===========================================================
    // Persistierte Ausgabe-Parameter
    // ===========================================================
    private double folgeZins = 8.0;
    /**
     * The output fields start with a consistent worked result, so the dialog has values to show
     * before anything is loaded or computed.
     */
    private double abschlagZins = 0.0;
    private double ersparteRueckzahlungen = 0.0;
    private double restschuld = 144565.37;
    private double effektivZins = 4.0742;
    private double refinanzierungsZins = 3.3718;
    private double zinsmarge = 0.7023;
    private double zinsmargenBarwert = 4561.57;
    private double kreditrisikoKosten = 1331.5;
    private double optionsKosten = 194.85;
    private double deckungsbeitrag = 3035.21;
    private double kostenBeratung = 626.17;
    private double gewinnNachKosten = 2409.04;
    private double folgerate1Prozent = 1084.24;
    private double folgerateRegelTilgung = 1800.0;
    private double steigerungRate = -9.65;

    // ===========================================================
    // Laden & Speichern
    // ===========================================================
    protected void loadFromFile() {
        // When the file is missing, the fields keep whatever values they already hold rather than
        // being reset, and only the change flag is cleared.
        if (!FileTools.FileExists(EvveVik.DEFAULT_FILE_NAME)) {
            isDirty = false;
            return;
        }

        datumAngebot = FileTools.GetTag("DatumAngebot", "28.10.2022");

        herstellungskosten = FileTools.GetTag("Herstellungskosten", 200000.0);
        beleihungswert = FileTools.GetTag("Beleihungswert", 160000.0);
        kreditbetrag = FileTools.GetTag("Kreditbetrag", 180000.0);
        // Whole-month counts are read as doubles and cast, which truncates toward zero, so a
        // stored 60.7 becomes 60 and a stored 6.0 becomes 6.
        monateBisAuszahlung = (int) FileTools.GetTag("MonateBisAuszahlung", 6.0);
        zinsbindungMonate = (int) FileTools.GetTag("ZinsbindungMonate", 60.0);
        zinssatz = FileTools.GetTag("Zinssatz", 4.0);
        tilgungssatz = FileTools.GetTag("Tilgungssatz", 4.0);
        sonderTilgung = FileTools.GetTag("SonderTilgung", 5.0);
        mindestTilgung = FileTools.GetTag("MindestTilgung", 1.0);
        hoechstTilgung = FileTools.GetTag("HoechstTilgung", 4.0);
        monatsRate = FileTools.GetTag("MonatsRate", 1200.0);

        // Prolongation gilt, wenn der Zahlenwert 1 ist oder die Kreditart "Prolongation" lautet
        int prolVal = (int) FileTools.GetTag("Prolongation", 0.0);
        // The text falls back to the new-business value, so a file with neither tag loads as not a
        // prolongation.
        String kreditArtVal = FileTools.GetTag("Kreditart", "Neugeschäft");
        // Either source alone is enough: Prolongation=0 with Kreditart "prolongation" gives true
        // because the comparison ignores case, and Prolongation=1 with Kreditart "Neugeschäft"
        // also gives true. Putting the literal first means a null text gives false instead of
        // throwing.
        isProlongation = prolVal == 1 || "Prolongation".equalsIgnoreCase(kreditArtVal);

        folgeZins = FileTools.GetTag("FolgeZins", 8.0);
        abschlagZins = FileTools.GetTag("AbschlagZinssatz", 0.0);
        ersparteRueckzahlungen = FileTools.GetTag("ErsparteRueckzahlungen", 0.0);
        restschuld = FileTools.GetTag("Restschuld", 144565.37);
        effektivZins = FileTools.GetTag("EffektivZins", 4.0742);
        refinanzierungsZins = FileTools.GetTag("RefinanzierungsZins", 3.3718);
        zinsmarge = FileTools.GetTag("Zinsmarge", 0.7023);
        zinsmargenBarwert = FileTools.GetTag("ZinsmargenBarwert", 4561.57);
        kreditrisikoKosten = FileTools.GetTag("KreditrisikoKosten", 1331.5);
        optionsKosten = FileTools.GetTag("OptionsKosten", 194.85);
        deckungsbeitrag = FileTools.GetTag("Deckungsbeitrag", 3035.21);
        kostenBeratung = FileTools.GetTag("KostenBeratung", 626.17);
        gewinnNachKosten = FileTools.GetTag("GewinnNachKosten", 2409.04);
        folgerate1Prozent = FileTools.GetTag("Folgerate1Prozent", 1084.24);
        folgerateRegelTilgung = FileTools.GetTag("FolgerateRegelTilgung", 1800.0);
        steigerungRate = FileTools.GetTag("SteigerungRate", -9.65);

        // Nach dem Laden: Dirty auf false setzen (wir haben ja gerade nur gelesen, nichts verändert)
        isDirty = false;
    }

    /**
     * Static and independent of the instance and its change flag, so main can write these tags at
     * startup before any loan data exists.
     */
    protected static void saveAppMetaData() {
        FileTools.SetTag(".AppName", "BankProfit\uD83D\uDCB6");
        FileTools.SetTag(".AppName simple", EvveVik.APP_NAME_SIMPLE);
        FileTools.SetTag(".AppVersion", EvveVik.APP_VERSION_TEXT);
        FileTools.SetTag(".AppDate", EvveVik.AppDate);
        FileTools.SetTag(".Lizenz", EvveVik.APP_LICENCE);
        FileTools.SetTag(".AppUser", EvveVik.APP_USER);
        // Records the operating-system account and the working directory as they are at the time
        // of the call.
        FileTools.SetTag(".SystemUser", System.getProperty("user.name"));
        FileTools.SetTag(".AppPath", System.getProperty("user.dir"));
    }

    protected void saveToFile() {
        // When nothing changed, nothing is written at all, so even the metadata tags below are not
        // refreshed.
        if (!isDirty) return;

        // Writes the same metadata tags as saveAppMetaData, so every save also records the current
        // licence flag, user label and paths.
        FileTools.SetTag(".AppName", "BankProfit\uD83D\uDCB6");
        FileTools.SetTag(".AppName simple", EvveVik.APP_NAME_SIMPLE);
        FileTools.SetTag(".AppVersion", EvveVik.APP_VERSION_TEXT);
        FileTools.SetTag(".AppDate", EvveVik.AppDate);
        FileTools.SetTag(".Lizenz", EvveVik.APP_LICENCE);
        FileTools.SetTag(".AppUser", EvveVik.APP_USER);
        FileTools.SetTag(".SystemUser", System.getProperty("user.name"));
        FileTools.SetTag(".AppPath", System.getProperty("user.dir"));

        FileTools.SetTag("DatumAngebot", getDatumAngebot());

        FileTools.SetTag("Herstellungskosten", getHerstellungskosten());
        FileTools.SetTag("Beleihungswert", getBeleihungswert());
        FileTools.SetTag("Kreditbetrag", getKreditbetrag());
        FileTools.SetTag("MonateBisAuszahlung", getMonateBisAuszahlung());
        FileTools.SetTag("ZinsbindungMonate", getZinsbindungMonate());
        FileTools.SetTag("Zinssatz", getZinssatz());
        FileTools.SetTag("Tilgungssatz", getTilgungssatz());
        FileTools.SetTag("SonderTilgung", getSonderTilgung());
        FileTools.SetTag("MindestTilgung", getMindestTilgung());
        FileTools.SetTag("HoechstTilgung", getHoechstTilgung());
        FileTools.SetTag("MonatsRate", getMonatsRate());
        // Both tags come from the one boolean, so they always agree, and loadFromFile's either-or
        // test reads back the same state.
        FileTools.SetTag("Kreditart", getKreditartText());
        FileTools.SetTag("Prolongation", getProlongationValue());

        // Persistierte Ausgabe-Parameter
        FileTools.SetTag("FolgeZins", getFolgeZins());
        FileTools.SetTag("AbschlagZinssatz", getAbschlagZins());
        FileTools.SetTag("ErsparteRueckzahlungen", getErsparteRueckzahlungen());
        FileTools.SetTag("Restschuld", getRestschuld());
        FileTools.SetTag("EffektivZins", getEffektivZins());
        FileTools.SetTag("RefinanzierungsZins", getRefinanzierungsZins());
        FileTools.SetTag("Zinsmarge", getZinsmarge());
        FileTools.SetTag("ZinsmargenBarwert", getZinsmargenBarwert());
        FileTools.SetTag("KreditrisikoKosten", getKreditrisikoKosten());
        FileTools.SetTag("OptionsKosten", getOptionsKosten());
        FileTools.SetTag("Deckungsbeitrag", getDeckungsbeitrag());
        FileTools.SetTag("KostenBeratung", getKostenBeratung());
        FileTools.SetTag("GewinnNachKosten", getGewinnNachKosten());
        FileTools.SetTag("Folgerate1Prozent", getFolgerate1Prozent());
        FileTools.SetTag("FolgerateRegelTilgung", getFolgerateRegelTilgung());
        FileTools.SetTag("SteigerungRate", getSteigerungRate());

        // Cleared only after every SetTag call has returned; if one of them throws, the flag stays
        // true and a later save tries again.
        isDirty = false;
    }

    // ===========================================================
    // Getter/Setter für Eingabe-Parameter
    // ===========================================================
    public String getDatumAngebot() {
        return datumAngebot;
    }

    public void setDatumAngebot(String datumAngebot) {
        // The cleaned form is what gets compared and stored, so an input that cleanDate reduces to
        // the current date does not mark the data as changed. Objects.equals tolerates null on
        // either side.
        String cleanedDate = DateFunctions.cleanDate(datumAngebot);
        if (!Objects.equals(this.datumAngebot, cleanedDate)) {
            this.datumAngebot = cleanedDate;
            isDirty = true;
        }
    }

    public double getHerstellungskosten() {
        return herstellungskosten;
    }

    protected void setHerstellungskosten(double herstellungskosten) {
        // Double.compare is used instead of !=, so NaN counts as equal to NaN and is not
        // re-flagged on each call, while switching between 0.0 and -0.0 does count as a change.
        if (Double.compare(this.herstellungskosten, herstellungskosten) != 0) {
            this.herstellungskosten = herstellungskosten;
            isDirty = true;
        }
    }

    protected double getBeleihungswert() {
        return beleihungswert;
    }

    protected void setBeleihungswert(double beleihungswert) {
        if (Double.compare(this.beleihungswert, beleihungswert) != 0) {
            this.beleihungswert = beleihungswert;
            isDirty = true;
        }
    }

    protected double getKreditbetrag() {
        return kreditbetrag;
    }

    protected void setKreditbetrag(double kreditbetrag) {
        if (Double.compare(this.kreditbetrag, kreditbetrag) != 0) {
            this.kreditbetrag = kreditbetrag;
            isDirty = true;
        }
    }

    protected int getMonateBisAuszahlung() {
        return monateBisAuszahlung;
    }

    protected void setMonateBisAuszahlung(int monateBisAuszahlung) {
        // Int fields compare with != directly, because plain equality is exact for whole numbers.
        if (this.monateBisAuszahlung != monateBisAuszahlung) {
            this.monateBisAuszahlung = monateBisAuszahlung;
            isDirty = true;
        }
    }

    protected int getZinsbindungMonate() {
        return zinsbindungMonate;
    }

    protected void setZinsbindungMonate(int zinsbindungMonate) {
        if (this.zinsbindungMonate != zinsbindungMonate) {
            this.zinsbindungMonate = zinsbindungMonate;
            isDirty = true;
        }
    }

    protected double getZinssatz() {
        return zinssatz;
    }

    protected void setZinssatz(double zinssatz) {
        if (Double.compare(this.zinssatz, zinssatz) != 0) {
            this.zinssatz = zinssatz;
            isDirty = true;
        }
    }

    protected double getTilgungssatz() {
        return tilgungssatz;
    }

    protected void setTilgungssatz(double tilgungssatz) {
        if (Double.compare(this.tilgungssatz, tilgungssatz) != 0) {
            this.tilgungssatz = tilgungssatz;
            isDirty = true;
        }
    }

    protected double getSonderTilgung() {
        return sonderTilgung;
    }

    protected void setSonderTilgung(double sonderTilgung) {
        if (Double.compare(this.sonderTilgung, sonderTilgung) != 0) {
            this.sonderTilgung = sonderTilgung;
            isDirty = true;
        }
    }

    protected double getMindestTilgung() {
        return mindestTilgung;
    }

    protected void setMindestTilgung(double mindestTilgung) {
        if (Double.compare(this.mindestTilgung, mindestTilgung) != 0) {
            this.mindestTilgung = mindestTilgung;
            isDirty = true;
        }
    }

    protected double getHoechstTilgung() {
        return hoechstTilgung;
    }

    protected void setHoechstTilgung(double hoechstTilgung) {
        if (Double.compare(this.hoechstTilgung, hoechstTilgung) != 0) {
            this.hoechstTilgung = hoechstTilgung;
            isDirty = true;
        }
    }

    protected double getMonatsRate() {
        return monatsRate;
    }

    protected void setMonatsRate(double monatsRate) {
        if (Double.compare(this.monatsRate, monatsRate) != 0) {
            this.monatsRate = monatsRate;
            isDirty = true;
        }
    }

    // Prolongation Getter/Setter
    protected boolean isProlongation() {
        return isProlongation;
    }

    /**
     * Toggling the flag changes both the Kreditart text and the Prolongation number written by
     * saveToFile.
     */
    protected void setProlongation(boolean isProlongation) {
        if (this.isProlongation != isProlongation) {
            this.isProlongation = isProlongation;
            isDirty = true;
        }
    }

    /**
     * These two words match the ones loadFromFile tests and falls back to, so a saved file reloads
     * with the same loan type.
     */
    protected String getKreditartText() {
        return isProlongation ? "Prolongation" : "Neugeschäft";
    }

    /**
     * Gives 1 or 0, the only values that loadFromFile's numeric test (== 1) distinguishes.
     */
    protected int getProlongationValue() {
        return isProlongation ? 1 : 0;
    }

    // ===========================================================
    // Getter/Setter für persistierte Ausgabe-Parameter
    // ===========================================================
    protected double getFolgeZins() {
        return folgeZins;
    }

    /**
     * The output setters follow the same rule as the input setters: the change flag rises only
     * when Double.compare reports a real difference.
     */
    protected void setFolgeZins(double folgeZins) {
        if (Double.compare(this.folgeZins, folgeZins) != 0) {
            this.folgeZins = folgeZins;
            isDirty = true;
        }
    }

    protected double getAbschlagZins() {
        return abschlagZins;
    }

    protected void setAbschlagZins(double abschlagZins) {
        if (Double.compare(this.abschlagZins, abschlagZins) != 0) {
            this.abschlagZins = abschlagZins;
            isDirty = true;
        }
    }

    /**
     * From here on the output accessors are public, while most input accessors above are protected
     * and usable only inside the package or by subclasses.
     */
    public double getErsparteRueckzahlungen() {
        return ersparteRueckzahlungen;
    }

    public void setErsparteRueckzahlungen(double ersparteRueckzahlungen) {
        if (Double.compare(this.ersparteRueckzahlungen, ersparteRueckzahlungen) != 0) {
            this.ersparteRueckzahlungen = ersparteRueckzahlungen;
            isDirty = true;
        }
    }

    public double getRestschuld() {
        return restschuld;
    }

    /**
     * Setting the value the field already holds, such as 144565.37 on fresh data, leaves the
     * change flag untouched.
     */
    public void setRestschuld(double restschuld) {
        if (Double.compare(this.restschuld, restschuld) != 0) {
            this.restschuld = restschuld;
            isDirty = true;
        }
    }

    public double getEffektivZins() {
        return effektivZins;
    }

    public void setEffektivZins(double effektivZins) {
        if (Double.compare(this.effektivZins, effektivZins) != 0) {
            this.effektivZins = effektivZins;
            isDirty = true;
        }
    }

    public double getRefinanzierungsZins() {
        return refinanzierungsZins;
    }

    public void setRefinanzierungsZins(double refinanzierungsZins) {
        if (Double.compare(this.refinanzierungsZins, refinanzierungsZins) != 0) {
            this.refinanzierungsZins = refinanzierungsZins;
            isDirty = true;
        }
    }

    public double getZinsmarge() {
        return zinsmarge;
    }

    public void setZinsmarge(double zinsmarge) {
        if (Double.compare(this.zinsmarge, zinsmarge) != 0) {
            this.zinsmarge = zinsmarge;
            isDirty = true;
        }
    }

    public double getZinsmargenBarwert() {
        return zinsmargenBarwert;
    }

    public void setZinsmargenBarwert(double zinsmargenBarwert) {
        if (Double.compare(this.zinsmargenBarwert, zinsmargenBarwert) != 0) {
            this.zinsmargenBarwert = zinsmargenBarwert;
            isDirty = true;
        }
    }

    public double getKreditrisikoKosten() {
        return kreditrisikoKosten;
    }

    public void setKreditrisikoKosten(double kreditrisikoKosten) {
        if (Double.compare(this.kreditrisikoKosten, kreditrisikoKosten) != 0) {
            this.kreditrisikoKosten = kreditrisikoKosten;
            isDirty = true;
        }
    }

    public double getOptionsKosten() {
        return optionsKosten;
    }

    public void setOptionsKosten(double optionsKosten) {
        if (Double.compare(this.optionsKosten, optionsKosten) != 0) {
            this.optionsKosten = optionsKosten;
            isDirty = true;
        }
    }

    public double getDeckungsbeitrag() {
        return deckungsbeitrag;
    }

    public void setDeckungsbeitrag(double deckungsbeitrag) {
        if (Double.compare(this.deckungsbeitrag, deckungsbeitrag) != 0) {
            this.deckungsbeitrag = deckungsbeitrag;
            isDirty = true;
        }
    }

    public double getKostenBeratung() {
        return kostenBeratung;
    }

    public void setKostenBeratung(double kostenBeratung) {
        if (Double.compare(this.kostenBeratung, kostenBeratung) != 0) {
            this.kostenBeratung = kostenBeratung;
            isDirty = true;
        }
    }

    public double getGewinnNachKosten() {
        return gewinnNachKosten;
    }

    public void setGewinnNachKosten(double gewinnNachKosten) {
        if (Double.compare(this.gewinnNachKosten, gewinnNachKosten) != 0) {
            this.gewinnNachKosten = gewinnNachKosten;
            isDirty = true;
        }
    }

    public double getFolgerate1Prozent() {
        return folgerate1Prozent;
    }

    public void setFolgerate1Prozent(double folgerate1Prozent) {
        if (Double.compare(this.folgerate1Prozent, folgerate1Prozent) != 0) {
            this.folgerate1Prozent = folgerate1Prozent;
            isDirty = true;
        }
    }

    public double getFolgerateRegelTilgung() {
        return folgerateRegelTilgung;
    }

    public void setFolgerateRegelTilgung(double folgerateRegelTilgung) {
        if (Double.compare(this.folgerateRegelTilgung, folgerateRegelTilgung) != 0) {
            this.folgerateRegelTilgung = folgerateRegelTilgung;
            isDirty = true;
        }
    }

    public double getSteigerungRate() {
        return steigerungRate;
    }

    /**
     * This value may be negative, as its start value of -9.65 shows, so callers should not assume
     * it is positive.
     */
    public void setSteigerungRate(double steigerungRate) {
        if (Double.compare(this.steigerungRate, steigerungRate) != 0) {
            this.steigerungRate = steigerungRate;
            isDirty = true;
        }
    }
}
