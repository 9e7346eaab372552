/*
 * Renders a loan evaluation and an interest-rate term structure as complete HTML pages and as CSV
 * text, taking every figure from static fields of DarlehenDialog, ZinsstrukturDaten and EvveVik
 * rather than from parameters. Each HTML entry point builds the head through getKopf, which embeds
 * the style block from getCSS. It then appends its tables, the shared footer from getFusszeile, a
 * page-specific click script and the closing tags. Each CSV entry point fills a new CSV writer and
 * adds the text from csvFußzeile. The class keeps no state of its own, but the static data must
 * already be computed before any call: the plan reads Tabelle rows 0 through Zinsbindungsdauer.
 * Every entry point catches any exception and returns the text built up to that point.
 */
package evvevik;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Erzeugung der HTML- und CSV-Ergebnisanzeigen für Darlehen (Kontoplan)
 * und für die Zinsstruktur
 */
public class KontoPlan  {

    /********************************************************************************************************** 
     * 
     * CSS-Definitionen für die HTML-Seiten von EvveVik 
     */
  
    private static StringBuilder getCSS() {


        // A new builder is filled on each call, so every page gets its own copy of the style
        // block. The builder itself is returned, and getKopf appends it directly into the head
        // element.
        StringBuilder css = new StringBuilder();


        // The class names defined here are what the table markup and the click scripts rely on.
        // tab-D-bg1 and tab-D-bg2 alternate ordinary rows, tab-T1-1 marks yearly rows, tab-Z1-1
        // marks highlighted rows and support points, and tab-K* style header cells. active-row and
        // active-column are added at run time by the scripts. If a class is renamed here without
        // changing the Java string that emits it, or the selector in a script, that styling or
        // interaction is silently lost.
        css.append("<style>\n")
        .append("\n")
        .append("html, body {\n")
        .append("  font-family: -apple-system, BlinkMacSystemFont, \"Segoe UI\", Roboto, Helvetica, Arial, sans-serif;\n") // Systemschrift setzen
        .append("}\n\n")
         
        .append("/*Farbwerte*/\n") 
        .append(":root { --darkgray: #444444; } .dunkelgrau { color: var(--darkgray); }\n")
        .append("  .blau {color: blue}\n")
        .append("  .dunkelblau {color: darkblue}\n")
        .append("  .dunkelgrau {color: dimgray}\n")
        .append("\n")
        
        .append("/* KontoPlan aus generiertem CashFlow */\n")
        
        .append("   .TitelZeile {font-family:Arial, sans-serif; font-size:16px; font-weight:normal; width:auto}\n")
        .append("   .AppInfo {font-family:Arial, sans-serif; font-size:14px; font-weight:normal;}\n") 
        .append("   .centerText {font-family:Arial, sans-serif; font-weight:normal;text-align: center; width: 100%;}\n")
        .append("   .InfoText {font-size: 14px; font-family: sans-serif;}\n")
        
        // die Fußzeile am Ende mit den Links und der Versionsnr. und Autor
        .append("   .FussZeileLinks  {font-family:Arial, Helvetica, sans-serif; line-height: normal; font-size:14px; color:DimGray;}\n")
        .append("   .FussZeileRechts {font-family:Arial, Helvetica, sans-serif; line-height: normal; font-size:14px; color:#444444; padding-left:8px}\n")
        .append("\n")

        // Label und Wert in der Fußzeilen-Tabelle
        .append(".label {font-size:14px; color:DimGray; text-align: left;\n") // Label linksbündig
        .append("white-space: nowrap;")
        .append("padding-right: 8px;}\n") // etwas Abstand zum Wert
        
        .append(".value {font-size:14px; color:#222222; text-align: left;}\n") // Wert linksbündig
        .append("table {border-collapse: collapse;}")
        .append("\n\n")

        // CSS Definitionen -------------------------------------------------

        .append("/* grundlegende Tabellen-Eigenschaften */\n")
        .append("  .tg {table-layout: auto; border-collapse:collapse; border-color:#86afee; border-spacing:0;}\n")
        .append("  .tg td{background-color:#EBF5FF; border-color:#9ABAD9; border-style:solid; border-width:1px;color:#444; font-family:Arial, sans-serif; font-size:14px; overflow:hidden; padding:1px 2px 1px 2px; word-break: normal;}\n")
        .append("  .tg th{background-color:#409cff; border-color:#9ABAD9; border-style:solid; border-width:1px;color:#fff; font-family:Arial, sans-serif; font-size:14px; font-weight:normal; overflow:hidden; padding:1px 2px; word-break:normal;}\n")
        .append("\n")

        // Die beiden Kopfzeilen in Tabelle  

        .append(" /* Die beiden Kopfzeilen in Tabelle */\n")
        .append("  .tg .tab-K1-1{background-color:#efefef; text-align:center; vertical-align:bottom; padding:2px 2px 2px 2px}\n")
        .append("  .tg .tab-K1-2{background-color:#efefef; text-align:right; vertical-align:bottom; padding:2px 2px 2px 2px}\n")
        .append("  .tg .tab-K1-1-L{background-color:#efefef; text-align:left; vertical-align:bottom; padding:2px 2px 2px 2px}\n")

        .append("  .tg .tab-K2{border-color:#9ABAD9 #9ABAD9 #6c8ce1; border-width: 1px 1px 2px 1px; background-color:#efefef; text-align:right; vertical-align:middle; }\n")
        .append("  .tg .tab-K1-1-o{border-color:#9ABAD9 #9ABAD9 #6c8ce1; border-width: 0px 1px 1px 1px; background-color:#efefef; text-align:center; vertical-align:middle; }\n")
        .append("  .tg .tab-K1-1-u{border-color:#9ABAD9 #9ABAD9 #6c8ce1; border-width: 1px 1px 0px 1px; background-color:#efefef; text-align:center; vertical-align:middle; }\n")
        .append("  .tg .tab-K1-1-l{border-color:#9ABAD9 #9ABAD9 #6c8ce1; border-width: 1px 1px 2px 1px; background-color:#efefef; text-align:left; vertical-align:middle; }\n")
        .append("  .tg .tab-K1-1-r{border-color:#9ABAD9 #9ABAD9 #6c8ce1; border-width: 1px 1px 2px 1px; background-color:#efefef; text-align:right; vertical-align:middle; }\n")
        .append("  .tg .tab-K1-1-m{border-color:#9ABAD9 #9ABAD9 #6c8ce1; border-width: 1px 1px 2px 1px; background-color:#efefef; text-align:center; vertical-align:middle; }\n")
        .append("\n")

        // 1. DatenZeile
        .append("/* 1. DatenZeile */\n")
        .append("  .tg .tab-D1-1{background-color:#F8FFEE; font-weight:normal; text-align:right; vertical-align:middle; padding:2px 2px 2px 2px}\n")
        .append("  .tg .tab-D1-2{background-color:#F8FFEE; font-weight:normal; text-align:left; vertical-align:middle; padding:2px 2px 2px 2px}\n")

        .append("  .tg .tab-Z1-1{background-color:#FFF4EA; font-weight:normal; text-align:right; vertical-align:middle; padding:2px 2px 2px 2px}\n")
        .append("  .tg .tab-Z1-2{background-color:#FFF4EA; font-weight:normal; text-align:left; vertical-align:middle; padding:2px 2px 2px 2px}\n")
        .append("  .tg .tab-T1-1{background-color:#CCE8E8; font-weight:normal; text-align:right; vertical-align:middle; padding:2px 2px 2px 2px}\n")
        .append("  .tg .tab-T1-2{background-color:#CCE8E8; font-weight:normal; text-align:left; vertical-align:middle; padding:2px 2px 2px 2px}\n")
        .append("\n")
        
        // Bonus-Formatierung
        .append("  /* Bonus-Formatierung */\n")
        .append("  .tg .tab-B{background-color:#efebf8;font-weight:normal;text-align:left;vertical-align:middle; padding:2px 2px 2px 2px}\n")
        .append("  .tg .tab-B-2{background-color:#efebf8;font-weight:normal;text-align:right;vertical-align:middle; padding:2px 2px 2px 2px}\n")
        .append("  .tg .tab-BT{background-color:#dcdef5;font-weight:normal;text-align:left;vertical-align:middle; padding:2px 2px 2px 2px}\n")
        .append("  .tg .tab-BT-2{background-color:#dcdef5;font-weight:normal;text-align:right;vertical-align:middle; padding:2px 2px 2px 2px}\n")
        .append("  .tg .tab-BT-o{background-color:#dcdef5;font-weight:normal;text-align:right;vertical-align:middle; padding:3px 2px 3px 2px; border-top: 4px double #9ABAD9; border-bottom: 2px solid #9ABAD9; }\n")
        .append("\n")
        
        // DatenZeilen mit wechselnden Hintergrund
        
        .append("/* DatenZeilen mit wechselnden Hintergrund */\n")
        
        .append("  .tg .tab-D-bg1{background-color:#DEEEFF;text-align:right;vertical-align:middle}\n")
        .append("  .tg .tab-D-bg1-L{background-color:#DEEEFF;text-align:left;vertical-align:middle}\n")
        
        .append("  .tg .tab-D-bg2{background-color:#EBF5FF;text-align:right;vertical-align:middle}\n")
        .append("  .tg .tab-D-bg2-L{background-color:#EBF5FF;text-align:left;vertical-align:middle}\n")
        .append("  .tg .tab-D-bg2-L{background-color:#EBF5FF;text-align:left;vertical-align:middle}\n")
        .append("\n")

        
        // TabellenTrenner
        
        .append("/* Tabellen optisch trennen mit Leerezeile */\n")
        .append("  .tg .tab-T{background-color:#FFFFFF; border-width: 0}\n")
        .append("\n")
        
        .append("/* Tabellen optisch trennen mit geringem ZeilenAbstand */\n")
        .append("  .tg .tab-T2{background-color:#FFFFFF; font-size:1px; border-width: 0}\n")
        .append("\n")
        
        // SummenZeile in Tabelle
        
        .append("/* SummenZeile in Tabelle */\n")
        
        .append("/* 1. DatenZeile */\n")
        .append("  .tg .tab-F{background-color:#D1E0FE;font-weight:bold;text-align:right;vertical-align:middle; padding:2px 2px 2px 2px}\n")
        .append("  .tg .tab-F-L{background-color:#D1E0FE;font-weight:bold;text-align:left;vertical-align:middle; padding:2px 2px 2px 2px}\n")

        .append("  .tg .tab-F1-1{background-color:#f9f9f9;font-weight:bold;text-align:right;vertical-align:middle; padding:4px 2px 2px 2px}\n")
        .append("  .tg .tab-F1-S{background-color:#f9f9f9; font-size:1px}\n")
        .append("  .tg .tab-F1-7{background-color:#f4f4f4;font-weight:bold;text-align:right;vertical-align:middle}\n")
        
        .append("  .tg .tab-F2-1{background-color:#f4ffe0;text-align:right;vertical-align:middle; padding:2px 2px 2px 2px}\n")
        .append("  .tg .tab-F2-3{color:#000000;background-color:#f4ffe0;font-weight:bold;text-align:right;vertical-align:middle}\n")
        .append("  .tg .tab-F2-3-6{color:#2759dc;background-color:#D1E0FE;font-weight:bold;text-align:right;vertical-align:middle; padding:2px 2px 2px 2px}\n")
        .append("  .tg .tab-F2-7{color:#2759dc;background-color:#f4ffe0;font-weight:bold;text-align:right;vertical-align:middle}\n")
        .append("\n")
        
        // CSS-Definitionen für das Antippen einer Zeile bzw. Spalte (dunkle Hervorhebung)
   
        .append("    /*      Markieren einer kompletten Tabellenzeile nach Antippen auf ein Tabellenfeld      */\n")
        .append("    /*---------------------------------------------------------------------------------------*/\n")        
        .append("    /* Klasse für die aktiv angeklickte Zeile (mit angepasstem Padding und Rahmenfarbe) */\n")
        .append("    .tg tr.active-row td {\n")
        .append("        background-color: #202020 !important;\n")
        .append("        color: #E0E0E0 !important;\n")
        .append("        padding: 4px 2px !important;\n")
        .append("        /* NEU: Optimierte Rahmenfarbe für die Zellelemente der aktiven Zeile */\n")
        .append("        border-left-color: #808080 !important;\n")
        .append("        border-right-color: #808080 !important;\n")
        .append("    }\n\n")
        
        .append("    /* Optionale, weiche Animation für das Padding */\n")
        .append("    .tg td {\n")
        .append("        transition: padding 0.15s ease-in-out;\n")
        .append("    }\n\n")

        .append("    /* Optional: Mauszeiger wird zum Zeiger, um Klickbarkeit zu signalisieren */\n")
        .append("    .tg tr:has(.tab-D-bg1),\n")
        .append("    .tg tr:has(.tab-D-bg2) {\n")
        .append("        cursor: pointer;\n")
        .append("    }\n\n")

        .append("    /*      Markieren einer kompletten TabellenSpalte nach Antippen auf einen Spaltentitel   */\n")
        .append("    /*---------------------------------------------------------------------------------------*/\n\n")
        .append("    /* Klasse für die Zellen der aktiv angeklickten Spalte */\n")
        .append("    .tg td.active-column {\n")
        .append("        background-color: #202020 !important;\n")
        .append("        color: #E0E0E0 !important;\n")
        .append("        border-left-color: #808080 !important;\n")
        .append("        border-right-color: #808080 !important;\n")  
        .append("    }\n\n")
        
        .append("/* Ende CSS-Definitionen */\n")
        .append("\n")
        
        .append("</style>\n\n");
        
        // In the returned block, the :has() rule gives a pointer cursor only to rows containing a
        // tab-D-bg1 or tab-D-bg2 cell. Yearly tab-T1-1 rows and highlighted tab-Z1-1 rows keep the
        // default cursor, although the plan script still reacts to clicks in them.
        return css;
    }

    /********************************************************************************************************** 
     * 
     * HTML-Kopf - Vorlage für EvveVik 
     */

    private static  StringBuilder getKopf(String SeitenTitel, String linksTitel, String rechtsTitel)  {

        // Both HTML entry points call this first. The returned builder opens html, writes the
        // complete head and opens body. Nothing here closes body or html, so each caller must
        // append those closing tags after its own content.
        StringBuilder htmlKopf = new StringBuilder();
        
        // SeitenTitel, linksTitel and rechtsTitel are inserted as raw text without escaping, which
        // lets callers pass markup such as small and b tags inside the titles. The window title is
        // a fixed prefix, a colon and SeitenTitel. The two body titles appear side by side, the
        // right one in dark blue bold.
        htmlKopf.append("<!--\n")
        .append("DateiName: EvveVik.html\n")
        .append("-->\n\n")
        .append("<!DOCTYPE html> <html lang='de'>\n")

        .append("<head>\n")                                                                                     // head
        .append(" <title>").append("BankProfit \ud83d\udcb6").append(": ")                                     // Browser-Titel
        .append(SeitenTitel) .append("</title>\n")                                                              // modulabhängig 
        .append(" <meta charset='UTF-8'>\n\n")                               
        .append(getCSS())                                                                                       // CSS eingesetzt

        .append("</head>\n")                                                                                    
        .append("<body>\n")
    
        .append("<b><font size='+1'; color= 'DimGray'>") .append(linksTitel)
        .append("</b> <font color= DarkBlue><b>").append(rechtsTitel).append("</b></font>\n\n");      

        // The result is returned as a StringBuilder so callers can append it to their own builders
        // without an intermediate String.
        return htmlKopf;
    }
  
    
    /************************************************************************************
     * 
     * HTML-Fusszeile - Vorlage für EvveVik 
     * 
     **************************************************************************************/

    private static String getFusszeile() {

        // The file name falls back to "EvveVik-Ergebnis" when NameBerechnung is null or empty,
        // and ".html" is always appended. The table has no tg class, so neither script counts it
        // among the clickable tables.
        StringBuilder html = new StringBuilder();

        // Both HTML pages share this footer. It is a borderless two-column table of license
        // holder, license status, license expiry, file name and creation time, followed by fixed
        // paragraphs with the app and author links. The creation time is produced by
        // DateFunctions.nowFormatted with the pattern d.MM.yyyy H:mm:ss. LizenzDatum is printed
        // exactly as stored, whereas the CSV footer passes it through DateStrWithWeekday first.
        try {

            // Lizenzdaten

            html.append("<table>\n" + "<tr>")
            .append("<td class= label>Lizenznehmer:</td>")
            .append("<td class= value><b>").append(EvveVik.APP_USER).append("</b></td></tr>\n")

            .append("<tr><td class= label>Lizenz-Status:</td>")
            .append("<td class= value><b>").append(EvveVik.APP_LICENCE ? "registriert \ud83c\udf1f" : "nicht registriert \ud83d\ude22")
            .append("</b></td></tr>\n")
            .append("<tr><td class= label>Ablauf-Datum:</td>")
            .append("<td class= value><b>").append(EvveVik.LizenzDatum ).append("</b></td></tr>\n")
            .append("<tr><td></td></tr>\n")

            .append("<tr><td class= label>")
            .append("Datei:</td>")
            .append("<td class= value><nobr><b>")
            .append(EvveVik.NameBerechnung == null || EvveVik.NameBerechnung.isEmpty() ?
                    "EvveVik-Ergebnis" :  EvveVik.NameBerechnung)
            .append(".html</b></td></tr>\n")
            .append("<tr><td class= label>")
            .append("erstellt am:</td>")
            .append("<td class= value><b>").append(DateFunctions.nowFormatted("d.MM.yyyy H:mm:ss"))
            .append("</b></td></tr>\n")    
            .append("</table>\n\n")
         
            .append("<nobr><p style=\"line-height: 1.5; font-family: Arial, Helvetica, sans-serif; font-size: 16px;\">")
            .append("Android-App <b><a href='https://www.author-one.example/bank-profit.html' ")
            .append("title='").append("BankProfit \ud83d\udcb6")                  // Titeltext als Verweis
            .append(" auf meiner Homepage'> ")
            .append("BankProfit \ud83d\udcb6").append(" ")
            .append("1.06")                                                         // Version
            .append("</a></b><br><small>\n\n")
             
            .append("\u00a9 2022 - 2026\n")
            .append("<b><a href='https://www.author-one.example' title='Homepage Max Mustermann'>Max Mustermann</a></b> & \n")
            .append("<b><a href='https://www.author-two.example/' title='Homepage Dr. Erika Beispiel'>Dr. Erika Beispiel</a></b></small></p>\n\n")

            .append("<a href=\"https://www.author-one.example/sparen.html\" style=\"font-size:20px;\" target=\"_blank\" ")           
            .append("title=\"Hier klicken, um meine Spar-Apps\ud83d\udcb0 im Überblick anzuzeigen!\">")
            .append("weitere <b>Apps\ud83d\udcf1")
            .append("</b>von mir</a><br><br>\n\n");
        // On success the whole footer is returned as a String. Both HTML builders append it after
        // their last table and before their script.
        return html.toString();

        } catch (Exception e) {
            return  html.toString();  // Rückgabe des bisher aufgebauten Contents
        }
    } 
    
 
    /************************************************************************************
     *
     * HTML Ergebnis-Seite mit Eingabevorgaben, Margen-Berechnung und Kontoplan
     */

    protected static String htmlErgebnisAnzeige() {

        // Three builders hold the head, the input and margin tables, and the page that is
        // returned. Only html is returned, and it receives the other two in a single assembly step
        // further down. So an exception thrown while building the head or the input tables makes
        // the catch return an empty string.
        StringBuilder htmlKopf = new StringBuilder();
        // Collects the base-data table (rows 1 to 30) and the margin table (rows 31 to 38) before
        // they are placed behind the head.
        StringBuilder htmlVorgaben = new StringBuilder();
        // Receives, in this order: head, input tables, summary line, plan table, footer, script
        // and closing tags.
        StringBuilder html = new StringBuilder();
        // Holds "1" or "2" and is appended to tab-D-bg to pick one of the two alternating row
        // backgrounds. Every use toggles it first, so the value it holds before a toggle decides
        // the color of the next ordinary row.
        String backColor = "";
        
        // The row numbers 1 to 38 in the first column match the numbers csvErgebnisAnzeige writes
        // for the same values. A row added or moved here needs the same change in the CSV to keep
        // both outputs aligned. Everything below reads static fields, so any failure ends the page
        // at that point, such as a missing Tabelle row or an element that is not a Double at one
        // of the casts.
        try {

            // The left title carries its own small and b markup because getKopf inserts it
            // unescaped. The right title names the business type chosen by
            // DarlehenDialog.isProlongation.
            htmlKopf.append(getKopf("Eingabewerte und Kontoplan", // SeitenTitel                
                    "<small></b>Auswertung <b>Darlehen</b> ",  // linker Titel
                    DarlehenDialog.isProlongation ? "Prolongation" : "Neugeschäft"));      // rechter Titel
            
            // The base-data table has three columns: row number, label and value. Each row's
            // background class is written into the string rather than taken from backColor. Row 4
            // adds Zinsbindungsdauer months to DatumAngebot through DateStrAdd. Row 11 gets an
            // arrow and the tab-Z1-1 class only when ZielParameter is "Zinssatz". The sums use
            // Zinsbindungsdauer minus Vorlaufzeit rates: with 120 and 6 that is 114 rates, so a
            // mtlRate of 1000 gives 114000 in row 18, and row 20 adds Restschuld to it.
            htmlVorgaben.append("</p><table class='tg'>\n<tbody><tr>\n")   

            .append("<td class='tab-K1-1-m' colspan= 3>&nbsp;<font size='+0'><b>Basisdaten Darlehen</b></font></td></tr>\n") 

            .append("<tr><td class='tab-D-bg1'>1</td><td class='tab-D-bg1'><nobr>&nbsp;<b>Datum Angebot</b></nobr></td>")
            .append("<td class='tab-D-bg1'><b>").append(DateFunctions.DateStrWithWeekday(DarlehenDialog.DatumAngebot)).append("</b></td></tr>\n")
    
            .append("<tr><td class='tab-D-bg2'>2</td><td class='tab-D-bg2'>&nbsp;Monate bis zur Auszahlung</td>")
            .append("<td class='tab-D-bg2'>&nbsp;").append(DarlehenDialog.Vorlaufzeit)
            .append(DarlehenDialog.Vorlaufzeit == 1 ? " Monat " : " Monate")
            
            .append("<tr><td class='tab-D-bg1'>3</td><td class='tab-D-bg1'>&nbsp;Zinsbindung ab<br>Datum Angebot</td>")
            .append("<td class='tab-D-bg1'>&nbsp;").append(DarlehenDialog.Zinsbindungsdauer)
            .append(DarlehenDialog.Zinsbindungsdauer == 1 ? " Monat " : " Monate").append("</td>")
                    
            // Zinsbindungsende = Datum Angebot + Zinsbindungsdauer in Monaten
            .append("<tr><td class='tab-D-bg2'>4</td> <td class='tab-D-bg2'><nobr>&nbsp;<b>Zinsbindungsende</b></nobr></td>")
            .append("<td class='tab-D-bg2'><nobr>&nbsp;&nbsp;<b>")
            .append(DateFunctions.DateStrWithWeekday(DateFunctions.DateStrAdd(DarlehenDialog.DatumAngebot, 0, DarlehenDialog.Zinsbindungsdauer, 0, "t.mm.jjjj")))
            .append("</b></nobr></td></tr>\n")
                    
            .append("<tr><td class='tab-D-bg1'>5</td><td class='tab-D-bg1'><nobr>&nbsp;<font color= DarkBlue><b>Anschaffungskosten</b></font></nobr></td>")
            .append("<td class='tab-D-bg1'><nobr>&nbsp;&nbsp;<font color= DarkBlue><b>").append(FormatUtils.Euro(DarlehenDialog.Anschaffungsbetrag)).append("</b></font></nobr></td></tr>\n")
                    
            .append("<tr><td class='tab-D-bg2'>6</td><td class='tab-D-bg2'><nobr>&nbsp;").append(FormatUtils.Prozent(DarlehenDialog.Abschlagsatz, 2, " %"))
            .append(" Abschlagsbetrag</nobr></td>")
            .append("<td class='tab-D-bg2'><nobr>&nbsp;&nbsp;").append(FormatUtils.Euro(DarlehenDialog.Abschlagbetrag)).append("</nobr></td></tr>\n")

            .append("<tr><td class='tab-D-bg1'>7</td><td class='tab-D-bg1'><nobr>&nbsp;<b>Beleihungswert</b></nobr></td>")
            .append("<td class='tab-D-bg1'><nobr>&nbsp;&nbsp;<b>").append(FormatUtils.Euro(DarlehenDialog.Beleihungswert)).append("</b></nobr></td></tr>\n")

            .append("<tr><td class='tab-D-bg2'>8</td><td class='tab-D-bg2'><nobr>&nbsp;deckungsfähiger Betrag\t</nobr></td>")   
            .append("<td class='tab-D-bg2'><nobr>&nbsp;&nbsp;").append(FormatUtils.Euro(DarlehenDialog.deckungsfägigerBetrag)).append("</nobr></td></tr>\n")

            .append("<tr><td class='tab-D-bg1'>9</td><td class='tab-D-bg1'><nobr>&nbsp;Schulden im Vorrang</nobr></td>")
            .append("<td class='tab-D-bg1'><nobr>&nbsp;&nbsp;").append(FormatUtils.Euro(DarlehenDialog.SchuldenImVorrang)).append("</nobr></td></tr>\n")

            .append("<tr><td class='tab-D-bg2'>10</td><td class='tab-D-bg2'><nobr>&nbsp;<font color= DarkBlue><b>Kreditbetrag</b></font></nobr></td>")
            .append("<td class='tab-D-bg2'><nobr>&nbsp;<font color= DarkBlue><b>").append(FormatUtils.Euro(DarlehenDialog.Kreditbetrag)).append("</b></font></nobr></td></tr>\n")
                          
            .append("Zinssatz".equals(DarlehenDialog.ZielParameter) ? 
         	"<tr><td class='tab-Z1-1'><nobr> <b>\u279b</b> 11</nobr></td><td class='tab-Z1-1'><b>Zinssatz</b></td><td class='tab-Z1-1'>&nbsp;&nbsp;<b>" 
  	  	: "<tr><td class='tab-D-bg2'><nobr> 11</nobr></td><td class='tab-D-bg2'><b>Zinssatz</b></td><td class='tab-D-bg2'><nobr>&nbsp;&nbsp;<b>" )
            .append(FormatUtils.Prozent(DarlehenDialog.Zinssatz, 4, " % p.a.")).append("</b></nobr></td></tr>\n")
  
            .append("<tr><td class='tab-D-bg2'>12</td> <td class='tab-D-bg2'><nobr>anfängliche <b>RegelTilgung</b></nobr><td class='tab-D-bg2'><b>") 
            .append(FormatUtils.Prozent(DarlehenDialog.Tilgungssatz, 4, " % p.a.")).append("</b></td></tr>\n") 
    
            .append("<tr><td class='tab-D-bg1'>13</td> <td class='tab-D-bg1'><nobr>&nbsp;zusätzliche <b>SonderTilgung</b><br>pro Jahr maximal</nobr><td class='tab-D-bg1'>") 
            .append(FormatUtils.Prozent(DarlehenDialog.zusätzlicheSonderTilgung, 4, " % p.a.")).append("</td></tr>\n") 
                    
            .append("<tr><td class='tab-D-bg2'>14</td> <td class='tab-D-bg2'><b>Mindest</b>Tilgung<td class='tab-D-bg2'>") 
            .append(FormatUtils.Prozent(DarlehenDialog.MindestTilgung, 4, " % p.a.")).append("</td></tr>\n") 
                    
            .append("<tr><td class='tab-D-bg1'>15</td> <td class='tab-D-bg1'><b>Höchst</b>Tilgung<td class='tab-D-bg1'>") 
            .append(FormatUtils.Prozent(DarlehenDialog.HöchstTilgung, 4, " % p.a.")).append("</td></tr>\n") 
    
            .append("<tr><td class='tab-D-bg2'>16</td><td class='tab-D-bg2'><nobr>&nbsp;JahresRate (Annuität)\t</nobr></td>")  
            .append("<td class='tab-D-bg2'><nobr>&nbsp;&nbsp;").append(FormatUtils.Euro(DarlehenDialog.JahresRate)).append("</nobr></td></tr>\n") 
                    
            .append("<tr><td class='tab-D-bg1'>17</td><td class='tab-D-bg1'><nobr>&nbsp;monatliche <b>")
            .append((1 == DarlehenDialog.Zinsbindungsdauer) ? "Rate" : "Raten</b></nobr></td>") 
            .append("<td class='tab-D-bg1'><b><nobr>&nbsp;&nbsp;").append(FormatUtils.Euro(DarlehenDialog.mtlRate)).append("</b></nobr></td></tr>\n")  
    
            .append("<tr><td class='tab-D-bg2'>18</td><td class='tab-D-bg2'><nobr>&nbsp;\u03a3 ")
            .append(DarlehenDialog.Zinsbindungsdauer - DarlehenDialog.Vorlaufzeit)
            .append(" Raten</nobr></td>")     
            .append("<td class='tab-D-bg2'><nobr>&nbsp;").append(FormatUtils.Euro(DarlehenDialog.mtlRate * (DarlehenDialog.Zinsbindungsdauer - DarlehenDialog.Vorlaufzeit))).append("</nobr></td></tr>\n")  
    
            .append("<tr><td class='tab-D-bg1'>19</td><td class='tab-D-bg1'><nobr>&nbsp;<font color= DarkBlue><b>Restschuld</b></font></nobr></td>")
            .append("<td class='tab-D-bg1'><nobr>&nbsp;<font color= DarkBlue><b>").append(FormatUtils.Euro(DarlehenDialog.Restschuld)).append("</b></font></nobr></td></tr>\n")     
                    
            .append("<tr><td class='tab-D-bg2'>20</td><td class='tab-D-bg2'><nobr>&nbsp;<b>\u03a3 Rückzahlungen</b></nobr></td>")  
            .append("<td class='tab-D-bg2'><nobr>&nbsp;<b>").append(FormatUtils.Euro(DarlehenDialog.mtlRate * (DarlehenDialog.Zinsbindungsdauer - DarlehenDialog.Vorlaufzeit) + DarlehenDialog.Restschuld)).append("</b></nobr></td></tr>\n")  
                    
            .append("<tr><td class='tab-D-bg1'>21</td> <td class='tab-D-bg1'><b>Abschlag</b> Zinssatz<td class='tab-D-bg1'>") 
            .append(FormatUtils.Prozent(DarlehenDialog.AbschlagZinssatz, 1, " % p.a.")).append("</td></tr>\n") 
               
            .append("<tr><td class='tab-D-bg2'>22</td><td class='tab-D-bg2'><nobr>&nbsp;reduzierte monatliche ")
            .append((1 == DarlehenDialog.Zinsbindungsdauer) ? "Rate" : "Raten</nobr></td>") 
            .append("<td class='tab-D-bg2'><nobr>&nbsp;").append(FormatUtils.Euro(DarlehenDialog.reduzierteMtlRate)).append("</nobr></td></tr>\n") 
    
            .append("<tr><td class='tab-D-bg1'>23</td><td class='tab-D-bg1'><nobr>&nbsp;\u03a3 ")
            .append(DarlehenDialog.Zinsbindungsdauer - DarlehenDialog.Vorlaufzeit).append(" reduzierte Raten</nobr></td>")  
            .append("<td class='tab-D-bg1'><nobr>&nbsp;").append(FormatUtils.Euro(DarlehenDialog.reduzierteMtlRate * (DarlehenDialog.Zinsbindungsdauer - DarlehenDialog.Vorlaufzeit))).append("</nobr></td></tr>\n") 
          
            .append("<tr><td class='tab-D-bg2'>24</td><td class='tab-D-bg2'><nobr>&nbsp;Restschuld<br>mit reduzierter Rate</nobr></td>")  
            .append("<td class='tab-D-bg2'><nobr>&nbsp;").append(FormatUtils.Euro(DarlehenDialog.reduzierteRestschuld)).append("</nobr></td></tr>\n") 
          
            .append("<tr><td class='tab-D-bg2'>25</td><td class='tab-D-bg2'><nobr>&nbsp;<b>\u03a3 reduzierte Rückzahlungen</b></nobr></td>")        
            .append("<td class='tab-D-bg2'><nobr>&nbsp;<b>").append(FormatUtils.Euro(DarlehenDialog.reduzierteMtlRate * (DarlehenDialog.Zinsbindungsdauer - DarlehenDialog.Vorlaufzeit) + DarlehenDialog.reduzierteRestschuld)).append("</b></nobr></td></tr>\n") 
    
            .append("<tr><td class='tab-D-bg1'>26</td><td class='tab-D-bg1'><nobr>&nbsp;<font color= Green><b>ersparte Rückzahlungen</b></font></nobr></td>")        
            .append("<td class='tab-D-bg1'><nobr>&nbsp;<font color= Green><b>").append(FormatUtils.Euro(DarlehenDialog.ersparteRueckzahlungen)).append("</b></font></nobr></td></tr>\n") 
                    
            .append("<td class='tab-K1-1'  colspan='3'><nobr><b><br>Anschlussdarlehen</b> nach Ende Zinsbindung:</br></nobr></td></tr>\n")
    
            .append("<tr><td class='tab-D-bg2'>27</td> <td class='tab-D-bg2'>&nbsp;angenommener <b>Folgezins</b><br><nobr>am Zinsbindungsende</nobr><td class='tab-D-bg2'>") 
            .append(FormatUtils.Prozent(DarlehenDialog.FolgeZins, 4, " % p.a.")).append("</td></tr>\n") 
                    
            .append("<tr><td class='tab-D-bg1'>28</td> <td class='tab-D-bg1'>&nbsp;<b>FolgeRate</b> bei 1 % Tilgung<br><nobr>auf Restschuld</nobr><td class='tab-D-bg1'>") 
            .append(FormatUtils.Euro(DarlehenDialog.FolgeRate)).append("</td></tr>\n") 
    
            .append("<tr><td class='tab-D-bg2'>29</td> <td class='tab-D-bg2'>")
            .append("<nobr>&nbsp;<b>FolgeRate</b> bei ").append(FormatUtils.Prozent(DarlehenDialog.Tilgungssatz, 4, " % p.a."))
            .append("</nobr><br><nobr>&nbsp;Tilgung auf Anfangsschuld</nobr>").append("<td class='tab-D-bg2'>")
            .append(FormatUtils.Euro(DarlehenDialog.FolgeRateAnfangsschuld)).append("</td></tr>\n") 
                    
            .append("<tr><td class='tab-D-bg1'>30</td> <td class='tab-D-bg1'>&nbsp;Steigerung Rate<br><nobr>am Zinsbindungsende</nobr><td class='tab-D-bg1'>") 
            .append(FormatUtils.Prozent(DarlehenDialog.SteigerungRate, 2, " % p.a.")).append("</td></tr>\n")

            .append("</tbody></table>\n\n")
            .append("<p>\n") 
            .append("<table class='tg'>\n<tbody>\n\n");
                
            // Margenanalyse mit Refinanzierungskosten ---------------------------------------------------------------------------    
                
            backColor = "1"; 
            // The margin table built next has four columns: number, label, euro amount and rate.
            // Rows 31 and 32 leave the third column without an amount and put their rate in the
            // fourth, so every rate lines up with the percentages of rows 33 to 38. The tab-BT-2
            // and tab-B-2 backgrounds alternate in the written strings. Row 38 shows an arrow and
            // highlighted label when ZielParameter is "Zinsmarge €", otherwise the profit label.
            // Its value cells always show Gewinn_nach_Kosten and its percentage.
            backColor = backColor.equals("1") ? "2" : "1"; // drehen

            // Gewinn nach Kosten = Zinsmarge abzüglich Kreditrisiko-, Options- und Beratungs-/Verwaltungskosten

            htmlVorgaben.append("<br>\n\n")
                .append("<table class='tg'>\n<tbody>\n") 
                .append("<td class='tab-K1-1-m' colspan='4'><font size='+0'><b>Margen-Berechnung</b></font></td>\n")
                   
                .append("<tr><td class='tab-BT-2'><nobr>&nbsp;31</nobr></td><td class='tab-BT-2'><b>Effektivzins</b></td><td class='tab-BT-2'>&nbsp;&nbsp;<b>")
                .append("<td class='tab-BT-2'>").append(FormatUtils.Prozent(DarlehenDialog.EffektivZins, 4, " % p.a.")).append("</b></td></tr>\n")
                .append("<tr><td class='tab-B-2'><nobr>&nbsp;32</nobr></td><td class='tab-B-2'>&nbsp;- Refinanzierungszins</td><td class='tab-B-2'></td><td class='tab-B-2'><nobr>&nbsp;&nbsp;")
                .append(FormatUtils.Prozent(DarlehenDialog.Einstandssatz, 4, " % p.a.")).append("</nobr></td></tr>\n")
                               
                .append("<tr><td class='tab-BT-2'><nobr>&nbsp;33</nobr></td><td class='tab-BT-2'>&nbsp;= <b>Zinsmarge</b></td>")
                .append("<td class='tab-BT-2'><nobr>&nbsp;&nbsp;<b>").append(FormatUtils.Euro(DarlehenDialog.MargenBarwert)).append("</b></nobr></td>")
                .append("<td class='tab-BT-2'><nobr>&nbsp;&nbsp;<b>").append(FormatUtils.Prozent(DarlehenDialog.MargeProzent,4," % p.a."))
                .append("</b></nobr></td></tr>\n") 
                               
                .append("<tr><td class='tab-B-2'>34</td><td class='tab-B-2'><font color='Crimson'>&nbsp;- KreditrisikoKosten</font></td>")
                    .append("<td class='tab-B-2'><font color='Crimson'>&nbsp;").append(FormatUtils.Euro(DarlehenDialog.KreditRisikoPrämie))
                    .append("</font></td><td class='tab-B-2'><font color='Crimson'>&nbsp;")
                    .append(FormatUtils.Prozent(DarlehenDialog.KreditRisikoPrämieProzent,4," % p.a.")).append("</font></td></tr>\n") 
                
                .append("<tr><td class='tab-BT-2'>35</td><td class='tab-BT-2'><font color='Crimson'>&nbsp;- OptionsKosten</font></td>")
                    .append("<td class='tab-BT-2'><font color='Crimson'>&nbsp;").append(FormatUtils.Euro(DarlehenDialog.OptionsKosten))
                    .append("</font></td><td class='tab-BT-2'><font color='Crimson'>&nbsp;")
                    .append(FormatUtils.Prozent(DarlehenDialog.OptionsKostenProzent,4," % p.a.")).append("</font></td></tr>\n")
    
                    // Deckungbeitrag --------------------------------------------------------------------

                .append("<tr><td class='tab-B-2'>36</td><td class='tab-B-2'><nobr><font color='darkBlue'><b>&nbsp;= Deckungsbeitrag vor Kosten<br>Beratung/Verwaltung</b></font></nobr></td>")
                    .append("<td class='tab-B-2'><font color='darkBlue'><b>&nbsp;")
                    .append(FormatUtils.Euro(DarlehenDialog.DeckungsBeitrag_vorKosten))
                    .append("</b></font></td><td class='tab-B-2'><font color='darkBlue'><b>&nbsp;")
                    .append(FormatUtils.Prozent(DarlehenDialog.DeckungsBeitrag_vorKostenProzent,4," % p.a.")).append("</b></font></td></tr>\n")
                    
                .append("<tr><td class='tab-BT-2'>37</td><td class='tab-BT-2'><nobr><font color='Crimson'>&nbsp;- \u03a3 Kosten für<br>Beratung und Verwaltung</font></nobr></td>")
                    .append("<td class='tab-BT-2'><font color='Crimson'>&nbsp;")
                    .append(FormatUtils.Euro(DarlehenDialog.KostenBeratungVerwaltung)).append("</font></td><td class='tab-BT-2'><font color='Crimson'>&nbsp;")
                    .append(FormatUtils.Prozent(DarlehenDialog.KostenBeratungVerwaltungProzent,4," % p.a.")).append("</font></td></tr>\n");
    	
                // Gewinn
            htmlVorgaben.append("Zinsmarge €".equals(DarlehenDialog.ZielParameter) ? 
            	"<tr><td class='tab-Z1-1'><nobr> <b>\u279b</b>38</nobr></td><td class='tab-Z1-1'>&nbsp;<b>Zinsmargen-Barwert</b></td><td class='tab-Z1-1'>" 
                        : "<tr><td class='tab-T1-1'><nobr>&nbsp;38</nobr></td><td class='tab-T1-1'><font color='darkGreen'>&nbsp;<b> = Gewinn nach Kosten<br>bis Ende Zinsbindung</b></font></td><td class='tab-T1-1'>" )
                .append("<font color='darkGreen'><nobr>&nbsp;<b>").append(FormatUtils.Euro(DarlehenDialog.Gewinn_nach_Kosten)).append("</b></nobr></font></td>")
                .append("<td class='tab-T1-1'><font color='darkGreen'><nobr>&nbsp;<b>")
                .append(FormatUtils.Prozent(DarlehenDialog.Gewinn_nachKostenProzent,4," % p.a.")).append("</b></nobr></font></td></tr>\n") 
            
                
                .append("</tbody></table>\n\n")
                // ENDE der Vorgaben ---------------------------------------------------------------
            ;
            
            // This is the assembly point. It appends the head and the two input tables, then a
            // summary line with nominal rate, effective rate and margin present value, then the
            // plan table. The plan has eleven columns: month number, the rates from Tabelle
            // columns 0 and 1, and the euro amounts from Tabelle columns 2 to 9. So Tabelle column
            // n always lands in table column n + 1. The header contains the word ZerobondSatz,
            // which is how the script from javascriptErgebnisse finds this table among the tg
            // tables.
            html.append(htmlKopf).append(htmlVorgaben)
                        
            // Informationen als Kopfzeile für den Konto-Plan  --------------------------------------------------------------------------------------------------------------------------------
            
            .append("<p></font>\n\n")
            .append("<br><nobr><font size='+0' color= DimGray>Kontoplan <b>Darlehen</b></font><small><p></small>") 
            .append("nominal <b>").append(FormatUtils.Prozent( DarlehenDialog.Zinssatz,4," % p.a.")).append("</b> \u2799 ")
            .append("Rendite ").append(FormatUtils.Prozent(DarlehenDialog.EffektivZins, 4," % p.a.")).append("</b> AIBD 30/360")
            .append(" | Zinsmarge= ").append(FormatUtils.Euro(DarlehenDialog.MargenBarwert))
            .append("<p><p>\n\n")

        	// Tabelle Kontoplan ---------------------------------------------------------------------------------------------------------------------------------------------------------------            
            .append("<table class='tg'><tbody>\n\n")
        
            // zweizeiliger Tabellenkopf
            .append("<tr>\n")
            .append("<td class='tab-K1-1-u'>&nbsp;</td>\n")
            .append("<td class='tab-K1-1-u' colspan='2'><nobr>&nbsp;ZerobondSatz % p.a.</nobr></td>\n")
            .append("<td class='tab-K1-1-u' colspan='2'><nobr>&nbsp;Restkapital €</nobr></td>\n")
            .append("<td class='tab-K1-1-u' colspan='2'><nobr>&nbsp;Zins&nbsp;€</nobr></td>\n")
            .append("<td class='tab-K1-1-u' colspan='2'><nobr>&nbsp;Zins + Tilgung €</nobr></td>\n")
            .append("<td class='tab-K1-1-u'>&nbsp;Einstands-</td>\n")
            .append("<td class='tab-K1-1-u'></td>")
            .append("</tr>\n\n")
        
            .append("<td class='tab-K1-1-o'>&nbsp;&nbsp;&nbsp;#</td>   \n")
            .append("<td class='tab-K1-1-o'>&nbsp;&nbsp;gedeckt</td>   \n")
            .append("<td class='tab-K1-1-o'>&nbsp;ungedeckt</td>       \n")
            .append("<td class='tab-K1-1-o'>&nbsp;&nbsp;gesamt</td>    \n")
            .append("<td class='tab-K1-1-o'>&nbsp;davon<br>gedeckt</td>\n")
            .append("<td class='tab-K1-1-o'>&nbsp;&nbsp;gedeckt</td>   \n")
            .append("<td class='tab-K1-1-o'>ungedeckt</td>             \n")
            .append("<td class='tab-K1-1-o'>gedeckt</td>               \n")
            .append("<td class='tab-K1-1-o'>ungedeckt</td>             \n")
            .append("<td class='tab-K1-1-o'>&nbsp;Cashflow&nbsp;€</td> \n")
            .append("<td class='tab-K1-1-o'>&nbsp;Barwert&nbsp;€</td>  \n\n");

            html.append("<tr>");

            // Row 0 is written only when there is a lead time. When Vorlaufzeit is 0, the payout
            // loop below writes month 0 instead, as a yearly row with all columns filled.
            if (0 != DarlehenDialog.Vorlaufzeit) {         // Zeile 0 nur bei Vorlaufzeit

                // Row 0 uses the yearly style tab-T1-1 and shows both Tabelle rates with five
                // decimals and no unit, the covered rate in bold.
                html.append("<tr> <td class='tab-T1-1'>&nbsp;<b>").append("0").append("</b></td>")
                    .append("<td class='tab-T1-1'><nobr><b>&nbsp;")       
                    .append(FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(0).get(0), 5, ""))
                    .append("</b></nobr></td>")

                    .append("<td class='tab-T1-1'><nobr>&nbsp;")
                    .append(FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(0).get(1), 5, ""))
                    .append("</nobr></td>");

                // Leere Zellen für die mittleren Spalten der Tabelle einfügen

                for (int n = 0; n < 6; n++){   
                    // The six empty cells fill table columns 4 to 9, so the cash flow lands in
                    // column 10 under the Cashflow header. With the final empty cell, the row has
                    // the same eleven cells as the payout rows, which keeps the script's column
                    // marking aligned.
                    html.append("<td class='tab-T1-1'></td>");
                }

                // Cashflow vor Auszahlung
                html.append("<td class='tab-T1-1'><nobr><b>&nbsp;")
                .append(FormatUtils.Euro((Double) ZinsstrukturDaten.Tabelle.get(0).get(8),true)).append("</b></nobr></td>");
                // The trailing empty cell sits under the Barwert column. For month 0 only Tabelle
                // column 8 is shown, passed to Euro with the flag true as in every other euro cell
                // of the plan.
                html.append("<td class='tab-T1-1'></td></tr>\n");
            }

            // für jeden Monat ---------------------------------------------------------------------------------------------------------
            int i = 0;
            // Reset before the monthly rows. Because each ordinary row toggles before writing,
            // month 1 gets tab-D-bg2, month 2 tab-D-bg1, and so on.
            backColor = "1";
            
            // Lead-time months 1 to Vorlaufzeit - 1 show only the two rates; the eight euro
            // columns stay empty. With Vorlaufzeit 0 or 1 the loop body never runs.
            for (i = 1; i < DarlehenDialog.Vorlaufzeit; i++) {            	// Zinsstruktur für die Vorlaufmonate
            	
                // Every twelfth month is a yearly row in tab-T1-1 with month and covered rate in
                // bold. Yearly rows do not toggle backColor, so the ordinary rows around them
                // still alternate. Counting from the reset above: month 11 gets bg2, month 12 is
                // yearly, month 13 gets bg1.
                if ((i%12) == 0) {											// alle 12 Monate
                	  
                    // In yearly rows only the month and the covered rate are bold; the uncovered
                    // rate keeps normal weight.
                    html.append("<td class='tab-T1-1'>&nbsp;<b>").append(i).append("</b></td>")
                        .append("<td class='tab-T1-1'><nobr><b>&nbsp;")
                        .append(FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(i).get(0), 5, "")).append("</b></td>")

                        .append("<td class='tab-T1-1'><nobr>&nbsp;")
                        .append(FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(i).get(1), 5, "")).append("</td>");

                    // Leere Zellen für die fehlenden Spalten der Tabelle einfügen

                    for (int n = 0; n < 8; n++){   
                    	// These cells fill table columns 4 to 11 so the yearly row also has eleven
                    	// cells.
                    	html.append("<td class='tab-T1-1'></td>"); // 8 freie leere Zellen
                    } 
                          
                } else {
                	
                    // This is the only place in the lead-time loop that changes backColor, and it
                    // runs only for ordinary months.
                    backColor = "1".equals(backColor) ? "2" : "1";
                    // The month number, both rates and the eight empty cells all take the same
                    // tab-D-bg class, so the whole row shares one background.
                    html.append("<td class='tab-D-bg").append(backColor).append("'>&nbsp;").append(i).append("</td>")

                        // Zinssatz aus Struktur-Tabelle
                        .append("<td class='tab-D-bg").append(backColor).append("'><nobr>&nbsp;")
                        .append(FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(i).get(0), 5, "")).append("</td>")
                       
                        // Zinssatz des Refi-Modells zeigen
                        .append("<td class='tab-D-bg").append(backColor).append("'><nobr>&nbsp;")
                        .append(FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(i).get(1), 5, "")).append("</td>");

                    // Leere Zellen für die fehlenden Spalten der Tabelle einfügen

                    for (int n = 0; n < 8; n++){   
                        // Same eleven-cell layout as the yearly branch, only with the alternating
                        // class.
                        html.append("<td class='tab-D-bg").append(backColor).append("'></td>"); // 8 freie leere Zellen
                     }
                } 
                
                // Each lead-time row is closed here, whichever branch wrote its cells.
                html.append("</tr>\n");      

            } // ende Vorlaufzeitpunkte

            // Monate ab Auszahlung bis vor Zinsbindungsende
            
            for (i = DarlehenDialog.Vorlaufzeit; i < DarlehenDialog.Zinsbindungsdauer; i++) {
                	
                // Months from Vorlaufzeit up to Zinsbindungsdauer - 1 show all ten Tabelle
                // columns. Month Zinsbindungsdauer is left out here because the closing row below
                // writes it in its own style. Tabelle row i holds month i, so Tabelle needs at
                // least Zinsbindungsdauer + 1 rows.
                if ((i % 12) == 0) {																	// alle 12 Monate

                    // Yearly rows again use tab-T1-1 without toggling backColor, so the
                    // alternation continues from where the lead-time loop stopped.
                    html.append("<td class='tab-T1-1'>&nbsp;<b>").append(i).append("</b></td>")

                        .append("<td class='tab-T1-1'><nobr><b>&nbsp;")
                        .append(FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(i).get(0), 5, "")).append("</b></td>")
                        .append("<td class='tab-T1-1'><nobr>&nbsp;")
                        .append(FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(i).get(1), 5, "")).append("</td>");

                    // Zahlenspalten einfügen

                    for (int n = 2; n < 10; n++){   
                        // Tabelle columns 2 to 9 are cast to Double and written as euro amounts
                        // into table columns 4 to 11. An element of another type throws
                        // ClassCastException, and the catch then returns the page built so far.
                        html.append("<td class='tab-T1-1'><nobr>&nbsp;")
                        .append(FormatUtils.Euro((Double) ZinsstrukturDaten.Tabelle.get(i).get(n), true)).append("</td>");
                    } 

                } else {

                    // Continues the toggle sequence of the lead-time loop, since backColor is not
                    // reset between the two loops.
                    backColor = "1".equals(backColor) ? "2" : "1";
                    html.append("<td class='tab-D-bg").append(backColor).append("'>&nbsp;").append(i).append("</td>")

                        .append("<td class='tab-D-bg").append(backColor).append("'><nobr>&nbsp;")
                        .append(FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(i).get(0), 5, "")).append("</td>")

                        .append("<td class='tab-D-bg").append(backColor).append("'><nobr>&nbsp;")
                        .append(FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(i).get(1), 5, "")).append("</td>");

                    // Spalten mit Daten füllen

                    for (int n = 2; n < 10; n++){   
                    	// The same eight euro columns as in yearly rows, here with the alternating
                    	// background.
                    	html.append("<td class='tab-D-bg").append(backColor).append("'><nobr>&nbsp;")
                        .append(FormatUtils.Euro((Double) ZinsstrukturDaten.Tabelle.get(i).get(n), true)).append("</td>");
                    } 
                        
                } 
                // Closes the month row. The loop stops before Zinsbindungsdauer, so the closing
                // row below does not repeat a month.
                html.append("</tr>\n");
            }
                
            // Schlusszeile am Zinsbindungsende ---------------------------------------------------------------------------------------------------------------------------------------    
    	    
            html.append("<td class='tab-Z1-1'>&nbsp;<b>").append(DarlehenDialog.Zinsbindungsdauer).append("</b></td>");

            // The closing row for month Zinsbindungsdauer is always tab-Z1-1. Its covered rate is
            // bold only when Zinsbindungsdauer is a multiple of 12: bold for 120, normal for 114.
            if ((DarlehenDialog.Zinsbindungsdauer % 12) == 0) {

                html.append("<td class='tab-Z1-1'><nobr><b>&nbsp;")
                     .append(FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(DarlehenDialog.Zinsbindungsdauer).get(0), 5, ""))
                     .append("</b></td>");
        
            } else {
        	
                html.append("<td class='tab-Z1-1'><nobr>&nbsp;")
                    .append(FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(DarlehenDialog.Zinsbindungsdauer).get(0), 5, ""))
                    .append("</td>");
        	
            }

            // The uncovered rate follows, then the total remaining capital from Tabelle column 2,
            // which is the only bold euro value of the closing row.
            html.append( "<td class='tab-Z1-1'><nobr>&nbsp;")
                .append(FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(DarlehenDialog.Zinsbindungsdauer).get(1), 5, ""))
                .append("</td>");

            // Restkapital gesamt
            
            html.append("<td class='tab-Z1-1'><nobr>&nbsp;<b>")
                .append(FormatUtils.Euro((Double) ZinsstrukturDaten.Tabelle.get(DarlehenDialog.Zinsbindungsdauer).get(2), true))
                .append("</b></td>");
                               
            // restliche Spalten ------------------------------------------------------------
            
            for (int n = 3; n < 10; n++){   
                // Tabelle columns 3 to 9 complete the closing row in the same table columns as the
                // monthly rows.
                html.append("<td class='tab-Z1-1'><nobr>&nbsp;")
                    .append(FormatUtils.Euro((Double) ZinsstrukturDaten.Tabelle.get(DarlehenDialog.Zinsbindungsdauer).get(n), true))
                    .append("</td>");
            }
                	
            // After the table come the shared footer, the plan script and the body and html
            // closing tags that getKopf left open. The script waits for DOMContentLoaded before it
            // looks up the tables.
            html.append("</tr>\n\n")
        
            .append("</table>")

            .append("<p>\n\n")

            .append(getFusszeile())
            .append(javascriptErgebnisse())	
            .append("\n</body>\n\n</html>\n");
            
            // Returns the complete page.
            return html.toString();

        } catch (Exception e) {
            // If any step above throws, the page ends wherever html stopped growing and lacks
            // everything that would have followed, including the closing tags.
            return  html.toString();  // Rückgabe des bisher aufgebauten Contents
        }
    }

    
     /**********************************************************************************************
      * 
      * Ergebnisse der Zinsstruktur anzeigen
      *
      **********************************************************************************************/

     protected static String htmlZinsStrukturAnzeige() {

         // Unlike htmlErgebnisAnzeige, this method copies the head into html right away. A failure
         // in a later table therefore still returns a page with its head.
         StringBuilder htmlKopf = new StringBuilder();
         StringBuilder html = new StringBuilder();
         // Starts empty, so the first toggle in the structure table yields "1". It is not reset
         // before the interpolated table, whose colors continue from the last structure row.
         String backColor = "";

         try {
             
             // The left title is passed with its own markup; the right title is fixed text.
             htmlKopf.append(getKopf(    
                     "Zinsstruktur",               
            		 "<nobr><font color= 'DimGray'><b>" + "Zinsstruktur" + "</font>",
            		 "BankProfit \ud83d\udcb6"
             ));

   
            // The info paragraph after the head counts daily values as the size of
            // ZinsstrukturTabelle row 1 minus one, because data rows keep their label in column 0
            // and their values from column 1 on. A row 1 with six entries reports 5 daily values.
            html.append(htmlKopf);

             // Zinsstruktur ---------------------------------------
            html.append("<br><nobr><p style=\"font-family: Arial, Helvetica, sans-serif; font-size: 14px;\">")
                .append(Integer.toString(ZinsstrukturDaten.ZinsstrukturTabelle.get(1).size()-1))
                .append("</b> Tageswerte <b>Deutsche Bundesbank </b><br>\n")	// Info mit Anzahl der vorhandenen Tageswerte

                .append("verfügbare Datenbasis <b>")
                .append(ZinsstrukturDaten.ZinsstrukturAbDatum)           
                .append("</b> - <b>")
                .append(ZinsstrukturDaten.ZinsstrukturBisDatum).append("</b><br>\n") // Anfang und Ende des vorhandenen Datenbereichs

                .append("<nobr>für die Berechnungen benutzte <font color= #444444><b>Tageswerte</b></font> vom <font color= #444444><b>") 
                .append(DateFunctions.DateStrWithWeekday(ZinsstrukturDaten.ZinsstrukturDatum)) // das benutzte Datum der Zinsstruktur
                .append("</b></font></nobr><br><br>\n")

                .append("<font color= #444444><b>Datum Angebot</b></font>: <font color= #444444><b>")
                .append(DateFunctions.DateStrWithWeekday(DarlehenDialog.DatumAngebot))
                .append("</b></font><br>\n\n");

             // horizontale Darstellung---------------------------- 
            int markierteSpalte = 2; // Start mit 2. Spalte
            // markierteSpalte starts at 2 and is replaced by the index of a header cell equal to
            // ZinsstrukturDatum. If no header cell matches, the data cells in column 2 are still
            // printed in bold.
            html.append("<table class='tg'>\n<tr>\n");

            // Sicherstellen, dass die Tabelle und Zeilen korrekt initialisiert wurden
            if (!ZinsstrukturDaten.ZinsstrukturTabelle.isEmpty() && ZinsstrukturDaten.ZinsstrukturTabelle.get(1) != null) {

                // Rows 0 and 1 of ZinsstrukturTabelle are header rows: row 0 uses tab-K1-1-u and
                // row 1 tab-K1-1-m. The click script ignores both because their classes contain
                // tab-K.
                for (int k = 0; k < 2; k++) {

                    List<String> Kopfzeile = ZinsstrukturDaten.ZinsstrukturTabelle.get(k);
                    // Every header cell is written, column 0 included, so header index i lines up
                    // with data cell i in the rows below.
                    for (int i = 0; i < Kopfzeile.size(); i++) {

                        // Spalte mit dem benutzten ZinsstrukturDatum fett markieren und merken
                        if (Objects.equals(Kopfzeile.get(i), ZinsstrukturDaten.ZinsstrukturDatum)) {

                            // The index is read by the data loop, which bolds the cell at the same
                            // position. Since k runs over both header rows, a match in row 1
                            // replaces one found in row 0, and within a row the last match wins.
                            markierteSpalte = i;
                            if (k == 0) {       
                                html.append("<td class='tab-K1-1-u'>&nbsp;<b>").append(Kopfzeile.get(i)).append("</b></td>\n");
                            } else {
                                html.append("<td class='tab-K1-1-m'>&nbsp;<b>").append(Kopfzeile.get(i)).append("</b></td>\n"); 
                            }
                        }  else if(k==0) {
                            html.append("<td class='tab-K1-1-u'>&nbsp;").append(Kopfzeile.get(i)).append("</td>\n");
                        } else {
                            html.append("<td class='tab-K1-1-m'>&nbsp;").append(Kopfzeile.get(i)).append("</td>\n");
                        }
                    }

                    html.append("</tr><tr>\n");
                }

                List<String> Zeile = null;

                // Data rows start at index 2, after the two header rows. Column 0 is written as
                // stored; columns 1 onward go through FormatUtils.Prozent with four decimals and a
                // space as suffix.
                for (int z = 2; z < ZinsstrukturDaten.ZinsstrukturTabelle.size(); z++) {
                
                    // Toggles before use, so with backColor starting empty the first data row gets
                    // tab-D-bg1 and the second tab-D-bg2.
                    backColor = "1".equals(backColor) ? "2" : "1";
                    Zeile = ZinsstrukturDaten.ZinsstrukturTabelle.get(z);
                    html.append("<tr>\n" + "<td class='tab-D-bg").append(backColor).append("'><nobr>&nbsp;").append(Zeile.get(0)).append("</td>\n");
                    for (int i = 1; i < Zeile.size(); i++) {
                            // Only the column remembered from the header gets dark gray bold text;
                            // its background class is the same as the rest of the row.
                            if (i == markierteSpalte) {     // markierte Spalte fett
                                html.append("<td class='tab-D-bg").append(backColor).append("'><nobr>&nbsp;")
                                .append("<font color= '#444444'><b>").append(FormatUtils.Prozent(Zeile.get(i), 4, " ")).append("</b></font></td>\n");
                            }else {
                                html.append("<td class='tab-D-bg").append(backColor).append("'><nobr>&nbsp;").append(FormatUtils.Prozent(Zeile.get(i), 4, " ")).append("</td>\n");
                            }
                   } // für i 1 bis Zeile.size()
                    html.append("</tr>\n");
                } // für z 2 bis
                html.append("\n");
            } // ende Sicherstellen

            // Link und Hinweis zum interpolierten Vektor

            String urlZinssätze = "https://www.bundesbank.de/de/statistiken/zeitreihen-datenbanken/datenkorb/743362!submitdataBasket?mode=its&its_fileFormat=csv&its_csvFormat=en&its_currency=default&its_dateFormat=dateOfDay&tsId=BBK01.ST0304&tsId=BBIG1.D.D0.EUR.MMKT.EURIBOR.M01.BID._Z&tsId=BBIG1.D.D0.EUR.MMKT.EURIBOR.M03.BID._Z&tsId=BBIG1.D.D0.EUR.MMKT.EURIBOR.M06.BID._Z&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R01XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R02XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R03XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R04XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R05XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R06XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R07XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R08XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R09XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R10XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R11XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R12XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R13XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R14XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R15XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R16XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R17XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R18XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R19XX.R.A.A._Z._Z.A&tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R20XX.R.A.A._Z._Z.A&tsIdToAdd=&databasketActionUpdate=Auswahl+aktualisieren";

            // Closes the structure table, then links to the fixed urlZinssätze query. It then
            // opens the two-column table of interpolated rates, headed with the same
            // ZinsstrukturDatum as the bold column above.
            html.append("</table>\n\n")

               .append("<p style=\"font-size: 14px; line-height: normal;\"><nobr><a href=")
               .append(urlZinssätze).append(">")		
               .append("<nobr><span>Geldmarkt-</b> und <b>Zerobond-Renditen</b> der Deutschen Bundesbank</a><br><br>\n") 

               .append("<span style=\"font-size: 1.2em;\">vollständig <b>interpolierte Zinsstruktur</b><br>vom ")
               .append(DateFunctions.DateStrWithWeekday(ZinsstrukturDaten.ZinsstrukturDatum)).append("</span></nobr></p><p>\n\n")	// mit dem gleichen ZinsstrukturDatum

               .append("<table class='tg'>\n\n")
               .append("<tr><td class='tab-K1-1-u'>&nbsp;Monat&nbsp;</td> <td class='tab-K1-1-u'>&nbsp;Zinssatz % p.a.&nbsp;</td></tr>\n");

            int i = 0;

            // Für alle Monate der interpolierten Zinsstruktur eine Tabellenzeile einfügen
    	
            String cssStyleZelle = "";															// CSS-Definition für die Tabellenzelle

            // One row is written per entry of interpolierteZinssätze. List index i is the month
            // number shown in the first cell, starting at month 0.
            for (i = 0; i < ZinsstrukturDaten.interpolierteZinssätze.size(); i++) {

                // Stützstellen (Monat 1, 3, 6 und volle Jahre) hervorheben, sonst wechselnder Hintergrund
                backColor = "1".equals(backColor) ? "2" : "1";
                // Months 1, 3 and 6 and every multiple of 12, month 0 included, are support points
                // in tab-Z1-1; all other months alternate. backColor toggles on every pass,
                // support points included. markiereZinssätze tests the same set for the CSV, so
                // both must change together. Example: months 0, 1, 3, 6, 12 and 24 are support
                // points; 2, 7 and 18 alternate.
                cssStyleZelle = "<td class='"+ ( (i%12 != 0 && i != 1 && i != 3 && i != 6) ? 
                        "tab-D-bg" + backColor + "'> &nbsp;" : "tab-Z1-1'>" );
            
                // Both cells of a row share the style string, so a support point is highlighted in
                // its month cell and its rate cell.
                html.append("<tr>").append(cssStyleZelle).append(i).append("&nbsp;</td>").append(cssStyleZelle)
                    .append(FormatUtils.Prozent(ZinsstrukturDaten.interpolierteZinssätze.get(i), 5, "")).append("&nbsp;</td></tr>\n");

            }



            // This page gets the term-structure script, not the plan script. That script reacts in
            // every tg table here but marks columns only in the first one, the structure table.
            html.append("</table>\n\n") 			// Ende der Tabelle
                .append("<p>\n")
                .append(getFusszeile()).append(javascriptZinsstruktur()).append("\n</body>\n\n</html>\n");

            return html.toString();

         } catch (Exception e) {
            // Because the head entered html before the first table, a failure still returns at
            // least the head and whatever tables were already written.
            return html.toString();  // Rückgabe des bisher aufgebauten Contents
         }
                    
    }
    

  /**
   * 
   *   JavaScript für dynamische Zeilen- und Spaltenmarkierung im Kontoplan
   *           
   *   Das Skript sucht die Tabelle mit dem Spaltentitel 'ZerobondSatz' (sonst die letzte Tabelle)
   *   und markiert nach Antippen einer Datenzelle deren Zeile und Spalte; erneutes Antippen hebt die Markierung auf.
   */

  private static StringBuilder javascriptErgebnisse() {
   
      // The capacity is preset because the script text is long; this only avoids regrowing the
      // builder.
      StringBuilder stringBuilder = new StringBuilder(8000); 
     
      // The script binds one click handler to the tg table whose text contains ZerobondSatz, which
      // is the plan table, and falls back to the last tg table. Clicks in rows containing a header
      // class are ignored. Every accepted click first clears all marks. A click on a new cell then
      // marks its row with active-row and its column in every non-header row with active-column. A
      // second click on the same cell leaves everything cleared. Both class names must match the
      // rules in getCSS.
      stringBuilder.append("\n")
        .append("<!-------------------------------------------------------------------------------------------->\n")
        .append("<!-- Skript für ein dynamisches Zeilen- und Spalten-Fadenkreuz mit Fokus-Wechsel -->\n")
        .append("<script>\n")
        .append("    document.addEventListener('DOMContentLoaded', () => {\n")
        .append("        // Gezielt die Tabelle 'KontoPlan Darlehen' identifizieren (anhand des Spaltentitels 'ZerobondSatz')\n")
        .append("        const tables = Array.from(document.querySelectorAll('table.tg'));\n")
        .append("        const table = tables.find(t => t.textContent.includes('ZerobondSatz')) || tables[tables.length - 1];\n")
        .append("        if (!table) return;\n")
        .append("\n")
        .append("        let activeCell = null;\n")
        .append("\n")
        .append("        table.addEventListener('click', (e) => {\n")
        .append("            const clickedCell = e.target.closest('td');\n")
        .append("            if (!clickedCell) return;\n")
        .append("\n")
        .append("            const currentRow = clickedCell.closest('tr');\n")
        .append("            // Klicks in den Kopfzeilen komplett ignorieren\n")
        .append("            if (!currentRow || currentRow.querySelector('.tab-K1-1-u, .tab-K1-1-o, .tab-K1-1-m, .tab-K1-1')) return;\n")
        .append("\n")
        .append("            e.stopPropagation();\n")
        .append("\n")
        .append("            const colIndex = clickedCell.cellIndex;\n")
        .append("            const isSameCell = (clickedCell === activeCell);\n")
        .append("\n")
        .append("            // 1. Alle vorherigen Markierungen in der Tabelle zurücksetzen\n")
        .append("            table.querySelectorAll('tr.active-row').forEach(r => r.classList.remove('active-row'));\n")
        .append("            table.querySelectorAll('td.active-column').forEach(td => td.classList.remove('active-column'));\n")
        .append("\n")
        .append("            // 2. Markieren oder Toggle-Verhalten ausführen\n")
        .append("            if (!isSameCell) {\n")
        .append("                // Aktuelle Zeile markieren\n")
        .append("                currentRow.classList.add('active-row');\n")
        .append("                \n")
        .append("                // Komplette Spalte NUR in den Datenzeilen markieren (Kopfzeilen ausklammern)\n")
        .append("                table.querySelectorAll('tr').forEach(row => {\n")
        .append("                    const isHeader = row.querySelector('.tab-K1-1-u, .tab-K1-1-o, .tab-K1-1-m, .tab-K1-1');\n")
        .append("                    if (!isHeader && row.cells[colIndex]) {\n")
        .append("                        row.cells[colIndex].classList.add('active-column');\n")
        .append("                    }\n")
        .append("                });\n")
        .append("                activeCell = clickedCell;\n")
        .append("            } else {\n")
        .append("                // Erneuter Klick auf dieselbe Zelle: Toggle (Farben werden zurückgesetzt)\n")
        .append("                activeCell = null;\n")
        .append("            }\n")
        .append("        });\n")
        .append("    });\n")
        .append("</script>\n")
        .append("<!-------------------------------------------------------------------------------------------->\n")
      ;
        
      // Returned as a builder so htmlErgebnisAnzeige can append it directly after the footer.
      return stringBuilder;
           
  }
    

  
  /****************************************************************************************************************
   * 
   * CSV-Inhalt mit den Ergebnissen der Zinsstruktur
   *
   ****************************************************************************************************************/

  protected static String csvZinsStrukturAnzeige() {
	  
	  // One writer collects the first section. Its content is saved, the writer is reset, and the
	  // same writer is reused for the second section below.
	  CSV csv = new CSV();
	  
	try {
        
        // The leading lines mirror the info paragraph of the HTML page, including the count of
        // daily values as row 1 of ZinsstrukturTabelle minus one.
        csv.writelnCSV(null,"Zinsstruktur EvveVik") 	
           .writelnCSV(Integer.toString(ZinsstrukturDaten.ZinsstrukturTabelle.get(1).size()-1) + " Tageswerte Deutsche Bundesbank") 
        
           .writelnCSV("verfügbare Datenbasis ",ZinsstrukturDaten.ZinsstrukturAbDatum + " - " + ZinsstrukturDaten.ZinsstrukturBisDatum)	// Anfang und Ende des vorhandenen Datenbereichs
           .writelnCSV("für die Berechnungen benutzte Tageswerte vom "+ DateFunctions.DateStrWithWeekday(ZinsstrukturDaten.ZinsstrukturDatum) + "\n")	// das benutzte Datum der Zinsstruktur 
           .writelnCSV("Datum Angebot: ", DateFunctions.DateStrWithWeekday(DarlehenDialog.DatumAngebot), "\n");
           
           // Zinsstruktur, erster Abschnitt (horizontal) --------------------------------------------------------------------------------

            if (!ZinsstrukturDaten.ZinsstrukturTabelle.isEmpty() && ZinsstrukturDaten.ZinsstrukturTabelle.get(1) != null) {
                // Header row 0 is written as is, while every cell of header row 1, including its
                // first cell, goes through DateStrWithWeekday.
                for (int k = 0; k < 2; k++) {                   
                    List<String> Kopfzeile = ZinsstrukturDaten.ZinsstrukturTabelle.get(k);         
                    for (String s : Kopfzeile) {
                        if(k==0){                   
                            csv.writeCSV(s,null);
                        }else {
                            csv.writeCSV(DateFunctions.DateStrWithWeekday(s),null);
                        }
                    }
                    // Ends each header row after its cells.
                    csv.writelnCSV();
                }
            // A blank line follows the two header rows; it is written only when the header block
            // itself was written.
            csv.writelnCSV();
            }
            

            // Datenzeilen der Zinsstruktur ----------------------------------------------------------------------------
  
            if (!ZinsstrukturDaten.ZinsstrukturTabelle.isEmpty() && ZinsstrukturDaten.ZinsstrukturTabelle.get(1) != null) {
                // Data rows repeat the HTML formatting: column 0 as stored, and every later column
                // as a percentage with four decimals and a space suffix. There is no marking of
                // the chosen date column.
                List<String> Zeile = null;
                for (int z = 2; z < ZinsstrukturDaten.ZinsstrukturTabelle.size(); z++) {
                    Zeile = ZinsstrukturDaten.ZinsstrukturTabelle.get(z);
                    csv.writeCSV(Zeile.get(0),null);
                    for (int i = 1; i < Zeile.size(); i++) {                  
                        csv.writeCSV(FormatUtils.Prozent(Zeile.get(i), 4, " "),null);                       
                    }
                    csv.writelnCSV();
                }
             // A blank line separates the data rows from the footer that follows.
             csv.writelnCSV();
            } // Zinsstruktur - Ende der Tabelle             
                
            
            // Fußzeile als Zwischenschritt anhängen
            String csvString = csv.getCurrentCsvContent() + csvFußzeile();
            
            // Inhalt leeren, der bisherige Inhalt steckt in csvString
            csv.resetCsvContent();
            
            // interpolierte Zinsstruktur als 2. Abschnittstabelle erstellen ----------------------------------------------------------------------
            
            csv.writelnCSV("\n\n", "vollständig interpolierte Zinsstruktur:", "\n");	    
	     
            // Kopfzeile für die Zinsstruktur-Tabelle __________________________________________________________
            
            csv.writelnCSV("Monat","Zinssatz");
            
            // Zinssätze mit Markierung (Stützstelle oder interpoliert)
            
            for (int i = 0; i < ZinsstrukturDaten.interpolierteZinssätze.size(); i++) {         
                // Each line has the month, the rate from interpolierteZinssätze as stored without
                // FormatUtils.Prozent, and the marker from markiereZinssätze. Month 6 gets "*";
                // month 7 gets "·".
                csv.writelnCSV(i,ZinsstrukturDaten.interpolierteZinssätze.get(i),markiereZinssätze(i));
            }
            
            // The two legend lines explain the markers. The null cells before each explanation put
            // it in the third position, where the markers stand in the rate lines.
            csv.writelnCSV("\n",null,"*  Zinssatz Deutsche Bundesbank"); 
            csv.writelnCSV(null,null,"·  interpolierter Zinssatz");
	    
           // At this point the writer holds only the second section, because the first section and
           // the footer were saved in csvString before the reset.
           String result = csv.getCurrentCsvContent();
           
           // Abschnitt mit Fußzeile voranstellen
           result = csvString + result;
           
           // The returned text runs: first section, footer, then the interpolated rates with their
           // legend.
           return result;
           
        }catch (Exception e) {
	// The fallback returns only what the writer holds now. Before the reset that is the partial
	// first section. After the reset it is the partial second section, without the first section
	// and footer saved in csvString.
	return csv.getCurrentCsvContent();  // Rückgabe des bisher aufgebauten CSV-Strings
        } 
    }
    

    /**************************************************************************************************
     * 
     *          JavaScript für dynamische Zeilen- und Spaltenmarkierung
     *          in beiden Tabellen unabhängig voneinander
     *          
     **************************************************************************************************/

   
    private static StringBuilder javascriptZinsstruktur() {

        // Unlike javascriptErgebnisse, this builder carries its own style block with active-row
        // and active-col rules next to the script. The '*' selectors also recolor nested tags such
        // as b and font inside a marked cell.
        StringBuilder stringBuilder = new StringBuilder();

        // A handler is attached to every tg table; tableIndex 0 is the first one, the structure
        // table. Cells whose class contains tab-K are ignored. Each click clears marks in all
        // tables, so the page holds at most one marked row, plus one column with its header cells
        // in table 0. isActive decides the toggle. In table 0, a second click on the same cell
        // clears, while another cell of the marked row moves the column mark. In other tables, any
        // cell of the marked row clears.
        stringBuilder.append("\n<!-- JavaScript & CSS für interaktives Markieren in beiden Tabellen -->\n")
        .append("<style>\n")
        .append("    /* CSS für dunklen Hintergrund und weiße Schrift bei aktiver Zeile/Spalte */\n")
        .append("    /* Das '*' stellt sicher, dass auch fettgedruckte/verschachtelte Texte (z.B. Spalte 1) weiß werden */\n")
        .append("    table.tg tr.active-row,\n")
        .append("    table.tg tr.active-row td,\n")
        .append("    table.tg tr.active-row th,\n")
        .append("    table.tg tr.active-row *,\n")
        .append("    table.tg td.active-col,\n")
        .append("    table.tg th.active-col,\n")
        .append("    table.tg td.active-col *,\n")
        .append("    table.tg th.active-col * {\n")
        .append("        background-color: #222222 !important;\n")
        .append("        color: #ffffff !important;\n")
        .append("    }\n")
        .append("</style>\n")
        .append("<script>\n")
        .append("document.addEventListener('DOMContentLoaded', function() {\n")
        .append("    var tables = document.querySelectorAll('table.tg');\n")
        .append("    tables.forEach(function(table, tableIndex) {\n")
        .append("        table.addEventListener('click', function(e) {\n")
        .append("            // Angeklickte Zelle (td oder th) ermitteln\n")
        .append("            var cell = e.target.closest('td, th');\n")
        .append("            if (!cell) return;\n")
        .append("\n")
        .append("            // Tabellenüberschriften mit 'tab-K' ignorieren\n")
        .append("            if (cell.className && cell.className.indexOf('tab-K') !== -1) {\n")
        .append("                return;\n")
        .append("            }\n")
        .append("\n")
        .append("            var row = cell.closest('tr');\n")
        .append("            if (!row) return;\n")
        .append("\n")
        .append("            var cellIndex = cell.cellIndex;\n")
        .append("            if (cellIndex === undefined) return;\n")
        .append("\n")
        .append("            var isActive = row.classList.contains('active-row') && (tableIndex !== 0 || cell.classList.contains('active-col'));\n")
        .append("\n")
        .append("            // Alle bestehenden Markierungen in ALLEN Tabellen zurücksetzen\n")
        .append("            document.querySelectorAll('table.tg tr.active-row').forEach(function(r) {\n")
        .append("                r.classList.remove('active-row');\n")
        .append("            });\n")
        .append("            document.querySelectorAll('table.tg td.active-col, table.tg th.active-col').forEach(function(c) {\n")
        .append("                c.classList.remove('active-col');\n")
        .append("            });\n")
        .append("\n")
        .append("            // Falls nicht bereits aktiv, Markierung setzen (Toggle-Verhalten)\n")
        .append("            if (!isActive) {\n")
        .append("                row.classList.add('active-row');\n")
        .append("\n")
        .append("                // Nur bei der 1. (oberen) Tabelle zusätzlich die gesamte Spalte inklusive Titelzeilen markieren\n")
        .append("                if (tableIndex === 0) {\n")
        .append("                    table.querySelectorAll('tr').forEach(function(r) {\n")
        .append("                        if (r.cells[cellIndex]) {\n")
        .append("                            r.cells[cellIndex].classList.add('active-col');\n")
        .append("                        }\n")
        .append("                    });\n")
        .append("                }\n")
        .append("            }\n")
        .append("        });\n")
        .append("    });\n")
        .append("});\n")
        .append("</script>\n");


            
        // Returned as a builder so htmlZinsStrukturAnzeige can append it directly after the
        // footer.
        return stringBuilder;
            
    }
    

     /************************************************************************************************/
     /*                  Hilfsfunktionen                                                             */
     /************************************************************************************************/

    public static String markiereZinssätze(int index) {
        // Applies the same test that htmlZinsStrukturAnzeige writes out for its highlighted rows.
        // Months 0, 1, 3, 6 and every multiple of 12 return "*"; all other months return "·".
        // Example: 24 gives "*", 25 gives "·". The legend lines in csvZinsStrukturAnzeige describe
        // these two markers.
        return (index % 12 != 0 && index != 1 && index != 3 && index != 6) ? "·" : "*";
    }

    /**
     * When useWochentag is true, the first two characters of the short German weekday name are
     * placed before the date. The only call shown passes false and leaves the weekday to
     * DateStrWithWeekday.
     */
    private static String TodayFormat(String formatPattern, boolean useWochentag ) {
        // Aktuelles Datum und Uhrzeit holen
        ZonedDateTime now = ZonedDateTime.now();
        // Datum nach dem Format formatieren
        String formattedDate = now.format(DateTimeFormatter.ofPattern(formatPattern));
        // Wochentag voranstellen, wenn useWochentag true ist
        return useWochentag ?
        now.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.GERMAN).substring(0, 2) + " " + formattedDate :
        formattedDate;
    }
       
    /**
     * Builds the CSV footer in its own writer and returns it as text for the callers to append; it
     * opens with a blank line. Unlike the HTML footer, the expiry date goes through
     * DateStrWithWeekday and the file name has no .html suffix. The fallback name for a null or
     * empty NameBerechnung is the same as in the HTML footer.
     */
    private static String csvFußzeile() {
        CSV csv = new CSV();
        // The creation stamp is split over two cells. The date comes from TodayFormat with
        // dd.MM.yyyy, so day and month always have two digits. The time is formatted H:mm:ss.
        csv.writelnCSV()
            .writelnCSV("Lizenznehmer: ", null, EvveVik.APP_USER)
            .writelnCSV("Lizenz-Status: ", null, EvveVik.APP_LICENCE ? "registriert :-)":"nicht registriert :-(" )
            .writelnCSV("Ablauf-Datum: ", null, DateFunctions.DateStrWithWeekday(EvveVik.LizenzDatum))
            .writelnCSV("Datei: ", null, 
                             ((EvveVik.NameBerechnung == null || EvveVik.NameBerechnung.isEmpty()) ? "EvveVik-Ergebnis" : EvveVik.NameBerechnung))
            .writelnCSV("erstellt am: ", null, DateFunctions.DateStrWithWeekday(TodayFormat("dd.MM.yyyy",false)), DateFunctions.nowFormatted("H:mm:ss"))
            
            .writelnCSV("Android-App: ", null, "EvveVik 1.06", null, "www.author-one.example/bank-profit.html")
            .writelnCSV("(c) ", "2022 - 2026", "Max Mustermann", null, "www.author-one.example")
            .writelnCSV("& ", null, "Dr. Erika Beispiel", null, "www.author-two.example");
        // Only the text leaves this method; the writer is not kept.
        return csv.getCurrentCsvContent();
    }
    
    
    
     /***************************************************************
      * 
      * CSV-Inhalt der Auswertung Darlehen mit Kontoplan
      */

    
    protected static String csvErgebnisAnzeige() {

        // A fresh writer per call collects the whole evaluation before the footer is appended.
        CSV csv = new CSV();

        // Every number written below matches the row number of the same value in
        // htmlErgebnisAnzeige. Amounts use FormatUtils.FormatNumber with two decimals and no unit
        // instead of the euro formatting of the HTML page.
        try {
            
            // Precision is set per row and does not always follow the HTML page. Row 21 has four
            // decimals instead of one, and rows 34 to 38 show percentages with two decimals and a
            // " %" suffix where the page uses four. Rows 31 and 32 pass null as third cell so
            // their rates land in the same column as the percentages of rows 33 to 38. With
            // Zinsbindungsdauer 120 and Vorlaufzeit 12, row 18 reads "Σ 108 Raten" with mtlRate
            // times 108.
            csv.writelnCSV(null,"Auswertung Darlehen ",DarlehenDialog.isProlongation ? "Prolongation" : "Neugeschäft")
               .writelnCSV() 
               .writelnCSV(null,"Basisdaten Darlehen:")
               .writelnCSV(1,"Datum Angebot",(DateFunctions.DateStrWithWeekday(DarlehenDialog.DatumAngebot)))
               .writelnCSV(2,"Monate bis zur Auszahlung",DarlehenDialog.Vorlaufzeit )
               .writelnCSV(3,"Zinsbindung ab Datum Angebot",DarlehenDialog.Zinsbindungsdauer)
               .writelnCSV(4,"Zinsbindungsende",(DateFunctions.DateStrWithWeekday(DateFunctions.DateStrAdd(DarlehenDialog.DatumAngebot, 0, DarlehenDialog.Zinsbindungsdauer, 0, "t.mm.jjjj"))))
               .writelnCSV(5,"Anschaffungskosten",(FormatUtils.FormatNumber(DarlehenDialog.Anschaffungsbetrag, 2,"")))
               .writelnCSV(6,FormatUtils.Prozent(DarlehenDialog.Abschlagsatz, 2, " %")  + " Abschlagsbetrag",(FormatUtils.FormatNumber(DarlehenDialog.Abschlagbetrag, 2,"")))
               .writelnCSV(7,"Beleihungswert",(FormatUtils.FormatNumber(DarlehenDialog.Beleihungswert, 2,"")))
               .writelnCSV(8,"deckungsfähiger Betrag",(FormatUtils.FormatNumber(DarlehenDialog.deckungsfägigerBetrag, 2,"")))
               .writelnCSV(9,"Schulden im Vorrang",(FormatUtils.FormatNumber(DarlehenDialog.SchuldenImVorrang, 2,"")))
               .writelnCSV(10,"Kreditbetrag",(FormatUtils.FormatNumber(DarlehenDialog.Kreditbetrag, 2,"")))
               .writelnCSV(11,"Zinssatz",(FormatUtils.Prozent(DarlehenDialog.Zinssatz,4,""))) 
               .writelnCSV(12,"anfängliche RegelTilgung",(FormatUtils.Prozent(DarlehenDialog.Tilgungssatz, 4,""))) 
               .writelnCSV(13,"zusätzliche SonderTilgung pro Jahr maximal",(FormatUtils.Prozent(DarlehenDialog.zusätzlicheSonderTilgung, 4,"")))
               .writelnCSV(14,"MindestTilgung",(FormatUtils.Prozent(DarlehenDialog.MindestTilgung,4,"")))
               .writelnCSV(15,"HöchstTilgung",(FormatUtils.Prozent(DarlehenDialog.HöchstTilgung, 4,"")))
               .writelnCSV(16,"JahresRate (Annuität)",(FormatUtils.FormatNumber(DarlehenDialog.JahresRate, 2,"")))
               .writelnCSV(17,"monatliche Raten",(FormatUtils.FormatNumber(DarlehenDialog.mtlRate, 2,"")))
               .writelnCSV(18,"Σ " + Integer.toString(DarlehenDialog.Zinsbindungsdauer - DarlehenDialog.Vorlaufzeit) + " Raten", (FormatUtils.FormatNumber(DarlehenDialog.mtlRate * (DarlehenDialog.Zinsbindungsdauer - DarlehenDialog.Vorlaufzeit), 2,"")))
               .writelnCSV(19,"Restschuld",(FormatUtils.FormatNumber(DarlehenDialog.Restschuld, 2, "")))   

               .writelnCSV(20,"Σ Rückzahlungen",(FormatUtils.FormatNumber( DarlehenDialog.mtlRate * (DarlehenDialog.Zinsbindungsdauer - DarlehenDialog.Vorlaufzeit) + DarlehenDialog.Restschuld, 2, "")))
               .writelnCSV(21,"Abschlag Zinssatz",(FormatUtils.Prozent(DarlehenDialog.AbschlagZinssatz, 4, "")))
               .writelnCSV(22," reduzierte monatliche Raten",(FormatUtils.FormatNumber(DarlehenDialog.reduzierteMtlRate, 2, ""))) 
               .writelnCSV(23,"Σ " + Integer.toString(DarlehenDialog.Zinsbindungsdauer - DarlehenDialog.Vorlaufzeit) + " reduzierte Raten", (FormatUtils.FormatNumber(DarlehenDialog.reduzierteMtlRate * (DarlehenDialog.Zinsbindungsdauer - DarlehenDialog.Vorlaufzeit), 2,"")))
               .writelnCSV(24,"Restschuld mit reduzierter Rate",(FormatUtils.FormatNumber(DarlehenDialog.reduzierteRestschuld, 2, "")))
               .writelnCSV(25,"Σ reduzierte Rückzahlungen",(FormatUtils.FormatNumber(DarlehenDialog.reduzierteMtlRate * (DarlehenDialog.Zinsbindungsdauer - DarlehenDialog.Vorlaufzeit) + DarlehenDialog.reduzierteRestschuld, 2, "")))
               .writelnCSV(26,"ersparte Rückzahlungen", (FormatUtils.FormatNumber(DarlehenDialog.ersparteRueckzahlungen, 2, "")))
               .writelnCSV()
               .writelnCSV(null,"Anschlussdarlehen nach Ende Zinsbindung:")
               .writelnCSV(27,"angenommener Folgezins am Zinsbindungsende",(FormatUtils.Prozent(DarlehenDialog.FolgeZins,4,"")))
               .writelnCSV(28,"FolgeRate bei 1 % Tilgung auf Restschuld",(FormatUtils.FormatNumber(DarlehenDialog.FolgeRate, 2,"")))
               .writelnCSV(29,"FolgeRate bei " + FormatUtils.Prozent(DarlehenDialog.Tilgungssatz, 4, " % p.a.") +  " Tilgung auf Anfangsschuld",(FormatUtils.FormatNumber(DarlehenDialog.FolgeRateAnfangsschuld, 2,"")))
               .writelnCSV(30,"Steigerung Rate am Zinsbindungsende",(FormatUtils.Prozent(DarlehenDialog.SteigerungRate, 2,"%")))

               .writelnCSV()
               .writelnCSV()
               .writelnCSV(null,"Margen-Berechnung:")
               .writelnCSV(31,"Effektivzins", null, (FormatUtils.Prozent(DarlehenDialog.EffektivZins,4,"")))
               .writelnCSV(32," - Refinanzierungszins", null,(FormatUtils.Prozent(DarlehenDialog.Einstandssatz,4,"")))
               .writelnCSV(33," = Zinsmarge",(FormatUtils.FormatNumber(DarlehenDialog.MargenBarwert, 2,"")),(FormatUtils.Prozent(DarlehenDialog.MargeProzent,4,"")))
               .writelnCSV(34," - KreditrisikoKosten",(FormatUtils.FormatNumber(DarlehenDialog.KreditRisikoPrämie, 2,"")),(FormatUtils.Prozent(DarlehenDialog.KreditRisikoPrämieProzent,2," %")))
               .writelnCSV(35," - OptionsKosten",(FormatUtils.FormatNumber(DarlehenDialog.OptionsKosten, 2,"")),(FormatUtils.Prozent(DarlehenDialog.OptionsKostenProzent,2," %")))
               .writelnCSV(36," = Deckungsbeitrag vor Kosten Beratung/Verwaltung",(FormatUtils.FormatNumber(DarlehenDialog.DeckungsBeitrag_vorKosten, 2,"")),(FormatUtils.Prozent(DarlehenDialog.DeckungsBeitrag_vorKostenProzent,2," %")))
               .writelnCSV(37," - Σ Kosten für Beratung und Verwaltung",(FormatUtils.FormatNumber(DarlehenDialog.KostenBeratungVerwaltung, 2,"")),(FormatUtils.Prozent(DarlehenDialog.KostenBeratungVerwaltungProzent,2," %")))
               .writelnCSV(38," = Gewinn nach Kosten bis Ende Zinsbindung",(FormatUtils.FormatNumber(DarlehenDialog.Gewinn_nach_Kosten, 2,"")),(FormatUtils.Prozent(DarlehenDialog.Gewinn_nachKostenProzent,2," %")))
               .writelnCSV()
               .writelnCSV()
               .writelnCSV(null,"Kontoplan Darlehen:")
               .writelnCSV()
               .writelnCSV()
                 
               .writelnCSV("nominal ",FormatUtils.Prozent(DarlehenDialog.Zinssatz, 4, " %"), " \u2799 Rendite ",FormatUtils.Prozent(DarlehenDialog.EffektivZins, 4, " %"), " AIBD 30/360 | Zinsmarge= ",FormatUtils.FormatNumber(DarlehenDialog.MargenBarwert, 2,""))

               .writelnCSV()
                 
            // Überschrift des Kontoplans
                 
               .writelnCSV(null,"ZerobondSatz % p.a.",null," Restkapital €",null, " Zins €", null, " Zins + Tilgung €", null, "Einstands-") 
               .writelnCSV("#","gedeckt","ungedeckt", " gesamt"," davon gedeckt", "gedeckt","ungedeckt","gedeckt","ungedeckt", " Cashflow €", "Barwert €");
                  
                   
            // The header lines written above follow the HTML two-row header: each group title sits
            // over the first of its two columns, and "Einstands-" sits over "Cashflow €". Row 0 is
            // written only with a lead time. When Vorlaufzeit is 0, the payout loop writes month 0
            // with all columns.
            if (0 != DarlehenDialog.Vorlaufzeit) { 
                // The line holds month 0, two rates with five decimals, six empty fields for
                // columns 4 to 9, and then Tabelle column 8 in column 10, the cash-flow column.
                csv.writelnCSV(0,
                  (FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(0).get(0), 5, "")),
                  (FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(0).get(1), 5, "")),
                      null,    // null erzeugt ein Leerfeld direkt nach dem Trenner
                      null,
                      null,
                      null,
                      null,
                      null
                    ,( FormatUtils.FormatNumber((Double) ZinsstrukturDaten.Tabelle.get(0).get(8),2,""))
                    ); // Cashflow vor Auszahlung
            } // Ende erste Zeile    

            // Zeilen der Vorlaufzeit
            for (int i = 1;i < DarlehenDialog.Vorlaufzeit;i++) {
                // Lead-time months carry only the month and the two rates, and the line ends after
                // them. Unlike on the HTML page, yearly months are not treated differently.
                csv.writelnCSV(i,
                  (FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(i).get(0), 5, "")),
                  (FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(i).get(1), 5, ""))
                  );
            }
            // Zeilen nach der Vorlaufzeit
            for (int i = DarlehenDialog.Vorlaufzeit; i < DarlehenDialog.Zinsbindungsdauer; i++) {
                    // Payout months up to Zinsbindungsdauer - 1 are written cell by cell and
                    // finished by the bare writelnCSV() after the loop over the euro columns.
                    csv.writeCSV(i,
                        (FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(i).get(0), 5, "")),
                        (FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(i).get(1), 5, "")),
                        (null)
                    );
                    // Tabelle columns 2 to 9 are cast to Double and written with two decimals. A
                    // non-Double element throws, and the catch then returns the plan up to that
                    // month without footer.
                    for (int n = 2; n < 10; n++){   
                        csv.writeCSV(
                            (FormatUtils.FormatNumber((Double) ZinsstrukturDaten.Tabelle.get(i).get(n), 2,""))
                        , null
                        );
                    } 
                    csv.writelnCSV();
            }
            
            // Schlusszeile am Zinsbindungsende
            csv.writeCSV(
                DarlehenDialog.Zinsbindungsdauer ,
                (FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(DarlehenDialog.Zinsbindungsdauer).get(0) ,5,"")),
                    (FormatUtils.Prozent(ZinsstrukturDaten.Tabelle.get(DarlehenDialog.Zinsbindungsdauer).get(1),5,"")), 
                    (FormatUtils.FormatNumber((Double) ZinsstrukturDaten.Tabelle.get(DarlehenDialog.Zinsbindungsdauer).get(2) ,2,"")),
                    null
            );
            
            // restliche Werte der Schlusszeile
            for (int n = 3; n < 10; n++){   
            // These are the closing-row values for columns 3 to 9, after the remaining capital
            // written just above. Tabelle must therefore hold index Zinsbindungsdauer.
            csv.writeCSV(
                (FormatUtils.FormatNumber((Double) ZinsstrukturDaten.Tabelle.get(DarlehenDialog.Zinsbindungsdauer).get(n),2,"")),
                null
            );}

                
            // The first call ends the closing row; the second adds a blank line before the footer.
            csv.writelnCSV()
               .writelnCSV()
               ;

            // Unlike csvZinsStrukturAnzeige, this method appends the footer at the very end.
            return csv.getCurrentCsvContent() + csvFußzeile();
     	   
        }catch (Exception e) {
            // A failure returns the partial content without the footer.
            return csv.getCurrentCsvContent();  // Rückgabe des bisher aufgebauten CSV-Strings
        } 
    }

}
