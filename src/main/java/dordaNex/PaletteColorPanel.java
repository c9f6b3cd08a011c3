package dordaNex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Panel listing a palette as a read-only, single-selection table with one row per colour. Columns
 * are swatch, grey swatch, hex and name, and the name column is the key used to look colours back
 * up.
 */
class PaletteColorPanel extends JPanel {
	/**
	 * Interact with Palette Colors - a set of colours used within particular
	 * contexts, indexed by name
	 */
	// serial version UID to prevent warning message from compiler
	private static final long serialVersionUID = 1L;

	// column widths - exact for first two (needs to be colour pixels), arbitrary
	// for third
	private static final int col0Width = 70;
	/**
	 * Columns 0 and 1 are painted entirely by their renderers, so their width is the swatch width
	 * in pixels.
	 */
	private static final int col1Width = 70;
	private static final int col2Width = 90;

	// Table model
	private DefaultTableModel paletteTableModel = null;
	private JTable paletteTable = null;

	// any palette
	private Palette ourPalette = new Palette();

	// Main panel
	private JScrollPane paletteScroll;

	// current row (index)
	private int selectedRow = 0;

	// Border for panel, as per rest of GUI elements
	private LineBorder panelBorder = new LineBorder(Color.lightGray, 3);

	PaletteColorPanel(Palette inPalette, String currentColor) {

		// Save the palette
		ourPalette = inPalette;

		// sort the palette (just in case)
		ourPalette.sortPalette();

		// Create the table - overriding methods to control
		String[] paletteHeader = { "Color", "GreyScale", "Hex", "Name" };
		// Starts with no rows and four columns, and updatePaletteTable fills it. The header array
		// must stay at four entries to match.
		paletteTableModel = new DefaultTableModel(0, 4) {
			// serialVersionUID
			private static final long serialVersionUID = 1L;

			// disallow edits
			@Override
			public boolean isCellEditable(int row, int column) {
				// Cells are never editable, so a click only changes the selection.
				return false;
			}
		};

		// set table column identifiers
		paletteTableModel.setColumnIdentifiers(paletteHeader);

		// Create JTable, overriding prepareRenderer to highlight the
		// currently selected row - border added to top and bottom to
		// avoid superimposing on colours from columns 0 and 1.
		paletteTable = new JTable(paletteTableModel) {
			// serialVersionUID
			private static final long serialVersionUID = 1L;

			// Red lines above and below only, so the highlight does not cover the swatch colours
			// at the sides.
			private Border outside = new MatteBorder(1, 0, 1, 0, Color.RED);
			private Border inside = new EmptyBorder(0, 1, 0, 1);
			private Border highlight = new CompoundBorder(outside, inside);
			// Same left and right insets as the highlight (1 pixel each), so cell content does not
			// shift sideways when a row is selected.
			private Border noHighlight = new EmptyBorder(0, 1, 0, 1);

			@Override
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
				Component c = super.prepareRenderer(renderer, row, column);
				// Assumes every renderer returns a JComponent; any other component would throw
				// ClassCastException here.
				JComponent jc = (JComponent) c;
				if (isRowSelected(row)) {
					jc.setBorder(highlight);
				} else {
					jc.setBorder(noHighlight);
				}
				return c;
			}

		};

		// set table options
		paletteTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Monospaced so the hex strings line up.
		paletteTable.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));

		// add renderers (to use colours from columns 0 and 1)
		paletteTable.getColumnModel().getColumn(0).setCellRenderer(new UtilTableColorRenderer());
		paletteTable.getColumnModel().getColumn(1).setCellRenderer(new UtilTableGreyRenderer());

		// set column widths (based on analysis above)
		paletteTable.getColumnModel().getColumn(0).setMinWidth(col0Width);
		// Min, max and preferred set equal pin the width so resizing cannot change it. Only the
		// last column absorbs resizing.
		paletteTable.getColumnModel().getColumn(0).setMaxWidth(col0Width);
		paletteTable.getColumnModel().getColumn(0).setPreferredWidth(col0Width);
		paletteTable.getColumnModel().getColumn(1).setMinWidth(col1Width);
		paletteTable.getColumnModel().getColumn(1).setMaxWidth(col1Width);
		paletteTable.getColumnModel().getColumn(1).setPreferredWidth(col1Width);
		paletteTable.getColumnModel().getColumn(2).setMinWidth(col2Width);
		paletteTable.getColumnModel().getColumn(2).setMaxWidth(col2Width);
		paletteTable.getColumnModel().getColumn(2).setPreferredWidth(col2Width);

		// add JTable to scrollpane
		// initially sized for 4 columns, two for the colours
		paletteScroll = new JScrollPane(paletteTable);
		// set preferred size
		paletteScroll.setPreferredSize(new Dimension(450, 150));

		// add the data to the table
		updatePaletteTable(ourPalette, false, currentColor);

		// Set layout
		setLayout(new BorderLayout());

		// Add scrollpane to panel
		add(paletteScroll, BorderLayout.CENTER);

		// Set border
		TitledBorder colorTitle = new TitledBorder(panelBorder, "Color", TitledBorder.LEFT, TitledBorder.TOP);
		setBorder(colorTitle);

		// only the last column takes up resizing
		paletteTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

	}

	// add ourselves to parent frame's listeners
	//
	public void addTableListener(MouseAdapter m) {
		// Selection is not passed to the listener; it reads it through the getSelected methods.
		paletteTable.addMouseListener(m);
	}

	// update palette table to (possibly new) Palette
	// Could, in principle, update individual items
	// but that's beyond the current remit - so drop
	// existing table and re-write, before selecting
	// the row whose name matches the given selection
	//
	public void updatePaletteTable(Palette inPalette, boolean clear, String selected) {

		// copy the palette
		ourPalette = inPalette.copyPalette();

		// Without clearing, rows are appended after the existing ones. The selected index then
		// refers to the wrong row, since it counts from the start of inPalette. The constructor
		// passes false only because its table is still empty.
		if (clear) {
			// delete existing entries
			paletteTableModel.setRowCount(0);
		}

		// rewrite table
		// and determine row to re-select
		int rowToSelect = 0;

		// An empty palette leaves row 0 missing, and setRowSelectionInterval(0, 0) then throws
		// IllegalArgumentException.
		for (int i = 0; i < inPalette.getSize(); i++) {
			paletteTableModel.addRow(new Object[] { inPalette.getColor(i), inPalette.getColor(i), inPalette.getColorHex(i),
					inPalette.getColorName(i) });
			// test to see if this row needs selecting
			if (inPalette.getColorName(i).equals(selected)) {
				// If no name matches, row 0 is selected. If names repeat, the last match wins.
				rowToSelect = i;
			}
		}

		// select specified row
		paletteTable.setRowSelectionInterval(rowToSelect, rowToSelect);
		// scroll to selected row
		paletteTable.scrollRectToVisible(paletteTable.getCellRect(rowToSelect, 0, true));

		// update our GUI and show changes
		revalidate();
		repaint();

	}

	// get selected PaletteColor
	public PaletteColor getSelectedPaletteColor() {

		// No row sorter is set, so view rows equal model rows. With nothing selected,
		// getSelectedRow gives -1 and getValueAt throws. Column 3 is the name, looked up in the
		// stored copy.
		selectedRow = paletteTable.getSelectedRow();
		return ourPalette.getPaletteColorByName((String) paletteTable.getValueAt(selectedRow, 3));

	}

	// get selected Color Name
	public String getSelectedColorName() {

		selectedRow = paletteTable.getSelectedRow();
		return (String) paletteTable.getValueAt(selectedRow, 3);

	}

	// get selected Color index - or -1 if none selected
	public int getSelectedColorIndex() {

		// Returns -1 when nothing is selected.
		return paletteTable.getSelectedRow();

	}

}
