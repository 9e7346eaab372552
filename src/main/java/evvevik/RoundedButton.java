package evvevik;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

// =============================================================================================
// ==================================================================== Class RoundedButton
// =============================================================================================
public class RoundedButton extends JButton {

	// ========================================== definition of constants, variables and objects
	public static final float TEXT_SIZE_HOVER_INCREMENT = 1.5f;

	/**
	 * Fill used when neither hovered nor focused; it also stays the source of the darker pressed
	 * colour.
	 */
	private Color normalBgColor;
	/**
	 * Derived from normalBgColor in setNormalBackground and never set directly, so the two always
	 * change together.
	 */
	private Color hoverBgColor;
	private Color borderColor;
	private float borderThickness = 1.0f;

	private boolean isHovered = false;
	/**
	 * No initializer on purpose: a font set from within super(text) is not reset after the JButton
	 * constructor returns.
	 */
	private Font baseFont; // Speichert die originale Schriftart
	/**
	 * True only while a size or baseline method runs, so getFont returns the unscaled font for
	 * layout.
	 */
	private boolean isMeasuringSize = false;
	private float hoveredFontSize = -1;

// ============================================================================ static-Block
	static {
		// ToolTipManager is shared, so these delays apply to every tooltip in the application, not
		// only to these buttons.
		ToolTipManager.sharedInstance().setInitialDelay(400);
		ToolTipManager.sharedInstance().setReshowDelay(0);
	}

// ========================================================== constructor without ToolTip text
	protected RoundedButton(String text, Color bgColor, Color fgColor) {
		// -1 for both font sizes means: keep the look-and-feel font and enlarge by
		// TEXT_SIZE_HOVER_INCREMENT on hover.
		this(text, bgColor, fgColor, null, null, -1, -1);
	}

// ================================================= constructor with border
	protected RoundedButton(String text, Color bgColor, Color fgColor, Color borderColor) {
		this(text, bgColor, fgColor, borderColor, null, -1, -1);
	}

// ============================================================================ with custom ToolTip text
	protected RoundedButton(String text, Color bgColor, Color fgColor, String toolTipText) {
		this(text, bgColor, fgColor, null, toolTipText, -1, -1);
	}

// =============================================================== with custom ToolTip text & border
	protected RoundedButton(String text, Color bgColor, Color fgColor, Color borderColor,
			String toolTipText) {
		this(text, bgColor, fgColor, borderColor, toolTipText, -1, -1);
	}

// ================================================================================ with font size
	protected RoundedButton(String text, Color bgColor, Color fgColor, int normalFontSize,
			int hoveredFontSize) {
		this(text, bgColor, fgColor, null, null, normalFontSize, hoveredFontSize);
	}

// ================================================== constructor with font size & border
	protected RoundedButton(String text, Color bgColor, Color fgColor, Color borderColor,
			int normalFontSize, int hoveredFontSize) {
		this(text, bgColor, fgColor, borderColor, null, normalFontSize, hoveredFontSize);
	}

// ======================================== constructor with custom ToolTip text and font size
	protected RoundedButton(String text, Color bgColor, Color fgColor, String toolTipText,
			int normalFontSize, int hoveredFontSize) {
		this(text, bgColor, fgColor, null, toolTipText, normalFontSize, hoveredFontSize);
	}
	
// ===================== Main-Konstruktor with font size, ToolTip-Text & border
	protected RoundedButton(String text, Color bgColor, Color fgColor, Color borderColor,
			String toolTipText, int normalFontSize, int hoveredFontSize) {

		super(text);
		// Any value of 0 or below selects the relative increment in getFont instead of an absolute
		// hover size.
		this.hoveredFontSize = hoveredFontSize;
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.CENTER);

		setNormalBackground(bgColor);
		setForeground(fgColor);
		this.borderColor = borderColor;

		// A size of 0 or below keeps whatever font the look-and-feel installed.
		if (normalFontSize > 0) {
			Font currentFont = getFont();
			if (currentFont != null) {
				setFont(currentFont.deriveFont((float) normalFontSize));
			} else {
				setFont(new Font("Segoe UI Emoji", Font.PLAIN, normalFontSize));
			}
		}

		// The rounded fill and border are painted by hand; these calls keep the rectangular
		// look-and-feel background, focus ring and border from showing at the corners.
		setContentAreaFilled(false);
		setFocusPainted(false);
		setBorderPainted(false);
		setOpaque(false);
		setMargin(new Insets(0, 0, 0, 0));
		setCursor(new Cursor(Cursor.HAND_CURSOR));

		if (toolTipText != null) {
			setToolTipText(toolTipText);
		}

		addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseEntered(java.awt.event.MouseEvent e) {
				// Set before the event fires so the getFont call in it already returns the hover
				// size.
				isHovered = true;
				// The old value is null so the change is always delivered, even when the font
				// object compares equal; this makes the UI pick up the new text size.
				firePropertyChange("font", null, getFont());
				repaint();
			}

			@Override
			public void mouseExited(java.awt.event.MouseEvent e) {
				isHovered = false;
				firePropertyChange("font", null, getFont());
				repaint();
			}
		});

		// No flag here: getFont and paintComponent check isFocusOwner() directly.
		addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusGained(java.awt.event.FocusEvent e) {
				// Wenn der Button den Fokus erhält, simulieren wir den Hover-Effekt
				firePropertyChange("font", null, getFont());
				repaint();
			}

			@Override
			public void focusLost(java.awt.event.FocusEvent e) {
				// Wenn der Fokus weg ist, schalten wir die Vergrößerung ab
				firePropertyChange("font", null, getFont());
				repaint();
			}
		});
	}

// =========================================================================================== Border-Farbe
// --------------------------------------------------------------- Setzt/speichert sie neue Border-Farbe
	protected void setBorderColor(Color color) {
		this.borderColor = color;
		repaint();
	}

// --------------------------------------------------------------- Liest die Border-Farbe aus
	protected Color getBorderColor() {
		return borderColor;
	}

// =========================================================================================== Border-Dicke
// --------------------------------------------------------------- Setzt/speichert sie neue Border-Dicke
	protected void setBorderThickness(float thickness) {
		this.borderThickness = thickness;
		repaint();
	}

// --------------------------------------------------------------- Liest die Border-Dicke aus
	protected float getBorderThickness() {
		return borderThickness;
	}

	// ========================================================================== getFont/setFont
	// ------------------------------------------------------------ schriftart merken
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		this.baseFont = font;
	}

	// ------------------------------------------------------------ zugriff auf Schriftart
	@Override
	public Font getFont() {
		// Returns the enlarged font while hovered or focused, and always while measuring; layout
		// therefore sees a constant size that also fits the enlarged label, and the button does
		// not resize on hover.
		Font f = super.getFont();
		if (f == null)
			return f;

		boolean active = isHovered || isFocusOwner() || isMeasuringSize;
		if (active && baseFont != null) {
			if (hoveredFontSize > 0)
				return baseFont.deriveFont(hoveredFontSize);

			// Relative enlargement, e.g. base 12 pt gives 13.5 pt.
			return baseFont.deriveFont(baseFont.getSize2D() + TEXT_SIZE_HOVER_INCREMENT);
		}
		return f;
	}

	// ========================================================================== preferredSize() etc.
	// ------------------------------------------------------------ für Größenberechnung
	@Override
	public Dimension getPreferredSize() {
		// The flag makes the measured size use the hover font; it is reset right after so painting
		// uses the base size again when not hovered.
		isMeasuringSize = true;
		Dimension pref = super.getPreferredSize();
		isMeasuringSize = false;
		return pref;
	}

	@Override
	public Dimension getMinimumSize() {
		isMeasuringSize = true;
		Dimension min = super.getMinimumSize();
		isMeasuringSize = false;
		return min;
	}

	@Override
	public Dimension getMaximumSize() {
		isMeasuringSize = true;
		Dimension max = super.getMaximumSize();
		isMeasuringSize = false;
		return max;
	}

	@Override
	public int getBaseline(int width, int height) {
		isMeasuringSize = true;
		int bl = super.getBaseline(width, height);
		isMeasuringSize = false;
		return bl;
	}

	// ========================================================================== createToolTip()
	@Override
	public JToolTip createToolTip() {
		JToolTip tip = new JToolTip() {
			@Override
			public void addNotify() {
				super.addNotify(); // Tooltip in Fenster einhängen
				// Looked up after super.addNotify(), because before it the tooltip has no window
				// ancestor.
				Window window = SwingUtilities.getWindowAncestor(this);
				if (window != null) {
					// 1. Bei Frames/Dialogen: Transparenz nur setzen, wenn das Fenster
					// Border-unterdrückt ist
					if (window instanceof Frame frame) {
						if (frame.isUndecorated()) {
							window.setBackground(new Color(0, 0, 0, 0));
						}
					} else if (window instanceof Dialog dialog) {
						if (dialog.isUndecorated()) {
							window.setBackground(new Color(0, 0, 0, 0));
						}
					} else {
						// 2. Übrige Fenster (z. B. Tooltip-Popup): Transparenz durch
						// Setzen des Hintergrundfarbwerts auf Alpha=0
						try {
							// A heavyweight tooltip popup needs a transparent window so the
							// rounded corners are not drawn over a rectangle; where per-pixel
							// translucency is unsupported the call may throw, and the square popup
							// is kept.
							window.setBackground(new Color(0, 0, 0, 0));
						} catch (Exception e) {
							// Ignorieren, falls der transparente Hintergrund nicht unterstützt wird
						}
					}
				}
			}

			@Override
			protected void paintComponent(Graphics g) {
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

				g2.setColor(getBackground());
				// Width and height minus 1 keep the right and bottom edge of the outline inside
				// the component.
				g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);

				g2.setColor(new Color(210, 200, 180));
				g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);

				g2.dispose();
				// Text is drawn last, on top of the rounded fill; the fill itself comes only from
				// this method because the tip is non-opaque.
				super.paintComponent(g);
			}
		};

		tip.setComponent(this);
		// Non-opaque, so the UI does not fill the full rectangle behind the rounded shape.
		tip.setOpaque(false);
		tip.setBackground(Color.decode("#FDF8EE"));
		tip.setForeground(Color.decode("#2C2214"));
		tip.setFont(new Font("SansSerif", Font.PLAIN, 13));
		tip.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		return tip;
	}

	// ========================================================================= Background
	protected void setNormalBackground(Color bg) {
		this.normalBgColor = bg;
		// Example: red 100 lightened by 0.24 gives 100 + 155 * 0.24 = 137.2, truncated to 137;
		// alpha is kept.
		this.hoverBgColor = bg != null ? lighten(bg, DialogTools.HOVER_LIGHTNING) : null;
		super.setBackground(bg);
		repaint();
	}

	/**
	 * Moves each channel toward 255 by the given fraction, meant for 0 to 1; a negative fraction
	 * can produce a channel below 0, which Color rejects.
	 */
	protected Color lighten(Color color, double fraction) {
		int red = (int) Math.min(255, color.getRed() + (255 - color.getRed()) * fraction);
		int green = (int) Math.min(255, color.getGreen() + (255 - color.getGreen()) * fraction);
		int blue = (int) Math.min(255, color.getBlue() + (255 - color.getBlue()) * fraction);
		return new Color(red, green, blue, color.getAlpha());
	}

	/**
	 * Standard setBackground override. Redirects to setNormalBackground so that the
	 * hover color is derived from every new background color.
	 */
	@Override
	public void setBackground(Color bg) {
		// Also reached from look-and-feel setup inside super(text); the constructor then replaces
		// that colour with bgColor.
		setNormalBackground(bg);
	}

	// ========================================================================= GUI-Zeichnungen
	// ---------------------------------------------------------- der Button selbst
	@Override
	protected void paintComponent(Graphics g) {
		// Drawing on a copy keeps the antialiasing hint and colour away from super.paintComponent.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Wenn die Maus drüber fährt ODER der Button den Fokus hat, wird der Hover-Fill
		// verwendet
		boolean active = isHovered || isFocusOwner();
		Color drawColor = active ? hoverBgColor : normalBgColor;

		if (drawColor == null) {
			drawColor = getBackground();
		}

		// While pressed, the darkened normal colour wins over the hover colour.
		g2.setColor(getModel().isArmed() && normalBgColor != null ? normalBgColor.darker() : drawColor);
		g2.fillRoundRect(0, 0, getWidth(), getHeight(), 8, 8);
		g2.dispose();

		super.paintComponent(g);
	}

	//-------------------------------------------------------------------------------ButtonRand
	// ---------------------------------------------------------- der Rand des Buttons
	@Override
	protected void paintBorder(Graphics g) {
		
		if (borderColor != null && borderThickness > 0) {
			
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			g2.setColor(borderColor);
			g2.setStroke(new BasicStroke(borderThickness));

			// The stroke is centred on the outline, so half its width would fall outside the
			// bounds; e.g. thickness 3 gives pad 2 on every side.
			int pad = (int) Math.ceil(borderThickness / 2.0);
			g2.drawRoundRect(pad, pad, getWidth() - (pad * 2), getHeight() - (pad * 2), 8, 8);
			g2.dispose();
		}
	}

} // Class RoundedButton
