package dordaNex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

class FilterEditor extends JFrame{

	private static final long serialVersionUID = 1L;
	private CDgui ourGUI;
	private JFrame filterEditorFrame;
	// contains:
	// Filter currentFilter - currently edited filter (dynamic)
	// SavedFilterData filters - the saved filters
	// currentFilter is replaced by selected and loaded saved filter from saved filters
	// when pressed on "Apply", the new currentFilter executes the filter

	// The filter structure:
	// From the list of filter stages (Filter currentFilter) a boolean is determined:
	// TRUE - item is filtered in. FALSE - filtered out
	// boolean result[] 
	// each stage result starts as TRUE, except in the ANY case where it starts as FALSE
	// [0] always has logic NOP
	// operation can be ALL, ANY, NONE - depends on the filterstage operation
	// loop for k - 0...size of filter list, set to true, if:
	// in ALL - all tags in filter[k] are in item tags
	// in ANY - any tag in filter[k] is in item tags,
	// in NONE - none of the tags in filter[k] is in item tags
	// loop for j ... filterlist size
	// and + or
	// result[0] and/or result[1] and/or ... and/or result[j]
	// Then,
	// Display true - item shown / not filtered out
	public enum Operation {ALL, ANY, NONE};
	/**
	 * Combination treats AND as AND and every other value as OR. NOP only marks stage 0.
	 */
	public enum Logic {AND, OR, NOP}; // NOP is used for the first stage (index 0)
	private Dimension buttonSmallSize = new Dimension(60, 20);
	private Dimension buttonMidSize = new Dimension(80, 20);
	private Dimension buttonLargeSize = new Dimension(120, 20);
	private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
	private FlowLayout flowLayoutCenter = new FlowLayout(FlowLayout.CENTER);
	// whether the filter is applied
	private boolean filterOn = true;
	private JCheckBox hideConnections = new JCheckBox("Hide connections", false);
	private JCheckBox hideCnNames = new JCheckBox("-names", false);
	private JCheckBox showWithNoTags = new JCheckBox("Show items with no tags", true);
	private JCheckBox showTimelinesOfEvents = new JCheckBox("Show timelines of events", true);
	private JCheckBox hideEmptyRows = new JCheckBox("Hide empty rows", true);
	// main buttons
	// prepare filter
	private JButton buttonApply = new JButton("Apply");
	private JButton buttonTurnOff = new JButton("Turn Off");
	private JButton buttonOK = new JButton("OK");
	private JButton buttonClose = new JButton("Close");
	private JButton buttonNew = new JButton("New");
	private String currentLoadedName = "";
	// list of existing filters
	private JList<String> filtersField;
	private JScrollPane filterListScroll; 
	private JButton buttonDelete = new JButton("Delete");
	private JButton buttonUse = new JButton("Load and Apply");
	private JButton buttonRename = new JButton("Rename");
	private JTextField nameField = new JTextField(20); // used in use/rename filters
	// existing, loaded and changed filter
	private JLabel loadedSetLabel = new JLabel("Loaded Filter: ");
	private JLabel loadedSet = new JLabel("(none)"); 
	
	private JButton buttonSave = new JButton("Save");
	private JButton buttonSaveAs = new JButton("Save as");
	private JTextField saveAsName = new JTextField(20);
	/**
	 * Letters, digits and underscore, any length including none.
	 */
	private String allowedNames = "[A-Za-z0-9_]*";
	private JLabel descriptionLabel = new JLabel("Description");
	private JTextField descriptionField = new JTextField(30); // used in Save as
	// filter data and currently edited filter settings:
	private SavedFilterData filters;
	private Filter currentFilter;
	private JPanel stagesEditorPanel = new JPanel(); // display filter stages
	private JLabel changedLabel = new JLabel("");
	private String changedText = "Unsaved changes!";
	
	FilterEditor(CDgui mainGUI){
		ourGUI = mainGUI;
		filterEditorFrame = this;
		setPreferredSize(new Dimension(500, 750));
		
		// FILTER data
		initFilters(false);
		// end FILTER data initialization
		
		setTitle("Filter");
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent we){
				filterEditorFrame.setVisible(false);
			}
			// The saved filter data is fetched again on every activation, since the main GUI may
			// hold different data since the last time. It is sorted so the list order matches the
			// stored order.
			public void windowActivated(WindowEvent wa){
				// when user opens this window, we get the filter array
				filters = mainGUI.getSavedFilterData();
				filters.sortFilters();
				String[] filterArray = filters.getFilterNamesAsArray();
				if(filters.getNumFilters() == 0){
					buttonUse.setEnabled(false);
					buttonDelete.setEnabled(false);
					buttonRename.setEnabled(false);
				}else{
					buttonUse.setEnabled(true);
					buttonDelete.setEnabled(true);
					buttonRename.setEnabled(true);
				}
				filtersField.setListData(filterArray);
				if(filtersField.getSelectedValue() == null)
					nameField.setText("");
				rewriteStagesPanel();
				revalidate();
				repaint();
			}
		});	// end WindowAdapter
		
// GUI DESIGN and buttons
// MAIN PANELS BORDER
		LineBorder fPanelsBorder = new LineBorder(Color.lightGray, 3);
// BUTTONS
// display options, including "show items with no tags"
		JPanel controlPanel = new JPanel(new GridLayout(2, 2));
		hideConnections.setToolTipText("Hide all connections");
		hideCnNames.setToolTipText("Hide names of all connections");
		showWithNoTags.setToolTipText("Always show items that have no tags");
		hideEmptyRows.setToolTipText("Hide rows that have no content after filtering");
		showTimelinesOfEvents.setToolTipText("Show the timelines of timeline-events that are shown by filter");
		hideConnections.addActionListener(checkBoxNeedSaveListener);
		hideCnNames.addActionListener(checkBoxNeedSaveListener);
		showWithNoTags.addActionListener(checkBoxNeedSaveListener);
		hideEmptyRows.addActionListener(checkBoxNeedSaveListener);
		showTimelinesOfEvents.addActionListener(checkBoxNeedSaveListener);
		// initial
		hideConnections.setSelected(false);
		hideCnNames.setSelected(false);
		showWithNoTags.setSelected(false);
		hideEmptyRows.setSelected(true);
		showTimelinesOfEvents.setSelected(false);
		// These stay disabled until "New" or loading a saved filter calls enableMainWidgets.
		hideConnections.setEnabled(false);
		hideCnNames.setEnabled(false);
		showWithNoTags.setEnabled(false);
		hideEmptyRows.setEnabled(false);
		showTimelinesOfEvents.setEnabled(false);
		buttonApply.setEnabled(false);
		buttonTurnOff.setEnabled(false);
		buttonOK.setEnabled(false);
		buttonClose.setEnabled(false);
		buttonNew.setEnabled(true);
		JPanel cnPanel = new JPanel(flowLayoutLeft);
		cnPanel.add(hideConnections);
		cnPanel.add(hideCnNames);
		controlPanel.add(cnPanel);
		controlPanel.add(showWithNoTags);
		controlPanel.add(hideEmptyRows);
		controlPanel.add(showTimelinesOfEvents);
		changedLabel.setForeground(Color.RED);
// NEW-APPLY-OK-TURNOFF-CLOSE buttons
		JPanel mainButtonsPanel = new JPanel(flowLayoutCenter);
		buttonApply.setToolTipText("Apply the filter and leave the window open");
		buttonApply.setPreferredSize(buttonMidSize);
		buttonApply.addActionListener(new ActionListener(){
			// APPLY: activating with current settings
			public void actionPerformed(ActionEvent apply){
				setFilterOn(true);
				applyOKActions();
			}
		});
		buttonTurnOff.setToolTipText("Turn the filter off");
		buttonTurnOff.setPreferredSize(buttonLargeSize);
		buttonTurnOff.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent turnOff){
				// Turning off also clears both connection checkboxes. With the filter off,
				// filterTags shows every item, but doFilter still applies "Hide connections" and
				// "Hide empty rows".
				hideConnections.setSelected(false);
				hideCnNames.setSelected(false);
				setFilterOn(false);
				applyOKActions();
			}
		});
		buttonOK.setToolTipText("Apply the filter and close the window");
		buttonOK.setPreferredSize(buttonSmallSize);
		buttonOK.addActionListener(new ActionListener(){
			// APPLY and CLOSE
			public void actionPerformed(ActionEvent ok){
				setFilterOn(true);
				applyOKActions();
				filterEditorFrame.setVisible(false);
			}
		});
		buttonClose.setToolTipText("Close the window");
		buttonClose.setPreferredSize(buttonMidSize);
		buttonClose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent can){
				filterEditorFrame.setVisible(false);
			}
		});
		buttonNew.setToolTipText("Make a new filter");
		buttonNew.setPreferredSize(buttonSmallSize);
		buttonNew.addActionListener(new ActionListener(){
		// NEW FILTER BUTTON
			public void actionPerformed(ActionEvent n){
				initFilters(false);
				// A new filter always starts with one empty ANY stage at index 0 with NOP logic,
				// so it matches everything.
				currentFilter.addStageActive(mainGUI, Logic.NOP, Operation.ANY, null, new StageChangeListener());
				rewriteStagesPanel();
				currentLoadedName = "";
				changedLabel.setText("");
				buttonSaveAs.setEnabled(false);
				loadedSet.setText("(none)");
				buttonSave.setEnabled(false);
				// The loaded name is cleared above first, so the status is cleared for the new
				// unnamed filter. The following applyOKActions then shows every item because the
				// filter is off.
				setFilterOn(false); // no filter
				enableMainWidgets();
				mainGUI.setRange();
				mainGUI.panLimits();
				mainGUI.setViewportTopLeft();
				filterEditorFrame.revalidate();
				filterEditorFrame.repaint();
				applyOKActions();
			}
		});
		mainButtonsPanel.add(buttonNew);
		mainButtonsPanel.add(buttonApply);
		mainButtonsPanel.add(buttonOK);
		mainButtonsPanel.add(buttonTurnOff);
		mainButtonsPanel.add(buttonClose);
// TOP PANEL total
		Box topPanel = Box.createVerticalBox();
		topPanel.add(controlPanel);
		topPanel.add(mainButtonsPanel);
//
// STAGES EDITOR PANEL - contains individual stages
		Box stagesPanel = Box.createVerticalBox();
		TitledBorder stagesTitle = new TitledBorder(fPanelsBorder, "Filter Stages", TitledBorder.LEFT, TitledBorder.TOP);
		stagesPanel.setBorder(stagesTitle);
		JScrollPane tagsScroll = new JScrollPane(stagesEditorPanel);
		tagsScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		stagesPanel.add(tagsScroll);
		// Clears the saved filter data held by the main GUI and resets the display checkboxes to
		// their defaults.
		initFilters(true); // also clears the saved filter data
		stagesEditorPanel.setLayout(new BoxLayout(stagesEditorPanel, BoxLayout.Y_AXIS));
		rewriteStagesPanel();
// END STAGES EDITOR PANEL
// SAVED FILTERS GRID, LISTS
// "save filter" panel - enter filter name, new name
		filters = mainGUI.getSavedFilterData();
		String[] filterArray = filters.getFilterNamesAsArray();
		// saved filters list
		filtersField = new JList<String>(filterArray);
		filtersField.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		filterListScroll = new JScrollPane();
		filterListScroll.setViewportView(filtersField);
		filterListScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		filterListScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		filtersField.setLayoutOrientation(JList.VERTICAL);
		filtersField.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent me){
				if(filters.getNumFilters() == 0)
					return;
				// A double-click loads and applies first. The name and description fields below
				// are then filled for either kind of click.
				if(me.getClickCount() == 2){
					// double-click loads and applies the selected filter
					useFilterActions();
				} // end double-click actions
				buttonRename.setEnabled(true);
				buttonDelete.setEnabled(true);
				String selectedFilterName = filtersField.getSelectedValue();
				if(selectedFilterName == null)
					selectedFilterName = "";
				nameField.setText(selectedFilterName);
				descriptionField.setText(filters.getSavedFilterByName(selectedFilterName).getDescription());
			} // end mouseClicked
		});
		buttonDelete.setToolTipText("Delete the selected saved filter");
		buttonDelete.setPreferredSize(buttonMidSize);
		buttonDelete.setEnabled(false);
		buttonDelete.addActionListener(new ActionListener(){
			// DELETE FILTER: removes a filter from saved filters
			public void actionPerformed(ActionEvent d){
				// if delete loaded - loaded becomes "none"
				String selectedFilterName = filtersField.getSelectedValue();
				if(selectedFilterName == null)
					return;
				filters.removeSavedFilterByName(selectedFilterName);
				// Deleting the loaded filter leaves nothing loaded, so Save is disabled until
				// another filter is loaded or saved as.
				if(selectedFilterName.equals(currentLoadedName)){
					currentLoadedName = "";
					loadedSet.setText("(none)");
					buttonSave.setEnabled(false);
				}
				String[] filterArray = filters.getFilterNamesAsArray();
				filtersField.setListData(filterArray);
				// Deleting a saved filter changes the saved data, so the file is marked unsaved.
				mainGUI.setFileSaved(false);
				if(filters.getNumFilters() == 0){
					buttonUse.setEnabled(false);
					buttonDelete.setEnabled(false);
					buttonRename.setEnabled(false);
				} // end if no filters
				filterEditorFrame.revalidate();
				filterEditorFrame.repaint();
			} // end actionPerformed
		});
		buttonUse.setToolTipText("Use the selected filter - or you can double-click on its name");
		buttonUse.setPreferredSize(buttonLargeSize);
		buttonUse.setEnabled(false);
		buttonUse.addActionListener(new ActionListener(){
			// USE FILTER BUTTON
			// USE FILTER: sets selected filter to retrieve into currentFilter 
			public void actionPerformed(ActionEvent u){
				if(filtersField.getModel().getSize() == 0){
					return;
				} // end if no filters
				useFilterActions();
			} // end IF "use this filter" pressed
		});
		buttonRename.setToolTipText("Rename the selected saved filter to the name in the field");
		buttonRename.setPreferredSize(buttonLargeSize);
		buttonRename.setEnabled(false);
		buttonRename.addActionListener(new ActionListener(){
			// RENAME FILTER BUTTON
			public void actionPerformed(ActionEvent r){
				// do some checks: name may not be ""
				if(nameField.getText().isEmpty() || nameField.getText() == ""){
					JOptionPane.showMessageDialog(filterEditorFrame, "Filter Selector: new name cannot be blank");
					return;
				}
				// name may not be repeated
				if(filters.getSavedFilterByName(nameField.getText()) != null){
					JOptionPane.showMessageDialog(filterEditorFrame, "Filter Selector: new name is already in use");
					return;
				}
				// name may only contain letters and numbers and underscore
				if(!nameField.getText().matches(allowedNames)){
					JOptionPane.showMessageDialog(filterEditorFrame, "Filter Editor: name may only contain letters and numbers and underline");
					return;
				}
				String selectedName = filtersField.getSelectedValue();
				if(selectedName==null)
					return;
				// end all checks OK
				// do renaming
				SavedFilterData ourFilterData = mainGUI.getSavedFilterData();
				Filter ourFilter = ourFilterData.getSavedFilterByName(selectedName);
				ourFilter.setName(nameField.getText());
				// The list is re-sorted after renaming and reloaded from the sorted data. If the
				// renamed filter is the loaded one, the loaded name follows it.
				ourFilterData.sortFilters();
				String[] filterArray = ourFilterData.getFilterNamesAsArray();
				filtersField.setListData(filterArray);
				if(selectedName.equals(currentLoadedName)){
					currentLoadedName = nameField.getText(); 
					currentFilter.setName(currentLoadedName);
					loadedSet.setText(nameField.getText());
				}
				nameField.setText("");
				filterEditorFrame.revalidate();
				filterEditorFrame.repaint();
				mainGUI.setFileSaved(false);
			} // end actionPerformed
		});
		buttonSave.setToolTipText("Save the changes to the current filter");
		buttonSave.setPreferredSize(buttonMidSize);
		buttonSave.setEnabled(false);
		buttonSave.addActionListener(new ActionListener(){
			// SAVE FILTER BUTTON
			public void actionPerformed(ActionEvent s){
				// a filter must be loaded to save into it
				if(currentLoadedName == ""){
					JOptionPane.showMessageDialog(filterEditorFrame, "Filter Editor: no filter is currently loaded - use Save as");
					return;
				}
				SavedFilterData ourFilterData = mainGUI.getSavedFilterData();
				Filter ourFilter = ourFilterData.getSavedFilterByName(currentLoadedName);
				ourFilter.setDescription(descriptionField.getText());
				ourFilter.setShowNoTags(showWithNoTags.isSelected());
				ourFilter.setShowTimelines(showTimelinesOfEvents.isSelected());
				ourFilter.setHideConnections(hideConnections.isSelected());
				ourFilter.setHideCnNames(hideCnNames.isSelected());
				ourFilter.setHideEmptyRows(hideEmptyRows.isSelected());
				// The saved filter's stages are rebuilt from the active editors, so stage count,
				// order, logic and operation all follow the editor.
				ourFilter.clearStages();
				for(int i = 0; i < currentFilter.getNumFilterStages(); i++){
					ourFilter.addStageSaved(getLogicEnum(i), getOperationEnum(i), currentFilter.getFilterStageActive(i).getTags().getCopyOfTags());
				}
				ourFilterData.replaceSavedFilter(ourFilter);
				changedLabel.setText("");
			} // end actionPerformed
		});
		buttonSaveAs.setToolTipText("Save these filter settings under a new name");
		buttonSaveAs.setPreferredSize(buttonMidSize);
		buttonSaveAs.setEnabled(false);
		buttonSaveAs.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ok){
				// name may not be blank
				if(saveAsName.getText().isEmpty() || saveAsName.getText() == ""){
					JOptionPane.showMessageDialog(filterEditorFrame, "Filter Editor: enter a new name in the field first");
					return;
				}
				// name may not be used already
				if(mainGUI.getSavedFilterData().getSavedFilterByName(saveAsName.getText()) != null){
					JOptionPane.showMessageDialog(filterEditorFrame, "Filter Editor: that name is already in use");
					return;
				}
				// name may only contain letters, numbers, or underline
				if((saveAsName.getText().length() < 1) || !saveAsName.getText().matches(allowedNames)){
					JOptionPane.showMessageDialog(filterEditorFrame, "Filter Editor: name may only contain letters and numbers and underline");
					return;
				}
				SavedFilterData ourFilterData = mainGUI.getSavedFilterData();
				Filter ourFilter = new Filter();
				ourFilter.setName(saveAsName.getText());
				ourFilter.setDescription(descriptionField.getText());
				ourFilter.setShowNoTags(showWithNoTags.isSelected());
				ourFilter.setShowTimelines(showTimelinesOfEvents.isSelected());
				ourFilter.setHideConnections(hideConnections.isSelected());
				ourFilter.setHideCnNames(hideCnNames.isSelected());
				ourFilter.setHideEmptyRows(hideEmptyRows.isSelected());
				for(int i = 0; i < currentFilter.getNumFilterStages(); i++){
					// Save as stores getCopyOfTags() rather than the stage's own TagList.
					TagList tmpTagList = currentFilter.getFilterStageActive(i).getTags().getCopyOfTags();
					ourFilter.addStageSaved(getLogicEnum(i), getOperationEnum(i), tmpTagList);
				}
				ourFilterData.addSavedFilter(ourFilter);
				ourFilterData.sortFilters();
				currentLoadedName = saveAsName.getText();
				currentFilter.setName(currentLoadedName);
				loadedSet.setText(currentLoadedName);
				String[] filterArray = filters.getFilterNamesAsArray(); 
				filtersField.setListData(filterArray);
				saveAsName.setText("");
				changedLabel.setText("");
				// the new filter is now the loaded one, so Save is possible
				buttonSave.setEnabled(true);
				buttonUse.setEnabled(true);
				filterEditorFrame.revalidate();
				filterEditorFrame.repaint();
			} // end actionPerformed
		});
		saveAsName.setToolTipText("Enter the name for the Save as");
		// Save as and Save are mutually exclusive: typing a name enables only Save as, and
		// clearing the field enables only Save.
		saveAsName.addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent e){
				if((saveAsName.getText().isEmpty()) || saveAsName.getText().equals("")){
					buttonSaveAs.setEnabled(false);
					buttonSave.setEnabled(true); //can save current
				} else {
					buttonSave.setEnabled(false);
					buttonSaveAs.setEnabled(true); //can save as the new name
				}
				//end if name field blank
			} // end keyReleased
		});
		descriptionField.setToolTipText("Enter a description of the filter");
		descriptionField.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent f){
			}
			public void focusLost(FocusEvent f){
				// Only marks a change when a filter is loaded and its description differs from the
				// saved one.
				if((currentLoadedName.equals("")) || descriptionField.getText().equals(mainGUI.getSavedFilterData().getSavedFilterByName(currentLoadedName).getDescription()))
					return;
				changedActions();
			}
		});
// END SAVED FILTERS GRID, LISTS		 
// SAVED FILTERS PANELS
// > text fields, labels
		JPanel loadedPanel = new JPanel(flowLayoutLeft);
		loadedPanel.add(loadedSetLabel);
		loadedPanel.add(loadedSet);
		loadedPanel.add(changedLabel);
		JPanel descriptionPanel = new JPanel(flowLayoutLeft);
		descriptionPanel.add(descriptionLabel);
		descriptionPanel.add(descriptionField);
		JPanel saveAsPanel = new JPanel(flowLayoutLeft);
		saveAsPanel.add(buttonSaveAs);
		saveAsPanel.add(saveAsName);
		saveAsPanel.add(buttonSave);
		// SAVED FILTERS PANEL [SAVE FILTER]
		Box savedPanel = Box.createVerticalBox();
		TitledBorder savedTitle = new TitledBorder(fPanelsBorder, "Save Filter", TitledBorder.LEFT, TitledBorder.TOP);
		savedPanel.setBorder(savedTitle);
		savedPanel.add(loadedPanel);
		savedPanel.add(descriptionPanel);
		savedPanel.add(saveAsPanel);
		
		// grid list panel & load filter button
		JPanel renamePanel = new JPanel(flowLayoutLeft);
		renamePanel.add(nameField);
		renamePanel.add(buttonRename);
		renamePanel.add(buttonDelete); 
		// combined panel
		Box usePanel = Box.createVerticalBox();
		TitledBorder useTitle = new TitledBorder(fPanelsBorder, "Use/Manage Filters", TitledBorder.LEFT, TitledBorder.TOP);
		usePanel.setBorder(useTitle);
		usePanel.add(filterListScroll);
		usePanel.add(buttonUse);
		usePanel.add(renamePanel);
		
// END SAVED FILTERS PANELS
// TOTAL PANEL
		Box totalPanel = Box.createVerticalBox();
		totalPanel.add(topPanel);
		totalPanel.add(stagesPanel);
		totalPanel.add(savedPanel);
		totalPanel.add(usePanel);
		add(totalPanel);
// END TOTAL PANEL
		pack();
	} // end constructor
	
	private void enableMainWidgets(){
		hideConnections.setEnabled(true);
		hideCnNames.setEnabled(true);
		showWithNoTags.setEnabled(true);
		hideEmptyRows.setEnabled(true);
		showTimelinesOfEvents.setEnabled(true);
		buttonApply.setEnabled(true);
		buttonTurnOff.setEnabled(true);
		buttonOK.setEnabled(true);
		buttonClose.setEnabled(true);
	}
	
	/**
	 * doFilter runs before the view updates below, so range, pan limits and viewport see the new
	 * shown flags.
	 */
	private void applyOKActions(){
		// application of the filter is here
		doFilter();
		// stuff in common with other filter actions
		ourGUI.setRange();
		ourGUI.panLimits();
		ourGUI.setViewportTopLeft();
		ourGUI.getTimePanel().setSize(getSize());
		ourGUI.getTimePanel().revalidate();
		ourGUI.getTimePanel().repaint();
	} // applyOKActions
	
	/**
	 * Loads the selected saved filter, switches the filter on, applies it and enables the
	 * controls. pack() resizes the window to fit the new set of stage editors.
	 */
	private void useFilterActions(){
		String selectedFilterName = filtersField.getSelectedValue();
		if(selectedFilterName == null)
			return;
		// load filter into current filter 
		replaceFilterStages(filters.getSavedFilterByName(selectedFilterName));
		changedLabel.setText("");
		// apply loaded
		buttonSave.setEnabled(true);
		setFilterOn(true);
		// apply filter right away
		doFilter();
		// and set display options
		enableMainWidgets();
		filterEditorFrame.revalidate();
		filterEditorFrame.repaint();
		filterEditorFrame.pack();
		// stuff in common with other filter actions
		ourGUI.setRange();
		ourGUI.panLimits();
		ourGUI.setViewportTopLeft();
		ourGUI.getTimePanel().setSize(getSize());
		ourGUI.getTimePanel().revalidate();
		ourGUI.getTimePanel().repaint();
	} // useFilterActions

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor attaches it to the checkboxes.
	 */
	private ActionListener checkBoxNeedSaveListener = new ActionListener(){
		public void actionPerformed(ActionEvent e){
			changedActions();
		} // end actionPerformed
	}; // end ActionListener
	
	private void changedActions(){
		changedLabel.setText(changedText);
		ourGUI.setFileSaved(false);
		buttonSave.setEnabled(true);
	} // end changedActions

	/**
	 * Returns null when none of ALL, ANY or NONE is selected in that stage's editor.
	 */
	private Operation getOperationEnum(int idx){
		Operation result = null;
		if(currentFilter.getFilterStageActive(idx).getFilterStageEditor().getAllButton().isSelected())
			result = Operation.ALL;
		else if(currentFilter.getFilterStageActive(idx).getFilterStageEditor().getAnyButton().isSelected())
			result = Operation.ANY;
		else if(currentFilter.getFilterStageActive(idx).getFilterStageEditor().getNoneButton().isSelected())
			result = Operation.NONE;
		return result;
	} // end getOperationEnum
	
	/**
	 * Stage 0 is always NOP whatever its buttons show. Returns null for a later stage where
	 * neither AND nor OR is selected.
	 */
	private Logic getLogicEnum(int idx){
		Logic result = null;
		// [0] this is for first, filter logic is always NOP
		if(idx == 0)
			result = Logic.NOP;
		else if(currentFilter.getFilterStageActive(idx).getFilterStageEditor().getAndButton().isSelected())
			result = Logic.AND;
		else if(currentFilter.getFilterStageActive(idx).getFilterStageEditor().getOrButton().isSelected())
			result = Logic.OR;
			
		return result;
	} // end getLogicEnum
	
	/**
	 * Makes the given saved filter the current one. Each saved stage gets a new active stage with
	 * its own listener. The display checkboxes are reset by initFilters and then set from the
	 * saved filter, and that filter becomes the loaded name.
	 */
	private void replaceFilterStages(Filter newFilter){
		initFilters(false);
		currentFilter.setName(newFilter.getName());
		currentFilter.setDescription(newFilter.getDescription());
		descriptionField.setText(newFilter.getDescription());
		int numStages = newFilter.getNumFilterStages();
		showWithNoTags.setSelected(newFilter.isShowNoTags());
		showTimelinesOfEvents.setSelected(newFilter.isShowTimelines());
		hideConnections.setSelected(newFilter.isHideConnections());
		hideCnNames.setSelected(newFilter.isHideCnNames());
		hideEmptyRows.setSelected(newFilter.isHideEmptyRows());
		for(int i = 0; i < numStages; i++){
			ActiveFilterStage tmpActStage = new ActiveFilterStage(ourGUI, newFilter.getFilterStageSaved(i).getLogic(), newFilter.getFilterStageSaved(i).getOperation(), newFilter.getFilterStageSaved(i).getTags(), new StageChangeListener());
			currentFilter.addStage(tmpActStage);
		}
		rewriteStagesPanel();
		loadedSet.setText(newFilter.getName());
		currentLoadedName = newFilter.getName();
		
		filterEditorFrame.revalidate();
		filterEditorFrame.repaint();
	} // end replaceFilterStages
	
	/**
	 * Rebuilds the stage editors in stage order. Callers must revalidate and repaint afterwards.
	 */
	private void rewriteStagesPanel(){
		stagesEditorPanel.removeAll();
		for(int i = 0; i < currentFilter.getNumFilterStages(); i++){
			stagesEditorPanel.add(currentFilter.getFilterStageActive(i).getFilterStageEditorPanel());
		}
	} // end rewriteStagesPanel
	
	/**
	 * Starts a new current filter with zero stages and default display options. With withSaved
	 * true it also empties the saved filter collection held by the main GUI.
	 */
	private void initFilters(boolean withSaved){
		currentFilter = new Filter(); // initialize with no stages at all
		showWithNoTags.setSelected(true);
		showTimelinesOfEvents.setSelected(true);
		hideConnections.setSelected(false);
		hideCnNames.setSelected(false);
		hideEmptyRows.setSelected(true);
		saveAsName.setText("");
		changedLabel.setText(""); // unsaved changes
		descriptionField.setText("");
		
		if(withSaved){
			filters = ourGUI.getSavedFilterData();
			filters.clearFilterData();
		} // end if init also saved filters
	} // end initFilters
	
	/**
	 * Decides whether an item with the given tags is shown. It returns true without checking any
	 * stage when the filter is off, or when the item has no tags and "Show items with no tags" is
	 * selected. It reads each stage's operation and logic from its editor's buttons, not from
	 * stored enums. It is only reached from doFilter, which returns early when there are no
	 * stages, so result[0] always exists.
	 */
	private boolean filterTags(String[] objectTags){
		// filter off, a filter without stages, or an item without tags while such items are
		// always shown: item is shown
		if(!filterOn || currentFilter.getNumFilterStages() == 0 || (objectTags.length == 0 && showWithNoTags.isSelected()))
			return true;
		// One entry per stage. Every stage is evaluated in full before the entries are combined.
		boolean result[] = new boolean[currentFilter.getNumFilterStages()];
		// for all filter stages
		for(int filterIdx = 0; filterIdx < currentFilter.getNumFilterStages(); filterIdx++){
			String[] filterTagsArray = currentFilter.getFilterStageActive(filterIdx).getTags().getTagsAsArray();
			// A stage with no tags counts as a match whatever its operation. A filter made only of
			// empty stages therefore shows everything.
			result[filterIdx] = true; //default to shown
			// if empty filter set, always true
			if(filterTagsArray.length == 0)
				continue;
			// set logic - all | any | none
			if(currentFilter.getFilterStageActive(filterIdx).getFilterStageEditor().getAllButton().isSelected()){
				// (ALL filter tags are present in object tags)
				result[filterIdx] = true;
				// ALL fails on the first filter tag missing from the item. For example, filter
				// {a,b} against item {a,c} gives false. An item with no tags fails any non-empty
				// ALL stage.
				for(int filterTagIdx = 0; filterTagIdx < filterTagsArray.length; filterTagIdx++){
					String filterTag = filterTagsArray[filterTagIdx];
					boolean found = false;
					for(int k = 0; k < objectTags.length; k++)
						if(filterTag.equals(objectTags[k]))
							found = true;
					// if we went through object tag list and did not find current filter tag
					if(!found){
						result[filterIdx] = false;
						break;
					}
				} // end for filter tags in set
			}else if(currentFilter.getFilterStageActive(filterIdx).getFilterStageEditor().getAnyButton().isSelected()){
				// (ANY filter tag is present in object tags)
				result[filterIdx] = false;
				for(int filterTagIdx = 0; filterTagIdx < filterTagsArray.length; filterTagIdx++){
					String filterTag = filterTagsArray[filterTagIdx];
					for(int k = 0; k < objectTags.length; k++)
						if(filterTag.equals(objectTags[k])){
							result[filterIdx] = true;
							break;
						}
			   }
			}else{
				// NONE - (NONE of the filter tags are present in object tags)
				result[filterIdx] = true;
				// The break only leaves the inner loop. Once false, NONE stays false for the rest
				// of the outer loop.
				for (int filterTagIdx = 0; filterTagIdx < filterTagsArray.length; filterTagIdx++) {
                    String filterTag = filterTagsArray[filterTagIdx];
                    for (int k = 0; k < objectTags.length; k++)
                        if (filterTag.equals(objectTags[k])) {
                            result[filterIdx] = false;
                            break;
                        }
                }
			}
		} // end for filter stages in filter
		// executed when all filter stages finished
		boolean combinedResult = result[0];
		if(currentFilter.getNumFilterStages() > 1){
			for(int filterIdx = 1; filterIdx < currentFilter.getNumFilterStages(); filterIdx++)
				if(currentFilter.getFilterStageActive(filterIdx).getFilterStageEditor().getAndButton().isSelected())
					combinedResult = combinedResult & result[filterIdx];
				else
					combinedResult = combinedResult | result[filterIdx];
			return combinedResult;
		}
		return combinedResult;
	} // end filterTags

	// Stage add/remove listener, do logic here, is linked to each stage
	private class StageChangeListener implements FilterStageEditor.StageEditorListener{
		public void stageEditorChanged(Component src) {
			// stage number to act on
			int stageIndex = -1;
			// add before / add after / remove / logic 
			String action = "";
			// Add and remove buttons stop the scan at once. Operation and logic buttons keep
			// scanning, but at most one editor owns the source, so the result is the same.
			for(int i = 0; i < currentFilter.getNumFilterStages(); i++){
				if(src.equals(currentFilter.getFilterStageActive(i).getFilterStageEditor().getAddBeforeButton())){
					stageIndex = i;
					action = "before";
					break;
				} else if(src.equals(currentFilter.getFilterStageActive(i).getFilterStageEditor().getAddAfterButton())){
					stageIndex = i;
					action = "after";
					break;
				} else if(src.equals(currentFilter.getFilterStageActive(i).getFilterStageEditor().getRemoveButton())){
					stageIndex = i;
					action = "remove";
					break;
				// if it's another thing
				} else if(src.equals(currentFilter.getFilterStageActive(i).getFilterStageEditor().getAllButton())){
					stageIndex = i;
					action = "logic";
					// the selection itself is read when filtering, nothing to change here
				} else if(src.equals(currentFilter.getFilterStageActive(i).getFilterStageEditor().getAnyButton())){
					stageIndex = i;
					action = "logic";
				} else if(src.equals(currentFilter.getFilterStageActive(i).getFilterStageEditor().getNoneButton())){
					stageIndex = i;
					action = "logic";
				} else if(src.equals(currentFilter.getFilterStageActive(i).getFilterStageEditor().getAndButton())){
					stageIndex = i;
					action = "logic";
				} else if(src.equals(currentFilter.getFilterStageActive(i).getFilterStageEditor().getOrButton())){
					stageIndex = i;
					action = "logic";
				}
			} // end for
		switch(action){
			// Keeps the rule that stage 0 always has NOP logic and every later stage has AND or
			// OR.
			case "before":
				// a stage added before the first one becomes the first (NOP), the old first gets AND
				Logic l = Logic.AND;
				// Inserting before the first stage makes the new stage the first (NOP), and the
				// old first stage is switched to AND and its buttons refreshed.
				if(stageIndex == 0){
					l = Logic.NOP;
					currentFilter.getFilterStageActive(stageIndex).setLogic(Logic.AND);
					currentFilter.getFilterStageActive(stageIndex).updateLogicButtons();
				}
				// New stages start with ANY and an empty tag list, so they match everything until
				// tags are added.
				currentFilter.addStageActive(stageIndex, ourGUI, l, Operation.ANY, null, new StageChangeListener());
				break;
			case "after":
				currentFilter.addStageActive(stageIndex+1, ourGUI, Logic.AND, Operation.ANY, null, new StageChangeListener());
				break;
			case "remove":
				// Removing the only stage leaves zero stages, after which doFilter changes
				// nothing.
				currentFilter.removeStage(stageIndex);
				// When the first stage is removed, the stage that moves up to index 0 takes NOP.
				if((stageIndex == 0) && (currentFilter.getNumFilterStages()>0)){
					currentFilter.getFilterStageActive(0).setLogic(Logic.NOP);
					currentFilter.getFilterStageActive(stageIndex).updateLogicButtons();
				}
				break;
			case "logic":
				// Nothing to do: the operation and logic are read from the editor buttons each
				// time the filter runs.
				break;
			default:
				// if we didn't find the editor that was changed
				JOptionPane.showMessageDialog(filterEditorFrame, "Filter Editor: Before/After/Remove button not found");
		} // end switch action
		// Every stage change, including just a logic toggle, marks the filter as changed and the
		// file as unsaved.
		changedLabel.setText(changedText);
		ourGUI.setFileSaved(false);
		buttonSave.setEnabled(true);
		
		// graphics, all-time
		rewriteStagesPanel();
		filterEditorFrame.revalidate();
		filterEditorFrame.repaint();
		} // end stageEditorChanged
	} // end class StageChangeListener
	
	/**
	 * Clears the current filter and all saved filters, and returns the controls to the state
	 * before "New" is pressed.
	 */
	public void fileNewOpen(){ // REINITIALIZE
		// nothing to be stored, we just set up the window to how it needs to be
		// we need to turn off old filter, initialize variables
		// make all main buttons except "New" unavailable
		initFilters(true);
		// Set the name of loaded as blank
		currentLoadedName = "";
		loadedSet.setText("");
		buttonSave.setEnabled(false);
		buttonSaveAs.setEnabled(false);
		descriptionField.setText("");
		hideConnections.setEnabled(false);
		hideCnNames.setEnabled(false);
		showWithNoTags.setEnabled(false);
		hideEmptyRows.setEnabled(false);
		showTimelinesOfEvents.setEnabled(false);
		buttonApply.setEnabled(false);
		buttonTurnOff.setEnabled(false);
		buttonOK.setEnabled(false);
		buttonClose.setEnabled(false);
		buttonNew.setEnabled(true);
		setFilterOn(false);
	} // end fileNewOpen
	
	/**
	 * A null filter leaves an empty current filter with zero stages, which shows every item.
	 */
	public void applyGivenFilter(Filter inFilter){
		// replace filter stages
		if(inFilter != null)
			replaceFilterStages(inFilter);
		else
			initFilters(false);
		setFilterOn(true);
		doFilter();
		ourGUI.setRange();
		ourGUI.panLimits();
		ourGUI.setViewportTopLeft();
		ourGUI.getTimePanel().setSize(getSize());
		ourGUI.getTimePanel().revalidate();
		ourGUI.getTimePanel().repaint();
	} // end applyGivenFilter
	
	/**
	 * Sets the shown flag of every event, connection and row from the current stages and display
	 * options. The order matters: events first, then timelines, then the events inside hidden
	 * timelines, then connections (which read the final event and timeline flags), then rows last.
	 */
	public void doFilter(){
		// here filter out of objects in event data and connection data
		// events, timelines, connections and rows are set shown or hidden
		// events
		EventData ourEventData = ourGUI.getInput().getEventData();
		// check all events for tags and such
		for(int evIdx = 0; evIdx < ourEventData.getTotalNumberOfEvents(); evIdx++){
			// Events whose tag list is null are always shown, regardless of the stages.
			if(ourEventData.getEventByIndex(evIdx).getTags() != null){
				String[] evTags = ourEventData.getEventByIndex(evIdx).getTags().getTagsAsArray();
				ourEventData.getEventByIndex(evIdx).setShown(filterTags(evTags));
			} else {
				ourEventData.getEventByIndex(evIdx).setShown(true);
			}
		}
		
		// FILTER TIMELINES
		// filter timelines backwards according to events in them
		List<Event> tmpTlList = ourEventData.getListOfTimelines(false);
		for(int tlIdx = 0; tlIdx < ourEventData.getNumberOfTimelines(); tlIdx++){
			// if any event in the timeline is shown and the option is selected, the timeline is shown too
			Event tmpTl = tmpTlList.get(tlIdx);
			if(tmpTl.getTlEventList() != null){
				boolean showTl = false;
				// A timeline is forced shown when the option is on and any of its events is shown.
				// This loop never hides a timeline; otherwise it keeps the flag it got as an event
				// above.
				for(int tlEvIdx = 0; tlEvIdx < tmpTl.getTlEventList().getTotalNumberOfEvents(); tlEvIdx++){
					Event tmpTlEv = tmpTl.getTlEventList().getEventByIndex(tlEvIdx);
					if(showTimelinesOfEvents.isSelected() && tmpTlEv.isShown()){
						showTl = true;
						break;
					}
				}
				if(showTl)
					tmpTl.setShown(true);
				// else it is already either set to shown or hidden
			} // end if timeline had events
		} // end for timelines
		
		// loop all TIMELINES
		for(int tlIdx = 0; tlIdx < ourEventData.getNumberOfTimelines(); tlIdx++){
			Event tmpTl = tmpTlList.get(tlIdx);
			// if a timeline is hidden, then we hide all contained events as well; if shown then we leave existing shown settings
			if(!tmpTl.isShown() && (tmpTl.getTlEventList() != null)){
				for(int tlEvIdx = 0; tlEvIdx < tmpTl.getTlEventList().getTotalNumberOfEvents(); tlEvIdx++){
					Event tmpTlEv = tmpTl.getTlEventList().getEventByIndex(tlEvIdx);
					tmpTlEv.setShown(false);
				}
			} // end if tl is not shown but events are
		} // end for loop all filtered timelines
		// loop all CONNECTIONS
		ConnectionData cnData = ourGUI.getInput().getConnections();
		for(int cnIdx = 0; cnIdx < cnData.getNumberOfConnections(); cnIdx++){
			boolean endsShown = true;
			// connections that are attached to hidden events are not shown
			if(hideConnections.isSelected())
				cnData.getConnection(cnIdx).setShown(false);
			else{
				cnData.getConnection(cnIdx).setShown(true);
				// we need to check whether both endpoints of connection are shown - if not, then connection not shown
				// start event, dest event for connection
				if((!cnData.getConnection(cnIdx).getSourceEvent().isShown()) ||
				   ((cnData.getConnection(cnIdx).getSourceEvent().getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) && (!cnData.getConnection(cnIdx).getSourceEvent().getEventTimeline().isShown()))){
					endsShown = false;
				}
				if((!cnData.getConnection(cnIdx).getDestEvent().isShown()) || 
				  ((cnData.getConnection(cnIdx).getDestEvent().getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) && (!cnData.getConnection(cnIdx).getDestEvent().getEventTimeline().isShown()))){
					endsShown = false;
				}
				//endsShown means both ends not hidden
				String[] cnTags = cnData.getConnection(cnIdx).getTags().getTagsAsArray();
				boolean filterShown = filterTags(cnTags);
				// and for conn to be displayed
				// both ends not hidden, filterShown, not hideConnections -
				cnData.getConnection(cnIdx).setShown(endsShown && filterShown);
			}
		} // end for connections
		// loop all ROWS
		RowData rowData = ourGUI.getRowData();
		for(int currentRowIdx = 0; currentRowIdx < rowData.getSize(); currentRowIdx++){
			Row currentRow = rowData.getRowByIndex(currentRowIdx);
			// Clearing the name bounds of a hidden row keeps its old name area from being used
			// while it is not drawn.
			if(hideEmptyRows.isSelected() && currentRow.isRowFilteredEmpty()){
				currentRow.setShown(false);
				currentRow.setNameBounds(null);
			}
			else
				currentRow.setShown(true);
		}
	} // end doFilter()
	
	public boolean isFilterOn(){
		return filterOn;
	}
	/**
	 * The status shows the loaded filter's name only while the filter is on. Callers that clear
	 * the loaded name do so before turning the filter on or off.
	 */
	public void setFilterOn(boolean f){
		filterOn = f;
		
		if(f)
			ourGUI.setFilterStatus(currentLoadedName);
		else
			ourGUI.setFilterStatus(null);
	} // end setFilterOn
	public boolean isHideConnections(){
		return hideConnections.isSelected();
	}
	public boolean isHideCnNames(){
		return hideCnNames.isSelected();
	}
	public boolean isHideEmptyRows() {
	    return hideEmptyRows.isSelected();
    }

	public Filter getActiveFilter(){
		return currentFilter;
	}
	public void savedFilterChanged(){
		changedLabel.setText(changedText);
		ourGUI.setFileSaved(false);
		buttonSave.setEnabled(true);
	} // end savedFilterChanged
	
}
