/*
 * Builds a modal dialog that shows four things: the licensee name, the machine identifier from
 * License.getMachineID(), the expiry text from EvveVik.AblaufDatum, and an HTML status paragraph
 * chosen by EvveVik.APP_LICENCE. All values are read once, in the constructor. The constructor
 * lays out a header, three label-and-field rows, the info area and a two-button footer inside
 * nested MigLayout panels. The machine-ID button copies that field, and the footer copy button
 * joins the three fields with the licence status. Both go through copyToClipboard, which also
 * shows a confirmation. The home button, ESC and the window close button all dispose the dialog.
 */
package evvevik;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class LizenzDialog extends JDialog {

    /**
     * Left editable, unlike the two output fields, and read back by copyLizenzDatenString, so any
     * text the user types here ends up in the copied licence data while nothing else in the dialog
     * keeps it.
     */
    private JTextField inputLizenznehmer;
    private JTextArea outputMachineId;
    private JTextField outputAblaufDatum;
    private JEditorPane infoHtmlPane;

    public LizenzDialog(Frame owner) {
        // APPLICATION_MODAL blocks input to every other window of the application while the dialog
        // is visible; a caller's setVisible(true) returns only after the dialog is closed.
        super(owner, "Lizenz-Informationen", Dialog.ModalityType.APPLICATION_MODAL);
        // Makes the title-bar close button release the dialog the same way the home button and ESC
        // do.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // 1. Haupt-Panel mit MigLayout und fixierten Außenrändern
        JPanel mainPanel = new JPanel();
        mainPanel.setBackground(DialogTools.COLOR_BG_DARK);
        // One column filling the width and two rows, the content row growing and the footer row at
        // its preferred height, 16 pixels apart; insets are given as top, left, bottom, right.
        mainPanel.setLayout(new MigLayout("fill, insets 15 15 16 15", "[grow, fill]", "[grow, fill]16[]"));

        // 2. Haupt-Inhaltsbereich
        JPanel contentPanel = DialogTools.createSectionPanel(Color.decode("#303030"));
        // Spaltenaufteilung: Spalte 1 (Buttons) fix = 240px, Spalte 2 (Felder) nimmt restlichen Platz ein
        contentPanel.setLayout(new MigLayout("fill, insets 16", "[240!, fill]12[grow, fill]", "[]16[]16[]16[grow, fill]"));

        // Header
        JLabel lblTitle = DialogTools.createHeaderLabel("📑 Lizenz-Details & Geräte-Registrierung", Color.decode("#ACC1FF"));
        lblTitle.setFont(lblTitle.getFont().deriveFont(32f));
        lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
        // span 2 lets the title cover both columns, and wrap 16 ends the header row with a
        // 16-pixel gap before the licensee row.
        contentPanel.add(lblTitle, "span 2, center, wrap 16");

        // ================= ZEILE 1: Lizenznehmer =================
        RoundedButton btnLizenznehmer = createDialogButton("Lizenznehmer 👤", Color.decode("#D2D7DC"), Color.decode("#000000"));

        // --- Initialisierung des Feldes als JTextField ---
        String lizenznehmerText = (EvveVik.APP_USER != null && !EvveVik.APP_USER.isBlank()) ? EvveVik.APP_USER : "nicht registrierter Benutzer";
        inputLizenznehmer = new JTextField(lizenznehmerText);
        inputLizenznehmer.setFont(DialogTools.FONT_FIELD);
        inputLizenznehmer.setForeground(DialogTools.COLOR_TEXT_DARK);
        // A non-opaque field with an empty border lets the rounded container paint the background
        // and outline around the text.
        inputLizenznehmer.setOpaque(false);
        inputLizenznehmer.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));

        JPanel containerLizenznehmer = DialogTools.createFieldRoundedPanel(DialogTools.COLOR_INPUT_GREEN, Color.decode("#336633"), DialogTools.FIELD_CORNER_RADIUS);
        containerLizenznehmer.setLayout(new MigLayout("fill, insets 0", "[grow, fill]", "[grow, fill]"));
        containerLizenznehmer.add(inputLizenznehmer);

        // Both cells get the same fixed 42-pixel height so the button and the field line up.
        contentPanel.add(btnLizenznehmer, "height 42!, growy");
        contentPanel.add(containerLizenznehmer, "height 42!, wrap");

        // ================= ZEILE 2: Machine ID =================
        String machineId = License.getMachineID();
        RoundedButton btnMachineId = createDialogButton("Geräte-Kennung🖥️", Color.decode("#D0BFEC"), Color.decode("#000000"));

        // --- Initialisierung des Feldes als JTextArea ---
        outputMachineId = new JTextArea(machineId);
        outputMachineId.setFont(DialogTools.FONT_FIELD);
        // Two rows with word wrapping keep a long identifier inside the 72-pixel height this row
        // is fixed to below.
        outputMachineId.setRows(2);
        outputMachineId.setEditable(false);
        outputMachineId.setLineWrap(true);
        outputMachineId.setWrapStyleWord(true);
        outputMachineId.setForeground(DialogTools.COLOR_TEXT_DARK);
        outputMachineId.setOpaque(false);
        outputMachineId.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));

        JPanel containerMachineId = DialogTools.createFieldRoundedPanel(DialogTools.COLOR_OUTPUT_BLUE, Color.decode("#8EA4D2"), DialogTools.FIELD_CORNER_RADIUS);
        containerMachineId.setLayout(new MigLayout("fill, insets 0", "[grow, fill]", "[grow, fill]"));
        containerMachineId.add(outputMachineId);

        // Copies the area's current text; because the area is not editable, this is the identifier
        // as read at construction.
        btnMachineId.addActionListener(e -> copyToClipboard(outputMachineId.getText(), "Geräte-Kennung (Machine-ID)"));

        contentPanel.add(btnMachineId, "height 72!, growy");
        contentPanel.add(containerMachineId, "height 72!, wrap");

        // ================= ZEILE 3: Ablauf Datum =================
        JLabel lblAblaufDatum = DialogTools.createLabel("Ablauf-Datum");
        lblAblaufDatum.setFont(DialogTools.FONT_BUTTON_LARGE);
        lblAblaufDatum.setHorizontalAlignment(SwingConstants.CENTER);

        // --- Initialisierung des Feldes als JTextField ---
        String datumText = (EvveVik.AblaufDatum != null && !EvveVik.AblaufDatum.isBlank()) ? EvveVik.AblaufDatum : "unbekannt";
        outputAblaufDatum = new JTextField(datumText);
        outputAblaufDatum.setFont(DialogTools.FONT_FIELD);
        outputAblaufDatum.setEditable(false);
        outputAblaufDatum.setForeground(DialogTools.COLOR_TEXT_DARK);
        outputAblaufDatum.setOpaque(false);
        outputAblaufDatum.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));

        JPanel containerAblaufDatum = DialogTools.createFieldRoundedPanel(DialogTools.COLOR_OUTPUT_BLUE, Color.decode("#8EA4D2"), DialogTools.FIELD_CORNER_RADIUS);
        containerAblaufDatum.setLayout(new MigLayout("fill, insets 0", "[grow, fill]", "[grow, fill]"));
        containerAblaufDatum.add(outputAblaufDatum);

        contentPanel.add(lblAblaufDatum, "height 42!, growx, aligny center");
        contentPanel.add(containerAblaufDatum, "height 42!, wrap");

        // ================= ZEILE 4: Dynamischer HTML Info-Bereich =================
        infoHtmlPane = new JEditorPane();
        infoHtmlPane.setContentType("text/html");
        infoHtmlPane.setEditable(false);
        infoHtmlPane.setOpaque(false);
        // The HTML is built once, here. Later changes to EvveVik.APP_LICENCE or AblaufDatum do
        // not show until a new dialog is created.
        infoHtmlPane.setText(getHtmlInfoContent());

        JScrollPane scrollInfo = new JScrollPane(infoHtmlPane);
        scrollInfo.setBorder(BorderFactory.createEmptyBorder());
        scrollInfo.setOpaque(false);
        // The viewport paints its own background unless it is made non-opaque too, which would
        // hide the rounded container behind the HTML.
        scrollInfo.getViewport().setOpaque(false);

        JPanel infoPanelContainer = DialogTools.createCustomRoundedPanel(Color.decode("#3A3D40"), Color.decode("#5A5D60"), 12);
        infoPanelContainer.setLayout(new MigLayout("fill, insets 8", "[grow, fill]", "[grow, fill]"));
        infoPanelContainer.add(scrollInfo);

        // Das Info-Panel nimmt den ganzen Bereich ein und fordert wmin 0
        contentPanel.add(infoPanelContainer, "span 2, grow, wmin 0, hmin 150, wrap");

        // ================= FOOTER =================
        JPanel footerPanel = new JPanel(new MigLayout("insets 0, fillx", "[grow, fill]15[grow, fill]", ""));
        footerPanel.setOpaque(false);

        RoundedButton btnClose = createDialogButton("🏠⬅️", Color.decode("#405EC9"), Color.decode("#DEE5FF"));
        btnClose.addActionListener(e -> dispose());

        RoundedButton btnCopyAll = createDialogButton("Lizenzdaten kopieren 📋", Color.decode("#ACEBCB"), Color.decode("#17650A"));
        btnCopyAll.addActionListener(e -> copyLizenzDatenString());

        footerPanel.add(btnClose, "height 48!");
        footerPanel.add(btnCopyAll, "height 48!");

        mainPanel.add(contentPanel, "wrap");
        mainPanel.add(footerPanel, "growx");

        add(mainPanel);
        setupEscKey();

        // The preferred size is set before pack, so pack sizes the window to 940 by 750; resizing
        // is then disabled and the dialog is centred on the owner.
        setPreferredSize(new Dimension(940, 750));
        pack();
        setResizable(false);
        setLocationRelativeTo(owner);
    }

    /**
     * Shared button factory; non-focusable buttons do not take keyboard focus when clicked.
     */
    private RoundedButton createDialogButton(String text, Color bg, Color fg) {
        RoundedButton btn = new RoundedButton(text, bg, fg);
        btn.setFont(DialogTools.FONT_BUTTON_LARGE);
        btn.setFocusable(false);
        return btn;
    }

    private void copyLizenzDatenString() {
        // Trimmed copies of the shown field texts, e.g. a licensee typed as "  Test " is copied as
        // "Test".
        String name = inputLizenznehmer.getText().trim();
        String mId = outputMachineId.getText().trim();
        String datum = outputAblaufDatum.getText().trim();
        // The status comes from EvveVik.APP_LICENCE, not from any of the displayed fields.
        String status = EvveVik.APP_LICENCE ? "registriert 🌟" : "nicht registriert 😢";

        // %n inserts the platform line separator, so the result is four lines, e.g. "Lizenznehmer:
        // Test", "MachineID: <id>", "AblaufDatum: unbekannt", "LizenzStatus: nicht registriert 😢"
        // when APP_LICENCE is false.
        String copyText = String.format(
                "Lizenznehmer: %s%nMachineID: %s%nAblaufDatum: %s%nLizenzStatus: %s",
                name, mId, datum, status
        );
        copyToClipboard(copyText, "Lizenz-Daten");
    }

    private void copyToClipboard(String text, String contentName) {
        // Replaces the whole system clipboard content with plain text, and the null owner means no
        // callback when another program later takes the clipboard. If setContents throws
        // IllegalStateException because the clipboard is unavailable, the exception propagates and
        // no message appears.
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(new StringSelection(text), null);
        // The confirmation is modal and owned by this dialog, so it appears over it and must be
        // dismissed before the dialog accepts input again.
        JOptionPane.showMessageDialog(this, contentName + " wurde erfolgreich in die Zwischenablage kopiert!", "Zwischenablage", JOptionPane.INFORMATION_MESSAGE);
    }

    private String getHtmlInfoContent() {
        // The status markup and its inline colour are picked solely from EvveVik.APP_LICENCE.
        String statusText = EvveVik.APP_LICENCE
                ? "<b style='color: #61ee66;'>Gültige Lizenz aktiv 🌟</b>"
                : "<b style='color: #ff5454;'>keine / ungültige Lizenz 😢</b>";

        // Returns one HTML document string; inline body styles set font and text colour because
        // the pane itself is transparent and adds no styling of its own.
        return "<html><body style='font-family: sans-serif; font-size: 18pt; color: #E0E0E0;'>" +
                "<p style='margin-top:0;'>Status: " + statusText + "</p>" +
                "<p>Mit dieser Lizenz können die aktuellen <b>Zinsstruktur-Daten</b> 📈📉 bis zum angegebenen Ablaufdatum <b>" + EvveVik.AblaufDatum + "</b> der <b>Deutschen Bundesbank</b> heruntergeladen werden.<br><br>" +
                "Berechnungen können ansonsten weiterhin ohne Einschränkungen durchgeführt werden</p>" +
                "</body></html>";
    }

    private void setupEscKey() {
        // WHEN_IN_FOCUSED_WINDOW makes the ESC binding fire whichever child holds focus, as long
        // as the dialog window is focused.
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = getRootPane().getActionMap();
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeDialog");
        actionMap.put("closeDialog", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) { dispose(); }
        });
    }
}
