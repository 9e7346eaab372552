/*
 * Draws a toggle button as a rounded panel with a text label on the left and a track with a
 * sliding knob on the right. Each click fires the action listener, which starts a Swing timer that
 * moves animPosition from 0 toward 1 (state2) or back to 0 (state1). Every paint blends the
 * background, text and knob colours and sets the knob's x position from animPosition. The label
 * text itself follows isSelected() directly. Keyboard focus swaps the whole background for one
 * fixed focus colour, and Space or Enter act as a click.
 */
package evvevik;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JToggleButton;
import javax.swing.Timer;

public class SwitchButton extends JToggleButton {

    /**
     * Padding in pixels added above and below the font height in getPreferredSize.
     */
    private int paddingVertical = 2;
    private String state1;
    private String state2;
    private Color textColorState1;
    private Color textColorState2;
    private Color backColorState1;
    private Color backColorState2;
    private Color buttonState1;
    private Color buttonState2;

    // ---- Animation state ---------------------------------------------------
    // 0.0f = OFF (state1)  →  1.0f = ON (state2)
    private float animPosition = 0f;
    /**
     * Runs on the event dispatch thread and stops itself once animPosition reaches its target.
     */
    private Timer animTimer;

    private static final int CORNER_RADIUS = 8;

    // Fokusfarbe (konstant)
    private static final Color COLOR_FOCUS = Color.decode("#FFE0B3");

    // -------------------------------------------------------------------------

    public SwitchButton(String state1, String state2,
            Color textColorState1, Color textColorState2,
            Color backColorState1, Color backColorState2,
            Color buttonState1, Color buttonState2) {
        this.state1 = state1;
        this.state2 = state2;
        this.textColorState1 = textColorState1;
        this.textColorState2 = textColorState2;
        this.backColorState1 = backColorState1;
        this.backColorState2 = backColorState2;
        this.buttonState1 = buttonState1;
        this.buttonState2 = buttonState2;
        initComponent();
    }

    public SwitchButton(String state1, String state2,
            Color textColor, Color backColor,
            Color buttonState1, Color buttonState2) {
        // Both states get the same text and background colour, so interpolateColor returns early
        // for those pairs and only the knob colour blends.
        this(state1, state2, textColor, textColor, backColor, backColor, buttonState1, buttonState2);
    }

    // Initialization ----------------------------------------------------------
    private void initComponent() {
        setOpaque(false);
        setFocusable(true);
        setBorder(null);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setMargin(new Insets(0, 0, 0, 0));
        setCursor(new Cursor(Cursor.HAND_CURSOR));

        // Set initial animation position based on selected state
        animPosition = isSelected() ? 1f : 0f;

        // ---- Animation Timer ----------------------------------------
        animTimer = new Timer(15, e -> {
            // Selected animates toward 1f (ON), otherwise toward 0f (OFF)
            float target = isSelected() ? 1f : 0f;
            // Each tick covers 25% of the remaining distance, so the position would never reach
            // the target exactly; the snap ends the animation. From 0 to 1 the gap shrinks 1,
            // 0.75, 0.5625 … 0.0751, so the tenth tick snaps, about 150 ms at 15 ms per tick.
            if (Math.abs(animPosition - target) < 0.08f) {
                animPosition = target;
                animTimer.stop();
            } else {
                animPosition += (target - animPosition) * 0.25f;
            }
            repaint();
        });
        // -------------------------------------------------------------

        addActionListener(e -> startAnimation());

        // ---- Focus Listener ----------------------------------------
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                repaint();
            }

            @Override
            public void focusLost(FocusEvent e) {
                repaint();
            }
        });
        // -------------------------------------------------------------

        // ---- Keyboard Listener (SPACE / ENTER) ---------------------
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Same as a mouse click: toggles, animates and notifies the action listeners.
                    // Consumed, so Space does not toggle a second time through the key bindings.
                    doClick(0);
                    e.consume();
                }
            }
        });
        // -------------------------------------------------------------
    }

    /**
     * The target is read from isSelected() on every tick, so a second click during an animation
     * just reverses direction and needs no restart.
     */
    private void startAnimation() {
        if (!animTimer.isRunning()) {
            animTimer.start();
        }
    }

    @Override
    public void setSelected(boolean b) {
        // Setting the state by code jumps straight to the end position without animation; the
        // timer is only started from the action listener.
        super.setSelected(b);
        // Instant animation position change if selected changes via setter
        animPosition = b ? 1f : 0f;
        repaint();
    }

    // Size calculation --------------------------------------------------------
    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (getFont() != null) {
            FontMetrics fm = getFontMetrics(getFont());
            // Height follows the font plus padding above and below. Width holds the longer label
            // from x 14, a 12 px gap and the 38 px track with its 12 px right margin.
            int h = fm.getHeight() + 2 * paddingVertical;
            // Example: with labels 30 and 40 px wide, w = 14 + 40 + 12 + 38 + 12 = 116; the height
            // is 2 × paddingVertical plus the font height.
            int w = 14 + Math.max(fm.stringWidth(state1), fm.stringWidth(state2)) + 12 + 38 + 12;
            return new Dimension(Math.max(d.width, w), h);
        }
        return d;
    }

    @Override
    public Dimension getMinimumSize() {
        Dimension pref = getPreferredSize();
        // Keeps the preferred width but allows the height to shrink to 0 in layouts.
        return new Dimension(pref.width, 0);
    }

    @Override
    public Dimension getMaximumSize() {
        Dimension pref = getPreferredSize();
        // Width may stretch without limit while the height stays at the preferred height.
        return new Dimension(Integer.MAX_VALUE, pref.height);
    }

    @Override
    public int getBaseline(int width, int height) {
        Font font = getFont();
        if (font == null) {
            return super.getBaseline(width, height);
        }
        FontMetrics fm = getFontMetrics(font);
        // Uses the same formula as textY in paintComponent, so baseline-aligned neighbours line up
        // with the drawn label. Example: height 24, ascent 14, descent 4 gives (24 + 14 − 4) / 2 =
        // 17.
        return (height + fm.getAscent() - fm.getDescent()) / 2;
    }

    // Painting ----------------------------------------------------------------
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        int width = getWidth();
        int height = getHeight();

        // ---- Background with focus support ----------------------------
        Color currentBg = interpolateColor(backColorState1, backColorState2, animPosition);

        // Hintergrund bei Fokus wechseln
        if (isFocusOwner()) {
            // The focus colour replaces the blended background entirely, and the outline below
            // becomes the darker shade of the focus colour.
            currentBg = COLOR_FOCUS;   // ← Fokusfarbe für den ganzen Hintergrund
        }

        g2.setColor(currentBg);
        g2.fillRoundRect(0, 0, width - 1, height - 1, CORNER_RADIUS, CORNER_RADIUS);

        // Äußerer Rahmen (beibehalten)
        g2.setColor(currentBg.darker());
        g2.drawRoundRect(0, 0, width - 1, height - 1, CORNER_RADIUS, CORNER_RADIUS);

        // Text: state2 is shown when selected, state1 otherwise
        String currentText = isSelected() ? state2 : state1;
        // The label string switches at once with the selection, while its colour blends along with
        // animPosition.
        Color currentTextColor = interpolateColor(textColorState1, textColorState2, animPosition);
        g2.setColor(currentTextColor);

        g2.setFont(getFont());
        FontMetrics fm = g2.getFontMetrics();
        int textY = (height + fm.getAscent() - fm.getDescent()) / 2;
        int textX = 14;
        g2.drawString(currentText, textX, textY);

        // Switch track and knob
        int trackWidth = 38;
        int trackHeight = 16;
        // The track keeps a 12 px right margin and is centred vertically; its arc equals its
        // height, which rounds the ends fully.
        int trackX = width - trackWidth - 12;
        int trackY = (height - trackHeight) / 2;

        // The track colour follows isSelected() directly, so it changes at once while the knob is
        // still sliding; the selected colour takes buttonState2 at alpha 120.
        Color trackColor = isSelected()
                ? new Color(buttonState2.getRed(), buttonState2.getGreen(), buttonState2.getBlue(), 120)
                : new Color(180, 180, 180, 160);
        g2.setColor(trackColor);
        g2.fillRoundRect(trackX, trackY, trackWidth, trackHeight, trackHeight, trackHeight);

        // Knob
        int knobDiameter = 22;
        int knobY = (height - knobDiameter) / 2;

        // The 22 px knob is wider than the 16 px track is tall and overhangs each end by 2 px.
        // Example: width 116 gives trackX 66, minKnobX 64 and maxKnobX 84, so animPosition 0.5
        // puts the knob at 64 + 10 = 74.
        int minKnobX = trackX - 2;
        int maxKnobX = trackX + trackWidth - knobDiameter + 2;
        int currentKnobX = minKnobX + Math.round((maxKnobX - minKnobX) * animPosition);

        // The translucent shadow is drawn first, offset by 1 px right and 2 px down, so the knob
        // covers most of it.
        g2.setColor(new Color(0, 0, 0, 40));
        g2.fillOval(currentKnobX + 1, knobY + 2, knobDiameter, knobDiameter);

        Color currentKnobColor = interpolateColor(buttonState1, buttonState2, animPosition);
        g2.setColor(currentKnobColor);
        g2.fillOval(currentKnobX, knobY, knobDiameter, knobDiameter);

        g2.dispose();
    }

    // Helper to interpolate between two colors
    private Color interpolateColor(Color c1, Color c2, float ratio) {
        // animPosition stays within 0..1, so each blended channel lies between its two endpoints
        // and always forms a valid Color. The casts truncate toward zero.
        if (c1.equals(c2)) {
            return c1;
        }
        int r = (int) (c1.getRed() + ratio * (c2.getRed() - c1.getRed()));
        int g = (int) (c1.getGreen() + ratio * (c2.getGreen() - c1.getGreen()));
        int b = (int) (c1.getBlue() + ratio * (c2.getBlue() - c1.getBlue()));
        int a = (int) (c1.getAlpha() + ratio * (c2.getAlpha() - c1.getAlpha()));
        return new Color(r, g, b, a);
    }

    // Getters / Setters -------------------------------------------------------
    public int getPaddingVertical() {
        return paddingVertical;
    }

    public void setPaddingVertical(int paddingVertical) {
        this.paddingVertical = paddingVertical;
        // Padding changes the preferred height, so layout must run again, not just painting.
        revalidate();
        repaint();
    }

    public String getState1() {
        return state1;
    }

    public void setState1(String state1) {
        // state1 is the label shown while not selected and also counts toward the preferred width.
        this.state1 = state1;
        repaint();
    }

    public String getState2() {
        return state2;
    }

    public void setState2(String state2) {
        this.state2 = state2;
        repaint();
    }

    public Color getTextColorState1() {
        return textColorState1;
    }

    public void setTextColorState1(Color textColorState1) {
        this.textColorState1 = textColorState1;
        repaint();
    }

    public Color getTextColorState2() {
        return textColorState2;
    }

    public void setTextColorState2(Color textColorState2) {
        this.textColorState2 = textColorState2;
        repaint();
    }

    public Color getBackColorState1() {
        return backColorState1;
    }

    public void setBackColorState1(Color backColorState1) {
        this.backColorState1 = backColorState1;
        repaint();
    }

    public Color getBackColorState2() {
        return backColorState2;
    }

    public void setBackColorState2(Color backColorState2) {
        this.backColorState2 = backColorState2;
        repaint();
    }

    public Color getButtonState1() {
        return buttonState1;
    }

    public void setButtonState1(Color buttonState1) {
        this.buttonState1 = buttonState1;
        repaint();
    }

    public Color getButtonState2() {
        return buttonState2;
    }

    public void setButtonState2(Color buttonState2) {
        // buttonState2 colours the knob at the ON end and, at reduced alpha, the selected track.
        this.buttonState2 = buttonState2;
        repaint();
    }
}
