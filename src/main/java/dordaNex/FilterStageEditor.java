/*
 * Builds the Swing panel that edits one filter stage: an AND/OR choice, an All/Any/None choice,
 * Add Before, Add After and Remove buttons, and a TagSelector built with NO_DEFINE. Every button's
 * action goes through one shared ActionListener to the StageEditorListener given at construction.
 * That listener receives the clicked component and must tell from it which control fired. Callers
 * place the panel obtained from getStageEditorPanel and read the choices back through the button
 * and selector getters.
 */
package dordaNex;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/*==============================================================================================================
 * FilterStageEditor class
 *============================================================================================================*/

class FilterStageEditor {
	private JRadioButton       allButton;
	private JRadioButton       anyButton;
	private JRadioButton       noneButton;
	/**
	 * Once one button has been set, the group keeps exactly one of All, Any and None selected; the
	 * constructor starts it by selecting Any.
	 */
	private ButtonGroup        allAnyNoneGroup;
	private JRadioButton       andButton;
	private JRadioButton       orButton;
	private ButtonGroup        andOrGroup;
	private JButton            addBeforeButton   = new JButton("Add Before");
	private JButton            addAfterButton    = new JButton("Add After");
	private JButton            removeButton      = new JButton("Remove");
	private TagSelector        tagSelector;
	private JPanel        	   stageEditorPanel;
	/**
	 * One FlowLayout instance serves as the layout of both button rows.
	 */
	private FlowLayout         flowLayoutCenter = new FlowLayout(FlowLayout.CENTER);
	
	/**
	 * Holds only the listener passed to the constructor, since no other method adds to it.
	 */
	private List<StageEditorListener> listeners = new ArrayList<StageEditorListener>();

	private CDgui ourGUI;
	
	/**
	 * Callback for any click in this editor; src is the button or radio button that fired, so an
	 * implementation can compare it against the getters' results to decide what changed.
	 */
	public interface StageEditorListener {
		void stageEditorChanged(Component src);
	}
	
/*-----------------------------------------------------------------------------------------------------
 * Class FilterStageEditor constructor - initialise
 *-----------------------------------------------------------------------------------------------------*/
	FilterStageEditor(CDgui mainGUI, TagList tagList, StageEditorListener listener) {
		ourGUI = mainGUI;
		
		listeners.add(listener);
		
	// AND/OR radio button group
		
		andButton = new JRadioButton("AND");
		andButton.setToolTipText("Show items that satisfy the previous stage AND this stage");
		orButton  = new JRadioButton("OR");
		orButton.setToolTipText ("Show items that satisfy the previous stage OR this stage");
		
		andOrGroup = new ButtonGroup();
		andOrGroup.add(andButton);
		andOrGroup.add(orButton);
		
		// Selecting AND only sets the initial choice; the radio group keeps AND and OR mutually
		// exclusive afterwards.
		andButton.setSelected(true);  // AND is the chosen option on first display
		
	// All/Any/None radio button group
		
		allButton  = new JRadioButton("All");
		allButton.setToolTipText("Show items that satisfy the previous stage AND this stage");
		anyButton  = new JRadioButton("Any");
		noneButton = new JRadioButton("None");
		
		allAnyNoneGroup = new ButtonGroup();
		allAnyNoneGroup.add(allButton);
		allAnyNoneGroup.add(anyButton);
		allAnyNoneGroup.add(noneButton);
		
		anyButton.setSelected(true);  // Any is the chosen option on first display
		
		// stageChangedListener is a field initializer, so it already exists when the constructor
		// body runs and these registrations receive a non-null listener.
		andButton.addActionListener   (stageChangedListener);
		orButton.addActionListener    (stageChangedListener);
		allButton.addActionListener   (stageChangedListener);
		anyButton.addActionListener   (stageChangedListener);
		noneButton.addActionListener  (stageChangedListener);
		addBeforeButton.addActionListener (stageChangedListener);
		addAfterButton.addActionListener (stageChangedListener);
		removeButton.addActionListener    (stageChangedListener);
		
	// Buttons panel

		JPanel addRemovePanel = new JPanel(flowLayoutCenter);
		
		addRemovePanel.add(addBeforeButton);
		addRemovePanel.add(addAfterButton);
		addRemovePanel.add(removeButton);
	
	// Tag selector
		
		tagSelector = new TagSelector(ourGUI, tagList, TagSelector.AllowDefine.NO_DEFINE);

	// Stage editor panel
		
		stageEditorPanel = new JPanel();
		// Stacks the logic row, the add/remove row and the tag selector from top to bottom in the
		// order they are added below.
		stageEditorPanel.setLayout(new BoxLayout(stageEditorPanel, BoxLayout.Y_AXIS));

	// Logic buttons panel
		
		JPanel logicButtonsPanel = new JPanel(flowLayoutCenter);
		
		logicButtonsPanel.add(andButton);
		logicButtonsPanel.add(orButton);
		logicButtonsPanel.add(new JLabel(" - "));
		logicButtonsPanel.add(allButton);
		logicButtonsPanel.add(anyButton);
		logicButtonsPanel.add(noneButton);
		logicButtonsPanel.add(new JLabel("of:"));
		
	// All components put together
		
		stageEditorPanel.add(logicButtonsPanel);
		stageEditorPanel.add(addRemovePanel);
		stageEditorPanel.add(tagSelector);
		
	}  // End of FilterStageEditor constructor
	
/*-----------------------------------------------------------------------------------------------------
 * Getters
 *-----------------------------------------------------------------------------------------------------*/
	public JRadioButton getAllButton() {
		return allButton;
	}
	public JRadioButton getAnyButton() {
		return anyButton;
	}
	public JRadioButton getNoneButton() {
		return noneButton;
	}
	public JRadioButton getAndButton() {
		return andButton;
	}
	public JRadioButton getOrButton() {
		return orButton;
	}
	public JButton getAddBeforeButton() {
		return addBeforeButton;
	}
	public JButton getAddAfterButton() {
		return addAfterButton;
	}
	public JButton getRemoveButton() {
		return removeButton;
	}
	/**
	 * Returns the same panel as getStageEditorPanel.
	 */
	public JPanel getTagLogicPanel() {
		return stageEditorPanel;
	}
	public TagSelector getTagSelector() {
		return tagSelector;
	}
	public JPanel getStageEditorPanel() {
		return stageEditorPanel;
	}
	
	
/*-----------------------------------------------------------------------------------------------------
 * Private routine to notify all registered listeners that the stage editor has changed
 *---------------------------------------------------------------------------------------------------*/
	private void notifyStageEditorChanged(Component src) {
		// Listeners are called in registration order on the thread that delivered the action
		// event.
		for (int i = 0; i < listeners.size(); i++) {
			StageEditorListener listener = listeners.get(i);
			listener.stageEditorChanged(src);
		}
	}
	
	private ActionListener stageChangedListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			
			// The cast holds because every source registered with this listener is a JButton or
			// JRadioButton, both of which are Components.
			notifyStageEditorChanged((Component) e.getSource());
		}
		
	};
	
}  // End of FilterStageEditor class
