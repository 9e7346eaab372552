package evvevik;

import static evvevik.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** J1 start, J8 info, J9 about and J10 quit, on the window that EvveVik.main opens. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {

    static StandIn standIn;
    static DarlehenDialog mainWindow;

    @BeforeAll
    static void start() throws Exception {
        cleanWorkFolder();
        standIn = new StandIn();
    }

    @AfterAll
    static void stop() throws Exception {
        standIn.close();
    }

    static JDialog waitForSplash() throws Exception {
        return (JDialog) waitForWindow("splash screen", w -> w instanceof JDialog d && d.isUndecorated()
                && !findAll(d, JLabel.class, l -> l.getIcon() instanceof ImageIcon).isEmpty());
    }

    /** A click on the splash image closes it. */
    static void mousePress(JDialog splash) throws Exception {
        TestSupport.mousePress(findAll(splash, JLabel.class, l -> true).get(0));
    }

    @Test
    @Order(1)
    void startShowsSplashThenMainWindowWithComputedAndSavedDefaults() throws Exception {
        EvveVik.main(new String[0]);
        JDialog splash = waitForSplash();
        assertEquals(800, splash.getWidth());
        mousePress(splash);

        mainWindow = (DarlehenDialog) waitForWindow("main window", w -> w instanceof DarlehenDialog);
        settle();
        assertFalse(splash.isShowing());
        GermanCurrencyField restschuld = field(mainWindow, "outputRestschuld");
        assertEquals("144.565,37 €", read(restschuld::getText));

        assertTrue(Files.exists(Path.of("EvveVik.evvevik")));
        assertEquals("EvveVik", FileTools.GetTag(".AppName simple", ""));
        assertEquals(144565.37, FileTools.GetTag("Restschuld", 0.0), 0.005);
        assertEquals(Files.readString(Path.of("EvveVik.evvevik")).lines().filter(l -> l.startsWith("Kreditbetrag")).toList(),
                Files.readString(Path.of("Archiv/EvveVik.evvevik")).lines().filter(l -> l.startsWith("Kreditbetrag")).toList());
        assertEquals(1, standIn.requests.size(), "term structure loaded for the offer date");
    }

    @Test
    @Order(2)
    void infoHidesWindowShowsSplashAndBringsWindowBack() throws Exception {
        clickLater(button(mainWindow, "ℹ"));
        JDialog splash = waitForSplash();
        assertFalse(read(mainWindow::isVisible));
        mousePress(splash);
        waitUntil("main window back", mainWindow::isShowing);
    }

    @Test
    @Order(3)
    void aboutDialogClosesWithOk() throws Exception {
        clickLater(button(mainWindow, "Anna Beispiel"));
        Window about = waitForWindowWithButton("Muster");
        assertNotNull(button(about, "Beispiel"));
        onEdt(() -> button(about, "ok").doClick());
        waitUntil("about closed", () -> !about.isShowing());
        assertTrue(mainWindow.isShowing());
    }

    @Test
    @Order(4)
    void quitAnsweredNeinKeepsTheWindow() throws Exception {
        clickLater(button(mainWindow, "⬅"));
        Window ask = waitForWindowWithButton("nein");
        assertNotNull(button(ask, "ja"));
        onEdt(() -> button(ask, "nein").doClick());
        waitUntil("question closed", () -> !ask.isShowing());
        assertTrue(mainWindow.isShowing());
        assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f == mainWindow && f.isDisplayable()));

        // the window's close box asks the same question
        SwingUtilities.invokeLater(() -> mainWindow.dispatchEvent(new WindowEvent(mainWindow, WindowEvent.WINDOW_CLOSING)));
        Window askAgain = waitForWindowWithButton("nein");
        onEdt(() -> button(askAgain, "nein").doClick());
        waitUntil("question closed", () -> !askAgain.isShowing());
        assertTrue(mainWindow.isShowing());
    }
}
