package evvevik;

/**
 * All rates are in percent, e.g. 5.0 for 5%.
 */
public class FinanzMathematik {

    /**
     * Konforme/Effektive Verzinsung für monatliche Raten
     *
     * @param zinssatz Jahreszinssatz in Prozent (z.B. 5.0 für 5%)
     * @return Effektiver Jahreszinssatz in Prozent
     */
    public static double konformerJahresZins(double zinssatz) {
        // Example: 5.0 gives ((1 + 5/1200)^12 - 1) * 100, about 5.116. A NaN or infinite result
        // returns the input rate.
        double ergebnis = (qn(zinssatz / 12, 12) - 1) * 100;
        if (Double.isNaN(ergebnis) || Double.isInfinite(ergebnis))
            return zinssatz;
        return ergebnis;
    }

    // Aufzinsungsfaktor (1 + p/100)^n bei Zinssatz p in % pro Periode und
    // n = Anzahl Perioden
    private static double qn(double p, double n) {
        // Example: qn(5, 2) = 1.05^2 = 1.1025.
        return Math.pow(1 + p / 100, n);
    }
     
    // Barwert aus bisherigem Barwert, Kreditbetrag, Restschuld und Raten.
    private static double Barwert(double Barwert, double Kreditbetrag, double Rate, double Restschuld,
                                  double JahresZinssatz, double Perioden, double StartPerioden, double PeriodenImJahr) {
        // Discounts with the annual rate over fractional years. Kreditbetrag is discounted over
        // StartPerioden/PeriodenImJahr years and Restschuld over Perioden/PeriodenImJahr years.
        double q = 1 + JahresZinssatz / 100;

        double ergebnis = Barwert + (Kreditbetrag) / Math.pow(q, StartPerioden / PeriodenImJahr) + (Restschuld) / Math.pow(q, Perioden / PeriodenImJahr) + RentenBarwert(Rate, JahresZinssatz, Perioden, StartPerioden, PeriodenImJahr);
        if (Double.isNaN(ergebnis) || Double.isInfinite(ergebnis))
            return Kreditbetrag;
        return ergebnis;
    }

    // Rentenbarwert
    // ab Periode -StartPerioden-
    // bis Periode -Perioden-
    // mit Zinssatz -JahresZinssatz-
    // bei Rate und ganzzahliger Laufzeit der Verzinsung.
    public static double RentenBarwert(double Rente, double JahresZinssatz, double Perioden, double StartPerioden, double PeriodenImJahr) {
        double RatenBarwertFaktor = 0;

        // If Perioden <= StartPerioden the loop does not run and the result is 0. Example: Rente
        // 100, 5%, Perioden 2, StartPerioden 0, PeriodenImJahr 1 gives 100 * (1/1.05 + 1/1.1025),
        // about 185.94.
        for (double i = StartPerioden + 1; i <= Perioden; i++) {
            double qnWert = qn(JahresZinssatz, i / PeriodenImJahr);

            // Vermeide Division durch Null oder ungültige Werte
            if (qnWert == 0 || Double.isNaN(qnWert) || Double.isInfinite(qnWert)) {
                // Bei mathematischen Fehlern Fallback verwenden
                return Rente * (Perioden - StartPerioden);
            }

            RatenBarwertFaktor += 1 / qnWert;
        }

        double ergebnis = Rente * RatenBarwertFaktor;
        if (Double.isNaN(ergebnis) || Double.isInfinite(ergebnis))
            return Rente * (Perioden - StartPerioden);
        return ergebnis;
    }

    // Endwert aus Barwert, Kreditbetrag und Raten.
    protected static double Endwert(double Barwert, double Kreditbetrag, double Rate, double JahresZinssatz,
                                    double Perioden, double StartPerioden, double PeriodenImJahr) {

        try {
            // Compounds per period at JahresZinssatz/PeriodenImJahr. Kreditbetrag compounds only
            // for the periods after StartPerioden.
            return Barwert * qn((JahresZinssatz / PeriodenImJahr), Perioden) +
                    Kreditbetrag * qn((JahresZinssatz / PeriodenImJahr), Perioden - StartPerioden) +
                    RentenEndwert(Rate, JahresZinssatz, Perioden, StartPerioden, PeriodenImJahr);
        } catch (java.lang.ArithmeticException error) {
            // Fallback bei Rechenfehlern
        }
        return Kreditbetrag;
    }

    // Rentenendwert
    protected static double RentenEndwert(double Rente, double JahresZinssatz, double Perioden, double StartPerioden,
                                          double PeriodenImJahr) {
        double RatenEndwertFaktor = 0;
        for (double i = StartPerioden + 1; i <= Perioden; i++) {
            try {
                // The payment of period i compounds for Perioden - i periods, so the last payment
                // is not compounded.
                RatenEndwertFaktor = RatenEndwertFaktor + qn((JahresZinssatz / PeriodenImJahr), Perioden - i);
            } catch (java.lang.ArithmeticException error) {
                // Fallback bei Rechenfehlern
                return Rente * (Perioden - StartPerioden);
            }
        }
        return Rente * RatenEndwertFaktor;
    }

    /**
     * Numerische Berechnung des "Effektiven Refinanzierungs-Zinssatzes" mittels Newton-Verfahren.
     *
     * @param Schaetzwert       Startwert (z.B. der Vertragszins).
     * @param Barwert           Bereits erhaltene Zahlungen.
     * @param Kreditbetrag      Aktueller Saldo.
     * @param Rate              Anschlussrate.
     * @param Restschuld        Erwartete Restschuld.
     * @param Zinsbindungsdauer Laufzeit in Monaten.
     * @param Vorlaufzeit       Monate vor Beginn der Ratenzahlung.
     * @return Der berechnete effektive Zinssatz oder der Schätzwert, wenn keine Berechnung möglich ist.
     */
    protected static double RefinanzierungsZins(double Schaetzwert, double Barwert, double Kreditbetrag,
                                                double Rate, double Restschuld, int Zinsbindungsdauer, int Vorlaufzeit) {

        // Hilfsvariabeln für die Barwert-Berechnung
        double Delta = 1.0 / 10000;
        double Toleranz = 1e-06;
        // After 20 iterations the last approximation is returned even if the step is still above
        // Toleranz.
        double maxIterationen = 20.0;
        double MonateImJahr = 12.0;
        double x_alt; //Näherungswert im letzten Durchlauf
        double x_neu = Schaetzwert; //Neuer (besserer) Näherungswert
        int AnzahlIterationen = 0; //Zähler, um Endlos-Schleife zu vermeiden

        double fx; //Funktionswert von x_alt
        double f_xdx; //Funktionswert von x_alt + Delta (Nachbarwert)
        double nenner;

        try {
            do {
                AnzahlIterationen += 1;
                x_alt = x_neu;
                // The search looks for the rate at which Barwert(...) becomes zero. A root can
                // exist only if the amounts do not all have the same sign.
                fx = Barwert(Barwert, Kreditbetrag, Rate, Restschuld, x_alt, Zinsbindungsdauer, Vorlaufzeit, MonateImJahr);
                f_xdx = Barwert(Barwert, Kreditbetrag, Rate, Restschuld, x_alt + Delta, Zinsbindungsdauer, Vorlaufzeit, MonateImJahr);

                if (fx == 0) {
                    // Barwert ist 0 -> x_alt ist die gesuchte Nullstelle
                    return x_alt;
                }

                // This is a difference quotient f' ≈ (f(x+Δ) - f(x)) / Δ. The Newton step x - f/f'
                // then equals x - Δ / (f(x+Δ)/f(x) - 1).
                nenner = f_xdx / fx - 1;

                if (nenner == 0 || Double.isNaN(nenner) || Double.isInfinite(nenner)) {
                    return Schaetzwert;
                }

                x_neu = x_alt - Delta / nenner;
                // The next derivative estimate uses the last step width as Δ, so later iterations
                // behave like the secant method.
                Delta = x_alt - x_neu;

            }
            // Konvergenzbedingung des Newton-Verfahren
            while (Math.abs(x_neu - x_alt) > Toleranz && AnzahlIterationen < maxIterationen);
        } catch (Exception e) {
            // Schutz gegen Rechen- oder Konvergenzfehler
            return Schaetzwert;
        }

        if (Double.isNaN(x_neu) || Double.isInfinite(x_neu))
            return Schaetzwert;
        return x_neu;
    }
}
