/*
 * A Swing text field that holds a double and shows it in German notation (dot grouping, comma
 * decimals), with an optional suffix and a rounded background and border that it paints itself.
 * Each user edit goes through a document filter that rebuilds the whole text, regroups the integer
 * part, stores the parsed value at once and places the caret by counting digits and commas. The
 * isProgrammaticUpdate flag is shared by the filter, updateText, selectEditableText and the caret
 * listener, so text set by code passes the filter unchanged and caret clamping is skipped. Focus
 * changes and Enter rewrite the text from the stored value with the full number of fraction
 * digits.
 */
package evvevik;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class FormattedNumberField extends JTextField {
	private double value;
	private final int nachkommaStellen;
	private final String postfix;
	private final boolean thousandSeparator;
	private final Color bgColor;
	private final Color borderColor;
	/**
	 * True while code changes the text or selection itself; the filter then passes edits straight
	 * through and the caret listener does not clamp.
	 */
	private boolean isProgrammaticUpdate = false;

	// Hintergrundfarbe bei Fokus, als HTML-Farbe in Hex
	private static final Color COLOR_FOCUS = Color.decode("#FFE0B3"); // Pastell-Orange

	/**
	 * Used for full redisplay with exactly nachkommaStellen fraction digits; intFormat below only
	 * groups the integer part while typing.
	 */
	private final DecimalFormat displayFormat;
	private final DecimalFormat intFormat;

	/**
	 * Drops every dot, then every character except digits, comma and minus, then turns the comma
	 * into a point, so "1.234,5 €" becomes "1234.5". Two commas, a minus in the middle or nothing
	 * left after cleaning make parseDouble throw, and defaultValue is returned.
	 */
	protected static double Text2Number(Object number, double defaultValue)
	{
		if (number == null)
		{
			return defaultValue;
		}

		try
		{
			// 1. In einen bereinigten String umwandeln
			String text = number.toString();

			// Punkte (Tausendertrenner) entfernen
			text = text.replace(".", "");

			// Alles außer Ziffern, Komma und Minus entfernen (wichtig, falls Postfix oder
			// Leerzeichen da sind)
			text = text.replaceAll("[^0-9,-]", "");

			// Komma (Dezimaltrenner) durch Punkt ersetzen, damit parseDouble() es versteht
			text = text.replace(",", ".");

			return Double.parseDouble(text);
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	protected static double Text2Number(Object number)
	{
		// Ruft die Kernmethode mit dem Standard-Fallback auf
		return Text2Number(number, 0.0);
	}

	public FormattedNumberField(double initialValue, int nachkommaStellen, String postfix, boolean thousandSeparator,
			Color bgColor) {
		this.value = initialValue;
		this.nachkommaStellen = nachkommaStellen;
		this.postfix = postfix != null ? postfix : "";
		this.thousandSeparator = thousandSeparator;
		this.bgColor = bgColor;
		// bgColor must not be null, because darker() is called on it here.
		this.borderColor = bgColor.darker();

		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMANY);
		symbols.setGroupingSeparator('.');
		symbols.setDecimalSeparator(',');

		displayFormat = new DecimalFormat();
		displayFormat.setDecimalFormatSymbols(symbols);
		displayFormat.setGroupingUsed(thousandSeparator);
		displayFormat.setMinimumFractionDigits(nachkommaStellen);
		displayFormat.setMaximumFractionDigits(nachkommaStellen);

		intFormat = new DecimalFormat();
		intFormat.setDecimalFormatSymbols(symbols);
		intFormat.setGroupingUsed(thousandSeparator);

		// Not opaque, so only the rounded shape from paintComponent is filled and the corners stay
		// transparent.
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		setHorizontalAlignment(RIGHT);

		((AbstractDocument) getDocument()).setDocumentFilter(new NumberDocumentFilter());
		// The filter is already installed here, but updateText sets the flag, so the initial text
		// passes unchanged.
		updateText(initialValue);

		addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent e) {
				if (isProgrammaticUpdate)
					return;

				String currentText = getText();
				boolean isNeg = currentText.startsWith("-");

				int editableLen = getEditableLength();
				int dot = e.getDot();
				int mark = e.getMark();

				// --- Single caret ---
				if (dot == mark) {
					int minPos = isNeg ? 1 : 0; // cursor can't go before "-"

					// Example with suffix " €" and text "-12,50 €": editableLen is 6, a click at 8
					// moves the caret to 6, and a click at 0 moves it to 1. The move is deferred
					// and skipped if a selection has started in the meantime.
					if (dot < minPos || dot > editableLen) {
						int newPos = Math.min(Math.max(dot, minPos), editableLen);

						SwingUtilities.invokeLater(() -> {
							// Nur setzen, wenn noch keine Selektion besteht
							if (getCaret().getDot() == getCaret().getMark()) {
								setCaretPosition(newPos);
							}
						});
					}
					return; // single caret done
				}

				// --- Selection ---
				if (dot > editableLen || mark > editableLen || dot < 0 || mark < 0) {
					int newDot = Math.min(Math.max(dot, 0), editableLen);
					int newMark = Math.min(Math.max(mark, 0), editableLen);

					SwingUtilities.invokeLater(() -> {
						// Nur setzen, wenn Selektion noch besteht
						if (getCaret().getDot() != getCaret().getMark()) {
							select(Math.min(newDot, newMark), Math.max(newDot, newMark));
						}
					});
				}
			}
		});

		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Rewriting from the stored value turns a partly typed entry such as "12," into
				// the full display form.
				formatAndValidate();
				repaint();
				SwingUtilities.invokeLater(() -> selectEditableText());
			}

			@Override
			public void focusLost(FocusEvent e) {
				formatAndValidate();
				repaint();
			}
		});

		addActionListener(e -> {
			formatAndValidate();
			selectEditableText();
		});
	}

	public FormattedNumberField(double initialValue, int nachkommaStellen, String postfix, boolean thousandSeparator,
			Color bgColor, boolean readOnly) {
		this(initialValue, nachkommaStellen, postfix, thousandSeparator, bgColor);
		// Read-only fields also refuse focus, so the focus colour and the automatic selection
		// never apply to them.
		setEditable(!readOnly);
		setFocusable(!readOnly);
	}

	public FormattedNumberField(double initialValue, int nachkommaStellen, String postfix, boolean thousandSeparator) {
		this(initialValue, nachkommaStellen, postfix, thousandSeparator, new Color(220, 245, 220));
	}

	/**
	 * Length of the number part: "1.234,50 €" with suffix " €" gives 10 - 2 = 8.
	 */
	private int getEditableLength() {
		String text = getText();
		if (!postfix.isEmpty() && text.endsWith(postfix)) {
			return text.length() - postfix.length();
		}
		return text.length();
	}

	public double getValue() {
		return value;
	}

	public void setValue(double newValue) {
		this.value = newValue; // Wert direkt speichern
		updateText(newValue); // Text sofort aktualisieren

		// Only select text, do NOT call requestFocus()
		if (isFocusOwner()) {
			SwingUtilities.invokeLater(this::selectEditableText);
		}
	}

	/**
	 * Overridden so that any select-all keeps the suffix out of the selection.
	 */
	@Override
	public void selectAll() {
		selectEditableText();
	}

	public void selectEditableText() {
		int len = getEditableLength();
		// The previous flag value is restored rather than cleared, so a call made during another
		// programmatic update does not end it early.
		boolean wasProgrammatic = isProgrammaticUpdate;
		isProgrammaticUpdate = true;
		try {
			select(0, len);
		}
		finally {
			isProgrammaticUpdate = wasProgrammatic;
		}
	}

	private void formatAndValidate() {
		updateText(this.value);
	}

	private void updateText(double val) {
		isProgrammaticUpdate = true;
		// The flag makes the document filter pass this text through unchanged.
		setText(displayFormat.format(val) + postfix);
		isProgrammaticUpdate = false;
	}

	private class NumberDocumentFilter extends DocumentFilter {
		@Override
		public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
				throws BadLocationException {
			if (isProgrammaticUpdate) {
				super.insertString(fb, offset, string, attr);
				return;
			}

			handleInput(fb, offset, 0, string);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
				throws BadLocationException {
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

		/**
		 * Edits that start in the suffix are moved to the end of the number with nothing removed,
		 * and edits that reach into the suffix are cut at its start.
		 */
		private void handleInput(FilterBypass fb, int offset, int length, String input) throws BadLocationException {

			String fullText = fb.getDocument().getText(0, fb.getDocument().getLength());
			int editableLen = getEditableLength();

			if (offset > editableLen) {
				offset = editableLen;
				length = 0;
			}
			else if (offset + length > editableLen) {
				length = editableLen - offset;
			}

			// current editable text (without postfix)
			String currentEditable = fullText.substring(0, editableLen);

			// detect negative
			boolean isNegative = currentEditable.startsWith("-");

			// deleting at position 0 removes the "-" sign
			if (isNegative && offset == 0 && length > 0) {
				isNegative = false;
				currentEditable = currentEditable.substring(1);
				length--;
			}

			// handle input minus
			if (input != null && input.contains("-")) {
				// Any minus in the input toggles the sign wherever it is typed: "12" becomes "-12"
				// and typing "-" again gives "12".
				isNegative = !isNegative;
				input = input.replace("-", "");
			}

			// Letters, dots and spaces in the input are dropped, so typing "." has no effect.
			String cleanInput = (input != null) ? input.replaceAll("[^0-9,]", "") : "";

			StringBuilder sb = new StringBuilder(currentEditable);
			sb.replace(offset, offset + length, cleanInput);

			String raw = sb.toString();
			if (raw.startsWith("-"))
				raw = raw.substring(1);

			raw = raw.replace(".", "");

			int commaIdx = raw.indexOf(',');
			String intPart = "";
			String decPart = "";
			boolean hasComma = commaIdx != -1;

			// Only the first comma splits the number; later commas are dropped from the fraction.
			// Fraction digits are kept as typed until the next full redisplay.
			if (hasComma) {
				intPart = raw.substring(0, commaIdx).replaceAll("[^0-9]", "");
				decPart = raw.substring(commaIdx + 1).replace(",", "").replaceAll("[^0-9]", "");
			}
			else {
				intPart = raw.replaceAll("[^0-9]", "");
			}

			String formattedInt = "";
			if (!intPart.isEmpty()) {
				try {
					// Formatting through long drops leading zeros; more digits than a long can
					// hold are kept ungrouped.
					long num = Long.parseLong(intPart);
					formattedInt = intFormat.format(num);
				}
				catch (NumberFormatException e) {
					formattedInt = intPart;
				}
			}

			StringBuilder formatted = new StringBuilder();
			if (isNegative)
				formatted.append("-");

			// A leading comma is shown as "0,".
			formatted.append(formattedInt.isEmpty() && hasComma ? "0" : formattedInt);
			if (hasComma)
				formatted.append(",").append(decPart);

			String parseableStr = (isNegative ? "-" : "") + (intPart.isEmpty() ? "0" : intPart)
					+ (hasComma ? "." + decPart : "");
			try {
				// The value follows every keystroke; an empty integer part counts as 0.
				value = Double.parseDouble(parseableStr);
			}
			catch (NumberFormatException e) {
			}

			String resultText = formatted.toString() + postfix;

			// position adjustment
			String textBeforeCursor = sb.substring(0, Math.min(offset + cleanInput.length(), sb.length()));
			int digitsAndCommaBefore = 0;
			for (char c : textBeforeCursor.toCharArray()) {
				if (Character.isDigit(c) || c == ',')
					digitsAndCommaBefore++;
			}

			// The "0" put before a leading comma counts too.
			if (formattedInt.isEmpty() && textBeforeCursor.contains(","))
				digitsAndCommaBefore++;
			// Leading zeros that the format drops do not count.
			digitsAndCommaBefore -= Math.min(intPart.length() - formattedInt.replaceAll("[^0-9]", "").length(), digitsAndCommaBefore);
			int targetCaret = 0;
			int count = 0;
			for (int i = 0; i < formatted.length(); i++) {
				char c = formatted.charAt(i);
				if (Character.isDigit(c) || c == ',')
					count++;
				if (count == digitsAndCommaBefore) {
					targetCaret = i + 1;
					break;
				}
			}

			// negative sign protection
			int minCaret = isNegative ? 1 : 0;
			targetCaret = Math.max(minCaret, targetCaret);

			// Text ersetzen und Flag sofort zurücksetzen, bevor setCaretPosition aufgerufen
			// wird
			isProgrammaticUpdate = true;
			// The flag stays set during the replace so the caret listener does not clamp against a
			// half-updated text.
			fb.replace(0, fb.getDocument().getLength(), resultText, null);
			isProgrammaticUpdate = false; // Flag sofort zurücksetzen

			// setCaretPosition() wird im Zustand isProgrammaticUpdate=false
			// ausgeführt
			setCaretPosition(Math.min(targetCaret, formatted.length()));
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Color currentBg = isFocusOwner() ? COLOR_FOCUS : bgColor;

		g2.setColor(currentBg);
		g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, DialogTools.FIELD_CORNER_RADIUS, DialogTools.FIELD_CORNER_RADIUS);
		g2.dispose();
		super.paintComponent(g);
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
