package evvevik;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Helpers for the tests: the Bundesbank stand-in, a clean working folder, and driving the Swing
 * windows the way a user does (typing, keys, clicks), from the test thread.
 */
final class TestSupport {

    static final Path ROOT = Path.of(System.getProperty("evvevik.root", "../.."));

    private TestSupport() {
    }

    /**
     * The Bundesbank stand-in (stubs/bundesbank) on a free port for the test class that registers
     * it; the program is pointed at it and its internal parameters are set.
     */
    static final class StandIn implements BeforeAllCallback, AfterAllCallback {
        final List<String> requests = new CopyOnWriteArrayList<>();
        private Process process;

        @Override
        public void beforeAll(ExtensionContext context) throws Exception {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Path stub = ROOT.resolve("stubs/bundesbank");
            process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    stub.resolve("BundesbankServer.java").toString(), String.valueOf(port),
                    stub.resolve("zinssaetze.csv").toString()).redirectErrorStream(true).start();
            CountDownLatch started = new CountDownLatch(1);
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        if (line.contains("stand-in on")) started.countDown();
                        else if (line.matches("\\d{3} .*")) requests.add(line);
                    }
                } catch (IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            if (!started.await(60, TimeUnit.SECONDS)) throw new IllegalStateException("stand-in did not start");
            System.setProperty("evvevik.bundesbank.url", "http://127.0.0.1:" + port + "/statistic-rmi/StatisticDownload");
            InterneAppParamater.setInternalAppParameters();
        }

        @Override
        public void afterAll(ExtensionContext context) throws InterruptedException {
            close();
        }

        void close() throws InterruptedException {
            process.destroy();
            process.waitFor(10, TimeUnit.SECONDS);
        }
    }

    /** Empties the working folder, where the program keeps its files. */
    static void cleanWorkFolder() throws IOException {
        try (Stream<Path> files = Files.list(Path.of("").toAbsolutePath())) {
            for (Path top : files.toList()) {
                try (Stream<Path> walk = Files.walk(top)) {
                    for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
                }
            }
        }
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static <T> T read(Callable<T> c) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return result.get();
    }

    /** Lets the updates that the program queues with invokeLater run. */
    static void settle() throws Exception {
        for (int i = 0; i < 5; i++) onEdt(() -> { });
    }

    static void waitUntil(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!read(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) found.add(type.cast(c));
            if (c instanceof Container inner) found.addAll(findAll(inner, type, test));
        }
        return found;
    }

    static List<AbstractButton> buttons(Container root, String text) {
        return findAll(root, AbstractButton.class, b -> b.getText() != null && b.getText().contains(text));
    }

    static AbstractButton button(Container root, String text) {
        List<AbstractButton> buttons = buttons(root, text);
        if (buttons.isEmpty()) throw new AssertionError("no button " + text);
        return buttons.get(0);
    }

    /** A showing window (dialog, splash, main window) that passes the test. */
    static Window waitForWindow(String what, Predicate<Window> test) throws Exception {
        AtomicReference<Window> found = new AtomicReference<>();
        waitUntil(what, () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && test.test(w)) {
                    found.set(w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** A showing dialog (not the main window) with a button that bears the text. */
    static Window waitForWindowWithButton(String buttonText) throws Exception {
        return waitForWindow("a dialog with " + buttonText, w -> w instanceof java.awt.Dialog && !buttons(w, buttonText).isEmpty());
    }

    /** Clicks without waiting, for buttons that open a modal dialog. */
    static void clickLater(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Answers the message box that the program shows with JOptionPane, and returns its text. */
    static String answerMessage() throws Exception {
        Window dialog = waitForWindow("a message", w -> !findAll(w, JOptionPane.class, p -> true).isEmpty());
        JOptionPane pane = findAll(dialog, JOptionPane.class, p -> true).get(0);
        String text = String.valueOf(pane.getMessage());
        onEdt(() -> button(dialog, "OK").doClick());
        return text;
    }

    /** Presses a button in the dialog that shows it, and waits until the dialog is gone. */
    static void answer(String buttonText) throws Exception {
        Window ask = waitForWindowWithButton(buttonText);
        onEdt(() -> button(ask, buttonText).doClick());
        waitUntil("answered", () -> !ask.isShowing());
    }

    interface Main {
        void run(String[] args) throws Exception;
    }

    /** What a console program's main prints. */
    static String printed(Main main) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            main.run(new String[0]);
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    static void mousePress(Component c) throws Exception {
        onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** Gives the field the keyboard focus, as a click into it does. */
    static void focus(JComponent c) throws Exception {
        onEdt(() -> {
            SwingUtilities.getWindowAncestor(c).toFront();
            c.requestFocus();
        });
        waitUntil("focus", c::isFocusOwner);
        settle();
    }

    /** Types the text key by key into the component. */
    static void type(JComponent c, String text) throws Exception {
        for (char ch : text.toCharArray()) {
            onEdt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch)));
        }
        settle();
    }

    /** Clicks into the field, selects all and types the text over it. */
    static void typeInto(JTextField field, String text) throws Exception {
        focus(field);
        onEdt(field::selectAll);
        type(field, text);
    }

    /** Presses and releases a key such as Enter, Escape, Space or Backspace on the component. */
    static void press(JComponent c, int keyCode) throws Exception {
        for (int id : new int[]{KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED}) {
            onEdt(() -> c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
        }
        settle();
    }

    /** Opens the main window as EvveVik.main does after the splash screen. */
    static DarlehenDialog openMainWindow() throws Exception {
        DarlehenDialog dialog = read(() -> {
            DarlehenDialog d = new DarlehenDialog();
            d.setVisible(true);
            return d;
        });
        waitUntil("main window", dialog::isShowing);
        settle();
        return dialog;
    }
}
