/*
 * Tests the licence state from the user's side. With no licence file nothing is shown and the
 * unregistered defaults stay. LizenzDialog shows and copies that data with this computer's
 * MachineID. For each refusal, a partial or wrong licence file is written, the check runs on the
 * event thread and the reason is taken from the error message. In every case the unregistered
 * defaults must still hold afterwards.
 */
package evvevik;

import static evvevik.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.time.LocalDate;
import java.util.Base64;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** J7 licence: the check after the main window opens, its refusals, and LizenzDialog. */
class LicenseTest {

    @RegisterExtension
    static final StandIn standIn = new StandIn();

    @BeforeEach
    void clean() throws Exception {
        cleanWorkFolder();
    }

    /**
     * These unregistered defaults are what every refusal must leave in place.
     */
    static void assertUnregistered() {
        assertFalse(EvveVik.APP_LICENCE);
        assertEquals("nicht registrierter Benutzer", EvveVik.APP_USER);
        assertEquals("31.10.2026", EvveVik.LizenzDatum);
    }

    @Test
    void withoutLicenceFileTheUserStaysUnregisteredAndLizenzDialogShowsAndCopiesTheData() throws Exception {
        DarlehenDialog window = openMainWindow();
        // Any other window showing here would mean a message appeared although there is no licence
        // file.
        assertFalse(read(() -> java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w != window)),
                "no message without a licence file");
        assertUnregistered();

        String id = License.getMachineID();
        assertEquals(id, License.getMachineID());
        // Two calls give the same ID, made of 8 groups of 4 upper-case hex digits joined by
        // hyphens.
        assertTrue(id.matches("([0-9A-F]{4}-){7}[0-9A-F]{4}"), id);

        clickLater(button(window, "Lizenz"));
        Window lizenz = waitForWindow("licence dialog", w -> w instanceof LizenzDialog);
        JTextArea machineId = field(lizenz, "outputMachineId");
        assertEquals(id, read(machineId::getText));
        assertEquals("nicht registrierter Benutzer", read(((javax.swing.JTextField) field(lizenz, "inputLizenznehmer"))::getText));
        assertEquals("31.10.2026", read(((javax.swing.JTextField) field(lizenz, "outputAblaufDatum"))::getText));

        clickLater(button(lizenz, "Lizenzdaten kopieren"));
        assertTrue(answerMessage().contains("Lizenz-Daten"));
        String copied = read(() -> (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        // The copied text has one line each for licensee, MachineID, expiry date and status.
        assertEquals(java.util.List.of("Lizenznehmer: nicht registrierter Benutzer", "MachineID: " + id,
                "AblaufDatum: 31.10.2026", "LizenzStatus: nicht registriert 😢"), copied.lines().toList());
        onEdt(lizenz::dispose);
        onEdt(window::dispose);
    }

    static String checkRefused(String lizenznehmer, String machineId, String ablaufDatum, String signatur) throws Exception {
        // Only non-null values are written, so a null argument leaves that tag out of the file.
        if (lizenznehmer != null) FileTools.SetTag("Lizenznehmer", lizenznehmer, "EvveVik.lizenz");
        if (machineId != null) FileTools.SetTag("MachineID", machineId, "EvveVik.lizenz");
        if (ablaufDatum != null) FileTools.SetTag("AblaufDatum", ablaufDatum, "EvveVik.lizenz");
        if (signatur != null) FileTools.SetTag("Signatur", signatur, "EvveVik.lizenz");
        // The check may show a modal error dialog, so it runs later on the event thread while this
        // thread answers the dialog and keeps its text as the reason.
        SwingUtilities.invokeLater(License::loadAndValidateLicenseFile);
        String reason = answerMessage();
        assertUnregistered();
        return reason;
    }

    @Test
    void licenceFilesThatDoNotHoldAreRefusedWithTheirReason() throws Exception {
        String id = License.getMachineID();
        String future = LocalDate.now().plusYears(1).format(DateFunctions.dateFormat);
        // 256 bytes encoded in Base64: they decode, but they are not a signature made with the
        // licensor's key.
        String someSignature = Base64.getEncoder().encodeToString(new byte[256]);

        // Each case passes every check before the one it targets, so the reason comes from that
        // check: first the device ID, then an expiry date of yesterday, then the signature with a
        // valid ID and a date a year ahead.
        assertTrue(checkRefused("Bank AG", "0000-0000-0000-0000-0000-0000-0000-0000", future, someSignature).contains("anderen Gerät"));
        cleanWorkFolder();
        assertTrue(checkRefused("Bank AG", id, LocalDate.now().minusDays(1).format(DateFunctions.dateFormat), someSignature).contains("abgelaufen"));
        cleanWorkFolder();
        assertTrue(checkRefused("Bank AG", id, future, someSignature).contains("Signatur"));
        cleanWorkFolder();
        // Without a Signatur tag the file counts as incomplete, which is checked before anything
        // else.
        assertTrue(checkRefused("Bank AG", id, future, null).contains("unvollständig"));
    }
}
