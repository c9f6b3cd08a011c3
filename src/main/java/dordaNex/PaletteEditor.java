package dordaNex;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog for one palette colour's name and value. The constructor blocks in setVisible until
 * it closes, so the getters are read after construction returns.
 */
class PaletteEditor extends JDialog {
	// Serial version UID to prevent warning message from compiler
	private static final long serialVersionUID = 1L;

	//
	// pop up pane for editing palette colours
	//
	// instances of this class are used as dialogs by the main GUI
	//
	//

	// our dialog
	private JDialog ourFrame;

	// our parent
	private JFrame ourParent;

	// result
	private String result;

	// resulting color
	private Color resultColor;

	// original name
	private String oldName = "";

	// old colour
	private Color oldColor;

	// name
	private JLabel nameLabel = new JLabel("Name:");

	// name field
	private JTextField nameField = new JTextField(30);

	// OK and Cancel options
	private JButton buttonOK = new JButton("OK");
	private JButton buttonCancel = new JButton("Cancel");

	// special constructor
	PaletteEditor(JFrame ourGUI, final Palette ourPalette, String inName, PaletteColor inColor, boolean newEntry) {

		// call super and mark it as modal
		super(ourGUI, "Palette Color Editor", true);

		// self reference - needed for event handlers to
		// skirt around scope rules
		ourFrame = this;

		// parent for later
		ourParent = ourGUI;

		// for later value return
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

		// position relative to parent GUI
		int currentX = ourParent.getX();
		int currentY = ourParent.getY();
		// Placed 200 pixels left of and 100 below the parent's top-left corner.
		setLocation(currentX - 200, currentY + 100);

		// save data, or set up default
		if (newEntry) {
			// A new entry starts with placeholder values; inName and inColor are not read.
			oldName = "name";
			oldColor = Color.RED;
		} else {

			oldName = inName;
			// For an edit, inColor must be non-null.
			oldColor = inColor.getColor();

		}

		// Add the name to edit
		JPanel namePanel = new JPanel();
		nameField.setText(oldName);
		// Pre-selected so typing replaces the whole name.
		nameField.selectAll();
		nameField.setEditable(true);
		namePanel.add(nameLabel);
		namePanel.add(nameField);

		// Add the colour chooser - initially set to provided colour
		final JColorChooser ourChooser = new JColorChooser(oldColor);

		// Add buttons
		buttonOK.setToolTipText("Apply the edits and close the window");
		buttonOK.setPreferredSize(new Dimension(100, 20));
		buttonOK.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ok) {

				// Keeping the original name passes without a lookup, so an entry can be saved
				// under its own name. The dialog then stays open until a unique name is given.
				if (!(nameField.getText().equals(oldName)) && ourPalette.paletteColorExists(nameField.getText())) {
					JOptionPane.showMessageDialog(ourFrame, "Preferences color already exists - choose a unique name.");
				} else {
					result = "OK";
					resultColor = ourChooser.getColor();
					ourFrame.dispose();
				}

			}
		});

		buttonCancel.setToolTipText("Close the window");
		buttonCancel.setPreferredSize(new Dimension(100, 20));
		buttonCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent can) {
				result = "Cancel";
				// Cancel hands back the starting colour, so callers may read getResultColor either
				// way.
				resultColor = oldColor;
				ourFrame.dispose();

			}
		});

		JPanel buttonsPanel = new JPanel();
		buttonsPanel.add(buttonOK);
		buttonsPanel.add(buttonCancel);

		Box overallBox = Box.createVerticalBox();

		overallBox.add(namePanel);
		overallBox.add(ourChooser);
		overallBox.add(buttonsPanel);

		add(overallBox);

		pack();
		setVisible(true);

	}

	// return String result - OK or Cancel
	//
	public String getResult() {
		// Stays null if the window is closed other than by the two buttons.
		return result;
	}

	// return resulting color
	//
	public Color getResultColor() {
		return resultColor;
	}

	// return resulting name
	//
	public String getResultName() {
		// Returns the field text even after Cancel, so check getResult first.
		return nameField.getText();
	}
}
