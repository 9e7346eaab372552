package evvevik;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A right-aligned text field holding an int, shown as "<number> <suffix>". Only the part before
 * the first space can be edited. The number can be typed past minValue/maxValue and is checked
 * only when focus is lost or Enter is pressed.
 */
public class IntegerField extends JTextField {

    private int value;
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;

    private final String singularSuffix;
    private final String pluralSuffix;

    private final Color bgColor;
    private final Color borderColor;

    /**
     * Set while this class writes the text or selection itself. It makes the document filter pass
     * edits through untouched and the caret listener ignore the caret moves they cause.
     */
    private boolean isProgrammaticUpdate = false;

    // Background color while focused
    private static final Color COLOR_FOCUS = Color.decode("#FFE0B3");

    /**
     * Full constructor with all parameters.
     *
     * @param initialValue initial integer value
     * @param minValue minimum allowed value
     * @param maxValue maximum allowed value
     * @param singularSuffix suffix used when abs(value) = 1
     * @param pluralSuffix suffix used otherwise
     * @param bgColor background color of the text field
     */
    public IntegerField(int initialValue, int minValue, int maxValue, String singularSuffix, String pluralSuffix, Color bgColor) {

        this.value = initialValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.singularSuffix = singularSuffix;
        this.pluralSuffix = pluralSuffix;
        this.bgColor = bgColor;
        this.borderColor = bgColor.darker();

        // Not opaque, so the superclass skips its own background and the rounded fill from
        // paintComponent shows through.
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        setHorizontalAlignment(JTextField.RIGHT);

        ((AbstractDocument) getDocument()).setDocumentFilter(new IntegerDocumentFilter());

        // Runs after the filter is installed, so it goes through the isProgrammaticUpdate bypass
        // and the suffix is written as-is.
        updateText(initialValue);

        // ------------------------ SMART CARET ------------------------
        addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                // Caret moves caused by our own setText or select are left where they land.
                if (isProgrammaticUpdate) {
                    return;
                }

                String currentText = getText();
                boolean isNeg = currentText.startsWith("-");
                int editableLen = getEditableLength();

                int dot = e.getDot();
                int mark = e.getMark();

                if (dot == mark) {
                    int minPos = isNeg ? 1 : 0;
                    
                    // Only re-run if position is actually required to change
                    if (dot < minPos || dot > editableLen) {
                        int newPos = Math.min(Math.max(dot, minPos), editableLen);
                        // Deferred so the caret is not moved while it is still notifying
                        // listeners. The check in the lambda skips the move if a selection was
                        // started in the meantime.
                        SwingUtilities.invokeLater(() -> {
                            if (getCaret().getDot() == getCaret().getMark()) {
                                setCaretPosition(newPos);
                            }
                        });
                    }
                } else {
                    // Selections are allowed but must stay within the editable number part
                    if (dot > editableLen || mark > editableLen || dot < 0 || mark < 0) {
                        int newDot = Math.min(Math.max(dot, 0), editableLen);
                        int newMark = Math.min(Math.max(mark, 0), editableLen);
                        // The check in the lambda keeps a selection that has since collapsed from
                        // being turned back into one.
                        SwingUtilities.invokeLater(() -> {
                            if (getCaret().getDot() != getCaret().getMark()) {
                                select(Math.min(newDot, newMark), Math.max(newDot, newMark));
                            }
                        });
                    }
                }
            }
        });
        // -------------------------------------------------------------
        // --------------------- FOCUS LISTENER -----------------------
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                repaint(); // Fokusfarbe anwenden
                // Deferred so it runs after events already queued with the focus change. The
                // number part ends up selected.
                SwingUtilities.invokeLater(() -> IntegerField.this.selectEditableText());
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Commits what was typed, or restores the last accepted value.
                formatAndValidate();
                repaint(); // Farbe zurücksetzen
            }
        });
        // ------------------------------------------------------------
        addActionListener(e -> {
            // Enter commits like focus loss, then reselects the number so the next keystroke
            // replaces it.
            formatAndValidate();
            selectEditableText();
        });
    }

    /**
     * Constructor without minValue and maxValue (defaults derived from int).
     *
     * @param initialValue initial integer value
     * @param singularSuffix suffix used when abs(value) = 1
     * @param pluralSuffix suffix used otherwise
     * @param bgColor background color of the text field
     */
    public IntegerField(int initialValue, String singularSuffix, String pluralSuffix, Color bgColor) {
        this(initialValue, Integer.MIN_VALUE, Integer.MAX_VALUE, singularSuffix, pluralSuffix, bgColor);
    }

    /**
     * Constructor without min/max but with read-only option.
     *
     * @param initialValue initial integer value
     * @param singularSuffix suffix used when abs(value) = 1
     * @param pluralSuffix suffix used otherwise
     * @param bgColor background color of the text field
     * @param readOnly whether the field is read-only
     */
    public IntegerField(int initialValue, String singularSuffix, String pluralSuffix, Color bgColor, boolean readOnly) {
        this(initialValue, Integer.MIN_VALUE, Integer.MAX_VALUE, singularSuffix, pluralSuffix, bgColor, readOnly);
    }

    /**
     * Constructor with all parameters and read-only option.
     *
     * @param initialValue initial integer value
     * @param minValue minimum allowed value
     * @param maxValue maximum allowed value
     * @param singularSuffix suffix used when abs(value) = 1
     * @param pluralSuffix suffix used otherwise
     * @param bgColor background color of the text field
     * @param readOnly whether the field is read-only
     */
    public IntegerField(int initialValue, int minValue, int maxValue, String singularSuffix, String pluralSuffix, Color bgColor, boolean readOnly) {
        this(initialValue, minValue, maxValue, singularSuffix, pluralSuffix, bgColor);
        setEditable(!readOnly);
        setFocusable(!readOnly);
    }

    /**
     * Index of the first space, which separates the number from the suffix. With no space, this is
     * the whole text length.
     */
    private int getEditableLength() {
        String text = getText();
        int spaceIdx = text.indexOf(' ');
        return spaceIdx != -1 ? spaceIdx : text.length();
    }

    /**
     * Gets the current integer value of the field.
     *
     * @return the current value
     */
    public int getValue() {
        return value;
    }

    /**
     * Sets the value of the field.
     *
     * @param newValue the new value to set
     */
    public void setValue(int newValue) {
        // Values outside [minValue, maxValue] are ignored without notice, and both the value and
        // the text stay as they were.
        if (newValue >= minValue && newValue <= maxValue) {
            this.value = newValue;
            updateText(newValue);
            if (isFocusOwner()) {
                SwingUtilities.invokeLater(this::selectEditableText);
            }
        }
    }

    /**
     * Gets the minimum allowed value.
     *
     * @return the minimum value
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * Sets the minimum allowed value.
     *
     * @param minValue the new minimum value
     */
    public void setMinValue(int minValue) {
        // The current value is not rechecked. The new bound applies from the next setValue or
        // commit.
        this.minValue = minValue;
    }

    /**
     * Gets the maximum allowed value.
     *
     * @return the maximum value
     */
    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Sets the maximum allowed value.
     *
     * @param maxValue the new maximum value
     */
    public void setMaxValue(int maxValue) {
        // The current value is not rechecked. The new bound applies from the next setValue or
        // commit.
        this.maxValue = maxValue;
    }

    @Override
    public void selectAll() {
        // Redirected so that select-all from keys or actions never covers the suffix.
        selectEditableText();
    }

    /**
     * Selects only the editable portion of the text (number only, not the suffix).
     */
    public void selectEditableText() {
        int len = getEditableLength();
        // Restores the previous flag value rather than clearing it. That keeps the flag set if the
        // caller had already set it.
        boolean wasProgrammatic = isProgrammaticUpdate;
        isProgrammaticUpdate = true;
        try {
            select(0, len);
        } finally {
            isProgrammaticUpdate = wasProgrammatic;
        }
    }

    /**
     * This is the only place typed text becomes value. Text that does not parse, or a number out
     * of range, keeps the old value. The text is always rewritten, so "-0" comes back as "0".
     */
    void formatAndValidate() {
        String currentEditable = getText().substring(0, getEditableLength()).trim();
        try {
            int parsedVal = Integer.parseInt(currentEditable);
            if (parsedVal >= minValue && parsedVal <= maxValue) {
                value = parsedVal;
            }
        } catch (NumberFormatException e) {
            // ignore invalid input on focus lost or enter; revert to the current value
        }
        updateText(value);
    }

    private void updateText(int val) {
        isProgrammaticUpdate = true;
        // Singular only for 1 and -1, and plural for 0 and every other value.
        String suffix = Math.abs(val) == 1 ? singularSuffix : pluralSuffix;
        setText(val + " " + suffix);
        isProgrammaticUpdate = false;
    }

    // ---------------- DocumentFilter ----------------
    private class IntegerDocumentFilter extends DocumentFilter {

        /**
         * The filter rebuilds the whole text on each user edit. Edits made by the class itself go
         * straight to the document.
         */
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
            String fullText = fb.getDocument().getText(0, fb.getDocument().getLength());
            int editableLen = getEditableLength();

            // Strict confinement for insertions/deletions within the editable range
            if (offset > editableLen) {
                offset = editableLen;
                length = 0;
            } else if (offset + length > editableLen) {
                length = editableLen - offset;
            }

            String currentEditable = fullText.substring(0, editableLen);
            boolean isNegative = currentEditable.startsWith("-");

            // If removing the first digit (offset 0), and it is a '-', this shifts the numeric sign to positive!
            if (isNegative && offset == 0 && length > 0) {
                isNegative = false;
                currentEditable = currentEditable.substring(1);
                length -= 1;
            }

            // ---------------- TOGGLE ON HYPHENS ----------------
            if (input != null && input.contains("-")) {
                isNegative = !isNegative;
                input = input.replace("-", "");
            }

            // extract digits from input string
            String digitsOnly = input != null ? input.replaceAll("[^0-9]", "") : "";

            StringBuilder sb = new StringBuilder(currentEditable);

            // simulate insertion or deletion in the editable digits
            sb.replace(offset, offset + length, digitsOnly);

            // An empty result means 0. Leading zeros vanish on parsing, so "007" becomes 7.
            String raw = sb.toString().replaceAll("[^0-9]", "");
            int parsedVal = 0;

            if (!raw.isEmpty()) {
                try {
                    parsedVal = Integer.parseInt(raw);
                    if (isNegative) {
                        parsedVal = -parsedVal;
                    }
                } catch (NumberFormatException e) {
                    // More digits than an int can hold rejects the whole edit, and the text stays
                    // unchanged.
                    return;
                }
            }

            // Skip min/max checks to allow intermediate input typing;
            // the range is checked on focus lost or enter.

            // update singular/plural dynamically
            String suffix = " " + (Math.abs(parsedVal) == 1 ? singularSuffix : pluralSuffix);

            // handle edge case: if value is 0 and user was typing '-', display "-0"
            String numStr = (isNegative && parsedVal == 0) ? "-0" : String.valueOf(parsedVal);

            String resultText = numStr + suffix;

            // calculate new caret tracking position
            // Digits to the left of caret
            String textBeforeCursor = sb.substring(0, Math.min(offset + digitsOnly.length(), sb.length()));
            int digitsBefore = textBeforeCursor.replaceAll("[^0-9]", "").length();
            
            int minCaret = isNegative ? 1 : 0;
            // An emptied field shows "0"; the caret goes behind it, so the next digit replaces it.
            int targetCaret = raw.isEmpty() ? numStr.length() : digitsBefore + (isNegative ? 1 : 0);
            targetCaret = Math.max(minCaret, targetCaret);

            // The flag keeps the caret listener from clamping against the text while it is being
            // replaced.
            isProgrammaticUpdate = true;
            fb.replace(0, fb.getDocument().getLength(), resultText, null);
            isProgrammaticUpdate = false;

            // Capped at the number length, so the caret never lands in the suffix.
            setCaretPosition(Math.min(targetCaret, numStr.length()));
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy so the rendering hint does not carry over into the text painting done by
        // super.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Hintergrund bei Fokus wechseln
        Color currentBg = isFocusOwner() ? COLOR_FOCUS : bgColor;
        g2.setColor(currentBg);
        g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, DialogTools.FIELD_CORNER_RADIUS, DialogTools.FIELD_CORNER_RADIUS);
        g2.dispose();

        // Text is drawn after the rounded fill so it sits on top of it.
        super.paintComponent(g);
    }

    @Override
    protected void paintBorder(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Rahmen bleibt gleich (Rahmenfarbe des Themes)
        g2.setColor(borderColor);
        // Drawn in place of the empty border. That border only supplies the 4/8 px insets.
        g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, DialogTools.FIELD_CORNER_RADIUS, DialogTools.FIELD_CORNER_RADIUS);
        g2.dispose();
    }
}
