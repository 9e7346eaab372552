/*
 * Implements a date input that shows a German date followed by a two-letter weekday, with a
 * calendar glyph painted at the left edge that opens a picker dialog. The stored date is kept
 * apart from the text: typing only edits the text before the last space, guarded by a document
 * filter and a caret listener. Focus loss, Enter and opening the picker all call
 * formatAndValidate, which parses that text back into the date and rewrites the whole text. The
 * isProgrammaticUpdate flag is shared by the filter and the caret listener so that the field's own
 * text rewrites pass straight through. Painting draws a rounded background, then the text, then
 * the glyph, and a separate rounded outline.
 */
package evvevik;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Datumsfeld mit automatisch angehängtem Wochentag.
 * <p>
 * Das Eingabefeld zeigt das Datum samt Wochentag und besitzt links ein
 * integriertes Kalender-Symbol. Klick auf das Symbol öffnet den
 * {@link GermanDatePickerDialog}. Über dem Symbol erscheint ein farblich
 * abgestimmter Tooltip.
 * </p>
 */
public class GermanDateField extends JTextField {

    /**
     * The current date; never null, because the constructor falls back to today and every
     * assignment skips a null value.
     */
    private LocalDate value;
    private final Color bgColor;
    private final Color borderColor;

    // Flag, um beim programmatischen Setzen des Textes im DocumentFilter nicht erneut anzuschlagen
    private boolean isProgrammaticUpdate = false;
    /**
     * Keeps the focus colour while the picker dialog owns the focus.
     */
    private boolean forceFocus = false;

    private static final Color COLOR_FOCUS = Color.decode("#FFE0B3");
    /**
     * Day without padding, month with two digits; 5 May 2024 formats as "5.05.2024".
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("d.MM.yyyy");
    /**
     * Indexed by DayOfWeek value minus one, so Monday (1) maps to index 0 and Sunday (7) to index
     * 6.
     */
    private static final String[] WEEKDAYS_DE = {"Mo", "Di", "Mi", "Do", "Fr", "Sa", "So"};

    /**
     * Konstruiert ein neues DateField.
     *
     * @param initialValue Initiales Datum
     * @param bgColor Hintergrundfarbe
     */
    public GermanDateField(LocalDate initialValue, Color bgColor) {
        this.value = initialValue != null ? initialValue : LocalDate.now();
        this.bgColor = bgColor;
        this.borderColor = bgColor.darker();

        // A non-null tooltip text registers the field with Swing's tooltip manager, so
        // getToolTipText(MouseEvent) is asked for each position.
        setToolTipText("");
        // Non-opaque so the superclass does not fill a square background over the rounded one
        // painted in paintComponent.
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        setHorizontalAlignment(SwingConstants.RIGHT);

        // DocumentFilter für rigide Taktung (Blockiert Tippen in der Wochentagszone)
        ((AbstractDocument) getDocument()).setDocumentFilter(new DateDocumentFilter());

        // Initialen Text setzen
        updateText(value);

        // CaretListener verhindert Cursorsprung in die rechte Label-Zone.
        // Wenn der Caret über die editierbaren Zeichen hinaus springen soll, wird er auf die maximale Stelle gezwungen.
        addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                if (isProgrammaticUpdate) return;
                int editableLen = getEditableLength();
                int dot = e.getDot();
                int mark = e.getMark();

                // Only corrects positions past the date part; with "5.05.2024 Sa" the limit is 9,
                // so a click on the weekday moves the caret to 9.
                if (dot > editableLen || mark > editableLen) {
                    int newDot = Math.min(dot, editableLen);
                    int newMark = Math.min(mark, editableLen);
                    // Deferred so the correction runs after the current caret event has finished
                    // instead of moving the caret from inside its own listener.
                    SwingUtilities.invokeLater(() -> {
                        if (newDot == newMark) {
                            setCaretPosition(newDot);
                        } else {
                            select(Math.min(newDot, newMark), Math.max(newDot, newMark));
                        }
                    });
                }
            }
        });

        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                repaint();
                // Deferred until the focus event has been handled, then selects the date part
                // only, without the weekday.
                SwingUtilities.invokeLater(() -> selectEditableText());
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Commits whatever was typed; text that does not parse leaves the old date and
                // restores its text.
                formatAndValidate();
                repaint();
            }
        });

        // Enter commits the typed text the same way as losing focus, then selects the date part
        // again for the next entry.
        addActionListener(e -> {
            formatAndValidate();
            selectEditableText();
        });

        // Kalender-Symbol: Klick öffnet den Dialog, darüber Hand-Cursor, sonst Text-Cursor
        MouseAdapter iconMouseHandler = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (isIconArea(e.getPoint())) {
                    openDatePicker();
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                if (isIconArea(e.getPoint())) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                }
            }
        };

        // Registriere auf dem Feld selbst, um Klicks auf das Symbol abzufangen
        addMouseListener(iconMouseHandler);
        addMouseMotionListener(iconMouseHandler);
    }

    /**
     * The hit zone spans x 4 to 38 and so covers the glyph drawn from x 8; it drives the click,
     * the hand cursor and the tooltip.
     */
    private boolean isIconArea(Point p) {
        // Erfassbereich von x 4 bis x 38 für einfachen Klick auf das Kalender-Symbol
        return p.x >= 4 && p.x <= 38;
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        // Outside the hit zone null is returned, so no tooltip appears over the text.
        if (isIconArea(e.getPoint())) {
            LocalDate currentVal = getValue();
            String dateText = "";
            if (currentVal != null) {
                String weekday = WEEKDAYS_DE[currentVal.getDayOfWeek().getValue() - 1];
                String formattedDate = currentVal.format(DATE_FORMATTER);
                dateText = weekday + "&nbsp;&nbsp;" + formattedDate;
            }
            return "<html><div style='font-size: 16pt; color: #2C2214;'><b style='color: #222EE5;'>Aufrufen des Kalenders</b><br>mit bisherigem Datum<br><b>" + dateText + "</b><br>als Vorgabe-Datum</div></html>";
        }
        return null;
    }

    @Override
    public JToolTip createToolTip() {
        JToolTip tip = new JToolTip() {
            @Override
            public void addNotify() {
                super.addNotify();
                // The popup's window is made transparent so the rounded corners painted below show
                // no square background.
                Window window = SwingUtilities.getWindowAncestor(this);
                if (window != null) {
                    // Frames and dialogs get a translucent background only when undecorated, since
                    // AWT rejects that on decorated windows.
                    if (window instanceof Frame) {
                        if (((Frame) window).isUndecorated()) {
                            window.setBackground(new Color(0, 0, 0, 0));
                        }
                    } else if (window instanceof Dialog) {
                        if (((Dialog) window).isUndecorated()) {
                            window.setBackground(new Color(0, 0, 0, 0));
                        }
                    } else {
                        // Other window types are tried directly and any refusal is swallowed,
                        // leaving a square popup.
                        try {
                            window.setBackground(new Color(0, 0, 0, 0));
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // Fills the rounded shape first; as the tip is not opaque, super.paintComponent
                // then adds only the text on top.
                g2.setColor(getBackground());
                g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);
                g2.setColor(new Color(210, 200, 180));
                g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);
                g2.dispose();
                super.paintComponent(g);
            }
        };
        tip.setComponent(this);
        tip.setOpaque(false);
        tip.setBackground(Color.decode("#FDF8EE"));
        tip.setForeground(Color.decode("#2C2214"));
        tip.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 13));
        tip.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        return tip;
    }

    /**
     * The returned date replaces the value only when not null; the focus is asked back for the
     * field afterwards either way.
     */
    public void openDatePicker() {
        setForceFocus(true);
        formatAndValidate(); // typed text first becomes the value the picker opens on
        LocalDate newDate = GermanDatePickerDialog.showDialog(SwingUtilities.getWindowAncestor(this), getValue());
        setForceFocus(false);
        if (newDate != null) {
            setValue(newDate);
        }
        requestFocusInWindow();
    }

    public void setForceFocus(boolean forceFocus) {
        this.forceFocus = forceFocus;
        repaint();
    }

    /**
     * The date part ends at the last space; for "5.05.2024 Sa" this gives 9, and text with no
     * space counts fully as date.
     */
    private int getEditableLength() {
        String text = getText();
        int spaceIdx = text.lastIndexOf(' ');
        return spaceIdx != -1 ? spaceIdx : text.length();
    }

    public LocalDate getValue() {
        return value;
    }

    /**
     * Null is ignored, so the value cannot be cleared from outside.
     */
    public void setValue(LocalDate newValue) {
        if (newValue != null) {
            this.value = newValue;
            updateText(newValue);
            if (isFocusOwner()) {
                SwingUtilities.invokeLater(this::selectEditableText);
            }
        }
    }

    public void selectEditableText() {
        int len = getEditableLength();
        setSelectionStart(0);
        setSelectionEnd(len);
    }

    /**
     * Rewriting the text even when parsing fails turns the typed text back into the stored date
     * with a fresh weekday.
     */
    void formatAndValidate() {
        LocalDate parsed = parseDate(getEditableText());
        if (parsed != null) {
            this.value = parsed;
        }
        updateText(this.value);
    }

    private String getEditableText() {
        String fullText = getText();
        int len = getEditableLength();
        return fullText.substring(0, Math.min(len, fullText.length()));
    }

    private void updateText(LocalDate date) {
        // Raised so the document filter passes setText's remove and insert through unchecked and
        // the caret listener ignores the resulting moves.
        isProgrammaticUpdate = true;
        if (date != null) {
            String formattedDate = date.format(DATE_FORMATTER);
            String weekday = WEEKDAYS_DE[date.getDayOfWeek().getValue() - 1];
            setText(formattedDate + " " + weekday);
        } else {
            setText("");
        }
        isProgrammaticUpdate = false;
    }

    /**
     * Returns null only for text that is neither empty, all zeros nor a valid date; the caller
     * then keeps the old value.
     */
    private LocalDate parseDate(String input) {
        if (input == null || input.trim().isEmpty()) {
            return LocalDate.now();
        }
        // Characters other than digits and dots are dropped, so "1/5" becomes "15".
        String clean = input.trim().replaceAll("[^0-9.]", "");
        String digitsOnly = clean.replaceAll("[^0-9]", "");

        // Zero-Check: 000000 oder 00000000 => heute
        if (!digitsOnly.isEmpty() && digitsOnly.matches("^0+$")) {
            return LocalDate.now();
        }

        // Dotted form: "1.5" gives 1 May of the current year, and "1.5.24" gives 2024 because
        // two-digit years under 50 map to 20xx and others, like 75, to 19xx.
        if (clean.contains(".")) {
            String[] parts = clean.split("\\.");
            if (parts.length >= 2) {
                try {
                    int day = Integer.parseInt(parts[0]);
                    int month = Integer.parseInt(parts[1]);
                    int year = LocalDate.now().getYear();
                    if (parts.length >= 3 && !parts[2].isEmpty()) {
                        int y = Integer.parseInt(parts[2]);
                        year = y < 100 ? y + (y < 50 ? 2000 : 1900) : y;
                    }
                    return LocalDate.of(year, month, day);
                } catch (Exception ignored) {
                }
            }
        }

        // Six digits read as ddmmyy, so "010524" is 1 May 2024; eight digits read as ddmmyyyy.
        if (digitsOnly.length() == 6) {
            try {
                int day = Integer.parseInt(digitsOnly.substring(0, 2));
                int month = Integer.parseInt(digitsOnly.substring(2, 4));
                int y = Integer.parseInt(digitsOnly.substring(4, 6));
                int year = y + (y < 50 ? 2000 : 1900);
                return LocalDate.of(year, month, day);
            } catch (Exception ignored) {
            }
        } else if (digitsOnly.length() == 8) {
            try {
                int day = Integer.parseInt(digitsOnly.substring(0, 2));
                int month = Integer.parseInt(digitsOnly.substring(2, 4));
                int year = Integer.parseInt(digitsOnly.substring(4, 8));
                return LocalDate.of(year, month, day);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Routes every user edit through handleInput so edits stay inside the date part and the
     * weekday suffix survives untouched.
     */
    private class DateDocumentFilter extends DocumentFilter {

        @Override
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
            if (isProgrammaticUpdate) {
                super.insertString(fb, offset, string, attr);
                return;
            }
            handleInput(fb, offset, 0, string);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            if (isProgrammaticUpdate) {
                super.replace(fb, offset, length, text, attrs);
                return;
            }
            handleInput(fb, offset, length, text);
        }

        @Override
        public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
            if (isProgrammaticUpdate) {
                super.remove(fb, offset, length);
                return;
            }
            handleInput(fb, offset, length, "");
        }

        private void handleInput(FilterBypass fb, int offset, int length, String input) throws BadLocationException {
            int editableLen = getEditableLength();

            // Tippen über editierbaren Bereich hinaus blockieren
            if (offset > editableLen) {
                offset = editableLen;
                length = 0;
            } else if (offset + length > editableLen) {
                length = editableLen - offset;
            }

            String fullText = fb.getDocument().getText(0, fb.getDocument().getLength());
            String currentEditable = fullText.substring(0, editableLen);

            // Erlaubte Zeichen herausfiltern
            String cleanInput = (input != null) ? input.replaceAll("[^0-9.]", "") : "";

            StringBuilder sb = new StringBuilder(currentEditable);
            sb.replace(offset, offset + length, cleanInput);

            // Maximal 10 Zeichen für das Datum (tt.mm.jjjj)
            if (sb.length() <= 10) {
                // The old weekday stays until formatAndValidate recomputes it from the new date.
                String suffix = fullText.substring(editableLen); // z.B. " Sa"
                String resultText = sb.toString() + suffix;

                // The bypass skips this filter anyway; the flag makes the caret listener ignore
                // caret moves caused by replacing the whole text.
                isProgrammaticUpdate = true;
                fb.replace(0, fb.getDocument().getLength(), resultText, null);
                isProgrammaticUpdate = false;

                // Places the caret right after the inserted characters, capped at the end of the
                // date part.
                GermanDateField.this.setCaretPosition(Math.min(offset + cleanInput.length(), sb.length()));
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The focus colour also shows while forceFocus is set, so the field still looks active
        // behind the picker dialog.
        Color currentBg = (isFocusOwner() || forceFocus) ? COLOR_FOCUS : bgColor;
        g2.setColor(currentBg);
        g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, DialogTools.FIELD_CORNER_RADIUS, DialogTools.FIELD_CORNER_RADIUS);
        g2.dispose();

        // The text is painted after the background, and the glyph after the text, so the glyph
        // lies on top.
        super.paintComponent(g);

        Graphics2D gIcon = (Graphics2D) g.create();
        gIcon.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // Icon-Schriftgröße auf 55% der Komponentenhöhe (mindestens 18px)
        float iconSize = Math.max(18f, getHeight() * 0.55f);
        Font emojiFont = new Font("Segoe UI Emoji", Font.PLAIN, Math.round(iconSize));
        // If the preferred font cannot show the checked code point, the field's own font is used
        // at the same size.
        if (!emojiFont.canDisplay(128197)) {
            emojiFont = getFont().deriveFont(Font.PLAIN, iconSize);
        }
        gIcon.setFont(emojiFont);
        String iconText = "\uD83D\uDCC5"; // Kalender-Emoji

        // Berechne vertikale Mitte auf Basis der Glyph-Visual-Bounds
        GlyphVector gv = emojiFont.createGlyphVector(gIcon.getFontRenderContext(), iconText);
        Rectangle2D bounds = gv.getVisualBounds();
        // Turns the glyph's visual box into a baseline: height 30, box height 16 and top at -14
        // give (30 - 16) / 2 + 14 = 21.
        int iconY = (int) Math.round((getHeight() - bounds.getHeight()) / 2.0 - bounds.getY());

        gIcon.drawString(iconText, 8, iconY);
        gIcon.dispose();
    }

    @Override
    protected void paintBorder(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(borderColor);
        g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, DialogTools.FIELD_CORNER_RADIUS, DialogTools.FIELD_CORNER_RADIUS);
        g2.dispose();
    }
}
