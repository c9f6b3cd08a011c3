package dordaNex;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

//panel that allows the renaming of a tag

class TagRename extends JDialog {
	
	private static final long serialVersionUID = 1L;
	// dialog layout
	private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
	private JDialog ourFrame;
	private JPanel ourTagSelector;
	private Box mainPanel = Box.createVerticalBox();
	// OK/Cancel buttons
	private JButton buttonOK = new JButton("OK");
	private JButton buttonCancel = new JButton("Cancel");
	// label for the new tag field
	private JLabel newTagLabel = new JLabel("New Name");
	// text field to get the new tag text
	private JTextField newTagField = new JTextField(30); 

	// results
	private String result;

	/**
	 * tagSelector must sit inside a window, or the positioning below throws.
	 */
	TagRename(JPanel tagSelector, final String oldTag) {
		
		super(); // Setup the dialog
		setTitle("Tag Rename " + oldTag); // set the title
		// Inside the anonymous listeners "this" is the listener, so the dialog is reached through
		// this field.
		ourFrame = this; // needed to be visible to the dispose thing	
		ourTagSelector = tagSelector; // used to position the dialog

		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		
		// position the dialog relative to the parent window
		int currentX = SwingUtilities.getWindowAncestor(ourTagSelector).getX();
		int currentY = SwingUtilities.getWindowAncestor(ourTagSelector).getY();
		// getHeight() is still 0 before pack(), so a parent window at (100, 50) puts the dialog at
		// (80, 270).
		setLocation(currentX - 20, currentY + 220 + getHeight());

		// set up this field
		newTagField.setText(oldTag);
		
		// add to the dialog panel
		mainPanel.add(newTagLabel);
		mainPanel.add(newTagField);
		
		// button on left
		// set up OK button
		buttonOK.setToolTipText("Apply the new name and close the window");
		buttonOK.setPreferredSize(new Dimension(100, 20));
		buttonOK.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent ok) {
            	// Return the results
            	result = newTagField.getText(); // the field has been changed/added to
            	ourFrame.dispose();
            }
		});
		// set up Cancel button
		buttonCancel.setToolTipText("Close the window");
		buttonCancel.setPreferredSize(new Dimension(100, 20));
		buttonCancel.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent can) {
            	// Cancel yields the literal "Cancel"; OK with that exact text yields the same
            	// value.
            	result = "Cancel";
            	ourFrame.dispose();
            }
		});

		// add the buttons and dialog panel to the frame
		JPanel buttonsPanel = new JPanel(flowLayoutLeft);
		buttonsPanel.add(buttonOK);
		buttonsPanel.add(buttonCancel);
		add(mainPanel);
		add(buttonsPanel, BorderLayout.SOUTH);
		pack();
		// The dialog is modal, so this blocks until it closes and getResult is set once the
		// constructor returns.
		setVisible(true);
	}
	
	/**
	 * Null if the window was closed without pressing OK or Cancel.
	 */
	public String getResult() {
		return result;
	}

}
