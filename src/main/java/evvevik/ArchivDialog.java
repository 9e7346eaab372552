package evvevik;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Modal dialog listing archived calculations as cards. Saving copies EvveVik.evvevik into
 * the Archiv folder under the name in the text field. Opening copies an archived file back over
 * it. Deleting removes an archived file. Open and delete act on the text in the name field, not on
 * the highlighted card, so clicking a card matters only because it writes its title into that
 * field.
 */
public class ArchivDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	// === 1) KONSTANTEN ===
	private static final String ARCHIV_FOLDER = "Archiv";
	private static final String FILE_EXTENSION = ".evvevik";
	private static final String SOURCE_FILE = "EvveVik" + FILE_EXTENSION;

	// 2) Farben für die Archiv-Karten (Cards)
	private static final Color COLOR_CARD_BG_TOP_NORMAL = new Color(50, 48, 48); // #323030
	private static final Color COLOR_CARD_BG_BOTTOM_NORMAL = new Color(34, 32, 32); // #222020
	private static final Color COLOR_CARD_BG_TOP_SELECTED = new Color(80, 75, 70); // #504B46 (ausgewählt)
	private static final Color COLOR_CARD_BG_BOTTOM_SELECTED = new Color(56, 52, 48); // #383430 (ausgewählt)
	private static final Color COLOR_CARD_BORDER_NORMAL = new Color(0x66, 0x66, 0x66); // #666666
	private static final Color COLOR_CARD_BORDER_SELECTED = new Color(0xEE, 0xC5, 0x82); // #EEC582 (ausgewählt)
	private static final Color COLOR_CARD_TITLE = new Color(0xEE, 0xC5, 0x82); // #EEC582
	private static final Color COLOR_CARD_TEXT = new Color(0xE0, 0xE0, 0xE0); // #E0E0E0

	private static final String goldFarbStr = "#EEC582";
	private static final Color dunkelSilber = Color.decode("#808080");
	private static final int Sekunden_4 = 4000;

	// === 5) INSTANZVARIABLEN ===
	private JTextField txtNameBerechnung;
	private JPanel cardListPanel;
	private JScrollPane scrollPane;
	private JPanel selectedCardPanel = null;

	/**
	 * German symbols give "." for grouping and "," for decimals, and the € is a literal suffix:
	 * 1234567.5 formats as "1.234.567,50 €". DecimalFormat is not thread-safe, so these shared
	 * instances should stay on one thread.
	 */
	private static final DecimalFormat fmtCurrency = new DecimalFormat("#,##0.00 €",
			DecimalFormatSymbols.getInstance(Locale.GERMANY));
	/**
	 * The quoted part is literal, so the % does not multiply by 100: a stored 3.5 prints as
	 * "3,5000 % p.a.". Stored rates are therefore already in percent.
	 */
	private static final DecimalFormat fmtPercent = new DecimalFormat("0.0000' % p.a.'",
			DecimalFormatSymbols.getInstance(Locale.GERMANY));

	// === 6) KONSTRUKTOR ===
	protected ArchivDialog(JFrame parent) {
		super(parent, "EvveVik 💶 1.06 - Archiv", true);

		// Größe und Position vom Elternfenster übernehmen, sonst Standardgröße
		if (parent != null) {
			// Same size as the owner, and not resizable, so the five footer buttons and the long
			// card lines keep the width they were laid out for.
			setSize(parent.getSize());
			setLocationRelativeTo(parent);
		} else {
			setSize(1000, 700);
			setLocationRelativeTo(null);
		}
		setResizable(false);

		JPanel contentPane = new JPanel() {

			/** Hintergrund-Farbverlauf */
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2d = (Graphics2D) g;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				Color c1 = new Color(31, 33, 36);
				Color c2 = new Color(69, 72, 77);
				GradientPaint gp = new GradientPaint(0f, 0f, c1, getWidth(), getHeight(), c2);
				g2d.setPaint(gp);
				g2d.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		contentPane.setLayout(new BorderLayout());
		setContentPane(contentPane);

		// === NORTH + CENTER ===
		JPanel centerPanel = new JPanel();
		centerPanel.setOpaque(false);
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));

		// --- (a) NORTH: Berechnungsname + "X" ---
		centerPanel.add(createTopPanel());

		// --- Überschrift ---
		JLabel lblHeaderList = new JLabel("archivierte EvveVik 💶 Berechnungen:");
		lblHeaderList.setFont(new Font("SansSerif", Font.BOLD, 24));
		lblHeaderList.setForeground(Color.decode("#8CAAFF"));
		lblHeaderList.setAlignmentX(Component.CENTER_ALIGNMENT);
		centerPanel.add(lblHeaderList);
		centerPanel.add(Box.createRigidArea(new Dimension(0, 8)));

		// --- (b) CENTER: Karten-Liste mit Scrollbalken ---
		cardListPanel = new JPanel();
		cardListPanel.setOpaque(false);
		cardListPanel.setLayout(new BoxLayout(cardListPanel, BoxLayout.Y_AXIS));
		cardListPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 15));

		scrollPane = new JScrollPane(cardListPanel);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		centerPanel.add(scrollPane);

		contentPane.add(centerPanel, BorderLayout.CENTER);

		// --- (c) SOUTH: feste Höhe, Divider + Footer-Buttons ---
		JPanel southPanel = new JPanel();
		southPanel.setOpaque(false);
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));
		southPanel.add(Box.createRigidArea(new Dimension(0, 8)));
		southPanel.add(createDividerPanel());
		southPanel.add(Box.createRigidArea(new Dimension(0, 4)));
		southPanel.add(createFooterPanel());
		southPanel.add(Box.createRigidArea(new Dimension(0, 8)));
		contentPane.add(southPanel, BorderLayout.SOUTH);

		// 1) Sicherstellen, dass "Archiv"-Ordner existiert; ansonsten anlegen
		ensureArchivFolderExists();
		// 2) Archiv-Karten laden
		loadArchivCards();
	}

	// === 7) Panel: North - Top Panel (Name + X) ===
	private JPanel createTopPanel() {
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 15, 5, 15));

		panel.add(Box.createRigidArea(new Dimension(0, 4)));

		JPanel inputRow = new JPanel();
		inputRow.setOpaque(false);
		inputRow.setLayout(new BoxLayout(inputRow, BoxLayout.X_AXIS));

		// 2) Text-Feld BerechnungName
		txtNameBerechnung = new JTextField() {
			private static final Color COLOR_FOCUS = Color.decode("#FFE0B3");

			@Override
			protected void paintComponent(Graphics g) {
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setColor(isFocusOwner() ? COLOR_FOCUS : DialogTools.COLOR_INPUT_GREEN);
				g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 8, 8);
				g2.dispose();
				super.paintComponent(g);
			}

			@Override
			protected void paintBorder(Graphics g) {
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setColor(DialogTools.COLOR_INPUT_GREEN.darker());
				g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 8, 8);
				g2.dispose();
			}
		};
		txtNameBerechnung.setOpaque(false);
		txtNameBerechnung.setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 8));
		txtNameBerechnung.setFont(new Font("SansSerif", Font.BOLD, 24));
		txtNameBerechnung.setHorizontalAlignment(SwingConstants.CENTER);
		// The height is capped so the horizontal BoxLayout row does not stretch the field
		// vertically.
		txtNameBerechnung.setMaximumSize(new Dimension(Integer.MAX_VALUE, 44));
		txtNameBerechnung.setPreferredSize(new Dimension(400, 44));
		txtNameBerechnung.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNameBerechnung.repaint();
			}

			@Override
			public void focusLost(FocusEvent e) {
				txtNameBerechnung.repaint();
			}
		});
		inputRow.add(txtNameBerechnung);
		inputRow.add(Box.createRigidArea(new Dimension(10, 0)));

		// B) "X"-Button zum Löschen des Textfeld-Inhalts
		Font fontClearNormal = new Font("SansSerif", Font.BOLD, 20);
		Font fontClearHover = new Font("SansSerif", Font.BOLD, 24);
		// Eigene Klasse für abgerundeten „X“-Button
		JButton btnClear = new JButton("X") {
			@Override
			protected void paintComponent(Graphics g) {
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

				g2.setColor(getBackground());
				g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);
				g2.setColor(getBackground().darker());
				g2.setStroke(new BasicStroke(1.5f));
				g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);

				super.paintComponent(g2);

				g2.dispose();
			}
		};
		btnClear.setOpaque(false);
		// Content fill and border are turned off so that only the rounded shape from
		// paintComponent is visible.
		btnClear.setContentAreaFilled(false);
		btnClear.setBorderPainted(false);
		btnClear.setFont(fontClearNormal);
		btnClear.setForeground(Color.BLACK);
		btnClear.setBackground(new Color(0xFF, 0xD5, 0xF6));
		btnClear.setPreferredSize(new Dimension(100, 44));
		btnClear.setMaximumSize(new Dimension(100, 44));
		// Not focusable, so a click does not take focus from the name field and the focus colour
		// stays consistent.
		btnClear.setFocusable(false);
		btnClear.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btnClear.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				btnClear.setFont(fontClearHover);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				btnClear.setFont(fontClearNormal);
			}
		});
		btnClear.addActionListener(e -> {
			// Default-Text einfüllen statt komplett leeren
			txtNameBerechnung.setText("EvveVik");
			txtNameBerechnung.selectAll();
			txtNameBerechnung.requestFocusInWindow();
		});
		inputRow.add(btnClear);

		panel.add(inputRow);

		return panel;
	}

	// === 8) Panel: Divider (grauer Strich) ===
	private JPanel createDividerPanel() {
		JPanel linePanel = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2d = (Graphics2D) g;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setColor(new Color(0xD0, 0xD0, 0xD0));
				g2d.setStroke(new BasicStroke(1.5f));
				g2d.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);
			}
		};
		linePanel.setOpaque(false);

		JPanel container = new JPanel();
		container.setOpaque(false);
		container.setLayout(new BoxLayout(container, BoxLayout.X_AXIS));
		container.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 15));
		// Preferred and maximum height of 2 px keep the vertical BoxLayout from giving the divider
		// extra space.
		container.setPreferredSize(new Dimension(Integer.MAX_VALUE, 2));
		container.setMaximumSize(new Dimension(Integer.MAX_VALUE, 2));
		container.add(linePanel);
		return container;
	}

	// === 9) Panel: Footer-Buttons ===
	private JPanel createFooterPanel() {
		// One row of five equal cells. The preferred width of 0 set below leaves the width
		// entirely to the grid, and only the 50 px height is used.
		JPanel panel = new JPanel(new GridLayout(1, 5, 10, 0));
		panel.setOpaque(false);
		panel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 15));

		// 1) "👈" zurück zum Darlehen-Dialog
		RoundedButton btnHome = new RoundedButton("👈", Color.decode("#5C6BD4"), Color.decode("#36322C"),
				"<html><span style='font-size: 16pt;'>zurück zu " + "<b style='color: #222EE5;'>Darlehen-Dialog</b>"
						+ "</span></html>");
		// 2) "📥" "Berechnung importieren"
		RoundedButton btnImport = new RoundedButton("📥", new Color(0xD8, 0xF5, 0xD3), Color.decode("#36322C"),
				"<html><span style='font-size: 16pt;'>" + "<b style='color: #2E7D32;'>Berechnung importieren</b>"
						+ "</span></html>");
		// 3) "💾" "Berechnung speichern"
		RoundedButton btnSave = new RoundedButton("💾", new Color(0xC6, 0xD7, 0xFF), Color.decode("#36322C"),
				"<html><span style='font-size: 16pt;'>" + "<b style='color: #1565C0;'>Berechnung speichern</b>"
						+ "</span></html>");
		// 4) "📁" "Berechnung öffnen"
		RoundedButton btnOpen = new RoundedButton("📁", new Color(0xFF, 0xEA, 0xB3), Color.decode("#36322C"),
				"<html><span style='font-size: 16pt;'>" + "<b style='color: #452e09;'>Berechnung öffnen</b>"
						+ "</span></html>");
		// 5) "🗑" "Berechnung löschen"
		RoundedButton btnDelete = new RoundedButton("🗑", new Color(0xFF, 0xCD, 0xD2), Color.decode("#36322C"),
				"<html><span style='font-size: 16pt;'>" + "<b style='color: #ae0707;'>Berechnung löschen</b>"
						+ "</span></html>");

		btnHome.setPreferredSize(new Dimension(0, 50));
		btnImport.setPreferredSize(new Dimension(0, 50));
		btnSave.setPreferredSize(new Dimension(0, 50));
		btnOpen.setPreferredSize(new Dimension(0, 50));
		btnDelete.setPreferredSize(new Dimension(0, 50));

		btnHome.setFont(DialogTools.FONT_BUTTON_LARGE);
		btnImport.setFont(DialogTools.FONT_BUTTON_LARGE);
		btnSave.setFont(DialogTools.FONT_BUTTON_LARGE);
		btnOpen.setFont(DialogTools.FONT_BUTTON_LARGE);
		btnDelete.setFont(DialogTools.FONT_BUTTON_LARGE);

		// --- ACTION LISTENERS ---
		// 1) Dialog schließen
		btnHome.addActionListener(e -> {
			dispose();
		});
		// 2) „Berechnung importieren“
		btnImport.addActionListener(e -> {
			importCard();
		});
		// 3) „Berechnung speichern“
		btnSave.addActionListener(e -> {
			saveCard();
		});
		// 4) „Berechnung öffnen“
		btnOpen.addActionListener(e -> {
			openSelectedCard();
		});
		// 5) „Berechnung löschen“
		btnDelete.addActionListener(e -> {
			deleteSelectedCard();
		});

		panel.add(btnHome);
		panel.add(btnImport);
		panel.add(btnSave);
		panel.add(btnOpen);
		panel.add(btnDelete);
		return panel;
	}

	private void importCard() {
		// A saved calculation is copied into the archive under its own name and selected there.
		JFileChooser chooser = new JFileChooser(FileTools.getAppDirectory());
		chooser.setFileFilter(new FileNameExtensionFilter("EvveVik-Berechnungen (*" + FILE_EXTENSION + ")", FILE_EXTENSION.substring(1)));
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File sourceFile = chooser.getSelectedFile();
		String cardTitle = sourceFile.getName().replaceFirst("\\" + FILE_EXTENSION + "$", "");
		if (FileTools.copyFile(sourceFile, new File(ARCHIV_FOLDER, cardTitle + FILE_EXTENSION))) {
			readCards();
			selectCardByTitle(cardTitle);
			String toastMessage = "<html><div style='text-align: center; color: #C0C0C0; font-size: 20pt; white-space: nowrap;'>Die Berechnung mit dem Namen<br><b style='color: #EEC582; font-size: 30pt; white-space: nowrap;'>"
					+ cardTitle + "</b><br>wurde ins Archiv 📥 importiert</div></html>";
			DialogTools.ToastMessageDark(this, toastMessage, 1, dunkelSilber, Sekunden_4);
		}
	}

	private void openSelectedCard() {
		// The name is taken from the field, so any existing archive name typed by hand opens even
		// if no card is selected. An empty name or a missing file returns without feedback.
		String cardTitle = txtNameBerechnung.getText().trim();
		if (cardTitle.isEmpty()) {
			return;
		}

		File archiveFile = new File(ARCHIV_FOLDER, cardTitle + FILE_EXTENSION);
		if (!archiveFile.exists()) {
			return;
		}

		File targetFile = new File(SOURCE_FILE);
		// The archived file replaces the working file EvveVik.evvevik, and the owner is then
		// asked to reload it. If the copy reports failure, the dialog stays open with no message.
		if (FileTools.copyFile(archiveFile, targetFile)) {
			// Darlehen-Dialog mit den kopierten Daten neu laden
			Window parentWindow = getOwner();
			if (parentWindow instanceof DarlehenDialog darlehenDialog) {
				darlehenDialog.getAppData();
			}
			dispose();

			// Toast
			String toastMessage = "<html><div style='text-align: center; color: #C0C0C0; font-size: 20pt; white-space: nowrap;'>Die Berechnung mit dem Namen<br><b style='color: #EEC582; font-size: 30pt; white-space: nowrap;'>"
					+ cardTitle + "</b><br>wurde aus dem Archiv 📂 geladen</div></html>";

			// The toast is anchored to the owner because this dialog has already been disposed.
			DialogTools.ToastMessageDark(parentWindow, toastMessage, 1, dunkelSilber, Sekunden_4);
		}
	}

	private void deleteSelectedCard() {
		String cardTitle = txtNameBerechnung.getText().trim();
		if (cardTitle.isEmpty()) {
			return;
		}

		// "EvveVik" is also the title shown for the fallback card and for TempTestFile, so it
		// is protected from deletion. The comparison is case-sensitive.
		if ("EvveVik".equals(cardTitle)) {
			String toastMessage = "<html><div style='text-align: center; color: #C0C0C0; font-size: 20pt; white-space: nowrap;'>"
					+ "Die Berechnung mit dem Namen<br>" + "<b style='color: " + goldFarbStr + ";"
					+ " font-size: 30pt; white-space: nowrap;'>" + cardTitle + "</b>"
					+ "<br>darf nicht 🚫 aus dem Archiv 🗄️ entfernt werden!" + "</div></html>";
			DialogTools.ToastMessageDark(this, toastMessage, 1, dunkelSilber, Sekunden_4);
			return;
		}

		File fileToDelete = new File(ARCHIV_FOLDER, cardTitle + FILE_EXTENSION);
		if (!fileToDelete.exists()) {
			return;
		}

		String titel = "Berechnung löschen";
		String htmlText = "<html>" + "<div style='text-align: center; color: #F0F0F0;"
				+ " font-size: 24pt; white-space: nowrap;'>"
				+ "Möchten Sie die gespeicherte Berechnung" + "<br>" + "<b style='color: #F885A7;"
				+ " font-size: 30pt;'>" + cardTitle + "</b>" + "<br>wirklich dauerhaft löschen?" + "<br>" + "</div>"
				+ "</html>";
		List<String> buttons = Arrays.asList("   nein   ", " löschen ");
		List<String> buttonColors = Arrays.asList("#C7FAAF", "#FFCDD2");

		String choice = DialogTools.OptionDialog(this, titel, htmlText, buttons, buttonColors);
		// The returned label must match the button text exactly, including its padding spaces. Any
		// other result, including a closed dialog, keeps the file.
		if (" löschen ".equals(choice)) {
			if (fileToDelete.delete()) {
				// The field is cleared before reloading. If the archive is now empty, readCards
				// selects the fallback card and puts "EvveVik" back in the field.
				txtNameBerechnung.setText("");
				readCards();

				// Toast
				String toastMessage = "<html><div style='text-align: center; color: #C0C0C0; font-size: 20pt; white-space: nowrap;'>Die Berechnung mit dem Namen<br><b style='color: #EEC582; font-size: 30pt; white-space: nowrap;'>"
						+ cardTitle + "</b><br>wurde aus dem Archiv 🗑 entfernt</div></html>";
				DialogTools.ToastMessageDark(this, toastMessage, 1, dunkelSilber, Sekunden_4);
			}
		}
	}

	private void saveCard() {
		// 1) Name normalisieren
		String rawName = txtNameBerechnung.getText().trim();
		// Characters not allowed in file names become underscores, e.g. "A/B:C" becomes "A_B_C".
		// The cleaned name is written back to the field so it matches the file actually created.
		String cleanName = rawName.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
		if (cleanName.isEmpty()) {
			// An empty name is saved under this default instead of producing a file named only
			// ".evvevik".
			cleanName = "EvveVik-Darlehen";
		}

		// Das Textfeld nachziehen
		txtNameBerechnung.setText(cleanName);

		// Prüfen, ob "EvveVik" gespeichert werden soll
		if ("EvveVik".equals(cleanName)) {
			// Anstatt die Datei zu überschreiben, zeigen wir einen Hinweis-Toast:
			String toastMessage = "<html><div style='text-align: center;"
					+ " color: #C0C0C0; font-size: 20pt;"
					+ " white-space: nowrap;'>Die Berechnung mit dem Namen" + "<br>" + "<b style='color: "
					+ goldFarbStr + "; font-size: 30pt;'>" + cleanName + "</b>" + "<br>darf nicht 🚫 "
					+ "überschrieben werden!" + "</div></html>";
			DialogTools.ToastMessageDark(this, toastMessage, 1, dunkelSilber, Sekunden_4);
			return; // Methode hier beenden, sonst würden wir weiterlaufen
		}
		String toastMessage = "";

		// 2) Hier erwarten wir, dass zur Zeit die Berechnung bereits
		// in die EvveVik.evvevik-Datei geschrieben wurde.

		// 4) Zieldatei
		toastMessage = "<html><div style='text-align: center; color: #C0C0C0; font-size: 20pt; white-space: nowrap;'>Die Berechnung mit dem Namen<br><b style='color: #EEC582; font-size: 30pt; white-space: nowrap;'>"
				+ cleanName + "</b><br>wurde im Archiv 💾 gespeichert</div></html>";

		File targetFile = new File(ARCHIV_FOLDER, cleanName + FILE_EXTENSION);

		// 5) Wenn Datei existiert, Abfrage
		if (targetFile.exists()) {
			// Titel
			String titel = "Berechnung überschreiben";

			String htmlText = "<html>" + "<div style='text-align: center; color: #F0F0F0;"
					+ " font-size: 24pt; white-space: nowrap;'>"

					+ "<span style='font-weight: normal;'>" + "Die Berechnung" + "</span>" + "<br>"

					+ "<b style='color:" + goldFarbStr + ";" + " font-size: 30pt;"
					+ " font-weight: bold;'>" + cleanName + "</b>" + "<br>"

					+ "<span style='font-weight: normal;'>" + "existiert bereits im Archiv." + "<br>"
					+ "Möchten Sie diese überschreiben?" + "<br>" + "</span>" + "</div>" + "</html>";

			List<String> buttons = Arrays.asList("   abbrechen   ", " überschreiben ");
			List<String> buttonColors = Arrays.asList("#C7FAAF", "#FFCDD2");

			String choice = DialogTools.OptionDialog(this, titel, htmlText, buttons, buttonColors);
			// The label is trimmed before comparing, so its padding does not matter. Null, from a
			// closed dialog, counts as cancel.
			if (choice == null || !"überschreiben".equals(choice.trim())) {
				// Falls abgebrochen
				return;
			}

			// The default "saved" message is replaced only when an existing file is being
			// overwritten.
			toastMessage = "<html><div style='text-align: center; color: #C0C0C0; font-size: 20pt; white-space: nowrap;'>Die Berechnung mit dem Namen<br><b style='color: #EEC582; font-size: 30pt; white-space: nowrap;'>"
					+ cleanName + "</b><br>wurde im Archiv 💾 überschrieben 📝</div></html>";
		}

		// 6) Speichern: EvveVik.evvevik wird in den Archivordner
		// unter dem gewünschten Namen kopiert.
		File srcFile = new File(SOURCE_FILE);
		if (srcFile.exists()) {
			// A failed copy replaces the toast below with an error message.
			if (!FileTools.copyFile(srcFile, targetFile))
				toastMessage = "<html><div style='text-align: center; color: #FF6B6B; font-size: 20pt; white-space: nowrap;'>Die Berechnung mit dem Namen<br><b style='color: #EEC582; font-size: 30pt; white-space: nowrap;'>"
						+ cleanName + "</b><br>konnte nicht im Archiv gespeichert werden</div></html>";
		} else {
			// Eigentlich nicht zu erwarten – aber sicherheitshalber erzeugen wir eine leere
			// Datei:
			try {
				// Without a working file, an empty archive entry is created. It then appears as a
				// card showing only GetTag default values.
				targetFile.createNewFile();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// 7) Jetzt Archivliste neu laden – dieser Aufruf erzeugt ggf. neue Cards
		readCards();

		// 8) Neu angelegte Card suchen und selektieren
		// -> Wir gehen alle Komponenten im CardPanel durch
		// -> und schauen, ob der Label-Titel zu cleanName passt
		selectCardByTitle(cleanName);

		// 9) Toast statt Dialog
		DialogTools.ToastMessageDark(this, toastMessage, 1, dunkelSilber, Sekunden_4);
	}

	// Hilfsmethode, um nach längerem Scrollen auch die gerade gespeicherte Card zu
	// selektieren:
	private void selectCardByTitle(String title) {
		// Liste aller Komponenten im cardListPanel durchsuchen
		for (Component comp : cardListPanel.getComponents()) {
			// Only cards are JPanels here. The spacers between them are Box fillers and are
			// skipped.
			if (comp instanceof JPanel card) {
				// Im card nach JLabel suchen, dessen Text == title
				for (Component subComp : card.getComponents()) {
					// The first JLabel in a card is its title. The data lines contain more text
					// and never equal a plain name. If two cards share a title, as EvveVik and
					// TempTestFile do, the first one in listing order is selected.
					if (subComp instanceof JLabel lbl && title.equals(lbl.getText())) {
						// Card gefunden: selektieren + scrollen
						setSelectedCard(card, title);
						// Karte in den sichtbaren Bereich scrollen
						card.scrollRectToVisible(new Rectangle(0, 0, card.getWidth(), card.getHeight()));
						return;
					}
				}
			}
		}
	}

	// === 11) Archiv-Methoden ===
	// a) Sicherstellen, dass "Archiv" existiert
	private void ensureArchivFolderExists() {
		File dir = new File(ARCHIV_FOLDER);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	// b) Karten laden
	private void loadArchivCards() {
		cardListPanel.removeAll();
		File dir = new File(ARCHIV_FOLDER);
		// The suffix check ignores case. Since every match ends with the extension, the substring
		// below cannot go negative: "Kredit.EvveVik" gives "Kredit".
		File[] files = dir
				.listFiles((folder, name) -> name.toLowerCase().endsWith(FILE_EXTENSION.toLowerCase()));

		if (files != null && files.length > 0) {
			// At least one file in the archive folder
			for (File file : files) {
				String rawName = file.getName();
				String displayName = rawName.substring(0, rawName.length() - FILE_EXTENSION.length());

				// TempTestFile is displayed as "EvveVik". Open and delete work by that
				// displayed name, so they act on Archiv/EvveVik.evvevik, not on
				// TempTestFile.
				if ("TempTestFile".equalsIgnoreCase(displayName))
					displayName = "EvveVik";

				JPanel card = createCardElement(displayName, file.getAbsolutePath());
				cardListPanel.add(card);
				cardListPanel.add(Box.createRigidArea(new Dimension(0, 10)));
			}
		} else {
			// No files in the archive folder, so show a "EvveVik" card
			// referencing the root EvveVik.evvevik (if it exists).
			// If the file is found in the app directory, use its absolute path;
			// otherwise fallback to just SOURCE_FILE
			File srcFile = new File(SOURCE_FILE);
			String mainFilePath;

			// The fallback card points at the working file if it exists. Otherwise it points at
			// the relative name, and GetTag then supplies default values for every field.
			if (srcFile.exists()) {
				mainFilePath = srcFile.getAbsolutePath();
			} else {
				mainFilePath = SOURCE_FILE;
			}

			JPanel card = createCardElement("EvveVik", mainFilePath);
			cardListPanel.add(card);
			cardListPanel.add(Box.createRigidArea(new Dimension(0, 10)));

			setSelectedCard(card, "EvveVik");
		}

		// Refresh
		cardListPanel.revalidate();
		cardListPanel.repaint();
	}

	// c) Card-Element erzeugen
	private JPanel createCardElement(String titleWithoutExt, String filePath) {
		JPanel card = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// Selection is by identity with selectedCardPanel. Repainting the whole list after
				// a change redraws both the old and the new selection.
				boolean isSelected = (this == selectedCardPanel);
				Color topColor = isSelected ? COLOR_CARD_BG_TOP_SELECTED : COLOR_CARD_BG_TOP_NORMAL;
				Color bottomColor = isSelected ? COLOR_CARD_BG_BOTTOM_SELECTED : COLOR_CARD_BG_BOTTOM_NORMAL;
				Color borderColor = isSelected ? COLOR_CARD_BORDER_SELECTED : COLOR_CARD_BORDER_NORMAL;

				GradientPaint gp = new GradientPaint(0, 0, topColor, 0, getHeight(), bottomColor);
				g2.setPaint(gp);
				// The fill is 1 px short of the size so the border stroke drawn next stays inside
				// the component.
				g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 16, 16);

				g2.setColor(borderColor);
				g2.setStroke(new BasicStroke(isSelected ? 2f : 1f));
				g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 16, 16);
				g2.dispose();
			}
		};
		card.setOpaque(false);
		card.setLayout(new BoxLayout(card, BoxLayout.Y_AXIS));
		card.setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
		// Capped height keeps the vertical BoxLayout from stretching a few cards over the whole
		// viewport.
		card.setMaximumSize(new Dimension(Integer.MAX_VALUE, 130));

		// 1) Überschrift
		JLabel lblTitle = new JLabel(titleWithoutExt);
		lblTitle.setFont(new Font("SansSerif", Font.BOLD, 20));
		lblTitle.setForeground(COLOR_CARD_TITLE);
		card.add(lblTitle);
		card.add(Box.createRigidArea(new Dimension(0, 6)));

		// 2) Kenndaten aus der Datei filePath lesen
		String kreditart = FileTools.GetTag("Kreditart", "Neugeschäft", filePath);
		String datum = FileTools.GetTag("DatumAngebot", "", filePath);
		double kreditbetrag = FileTools.GetTag("Kreditbetrag", 0.0, filePath);
		// The cast truncates toward zero, so a stored 12.9 months is shown as 12.
		int vorlauf = (int) FileTools.GetTag("MonateBisAuszahlung", 0.0, filePath);
		int zinsbindung = (int) FileTools.GetTag("ZinsbindungMonate", 0.0, filePath);
		double zinssatz = FileTools.GetTag("Zinssatz", 0.0, filePath);
		double tilgung = FileTools.GetTag("Tilgungssatz", 0.0, filePath);

		// Zeile 1
		String line1Text = String.format(
				"%s →  %s  Kreditbetrag= %s   Vorlaufzeit %d | Zinsbindung %d Monate   Zins= %s   Tilgung= %s",
				kreditart, datum, fmtCurrency.format(kreditbetrag), vorlauf, zinsbindung,
				fmtPercent.format(zinssatz), fmtPercent.format(tilgung));
		JLabel lblLine1 = new JLabel(line1Text);
		lblLine1.setFont(new Font("SansSerif", Font.PLAIN, 16));
		lblLine1.setForeground(COLOR_CARD_TEXT);
		card.add(lblLine1);
		card.add(Box.createRigidArea(new Dimension(0, 4)));

		// 3) Zeile 2: mtl.Rate
		double rate = FileTools.GetTag("MonatsRate", 0.0, filePath);
		double restschuld = FileTools.GetTag("Restschuld", 0.0, filePath);
		double effektivZins = FileTools.GetTag("EffektivZins", 0.0, filePath);
		double marge = FileTools.GetTag("ZinsmargenBarwert", 0.0, filePath);
		double zinsMarge = FileTools.GetTag("Zinsmarge", 0.0, filePath);
		double gewinn = FileTools.GetTag("GewinnNachKosten", 0.0, filePath);

		String line2Text = String.format(
				"mtl. Rate= %s   RS=%s   EffektivZins= %s   Marge %%= %s   Margenbarwert= %s   Gewinn= %s",
				fmtCurrency.format(rate), fmtCurrency.format(restschuld),
				fmtPercent.format(effektivZins), fmtPercent.format(zinsMarge),
				fmtCurrency.format(marge), fmtCurrency.format(gewinn));

		JLabel lblLine2 = new JLabel(line2Text);
		lblLine2.setFont(new Font("SansSerif", Font.PLAIN, 16));
		lblLine2.setForeground(COLOR_CARD_TEXT);
		card.add(lblLine2);

//        4) Card auswählbar machen
		card.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				setSelectedCard(card, titleWithoutExt);
			}
		});

		return card;
	}

//    5) Hervorheben
	private void setSelectedCard(JPanel card, String name) {
		selectedCardPanel = card;
		// Writing the title into the field is what makes this card the target of open and delete.
		txtNameBerechnung.setText(name);
		cardListPanel.repaint();
	}

	/**
	 * *****************************************************************************************************************
	 * Liest alle gespeicherten Berechnungen (*.evvevik) aus dem Archiv-Ordner.
	 * Für jede Berechnungsdatei wird eine entsprechende Karte im CardPanel hinzugefügt.
	 * Sind keine Dateien vorhanden, wird eine Standardkarte "EvveVik" erzeugt.
	 * 
	 * Rückgabewerte:
	 *    - true  => Wenn mindestens eine Karte erzeugt wurde.
	 *    - false => Wenn der Archivordner nicht existiert.
	 */
	protected boolean readCards() {
	    // Vorherige Karten entfernen
	    cardListPanel.removeAll();
	    // Reset here because the old card panels are removed. A stale reference would never match
	    // a new card.
	    selectedCardPanel = null;

	    // Ermittle den Archivpfad (Ordner "Archiv" im App-Verzeichnis)
	    File archiveDir = new File(FileTools.getAppArchiveDirectory());

	    // Prüfe, ob der Archivordner existiert
	    if (!archiveDir.exists() || !archiveDir.isDirectory()) {
	        // Falls nicht, wird keine Karte erzeugt
	        return false;
	    }

	    // Suche alle Dateien mit der Erweiterung ".evvevik"
	    File[] archiveFiles = archiveDir.listFiles((dir, name) -> name.toLowerCase().endsWith(FILE_EXTENSION));

	    boolean cardsCreated = false;

	    if (archiveFiles != null && archiveFiles.length > 0) {
	        // Falls es Berechnungsdateien im Archiv gibt, erzeuge für jede eine Karte
	        for (File archiveFile : archiveFiles) {
	            // Absoluten Pfad der Datei holen
	            String filePath = archiveFile.getAbsolutePath();

	            // Dateiname ohne Pfad holen
	            String fileName = archiveFile.getName();

	            // Entferne die Dateiendung ".evvevik" aus dem Dateinamen
	            String cardTitle = fileName.substring(0, fileName.length() - FILE_EXTENSION.length());

	            // Falls der Titel "EvveVik" oder "TempTestFile" ist, setze ihn auf "EvveVik"
	            if ("EvveVik".equalsIgnoreCase(cardTitle) || "TempTestFile".equalsIgnoreCase(cardTitle)) {
	                cardTitle = "EvveVik";
	            }

	            // Erzeuge die Karte für diese Berechnung
	            JPanel card = createCardElement(cardTitle, filePath);

	            // Füge die Karte zum Card-Panel hinzu
	            cardListPanel.add(card);
	            cardListPanel.add(Box.createRigidArea(new Dimension(0, 10))); // Abstand zwischen den Karten

	            // Markiere, dass mindestens eine Karte erzeugt wurde
	            cardsCreated = true;
	        }
	    }

	    // Falls keine Berechnungsdateien im Archiv gefunden wurden, erstelle eine Standardkarte
	    if (!cardsCreated) {
	        // Die Hauptdatei EvveVik.evvevik im App-Verzeichnis suchen
	        String mainFilePath = Paths.get(FileTools.getAppDirectory(), SOURCE_FILE).toString();

	        // Erzeuge die Karte für die Hauptdatei
	        JPanel card = createCardElement("EvveVik", mainFilePath);
	        cardListPanel.add(card);
	        cardListPanel.add(Box.createRigidArea(new Dimension(0, 10))); // Abstand zwischen den Karten

	        // Setze diese Karte als ausgewählt
	        setSelectedCard(card, "EvveVik");

	        // Markiere, dass mindestens eine Karte erzeugt wurde
	        cardsCreated = true;
	    }

	    // UI aktualisieren, um die neuen Karten anzuzeigen
	    cardListPanel.revalidate();
	    cardListPanel.repaint();

	    // Falls mindestens eine Karte erzeugt wurde, true zurückgeben
	    // Andernfalls false
	    return cardsCreated;
	}
}
