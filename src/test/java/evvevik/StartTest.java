package evvevik;

import static evvevik.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.TestMethodOrder;

/** J1 start, J8 info, J9 about and J10 quit, on the window that EvveVik.main opens. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {

    /**
     * The process is started before all tests and stopped after them; its requests list is what
     * test 1 counts.
     */
    @RegisterExtension
    static final StandIn standIn = new StandIn();

    /**
     * Set in test 1 and reused by tests 2 to 4. If test 1 fails, this stays null and the later
     * tests fail too.
     */
    static DarlehenDialog mainWindow;

    @BeforeAll
    static void clean() throws Exception {
        cleanWorkFolder();
    }

    static JDialog waitForSplash() throws Exception {
        // The splash is told apart from other dialogs by having no decoration and holding a label
        // with an ImageIcon. The cast holds because the predicate accepts only a JDialog.
        return (JDialog) waitForWindow("splash screen", w -> w instanceof JDialog d && d.isUndecorated()
                && !findAll(d, JLabel.class, l -> l.getIcon() instanceof ImageIcon).isEmpty());
    }

    /** A click on the splash image closes it. */
    static void mousePress(JDialog splash) throws Exception {
        // Every JLabel matches here, so the first one in component order gets the press. The press
        // is dispatched on the event thread.
        TestSupport.mousePress(findAll(splash, JLabel.class, l -> true).get(0));
    }

    @Test
    @Order(1)
    void startShowsSplashThenMainWindowWithComputedAndSavedDefaults() throws Exception {
        // Windows that main opens are found by polling Window.getWindows for up to 20 seconds, not
        // through a handle returned by main.
        EvveVik.main(new String[0]);
        JDialog splash = waitForSplash();
        assertEquals(800, splash.getWidth());
        mousePress(splash);

        mainWindow = (DarlehenDialog) waitForWindow("main window", w -> w instanceof DarlehenDialog);
        // Flushes five rounds of the event queue, so that updates queued with invokeLater have
        // landed before the field is read.
        settle();
        assertFalse(splash.isShowing());
        GermanCurrencyField restschuld = field(mainWindow, "outputRestschuld");
        assertEquals("144.565,37 €", read(restschuld::getText));

        assertTrue(Files.exists(Path.of("EvveVik.evvevik")));
        assertEquals("EvveVik", FileTools.GetTag(".AppName simple", ""));
        assertEquals(144565.37, FileTools.GetTag("Restschuld", 0.0), 0.005);
        // Only the Kreditbetrag lines are compared, so the copy under Archiv must carry the same
        // amount while other lines may differ.
        assertEquals(Files.readString(Path.of("EvveVik.evvevik")).lines().filter(l -> l.startsWith("Kreditbetrag")).toList(),
                Files.readString(Path.of("Archiv/EvveVik.evvevik")).lines().filter(l -> l.startsWith("Kreditbetrag")).toList());
        // Exactly one answered request means the start loaded the term structure once.
        assertEquals(1, standIn.requests.size(), "term structure loaded for the offer date");
    }

    @Test
    @Order(2)
    void infoHidesWindowShowsSplashAndBringsWindowBack() throws Exception {
        // The click is queued rather than awaited, so the test thread stays free to find and press
        // the splash.
        clickLater(button(mainWindow, "ℹ"));
        JDialog splash = waitForSplash();
        assertFalse(read(mainWindow::isVisible));
        mousePress(splash);
        waitUntil("main window back", mainWindow::isShowing);
    }

    @Test
    @Order(3)
    void aboutDialogClosesWithOk() throws Exception {
        // The about dialog is recognised by a button containing "Muster". answer("ok") then waits
        // until that dialog is no longer showing.
        clickLater(button(mainWindow, "Anna Beispiel"));
        assertNotNull(button(waitForWindowWithButton("Muster"), "Beispiel"));
        answer("ok");
        assertTrue(mainWindow.isShowing());
    }

    @Test
    @Order(4)
    void quitAnsweredNeinKeepsTheWindow() throws Exception {
        clickLater(button(mainWindow, "⬅"));
        assertNotNull(button(waitForWindowWithButton("nein"), "ja"));
        answer("nein");
        assertTrue(mainWindow.isShowing());
        // A window that is still displayable has not been disposed, so answering nein left it
        // alive and not merely visible.
        assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f == mainWindow && f.isDisplayable()));

        // the window's close box asks the same question
        SwingUtilities.invokeLater(() -> mainWindow.dispatchEvent(new WindowEvent(mainWindow, WindowEvent.WINDOW_CLOSING)));
        // The closing event is queued with invokeLater, so the question it raises can be answered
        // from the test thread.
        answer("nein");
        assertTrue(mainWindow.isShowing());
    }
}
