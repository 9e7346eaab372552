/*
 * Holds application-wide names, dates and mutable licence state, and starts the program. main
 * first writes the metadata tags through AppData, then sets the internal parameters, then shows a
 * splash screen whose callback opens the loan dialog.
 */
package evvevik;

public class EvveVik {
    protected static final String APP_NAME = "BankProfit \uD83D\uDCB6";
    protected static final String APP_NAME_SIMPLE = "EvveVik";
    protected static final String APP_VERSION_TEXT = "1.06";
    protected static final String AppDate = "Do 3.09.2026 \uD83E\uDEB5\uD83E\uDD94";
    protected static final String CopyrightDate = "2022 - 2026";
    protected static final String htmlCopyrightText = "© 2026&nbsp;&nbsp;<span style=\"color: #FBE7C0;\">Max Beispiel</span>&nbsp;&nbsp;&amp;&nbsp;&nbsp;<span style=\"color: #FBE7C0;\">Dr. Erika Muster</span>";
    protected static final String AppDeveloper = "© 2026 MB & Dr. EM";
    protected static final String AppDeveloper2 = "© 2026 Max Beispiel&nbsp;&nbsp;&&nbsp;&nbsp;Dr. Erika Muster";
    protected static final String urlSachs = "https://www.max-beispiel.example/bank-profit.html";
    protected static final String urlSievi = "https://www.erika-muster.example/uebersicht/evvevik";
    /**
     * Non-final, so it can be changed at run time; AppData writes whatever value it holds when
     * metadata tags are saved.
     */
    protected static boolean APP_LICENCE = false;
    protected static String APP_USER = "nicht registrierter Benutzer";
    protected static String NameBerechnung = "";
    protected static final String DEFAULT_FILE_NAME = "EvveVik.evvevik";
    protected static final String ARCHIV_FOLDER_NAME = "Archiv";
    protected static String AblaufDatum = "31.10.2026";
    /**
     * Copied from AblaufDatum once, at class initialisation; a later assignment to AblaufDatum
     * does not change this field.
     */
    protected static String LizenzDatum = AblaufDatum;

    public static void main(String[] args) {
        // Runs before setInternalAppParameters, so these tags record the licence flag and user
        // label as they stand before that call.
        AppData.saveAppMetaData();
        InterneAppParamater.setInternalAppParameters();
        // The dialog is built inside the callback passed to showSplashScreen, so it is not created
        // directly by main but by that callback.
        DialogTools.showSplashScreen(8, () ->
                new DarlehenDialog().setVisible(true));
    }
}
