package evvevik;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ZinsstrukturDaten {
	
	/**
	 * Day without a leading zero, month with two digits, as in "1.04.2020".
	 */
	protected static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("d.MM.yyyy");
	protected static final String	zinsStrukturFilename = "Bundesbank-Zinsstruktur";
	
	public static final int[] BASE_MONTHS = {
		    0, 1, 3, 6, 12, 24, 36, 48, 60, 72, 84, 96,
		    108, 120, 132, 144, 156, 168, 180, 192, 204, 216, 228, 240
		};
	
	protected static final String	minDatumBundesbankZinssaetze = "1.04.2020";		// ab wann Bundesbank-Zinssätze verfügbar?
	
	protected static final List<List<Object>> ListeBundesbankZinssätze = new ArrayList<>();
	protected static List<List<Object>> Tabelle = new ArrayList<>();
	
	protected static boolean	existZinsstrukturDaten = false;
	protected static String		csvBundesbankZinssätze = "";					// complete Zinssätze in CSV
	protected static String		ZinsstrukturAbDatum = "";						// erster Tag der aktuell verfügbaren Zinssätze
	protected static String		ZinsstrukturBisDatum = "";						// letzter Tag der aktuell verfügbaren Zinssätze
	protected static String		ZinsstrukturDatum = "";							// Datum der verwendeten Tagessätze

	protected static List<List<String>> ZinsstrukturTabelle = new ArrayList<>();
	protected static List<String> Tagessätze;
	public static final List<Double> interpolierteZinssätze = new ArrayList<>();// interpolierte Zinssätze für jeden Monat bis 20 Jahre
	protected static Double[] Zerobondsatz = new Double[0];
	protected static final String	minCalcDate = "1.04.2020";
	protected static final String	maxCalcDate = "31.12.2099";
	protected static String 		LinkZinssätze = "";								// Bundesbank Download-Link

	// ==============================================================================
	// berechne interpolierten Zinssatz für einen Monat
	// ==============================================================================
    public static double calculateInterpolatedRate(int month, double[] baseRates) {
        // No rates gives 0 for every month.
        if (baseRates == null || baseRates.length == 0) {
            return 0;
        }

        // Falls Monat vor oder gleich dem ersten Basiswert: erster Rate
        if (month <= BASE_MONTHS[0]) {
            return baseRates[0];
        }

        // Falls Monat nach oder gleich dem letzten Basiswert: letzter Rate
        if (month >= BASE_MONTHS[BASE_MONTHS.length - 1]) {
            // Month 240 or later takes the last rate; Math.min keeps the index inside a shorter
            // array.
            return baseRates[Math.min(baseRates.length - 1, BASE_MONTHS.length - 1)];
        }

        // Lineare Interpolation zwischen Stützpunkten
        for (int i = 0; i < BASE_MONTHS.length - 1; i++) {
            if (month >= BASE_MONTHS[i] && month <= BASE_MONTHS[i + 1]) {
                int m1 = BASE_MONTHS[i];
                int m2 = BASE_MONTHS[i + 1];
                double r1 = baseRates[i];
                double r2 = baseRates[i + 1];
                // Month 18 lies between 12 and 24. With rates 2.0 and 3.0 this gives 2.0 + 6 × 1.0
                // / 12 = 2.5.
                return r1 + (month - m1) * (r2 - r1) / (double) (m2 - m1);
            }
        }

        // Fallback - sollte nie erreicht werden
        return baseRates[baseRates.length - 1];
    }
	
	// ==============================================================================
    // Hauptfunktion zur Zerlegung Tagessatz in einzelne Zinssätz
	// ==============================================================================
	protected static void ZinsStruktur(String Datum) {
		String DownloadDatum = DatumDownloadBundesbank(Datum);
		DarlehenDialog.DatumAngebot = Datum;
		if (needBundesbankDownload(DownloadDatum)) {
			String urlZinssätze = urlZinssätze(DownloadDatum);
			String ZinsStrukturDaten = DownloadZinsstrukur(urlZinssätze);
			// A failed download gives "" and keeps the rates loaded before.
			if (!ZinsStrukturDaten.isEmpty())
				csvBundesbankZinssätze = convertBundesbankZinssätzeFromString(ZinsStrukturDaten);
		}
		BundesbankZinssätzeEinlesen();
	}

	// Methode, um eine Liste mit Object-Elementen in eine Liste mit String-Elementen zu konvertieren
    private static List<String> convertToStringList(List<Object> inputList) {
        List<String> resultList = new ArrayList<>();
        for (Object obj : inputList) {
            resultList.add(obj.toString());
        }
        return resultList;
    }

	// ==============================================================================
	// wandelt String mit Bundesbank Originaldaten in interne Variablen
	// ==============================================================================
	protected static String convertBundesbankZinssätzeFromString(String inputString) {
		List<Object>	listTageswerte = new ArrayList<>();
	    StringBuilder	dateiBundesbankZinssätze = new StringBuilder();
	    
	    try (BufferedReader bufferedReader = new BufferedReader(new StringReader(inputString))) {
	        String line;
	        // Überspringe die ersten 5 Zeilen
	        for (int lineNumber = 0; lineNumber < 5; lineNumber++) {
	            if (bufferedReader.readLine() == null) {
	                break; // Wenn der BufferedReader vorzeitig endet, stoppe die Schleife
	            }
	        }
	        while ((line = bufferedReader.readLine()) != null) {
	            // Empty fields are collapsed and the trailing comma is cut before the check below.
	            // A line that still has ",," or a lone "." field, also as its last field, is
	            // treated as having missing data and is dropped.
	            line = line.replaceAll(",,", ",");
	            line = line.replaceAll(",$", "");		// letztes Komma entfernen

	            if (line.contains(",.,") || line.endsWith(",.") ||  line.contains(",,")) {	// Zeile mit fehlenden Daten?
	            } else {
            		String[] SpaltenWerte = line.split(",");

            		try {
            			// Header and footer lines fail this ISO parse and are skipped by the empty
            			// catch, so only dated data rows are kept.
            			LocalDate.parse(SpaltenWerte[0], DateTimeFormatter.ISO_DATE);	// nur komplette Zeilen, wo Datum OK ist
            			ZinsstrukturBisDatum = DateFunctions.isoDate2DateStr(SpaltenWerte[0], "d.MM.yyyy");
            			listTageswerte.add(ZinsstrukturBisDatum);
            			listTageswerte.addAll(Arrays.asList(SpaltenWerte).subList(1, SpaltenWerte.length));

            			// Rewrites the row into the internal format: d.MM.yyyy date, ";"
            			// separators and decimal commas. For example, "2020-04-01,-0.45,-0.40"
            			// becomes "1.04.2020;-0,45;-0,40".
            			String CsvTagessätze = ZinsstrukturBisDatum + ";" + line.split(",", 2)[1].replaceAll(",", ";").replaceAll("\\.", ",");
            			// AbDatum keeps the date of the first accepted row, and BisDatum ends with
            			// the date of the last one.
            			ZinsstrukturAbDatum = ZinsstrukturAbDatum.isEmpty() ? ZinsstrukturBisDatum : ZinsstrukturAbDatum;		// zum ersten Mal

            			// A copy is stored because listTageswerte is cleared and reused for the
            			// next row.
            			ListeBundesbankZinssätze.add(new ArrayList<>(listTageswerte));
            			listTageswerte.clear();
            			dateiBundesbankZinssätze.append(CsvTagessätze).append("\n");

            		} catch (DateTimeParseException e) {
            			// Datum ist nicht im erwarteten Format
            		}
	            }
	        }
	        if (dateiBundesbankZinssätze.length() > 0) {
	            // Removes the final "\n" so splitting the CSV yields no empty last line.
	            dateiBundesbankZinssätze.setLength(dateiBundesbankZinssätze.length() - 1);
	        }
	        csvBundesbankZinssätze = dateiBundesbankZinssätze.toString();
	        
	    } catch (IOException e) {
	        // A read error leaves an empty CSV. A failed download does not reach here, as
	        // ZinsStruktur keeps the earlier data then.
	        csvBundesbankZinssätze = "";
	    }
		return csvBundesbankZinssätze;
	}

	// ==============================================================================
	// prüft, ob Bundesbank-Download erforderlich ist
	// ==============================================================================
	protected static boolean needBundesbankDownload(String Datum) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d.MM.yyyy");
		simpleDateFormat.setLenient(false); // Streng interpretieren (z.B. 31.11.2022 ist ungültig)

		try {
			Date userDate = simpleDateFormat.parse(Datum);
			Date effektivesDatum = DateFunctions.getLastBankWorkingDay(userDate);
			ZinsstrukturDatum = simpleDateFormat.format(effektivesDatum);
			// With no cached range, a download is always requested.
			if (ZinsstrukturAbDatum.isEmpty() || ZinsstrukturBisDatum.isEmpty()) {
				return true;
			}
			Date cacheMin = simpleDateFormat.parse(ZinsstrukturAbDatum);
			Date cacheMax = simpleDateFormat.parse(ZinsstrukturBisDatum);
			// Downloads only when the last bank working day falls outside the cached range.
			return effektivesDatum.before(cacheMin) || effektivesDatum.after(cacheMax);
		} catch (ParseException e) {
			return true; // Fehler → sicherheitshalber neu herunterladen
		}
	}

	// ==============================================================================
	// Datum für Bundesbank-Download auf den verfügbaren Bereich begrenzen
	// ==============================================================================
	protected static String DatumDownloadBundesbank(String Datum) {
		// Clamps the date to the earliest of LizenzDatum, today and Datum, but never before
		// 1.04.2020. All values are strings in d.MM.yyyy form.
		return DateFunctions.maxDate(minDatumBundesbankZinssaetze, DateFunctions.minDate(DateFunctions.minDate(EvveVik.LizenzDatum, DateFunctions.nowFormatted("d.MM.yyyy")), Datum));
	}
	
	// ==============================================================================
	// gessamte Url für Zinssatz-Download zusammensetzen
	// ==============================================================================
	protected static String urlZinssätze(String Datum) {
        String downLoadDatum = DatumDownloadBundesbank(Datum);

	    StringBuilder url = new StringBuilder();
	    url.append(System.getProperty("evvevik.bundesbank.url", "https://www.bundesbank.de/statistic-rmi/StatisticDownload")).append("?");
	    // The order of these 24 series sets the column order: date, then one column per entry of
	    // BASE_MONTHS. That is the 25 columns ZeilenText labels and InterpoliereZinsstruktur
	    // reads. Reordering or adding series shifts every rate onto the wrong maturity.
	    url.append("tsId=BBMMB.D.EU000A2X2A25.WT&");
	    url.append("tsId=BBIG1.D.D0.EUR.MMKT.EURIBOR.M01.BID._Z&");
	    url.append("tsId=BBIG1.D.D0.EUR.MMKT.EURIBOR.M03.BID._Z&");
	    url.append("tsId=BBIG1.D.D0.EUR.MMKT.EURIBOR.M06.BID._Z&");
	    
	    // i runs from 1 to 20, and %02d gives the two-digit suffixes 01 to 20.
	    for (int i = 1; i < 21; i++) {
	        url.append(String.format("tsId=BBSIS.D.I.ZST.ZI.EUR.S122.B.A100.R%02dXX.R.A.A._Z._Z.A&", i));
	    }
	    int tageAbziehen = 0;
	    try {
	    	// The start offset is the day count from the download date back to 1.04.2020, capped
	    	// at -42. A download date of 15.04.2020 gives -14, so the window starts on 1.04.2020;
	    	// 1.06.2020 gives -61, capped to -42. If parsing fails, the offset stays 0 and the
	    	// window is a single day.
	    	tageAbziehen = Math.max(-42, (int) ChronoUnit.DAYS.between(LocalDate.parse(downLoadDatum, dateFormat), LocalDate.of(2020, 4, 1)));
	    } catch (Exception e) {
	    	
	    }
	    url.append("mode=its&its_csvFormat=en&its_from=").append(DateFunctions.FormatDateStr(DateFunctions.DateStrAdd(downLoadDatum,tageAbziehen,0,0,"d.MM.yyyy"),"yyyy-MM-dd"));
	    url.append("&its_to=").append(DateFunctions.FormatDateStr(downLoadDatum, "yyyy-MM-dd"));
	    LinkZinssätze = url.toString();
	    // Rewrites the link file on every URL build.
	    FileTools.writeTextToFile(LinkZinssätze, "Donwload-Link Deutsche Bundesbank.txt", false);

	    return url.toString();
	}

	// ==============================================================================
	// Hauptfunktion für Zinssatz-Download
	// ==============================================================================
    protected static String DownloadZinsstrukur(String url) {
    	HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).followRedirects(HttpClient.Redirect.NORMAL).build();
        HttpRequest request;
        
		try {
			request = HttpRequest.newBuilder().uri(URI.create(url)).header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)").timeout(Duration.ofSeconds(10)).GET().build();
		} catch (IllegalArgumentException e) {
			showErrorDialog("Ungültige URL: " + e.getMessage());
			return "";
		}

		try {
			HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() == 200) {
				return response.body(); // Erfolgreicher Download
			} else {
				showErrorDialog("HTTP-Fehlercode: " + response.statusCode());
				return "";
			}
		} catch (IOException e) {
			showErrorDialog("Netzwerkfehler beim Download:\n" + e.getMessage());
			return "";
		} catch (InterruptedException e) {
			// Restores the interrupt flag, which catching InterruptedException clears.
			Thread.currentThread().interrupt(); // Thread-Unterbrechung durchreichen
			showErrorDialog("Download wurde unterbrochen.");
			return "";
		}
    }
    
    // ==============================================================================
    // Fehler-Dialog für Thread-sicheren Aufruf
    // ==============================================================================
    private static void showErrorDialog(String text) {
        // The dialog is queued on the Swing event thread, and the method returns without waiting
        // for it.
        SwingUtilities.invokeLater(() -> {
            JOptionPane.showMessageDialog(null, text, "Download Zinsstruktur", JOptionPane.ERROR_MESSAGE);
        });
    }

    // ==============================================================================
    // Zinssätze aus CSV einlesen und Zinsstrukturtabelle aufbauen
    // ==============================================================================
    protected static void BundesbankZinssätzeEinlesen() {
    	List<Object>	listTageswerte = new ArrayList<>();
    	ListeBundesbankZinssätze.clear();
    	ZinsstrukturAbDatum = "";
        existZinsstrukturDaten = false;
        try {
            // An empty CSV gives one row holding only an empty date. Building the table then
            // throws, and the catch clears the rates, so existZinsstrukturDaten stays false and no
            // rates of an earlier date are used. The table stays as far as it was built, as the
            // html and csv exports read its second row.
            String[] zeilen = csvBundesbankZinssätze.split("\\r?\\n");
            Arrays.stream(zeilen).forEach(Zeile -> {
                String[] SpaltenWerte = Zeile.split(";");   
                ZinsstrukturBisDatum = SpaltenWerte[0];
                listTageswerte.add(ZinsstrukturBisDatum);
                for (int spalte = 1; spalte < SpaltenWerte.length; spalte++) {
                	// Turns the decimal commas back into points so that Double.parseDouble accepts
                	// them.
                	listTageswerte.add(Double.parseDouble((SpaltenWerte[spalte].replace(",", "."))));
                }
                ZinsstrukturAbDatum = ZinsstrukturAbDatum.isEmpty() ? ZinsstrukturBisDatum : ZinsstrukturAbDatum;		// zum ersten Mal
                ListeBundesbankZinssätze.add(new ArrayList<>(listTageswerte));
                listTageswerte.clear();
            });
            
    		// Header row: "#", then one running number for each daily row.
    		List<String> zinsstrukturZeile = new ArrayList<>(Collections.singletonList("#"));				// Erste Zelle für Zeilentitel
    		List<String> ZeilenText = new ArrayList<>(Arrays.asList("LFZ",
        			"1 T","1 M", "3 M", "6 M",
        			"1 J", "2 J", "3 J", "4 J", "5 J",
        			"6 J", "7 J", "8 J", "9 J", "10 J",
        			"11 J", "12 J", "13 J", "14 J", "15 J",
        			"16 J", "17 J", "18 J", "19 J", "20 J"));
    		
    		for (int Nummer = 1; Nummer <=ListeBundesbankZinssätze.size(); Nummer++) {
    			zinsstrukturZeile.add(Integer.toString(Nummer));
    		}
    		ZinsstrukturTabelle.clear();
    		ZinsstrukturTabelle.add(zinsstrukturZeile);
 	     
    		// 25 rows match ZeilenText: the date row "LFZ" plus 24 maturities.
    		for (int i = 0; i < 25; i++) {
    			zinsstrukturZeile = new ArrayList<>();
    			zinsstrukturZeile.add(ZeilenText.get(i));
    			// j counts down, so the last CSV row becomes the first data column.
    			for (int j = ListeBundesbankZinssätze.size() - 1; j >= 0; j--) {
    				zinsstrukturZeile.add(ListeBundesbankZinssätze.get(j).get(i).toString());
    			}
    			ZinsstrukturTabelle.add(zinsstrukturZeile);
    		}

    		String DatumAngebot = DarlehenDialog.DatumAngebot;
    		Tagessätze = findeBundesbankTagessätze(DatumAngebot);
    		InterpoliereZinsstruktur(Tagessätze);
    		existZinsstrukturDaten = true;
        } catch (Exception e) {
        	Zerobondsatz = new Double[0];
        }
    }

    // ===========================================================================
    // Bundesbank-Tageszins holen: letzter verfügbarer Tag, der nicht nach dem gesuchten Datum liegt
    // ===========================================================================
    protected static List<String> findeBundesbankTagessätze(String gesuchtesDatum) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d.MM.yyyy");
        // A date not in d.MM.yyyy form throws here; the caller's catch absorbs it.
        LocalDate zielDatum = LocalDate.parse(gesuchtesDatum, formatter);
        LocalDate spaetestesDatum = null;

        for (List<Object> eintrag : ListeBundesbankZinssätze) {
            String datumString = eintrag.get(0).toString();
            LocalDate datum = LocalDate.parse(datumString, formatter);

            // Picks the latest date not after the target, and on equal dates keeps the first one
            // found. If every date is later, the static Tagessätze keeps its previous value, which
            // may be null.
            if (!datum.isAfter(zielDatum) && (spaetestesDatum == null || datum.isAfter(spaetestesDatum))) {
                spaetestesDatum = datum;
                Tagessätze = convertToStringList(eintrag);
                ZinsstrukturDatum = datumString;
            }
        }
        return Tagessätze;
    }

    // ==============================================================================
	// Hauptroutine für Zinsinterpolation
	// ==============================================================================
    protected static void InterpoliereZinsstruktur(List<String> Tagessätze) {
    	interpolierteZinssätze.clear();
    	// Needs the date plus 24 rates; shorter rows leave the interpolated list empty.
    	if (Tagessätze == null || Tagessätze.size() < 25) {
    		return;
    	}
        try {
    		double[] baseRates = new double[24];  // 24 values for months: 0, 1, 3, 6, 12, 24, ...
        	for (int i = 0; i < 24; i++) {
                // i + 1 skips the date at index 0.
                double rate = Double.parseDouble(Tagessätze.get(i + 1));
                baseRates[i] = rate;
        	}
        	// Yields 241 values, months 0 to 240 inclusive.
        	for (int month = 0; month <= 240; month++) {
                double interpolatedRate = calculateInterpolatedRate(month, baseRates);
                interpolierteZinssätze.add(interpolatedRate);
        	}
        	// Runs only after all rates have parsed. On a parse error the list stays empty and
        	// Zerobondsatz keeps its previous array.
        	Zerobondsatz = interpolierteZinssätze.toArray(new Double[0]);
	
        } catch (Exception e) {
        }
    }

	// ===========================================================================
	// lineare Interpolation
	// ===========================================================================
	protected static double lineareInterpolation(double x, double x1, double y1, double x2, double y2) {
	    // Equal x values would divide by zero, so y1 is returned instead.
	    if (x2 == x1) return y1;
	    return y1 + (y2 - y1) * ((x - x1) / (x2 - x1));
	}

}
