/*
 * Runs the main window of a loan calculator: it builds the input and result panels, loads saved
 * values from the AppData singleton into the fields, and after each edit copies the fields back
 * into AppData, recomputes the results and saves. Calculate reads its inputs from AppData and
 * keeps inputs and results in static fields. It also rebuilds the monthly cash-flow table in
 * ZinsstrukturDaten.Tabelle and discounts each month at zero bond rates to get the margin present
 * value, from which risk, option and process costs and the profit follow. The isUpdating flag
 * makes setAppData non-reentrant, so field changes made while results are written back do not
 * start another run.
 */
package evvevik;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.naming.Context;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * Hauptfenster des Darlehensrechners: Eingabe der Darlehensparameter, Berechnung von
 * Restschuld, Effektivzins, Margenbarwert und Kosten sowie Anzeige der Ergebnisse.
 */
public class DarlehenDialog extends JFrame {

    protected static final String ZielParameter = "Zinssatz";
    protected static String NameBerechnung = "";

    /**
     * Inputs of the latest Calculate run, copied from AppData at the start of the run; each run
     * overwrites all of them.
     */
    protected static String DatumAngebot;
    protected static double Zinssatz;
    protected static double AbschlagZinssatz;
    protected static double Abschlagsatz;
    protected static double Abschlagbetrag;
    protected static double SchuldenImVorrang;
    protected static double Anschaffungsbetrag;
    protected static double Beleihungswert;
    protected static double Kreditbetrag;
    protected static double Tilgungssatz;
    protected static double JahresRate;
    protected static double MindestTilgung;
    protected static double HöchstTilgung;
    protected static double zusätzlicheSonderTilgung;
    protected static double FolgeZins;
    protected static int Zinsbindungsdauer;
    protected static int Vorlaufzeit;
    protected static boolean isProlongation;
    // ---------- Ergebnis -
    protected static double EffektivZins;
    /**
     * Calculate writes these results on each run. Some of them, such as deckungsfägigerBetrag,
     * MindestRate, HöchstRate, the reduced rate and residual debt and every percentage share, are
     * kept only in these statics and are not copied into AppData.
     */
    protected static double deckungsfägigerBetrag;
    protected static double mtlRate;
    protected static double reduzierteMtlRate;
    protected static double Restschuld;
    protected static double reduzierteRestschuld;
    protected static double ersparteRueckzahlungen;
    protected static double MargenBarwert;
    protected static double Einstandssatz;
    protected static double MargeProzent;
    protected static double DeckungsBeitrag_vorKosten;
    protected static double DeckungsBeitrag_vorKostenProzent;
    protected static double KostenBeratungVerwaltungProzent;
    protected static double Gewinn_nach_Kosten;
    protected static double Gewinn_nachKostenProzent;
    protected static double KreditRisikoPrämie;
    protected static double KreditRisikoPrämieProzent;
    protected static double OptionsKosten;
    protected static double OptionsKostenProzent;
    protected static double KostenBeratungVerwaltung;
    protected static double MindestRate;
    protected static double HöchstRate;
    protected static double FolgeRate;
    protected static double FolgeRateAnfangsschuld;
    protected static double SteigerungRate;

    protected static String lastDatumAngebot = "";
    protected static String BundesbankZinssätze = "";


    private final ExecutorService executorService;

    protected Context context;
    protected double minZinssatz = Double.MAX_VALUE;
    protected double maxZinssatz = Double.MIN_VALUE;

    /**
     * Creates a new ArchivDialog owned by this frame on every press of the archive button.
     */
    protected void showArchivDialog() {
        ArchivDialog archivDialog = new ArchivDialog(this);
        archivDialog.setVisible(true);
    }

    /**
     * Returns the zero bond rate for a month index from ZinsstrukturDaten.Zerobondsatz. It returns
     * 0.0 when the array is not loaded, the index is outside it or the entry is null, so Calculate
     * can loop over any Vorlaufzeit and Zinsbindungsdauer without an exception. A month without
     * data is then discounted at 0 %, which means not discounted at all.
     */
    private static double safeGetZerobond(int index) {
        if (ZinsstrukturDaten.Zerobondsatz == null || index < 0 || index >= ZinsstrukturDaten.Zerobondsatz.length || ZinsstrukturDaten.Zerobondsatz[index] == null) {
            return 0.0;
        }
        return ZinsstrukturDaten.Zerobondsatz[index];
    }

    // --- UI Components ---
    private GermanDateField inputDatumAngebot;
    /**
     * Input fields are assigned only in createEingabeFelder, so they are null until the
     * constructor has built that panel; this is why every access to them checks for null.
     */
    private GermanCurrencyField inputHerstellungskosten, inputBeleihungswert, inputKreditbetrag;
    private IntegerField inputMonatebisAuszahlung, inputZinsbindung;
    private FormattedNumberField inputZinssatz, inputTilgungssatz, inputSonderTilgung, inputMindestTilgung, inputHoechstTilgung;

    /**
     * Works in both directions: while it has focus, the typed rate determines the Tilgungssatz;
     * otherwise it shows the monthly rate computed from Zinssatz and Tilgungssatz.
     */
    private GermanCurrencyField inputMonatsRate;

    /**
     * Its selected state is stored as Prolongation in AppData, which makes Calculate use the
     * prolongation process costs instead of those for new business.
     */
    private SwitchButton switchKreditArt;
    private FormattedNumberField inputFolgeZins, inputAbschlagZins;
    /**
     * Shows ersparteRueckzahlungen from Calculate. updateAppDataFromUI also reads it back, but the
     * next Calculate overwrites that value in the same run.
     */
    private GermanCurrencyField inputErsparteRueckzahlungen;
    /**
     * Result fields are written only by updateOutputFieldsFromAppData; their contents never flow
     * back into AppData.
     */
    private GermanCurrencyField outputRestschuld, outputKreditrisikoKosten, outputOptionsKosten, outputDeckungsbeitrag, outputKostenBeratung, outputGewinnNachKosten;
    private GermanCurrencyField outputFolgerate1Prozent, outputFolgerateRegelTilgung;
    private FormattedNumberField outputEffektivZins, outputRefinanzierungsZins, outputZinsmarge, outputSteigerungRate;
    private GermanCurrencyField outputZinsmargenBarwert;

    // --- State Flags ---
    private boolean isUpdatingData = false;
    /**
     * True while Herstellungskosten is an editable input; false turns the field into a display of
     * the stored value. It is flipped by toggleHerstellungskostenMode and read by both copy
     * directions between the fields and AppData.
     */
    private boolean isHerstellungskostenInput = true;
    /**
     * Set for the whole of setAppData. Document events fired while it is set, including those
     * caused by writing results into fields, are dropped by the listener instead of queuing
     * another run.
     */
    private boolean isUpdating = false; // unified flag to prevent recursive updates
    /**
     * Last Abschlag value accepted inside -1.0 to 0.0, rounded to one decimal by the step buttons
     * and the commit; out-of-range entries are replaced by it.
     */
    private double lastValidAbschlagZins = 0.0;

    /**
     * Baut das Hauptfenster auf und lädt die gespeicherten Daten.
     */
    public DarlehenDialog() {
        this.executorService = null;

        // The title joins fixed text with the operating system name, the user name and the JVM
        // version, all read from system properties.
        setTitle("EvveVik \uD83D\uDCB6 1.06 - Darlehen Rechner    |    " + System.getProperty("os.name") + "  → User: " + System.getProperty("user.name") + "  |  Java-Version: " + System.getProperty("java.vm.version"));
        // The window does not close on its own; the windowClosing handler below passes the
        // decision to DialogTools.AppBeendenDialog.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                DialogTools.AppBeendenDialog(DarlehenDialog.this);
            }

            @Override
            public void windowOpened(WindowEvent e) {
                // Fokus auf erstes Feld setzen
                if (inputKreditbetrag != null) {
                    inputKreditbetrag.requestFocusInWindow();
                }
                // Lizenzdatei nach dem Öffnen des Fensters prüfen
                SwingUtilities.invokeLater(() -> {
                    // Deferred with invokeLater, so the licence check starts only after the
                    // window-opened event has been handled and the window is on screen.
                    License.loadAndValidateLicenseFile();
                });
            }
        });

        // The icon is looked up on the classpath; if the resource is missing, a message goes to
        // stderr and the frame keeps its default icon.
        URL iconURL = getClass().getResource("/images/EvveVik-Logo.png");
        if (iconURL != null) {
            ImageIcon icon = new ImageIcon(iconURL);
            setIconImage(icon.getImage());
        } else {
            System.err.println("Icon konnte nicht geladen werden! Pfad überprüfen.");
        }

        JPanel mainPanel = new JPanel();
        mainPanel.setBackground(DialogTools.COLOR_BG_DARK);

        // Two equally growing columns 15 points apart: inputs and the footer button on the left,
        // results and navigation on the right.
        mainPanel.setLayout(new MigLayout("fillx, insets 15", "[grow, fill] 15pt [grow, fill]", ""));
        JPanel leftColumn = new JPanel(new MigLayout("fillx, insets 0", "[grow, fill]", "[]8pt[]"));
        leftColumn.setOpaque(false);
        // createEingabeFelder assigns the input field members, so it must run before getAppData
        // and registerChangeListeners below.
        JPanel eingabePanel = createEingabeFelder();

        String toolTip = "<html>"
                + "<body style='background-color: #FFFFE1; color: black; margin: 4px;'>"
                + "<table width='320' cellpadding='0' cellspacing='0'>"
                + "<tr><td style='font-size: 20pt; white-space: nowrap;'>"
                + "Klicken für <b>Infos</b> über "
                + "<b><span style='font-size: 20pt; color: #222EE5; font-weight: bold;'>EvveVik 💶</b></span>"
                + "</td></tr>"
                + "</table></body></html>";


        String btnText = "<html><div style='text-align: center; font-family: sans-serif; margin: 0; padding: 0;'>" +
                "© 2026&nbsp;&nbsp;<span style=\"color: #FBE7C0;\">Anna Beispiel</span>" +
                "&nbsp;&nbsp;&amp;&nbsp;&nbsp;" +
                "<span style=\"color: #FBE7C0;\">Dr. Ben Muster</span>" +
                "</div></html>";

        RoundedButton btnCopyright = new RoundedButton(
                btnText,
                Color.decode("#101010"),      // Hintergrund (dunkelgrau)
                Color.decode("#f3f3f3"),      // Textfarbe (hellgrau)
                Color.decode("#C0C0C0"),      // Border-Farbe (grau)
                toolTip,
                16, 18
        );
        btnCopyright.setBorderThickness(1.0f);
        btnCopyright.setFocusable(false);
        btnCopyright.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnCopyright.addActionListener(e -> Copyright());

        leftColumn.add(eingabePanel, "wrap 10");
        leftColumn.add(btnCopyright, "height 33!, growx");


        JPanel rightColumn = new JPanel(new MigLayout("fillx, insets 0", "[grow, fill]", "[]15pt[]"));
        rightColumn.setOpaque(false);
        // createAusgabeFelder assigns the result field members that updateOutputFieldsFromAppData
        // fills later.
        JPanel outputPanel = createAusgabeFelder();
        JPanel navigationPanel = createNavigationButtons();
        rightColumn.add(outputPanel, "wrap");
        rightColumn.add(navigationPanel, "growx");

        mainPanel.add(leftColumn, "top");
        mainPanel.add(rightColumn, "top, wrap");

        // The whole content sits in a scroll pane, so a window shrunk towards its minimum size
        // still reaches every field.
        JScrollPane scrollPane = new JScrollPane(mainPanel);
        scrollPane.setBorder(null);
        scrollPane.getVerticalScrollBar().setUnitIncrement(18);
        // Auch für horizontales Scrollen:
        scrollPane.getHorizontalScrollBar().setUnitIncrement(18);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        add(scrollPane);
        setMinimumSize(new Dimension(800, 550));
        // pack sizes the frame to the preferred size of the layout before it is centred on the
        // screen.
        pack();
        setLocationRelativeTo(null); // Center window

        // Daten laden und erstmalig berechnen
        getAppData();
        // Recomputes every result from the loaded inputs, shows the results and saves only if
        // AppData reports a change.
        setAppData();

        // Backup der Datendatei ins Archiv kopieren
        File sourceFile = new File("EvveVik.evvevik");
        // The copy into the archive folder is made after loading and the first recalculation.
        File targetFile = new File("Archiv/EvveVik.evvevik");
        FileTools.copyFile(sourceFile, targetFile);

        // Listeners are added last, so filling the fields during loading does not start one
        // recalculation per field.
        registerChangeListeners();

    }


    /**
     * Builds the about dialog: HTML text with the licence state from EvveVik.APP_LICENCE and the
     * working directory, plus three buttons whose tooltips share one HTML template. It then acts
     * on the label that DialogTools.OptionDialog returns.
     */
    private void Copyright() {

        String lizenzStatus = EvveVik.APP_LICENCE ? "registriert \uD83C\uDF1F" : "nicht registriert \uD83D\uDE22";
        String htmlText = "<html><div style='"
                + "text-align: center; "
                + "color: #F0F0F0; "
                + "font-size: 24pt; "
                + "font-weight: normal; "
                + "font-family: \"Segoe UI Emoji\", \"Apple Color Emoji\", sans-serif;"
                + "'>"
                + "<table role='presentation' width='100%' style='margin: auto;' border='0' cellpadding='0' cellspacing='0'>"
                + "<tr><td align='center' nowrap='nowrap' style='color: #ACC1FF; font-size: 32pt; font-weight: bold;'>"
                + "EvveVik 💶"
                + " <span style='font-size: 32pt; font-weight: normal; color: #F0F0F0;'>&nbsp;1.06</span></td></tr>"
                + "</table>"

                + "<span style='color: #F0F0F0; font-size: 18pt;'>Stand: Do 3.09.2026 🪵🦔</span><br><br>"

                // Status-Zeile mit Gelb für hohe Sichtbarkeit
                + "<span style='color: #FFED87;'>" + lizenzStatus + "</span><br><br>"

                // Ordner-Bereich
                + "<span style='color: #F0F0F0;font-size: 16pt;'>Anwendungs-Ordner:</span><br>"
                + "<span style='color: #96C99C; font-size: 18pt;'>" + System.getProperty("user.dir") + "</span><br><br>"

                // Copyright-Footer
                + "<div style='font-size: 16pt; color: #95A5A6;'>© 2026 Anna Beispiel&nbsp;&nbsp;&&nbsp;&nbsp;Dr. Ben Muster</div>"
                + "</div></html>";

        // The %s receives each tooltip text in turn; formatted fills it for every entry of the
        // stream.
        String template = "<html><table width='240' cellpadding='0' cellspacing='0'><tr><td style='font-size: 20pt; white-space: nowrap;'>%s</td></tr></table></html>";

        List<String> toolTips = Stream.of("Homepage&nbsp;Projektseite&nbsp;<i>Anna&nbsp;Beispiel</i><br>von&nbsp;<b>EvveVik 💶</b> im&nbsp;Browser&nbsp;anzeigen", "Homepage&nbsp;Projektseite&nbsp;<i>Dr.&nbsp;Ben&nbsp;Muster</i><br>von&nbsp;<b>EvveVik 💶</b> im&nbsp;Browser&nbsp;anzeigen", "Diesen&nbsp;<b>Dialog&nbsp;schließen</b>").map(text -> template.formatted(text)).toList();

        // buttons, buttonColors and toolTips are matched by position, so all three lists must keep
        // the same order and length.
        List<String> buttons = Arrays.asList("Beispiel", "Muster", "ok");
        List<String> buttonColors = Arrays.asList("#cfccfd", "#fffccd", "#cafcb8");

        String result = DialogTools.OptionDialog("über", htmlText, buttons, buttonColors, toolTips);
        // Each of the first two labels opens its own project page in the browser; "ok" or any
        // other returned label does nothing further.
        switch (result) {
            case "Beispiel":
                HtmlTools.showBrowserUrl("https://anna-beispiel.example/bank-profit.html");
                break;
            case "Muster":
                HtmlTools.showBrowserUrl("https://ben-muster.example/uebersicht/evvevik");
                break;
            default:
                break;
        }
    }


    /**
     * Keeps the lead time strictly below the fixed-rate period and resets an out-of-range Abschlag
     * value. Example: Zinsbindung 60 and Vorlaufzeit 6 give the lead-time field a maximum of 59
     * and the Zinsbindung field a minimum of 7.
     */
    private void synchronizeInputFields() {
        // 1. Vorlaufzeit und Zinsbindung gegeneinander abgrenzen
        if (inputMonatebisAuszahlung != null && inputZinsbindung != null) {
            // Dynamische Grenzen setzen
            inputMonatebisAuszahlung.setMaxValue(inputZinsbindung.getValue() - 1);
            inputZinsbindung.setMinValue(inputMonatebisAuszahlung.getValue() + 1);
        }

        // 2. AbschlagZins validieren (-1.0 <= Wert <= 0.0)
        // Wir validieren nur, wenn das Feld aktuell nicht vom Nutzer bearbeitet wird
        if (inputAbschlagZins != null && !inputAbschlagZins.isFocusOwner()) {
            // Example: a value of -1.5 or 0.3 is replaced by lastValidAbschlagZins. Skipping the
            // check while the field has focus lets the user type a lone minus sign or an
            // unfinished decimal without the field resetting.
            double currentVal = inputAbschlagZins.getValue();
            if (currentVal < -1.0 || currentVal > 0.0) {
                inputAbschlagZins.setValue(lastValidAbschlagZins);
            }
        }
    }

    /**
     * Load data from AppData, overwriting UI data.
     */
    public void getAppData() {
        // Loads the data file into the AppData singleton and copies every value into the fields
        // without recalculating; the constructor follows this with setAppData.
        try {
            isUpdatingData = true;
            AppData.getInstance().loadFromFile();
            updateUIFromAppData();
        } finally {
            isUpdatingData = false;
        }
    }

    /**
     * Save data to AppData and file.
     */
    private void setAppData() {
        // Re-entry guard: a call made during a run, for instance from the ESC action or the
        // Abschlag commit, returns at once.
        if (isUpdating) return;
        try {
            isUpdating = true;
            // Order matters: the field limits and the Abschlag range are enforced first, then the
            // fields go into AppData, Calculate reads AppData and writes results back, and only
            // then are the result fields refreshed from AppData.
            synchronizeInputFields();
            updateAppDataFromUI();
            // Calculate() führt bei jedem Aufruf die komplette Kalkulation durch
            Calculate();
            updateOutputFieldsFromAppData();
            if (AppData.getInstance().isDirty()) {
                AppData.getInstance().saveToFile();
            }
        } finally {
            // Reset in finally, so an exception in any step cannot leave every later update
            // blocked.
            isUpdating = false;
        }
    }

    /**
     * ##  Berechnung aller Ergebniswerte
     */
    private boolean Calculate() {
        // Returns true after all results are written to AppData. Any exception shows its message
        // in an error dialog and returns false; AppData then keeps the results of the previous
        // run, while the static fields and the table may already be partly overwritten.
        try {
            AppData appData = AppData.getInstance();

            // The interest curve for the offer date must be loaded before any safeGetZerobond call
            // below, because each of those calls reads ZinsstrukturDaten.Zerobondsatz.
            DatumAngebot = DateFunctions.cleanDate(appData.getDatumAngebot());
            ZinsstrukturDaten.ZinsStruktur(DatumAngebot); // Zinsstruktur zum Angebotsdatum laden

            Anschaffungsbetrag = appData.getHerstellungskosten();
            Beleihungswert = appData.getBeleihungswert();
            // Coverable amount taken from the entered Beleihungswert. The cash-flow split below
            // uses its own Deckungsbetrag, which comes from the costs whenever those are not zero.
            deckungsfägigerBetrag = Beleihungswert * 0.6;
            // Fixed at 0, so Abschlagbetrag reduces to the parameter share of Anschaffungsbetrag,
            // and internerBeleihungswert to 80 % of it.
            SchuldenImVorrang = 0;
            Kreditbetrag = appData.getKreditbetrag();
            Vorlaufzeit = appData.getMonateBisAuszahlung();
            Zinsbindungsdauer = appData.getZinsbindungMonate();
            Zinssatz = appData.getZinssatz();
            Tilgungssatz = appData.getTilgungssatz();
            MindestTilgung = appData.getMindestTilgung();
            HöchstTilgung = appData.getHoechstTilgung();
            zusätzlicheSonderTilgung = appData.getSonderTilgung();
            FolgeZins = appData.getFolgeZins();
            AbschlagZinssatz = appData.getAbschlagZins();
            isProlongation = appData.isProlongation();

            Abschlagsatz = InterneAppParamater.internalAppParameters.get("Abschlagsatz von Anschaffungs- und Herstellungskosten");
            // Example: an Abschlagsatz parameter of 20 and costs of 200000 give 40000.
            Abschlagbetrag = Abschlagsatz * Anschaffungsbetrag * 0.01 - SchuldenImVorrang;
            // Annual and monthly rates are Kreditbetrag times (Zinssatz + Tilgungssatz) in
            // percent; 180000 at 4 % + 4 % gives 14400 a year and 1200 a month.
            JahresRate = Kreditbetrag * (Zinssatz + Tilgungssatz) / 100; // Feste Jahresrate
            // The reduced variants add AbschlagZinssatz, which lies between -1.0 and 0.0; -0.5
            // gives 180000 × 7.5 / 1200 = 1125 a month.
            double reduzierteJahresRate = Kreditbetrag * (Zinssatz + AbschlagZinssatz + Tilgungssatz) / 100; // Reduzierte Jahresrate
            reduzierteMtlRate = Kreditbetrag * (Zinssatz + AbschlagZinssatz + Tilgungssatz) / 1200; // Konforme Monatsrate
            mtlRate = Kreditbetrag * (Zinssatz + Tilgungssatz) / 1200; // Konforme Monatsrate
            // Monthly nominal rate as a fraction, about 0.00333 for 4 %; it is applied to the
            // balance in every month of the loop below.
            double Monatszins = Zinssatz / 1200;
            EffektivZins = FinanzMathematik.konformerJahresZins(Zinssatz); // Konformer Jahreszins
            // Both residual debts come from FinanzMathematik.Endwert with the monthly rate passed
            // as a negative payment; the reduced one uses the rate lowered by the Abschlag.
            Restschuld = FinanzMathematik.Endwert(0, Kreditbetrag, -mtlRate, Zinssatz, Zinsbindungsdauer, Vorlaufzeit, 12); // Restschuld bei Ende der Zinsbindungen
            reduzierteRestschuld = FinanzMathematik.Endwert(0, Kreditbetrag, -reduzierteMtlRate, Zinssatz + AbschlagZinssatz, Zinsbindungsdauer, Vorlaufzeit, 12); // Reduzierte Restschuld
            // The savings are the difference of the two residual debts, minus the Abschlag
            // interest over the months after payout; because AbschlagZinssatz is negative, that
            // interest is effectively added. Example: 60 months, lead time 6, 180000 and -0.5 give
            // 54 × 150 × -0.5 = -4050, so 4050 is added to the difference.
            ersparteRueckzahlungen = Restschuld - reduzierteRestschuld - (Zinsbindungsdauer - Vorlaufzeit) * Kreditbetrag / 1200 * AbschlagZinssatz;
            // With costs of 0 the entered Beleihungswert is used, otherwise 80 % of the costs.
            // Example: 200000 gives 160000, and thus a Deckungsbetrag of 96000.
            double internerBeleihungswert = Anschaffungsbetrag == 0 ? Beleihungswert : Anschaffungsbetrag * 0.8 - SchuldenImVorrang;
            double Deckungsbetrag = internerBeleihungswert * 0.6;  // Begrenzung der deckungsfähigen Finanzierung auf 60%
            // Start Zahlungsstrom
            double Monat12 = Vorlaufzeit / 12.0; // Start Vorlaufzeit
            double gZerobond = safeGetZerobond(Vorlaufzeit);
            // Uncovered flows are discounted at the zero bond rate plus the surcharge parameter,
            // covered flows at the zero bond rate alone.
            double ugZerobond = gZerobond + InterneAppParamater.internalAppParameters.get("Zuschlag ZerobondSatz ungedeckt");
            double Restkapital = Kreditbetrag;
            // Covered capital is capped at Deckungsbetrag and the rest of the loan is uncovered;
            // both payout flows are negative.
            double gRestkapital = Math.min(Restkapital, Deckungsbetrag);
            double gZinsTilgung = -gRestkapital;
            double ugZinsTilgung = -(Restkapital + gZinsTilgung);
            // Payout at month Vorlaufzeit. The covered part (at most Deckungsbetrag) is discounted at the
            // zero bond rate and the rest at that rate plus the surcharge, both over Monat12
            // years. Example: Kreditbetrag 180000, Deckungsbetrag 96000 and Vorlaufzeit 6 give
            // flows of -96000 and -84000, each discounted over 0.5 years.
            double Barwert = gZinsTilgung / Math.pow(1 + gZerobond / 100, Monat12) + ugZinsTilgung / Math.pow(1 + ugZerobond / 100, Monat12);
            // The present value of the payout starts the sum, and each month of the loop adds its
            // own discounted flows.
            MargenBarwert = Barwert;
            // The table is rebuilt from scratch on every run, so it holds only the current
            // calculation.
            ZinsstrukturDaten.Tabelle.clear();

            // VORLAUFMONATE (bis zur Auszahlung)
            for (int n = 0; n < Vorlaufzeit; n++) {
                // Lead months carry only the zero bond rate and that rate plus 0.2; the other
                // eight of the ten columns are empty strings. Column order of every row: rate,
                // rate + 0.2, Restkapital, covered capital, covered and uncovered interest,
                // covered and uncovered payment, payment, present value.
                List<Object> TabellenZeile = new ArrayList<>(Arrays.asList(safeGetZerobond(n), safeGetZerobond(n) + 0.2, "", "", "", "", "", "", "", ""));
                ZinsstrukturDaten.Tabelle.add(TabellenZeile);
            }
            // Start Zinsverlauf
            List<Object> TabellenZeile = new ArrayList<>(Arrays.asList(safeGetZerobond(Vorlaufzeit), safeGetZerobond(Vorlaufzeit) + 0.2, Restkapital, gRestkapital, 0.0, 0.0, gZinsTilgung, ugZinsTilgung, -Kreditbetrag, Barwert));
            // Payout row at index Vorlaufzeit: the payment column holds -Kreditbetrag, and the
            // last column holds the discounted payout.
            ZinsstrukturDaten.Tabelle.add(TabellenZeile);
            // LAUFZEITMONATE (erster Monat nach Auszahlung bis letzter Monat Zinsbindung)
            for (int i = Vorlaufzeit + 1; i <= Zinsbindungsdauer; i++) {
                // Month i is discounted over i/12 years at the rate for month i; month 18 uses 1.5
                // years.
                Monat12 = i / 12.0;
                gZerobond = safeGetZerobond(i);
                ugZerobond = gZerobond + InterneAppParamater.internalAppParameters.get("Zuschlag ZerobondSatz ungedeckt");
                // Interest is charged on the full balance, and the fixed mtlRate pays that
                // interest plus the Tilgung, so the balance falls by mtlRate minus the interest.
                double Zinsen = Restkapital * Monatszins; // Zinsen
                Restkapital = Restkapital + Zinsen - mtlRate; // Restkapital
                double Tilgung = mtlRate - Zinsen; // Tilgung
                // Covered interest uses gRestkapital from the previous month, which is why
                // gRestkapital is updated only after gTilgung below.
                double gZinsen = gRestkapital * Monatszins; // Deckungsfähig/gedeckter Zinsen
                double ugZinsen = Zinsen - gZinsen; // Ungedeckte/unterdeckte Zinsen
                // Gedeckte Tilgung
                double gTilgung = i == Zinsbindungsdauer ? Math.min(gRestkapital, Deckungsbetrag) : Restkapital > gRestkapital ? 0 : Tilgung;
                gRestkapital = Math.min(Restkapital, Deckungsbetrag); // Deckungsfähiges/gedecktes Restkapital
                gZinsTilgung = gZinsen + gTilgung;
                // Bei letzter Zahlung in Zinsbindung muss andere Formel verwendet werden.
                ugZinsTilgung = i != Zinsbindungsdauer ? mtlRate - gZinsTilgung : Restkapital + mtlRate - gZinsTilgung;
                Barwert = gZinsTilgung / Math.pow(1 + gZerobond / 100, Monat12) + ugZinsTilgung / Math.pow(1 + ugZerobond / 100, Monat12);
                // Tabellendaten Zeile
                TabellenZeile = new ArrayList<>(Arrays.asList(safeGetZerobond(i), safeGetZerobond(i) + 0.2, Restkapital, gRestkapital, gZinsen, ugZinsen, gZinsTilgung, ugZinsTilgung, mtlRate, Barwert));
                ZinsstrukturDaten.Tabelle.add(TabellenZeile);
                // MargenBarwert ends as the negative discounted payout plus the discounted flows
                // of every month up to Zinsbindungsdauer.
                MargenBarwert += Barwert;
            }
            // Zahlungsspalte in erster und letzter Zeile setzen
            if (!ZinsstrukturDaten.Tabelle.isEmpty()) {
                // Row 0 is the first lead month when Vorlaufzeit > 0, otherwise the payout row.
                // Either way its payment column receives the negated margin present value,
                // replacing the empty string or -Kreditbetrag.
                ZinsstrukturDaten.Tabelle.get(0).set(8, -MargenBarwert);
                ZinsstrukturDaten.Tabelle.get(ZinsstrukturDaten.Tabelle.size() - 1).set(8, Restkapital + mtlRate); // Restschuld Ende Zinsbindung
            }
            // FinanzMathematik.RefinanzierungsZins solves the refinancing rate from the negated
            // margin present value, the payout, the monthly rate, the residual debt and both
            // periods. The percent margin is the effective rate minus that rate.
            Einstandssatz = FinanzMathematik.RefinanzierungsZins(Zinssatz, -MargenBarwert, -Kreditbetrag, mtlRate, Restschuld, Zinsbindungsdauer, Vorlaufzeit);
            MargeProzent = EffektivZins - Einstandssatz;

            //  Berechnung alternativer Zahlungsziele bei abweichender Tilgung.
            MindestRate = Kreditbetrag * (Zinssatz + MindestTilgung) / 1200; // Minimale Monatsrate
            // The maximal rate adds the extra Sondertilgung to the HöchstTilgung; the defaults
            // give 180000 × (4 + 4 + 5) / 1200 = 1950, and the minimal rate gives 180000 × 5 /
            // 1200 = 750.
            HöchstRate = Kreditbetrag * (Zinssatz + HöchstTilgung + zusätzlicheSonderTilgung) / 1200; // Maximale Monatsrate
            // FolgeZins plus 1 % applied to the residual debt; 144565.37 at 8 % gives 144565.37 ×
            // 9 / 1200 ≈ 1084.24.
            FolgeRate = Restschuld * (1 + FolgeZins) / 1200; // Monatsrate bei 1 % Tilgung auf Restschuld nach Ende Zinsbindung
            // Change of the follow-up rate against the current monthly rate, 0 when mtlRate is not
            // positive; 1084.24 against 1200 gives about -9.65.
            SteigerungRate = mtlRate > 0 ? (FolgeRate / mtlRate - 1) * 100 : 0; // Steigerungsrate vs. Originalrate %
            // Example: 180000 at 8 % FolgeZins and 4 % Tilgung gives 1800.
            FolgeRateAnfangsschuld = Kreditbetrag * (FolgeZins + Tilgungssatz) / 1200; // Monatsrate bei Regel-Tilgung auf ursprüngliche Kredithöhe

            // Loan-to-value in percent of the internal lending value, 0 if that value is not
            // positive; 180000 / 160000 gives 112.5.
            double Beleihungsauslauf = internerBeleihungswert > 0 ? (Kreditbetrag + SchuldenImVorrang) / internerBeleihungswert * 100 : 0;
            double ZuschlagBeleihungsauslauf100 = InterneAppParamater.internalAppParameters.get("Zuschlag % bei Beleihungsauslauf > 100 % pro 5 % Überschreitung");

            // --- Auswahl der Werte innerhalb der drei gemessenen Beleihungs-Gruppen ---
            double interpoliert1Prozent;
            double interpoliert7Prozent;

            // The bands choose a parameter pair: up to 60, up to 80, and everything above 80, so
            // 112.5 uses the 100 % values.
            if (Beleihungsauslauf <= 60) {
                interpoliert1Prozent = InterneAppParamater.internalAppParameters.get("Beleihungsauslauf 60 % erwarteter Tilgungssatz 1 %");
                interpoliert7Prozent = InterneAppParamater.internalAppParameters.get("Beleihungsauslauf 60 % erwarteter Tilgungssatz 7 %");
            } else if (Beleihungsauslauf <= 80) {
                interpoliert1Prozent = InterneAppParamater.internalAppParameters.get("Beleihungsauslauf 80 % erwarteter Tilgungssatz 1 %");
                interpoliert7Prozent = InterneAppParamater.internalAppParameters.get("Beleihungsauslauf 80 % erwarteter Tilgungssatz 7 %");
            } else {
                // Die 100%-Werte dienen als Basis für alles > 80 % (ggf. mit Malus ab 100 % Überschreitung)
                interpoliert1Prozent = InterneAppParamater.internalAppParameters.get("Beleihungsauslauf 100 % erwarteter Tilgungssatz 1 %");
                interpoliert7Prozent = InterneAppParamater.internalAppParameters.get("Beleihungsauslauf 100 % erwarteter Tilgungssatz 7 %");
            }

            // Lineare Interpolation zwischen 1 % und 7 % Tilgung
            double interpoliertPflichtTilgung = interpoliert1Prozent + (Tilgungssatz - 1) / 6.0 * (interpoliert7Prozent - interpoliert1Prozent);
            // One surcharge step per 5 points above 100: 112.5 gives 12.5 / 5 = 2.5 times the
            // parameter, while 100 or below adds nothing.
            double ZuschlagBeleihungsauslauf = Beleihungsauslauf > 100 ? ((Beleihungsauslauf - 100) * ZuschlagBeleihungsauslauf100 / 5) : 0;
            KreditRisikoPrämieProzent = interpoliertPflichtTilgung + ZuschlagBeleihungsauslauf;
            // Percentages become amounts through the ratio MargenBarwert / MargeProzent. Example:
            // 4561.57 / 0.7023 ≈ 6495 per percentage point, so a premium of 0.2 would come to
            // about 1299. A margin of exactly 0 yields 0 instead of a division by zero.
            KreditRisikoPrämie = MargeProzent != 0 ? MargenBarwert / MargeProzent * KreditRisikoPrämieProzent : 0;
            // ---------- Berechnung Optionskosten -
            OptionsKostenProzent = (HöchstTilgung - MindestTilgung + zusätzlicheSonderTilgung) *
                    InterneAppParamater.internalAppParameters.get("Kosten pro 1 % maximaler Veränderung der Sondertilgung % p.a.") +
                    Math.max(0, Zinsbindungsdauer / 12.0 - 10) * InterneAppParamater.internalAppParameters.get("Optionspreis Zinsbindung > 10 Jahre");
            // Option percent is the spread between Höchst- and MindestTilgung plus the
            // Sondertilgung, times a cost per point, plus a price per year of fixed rate beyond
            // ten. The defaults give 4 - 1 + 5 = 8 points; 60 months add no years, while 180
            // months would add 5. The amount uses the same ratio as the risk premium.
            OptionsKosten = MargeProzent != 0 ? MargenBarwert / MargeProzent * OptionsKostenProzent : 0;

            // The contribution before costs takes both amounts off the margin present value; the
            // percent line takes the matching shares off the margin percent.
            DeckungsBeitrag_vorKosten = MargenBarwert - KreditRisikoPrämie - OptionsKosten; // Deckungsbeitrag vor Beratungs-/Verwaltunskosten
            DeckungsBeitrag_vorKostenProzent = MargeProzent - KreditRisikoPrämieProzent - OptionsKostenProzent; // Deckungsbeitrag vor Beratungs-/Verwaltunskosten (% des Kredits)

            // ---------- Berechnung Beratungs-/Verwaltungskosten -
            //  Neugeschäft
            double ProzessKostenNeugeschäft = (InterneAppParamater.internalAppParameters.get("Neugeschäft Prozessminuten Vertrieb") / InterneAppParamater.internalAppParameters.get("Neugeschäft Abschlussquote Vertrieb") * 100 *
                    InterneAppParamater.internalAppParameters.get("Neugeschäft Kosten pro Minute Vertrieb") +
                    InterneAppParamater.internalAppParameters.get("Neugeschäft Prozessminuten Backoffice") * (1 + InterneAppParamater.internalAppParameters.get("Neugeschäft Fehlerquote Kreditanträge") / 100) * InterneAppParamater.internalAppParameters.get("Neugeschäft Kosten pro Minute Backoffice")) *
                    (1 + InterneAppParamater.internalAppParameters.get("Neugeschäft Zuschlag prozessbezogene Sachkosten") / 100);
            //  Prolongation
            double ProzessKostenProlongation = (InterneAppParamater.internalAppParameters.get("Prolongation Prozessminuten Vertrieb") / InterneAppParamater.internalAppParameters.get("Prolongation Abschlussquote Vertrieb") * 100 *
                    InterneAppParamater.internalAppParameters.get("Prolongation Kosten pro Minute Vertrieb") +
                    InterneAppParamater.internalAppParameters.get("Prolongation Prozessminuten Backoffice") * (1 + InterneAppParamater.internalAppParameters.get("Prolongation Fehlerquote Kreditanträge") / 100) * InterneAppParamater.internalAppParameters.get("Prolongation Kosten pro Minute Backoffice")) *
                    (1 + InterneAppParamater.internalAppParameters.get("Prolongation Zuschlag prozessbezogene Sachkosten") / 100);
            //  Dauerhafte Verwaltung (DauerKosten)
            double KostenBestandsPflege = (InterneAppParamater.internalAppParameters.get("Neugeschäft Kosten pro Minute Vertrieb") + InterneAppParamater.internalAppParameters.get("Neugeschäft Kosten pro Minute Backoffice")) * 30;
            // Upkeep costs 30 minutes a year at the sum of the sales and back-office per-minute
            // rates of new business, times the fixed-rate years; 60 months count as 5 years.
            double GesamtKostenBestandsPflege = KostenBestandsPflege * (Zinsbindungsdauer / 12.0);
            // Each process cost above is sales minutes divided by the closing quote in percent (60
            // minutes at 50 % count as 120), times the cost per minute, plus back-office minutes
            // raised by the error quote, and all of it raised by the overhead surcharge.
            // isProlongation chooses which of the two is added to the upkeep.
            KostenBeratungVerwaltung = (isProlongation ? ProzessKostenProlongation : ProzessKostenNeugeschäft) + GesamtKostenBestandsPflege;

            // The cost share in percent uses the inverse ratio MargeProzent / MargenBarwert;
            // 626.17 × 0.7023 / 4561.57 ≈ 0.0964. A MargenBarwert of 0 yields 0.
            KostenBeratungVerwaltungProzent = MargenBarwert != 0 ? MargeProzent / MargenBarwert * KostenBeratungVerwaltung : 0;

            // Profit takes the advisory and administration costs off the contribution, as an
            // amount here and as a percentage on the next line.
            Gewinn_nach_Kosten = DeckungsBeitrag_vorKosten - KostenBeratungVerwaltung; // Nettogewinn
            Gewinn_nachKostenProzent = DeckungsBeitrag_vorKostenProzent - KostenBeratungVerwaltungProzent; // Nettogewinn %

            // Ergebnisse zurückschreiben
            appData.setMonatsRate(mtlRate);
            // Results go into AppData, from where updateOutputFieldsFromAppData shows them. The
            // monthly rate written just before makes the rate field follow Zinssatz and
            // Tilgungssatz, except while it has focus.
            appData.setRestschuld(Restschuld);
            appData.setEffektivZins(EffektivZins);
            appData.setRefinanzierungsZins(Einstandssatz);
            appData.setZinsmarge(MargeProzent);
            appData.setZinsmargenBarwert(MargenBarwert);
            appData.setKreditrisikoKosten(KreditRisikoPrämie);
            appData.setOptionsKosten(OptionsKosten);
            appData.setDeckungsbeitrag(DeckungsBeitrag_vorKosten);
            appData.setKostenBeratung(KostenBeratungVerwaltung);
            appData.setGewinnNachKosten(Gewinn_nach_Kosten);
            appData.setFolgerate1Prozent(FolgeRate);
            appData.setFolgerateRegelTilgung(FolgeRateAnfangsschuld);
            appData.setSteigerungRate(SteigerungRate);
            appData.setErsparteRueckzahlungen(ersparteRueckzahlungen);

            return true;

        } catch (Exception e) {
            // A null parent places the error dialog independently of this frame.
            JOptionPane.showMessageDialog(
                    null,
                    e.getMessage(),
                    "Fehler während der Berechnung::",
                    JOptionPane.ERROR_MESSAGE
            );
            return false;
        }
    }

    /**
     * Update UI from AppData.
     */
    private void updateUIFromAppData() {

        // Copies every stored input into its field, then applies the field limits and shows the
        // stored results without recalculating.
        AppData appData = AppData.getInstance();

        DatumAngebot = DateFunctions.cleanDate(appData.getDatumAngebot());
        if (inputDatumAngebot != null) {
            inputDatumAngebot.setText(appData.getDatumAngebot());
            inputDatumAngebot.formatAndValidate();
        }
        if (inputHerstellungskosten != null) inputHerstellungskosten.setValue(appData.getHerstellungskosten());
        if (inputBeleihungswert != null) inputBeleihungswert.setValue(appData.getBeleihungswert());
        if (inputKreditbetrag != null) inputKreditbetrag.setValue(appData.getKreditbetrag());
        // Limits of the loaded pair first, so that setValue does not reject them.
        if (inputZinsbindung != null) inputZinsbindung.setMinValue(appData.getMonateBisAuszahlung() + 1);
        if (inputMonatebisAuszahlung != null) inputMonatebisAuszahlung.setMaxValue(appData.getZinsbindungMonate() - 1);
        // Example: a stored lead time of 70 with 120 months fixed is above the initial lead-time
        // maximum of 59; raising that maximum to 119 first lets 70 be set.
        if (inputZinsbindung != null) inputZinsbindung.setValue(appData.getZinsbindungMonate());
        if (inputMonatebisAuszahlung != null) inputMonatebisAuszahlung.setValue(appData.getMonateBisAuszahlung());
        if (inputZinssatz != null) inputZinssatz.setValue(appData.getZinssatz());
        if (inputTilgungssatz != null) inputTilgungssatz.setValue(appData.getTilgungssatz());
        if (inputSonderTilgung != null) inputSonderTilgung.setValue(appData.getSonderTilgung());
        if (inputMindestTilgung != null) inputMindestTilgung.setValue(appData.getMindestTilgung());
        if (inputHoechstTilgung != null) inputHoechstTilgung.setValue(appData.getHoechstTilgung());
        if (inputMonatsRate != null) {
            inputMonatsRate.setValue(appData.getMonatsRate());
        }
        if (switchKreditArt != null) {
            // Selected stands for Prolongation; repaint redraws the switch in its new state at
            // once.
            switchKreditArt.setSelected(appData.isProlongation());
            switchKreditArt.repaint();
        }
        if (inputFolgeZins != null) inputFolgeZins.setValue(appData.getFolgeZins());
        if (inputAbschlagZins != null) inputAbschlagZins.setValue(appData.getAbschlagZins());
        if (inputErsparteRueckzahlungen != null)
            inputErsparteRueckzahlungen.setValue(appData.getErsparteRueckzahlungen());

        // Re-applies the mutual limits and the Abschlag range to the loaded values.
        synchronizeInputFields();

        // The stored results from the file are shown as they are; the first recalculation happens
        // only in setAppData.
        updateOutputFieldsFromAppData();
    }

    /**
     * Update output UI fields from AppData.
     */
    private void updateOutputFieldsFromAppData() {
        AppData appData = AppData.getInstance();
        // In display mode the Herstellungskosten field mirrors AppData; in input mode it keeps
        // what the user typed.
        if (!isHerstellungskostenInput && inputHerstellungskosten != null)
            inputHerstellungskosten.setValue(appData.getHerstellungskosten());
        // The monthly rate is not overwritten while it has focus, so the text does not change
        // under the cursor while a rate is being typed.
        if (inputMonatsRate != null && !inputMonatsRate.isFocusOwner()) {
            inputMonatsRate.setValue(appData.getMonatsRate());
        }
        if (inputErsparteRueckzahlungen != null)
            inputErsparteRueckzahlungen.setValue(appData.getErsparteRueckzahlungen());
        if (outputRestschuld != null) outputRestschuld.setValue(appData.getRestschuld());
        if (outputZinsmargenBarwert != null) outputZinsmargenBarwert.setValue(appData.getZinsmargenBarwert());
        if (outputKreditrisikoKosten != null) outputKreditrisikoKosten.setValue(appData.getKreditrisikoKosten());
        if (outputOptionsKosten != null) outputOptionsKosten.setValue(appData.getOptionsKosten());
        if (outputDeckungsbeitrag != null) outputDeckungsbeitrag.setValue(appData.getDeckungsbeitrag());
        if (outputKostenBeratung != null) outputKostenBeratung.setValue(appData.getKostenBeratung());
        if (outputGewinnNachKosten != null) outputGewinnNachKosten.setValue(appData.getGewinnNachKosten());
        if (outputFolgerate1Prozent != null) outputFolgerate1Prozent.setValue(appData.getFolgerate1Prozent());
        if (outputFolgerateRegelTilgung != null)
            outputFolgerateRegelTilgung.setValue(appData.getFolgerateRegelTilgung());
        if (outputEffektivZins != null) outputEffektivZins.setValue(appData.getEffektivZins());
        if (outputRefinanzierungsZins != null) outputRefinanzierungsZins.setValue(appData.getRefinanzierungsZins());
        if (outputZinsmarge != null) outputZinsmarge.setValue(appData.getZinsmarge());
        if (outputSteigerungRate != null) outputSteigerungRate.setValue(appData.getSteigerungRate());
    }

    /**
     * Write UI input fields into AppData.
     */
    private void updateAppDataFromUI() {
        AppData appData = AppData.getInstance();

        // Herstellungskosten are taken from the field only in input mode; in display mode AppData
        // keeps its current value.
        if (isHerstellungskostenInput && inputHerstellungskosten != null)
            appData.setHerstellungskosten(inputHerstellungskosten.getValue());

        if (inputDatumAngebot != null) appData.setDatumAngebot(inputDatumAngebot.getText());
        if (inputBeleihungswert != null) appData.setBeleihungswert(inputBeleihungswert.getValue());
        if (inputKreditbetrag != null) appData.setKreditbetrag(inputKreditbetrag.getValue());
        if (inputMonatebisAuszahlung != null) appData.setMonateBisAuszahlung(inputMonatebisAuszahlung.getValue());
        if (inputZinsbindung != null) appData.setZinsbindungMonate(inputZinsbindung.getValue());
        if (inputZinssatz != null) appData.setZinssatz(inputZinssatz.getValue());

        // Bidirektionale Abgleichlogik für MonatsRate <-> Tilgung
        if (inputMonatsRate != null && inputMonatsRate.isFocusOwner()) {
            // User editiert Monatsrate: Wir berechnen den implizierten Tilgungssatz rückwärts
            double mRate = inputMonatsRate.getValue();
            appData.setMonatsRate(mRate);

            double kBetrag = appData.getKreditbetrag();
            double zSatz = appData.getZinssatz();
            // Without a positive Kreditbetrag no Tilgung is derived, and the previous Tilgungssatz
            // stays.
            if (kBetrag > 0) {
                // Tilgungssatz % p.a. = (Monatsrate / Kreditbetrag) * 1200 - Zinssatz
                double calcTilgung = (mRate / kBetrag) * 1200 - zSatz;
                // Example: 1200 for 180000 at 4 % gives 8 - 4 = 4 %. The Tilgung field is updated
                // as well; its document event is dropped because setAppData holds isUpdating.
                appData.setTilgungssatz(calcTilgung);
                if (inputTilgungssatz != null) inputTilgungssatz.setValue(calcTilgung);
            }
        } else {
            // Sonst Tilgungssatz und Monatsrate direkt aus den Feldern übernehmen
            if (inputTilgungssatz != null) appData.setTilgungssatz(inputTilgungssatz.getValue());
            // The rate is stored as shown, but Calculate recomputes mtlRate from Tilgungssatz and
            // writes it back, so outside the rate field the Tilgungssatz decides the rate.
            if (inputMonatsRate != null) appData.setMonatsRate(inputMonatsRate.getValue());
        }

        if (inputSonderTilgung != null) appData.setSonderTilgung(inputSonderTilgung.getValue());
        if (inputMindestTilgung != null) appData.setMindestTilgung(inputMindestTilgung.getValue());
        if (inputHoechstTilgung != null) appData.setHoechstTilgung(inputHoechstTilgung.getValue());
        if (switchKreditArt != null) appData.setProlongation(switchKreditArt.isSelected());
        if (inputFolgeZins != null) appData.setFolgeZins(inputFolgeZins.getValue());
        if (inputAbschlagZins != null) appData.setAbschlagZins(inputAbschlagZins.getValue());
        // Stored back, though Calculate replaces it with its own result in the same run.
        if (inputErsparteRueckzahlungen != null)
            appData.setErsparteRueckzahlungen(inputErsparteRueckzahlungen.getValue());
    }

    /**
     * Register DocumentListeners to trigger updates when text changes.
     */
    private void registerChangeListeners() {
        // One listener instance serves every text field; any insert, remove or attribute change
        // schedules a full recalculation.
        DocumentListener docListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                triggerUpdate();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                triggerUpdate();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                triggerUpdate();
            }

            private void triggerUpdate() {
                if (!isUpdating) {
                    // Deferred with invokeLater, so the document finishes its change before the
                    // fields are read. Events that arrive while isUpdating is set are ignored, so
                    // the fields written by setAppData do not cause a loop; each keystroke queues
                    // its own call, and the queued calls run one after another.
                    SwingUtilities.invokeLater(() -> setAppData());
                }
            }
        };

        // Register document listener for all editable fields
        JTextField[] textFields = {inputDatumAngebot, inputHerstellungskosten, inputBeleihungswert, inputKreditbetrag, inputMonatebisAuszahlung, inputZinsbindung, inputZinssatz, inputTilgungssatz, inputSonderTilgung, inputMindestTilgung, inputHoechstTilgung, inputMonatsRate, inputFolgeZins, inputAbschlagZins, inputErsparteRueckzahlungen};

        // Null entries are skipped; each listed field also gets the ESC revert handling.
        for (JTextField tf : textFields) {
            if (tf != null) {
                if (tf.getDocument() != null) {
                    tf.getDocument().addDocumentListener(docListener);
                }
                setupEscAndFocusBehavior(tf);
            }
        }

        if (switchKreditArt != null) {
            // The switch fires no document events, so it starts the update directly; setAppData
            // reads all fields again itself.
            switchKreditArt.addActionListener(e -> {
                updateAppDataFromUI();
                setAppData();
            });
        }
    }


    /**
     * Configures ESC-to-reset behavior and focus-on-focusGained behavior.
     * Stores the text content when focus is gained so ESC can revert to it.
     */
    private void setupEscAndFocusBehavior(JTextField tf) {
        if (tf == null) return;

        // The text at focus gain is kept as a client property on the field itself, so each field
        // has its own value to return to.
        tf.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Store current content when focus is gained
                tf.putClientProperty("initialTextOnFocus", tf.getText());
            }
        });

        InputMap inputMap = tf.getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap actionMap = tf.getActionMap();

        // Bound in the WHEN_FOCUSED map, so ESC acts only on the field that has focus.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "resetAndSelectOnEsc");
        actionMap.put("resetAndSelectOnEsc", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Revert to the text stored when focus was gained
                Object initialText = tf.getClientProperty("initialTextOnFocus");
                // Without a stored text, for example before the field ever had focus, ESC only
                // selects the text.
                if (initialText != null) {
                    tf.setText(initialText.toString());
                    // Trigger update to recalculate with the reset value
                    setAppData();
                }
                selectFieldText(tf);
            }
        });
    }

    /**
     * Select text in the field, using selectEditableText if the field type provides it.
     */
    private void selectFieldText(JTextField field) {
        // Runs later, so the selection is applied after the current event has been processed. A
        // public no-argument selectEditableText on the field's class is used when present; if it
        // is missing or throws, selectAll selects the whole text.
        SwingUtilities.invokeLater(() -> {
            if (field == null) return;
            try {
                Method method = field.getClass().getMethod("selectEditableText");
                method.invoke(field);
            } catch (Exception e) {
                field.selectAll();
            }
        });
    }

    private void toggleHerstellungskostenMode(RoundedButton button) {
        // Switches between entering Herstellungskosten and showing the stored value. In display
        // mode the field is neither editable nor focusable, and the colour and arrow mark the
        // mode. A recalculation then makes the new mode take effect in both copy directions.
        isHerstellungskostenInput = !isHerstellungskostenInput;
        if (isHerstellungskostenInput) {
            inputHerstellungskosten.setEditable(true);
            inputHerstellungskosten.setFocusable(true);
            inputHerstellungskosten.setBackground(DialogTools.COLOR_INPUT_GREEN);
            button.setText("▼");
        } else {
            inputHerstellungskosten.setEditable(false);
            inputHerstellungskosten.setFocusable(false);
            inputHerstellungskosten.setBackground(DialogTools.COLOR_OUTPUT_BLUE);
            button.setText("▲");
        }
        setAppData();
    }

    /**
     * ##### Eingabedaten #####
     */
    private JPanel createEingabeFelder() {
        // Builds the left input panel and assigns every input field member, in two columns with
        // right-aligned labels and fields 280 pixels wide.
        JPanel panel = DialogTools.createSectionPanel(Color.decode("#172a17"));
        panel.setLayout(new MigLayout("fillx, insets 8", "[right]8[280px!, fill]", ""));
        panel.add(DialogTools.createHeaderLabel("\uD83C\uDF1F Darlehen", Color.decode("#C3FFAF")), "span 2, center, wrap 16");

        RoundedButton btnInfoDatumEingabe = new RoundedButton("Anlage-Datum ← Hilfe", new Color(220, 230, 240), Color.BLACK);
        btnInfoDatumEingabe.setFont(DialogTools.FONT_BUTTON_SMALL);
        btnInfoDatumEingabe.setFocusable(false);

        // Shows this date until getAppData loads the stored one; the help button beside it opens
        // the field's date picker.
        inputDatumAngebot = new GermanDateField(LocalDate.of(2022, 10, 28), DialogTools.COLOR_INPUT_GREEN);
        inputDatumAngebot.setFont(DialogTools.FONT_FIELD);
        btnInfoDatumEingabe.addActionListener(e -> inputDatumAngebot.openDatePicker());

        panel.add(btnInfoDatumEingabe, "growy, growx, aligny center");
        panel.add(inputDatumAngebot, "wrap 4, aligny center");

        panel.add(createSectionHeader("Anschaffungs-/Herstellungskosten"), "span 2, center, wrap 4");

        // The arrow button toggles Herstellungskosten between input mode (down arrow) and display
        // mode (up arrow).
        RoundedButton btnHerstellungskosten = new RoundedButton("▼", Color.decode("#d0bfec"), Color.BLACK);
        btnHerstellungskosten.setFont(DialogTools.FONT_BUTTON_SMALL);
        btnHerstellungskosten.setFocusable(false);
        panel.add(btnHerstellungskosten, "growy, w 40!, right, aligny center");

        inputHerstellungskosten = new GermanCurrencyField(200000.0, DialogTools.COLOR_INPUT_GREEN);
        inputHerstellungskosten.setFont(DialogTools.FONT_FIELD);
        panel.add(inputHerstellungskosten, "wrap 4, aligny center");

        btnHerstellungskosten.addActionListener(e -> toggleHerstellungskostenMode(btnHerstellungskosten));

        panel.add(DialogTools.createLabel("Beleihungswert"), "aligny center");
        inputBeleihungswert = new GermanCurrencyField(160000.0, DialogTools.COLOR_OUTPUT_BLUE, true);
        inputBeleihungswert.setFont(DialogTools.FONT_FIELD);
        panel.add(inputBeleihungswert, "wrap 4, aligny center");

        panel.add(DialogTools.createLabel("Kreditbetrag"), "aligny center");
        inputKreditbetrag = new GermanCurrencyField(180000.0, DialogTools.COLOR_INPUT_GREEN);
        inputKreditbetrag.setFont(DialogTools.FONT_FIELD);
        panel.add(inputKreditbetrag, "wrap 4, aligny center");

        // IntegerFields mit verzahnten Grenzen
        inputMonatebisAuszahlung = new IntegerField(6, 0, 59, "Monat", "Monate", DialogTools.COLOR_INPUT_GREEN);
        inputMonatebisAuszahlung.setFont(DialogTools.FONT_FIELD);
        inputZinsbindung = new IntegerField(60, 7, 240, "Monat", "Monate", DialogTools.COLOR_INPUT_GREEN);
        inputZinsbindung.setFont(DialogTools.FONT_FIELD);

        // Limits are read at click time, so the step buttons use the current value of the other
        // field. Example: lead time 55 with Zinsbindung 60 and +12 gives min(59, 67) = 59.
        Consumer<Integer> inkBisAuszahlung = delta -> {
            int maxMonate = inputZinsbindung.getValue() - 1;
            adjustIntegerField(inputMonatebisAuszahlung, delta, 0, maxMonate);
        };
        // Example: lead time 6 and Zinsbindung 10 with -12 gives max(7, -2) = 7; the upper bound
        // is fixed at 240.
        Consumer<Integer> inkZinsbindung = delta -> {
            int minMonate = inputMonatebisAuszahlung.getValue() + 1;
            adjustIntegerField(inputZinsbindung, delta, minMonate, 240);
        };

        panel.add(DialogTools.createLabel("Anzahl Monate bis zur Auszahlung"), "span 2, center, wrap 6");
        // Tooltips are suppliers, evaluated each time the tooltip appears, so the limits they show
        // follow the other field.
        panel.add(createSmallButton("-", () -> inkBisAuszahlung.accept(-1), () -> "<html><span style='font-size: 16pt;'><b style='color: #222EE5;'>Vorlaufzeit in Monaten</b><br>um <b>1</b> Monat verringern.</span><br><br>mindestens <b>0</b>, " +
                "höchstens <b>" + (inputZinsbindung.getValue() - 1) + "</b> Monate</html>"), "growy, w 35!, split 4, gapx 4, aligny center");
        panel.add(createSmallButton("+", () -> inkBisAuszahlung.accept(1), () -> "<html><span style='font-size: 16pt;'><b style='color: #222EE5;'>Vorlaufzeit in Monaten</b><br>um <b>1</b> Monat erhöhen.</span><br><br>mindestens <b>0</b>, " +
                "höchstens <b>" + (inputZinsbindung.getValue() - 1) + "</b> Monate</html>"), "growy, w 35!, gapx 4, aligny center");
        panel.add(createSmallButton("-12", () -> inkBisAuszahlung.accept(-12), () -> "<html><span style='font-size: 16pt;'><b style='color: #222EE5;'>Vorlaufzeit in Monaten</b><br>um <b>12</b> Monate verringern.</span><br><br>mindestens <b>0</b>, " +
                "höchstens <b>" + (inputZinsbindung.getValue() - 1) + "</b> Monate</html>"), "growy, w 45!, gapx 4, aligny center");
        panel.add(createSmallButton("+12", () -> inkBisAuszahlung.accept(12), () -> "<html><span style='font-size: 16pt;'><b style='color: #222EE5;'>Vorlaufzeit in Monaten</b><br>um <b>12</b> Monate erhöhen.</span><br><br>mindestens <b>0</b>, " +
                "höchstens <b>" + (inputZinsbindung.getValue() - 1) + "</b> Monate</html>"), "growy, w 45!, gapx 4, aligny center");
        panel.add(inputMonatebisAuszahlung, "wrap 4, aligny center");

        panel.add(DialogTools.createLabel("Zinsbindung ab Datum Angebot:"), "span 2, center, wrap 4");
        panel.add(createSmallButton("-", () -> inkZinsbindung.accept(-1), () -> "<html><span style='font-size: 16pt;'><b style='color: #222EE5;'>Zinsbindung in Monaten</b><br>um <b>1</b> Monat verringern.</span><br><br>mindestens <b>" +
                (inputMonatebisAuszahlung.getValue() + 1) + "</b>, höchstens <b>240</b> Monate</html>"), "growy, w 35!, split 4, gapx 4, aligny center");
        panel.add(createSmallButton("+", () -> inkZinsbindung.accept(1), () -> "<html><span style='font-size: 16pt;'><b style='color: #222EE5;'>Zinsbindung in Monaten</b><br>um <b>1</b> Monat erhöhen.</span><br><br>mindestens <b>" +
                (inputMonatebisAuszahlung.getValue() + 1) + "</b>, höchstens <b>240</b> Monate</html>"), "growy, w 35!, gapx 4, aligny center");
        panel.add(createSmallButton("-12", () -> inkZinsbindung.accept(-12), () -> "<html><span style='font-size: 16pt;'><b style='color: #222EE5;'>Zinsbindung in Monaten</b><br>um <b>12</b> Monate verringern.</span><br><br>mindestens <b>" +
                (inputMonatebisAuszahlung.getValue() + 1) + "</b>, höchstens <b>240</b> Monate</html>"), "growy, w 45!, gapx 4, aligny center");
        panel.add(createSmallButton("+12", () -> inkZinsbindung.accept(12), () -> "<html><span style='font-size: 16pt;'><b style='color: #222EE5;'>Zinsbindung in Monaten</b><br>um <b>12</b> Monate erhöhen.</span><br><br>mindestens <b>" +
                (inputMonatebisAuszahlung.getValue() + 1) + "</b>, höchstens <b>240</b> Monate</html>"), "growy, w 45!, gapx 4, aligny center");
        panel.add(inputZinsbindung, "wrap 4, aligny center");

        panel.add(DialogTools.createLabel("Zinssatz"), "aligny center");
        inputZinssatz = new FormattedNumberField(4.0, 4, " % p.a.", false, DialogTools.COLOR_INPUT_GREEN);
        inputZinssatz.setFont(DialogTools.FONT_FIELD);
        panel.add(inputZinssatz, "wrap 4, aligny center");

        panel.add(DialogTools.createLabel("anfängliche RegelTilgung"), "aligny center");
        inputTilgungssatz = new FormattedNumberField(4.0, 4, " % p.a.", false, DialogTools.COLOR_INPUT_GREEN);
        inputTilgungssatz.setFont(DialogTools.FONT_FIELD);
        panel.add(inputTilgungssatz, "wrap 4, aligny center");

        panel.add(DialogTools.createLabel("zusätzliche SonderTilgung"), "aligny center");
        inputSonderTilgung = new FormattedNumberField(5.0, 4, " % p.a.", false, DialogTools.COLOR_INPUT_GREEN);
        inputSonderTilgung.setFont(DialogTools.FONT_FIELD);
        panel.add(inputSonderTilgung, "wrap 4, aligny center");

        panel.add(DialogTools.createLabel("MindestTilgung"), "aligny center");
        inputMindestTilgung = new FormattedNumberField(1.0, 4, " % p.a.", false, DialogTools.COLOR_INPUT_GREEN);
        inputMindestTilgung.setFont(DialogTools.FONT_FIELD);
        panel.add(inputMindestTilgung, "wrap 4, aligny center");

        panel.add(DialogTools.createLabel("HöchstTilgung"), "aligny center");
        inputHoechstTilgung = new FormattedNumberField(4.0, 4, " % p.a.", false, DialogTools.COLOR_INPUT_GREEN);
        inputHoechstTilgung.setFont(DialogTools.FONT_FIELD);
        panel.add(inputHoechstTilgung, "wrap 4, aligny center");


        panel.add(DialogTools.createLabel("Monats-Rate"), "aligny center");
        inputMonatsRate = new GermanCurrencyField(1200.0, DialogTools.COLOR_INPUT_GREEN);
        inputMonatsRate.setFont(DialogTools.FONT_FIELD);
        panel.add(inputMonatsRate, "wrap 4, aligny center");


        panel.add(DialogTools.createLabel("KreditArt"), "aligny center");
        // Two state labels followed by colours; the selected state is stored as Prolongation in
        // AppData.
        switchKreditArt = new SwitchButton(
                "Neugeschäft",
                "Prolongation",
                DialogTools.COLOR_TEXT_DARK,
                Color.decode("#142e8c"),
                DialogTools.COLOR_INPUT_DARKGREEN,
                DialogTools.COLOR_INPUT_DARKGREEN,
                Color.decode("#404040"),
                Color.decode("#2641a2")
        );
        switchKreditArt.setFont(DialogTools.FONT_FIELD);
        switchKreditArt.setPaddingVertical(5); // 5 Pixel Padding oben/unten

        panel.add(switchKreditArt, "wrap 4, aligny center");

        // FolgeZins
        panel.add(DialogTools.createLabel("angenommener FolgeZins"), "aligny center");
        inputFolgeZins = new FormattedNumberField(8.0, 4, " % p.a.", false, DialogTools.COLOR_INPUT_GREEN);
        inputFolgeZins.setFont(DialogTools.FONT_FIELD);
        panel.add(inputFolgeZins, "wrap 4, aligny center");

        panel.add(DialogTools.createLabel("Abschlag Zinssatz"), "split 3, aligny center");
        // Steps the Abschlag by 0.1 within -1.0 to 0.0: the sum is rounded to one decimal and then
        // clamped. Example: -0.3 - 0.1 gives -0.4, 0.0 + 0.1 stays 0.0, and -1.0 - 0.1 stays -1.0.
        // The result also becomes the new fallback value.
        Consumer<Double> inkAbschlagZins = delta -> {
            if (inputAbschlagZins != null) {
                double current = inputAbschlagZins.getValue();
                double newVal = Math.max(-1.0, Math.min(0.0, Math.round((current + delta) * 10.0) / 10.0));
                if (Math.abs(newVal) < 0.000000001) newVal = 0.0; // Eliminiert "negative 0" eindeutig
                lastValidAbschlagZins = newVal;
                inputAbschlagZins.setValue(newVal);
                synchronizeInputFields();
                // Focus returns to the field; since the step buttons are not focusable, clicking
                // them does not take focus away.
                inputAbschlagZins.requestFocusInWindow();
            }
        };
        panel.add(createSmallButton("-", () -> inkAbschlagZins.accept(-0.1), () -> "<html><span style='font-size: 16pt;'><b style='color: #222EE5;'>Abschlag Zinssatz</b><br>um <b>0,1 % p.a.</b> verringern.</span><br><br>mindestens <b>-1,0 % p.a.</b>, höchstens <b>0,0 % p.a.</b></html>"), "growy, w 35!, gapx 4, aligny center");
        panel.add(createSmallButton("+", () -> inkAbschlagZins.accept(0.1), () -> "<html><span style='font-size: 16pt;'><b style='color: #222EE5;'>Abschlag Zinssatz</b><br>um <b>0,1 % p.a.</b> erhöhen.</span><br><br>mindestens <b>-1,0 % p.a.</b>, höchstens <b>0,0 % p.a.</b></html>"), "growy, w 35!, gapx 4, aligny center");
        inputAbschlagZins = new FormattedNumberField(0.0, 1, " % p.a.", false, DialogTools.COLOR_OUTPUT_BLUE_GREEN);
        inputAbschlagZins.setFont(DialogTools.FONT_FIELD);
        // The initial value becomes the first fallback.
        lastValidAbschlagZins = inputAbschlagZins.getValue();

        // Commits the field. An in-range value is rounded to one decimal and becomes the fallback;
        // anything else is replaced by the fallback. In both cases setAppData recalculates.
        // Example: -0.46 becomes -0.5, while -1.2 reverts to the last valid value.
        Supplier<Boolean> validateAndCommitAbschlagZins = () -> {
            double currentVal = inputAbschlagZins.getValue();
            boolean isValid = currentVal >= -1.0 && currentVal <= 0.0;
            if (isValid) {
                lastValidAbschlagZins = Math.round(currentVal * 10.0) / 10.0;
                if (Math.abs(lastValidAbschlagZins) < 0.000000001) lastValidAbschlagZins = 0.0;
                inputAbschlagZins.setValue(lastValidAbschlagZins);
            } else {
                inputAbschlagZins.setValue(lastValidAbschlagZins);
            }
            setAppData();
            return isValid;
        };

        // Enter commits the value and keeps the focus, with the text selected for the next entry.
        inputAbschlagZins.addActionListener(e -> {
            validateAndCommitAbschlagZins.get();
            inputAbschlagZins.requestFocusInWindow();
            SwingUtilities.invokeLater(inputAbschlagZins::selectAll);
        });

        inputAbschlagZins.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // On focus gain an in-range value becomes the fallback, so an invalid entry typed
                // now reverts to the value that was there before editing.
                double current = inputAbschlagZins.getValue();
                if (current >= -1.0 && current <= 0.0) lastValidAbschlagZins = current;
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Leaving the field commits on every focus loss, whether by Tab, by mouse or by
                // switching window.
                validateAndCommitAbschlagZins.get();
            }
        });

        panel.add(inputAbschlagZins, "wrap 4, aligny center");
        panel.add(createBlueLabel("ersparte Rückzahlungen"), "aligny center");
        inputErsparteRueckzahlungen = new GermanCurrencyField(0.0, DialogTools.COLOR_OUTPUT_DARKBLUE, true);
        inputErsparteRueckzahlungen.setFont(DialogTools.FONT_FIELD);
        panel.add(inputErsparteRueckzahlungen, "wrap 4, aligny center");

        return panel;
    }

    /**
     * Shared factory that gives every result currency field the same font and the same constructor
     * flag.
     */
    private GermanCurrencyField createOutputCurrencyField(double initialValue, Color bgColor) {
        GermanCurrencyField field = new GermanCurrencyField(initialValue, bgColor, true);
        field.setFont(DialogTools.FONT_FIELD);
        return field;
    }

    /**
     * ##### Ergebnis-Ausgabewerte #####
     */
    private JPanel createAusgabeFelder() {
        // Builds the right result panel with the same two-column layout as the input panel;
        // updateOutputFieldsFromAppData replaces these initial values during construction.
        JPanel panel = DialogTools.createSectionPanel(new Color(0x202D3C));
        panel.setLayout(new MigLayout("fillx, insets 8", "[right]8[280px!, fill]", ""));
        panel.add(DialogTools.createHeaderLabel("Ergebnisse & Effektivwerte", Color.decode("#ACC1FF")), "span 2, center, wrap 16");

        panel.add(DialogTools.createLabel("<html>Restschuld Ende Zinsbindung</html>"), "aligny center");
        outputRestschuld = createOutputCurrencyField(144565.37, DialogTools.COLOR_OUTPUT_BLUE);
        panel.add(outputRestschuld, "wrap 4, aligny center");

        panel.add(DialogTools.createLabel("EffektivZins"), "aligny center");
        outputEffektivZins = new FormattedNumberField(4.0742, 4, " % p.a.", false, DialogTools.COLOR_OUTPUT_BLUE, true);
        outputEffektivZins.setFont(DialogTools.FONT_FIELD);
        panel.add(outputEffektivZins, "wrap 4, aligny center");

        panel.add(DialogTools.createLabel("RefinanzierungsZins"), "aligny center");
        outputRefinanzierungsZins = new FormattedNumberField(3.3718, 4, " % p.a.", false, DialogTools.COLOR_OUTPUT_BLUE, true);
        outputRefinanzierungsZins.setFont(DialogTools.FONT_FIELD);
        panel.add(outputRefinanzierungsZins, "wrap 4, aligny center");
        panel.add(DialogTools.createLabel("Zinsmarge"), "aligny center");
        outputZinsmarge = new FormattedNumberField(0.7023, 4, " % p.a.", false, DialogTools.COLOR_OUTPUT_BLUE, true);
        outputZinsmarge.setFont(DialogTools.FONT_FIELD);
        panel.add(outputZinsmarge, "wrap 4, aligny center");

        panel.add(createBlueLabel("Zinsmargen-Barwert"), "aligny center");
        outputZinsmargenBarwert = createOutputCurrencyField(4561.57, DialogTools.COLOR_OUTPUT_DARKBLUE);
        panel.add(outputZinsmargenBarwert, "wrap 4, aligny center");
        panel.add(createBlueLabel("- KreditrisikoKosten"), "aligny center");
        outputKreditrisikoKosten = createOutputCurrencyField(1331.50, DialogTools.COLOR_OUTPUT_DARKBLUE);
        panel.add(outputKreditrisikoKosten, "wrap 4, aligny center");
        panel.add(createBlueLabel("- OptionsKosten"), "aligny center");
        outputOptionsKosten = createOutputCurrencyField(194.85, DialogTools.COLOR_OUTPUT_DARKBLUE);
        panel.add(outputOptionsKosten, "wrap 4, aligny center");
        panel.add(createBlueLabel("<html>= Deckungsbeitrag vor Kosten</html>"), "aligny center");
        outputDeckungsbeitrag = createOutputCurrencyField(3035.21, DialogTools.COLOR_OUTPUT_DARKBLUE);
        panel.add(outputDeckungsbeitrag, "wrap 4, aligny center");
        panel.add(DialogTools.createLabel("- Summe Kosten Beratung/Verw."), "aligny center");
        outputKostenBeratung = createOutputCurrencyField(626.17, DialogTools.COLOR_OUTPUT_BLUE);
        panel.add(outputKostenBeratung, "wrap 4, aligny center");
        JLabel lblGewinn = DialogTools.createLabel("= Gewinn nach Kosten", DialogTools.COLOR_OUTPUT_HELL_VIOLETT);
        lblGewinn.setFont(DialogTools.FONT_LABEL);
        panel.add(lblGewinn, "aligny center");
        outputGewinnNachKosten = createOutputCurrencyField(2409.04, DialogTools.COLOR_OUTPUT_HELL_VIOLETT);
        outputGewinnNachKosten.setForeground(DialogTools.COLOR_OUTPUT_DUNKEL_VIOLETT);
        panel.add(outputGewinnNachKosten, "wrap 20, aligny center");

        // Follow-up section: the two rates and the rate change that Calculate derives from
        // FolgeZins.
        panel.add(createSectionHeader("Anschluss-Darlehen nach Ende Zinsbindung"), "span 2, center, wrap 12");
        panel.add(DialogTools.createLabel("<html><div align='right'>Folgerate bei 1% p.a.<br><span style='font-size: 60%;'>Tilgung auf Restschuld</span></div></html>"), "alignx right, aligny center");
        outputFolgerate1Prozent = createOutputCurrencyField(1084.24, DialogTools.COLOR_OUTPUT_BLUE);
        panel.add(outputFolgerate1Prozent, "wrap 3, aligny center");
        panel.add(DialogTools.createLabel("<html><div align='right'>Folgerate bei Regel-Tilgung<br><span style='font-size: 60%;'>auf Anfangsschuld</span></div></html>"), "alignx right, aligny center");
        outputFolgerateRegelTilgung = createOutputCurrencyField(1800.0, DialogTools.COLOR_OUTPUT_BLUE);
        panel.add(outputFolgerateRegelTilgung, "wrap 4, aligny center");
        panel.add(DialogTools.createLabel("Steigerung Rate"), "aligny center");
        outputSteigerungRate = new FormattedNumberField(-9.65, 2, " %", false, DialogTools.COLOR_OUTPUT_BLUE, true);
        outputSteigerungRate.setFont(DialogTools.FONT_FIELD);
        panel.add(outputSteigerungRate, "wrap 4, aligny center");
        return panel;
    }

    /* Panel mit Kontroll-Buttons */
    private JPanel createNavigationButtons() {
        JPanel panel = DialogTools.createSectionPanel();
        // Four columns: the results button spans all of them on the first row, and the other four
        // buttons share the second row at 17 %, 35 % and two growing widths.
        panel.setLayout(new MigLayout("fillx, insets 8", "[17%, fill]6[35%, fill]6[grow, fill]6[grow, fill]", "[]6[]"));

        RoundedButton btnBeenden = new RoundedButton("⬅\uD83C\uDFE0", Color.decode("#405EC9"), Color.decode("#DEE5FF"), "<html><div style='text-align: center; font-size: 16pt;'>Möchten Sie die Java-Anwendung <span style='font-size: 20pt; color: #222EE5; font-weight: bold;'>EvveVik&nbsp;</span><span style='font-size: 24pt;'>\uD83D\uDCB6</span><br>nach Rückfrage jetzt beenden \uD83D\uDC4B\uD83C\uDFFB\uD83D\uDE09 ?</div></html>");
        RoundedButton btnErgebnisse = new RoundedButton("Ergebnisse \uD83D\uDCDD incl. Zinsstruktur \uD83D\uDCCA", Color.decode("#acebcb"), Color.decode("#17650A"), "<html><span style= 'font-size: 16pt;'>Darlehens-Berechnungen mit ihren Eingabedaten,<br><b>Effektivzins</b>, <b>Kontoplan</b>, <b>MargenBarwert</b><br>übersichtlich und transparent dokumentieren<br>und<br><html><span style= 'font-size: 16pt;'><b style='color: #222EE5;'>Zinsstruktur-Daten \uD83D\uDCC8\uD83D\uDCC9</b> aus<br>Datenquelle der <b>Deutschen Bundesbank</b><br>jeweils im <b>html</b>, <b>Excel</b> oder <b>CSV</b>-Format anzeigen</b></span></html>");
        RoundedButton btnLizenz = new RoundedButton("\uD83D\uDCD1Lizenz", Color.decode("#fbe7c0"), Color.BLACK, "<html><div style='text-align: center; font-size: 16pt;'>Info zu <b>Lizenz</B>-Status Benutzer, der bestimmt, <br>bis zu welchem Datum <b>Zinsstrukur</b>-Daten <br>heruntergeladen (aktualisiert) werden können ");
        RoundedButton btnInfo = new RoundedButton("ℹ", Color.decode("#EAFAE8"), Color.BLACK, "<html><div style='text-align: center; font-size: 16pt;'>Info über die Anwendung <span style='font-size: 20pt; color: #222EE5; font-weight: bold;'>EvveVik&nbsp;</span><span style='font-size: 24pt;'>\uD83D\uDCB6</span><br>zu Benutzer \uD83D\uDC64 und Java-Umgebung \uD83D\uDCBB</div></html>");
        RoundedButton btnArchiv = new RoundedButton("Archiv \uD83D\uDDC3", Color.decode("#B28A85"), Color.decode("#FFE2D1"), "<html><span style= 'font-size: 16pt;'>Benannte Berechnungen im <b>Archiv \uD83D\uDDC3</b><br>Speichern, Öffnen, Ändern oder Löschen<br>");

        // Base name for every export file; each format adds its own suffix and extension.
        String exportFilename = "EvveVik";

        btnBeenden.addActionListener(e -> DialogTools.AppBeendenDialog(this));
        btnArchiv.addActionListener(e -> showArchivDialog());
        btnErgebnisse.addActionListener(e -> {
            // The chosen format string picks the export: html and csv each write two files, Excel
            // writes both parts into one xlsx file, and any other returned string writes nothing.
            String format = DialogTools.AusgabeFormat();
            switch (format) {
                case "html":
                    HtmlTools.htmlErgebnisse(KontoPlan.htmlZinsStrukturAnzeige(), exportFilename + "-Zinsstruktur.html");
                    HtmlTools.htmlErgebnisse(KontoPlan.htmlErgebnisAnzeige(), exportFilename + "-Ergebnisse.html");
                    break;
                case "Excel":
                    ExcelKontoPlan.ExcelErgebnisse(exportFilename + ".xlsx");
                    ExcelKontoPlan.ExcelZinsStruktur(exportFilename + ".xlsx");
                    break;
                case "csv":
                    FileTools.writeTextToFile(KontoPlan.csvZinsStrukturAnzeige(), exportFilename + ".csv", false);
                    FileTools.writeTextToFile(KontoPlan.csvErgebnisAnzeige(), exportFilename + "-Ergebnisse.csv", false);
                    break;
                default:
                    break;
            }
        });

        btnLizenz.addActionListener(e -> {
            LizenzDialog lizenzDialog = new LizenzDialog(this);
            lizenzDialog.setVisible(true);
        });
        btnInfo.addActionListener(e -> {
            this.setVisible(false); // Ausblenden während der Spash-Screen wartet
            DialogTools.showSplashScreen(10, () -> {
                this.setVisible(true); // Wird wieder eingeblendet, wenn Logo weg ist/Nutzer klickt
            });
        });

        // Non-focusable buttons leave keyboard focus in the current input field, so a click here
        // does not trigger that field's focus-loss handling.
        btnErgebnisse.setFocusable(false);
        btnLizenz.setFocusable(false);
        btnInfo.setFocusable(false);
        btnBeenden.setFocusable(false);
        btnArchiv.setFocusable(false);

        btnErgebnisse.setFont(DialogTools.FONT_BUTTON_LARGE);
        btnLizenz.setFont(DialogTools.FONT_BUTTON_LARGE);
        btnInfo.setFont(DialogTools.FONT_BUTTON_LARGE);
        btnBeenden.setFont(DialogTools.FONT_BUTTON_LARGE);
        btnArchiv.setFont(DialogTools.FONT_BUTTON_LARGE);

        panel.add(btnErgebnisse, "span 4, height 54!, wrap");
        panel.add(btnBeenden, "height 54!");
        panel.add(btnArchiv, "height 54!");
        panel.add(btnLizenz, "height 54!");
        panel.add(btnInfo, "height 54!");

        return panel;
    }

    /**
     * Clamps the changed value into min..max, then focuses the field and selects its text after
     * the current event. Example: 3 with delta -12 and min 0 gives 0.
     */
    private void adjustIntegerField(IntegerField field, int delta, int min, int max) {
        field.formatAndValidate(); // typed text first becomes the value
        int current = field.getValue();
        int newVal = Math.max(min, Math.min(max, current + delta));
        field.setValue(newVal);
        field.requestFocusInWindow();
        SwingUtilities.invokeLater(field::selectEditableText);
    }

    /**
     * Label in the blue used for the margin breakdown and the savings field.
     */
    private JLabel createBlueLabel(String text) {
        JLabel l = new JLabel(text);
        l.setForeground(DialogTools.COLOR_LABEL_BLUE);
        l.setFont(DialogTools.FONT_LABEL);
        return l;
    }

    /**
     * White section heading inside a panel, in the label font.
     */
    private JLabel createSectionHeader(String text) {
        JLabel l = new JLabel(text);
        l.setForeground(Color.WHITE);
        l.setFont(DialogTools.FONT_LABEL);
        return l;
    }

    /**
     * Small non-focusable step button. Overriding getToolTipText lets the supplier build fresh
     * text on every hover, and a null supplier falls back to the normal tooltip. Registering with
     * ToolTipManager is needed because no tooltip text is set here, and setToolTipText is what
     * normally registers a component.
     */
    private RoundedButton createSmallButton(String text, Runnable action, Supplier<String> toolTipSupplier) {
        RoundedButton b = new RoundedButton(text, Color.decode("#D2D7DC"), Color.BLACK) {
            @Override
            public String getToolTipText() {
                return toolTipSupplier != null ? toolTipSupplier.get() : super.getToolTipText();
            }
        };
        b.setFont(DialogTools.FONT_BUTTON_SMALL);
        b.setFocusable(false);
        ToolTipManager.sharedInstance().registerComponent(b);
        // A null action leaves the button without a listener; otherwise each click runs the action
        // on the event thread.
        if (action != null) {
            b.addActionListener(e -> action.run());
        }
        return b;
    }


}
