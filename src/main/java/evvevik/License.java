/*
 * Derives a short device ID from the OS name, architecture, user name and home folder, and checks
 * the licence file against it. loadAndValidateLicenseFile reads four tags and runs the
 * completeness, device, expiry and signature checks in that order. Only when all four pass does it
 * write the licence state into EvveVik's static fields and save the app metadata. The signature is
 * checked with the embedded public key over the three fields joined by semicolons. Every failed
 * check ends in an error dialog and leaves the current state as it was.
 */
package evvevik;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Lizenzprüfung: Geräte-Kennung dieses Rechners und Prüfung der Lizenzdatei EvveVik.lizenz.
 * Eine gültige Lizenz ist vom Lizenzgeber mit seinem privaten RSA-Schlüssel signiert; hier liegt
 * nur der öffentliche Schlüssel zum Prüfen.
 */
public class License {

    /**
     * The same file name serves the existence check and all four tag reads.
     */
    private static final String LIZENZ_DATEI = "EvveVik.lizenz";

    /**
     * Öffentlicher RSA-Schlüssel des Lizenzgebers (X.509, Base64).
     */
    private static final String LIZENZGEBER_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3HYt8CHOmpluYF0r3yWs8Tlt9yJjmhfCNvHpkgFUf19O"
            + "MTzYgGjVIzywGSxT830DmiznvfdUlAOHj49RfJ0VkIOdeykNWB80M2JYgxrflLk3GHZbov68BuYDuLPeYvK78Lo/"
            + "GlWPskpXDxqPuYVtlYsppoGXQ+wMpsBMo4o+JvqVepSqOswgGHQGJ5/PfHMbnBleCKol2BUkq5GRF/LZ7dGSl8vs"
            + "+n3u/xhBdXRYUbH57F6Ouz9BlWdv6Y4jYQ9AXJ9Hwl7wB5tos7/nwGfzIN8Wk8kUgGEM8tTKCdr93H2O/tyg1YaO"
            + "mV3nNv7Vp52KQK7vR7uhRqkCvGC2Zyv6uwIDAQAB";

    /**
     * SHA-256 über OS-Name und -Architektur, Benutzername und Home-Ordner, als 8 Gruppen zu je 4
     * Hex-Ziffern, z.B. "1A2B-3C4D-...". Gleicher Rechner und Benutzer ergeben stets dieselbe ID.
     */
    protected static String getMachineID() {
        OperatingSystem.SystemInfo sys = OperatingSystem.getSystemInfos().get(0);
        String merkmale = sys.osName() + "|" + sys.osArch() + "|" + sys.userContainer().name() + "|" + sys.userContainer().home();
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(merkmale.getBytes(StandardCharsets.UTF_8));
            // Only the first 16 of the 32 digest bytes are used: 16 bytes give 32 upper-case hex
            // digits, which the loop cuts at 0, 4, …, 28 into 8 groups joined by 7 hyphens, 39
            // characters in all.
            String hex = HexFormat.of().withUpperCase().formatHex(hash, 0, 16);
            List<String> gruppen = new ArrayList<>();
            for (int i = 0; i < hex.length(); i += 4) {
                gruppen.add(hex.substring(i, i + 4));
            }
            return String.join("-", gruppen);
        } catch (Exception e) {
            // A failure yields this fixed text instead of an exception, so callers such as the
            // MachineID comparison always get a string.
            return "unbekannt";
        }
    }

    /**
     * Liest die Lizenzdatei im Programm-Ordner. Ohne Datei bleibt alles, wie es ist. Eine gültige
     * Lizenz setzt Lizenz-Status, Lizenznehmer, Ablauf- und Lizenz-Datum; eine ungültige ändert
     * nichts und meldet den Grund.
     */
    protected static void loadAndValidateLicenseFile() {
        // Without a licence file the method returns silently, with no dialog, keeping whatever
        // licence state is already set.
        if (!FileTools.FileExists(LIZENZ_DATEI)) {
            return;
        }
        String lizenznehmer = FileTools.GetTag("Lizenznehmer", "", LIZENZ_DATEI);
        String machineId = FileTools.GetTag("MachineID", "", LIZENZ_DATEI);
        String ablaufDatum = FileTools.GetTag("AblaufDatum", "", LIZENZ_DATEI);
        String signatur = FileTools.GetTag("Signatur", "", LIZENZ_DATEI);

        // This stays null only when every check passes; the first failing branch supplies the one
        // reason shown.
        String fehler = null;
        // Completeness is checked first, so the later checks never see an empty value; each tag
        // above is read with "" as its default.
        if (lizenznehmer.isEmpty() || machineId.isEmpty() || ablaufDatum.isEmpty() || signatur.isEmpty()) {
            fehler = "Die Lizenzdatei ist unvollständig (Lizenznehmer, MachineID, AblaufDatum und Signatur erforderlich).";
        } else if (!machineId.equals(getMachineID())) {
            fehler = "Die Lizenz gehört zu einem anderen Gerät (MachineID " + machineId + ").";
        } else if (!istNichtAbgelaufen(ablaufDatum)) {
            fehler = "Die Lizenz ist abgelaufen oder das AblaufDatum ist ungültig: " + ablaufDatum;
        } else if (!istSignaturGueltig(lizenznehmer + ";" + machineId + ";" + ablaufDatum, signatur)) {
            fehler = "Die Signatur der Lizenzdatei stimmt nicht.";
        }

        if (fehler != null) {
            DialogTools.Info("Lizenz ungültig", fehler, JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Reached only after all four checks pass; saveAppMetaData stores the new state at once.
        EvveVik.APP_LICENCE = true;
        EvveVik.APP_USER = lizenznehmer;
        EvveVik.AblaufDatum = ablaufDatum;
        EvveVik.LizenzDatum = ablaufDatum;
        AppData.saveAppMetaData();
    }

    private static boolean istNichtAbgelaufen(String ablaufDatum) {
        try {
            // An expiry date equal to today still counts as valid, since only a date strictly
            // before today fails; text that doesn't parse with DateFunctions.dateFormat counts as
            // expired.
            return !LocalDate.parse(ablaufDatum, DateFunctions.dateFormat).isBefore(LocalDate.now());
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean istSignaturGueltig(String daten, String signaturBase64) {
        try {
            // The key is rebuilt from its Base64 X.509 text on each call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(LIZENZGEBER_PUBLIC_KEY)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(daten.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(signaturBase64));
        } catch (Exception e) {
            // Bad Base64, a malformed key or a signature of the wrong length all end here, so they
            // are reported as a signature mismatch instead of being thrown.
            return false;
        }
    }
}
