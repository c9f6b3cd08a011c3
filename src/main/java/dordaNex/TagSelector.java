package dordaNex;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.text.Position;

/* Panel for choosing the tags attached to an object, optionally also allowing tags to be
 * defined, deleted and renamed.
 */

class TagSelector extends JPanel {
	
	public enum AllowDefine {
		DEFINE,
		NO_DEFINE
    }
	
    private static final long serialVersionUID = 1L;
	
    private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
    private FlowLayout flowLayoutRight = new FlowLayout(FlowLayout.RIGHT);
    private JPanel ourFrame;
    private CDgui ourGUI;
    
    private JButton addTagButton = new JButton("<");
    private JButton remTagButton = new JButton(">");
    private JButton defineTagButton = new JButton("Define");
    private JButton deleteTagButton = new JButton("Delete");
    private JButton renameTagButton = new JButton("Rename");
    private String tagKeySequence = "";
    
    private JList<String> newTagsField;
    private JList<String> availableTagsField;
    private JScrollPane availableScroll;
    private TagList masterList;
    private TagList availableList;
    private TagList newTagsList;
    private JScrollPane newTagsScroll;
    
    private JTextField defineTagField = new JTextField(18);
    
    //lower case letters (unicode aware), digits and underscore
    private String allowedTags = "[\\p{Ll}0-9_]*";
    
    /*
     * Constructor for tag panel, taking current tags and a flag saying whether tags may be defined here.
     */
    TagSelector(CDgui mainGUI, 
    		    TagList newTagsIn,
    		    AllowDefine allowDefine) {
    	
        this.ourGUI = mainGUI;
        // The anonymous listeners below use ourFrame because inside them "this" means the
        // listener, not this panel.
        this.ourFrame = this;
        
        newTagsList = newTagsIn;
    	if (newTagsList == null){
    		newTagsList = new TagList();
    	}
    		
        //get the current master list (global tag list)
        masterList  = ourGUI.getMasterTags();
        
        // Create the list of tags currently used by the object
        newTagsScroll = new JScrollPane();
        newTagsScroll.setPreferredSize(new Dimension(200,80));
        // This placeholder is replaced straight away by updateNewTags below.
        String[] emptyNew = { "Empty" };
        newTagsField = new JList<String>(emptyNew);
        newTagsField.setLayoutOrientation(JList.VERTICAL);
        newTagsField.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); // allow multiple choices
        newTagsScroll.setViewportView(newTagsField);
        // This must run before updateAvailableTags, because the available list is built as the
        // master list minus the tags in newTagsList. It also needs ourFrame and newTagsScroll, which
        // are already set above.
        updateNewTags(newTagsList);
        
        //mouse listener to remove a tag if it is double clicked  
        newTagsField.addMouseListener(new MouseAdapter() { 
	       	 public void mouseClicked(MouseEvent me) { 
	       		 // Clearing the other list keeps any action working on one list at a time. Rename
	       		 // reads the available list first and uses the "Use" list only when the available
	       		 // list has no selection.
	       		 availableTagsField.clearSelection(); // remove any existing selection in the other box to ensure no mixing
	       		 if (me.getClickCount() == 2) { // if the mouse was double clicked
	       			 String tag = newTagsField.getSelectedValue();
	       			 if (tag != null){  //ensure the double click was not in an empty side of list
		       			availableList.addTag(tag);
		       			availableList.sortTags();
		       			availableTagsField.setListData(availableList.getTagsAsArray());
		       			newTagsList.removeTagByName(tag);
		       			newTagsField.setListData(newTagsList.getTagsAsArray());
		       			// Only panels without define controls tell the filter editor that the
		       			// saved filter changed.
		       			if (!allowDefine.equals(AllowDefine.DEFINE)) {
		       				ourGUI.getFilterEditor().savedFilterChanged(); // let filter edits know that something changed
		       			}
	       			 }
	       		 }
	       		 //disable define and delete buttons
	       		 if (!newTagsField.isSelectionEmpty()) {
	       			// Delete only acts on the available list, so a selection in the "Use" list
	       			// turns it off.
	       			deleteTagButton.setEnabled(false);
	       		 }
	       		 defineTagButton.setEnabled(false);
	       		 if (newTagsField.getSelectedIndices().length == 1) { //only rename if one selected
	       			renameTagButton.setEnabled(true);
	       		 }
	       		 updateAddRemButtons();
	 		 	 ourFrame.revalidate();
	 		 	 ourFrame.repaint();
	       	 }
        });
        
		// Both lists share this reset action and the single tagKeySequence field, so keys typed in
		// either list extend the same search string.
		ActionListener resetTagSearch = new ActionListener() { // resets the search term for the keyboard tag searching
			public void actionPerformed(ActionEvent e) {
				tagKeySequence = "";
			}
		};
		// This is a one-shot timer of 1000 ms. Each accepted key restarts it, so keys typed less
		// than a second apart build one search string, such as "a" then "ab". A pause longer than
		// a second starts a new search.
		Timer searchResetTimerNew = new Timer(1000, resetTagSearch); // one shot timer based on the above action listener

		// Allow keyboard matching for quick selection of relevant tags
		newTagsField.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				if (newTagsField.getModel().getSize() > 0) { //check that the list has some contents before looking to search
					int id = e.getID();
					char c = e.getKeyChar();
					String key = String.valueOf(c).toLowerCase();
					// Only ASCII letters, digits and underscore extend the search, but defined
					// tags may contain any lower case letter that allowedTags accepts.
					if ((id == KeyEvent.KEY_TYPED) && (key.matches("[a-z]|[0-9]|_"))) { //check that the key pressed is a letter or number or underscore
						searchResetTimerNew.restart(); // reset the timer
						tagKeySequence += key; // add the letter to the end of the search string
						// Tags are stored with a leading '#', so the typed sequence gets one
						// prepended before the prefix match. getNextMatch returns -1 when no tag
						// starts with the sequence.
						int idx = newTagsField.getNextMatch("#" + tagKeySequence, 0,Position.Bias.Forward); // find a match for the search string, tag has a leading hash
						newTagsField.setSelectedIndex(idx); // select the tag in the list and make sure it is visible
						newTagsField.ensureIndexIsVisible(idx);
					}
					//disable define and delete buttons
					if (!newTagsField.isSelectionEmpty()) {
						deleteTagButton.setEnabled(false);
					}
					defineTagButton.setEnabled(false);
					if (newTagsField.getSelectedIndices().length == 1) { //only rename if one selected
						renameTagButton.setEnabled(true);
					}
				}
			}
		});
		// Repeats are switched off before any key can start the timer, so it always fires once.
		searchResetTimerNew.setRepeats(false);    
        
        // Create the "Use" label
        JLabel newLabel = new JLabel("Use");
        
        Box newPanel = Box.createVerticalBox();
        newPanel.add(newLabel);
        newPanel.add(newTagsScroll);
        
        // Create the list of tags available for selection by the object
        availableScroll = new JScrollPane();
        availableScroll.setPreferredSize(new Dimension(200,80));
        String[] emptyAvail = { "Empty" };
        availableTagsField = new JList<String>(emptyAvail);
        availableTagsField.setLayoutOrientation(JList.VERTICAL);
        availableTagsField.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); // allow multiple choices
        availableScroll.setViewportView(availableTagsField);
        updateAvailableTags();
        
        //mouse listener to add a tag if it is double clicked  
        availableTagsField.addMouseListener(new MouseAdapter() { 
	       	 public void mouseClicked(MouseEvent me) { 
	       		newTagsField.clearSelection();
	       		 if (me.getClickCount() == 2) { // if the mouse was double clicked
	       			 String tag = availableTagsField.getSelectedValue();
	       			 if (tag != null){  //ensure the double click was not in an empty side of list
		       			newTagsList.addTag(tag);
		       			newTagsList.sortTags();
		       			newTagsField.setListData(newTagsList.getTagsAsArray());
		       			availableList.removeTagByName(tag);
		       			availableTagsField.setListData(availableList.getTagsAsArray());
		       			if (!allowDefine.equals(AllowDefine.DEFINE)) {
		       				ourGUI.getFilterEditor().savedFilterChanged(); // let filter edits know that something changed
		       			}
	       			 }
	       		 }
	       		 //enable delete button if anything is selected and disable define
	       		 deleteTagButton.setEnabled(!availableTagsField.isSelectionEmpty());
	       		 defineTagButton.setEnabled(false);
	       		 if (availableTagsField.getSelectedIndices().length == 1) { //only rename if one selected
	       			renameTagButton.setEnabled(true);
	       		 }
	       		 updateAddRemButtons();
	 		 	 ourFrame.revalidate();
	 		 	 ourFrame.repaint();
	       	 }
        });
        
		Timer searchResetTimerAv = new Timer(1000, resetTagSearch);
		// Allow keyboard matching for quick selection of relevant tags
		availableTagsField.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				if (availableTagsField.getModel().getSize() > 0) { //check that the list has some contents before looking to search
					int id = e.getID();
					char c = e.getKeyChar();
					String key = String.valueOf(c).toLowerCase();
					if ((id == KeyEvent.KEY_TYPED) && (key.matches("[a-z]|[0-9]|_"))) { //check that the key pressed is a letter or number or underscore
						searchResetTimerAv.restart(); // reset the timer
						tagKeySequence += key; // add the letter to the end of the search string
						int idx = availableTagsField.getNextMatch("#" + tagKeySequence, 0, Position.Bias.Forward); // find a match for the search string, tag has a leading hash
						availableTagsField.setSelectedIndex(idx); // select the tag in the list and make sure it is visible
						availableTagsField.ensureIndexIsVisible(idx);
					}
					//enable delete button and disable define
					deleteTagButton.setEnabled(!availableTagsField.isSelectionEmpty());
					defineTagButton.setEnabled(false);
					if (availableTagsField.getSelectedIndices().length == 1) { //only rename if one selected
						renameTagButton.setEnabled(true);
					}
				}
			}
		});
		searchResetTimerAv.setRepeats(false);

        // Create the "Available" label
        JLabel availableLabel = new JLabel("Available");
        
        Box availablePanel = Box.createVerticalBox();
        availablePanel.add(availableLabel);
        availablePanel.add(availableScroll);
        
        Box tagButtonsBox = Box.createVerticalBox();
        
        addTagButton.setToolTipText("Add the selected tags from the available list (right)");
        tagButtonsBox.add(addTagButton);
        addTagButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
         		List<String> selectedTags = availableTagsField.getSelectedValuesList();
         		for (String tag:selectedTags){
         			newTagsList.addTag(tag);
         			newTagsList.sortTags();
         			newTagsField.setListData(newTagsList.getTagsAsArray());
         			availableList.removeTagByName(tag);
         			availableTagsField.setListData(availableList.getTagsAsArray());
         			if (!allowDefine.equals(AllowDefine.DEFINE)) {
         				ourGUI.getFilterEditor().savedFilterChanged(); // let filter edits know that something changed
         			}
         		}
         		updateAddRemButtons();
 		 		ourFrame.revalidate();
 		 		ourFrame.repaint();
			}
        });
        
        remTagButton.setToolTipText("Remove selected tags from the new tags list (left)");
        tagButtonsBox.add(remTagButton);
        remTagButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
         		List<String> selectedTags = newTagsField.getSelectedValuesList();
         		for (String tag:selectedTags){
         			availableList.addTag(tag);
         			availableList.sortTags();
         			availableTagsField.setListData(availableList.getTagsAsArray());
         			newTagsList.removeTagByName(tag);
         			newTagsField.setListData(newTagsList.getTagsAsArray());
         			if (!allowDefine.equals(AllowDefine.DEFINE)) {
         				ourGUI.getFilterEditor().savedFilterChanged(); // let filter edits know that something changed
         			}
         		}
         		updateAddRemButtons();
 		 		ourFrame.revalidate();
 		 		ourFrame.repaint();			
 		 	}
        });
        
        //Tag definition options
		JPanel definePanel = new JPanel(flowLayoutLeft);
		// The define, delete and rename controls are only wired and shown in DEFINE mode. In
		// NO_DEFINE mode those buttons exist but never appear.
		if (allowDefine.equals(AllowDefine.DEFINE)) {
			defineTagField.setToolTipText("Enter new tag, starting with #");
			defineTagField.setText("#");
			defineTagButton.setEnabled(false);
			// Focusing the text field clears both list selections, so Define is the only action
			// left enabled.
			defineTagField.addFocusListener(new FocusListener() {
			    public void focusGained(FocusEvent e) {
			    	defineTagButton.setEnabled(true);
				    deleteTagButton.setEnabled(false);
				    renameTagButton.setEnabled(false);
				    newTagsField.clearSelection();
				    availableTagsField.clearSelection();
				    updateAddRemButtons();
			    }
			    public void focusLost(FocusEvent e) {
                    //do nothing
			    }
			});
			definePanel.add(defineTagField);
	
			defineTagButton.setToolTipText("Define a new tag");
			defineTagButton.setEnabled(false);
			definePanel.add(defineTagButton);
	
			deleteTagButton.setToolTipText("Delete selected tag from available list");
			deleteTagButton.setEnabled(false);
			definePanel.add(deleteTagButton);
			
			definePanel.add(renameTagButton);
		
			defineTagButton.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			    	// An empty field has to be caught here, because substring(0, 1) below throws
			    	// on an empty string.
			    	if ((defineTagField.getText().isEmpty()) || (defineTagField.getText() == "")) {
			    		return;
			    	}
			    	if (!defineTagField.getText().substring(0, 1).equals("#")) {
			    		JOptionPane.showMessageDialog(ourFrame, "Tag Selector: tag must start with #");
			    		return;
			    	}
			    	// A length below 2 rejects a bare "#". This check is needed because
			    	// allowedTags ends in '*' and so matches an empty remainder. Spaces fail the
			    	// pattern, which stops several tags being entered at once.
			    	if ((defineTagField.getText().length()<2) || !defineTagField.getText().substring(1).matches(allowedTags)) {
			    		JOptionPane.showMessageDialog(ourFrame, "Tag Selector: tag may only contain lower case letters and numbers and underline and only one tag can be defined at a "+
			    				"a time");
			    		return;
			    	}
			        // Names are checked against the master list, so a tag cannot be defined twice
			        // even when it is not shown in either list here.
			        if (masterList.tagExists(defineTagField.getText())) {
			    		JOptionPane.showMessageDialog(ourFrame, "Tag Selector: tag already exists");
			    		return;
			        }
		    		//Add the new tag to the master list and to the tags in use
		    		masterList.addTag(defineTagField.getText());
		    		masterList.sortTags();
		    		newTagsList.addTag(defineTagField.getText());
		    		newTagsList.sortTags();
 		    		newTagsField.setListData(newTagsList.getTagsAsArray());
			    	updateAddRemButtons();
	 		 	 	ourFrame.revalidate();
	 		 	 	ourFrame.repaint();
			    }
			});

			deleteTagButton.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			    	String tagUsage = "";
					EventData ed = ourGUI.getInput().getEventData();
					ConnectionData cd = ourGUI.getInput().getConnections();
					SavedFilterData fd = ourGUI.getSavedFilterData();
					// Every selected tag is checked against all events, connections and saved
					// filter stages. If any tag is in use anywhere, nothing is deleted and the
					// dialog lists each use.
					for (String tag:availableTagsField.getSelectedValuesList()){
						//find out if the tag is in use in any event, connection, or saved filter
						for (int i=0;i<ed.getTotalNumberOfEvents();i++) {
							if ((ed.getEventByIndex(i).getTags() != null) && (ed.getEventByIndex(i).getTags().tagExists(tag))) {
								tagUsage += (tag + " from event " + ed.getEventByIndex(i).getName() + "\n");
							}
						}
						for (int i = 0; i < cd.getNumberOfConnections(); i++) {
							if ((cd.getConnection(i).getTags() != null) && (cd.getConnection(i).getTags().tagExists(tag))) {
								tagUsage += (tag + " from connection " + (cd.getConnection(i).getName()) + "\n");
							}
						}
						for (int i = 0; i < fd.getNumFilters(); i++) {
							for (int j=0;j<fd.getSavedFilterByIndex(i).getNumFilterStages();j++) {
								if ((fd.getSavedFilterByIndex(i).getFilterStageSaved(j).getTags() != null) && 
										(fd.getSavedFilterByIndex(i).getFilterStageSaved(j).getTags().tagExists(tag))) {
									tagUsage += (tag + " filter " + (fd.getSavedFilterByIndex(i).getName()) + "\n");
								}
							}	
						}
					}
		    		if (!tagUsage.equals("")) {
			    		JOptionPane.showMessageDialog(ourFrame, "Tag Selector: the tags cannot be deleted until removed from\n" + tagUsage);
			    		return;
		    		}
					masterList.removeMultipleTags(availableTagsField.getSelectedValuesList());
		    		masterList.sortTags();
		    		// The available list is rebuilt from the master list after the delete.
		    		updateAvailableTags();
					newTagsList.removeMultipleTags(availableTagsField.getSelectedValuesList());
		    		newTagsList.sortTags();
		    		newTagsField.setListData(newTagsList.getTagsAsArray());
			    	ourFrame.revalidate();
	 		 	 	ourFrame.repaint();
			    }
			});

			renameTagButton.setToolTipText("Opens a dialogue to rename the selected tag in either list");
			renameTagButton.setEnabled(false);
			renameTagButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//rename the tag
				List<String> selectedTags = availableTagsField.getSelectedValuesList();
				// With nothing selected in the available list, rename falls back to the "Use"
				// list.
				if (selectedTags.size() == 0) {
					selectedTags = newTagsField.getSelectedValuesList(); //see if new tag list
				}
				if (selectedTags.size()!=1) {
					JOptionPane.showMessageDialog(ourFrame, "Tag Selector: Select only one tag from either list for rename.");
					return;
				}
				String oldTag = selectedTags.get(0);
				TagRename renameDialogue= new TagRename(ourFrame, oldTag);
				String result = renameDialogue.getResult();
				// TagRename reports a cancelled dialog with the literal string "Cancel".
				if (result.equals("Cancel")) {
					return;
				}
				if ((result.isEmpty()) || (result == "")){
					JOptionPane.showMessageDialog(ourFrame, "Tag Selector: New tag name was empty");
					return;
				}
				//check for valid name
				if (!result.substring(0, 1).equals("#")) {
					JOptionPane.showMessageDialog(ourFrame, "Tag Selector: tag must start with #");
					return;
				}
				if ((result.length()<2) || !result.substring(1).matches(allowedTags)) {
					JOptionPane.showMessageDialog(ourFrame, "Tag Selector: tag may only contain lower case letters and numbers and underline  and only one tag can be defined at a "+
							"a time");
					return;
				}
				// This check also rejects renaming a tag to its current name, since that name is
				// still in the master list.
				if (masterList.tagExists(result)) {
					JOptionPane.showMessageDialog(ourFrame, "Tag Selector: A tag with the new name already exists");
					return;
				}
				//go through each object looking for this tag and rename
				int index;
				EventData ed = ourGUI.getInput().getEventData();
				ConnectionData cd = ourGUI.getInput().getConnections();
				SavedFilterData fd = ourGUI.getSavedFilterData();
				// The rename is applied to stored events, connections and saved filter stages so
				// no object keeps the old name. An open editor's panel is updated too, so it does
				// not show or save the old name.
				for (int i=0;i<ed.getTotalNumberOfEvents();i++) {
					 if (ed.getEventByIndex(i).getTags() != null) {
						 index = ed.getEventByIndex(i).getTags().getIndexOfTag(oldTag);
						 if (index != -1) {
							 Event ourEv = ed.getEventByIndex(i);
							 ourEv.getTags().replaceTag(index, result);
							 if (ourEv.getEditor() != null) { // if the event dialogue is open as this is done
								TagSelector ourTS = ourEv.getEditor().getTagsPanel();
								ourTS.replaceNewTag(oldTag, result);
							 }
						 }
					 }
				}
				for (int i=0;i<cd.getNumberOfConnections();i++) {
					 if (cd.getConnection(i).getTags() != null) {
						 index = cd.getConnection(i).getTags().getIndexOfTag(oldTag);
						 if (index != -1) {
							 Connection ourCn = cd.getConnection(i);
							 ourCn.getTags().replaceTag(index, result);
							 if (ourCn.getEditor() != null) { // if the connection dialogue is open as this is done
								TagSelector ourTS = ourCn.getEditor().getTagsPanel();
								ourTS.replaceNewTag(oldTag, result);
							 }
						 }
					 }
				}
				for (int i=0;i<fd.getNumFilters();i++) {
					for (int j=0;j<fd.getSavedFilterByIndex(i).getNumFilterStages();j++) {
						if (fd.getSavedFilterByIndex(i).getFilterStageSaved(j).getTags() != null) {
							index = fd.getSavedFilterByIndex(i).getFilterStageSaved(j).getTags().getIndexOfTag(oldTag);
							if (index != -1) {
								fd.getSavedFilterByIndex(i).getFilterStageSaved(j).getTags().replaceTag(index, result);
							}
						}
					}
				}
				//finally change the names in the tag lists here 
				replaceNewTag(oldTag, result);
				masterList.removeTagByName(oldTag);
				masterList.addTag(result);
				masterList.sortTags();
	    		updateAvailableTags();
				ourGUI.setFileSaved(false);
				//and in any open filter
				FilterEditor ourFilterEditor = ourGUI.getFilterEditor();
				//Get the active filter and update the tags panel of each filter stage
				Filter activeFilter = ourFilterEditor.getActiveFilter(); 
				// Each stage of the active filter gets the new name in its own tag list. Its
				// selector is then reloaded from that list through updateNewTags.
				for (int i=0;i<activeFilter.getNumFilterStages();i++){
					ActiveFilterStage stage = activeFilter.getFilterStageActive(i);
					TagList stageTags = stage.getTags();
					// getIndexOfTag returns -1 when the tag is absent, so presence is checked first
					// before replaceTag is given an index.
					if (stageTags.tagExists(oldTag)) {
						index = stageTags.getIndexOfTag(oldTag);
						stageTags.replaceTag(index, result);
					}
					stage.getFilterStageEditor().getTagSelector().updateNewTags(stageTags);
				}
		 		ourFilterEditor.revalidate();
    		 	ourFilterEditor.repaint();
			}
			});
		}
		
		JPanel tagsPanel = new JPanel(flowLayoutLeft);
		tagsPanel.add(newPanel);
		tagsPanel.add(tagButtonsBox);
		tagsPanel.add(availablePanel);
		
		JPanel mainButtonsPanel = new JPanel(flowLayoutRight);		

		Box tagsMainPanel = Box.createVerticalBox();
		tagsMainPanel.add(tagsPanel);
		// The define row is added only in DEFINE mode, matching the listeners wired above.
		if (allowDefine.equals(AllowDefine.DEFINE)) {
	        tagsMainPanel.add(definePanel);
		}
		tagsMainPanel.add(mainButtonsPanel);
        
        add(tagsMainPanel);
    }
    
    //function to replace the old tag with the new tag in the new tag list.
    private void replaceNewTag(String oldTag, String newTag) {
		// This does nothing when the object does not use oldTag. When it does, the new name is
		// sorted into place rather than taking the old position.
		if (newTagsList.tagExists(oldTag)) { //if the object has this tag in use
			newTagsList.removeTagByName(oldTag);
			newTagsList.addTag(newTag);
			newTagsList.sortTags();
			newTagsField.setListData(newTagsList.getTagsAsArray());
		}
    }
    
    //updates the new tag list and displays the current set of tags used by this object
    private void updateNewTags(TagList currentTags) {

    	// The list passed to the constructor is replaced here by whatever getCopyOfTags returns,
    	// so all later edits in this panel go to that list, and callers read them back through
    	// getNewTagList.
    	newTagsList = currentTags.getCopyOfTags();
		String[] tagArray = currentTags.getTagsAsArray();

		newTagsField.setListData(tagArray);
        newTagsScroll.setViewportView(newTagsField);

 		ourFrame.revalidate();
 		ourFrame.repaint();
    }
    
    //updates the buttons that add and remove tags from this object
    private void updateAddRemButtons() {
		// The add and remove buttons follow whether each list has any contents, not what is
		// selected in it.
		if (newTagsList.isEmpty()) {
			remTagButton.setEnabled(false);
		}
		else {
			remTagButton.setEnabled(true);
		}
		if (availableList.isEmpty()) {
			addTagButton.setEnabled(false);
		}
		else {
			addTagButton.setEnabled(true);
		}
    }
    
    // if the tags in the global list have been updated, reset the available tags list
    public void updateAvailableTags() {
    	availableList = ourGUI.getMasterTags().getCopyOfTags();
		// The available tags are the master tags minus those already in use. For example, master
		// {#a, #b, #c} with #b in use leaves {#a, #c}.
		for (int i = 0; i < newTagsList.getList().size(); i++) { // remove the tags already in use from the list to select from
			availableList.removeTagByName(newTagsList.getTagByIndex(i));
		}
		availableList.sortTags();
		String[] availableArray = availableList.getTagsAsArray();
		availableTagsField.setListData(availableArray);
		availableScroll.setViewportView(availableTagsField);
	 	ourFrame.revalidate();
	 	ourFrame.repaint();
    }
    
    /**
     * This returns the working list that holds every add, remove and rename made in this panel.
     */
    public TagList getNewTagList() {
    	return newTagsList;
    }
}
