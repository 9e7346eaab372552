/*
 * Shows a modal month calendar in which the user picks one date, and returns it through
 * showDialog, or null when cancelled. The constructor builds the header, day grid, info label and
 * footer once. After that, every change to the selected date or the shown month goes through
 * updateCalendarGrid, which rebuilds the day buttons and refreshes the labels from the two state
 * fields. The year button opens a second modal list of years that rewrites both fields. Because
 * the dialog is application-modal, showDialog blocks in setVisible until some action disposes it,
 * and only then reads selectedDate.
 */
package evvevik;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class GermanDatePickerDialog extends JDialog {

    /**
     * Result of the dialog: Abbrechen, Escape and the close box set it to null before disposing,
     * while Übernehmen and Enter keep it.
     */
    private LocalDate selectedDate;
    /**
     * Month currently displayed. The arrow buttons change it without touching selectedDate, so the
     * selected day can lie outside the visible grid while the info label still shows it.
     */
    private YearMonth currentYearMonth;
    private final JPanel contentPanel;
    private final JLabel lblMonthYear;
    private final JLabel lblSelectedDateInfo;
    private final JPanel daysPanel;
    private final RoundedButton btnJahr;

    private static final Font FONT_HEADER = new Font("SansSerif", Font.BOLD, 20);
    private static final Font FONT_DAY_HEADER = new Font("SansSerif", Font.BOLD, 16);
    private static final Font FONT_DAY_BUTTON = new Font("SansSerif", Font.BOLD, 18);
    private static final Font FONT_INFO_TEXT = new Font("SansSerif", Font.BOLD, 19);
    private static final Font FONT_FOOTER_BUTTON = new Font("SansSerif", Font.BOLD, 20);
    private static final Font FONT_YEAR_LIST = new Font("SansSerif", Font.BOLD, 24);

    private static final Color COLOR_BG = new Color(50, 50, 50);
    private static final Color COLOR_BTN_NAV = Color.decode("#b5dcff");
    private static final Color COLOR_BTN_DAY_DEFAULT = Color.decode("#EFECE7");
    private static final Color COLOR_BTN_YEAR = Color.decode("#E0E0E0");
    private static final Color COLOR_BTN_SELECTED = Color.decode("#FFD796");
    private static final Color COLOR_BTN_TODAY = Color.decode("#C4D2FF");
    private static final Color COLOR_BTN_CANCEL = Color.decode("#FFDBEA");

    /**
     * Prints the day without a leading zero but the month with one, e.g. 5 March 2024 prints as
     * 5.03.2024.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("d.MM.yyyy");
    /**
     * These bounds apply only to the year list; the month arrows and Heute can still reach years
     * outside them.
     */
    private static final int MIN_YEAR = 2000;
    private static final int MAX_YEAR = 2099;

    public GermanDatePickerDialog(Window owner, LocalDate initialDate) {
        super(owner, "Datum auswählen", ModalityType.APPLICATION_MODAL);
        // A null initialDate opens the dialog on today.
        this.selectedDate = (initialDate != null) ? initialDate : LocalDate.now();
        this.currentYearMonth = YearMonth.from(this.selectedDate);

        setResizable(false);

        contentPanel = new JPanel(new MigLayout("fill, insets 15", "[grow, fill]", "[]12[]"));
        contentPanel.setBackground(COLOR_BG);
        contentPanel.setFocusable(true);

        // --- Header ---
        // "200!" in der Mitte erzwingt die exakte Größe 200 Pixel.
        // Die Tabellenzellen bleiben dadurch garantiert auf gleicher Bildschirmposition!
        JPanel headerPanel = new JPanel(new MigLayout("fillx, insets 0", "[190!, fill]10[200!, center]10[190!, fill]", "[]"));
        headerPanel.setOpaque(false);

        RoundedButton btnPrev = new RoundedButton("<", COLOR_BTN_NAV, Color.BLACK);
        btnPrev.setFont(FONT_HEADER);
        btnPrev.addActionListener(e -> {
            currentYearMonth = currentYearMonth.minusMonths(1);
            updateCalendarGrid();
        });

        lblMonthYear = new JLabel("", SwingConstants.CENTER);
        lblMonthYear.setForeground(Color.WHITE);
        lblMonthYear.setFont(FONT_HEADER);

        RoundedButton btnNext = new RoundedButton(">", COLOR_BTN_NAV, Color.BLACK);
        btnNext.setFont(FONT_HEADER);
        btnNext.addActionListener(e -> {
            currentYearMonth = currentYearMonth.plusMonths(1);
            updateCalendarGrid();
        });

        headerPanel.add(btnPrev, "h 42!");
        headerPanel.add(lblMonthYear);
        headerPanel.add(btnNext, "h 42!");

        // --- Mitte ---
        daysPanel = new JPanel(new MigLayout("wrap 7, fillx, insets 0, gap 6 6",
                "[grow, fill, sg col]", "[]4[44!, fill, center][44!, fill, center][44!, fill, center][44!, fill, center][44!, fill, center][44!, fill, center]"));
        // The grid has one header row followed by six fixed 44-pixel rows and seven equal columns
        // through the size group col, matching the 42 day cells updateCalendarGrid always adds.
        daysPanel.setOpaque(false);

        // --- Info Label ---
        lblSelectedDateInfo = new JLabel("", SwingConstants.CENTER);
        lblSelectedDateInfo.setForeground(COLOR_BTN_SELECTED);
        lblSelectedDateInfo.setFont(FONT_INFO_TEXT);

        // --- Footer ---
        JPanel footerPanel = new JPanel(new MigLayout("fillx, insets 0", "[grow, fill, sg btn]8[grow, fill, sg btn]8[grow, fill, sg btn]8[grow, fill, sg btn]", "[]"));
        // The four footer buttons share the size group btn, so they get equal widths.
        footerPanel.setOpaque(false);

        btnJahr = new RoundedButton("", COLOR_BTN_YEAR, Color.BLACK);
        btnJahr.setFont(FONT_FOOTER_BUTTON);
        btnJahr.addActionListener(e -> openYearSelectionDialog());

        RoundedButton btnAbbrechen = new RoundedButton("Abbrechen", COLOR_BTN_CANCEL, Color.BLACK);
        btnAbbrechen.setFont(FONT_FOOTER_BUTTON);
        btnAbbrechen.addActionListener(e -> {
            // Null tells showDialog that the user cancelled.
            this.selectedDate = null;
            dispose();
        });

        RoundedButton btnHeute = new RoundedButton("Heute", COLOR_BTN_TODAY, Color.BLACK);
        btnHeute.setFont(FONT_FOOTER_BUTTON);
        btnHeute.addActionListener(e -> {
            LocalDate today = LocalDate.now();
            this.selectedDate = today;
            // Moves the visible month as well, so today's button is on screen even after
            // navigating away.
            this.currentYearMonth = YearMonth.from(today);
            updateCalendarGrid();
        });

        RoundedButton btnUebernehmen = new RoundedButton("Übernehmen", COLOR_BTN_SELECTED, Color.BLACK);
        btnUebernehmen.setFont(FONT_FOOTER_BUTTON);
        // Disposing ends the modal wait in showDialog, which then returns the current selectedDate
        // unchanged.
        btnUebernehmen.addActionListener(e -> dispose());

        footerPanel.add(btnJahr, "h 50!");
        footerPanel.add(btnAbbrechen, "h 50!");
        footerPanel.add(btnHeute, "h 50!");
        footerPanel.add(btnUebernehmen, "h 50!");

        // --- Zusammenbau ---
        contentPanel.add(headerPanel, "wrap");
        contentPanel.add(daysPanel, "wrap");
        contentPanel.add(lblSelectedDateInfo, "gapy 20 20, center, wrap");
        contentPanel.add(footerPanel, "growx");

        setContentPane(contentPanel);

        // Tastatur-Shortcuts
        getRootPane().registerKeyboardAction(
                e -> { this.selectedDate = null; dispose(); },
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW
        );
        // The window's close box cancels, the same as Abbrechen.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // windowClosing runs before the dispose done by DISPOSE_ON_CLOSE, so showDialog reads
        // null.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                selectedDate = null;
            }
        });
        // Enter accepts like Übernehmen, keeping whatever date is currently selected.
        getRootPane().registerKeyboardAction(
                e -> { dispose(); },
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW
        );

        // Fills the grid and labels before pack, so the preferred size is computed from real
        // content; the year button has no text until this call.
        updateCalendarGrid();
        pack();
        setLocationRelativeTo(getOwner());
    }

    private void openYearSelectionDialog() {
        JDialog yearDialog = new JDialog(this, "Jahr auswählen", ModalityType.APPLICATION_MODAL);
        yearDialog.setResizable(false);

        // 2099 - 2000 + 1 gives 100 entries, boxed so JList can take them as an array.
        int totalYears = MAX_YEAR - MIN_YEAR + 1;
        Integer[] years = new Integer[totalYears];
        for (int i = 0; i < totalYears; i++) {
            years[i] = MIN_YEAR + i;
        }

        JList<Integer> yearList = new JList<>(years);
        yearList.setFont(FONT_YEAR_LIST);

        yearList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With wrapping rows and ten visible rows, the 100 years form a grid ten cells wide, which
        // at 152 pixels per cell is wider than the dialog, so the list scrolls.
        yearList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        yearList.setVisibleRowCount(10);

        yearList.setFixedCellWidth(152);
        yearList.setFixedCellHeight(54);

        // Uses the default label for each year, only centred.
        yearList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                label.setHorizontalAlignment(SwingConstants.CENTER);
                return label;
            }
        });

        yearList.setBackground(new Color(60, 60, 60));
        yearList.setForeground(Color.WHITE);
        yearList.setSelectionBackground(COLOR_BTN_SELECTED);
        yearList.setSelectionForeground(Color.BLACK);

        // Preselects the year of the selected date, falling back to the displayed month. The clamp
        // keeps it inside the list, e.g. 1995 selects 2000 and 2150 selects 2099.
        int currentActiveYear = (selectedDate != null) ? selectedDate.getYear() : currentYearMonth.getYear();
        int yearToSelect = Math.max(MIN_YEAR, Math.min(MAX_YEAR, currentActiveYear));
        yearList.setSelectedValue(yearToSelect, true);

        // Shared by click and Enter: keeps the selected day and month, moves them to the chosen
        // year and caps the day at that month's length, e.g. 29.02.2024 with 2023 chosen becomes
        // 28.02.2023. The displayed month follows. The year dialog closes whether or not a year
        // was selected.
        Runnable confirmSelection = () -> {
            Integer chosenYear = yearList.getSelectedValue();
            if (chosenYear != null) {
                int day = selectedDate.getDayOfMonth();
                int month = selectedDate.getMonthValue();
                int maxDaysInNewMonth = YearMonth.of(chosenYear, month).lengthOfMonth();
                int validDay = Math.min(day, maxDaysInNewMonth);
                selectedDate = LocalDate.of(chosenYear, month, validDay);
                currentYearMonth = YearMonth.of(chosenYear, month);
                updateCalendarGrid();
            }
            yearDialog.dispose();
        };

        yearList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // locationToIndex gives the nearest cell, or -1 for an empty list; the click
                // selects that cell first so that the year confirmed is the one clicked.
                int index = yearList.locationToIndex(e.getPoint());
                if (index >= 0) {
                    yearList.setSelectedIndex(index);
                    confirmSelection.run();
                }
            }
        });

        // Enter confirms through the same path as a click; Escape closes without changing the
        // date.
        yearList.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    confirmSelection.run();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    yearDialog.dispose();
                }
            }
        });

        JScrollPane scrollPane = new JScrollPane(yearList);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);

        JPanel yearPanel = new JPanel(new MigLayout("fill, insets 15", "[grow, fill]", "[grow, fill]"));
        yearPanel.setBackground(COLOR_BG);
        yearPanel.add(scrollPane);

        yearDialog.setContentPane(yearPanel);

        yearDialog.getRootPane().registerKeyboardAction(
                e -> yearDialog.dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW
        );

        yearDialog.pack();
        // The fixed size set after pack keeps the dialog smaller than the list, so the scroll pane
        // is needed; pack still lays out the components first.
        yearDialog.setSize(740, 640);
        yearDialog.setLocationRelativeTo(GermanDatePickerDialog.this);

        // Ausgewähltes Jahr in der Mitte des sichtbaren Bereichs anzeigen
        SwingUtilities.invokeLater(() -> {
            int selectedIndex = yearList.getSelectedIndex();
            if (selectedIndex >= 0) {
                Rectangle bounds = yearList.getCellBounds(selectedIndex, selectedIndex);
                if (bounds != null) {
                    JViewport viewport = scrollPane.getViewport();
                    Rectangle viewRect = viewport.getViewRect();
                    // Shifts by half the free space so the cell sits centred, e.g. a cell at x 608
                    // in a 700-pixel view gives 608 - (700 - 152) / 2 = 334. The next lines clamp
                    // to the scrollable range so the view never passes the list's edges.
                    int targetX = bounds.x - (viewRect.width - bounds.width) / 2;
                    int targetY = bounds.y - (viewRect.height - bounds.height) / 2;
                    targetX = Math.max(0, Math.min(targetX, yearList.getWidth() - viewRect.width));
                    targetY = Math.max(0, Math.min(targetY, yearList.getHeight() - viewRect.height));
                    viewport.setViewPosition(new Point(targetX, targetY));
                }
            }
        });

        // Blocks until a click, Enter or Escape disposes the year dialog.
        yearDialog.setVisible(true);
    }

    private void updateCalendarGrid() {
        // Each rebuild discards all cells and their listeners and re-adds them, so the grid always
        // reflects both state fields.
        daysPanel.removeAll();

        String monthName = currentYearMonth.getMonth().getDisplayName(TextStyle.FULL, Locale.GERMAN);
        lblMonthYear.setText(monthName + " " + currentYearMonth.getYear());

        // When selectedDate is null, the info label and year button keep their previous text.
        if (selectedDate != null) {
            String dayOfWeekName = selectedDate.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.GERMAN);
            String formattedDate = selectedDate.format(DATE_FORMATTER);
            lblSelectedDateInfo.setText(dayOfWeekName + "  " + formattedDate);

            if (btnJahr != null) {
                btnJahr.setText(String.valueOf(selectedDate.getYear()));
            }
        }

        String[] weekDays = {"Mo", "Di", "Mi", "Do", "Fr", "Sa", "So"};
        for (String day : weekDays) {
            JLabel lbl = new JLabel(day, SwingConstants.CENTER);
            lbl.setForeground(Color.WHITE);
            lbl.setFont(FONT_DAY_HEADER);
            daysPanel.add(lbl);
        }

        LocalDate firstOfMonth = currentYearMonth.atDay(1);
        // getValue numbers Monday 1 to Sunday 7, matching the header that starts with Mo, so
        // startDayOfWeek - 1 blank cells precede day 1.
        int startDayOfWeek = firstOfMonth.getDayOfWeek().getValue();

        for (int i = 1; i < startDayOfWeek; i++) {
            daysPanel.add(new JLabel(""), "h 44!");
        }

        int daysInMonth = currentYearMonth.lengthOfMonth();
        LocalDate today = LocalDate.now();

        for (int day = 1; day <= daysInMonth; day++) {
            LocalDate date = currentYearMonth.atDay(day);
            // The selected colour wins over the today colour when a day is both.
            boolean isSelected = date.equals(selectedDate);
            boolean isToday = date.equals(today);
            Color bg = COLOR_BTN_DAY_DEFAULT;

            if (isSelected) {
                bg = COLOR_BTN_SELECTED;
            } else if (isToday) {
                bg = COLOR_BTN_TODAY;
            }

            RoundedButton btnDay = new RoundedButton(String.valueOf(day), bg, Color.BLACK);
            btnDay.setFont(FONT_DAY_BUTTON);
            // Each button captures its own date; clicking selects it and rebuilds the grid, which
            // recolours every day.
            btnDay.addActionListener(e -> {
                selectedDate = date;
                updateCalendarGrid();
            });
            daysPanel.add(btnDay, "h 44!");
        }

        // Restliche Zellen auffüllen, damit das Raster immer 6 Wochen hoch bleibt
        int totalDayCellsAdded = (startDayOfWeek - 1) + daysInMonth;
        // For example, a 31-day month starting on Wednesday adds 2 blanks and 31 days, 33 cells,
        // so 9 fillers follow. The largest case, a Sunday start with 31 days, uses 37 cells, so
        // this loop always adds at least five.
        for (int i = totalDayCellsAdded; i < 42; i++) {
            daysPanel.add(new JLabel(""), "h 44!");
        }

        // revalidate makes the layout recompute after removeAll and the new adds; repaint clears
        // the old cells from the screen.
        daysPanel.revalidate();
        daysPanel.repaint();

        if (contentPanel != null) {
            // Pulls focus back from the button just clicked to the panel.
            contentPanel.requestFocusInWindow();
        }
    }

    /**
     * Returns the chosen date, or null after any cancel path; it only returns once the modal
     * dialog has been disposed.
     */
    public static LocalDate showDialog(Window owner, LocalDate initialDate) {
        GermanDatePickerDialog dialog = new GermanDatePickerDialog(owner, initialDate);
        dialog.setVisible(true);
        return dialog.selectedDate;
    }
}
