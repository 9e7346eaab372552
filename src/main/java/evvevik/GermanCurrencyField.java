/*
 * A Swing text field that holds a double amount and shows it in German currency style, with dot
 * grouping, a comma decimal and a trailing " €". Each user edit goes through a DocumentFilter that
 * rebuilds the number part from digits and one comma, regroups the integer digits, stores the
 * parsed value rounded to two decimals and moves the caret to the matching spot. Code-driven text
 * changes set isProgrammaticUpdate so that the filter passes them through unchanged and the caret
 * listener ignores them. Focus changes and Enter re-render the text from the stored value, and
 * painting draws a rounded fill and border.
 */
package evvevik;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AbstractDocument;

/**
 * Ein angepasstes, abgerundetes Textfeld für deutsche Währungseingaben (z.B. 4.000,00).
 */
public class GermanCurrencyField extends JTextField {

    /**
     * The amount shown; handleInput updates it on each edit and setValue sets it directly, while
     * focus changes and Enter render the text from it.
     */
    private double value;
    /**
     * Fill color when the field is not focused, kept by setBackground for paintComponent and
     * paintBorder.
     */
    private Color bgColor;
    private Color borderColor;
    /**
     * While true, the filter forwards edits untouched and the caret listener does nothing;
     * updateText, selectEditableText and handleInput raise it around their own writes.
     */
    private boolean isProgrammaticUpdate = false;

    // Hintergrundfarbe bei Fokus
    private static final Color COLOR_FOCUS = Color.decode("#FFE0B3");

    private static final DecimalFormat CURRENCY_FORMAT;
    private static final DecimalFormat INT_FORMAT;
    private static final String SUFFIX = " €";

    static {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMANY);
        symbols.setGroupingSeparator('.');
        symbols.setMonetaryDecimalSeparator(',');
        // Example: 4000 formats as "4.000,00" here and as "4.000" with INT_FORMAT, which is only
        // used to regroup integer digits while typing.
        CURRENCY_FORMAT = new DecimalFormat("#,##0.00", symbols);
        INT_FORMAT = new DecimalFormat("#,##0", symbols);
    }

    @Override
    public void setBackground(Color bg) {
        super.setBackground(bg);
        this.bgColor = bg;
        // Randfarbe dynamisch aus der Hintergrundfarbe ableiten
        this.borderColor = (bg != null) ? bg.darker() : Color.GRAY;
        repaint();
    }

    protected GermanCurrencyField(double initialValue, Color bgColor) {
        this(initialValue, bgColor, false);
    }

    /**
     * A read-only field is also not focusable, so it never gets the focus color or focus-driven
     * selection.
     */
    protected GermanCurrencyField(double initialValue, Color bgColor, boolean readOnly) {
        this.value = initialValue;

        // Non-opaque means the UI does not fill a square background, so the rounded fill from
        // paintComponent stays visible.
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        setHorizontalAlignment(JTextField.RIGHT);

        setEditable(!readOnly);
        setFocusable(!readOnly);

        setBackground(bgColor);

        ((AbstractDocument) getDocument()).setDocumentFilter(new CurrencyDocumentFilter());

        // The filter is already installed, so this first text goes through updateText, whose flag
        // lets it pass unfiltered.
        updateText(initialValue);

        addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                if (isProgrammaticUpdate) return;
                String currentText = getText();
                boolean isNeg = currentText.startsWith("-");
                int editableLen = getEditableLength();

                int dot = e.getDot();
                int mark = e.getMark();

                // A plain caret is kept between the minus sign and the suffix. For "-12,00 €"
                // (editable length 6), 0 moves to 1 and 8 moves to 6; the move is deferred and
                // skipped if a selection exists by then.
                if (dot == mark) {
                    int minPos = isNeg ? 1 : 0;
                    if (dot < minPos || dot > editableLen) {
                        final int newPos = Math.min(Math.max(dot, minPos), editableLen);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (getCaret().getDot() == getCaret().getMark()) {
                                    setCaretPosition(newPos);
                                }
                            }
                        });
                    }
                } else {
                    // Both ends of a selection are clamped to 0..editable length, so a selection
                    // may include the minus sign but never the suffix.
                    if (dot > editableLen || mark > editableLen || dot < 0 || mark < 0) {
                        final int newDot = Math.min(Math.max(dot, 0), editableLen);
                        final int newMark = Math.min(Math.max(mark, 0), editableLen);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (getCaret().getDot() != getCaret().getMark()) {
                                    select(Math.min(newDot, newMark), Math.max(newDot, newMark));
                                }
                            }
                        });
                    }
                }
            }
        });

        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                // Re-rendering pads what was typed, e.g. "1.234,5" becomes "1.234,50 €"; repaint
                // switches the fill color.
                formatAndValidate();
                repaint();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        selectEditableText();
                    }
                });
            }

            public void focusLost(FocusEvent e) {
                formatAndValidate();
                repaint();
            }
        });

        addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                formatAndValidate();
                selectEditableText();
            }
        });
    }

    /**
     * Index where " €" starts, or the whole length if it is missing; for "4.000,00 €" this is 8.
     */
    private int getEditableLength() {
        String text = getText();
        int idx = text.lastIndexOf(SUFFIX);
        return (idx != -1) ? idx : text.length();
    }

    public double getValue() {
        return value;
    }

    /**
     * When focused, the number is reselected after the text change, keeping the suffix out of the
     * selection.
     */
    public void setValue(double newValue) {
        this.value = newValue;
        updateText(newValue);

        if (isFocusOwner()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    selectEditableText();
                }
            });
        }
    }

    /**
     * Overridden so that any select-all selects only the number, not " €".
     */
    public void selectAll() {
        selectEditableText();
    }

    protected void selectEditableText() {
        int len = getEditableLength();
        // The previous flag is restored rather than cleared, so calls made while an update is
        // already flagged keep it raised.
        boolean wasProgrammatic = isProgrammaticUpdate;
        isProgrammaticUpdate = true;
        try {
            select(0, len);
        } finally {
            isProgrammaticUpdate = wasProgrammatic;
        }
    }

    /**
     * Since each edit already updated value, this only normalizes the text to two decimals and
     * standard grouping.
     */
    private void formatAndValidate() {
        updateText(value);
    }

    private void updateText(double val) {
        isProgrammaticUpdate = true;
        setText(CURRENCY_FORMAT.format(val) + SUFFIX);
        isProgrammaticUpdate = false;
    }

    private class CurrencyDocumentFilter extends javax.swing.text.DocumentFilter {

        @Override
        public void insertString(FilterBypass fb, int offset, String string, javax.swing.text.AttributeSet attr) throws javax.swing.text.BadLocationException {
            if (isProgrammaticUpdate) {
                super.insertString(fb, offset, string, attr);
                return;
            }
            handleInput(fb, offset, 0, string);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, javax.swing.text.AttributeSet attrs) throws javax.swing.text.BadLocationException {
            if (isProgrammaticUpdate) {
                super.replace(fb, offset, length, text, attrs);
                return;
            }
            handleInput(fb, offset, length, text);
        }

        @Override
        public void remove(FilterBypass fb, int offset, int length) throws javax.swing.text.BadLocationException {
            if (isProgrammaticUpdate) {
                super.remove(fb, offset, length);
                return;
            }
            handleInput(fb, offset, length, "");
        }

        private void handleInput(FilterBypass fb, int offset, int length, String input) throws javax.swing.text.BadLocationException {
            String fullText = fb.getDocument().getText(0, fb.getDocument().getLength());
            int editableLen = getEditableLength();

            // Edits inside the suffix are pulled to its start; a delete at offset 9 of "4.000,00
            // €" becomes offset 8, length 0, and removes nothing.
            if (offset > editableLen) {
                offset = editableLen;
                length = 0;
            } else if (offset + length > editableLen) {
                length = editableLen - offset;
            }

            String currentEditable = fullText.substring(0, editableLen);
            boolean isNegative = currentEditable.startsWith("-");
            // An edit starting at 0 over a minus sign removes the sign and spends one character of
            // the length on it.
            if (isNegative && offset == 0 && length > 0) {
                isNegative = false;
                currentEditable = currentEditable.substring(1);
                length--;
            }

            // Any minus in the input flips the sign; typing "-" into "12,00" gives "-12,00".
            if (input != null && input.contains("-")) {
                isNegative = !isNegative;
                input = input.replace("-", "");
            }

            // Only digits and commas from the input are kept, so pasted letters, dots and spaces
            // vanish.
            String cleanInput = (input != null) ? input.replaceAll("[^0-9,]", "") : "";

            StringBuilder sb = new StringBuilder(currentEditable);
            sb.replace(offset, offset + length, cleanInput);

            String raw = sb.toString();
            if (raw.startsWith("-")) raw = raw.substring(1);
            // Old grouping dots are dropped because the integer part is regrouped below.
            raw = raw.replace(".", "");

            int commaIdx = raw.indexOf(',');
            String intPart = "";
            String decPart = "";
            boolean hasComma = commaIdx != -1;

            // The first comma splits the number; later commas are dropped, and decimals are not
            // cut while typing, so "1,239" keeps three.
            if (hasComma) {
                intPart = raw.substring(0, commaIdx).replaceAll("[^0-9]", "");
                decPart = raw.substring(commaIdx + 1).replace(",", "").replaceAll("[^0-9]", "");
            } else {
                intPart = raw.replaceAll("[^0-9]", "");
            }

            String formattedInt = "";
            if (!intPart.isEmpty()) {
                // Formatting drops leading zeros ("007" gives "7"); digits beyond the long range
                // fail to parse and stay ungrouped.
                try {
                    long num = Long.parseLong(intPart);
                    formattedInt = INT_FORMAT.format(num);
                } catch (NumberFormatException e) {
                    formattedInt = intPart;
                }
            }

            StringBuilder formatted = new StringBuilder();
            if (isNegative) formatted.append("-");
            // A leading comma gets a zero, so ",5" shows as "0,5".
            formatted.append(formattedInt.isEmpty() && hasComma ? "0" : formattedInt);
            if (hasComma) formatted.append(",").append(decPart);

            // Double.parseDouble needs a '.' decimal point. Empty input counts as 0. The value keeps
            // the two decimals that the formatted text shows, rounded the same way.
            String parseableStr = (isNegative ? "-" : "") + (intPart.isEmpty() ? "0" : intPart) + (hasComma ? "." + decPart : "");
            try {
                // Example: "1,239" stores 1.24. If parsing fails, the previous value stays.
                value = new BigDecimal(Double.parseDouble(parseableStr)).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
            } catch (NumberFormatException e) { }

            String resultText = formatted.toString() + SUFFIX;

            // The caret is placed by counting digits and commas before the end of the inserted
            // text, then finding the same count in the formatted text. Typing "5" after the "1" of
            // "1.234,00" gives "15234,00" before formatting, count 2, and the caret lands after
            // "15" in "15.234,00"; a count of 0 leaves it at 0.
            String textBeforeCursor = sb.substring(0, Math.min(offset + cleanInput.length(), sb.length()));
            int digitsAndCommaBefore = 0;
            for (char c : textBeforeCursor.toCharArray()) {
                if (Character.isDigit(c) || c == ',') digitsAndCommaBefore++;
            }

            // The "0" put before a leading comma counts too.
            if (formattedInt.isEmpty() && textBeforeCursor.contains(","))
                digitsAndCommaBefore++;
            // Leading zeros that the format drops do not count.
            digitsAndCommaBefore -= Math.min(intPart.length() - formattedInt.replaceAll("[^0-9]", "").length(), digitsAndCommaBefore);
            // Unchanged when no position reaches the count, leaving the caret at the start.
            int targetCaret = 0;
            int count = 0;
            for (int i = 0; i < formatted.length(); i++) {
                char c = formatted.charAt(i);
                if (Character.isDigit(c) || c == ',') count++;
                if (count == digitsAndCommaBefore) {
                    targetCaret = i + 1;
                    break;
                }
            }

            // The caret never goes before the minus sign.
            int minCaret = isNegative ? 1 : 0;
            targetCaret = Math.max(minCaret, targetCaret);

            // The flag keeps the caret listener from reacting to this whole-text replace, which
            // the bypass sends past the filter.
            isProgrammaticUpdate = true;
            fb.replace(0, fb.getDocument().getLength(), resultText, null);
            isProgrammaticUpdate = false;

            // Capping at the formatted length keeps the caret before " €".
            setCaretPosition(Math.min(targetCaret, formatted.length()));
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Verwendet direkt die spezifische Fokusfarbe
        Color currentBg = isFocusOwner() ? COLOR_FOCUS : bgColor;

        g2.setColor(currentBg);
        g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, DialogTools.FIELD_CORNER_RADIUS, DialogTools.FIELD_CORNER_RADIUS);

        g2.dispose();
        // Text is drawn after the rounded fill so it stays on top; the field is not opaque, so the
        // UI adds no square background.
        super.paintComponent(g);
    }

    @Override
    protected void paintBorder(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Randfarbe abgeleitet von der Hintergrundfarbe
        Color currentBorder = (bgColor != null) ? bgColor.darker() : Color.GRAY;
        g2.setColor(currentBorder);
        g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, DialogTools.FIELD_CORNER_RADIUS, DialogTools.FIELD_CORNER_RADIUS);

        g2.dispose();
    }
}
