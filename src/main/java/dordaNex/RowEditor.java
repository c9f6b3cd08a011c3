package dordaNex;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Displays the row editor dialog box from the main GUI via a menu selection.
 * 
 * @see RowData
 * @see Row
 */
class RowEditor extends JFrame {
	
	private static final long serialVersionUID = 1L;
	/**
	 * ourTimePanel is assigned only when the frame is shown, so the repaint calls below need the
	 * frame to have been shown first.
	 */
	private CDgui ourGUI;													//  pointer to the main GUI
	private JFrame rowEditorFrame;											//  pointer to the row editor JFrame
	private TimePanel ourTimePanel;
	private int ourRowIdx;												 	//  index of row we are editing
	private RowData ourRowData;											 	//  pointer to the array of rows in the timeline
	private JCheckBox keepEmptyField = new JCheckBox("Keep row empty", false);  // the keep empty checkbox
	private JRadioButton insertAbove = new JRadioButton("above", true); 	// if true, insert the row above this one
	private JRadioButton insertBelow = new JRadioButton("below", false); 	// if true, insert the row below this one
	private ButtonGroup insertGroup = new ButtonGroup();					// the button group to select insert above or insert below
	private JButton insertButton = new JButton("Insert");					// the insert button
	private JButton moveUpButton = new JButton("Move Up");					// the move up button
	private JButton moveDownButton = new JButton("Move Down");				// the move down button
	private JButton deleteButton = new JButton("Delete");					// delete the current row button
	private JButton sortByStartButton = new JButton("Sort All by Start Date");	// sort all rows by start date button
	private JButton closeButton = new JButton("Close");						// close the dialogue window button

	/**
	 * Constructor.
	 * @param mainGUI
	 * @param inRowIdx
	 * @param inRowData
	 */
	RowEditor(CDgui mainGUI, int inRowIdx, RowData inRowData) {
		
		super();
		
		ourGUI = mainGUI;
		rowEditorFrame = this;
		ourRowIdx = inRowIdx;
		ourRowData = inRowData;
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				
				// Hidden rather than disposed, so the same frame is reused and componentShown
				// refreshes it on reopening.
				rowEditorFrame.setVisible(false);
			}
		});
		
		addComponentListener(new ComponentAdapter() {
	        // Runs on every show, so the checkbox, buttons and title follow the current row and
	        // row count.
	        public void componentShown(ComponentEvent ce) {

	        	// Initialise rowEditor components
	        	
	        	keepEmptyField.setSelected(ourRowData.getRowByIndex(ourRowIdx).getKeepRowEmpty());
	        	ourTimePanel = ourGUI.getTimePanel();
	        	
	    		buttonLogic();
	        	
	        	// The title shows a 1-based row number.
	        	rowEditorFrame.setTitle("Row Editor: row " + String.valueOf(ourRowIdx + 1));

	    		rowEditorFrame.revalidate();
	        	rowEditorFrame.repaint();
	        }
		});
		
		
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		// The panel to display the keep row empty checkbox
		
		FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
		JPanel emptyPanel = new JPanel(flowLayoutLeft);
		
		keepEmptyField.setToolTipText("Keep this row empty when optimising rows"); 
		keepEmptyField.setSelected(ourRowData.getRowByIndex(ourRowIdx).getKeepRowEmpty());
		keepEmptyField.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ke) {

				// The flag is set first and then reverted below if the row already has events, so
				// a row with events never stays keep-empty.
				ourRowData.getRowByIndex(ourRowIdx).setKeepRowEmpty(keepEmptyField.isSelected());
				if (ourRowData.getRowByIndex(ourRowIdx).getKeepRowEmpty() && !ourRowData.getRowByIndex(ourRowIdx).isRowEmpty()) {
					// Can't keep a row that's not empty empty
					JOptionPane.showMessageDialog(rowEditorFrame, "Row Editor: You must delete all timelines and events from the row or "
							+ "move them to another row before you can keep it empty.");
					ourRowData.getRowByIndex(ourRowIdx).setKeepRowEmpty(false);
					keepEmptyField.setSelected(false);
				}
				ourGUI.setFileSaved(false);
				ourTimePanel.repaint();
			}
		});
		emptyPanel.add(keepEmptyField);
		
		// The panel to insert a new row
		
		JPanel insertPanel = new JPanel(flowLayoutLeft);

		insertGroup.add(insertAbove);
		insertGroup.add(insertBelow);
		insertPanel.add(insertAbove);
		insertPanel.add(insertBelow);
		insertPanel.add(insertButton);
		
		insertAbove.setToolTipText("Insert button will insert a row above this one");
		insertBelow.setToolTipText("Insert button will insert a row below this one");
		insertButton.setToolTipText("Insert a new row above or below the current row");
		insertButton.setPreferredSize(new Dimension(100,20));

		insertButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent insert) {

				Row insertedRow = new Row();
				
				if (insertAbove.isSelected()) {
					// Inserting above puts the new row at the current index, so ourRowIdx then
					// names the new empty row.
					ourRowData.insertRow(insertedRow, ourRowIdx);
				} else {
					// Inserting below the last row gives an index equal to the size, which
					// insertRow appends.
					ourRowData.insertRow(insertedRow, ourRowIdx + 1);
				}

				buttonLogic();
				ourGUI.setFileSaved(false); 
				ourTimePanel.repaint();
			}
		});

		// The panel to move row up and down the timeline
		
		JPanel movePanel = new JPanel(flowLayoutLeft);
		
		moveUpButton.setToolTipText("Move this row up");
		moveDownButton.setToolTipText("Move this row down");
		movePanel.add(moveUpButton);
		movePanel.add(moveDownButton);
		
		moveUpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent up) {

				// moveUp may wrap to the end, and the editor follows the row to its new index.
				int newRowIdx = ourRowData.moveUp(ourRowIdx);
				setRow(newRowIdx);
				ourGUI.setFileSaved(false); 
				ourTimePanel.repaint();
			}
		});

		moveDownButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent down) {

				int newRowIdx = ourRowData.moveDown(ourRowIdx);
				setRow(newRowIdx);
				ourGUI.setFileSaved(false); 
				ourTimePanel.repaint();
			}
		});
		
		// The panel to delete the current row from the timeline
		
		JPanel deletePanel = new JPanel(flowLayoutLeft);

		deleteButton.setToolTipText("Delete this row (must be empty)");
		deletePanel.add(deleteButton);

		deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent del) {

				// Only empty rows may be deleted. The editor moves to the previous row, or to row
				// 0 when the first row is removed.
				if (ourRowData.getRowByIndex(ourRowIdx).isRowEmpty() == true) {
					ourRowData.removeRow(ourRowIdx);
					int newRowIdx = ourRowIdx - 1;
					if (newRowIdx < 0) {
						newRowIdx = 0;
					}
					setRow(newRowIdx);
					buttonLogic();
					ourGUI.setFileSaved(false); 
					ourTimePanel.repaint();
				} else {
					JOptionPane.showMessageDialog(rowEditorFrame, "Row Editor: You must delete all timelines and events from "
							+ "the row or move them to another row before you can delete it.");
				}
			}});

		// The panel to sort the timelines by start date
		
		JPanel sortPanel = new JPanel(flowLayoutLeft);

		sortByStartButton.setToolTipText("Sort the rows by start date");
		sortPanel.add(sortByStartButton);
		
		sortByStartButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent sort) {

				// Sorting changes indices, but ourRowIdx is kept, so the editor may now name a
				// different row.
				ourRowData.sortRows();
				ourGUI.setFileSaved(false); 
				ourTimePanel.repaint();
			}
		});
		
		// The panel to close the row editor dialogue

		JPanel closePanel = new JPanel(flowLayoutLeft);

		closeButton.setToolTipText("Close the row editor window");
		closePanel.add(closeButton);

		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent close) {

				rowEditorFrame.setVisible(false);
			}
		});
		
		// Add all the panels to the JFrame

		add(emptyPanel);
		add(insertPanel);
		add(movePanel);
		add(deletePanel);
		add(sortPanel);
		add(closePanel);
		
		setTitle("Row Editor: row " + String.valueOf(ourRowIdx+1));
		
		pack();
		
	}
	
	
	/**
	 * Enables or disables the moveUp/down, delete and SortByStart buttons depending on whether there's more than one row
	 */
	private void buttonLogic() {
		// With no rows, only the insert controls are enabled.
		if (ourRowData.isRowDataEmpty()) {
			insertAbove.setEnabled(true);
			insertBelow.setEnabled(true);
	    	insertButton.setEnabled(true);
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			deleteButton.setEnabled(false);
			sortByStartButton.setEnabled(false);
		} else {
			insertAbove.setEnabled(true);
			insertBelow.setEnabled(true);
	    	insertButton.setEnabled(true);
			deleteButton.setEnabled(ourRowData.getSize() >= 2);
			// Moving needs at least two rows. Sorting also needs at least one event somewhere.
			if (ourRowData.getSize() >= 2) {
				moveUpButton.setEnabled(true);
				moveDownButton.setEnabled(true);
				sortByStartButton.setEnabled(!ourRowData.isRowDataPlusEmpty());
			} else {
				moveUpButton.setEnabled(false);
				moveDownButton.setEnabled(false);
				sortByStartButton.setEnabled(false);
			}
		}
	}

	/**
	 * Sets the row that this dialogue is working on to r. <br>Used by the move up and move down routines.
	 * @param r
	 */
	public void setRow(int r) {
		ourRowIdx = r;
		setTitle("Row Editor: row " + String.valueOf(ourRowIdx + 1));
    	// Re-reads the flag so the checkbox matches the row now being edited.
    	keepEmptyField.setSelected(ourRowData.getRowByIndex(ourRowIdx).getKeepRowEmpty());
	}
}
