/*
 * Provides static Swing helpers for the program's windows and styled widgets: a timed splash
 * screen, plain message boxes, self-closing toast popups, a modal quit confirmation, a modal
 * option dialog that returns the text of the clicked button, and factories for rounded buttons,
 * panels and labels. Most overload groups pass their arguments on to one full-parameter method,
 * filling the gaps from the shared color, font and timing constants at the top. The quit dialog
 * and the option dialog build the same layered window. An undecorated, transparent JDialog holds a
 * content pane that paints a masked drop shadow. Inside it sits a rounded, clipped root panel with
 * a draggable header and a dark main area. Buttons come from RoundedButton, with border colors
 * derived by getIntelligentBorderColor.
 */
package evvevik;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Holds only static constants and static methods, so callers in the package or in subclasses use
 * it without creating an instance.
 */
public class DialogTools {

    protected static final int FIELD_CORNER_RADIUS = 8;
    /**
     * Used by createFieldRoundedPanel, which adds 2 to it, so fields get 4 pixels of padding at
     * top and bottom.
     */
    protected static final int FIELD_PADDING_VERTICAL = 2;
    protected static final int FIELD_WIDTH = 280;

    /**
     * COLOR_BG_DARK is the default background of dark toasts, of the dialogs' main area and of
     * createSectionPanel; COLOR_TEXT_LIGHT is the default label text color.
     */
    protected static final Color COLOR_BG_DARK = Color.decode("#282828");
    protected static final Color COLOR_TEXT_LIGHT = Color.decode("#F0F0F0");
    /**
     * Default frame color of the ToastMessageDark overloads.
     */
    protected static final Color COLOR_LABEL_BLUE = Color.decode("#8CAAFF");
    protected static final Color COLOR_INPUT_GREEN = Color.decode("#DCF5DC");
    protected static final Color COLOR_INPUT_DARKGREEN = Color.decode("#CBFFB5");
    protected static final Color COLOR_OUTPUT_BLUE = Color.decode("#D0DFFE");
    protected static final Color COLOR_OUTPUT_DARKBLUE = Color.decode("#B1C8FE");
    protected static final Color COLOR_OUTPUT_BLUE_GREEN = Color.decode("#BBE9FF");
    protected static final Color COLOR_OUTPUT_HELL_VIOLETT = Color.decode("#CBCDFC");
    protected static final Color COLOR_OUTPUT_DUNKEL_VIOLETT = Color.decode("#432D9E");

    protected static final Color COLOR_TEXT_DARK = Color.BLACK;

    /**
     * Feeds FONT_FIELD, so the input font size is changed in this one place.
     */
    protected static final int FONT_SIZE_INPUT = 20;

    protected static final Font FONT_LABEL = new Font("SansSerif", Font.BOLD, 16);
    /**
     * Font of toast text and of both createLabel variants.
     */
    protected static final Font FONT_LABEL_PLAIN = new Font("SansSerif", Font.PLAIN, 16);
    protected static final Font FONT_FIELD = new Font("SansSerif", Font.BOLD, FONT_SIZE_INPUT);
    protected static final Font FONT_BUTTON_LARGE = new Font("Segoe UI Emoji", Font.BOLD, 24);
    protected static final Font FONT_BUTTON_SMALL = new Font("SansSerif", Font.BOLD, 18);
    /**
     * Font used by createHeaderLabel.
     */
    protected static final Font FONT_HEADER = new Font("SansSerif", Font.BOLD, 20);

    protected static final String goldFarbStr = "#EEC582";
    protected static final Color dunkelSilber = Color.decode("#808080");
    /**
     * A value in milliseconds, handed straight to a Swing Timer as the default toast duration of
     * 4000 ms.
     */
    protected static final int Sekunden_4 = 4000;

    /**
     * The shadow painters clamp this to 0..1 and use 1 minus it as the darkest shadow alpha, so
     * 0.7 gives 0.3. A larger value makes the shadow lighter, and 1 turns it off.
     */
    protected static final float WINDOW_SHADOW = 0.7f;
    protected static final int SHADOW_BOERDER_WIDTH = 12;
    /**
     * Fraction of the card height, measured from its top, at which the right-hand shadow starts to
     * fade in. BORDER_START_BOTTOM is the matching fraction of the card width, measured from the
     * left, for the bottom shadow.
     */
    protected static final float SHADOW_START_RIGHT = 0.08f;
    protected static final float BORDER_START_BOTTOM = 0.04f;
    protected static final double HOVER_LIGHTNING = 0.24;

    /**
     * Shows the splash image without blocking and closes it after the given seconds or on the
     * first key or mouse press, whichever comes first. It then queues onClose on the event thread.
     * If the image resource is missing it prints an error and still queues onClose, so the
     * caller's follow-up runs in every case.
     */
    public static void showSplashScreen(int seconds, Runnable onClose) {
        final URL imgURL = DialogTools.class.getResource("/images/SplashScreen.png");
        if (imgURL == null) {
            System.err.println("Bilddatei nicht gefunden!");
            if (onClose != null) SwingUtilities.invokeLater(onClose);
            return;
        }

        // No owner and not modal, so this method returns right after showing the window and the
        // caller keeps running.
        final JDialog splashDialog = new JDialog((Frame)null, false);
        splashDialog.setUndecorated(true);
        splashDialog.setModalityType(Dialog.ModalityType.MODELESS);

        final JLabel label = new JLabel(new ImageIcon(imgURL));
        splashDialog.getContentPane().add(label, BorderLayout.CENTER);
        // Packing first sizes the dialog to the image, so the centering below uses the real width
        // and height.
        splashDialog.pack();

        // Centers within the usable desktop bounds. Example: with 1920x1040 bounds and a 600x400
        // image, the window lands at (660, 320).
        Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        int x = (screenBounds.width - splashDialog.getWidth()) / 2;
        int y = (screenBounds.height - splashDialog.getHeight()) / 2;
        splashDialog.setLocation(x, y);

        // The window must be focusable, or the key listener added below never receives a key
        // press.
        splashDialog.setFocusableWindowState(true);
        splashDialog.setFocusable(true);
        splashDialog.setAlwaysOnTop(true);

        // Converts seconds to milliseconds for a one-shot timer. Its listener is attached once
        // closeSplash exists.
        final javax.swing.Timer timer = new javax.swing.Timer(seconds * 1000, null);
        timer.setRepeats(false);

        // The closed flag lets the timer, a key and a mouse press all call this, while cleanup and
        // onClose happen only once. Example: a click closes the splash, and the timer firing later
        // returns at once.
        Runnable closeSplash = new Runnable() {
            private boolean closed = false;
            @Override
            public synchronized void run() {
                if (closed) return;
                closed = true;
                // Stops a timer that is still pending after an early manual close.
                if (timer.isRunning()) timer.stop();
                splashDialog.setVisible(false);
                splashDialog.dispose();
                if (onClose != null) {
                    // Posted instead of run directly, so onClose executes after this close handler
                    // has finished.
                    SwingUtilities.invokeLater(onClose);
                }
            }
        };

        timer.addActionListener(e -> closeSplash.run());

        splashDialog.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                closeSplash.run();
            }
        });

        MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                closeSplash.run();
            }
        };
        splashDialog.addMouseListener(mouseAdapter);
        // The label fills the window, so it gets the listener too; clicks on the image then close
        // the splash.
        label.addMouseListener(mouseAdapter);

        splashDialog.setVisible(true);

        // Deferred until the window is showing, so bringing it forward and taking focus work and
        // key presses reach the dialog.
        SwingUtilities.invokeLater(() -> {
            splashDialog.toFront();
            splashDialog.requestFocusInWindow();
        });

        // Started only after the window is visible, so the full duration counts from when the
        // image appears.
        timer.start();
    }

    public static void showSplashScreen(int seconds) {
        showSplashScreen(seconds, null);
    }

    /**
     * Opens a modal information box with no parent, which Swing centers on the screen; the call
     * blocks until the user dismisses it.
     */
    protected static void Info(String titel, String message) {
        JOptionPane.showMessageDialog(null, message, titel, JOptionPane.INFORMATION_MESSAGE);
    }
    /**
     * iconType is a JOptionPane message type constant such as JOptionPane.ERROR_MESSAGE.
     */
    protected static void Info(String titel, String message, int iconType) {
        JOptionPane.showMessageDialog(null, message, titel, iconType);
    }

    /**
     * Builds a RoundedButton whose font grows while the pointer hovers over it. With
     * useButtonFrame it gets a 2.5-pixel border in a darker, stronger shade from
     * getIntelligentBorderColor. Without it, the border takes the background color at thickness 0,
     * so no frame shows. The text also fills RoundedButton's last argument, the slot OptionDialog
     * uses for tooltips.
     */
    protected static JButton createRoundedButton(String text, Color bg, boolean useButtonFrame, int normalFontSize, int hoveredFontSize) {
        // Both fonts are created once here and only swapped by the hover listener.
        Font fontNormal = new Font("Segoe UI Emoji", Font.PLAIN, normalFontSize);
        Font fontHover = new Font("Segoe UI Emoji", Font.PLAIN, hoveredFontSize);

        Color borderColor = useButtonFrame ? getIntelligentBorderColor(bg) : bg;

        RoundedButton b = new RoundedButton(text, bg, Color.BLACK, borderColor, text);

        if (useButtonFrame) {
            b.setBorderThickness(2.5f);
        } else {
            b.setBorderThickness(0f);
        }

        b.setFont(fontNormal);
        b.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // An unbounded maximum width with a 50-pixel cap lets layouts that honor maximum size
        // stretch the button sideways but not vertically.
        b.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
        b.setPreferredSize(new Dimension(100, 50));

        // The larger font changes the preferred size, so revalidate lets the layout resize the
        // button before the repaint. With the defaults it switches between 22 and 25 points.
        b.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                b.setFont(fontHover);
                b.revalidate();
                b.repaint();
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                b.setFont(fontNormal);
                b.revalidate();
                b.repaint();
            }
        });
        return b;
    }

    /**
     * Uses the default hover sizes of 22 and 25 points.
     */
    protected static JButton createRoundedButton(String text, Color bg, boolean useButtonFrame) {
        return createRoundedButton(text, bg, useButtonFrame, 22, 25);
    }

    /**
     * Same as above, but without a frame.
     */
    protected static JButton createRoundedButton(String text, Color bg) {
        return createRoundedButton(text, bg, false, 22, 25);
    }

    /**
     * Shows a borderless rounded popup that never takes focus and disposes itself after
     * durationMS; the call returns at once. The owner is chosen in this order: the given window,
     * then the active window, then the first visible frame. If none of these exists the popup has
     * no owner.
     */
    protected static void ToastMessage(Window parentWindow, String htmlMessage, Color colorBackground, int frameThickness, Color frameColor, int durationMS) {
        Window owner = parentWindow;

        // This fallback lets callers pass null and still have the toast attached to whatever
        // window the user is working in.
        if (owner == null) {
            owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        }

        if (owner == null) {
            for (Frame f : Frame.getFrames()) {
                if (f.isVisible() && f.isShowing()) {
                    owner = f;
                    break;
                }
            }
        }

        final JDialog toastDialog;
        if (owner != null) {
            // A dialog with an owner stays above that window.
            toastDialog = new JDialog(owner);
        } else {
            toastDialog = new JDialog((Frame) null);
        }

        toastDialog.setUndecorated(true);
        // Not focusable, so showing the toast does not take keyboard focus from the window the
        // user is typing in.
        toastDialog.setFocusableWindowState(false);
        // A fully transparent window background lets the area outside the rounded shape show
        // through; contentPanel paints the visible shape itself.
        toastDialog.setBackground(new Color(0, 0, 0, 0));

        int cornerRadius = 12;
        // Arc diameter for the rounded corners of both the fill and the frame.
        int arc = 24;

        // Null becomes empty text. Text that does not already start with <html>, in any letter
        // case, is wrapped in a centered HTML div so JLabel renders it as HTML. Example: "Saved"
        // becomes "<html><div style='text-align: center;'>Saved</div></html>".
        String formattedText = (htmlMessage != null) ? htmlMessage : "";
        if (!formattedText.toLowerCase().startsWith("<html>")) {
            formattedText = "<html><div style='text-align: center;'>" + formattedText + "</div></html>";
        }

        JLabel label = new JLabel(formattedText);
        label.setFont(FONT_LABEL_PLAIN);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        // Padding of 20 pixels above and below and 32 at the sides keeps the text clear of the
        // rounded edge, and pack includes it in the size.
        label.setBorder(BorderFactory.createEmptyBorder(20, 32, 20, 32));

        JPanel contentPanel = new JPanel(new BorderLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                // Painting uses a copy of the Graphics, so the hint and stroke changes do not leak
                // into later painting; the copy is disposed at the end.
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                g2.setColor(colorBackground);
                g2.fillRoundRect(0, 0, getWidth(), getHeight(), arc, arc);

                // The frame is drawn only for a positive thickness and a non-null color. The inset
                // is half the stroke, because a stroke is centered on its path; this keeps the
                // frame inside the panel. Example: thickness 2 gives inset 1 and a rectangle 2
                // pixels smaller each way. Thickness 1 would give 0, so Math.max raises it to 1.
                if (frameThickness > 0 && frameColor != null) {
                    g2.setColor(frameColor);
                    g2.setStroke(new BasicStroke(frameThickness));
                    int inset = Math.max(1, frameThickness / 2);
                    g2.drawRoundRect(inset, inset, getWidth() - inset * 2, getHeight() - inset * 2, arc, arc);
                }
                g2.dispose();
            }
        };
        // Non-opaque, so Swing does not fill the square corners behind the rounded fill.
        contentPanel.setOpaque(false);
        contentPanel.add(label, BorderLayout.CENTER);

        toastDialog.setContentPane(contentPanel);
        // Packed after the content is set, so the window fits the label plus its padding.
        toastDialog.pack();

        // Centers on the owner when it is on screen; otherwise it centers on the full screen size.
        if (owner != null && owner.isShowing()) {
            toastDialog.setLocationRelativeTo(owner);
        } else {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            int x = (screenSize.width - toastDialog.getWidth()) / 2;
            int y = (screenSize.height - toastDialog.getHeight()) / 2;
            toastDialog.setLocation(x, y);
        }

        toastDialog.setVisible(true);

        // A one-shot timer is the only thing that closes the toast, so it stays up for the full
        // duration even if clicked.
        Timer timer = new Timer(durationMS, e -> toastDialog.dispose());
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Shorthand with a 2-pixel frame, the default duration Sekunden_4, and an owner resolved by
     * the full method.
     */
    protected static void ToastMessage(String htmlMessage) {
        Color bgHellGrau = Color.decode("#E0E0E0");
        Color frameSilber = Color.decode("#C0C0C0");
        ToastMessage(null, htmlMessage, bgHellGrau, 2, frameSilber, Sekunden_4);
    }

    protected static void ToastMessage(Window parentWindow, String htmlMessage) {
        Color bgHellGrau = Color.decode("#E0E0E0");
        Color frameSilber = Color.decode("#C0C0C0");
        ToastMessage(parentWindow, htmlMessage, bgHellGrau, 2, frameSilber, Sekunden_4);
    }

    /**
     * The owner, colors and frame follow the same defaults as above; only the duration is the
     * caller's.
     */
    protected static void ToastMessage(String htmlMessage, int durationMS) {
        Color bgHellGrau = Color.decode("#E0E0E0");
        Color frameSilber = Color.decode("#C0C0C0");
        ToastMessage(null, htmlMessage, bgHellGrau, 2, frameSilber, durationMS);
    }

    protected static void ToastMessage(Window parentWindow, String htmlMessage, int durationMS) {
        Color bgHellGrau = Color.decode("#E0E0E0");
        Color frameSilber = Color.decode("#C0C0C0");
        ToastMessage(parentWindow, htmlMessage, bgHellGrau, 2, frameSilber, durationMS);
    }

    /**
     * Caller-chosen colors, with a 2-pixel frame and the default duration.
     */
    protected static void ToastMessage(String htmlMessage, Color colorBackground, Color frameColor) {
        ToastMessage(null, htmlMessage, colorBackground, 2, frameColor, Sekunden_4);
    }

    protected static void ToastMessage(String htmlMessage, Color colorBackground, int frameThickness, Color frameColor, int durationMS) {
        ToastMessage(null, htmlMessage, colorBackground, frameThickness, frameColor, durationMS);
    }

    /**
     * Dark variants use COLOR_BG_DARK with a COLOR_LABEL_BLUE frame, unless a frame is given.
     */
    protected static void ToastMessageDark(String htmlMessage) {
        ToastMessage(null, htmlMessage, COLOR_BG_DARK, 2, COLOR_LABEL_BLUE, Sekunden_4);
    }

    protected static void ToastMessageDark(Window parentWindow, String htmlMessage) {
        ToastMessage(parentWindow, htmlMessage, COLOR_BG_DARK, 2, COLOR_LABEL_BLUE, Sekunden_4);
    }

    protected static void ToastMessageDark(String htmlMessage, int durationMS) {
        ToastMessage(null, htmlMessage, COLOR_BG_DARK, 2, COLOR_LABEL_BLUE, durationMS);
    }

    protected static void ToastMessageDark(Window parentWindow, String htmlMessage, int durationMS) {
        ToastMessage(parentWindow, htmlMessage, COLOR_BG_DARK, 2, COLOR_LABEL_BLUE, durationMS);
    }

    protected static void ToastMessageDark(Window parentWindow, String htmlMessage, int frameThickness, Color frameColor) {
        ToastMessage(parentWindow, htmlMessage, COLOR_BG_DARK, frameThickness, frameColor, Sekunden_4);
    }

    protected static void ToastMessageDark(Window parentWindow, String htmlMessage, int frameThickness, Color frameColor, int durationMS) {
        ToastMessage(parentWindow, htmlMessage, COLOR_BG_DARK, frameThickness, frameColor, durationMS);
    }

    /**
     * Passes every argument straight through, so the background is whatever the caller gives.
     */
    protected static void ToastMessageDark(Window parentWindow, String htmlMessage, Color colorBackground, int frameThickness, Color frameColor, int durationMS) {
        ToastMessage(parentWindow, htmlMessage, colorBackground, frameThickness, frameColor, durationMS);
    }

    /**
     * Shows a modal quit confirmation and blocks until it closes. The yes button disposes the
     * dialog and the parent, then ends the JVM with status 0. The no button and the header X only
     * close the dialog, so the caller continues.
     */
    protected static void AppBeendenDialog(JFrame parentWindow) {
        // Modal with the parent as owner, so setVisible at the end blocks the caller until the
        // dialog is disposed.
        final JDialog dialog = new JDialog(parentWindow, true);
        dialog.setUndecorated(true);
        dialog.setBackground(new Color(0, 0, 0, 0));

        // Geometry of the card and its shadow. The arc is 32, padRight is 12+6+8 = 26 and
        // padBottom is 12+8+8 = 28. These pads reserve room for a shadow shifted by (6, 8) and
        // spread by up to 12 pixels, while the top and left get only 8.
        final int radius = 16;
        final int arc = 2 * radius;
        final int blurSteps = 12;
        final int offsetX = 6;
        final int offsetY = 8;
        final int padTop = 8;
        final int padLeft = 8;
        final int padRight = blurSteps + offsetX + 8;
        final int padBottom = blurSteps + offsetY + 8;

        final Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR);
        final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

        // On press it records the pointer's screen position and the dialog's location; on drag it
        // moves the dialog by the pointer's offset. Screen coordinates keep the math right no
        // matter which child got the event and while the window moves under the pointer. Example:
        // a press at (500,300) with the dialog at (400,200), dragged to (530,310), moves the
        // dialog to (430,210). The null check ignores drags that had no recorded press.
        MouseAdapter windowDragAdapter = new MouseAdapter() {
            private Point dragStartScreen;
            private Point dialogStartLocation;

            @Override
            public void mousePressed(MouseEvent e) {
                dragStartScreen = e.getLocationOnScreen();
                dialogStartLocation = dialog.getLocation();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (dragStartScreen == null || dialogStartLocation == null) return;
                Point currentScreen = e.getLocationOnScreen();
                int deltaX = currentScreen.x - dragStartScreen.x;
                int deltaY = currentScreen.y - dragStartScreen.y;
                dialog.setLocation(dialogStartLocation.x + deltaX, dialogStartLocation.y + deltaY);
            }
        };

        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setBackground(Color.decode("#b8c8ff"));
        headerPanel.setBorder(BorderFactory.createEmptyBorder(2, 12, 2, 6));
        headerPanel.setCursor(moveCursor);

        JLabel titleLabel = new JLabel("Anwendung EvveVik schließen");
        titleLabel.setFont(new Font("SansSerif", Font.BOLD, 20));
        titleLabel.setForeground(Color.BLACK);
        titleLabel.setCursor(moveCursor);

        // The logo is loaded from the classpath and scaled to 26x26. If the resource is missing,
        // the title shows text only.
        URL iconURL = DialogTools.class.getResource("/images/EvveVik-Logo.png");
        if (iconURL != null) {
            ImageIcon originalIcon = new ImageIcon(iconURL);
            Image scaledImage = originalIcon.getImage().getScaledInstance(26, 26, Image.SCALE_SMOOTH);
            titleLabel.setIcon(new ImageIcon(scaledImage));
            titleLabel.setIconTextGap(10);
        }

        JButton btnCloseHeader = new JButton("✕");
        btnCloseHeader.setFont(new Font("SansSerif", Font.BOLD, 18));
        btnCloseHeader.setForeground(Color.BLACK);
        btnCloseHeader.setContentAreaFilled(false);
        btnCloseHeader.setBorderPainted(false);
        btnCloseHeader.setFocusPainted(false);
        btnCloseHeader.setCursor(handCursor);
        // The header X behaves like the no button.
        btnCloseHeader.addActionListener(e -> dialog.dispose());

        headerPanel.add(titleLabel, BorderLayout.WEST);
        headerPanel.add(btnCloseHeader, BorderLayout.EAST);

        // The vertical gap of 25 separates the message from the button row.
        JPanel mainPanel = new JPanel(new BorderLayout(0, 25));
        mainPanel.setBackground(COLOR_BG_DARK);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(25, 35, 20, 35));
        mainPanel.setCursor(moveCursor);

        JLabel labelMessage = new JLabel(
                "<html><div style='text-align: center; color: #F0F0F0; font-size: 24pt; font-weight: normal;'>" +
                        "Möchten Sie <b style='color: #ACC1FF; font-size: 32pt;'>EvveVik&nbsp;<span style='font-size: 40pt;'>💶</span></b>" +
                        "<br><span style='color: #f18aae;'>beenden?</span>" +
                        "</div></html>"
        );
        labelMessage.setHorizontalAlignment(JLabel.CENTER);
        labelMessage.setCursor(moveCursor);
        mainPanel.add(labelMessage, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 0));
        buttonPanel.setOpaque(false);
        buttonPanel.setCursor(moveCursor);

        Color colorAbbrechen = Color.decode("#FFDBEA");
        Color colorUebernehmen = Color.decode("#C7FAAF");
        Color colorJaBorder = Color.decode("#FF80AB");
        Color colorNeinBorder = Color.decode("#57C735");

        float buttonBorderThickness = 2.5f;
        Font fontButton = new Font("Segoe UI Emoji", Font.BOLD, 22);
        Dimension buttonSize = new Dimension(175, 48);
        // Both buttons share the font, margin and a fixed 175x48 preferred size, so they come out
        // equal in width.
        Insets buttonPadding = new Insets(14, 15, 6, 15);

        RoundedButton btnJa = new RoundedButton(" 😢 ja ", colorAbbrechen, Color.BLACK, colorJaBorder, "die Anwendung EvveVik beenden 😢");
        btnJa.setBorderThickness(buttonBorderThickness);
        btnJa.setFont(fontButton);
        btnJa.setPreferredSize(buttonSize);
        btnJa.setMargin(buttonPadding);
        btnJa.setCursor(handCursor);
        // Disposes the dialog, then the owning frame, then exits the JVM. Because of the exit, the
        // caller's code after this dialog never runs on this path.
        btnJa.addActionListener(e -> {
            dialog.dispose();
            if (parentWindow != null) {
                parentWindow.dispose();
            }
            System.gc();
            System.exit(0);
        });

        RoundedButton btnNein = new RoundedButton(" 😉👍 nein ", colorUebernehmen, Color.BLACK, colorNeinBorder, "weiter in der Anwendung EvveVik verweilen 😉");
        btnNein.setBorderThickness(buttonBorderThickness);
        btnNein.setFont(fontButton);
        btnNein.setPreferredSize(buttonSize);
        btnNein.setMargin(buttonPadding);
        btnNein.setCursor(handCursor);
        btnNein.addActionListener(e -> dialog.dispose());

        buttonPanel.add(btnJa);
        buttonPanel.add(btnNein);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        // Clips the header and main panel to a rounded rectangle with arc 32, which cuts off their
        // square corners. The 2.5-pixel outline is drawn after the children, so it sits on top of
        // them.
        JPanel rootPanel = new JPanel(new BorderLayout()) {
            @Override
            protected void paintChildren(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setClip(new java.awt.geom.RoundRectangle2D.Double(0,0,getWidth(),getHeight(),arc,arc));
                super.paintChildren(g2);
                g2.setColor(Color.decode("#ACC1FF"));
                g2.setStroke(new BasicStroke(2.5f));
                g2.drawRoundRect(1,1,getWidth()-2,getHeight()-2,arc,arc);
                g2.dispose();
            }
        };
        // Non-opaque, so the cut-off corners show the shadow panel underneath.
        rootPanel.setOpaque(false);
        rootPanel.add(headerPanel, BorderLayout.NORTH);
        rootPanel.add(mainPanel, BorderLayout.CENTER);

        // Paints the drop shadow in its own padding area before its child, the card, is painted
        // over it. Rounded layers form a soft shadow, and a mask then limits it to the right and
        // bottom edges.
        JPanel shadowPanel = new JPanel(new BorderLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                int w = getWidth(), h = getHeight();
                if (w <= 0 || h <= 0) return;
                // With WINDOW_SHADOW at 0.7, maxAlpha is 0.3; at 1 or above, no shadow is painted.
                float clampedShadow = Math.max(0f, Math.min(1f, WINDOW_SHADOW));
                float maxAlpha = 1f - clampedShadow;
                if (maxAlpha <= 0.001f) return;

                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // The card's rectangle inside the padding: x=8, y=8, width w-34, height h-36.
                int rx = padLeft, ry = padTop, rw = w - padLeft - padRight, rh = h - padTop - padBottom;

                BufferedImage shadowImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                Graphics2D sg = shadowImg.createGraphics();
                sg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // Draws 13 layers from the widest (i=12, alpha 0) to the card-sized one (i=0).
                // Each layer is shifted by (6,8) and grown by i pixels on every side, and its
                // alpha is squared for a softer falloff. At i=0 the alpha is 0.3² = 0.09, about 22
                // of 255; at i=6 it is 0.15² = 0.0225, about 5. The layers overlap, so the shadow
                // is darkest under the card and fades outward.
                for (int i = blurSteps; i >= 0; i--) {
                    float alpha = maxAlpha * (1f - (i / (float) blurSteps));
                    alpha = alpha * alpha;
                    sg.setColor(new Color(0, 0, 0, (int) (alpha * 255)));
                    int sx = rx + offsetX - i, sy = ry + offsetY - i, sw = rw + i * 2, sh = rh + i * 2;
                    sg.fillRoundRect(sx, sy, sw, sh, arc + i, arc + i);
                }

                // The mask is opaque where the shadow should stay and transparent elsewhere. It
                // covers only the right half of the card below yRightStart and the lower half to
                // the right of xBottomStart, with soft edges, so no shadow shows along the top or
                // left.
                BufferedImage maskImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                Graphics2D mg = maskImg.createGraphics();
                mg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // Example with rw=400 and rh=300: yRightStart is 8+24 = 32, fadeLengthY is 36,
                // xBottomStart is 8+16 = 24 and fadeLengthX is 48. Math.max keeps each fade at
                // least 1 pixel for tiny sizes.
                int yRightStart = ry + (int) (rh * SHADOW_START_RIGHT);
                int fadeLengthY = Math.max(1, (int) (rh * 0.12f));
                int xBottomStart = rx + (int) (rw * BORDER_START_BOTTOM);
                int fadeLengthX = Math.max(1, (int) (rw * 0.12f));

                // Gradient für rechte Seite
                GradientPaint gradY = new GradientPaint(0, yRightStart, new Color(0, 0, 0, 0), 0, yRightStart + fadeLengthY, new Color(0, 0, 0, 255));
                // The right-hand region starts at the card's horizontal middle. It fades from
                // transparent to opaque over fadeLengthY going down, then stays fully opaque to
                // the bottom.
                mg.setPaint(gradY);
                mg.fillRect(rx + rw / 2, yRightStart, w - (rx + rw / 2), fadeLengthY);
                mg.setColor(Color.BLACK);
                mg.fillRect(rx + rw / 2, yRightStart + fadeLengthY, w - (rx + rw / 2), h - (yRightStart + fadeLengthY));

                // Gradient für untere Seite
                GradientPaint gradX = new GradientPaint(
                        xBottomStart + fadeLengthX, 0,  // Startpunkt (rechts)
                        new Color(0, 0, 0, 255),  // Farbe am Startpunkt (undurchsichtig)
                        xBottomStart, 0,  // Endpunkt (links)
                        new Color(0, 0, 0, 0)  // Farbe am Endpunkt (transparent)
                );
                // The bottom region starts at the card's vertical middle. It fades from
                // transparent at xBottomStart to opaque fadeLengthX further right, then stays
                // fully opaque to the right edge.
                mg.setPaint(gradX);
                mg.fillRect(xBottomStart, ry + rh / 2, fadeLengthX, h - (ry + rh / 2));
                mg.setColor(Color.BLACK);
                mg.fillRect(xBottomStart + fadeLengthX, ry + rh / 2, w - (xBottomStart + fadeLengthX), h - (ry + rh / 2));


                mg.dispose();
                // DstIn keeps each shadow pixel scaled by the mask's alpha at that spot, so the
                // shadow survives only where the mask was painted.
                sg.setComposite(AlphaComposite.DstIn);
                sg.drawImage(maskImg, 0, 0, null);
                sg.dispose();
                g2.drawImage(shadowImg, 0, 0, null);
                g2.dispose();
            }
        };
        shadowPanel.setOpaque(false);
        // The empty border matches the pads, so BorderLayout places the card exactly on the
        // rectangle used for the shadow.
        shadowPanel.setBorder(BorderFactory.createEmptyBorder(padTop, padLeft, padBottom, padRight));
        shadowPanel.add(rootPanel, BorderLayout.CENTER);

        // Each of these components handles its own mouse events, so each gets the drag listener.
        // Dragging anywhere except on a button then moves the dialog.
        Component[] dragComponents = {shadowPanel, rootPanel, headerPanel, titleLabel, mainPanel, labelMessage, buttonPanel};
        for (Component comp : dragComponents) {
            comp.addMouseListener(windowDragAdapter);
            comp.addMouseMotionListener(windowDragAdapter);
        }

        dialog.setContentPane(shadowPanel);
        dialog.pack();
        // Centers on the parent, or on the screen when the parent is null. The modal setVisible
        // then blocks until the dialog is disposed.
        dialog.setLocationRelativeTo(parentWindow);
        dialog.setResizable(false);
        dialog.setVisible(true);
    }

    /**
     * Shows a modal, draggable option dialog and returns the text of the clicked button. It
     * returns "" when closed by ESC or the header X. Null buttons give a dialog with no buttons,
     * which only ESC or the X can close. Buttons with the same text cannot be told apart by the
     * caller.
     */
    protected static String OptionDialog(Window parentWindow, String titel, String htmlText, java.util.List<String> buttons, java.util.List<String> buttonColors, java.util.List<String> buttonToolTips) {
        Window owner = parentWindow;

        // The owner is resolved in the same order as in ToastMessage.
        if (owner == null) {
            owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        }
        if (owner == null) {
            for (Frame f : Frame.getFrames()) {
                if (f.isVisible() && f.isShowing()) {
                    owner = f;
                    break;
                }
            }
        }

        // A one-element array lets the listener lambdas set the result from inside. It starts as
        // "", so any close without a button click returns empty.
        final String[] selectedResult = new String[]{""};
        // Application-modal blocks input to the program's other windows; setVisible at the end
        // blocks until a handler disposes the dialog.
        final JDialog dialog = (owner != null) ? new JDialog(owner, Dialog.ModalityType.APPLICATION_MODAL) : new JDialog((Frame)null, true);
        dialog.setUndecorated(true);
        dialog.setBackground(new Color(0, 0, 0, 0));

        final int radius = 16;
        final int arc = 2 * radius;
        final int blurSteps = 12;
        final int offsetX = 6;
        final int offsetY = 8;
        final int padTop = 8;
        final int padLeft = 8;
        final int padRight = blurSteps + offsetX + 8;
        final int padBottom = blurSteps + offsetY + 8;
        final Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR);
        final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

        MouseAdapter windowDragAdapter = new MouseAdapter() {
            private Point dragStartScreen;
            private Point dialogStartLocation;

            @Override
            public void mousePressed(MouseEvent e) {
                dragStartScreen = e.getLocationOnScreen();
                dialogStartLocation = dialog.getLocation();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (dragStartScreen == null || dialogStartLocation == null) return;
                Point currentScreen = e.getLocationOnScreen();
                int deltaX = currentScreen.x - dragStartScreen.x;
                int deltaY = currentScreen.y - dragStartScreen.y;
                dialog.setLocation(dialogStartLocation.x + deltaX, dialogStartLocation.y + deltaY);
            }
        };

        // Registered on the root pane with WHEN_IN_FOCUSED_WINDOW, so ESC cancels no matter which
        // child has focus.
        dialog.getRootPane().registerKeyboardAction(e -> {
            selectedResult[0] = "";
            dialog.dispose();
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setBackground(Color.decode("#b8c8ff"));
        headerPanel.setBorder(BorderFactory.createEmptyBorder(2, 12, 2, 6));
        headerPanel.setCursor(moveCursor);

        JLabel titleLabel = new JLabel((titel != null) ? titel : "");
        titleLabel.setFont(new Font("SansSerif", Font.BOLD, 20));
        titleLabel.setForeground(Color.BLACK);
        titleLabel.setCursor(moveCursor);

        URL iconURL = DialogTools.class.getResource("/images/3D-Fragezeichen.png");
        if (iconURL != null) {
            ImageIcon originalIcon = new ImageIcon(iconURL);
            Image scaledImage = originalIcon.getImage().getScaledInstance(26, 26, Image.SCALE_SMOOTH);
            titleLabel.setIcon(new ImageIcon(scaledImage));
            titleLabel.setIconTextGap(10);
        }

        JButton btnCloseHeader = new JButton("✕");
        btnCloseHeader.setFont(new Font("SansSerif", Font.BOLD, 18));
        btnCloseHeader.setForeground(Color.BLACK);
        btnCloseHeader.setContentAreaFilled(false);
        btnCloseHeader.setBorderPainted(false);
        btnCloseHeader.setFocusPainted(false);
        btnCloseHeader.setCursor(handCursor);
        btnCloseHeader.addActionListener(e -> {
            selectedResult[0] = "";
            dialog.dispose();
        });

        headerPanel.add(titleLabel, BorderLayout.WEST);
        headerPanel.add(btnCloseHeader, BorderLayout.EAST);

        JPanel mainPanel = new JPanel(new BorderLayout(0, 25));
        mainPanel.setBackground(COLOR_BG_DARK);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(25, 35, 20, 35));
        mainPanel.setCursor(moveCursor);

        // Null becomes empty, and text without a leading <html> is wrapped so it renders as HTML.
        // Example: "Hi" becomes "<html>Hi</html>". Unlike the toast, no centering div is added;
        // the label's own alignment centers it.
        String formattedText = (htmlText != null) ? htmlText : "";
        if (!formattedText.toLowerCase().startsWith("<html>")) {
            formattedText = "<html>" + formattedText + "</html>";
        }

        JLabel labelMessage = new JLabel(formattedText);
        // This size applies wherever the HTML does not set its own font size.
        labelMessage.setFont(new Font("SansSerif", Font.PLAIN, 24));
        labelMessage.setHorizontalAlignment(JLabel.CENTER);
        labelMessage.setCursor(moveCursor);
        mainPanel.add(labelMessage, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 0));
        buttonPanel.setOpaque(false);
        buttonPanel.setCursor(moveCursor);

        final Color defaultBtnBg = Color.decode("#ACC1FF");
        final Font fontButton = new Font("Segoe UI Emoji", Font.BOLD, 22);
        final Insets buttonPadding = new Insets(10, 25, 8, 25);

        // Builds one button per text. A color string that Color.decode rejects, such as "blue",
        // throws NumberFormatException, which is caught and leaves the default color. A colors or
        // tooltips list that is shorter than the buttons, or holds null entries, falls back to the
        // default color and to the button text as tooltip.
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                String btnText = buttons.get(i);
                Color btnBg = defaultBtnBg;
                if (buttonColors != null && i < buttonColors.size() && buttonColors.get(i) != null) {
                    try { btnBg = Color.decode(buttonColors.get(i)); } catch (NumberFormatException ignore) {}
                }

                String toolTip = btnText;
                if (buttonToolTips != null && i < buttonToolTips.size() && buttonToolTips.get(i) != null) {
                    toolTip = buttonToolTips.get(i);
                }

                Color btnBorder = getIntelligentBorderColor(btnBg);
                RoundedButton btn = new RoundedButton(btnText, btnBg, Color.BLACK, btnBorder, toolTip);
                btn.setBorderThickness(2.5f);
                btn.setFont(fontButton);
                btn.setMargin(buttonPadding);
                btn.setCursor(handCursor);

                // Measured after the font and margin are set, so the preferred size reflects the
                // real text. Width is the larger of 140 and the preferred width plus 35; height is
                // at least 48. Example: 90x40 becomes 140x48, and 150x52 becomes 185x52.
                Dimension prefSize = btn.getPreferredSize();
                int minWidth = 140;
                int calculatedWidth = Math.max(minWidth, prefSize.width + 35);
                int calculatedHeight = Math.max(48, prefSize.height);
                btn.setPreferredSize(new Dimension(calculatedWidth, calculatedHeight));

                // Each lambda captures its own btnText, so the click stores the text of that
                // button.
                btn.addActionListener(e -> {
                    selectedResult[0] = btnText;
                    dialog.dispose();
                });

                buttonPanel.add(btn);
            }
        }

        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        JPanel rootPanel = new JPanel(new BorderLayout()) {
            @Override
            protected void paintChildren(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setClip(new java.awt.geom.RoundRectangle2D.Double(0,0,getWidth(),getHeight(),arc,arc));
                super.paintChildren(g2);
                g2.setColor(Color.decode("#ACC1FF"));
                g2.setStroke(new BasicStroke(2.5f));
                g2.drawRoundRect(1,1,getWidth()-2,getHeight()-2,arc,arc);
                g2.dispose();
            }
        };
        rootPanel.setOpaque(false);
        rootPanel.add(headerPanel, BorderLayout.NORTH);
        rootPanel.add(mainPanel, BorderLayout.CENTER);

        JPanel shadowPanel = new JPanel(new BorderLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                int w = getWidth(), h = getHeight();
                if (w <= 0 || h <= 0) return;

                float clampedShadow = Math.max(0f, Math.min(1f, WINDOW_SHADOW));
                float maxAlpha = 1f - clampedShadow;
                if (maxAlpha <= 0.001f) return;

                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                int rx = padLeft, ry = padTop, rw = w - padLeft - padRight, rh = h - padTop - padBottom;

                BufferedImage shadowImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                Graphics2D sg = shadowImg.createGraphics();
                sg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                for (int i = blurSteps; i >= 0; i--) {
                    float alpha = maxAlpha * (1f - (i / (float) blurSteps));
                    alpha = alpha * alpha;
                    sg.setColor(new Color(0, 0, 0, (int) (alpha * 255)));
                    int sx = rx + offsetX - i, sy = ry + offsetY - i, sw = rw + i * 2, sh = rh + i * 2;
                    sg.fillRoundRect(sx, sy, sw, sh, arc + i, arc + i);
                }

                BufferedImage maskImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                Graphics2D mg = maskImg.createGraphics();
                mg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                int yRightStart = ry + (int) (rh * SHADOW_START_RIGHT);
                int fadeLengthY = Math.max(1, (int) (rh * 0.12f));
                int xBottomStart = rx + (int) (rw * BORDER_START_BOTTOM);
                int fadeLengthX = Math.max(1, (int) (rw * 0.12f));

                // Gradient für rechte Seite
                GradientPaint gradY = new GradientPaint(0, yRightStart, new Color(0, 0, 0, 0), 0, yRightStart + fadeLengthY, new Color(0, 0, 0, 255));
                mg.setPaint(gradY);
                mg.fillRect(rx + rw / 2, yRightStart, w - (rx + rw / 2), fadeLengthY);
                mg.setColor(Color.BLACK);
                mg.fillRect(rx + rw / 2, yRightStart + fadeLengthY, w - (rx + rw / 2), h - (yRightStart + fadeLengthY));

                // Gradient für untere Seite
                GradientPaint gradX = new GradientPaint(
                        xBottomStart + fadeLengthX, 0,  // Startpunkt (rechts)
                        new Color(0, 0, 0, 255),  // Farbe am Startpunkt (undurchsichtig)
                        xBottomStart, 0,  // Endpunkt (links)
                        new Color(0, 0, 0, 0)  // Farbe am Endpunkt (transparent)
                );
                mg.setPaint(gradX);
                mg.fillRect(xBottomStart, ry + rh / 2, fadeLengthX, h - (ry + rh / 2));
                mg.setColor(Color.BLACK);
                mg.fillRect(xBottomStart + fadeLengthX, ry + rh / 2, w - (xBottomStart + fadeLengthX), h - (ry + rh / 2));

                mg.dispose();
                sg.setComposite(AlphaComposite.DstIn);
                sg.drawImage(maskImg, 0, 0, null);
                sg.dispose();
                g2.drawImage(shadowImg, 0, 0, null);
                g2.dispose();
            }
        };

        shadowPanel.setOpaque(false);
        shadowPanel.setBorder(BorderFactory.createEmptyBorder(padTop, padLeft, padBottom, padRight));
        shadowPanel.add(rootPanel, BorderLayout.CENTER);

        Component[] dragComponents = {shadowPanel, rootPanel, headerPanel, titleLabel, mainPanel, labelMessage, buttonPanel};
        for (Component comp : dragComponents) {
            comp.addMouseListener(windowDragAdapter);
            comp.addMouseMotionListener(windowDragAdapter);
        }

        dialog.setContentPane(shadowPanel);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setResizable(false);
        dialog.setVisible(true);

        // Reached only after the modal dialog is disposed, so the value set by the closing handler
        // is already in place.
        return selectedResult[0];
    }

    protected static String OptionDialog(String titel, String htmlText, java.util.List<String> buttons, java.util.List<String> buttonColors, java.util.List<String> buttonToolTips) {
        return OptionDialog(null, titel, htmlText, buttons, buttonColors, buttonToolTips);
    }

    protected static String OptionDialog(Window parentWindow, String titel, String htmlText, java.util.List<String> buttons, java.util.List<String> buttonColors) {
        return OptionDialog(parentWindow, titel, htmlText, buttons, buttonColors, null);
    }

    protected static String OptionDialog(String titel, String htmlText, java.util.List<String> buttons, java.util.List<String> buttonColors) {
        return OptionDialog(null, titel, htmlText, buttons, buttonColors, null);
    }

    protected static String OptionDialog(Window parentWindow, String titel, String htmlText, java.util.List<String> buttons) {
        return OptionDialog(parentWindow, titel, htmlText, buttons, null, null);
    }

    protected static String OptionDialog(String titel, String htmlText, java.util.List<String> buttons) {
        return OptionDialog(null, titel, htmlText, buttons, null, null);
    }

    /**
     * Shows the option dialog, then runs the action at the same index as the chosen button text.
     * indexOf returns the first match, so with duplicate texts the first action runs. Cancelling,
     * a missing action at that index, or a null action runs nothing. The action runs on the
     * calling thread after the dialog has closed.
     */
    public static void OptionDialog(String titel, String htmlMessage, java.util.List<String> buttonTexts,
                                    java.util.List<String> buttonColors, java.util.List<String> toolTips, java.util.List<Runnable> actions) {

        String selectedBtn = OptionDialog(null, titel, htmlMessage, buttonTexts, buttonColors, toolTips);

        if (selectedBtn != null && !selectedBtn.isEmpty() && buttonTexts != null && actions != null) {
            int index = buttonTexts.indexOf(selectedBtn);
            if (index >= 0 && index < actions.size()) {
                Runnable action = actions.get(index);
                if (action != null) {
                    action.run();
                }
            }
        }
    }

    /**
     * Keeps the hue and raises the saturation to s*1.3+0.15, capped at 1; brightness becomes 75%
     * of the original. Example: HSB (h, 0.2, 1.0) becomes (h, 0.41, 0.75). Pure grays get hue 0
     * from RGBtoHSB, so their border takes on a slight tint of that hue.
     */
    protected static Color getIntelligentBorderColor(Color color) {
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        float hue = hsb[0];
        float saturation = Math.min(1.0f, hsb[1] * 1.3f + 0.15f);
        float brightness = Math.max(0f, hsb[2] * 0.75f);
        return Color.getHSBColor(hue, saturation, brightness);
    }

    /**
     * Asks for an output format and returns "html", "Excel" or "csv", or "" when cancelled with
     * ESC or the X. The text has no <html> tag, so OptionDialog wraps it.
     */
    protected static String AusgabeFormat() {
        String titel = "wähle Dokumenten-Format:";
        String htmlText =
                "<div style='text-align: center; color: #f2e9cc; font-size: 24pt; font-weight: normal;'>" +
                        "In welchem <b>Format</b><br>" +
                        "möchten Sie das <b>Dokument</b><br>" +
                        "angezeigt bekommen?<br>" +
                        "<br><span style='color: #a1b4ff; font-size: 20pt;'>Zum <b>Abbrechen</b> drücken Sie die Taste <b>ESC</b><br>" +
                        "oder Klicken im Fenster oben rechts auf <b>X</b>,<br> um den Dialog zu schließen.</span>" +
                        "</div>";
        java.util.List<String> buttons = Arrays.asList("html", "Excel", "csv");
        java.util.List<String> buttonColors = Arrays.asList("#cfccfd", "#fffccd", "#cafcb8");
        return OptionDialog(titel, htmlText, buttons, buttonColors);
    }

    /**
     * Rounded panel with a fixed border color and a corner arc of 12.
     */
    protected static JPanel createSectionPanel(Color bgColor) {
        return createCustomRoundedPanel(bgColor, Color.decode("#4B4B4B"), 12);
    }

    protected static JPanel createSectionPanel() {
        return createSectionPanel(COLOR_BG_DARK);
    }

    /**
     * Replaces the default 8-pixel padding with 4 pixels at top and bottom and 6 at the sides.
     */
    protected static JPanel createFieldRoundedPanel(Color bgColor, Color borderColor, int cornerRadius) {
        JPanel p = createCustomRoundedPanel(bgColor, borderColor, cornerRadius);
        p.setBorder(BorderFactory.createEmptyBorder(FIELD_PADDING_VERTICAL + 2, 6, FIELD_PADDING_VERTICAL + 2, 6));
        return p;
    }

    /**
     * Builds a transparent JPanel that paints its own rounded fill and one-pixel outline, and
     * clips its children to the same rounded shape. Null colors fall back to fixed defaults. The
     * panel keeps JPanel's default layout and gets 8 pixels of padding.
     */
    protected static JPanel createCustomRoundedPanel(Color bgColor, Color borderColor, final int cornerRadius) {
        final Color bg = (bgColor != null) ? bgColor : Color.decode("#2D2D2D");
        final Color border = (borderColor != null) ? borderColor : Color.decode("#4B4B4B");

        JPanel p = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                int width = getWidth();
                int height = getHeight();
                // The width and height are reduced by 1 so the outline on the right and bottom
                // edges stays inside the panel.
                RoundRectangle2D roundedArea = new RoundRectangle2D.Float(
                        0, 0, width - 1, height - 1, cornerRadius, cornerRadius);

                g2.setColor(bg);
                g2.fill(roundedArea);
                g2.setColor(border);
                g2.drawRoundRect(0, 0, width - 1, height - 1, cornerRadius, cornerRadius);
                g2.dispose();
            }

            @Override
            protected void paintChildren(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // Clipping the children keeps their square corners from covering the rounded
                // corners.
                g2.setClip(new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius));
                super.paintChildren(g2);
                g2.dispose();
            }
        };
        // Non-opaque, so super.paintComponent leaves the rectangle unfilled and the corners
        // outside the rounded shape show through.
        p.setOpaque(false);
        p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        return p;
    }

    /**
     * Light text in the plain label font, for use on the dark backgrounds.
     */
    protected static JLabel createLabel(String text) {
        JLabel l = new JLabel(text);
        l.setForeground(COLOR_TEXT_LIGHT);
        l.setFont(FONT_LABEL_PLAIN);
        return l;
    }

    /**
     * A null color falls back to COLOR_TEXT_LIGHT.
     */
    protected static JLabel createLabel(String text, Color color) {
        JLabel l = new JLabel(text);
        l.setForeground((color != null) ? color : COLOR_TEXT_LIGHT);
        l.setFont(FONT_LABEL_PLAIN);
        return l;
    }

    /**
     * The color is applied as given. Under AWT rules, null makes the label inherit its parent's
     * foreground.
     */
    protected static JLabel createHeaderLabel(String text, Color color) {
        JLabel l = new JLabel(text);
        l.setForeground(color);
        l.setFont(FONT_HEADER);
        return l;
    }

    /**
     * Unlike createCustomRoundedPanel, this panel has no fallback colors and no padding. A null or
     * fully transparent background paints no fill, and a null border color draws no outline. Swing
     * paints the component first, then the border, then the clipped children.
     */
    public static JPanel createRoundedPanelWithCustomToolTip(Color bgColor, Color borderColor, final int cornerRadius, String toolTipHtmlText) {
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (bgColor != null && bgColor.getAlpha() > 0) {
                    Graphics2D g2 = (Graphics2D) g.create();
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setColor(bgColor);
                    g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, cornerRadius, cornerRadius);
                    g2.dispose();
                }
            }
            @Override
            protected void paintChildren(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setClip(new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius));
                super.paintChildren(g2);
                g2.dispose();
            }
            @Override
            protected void paintBorder(Graphics g) {
                if (borderColor != null) {
                    Graphics2D g2 = (Graphics2D) g.create();
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setColor(borderColor);
                    g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, cornerRadius, cornerRadius);
                    g2.dispose();
                }
            }
        };
        panel.setOpaque(false);
        // A tooltip is set only for non-empty text; otherwise the panel shows none.
        if (toolTipHtmlText != null && !toolTipHtmlText.isEmpty()) {
            panel.setToolTipText(toolTipHtmlText);
        }
        return panel;
    }

}
