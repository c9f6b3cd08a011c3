package dordaNex;

import javax.swing.JPanel;

/**
 * A filter stage that owns its own FilterStageEditor and keeps that editor's logic and operation
 * buttons matched to the stage's values.
 */
class ActiveFilterStage extends FilterStage {
	private FilterStageEditor myEditor;

	//constructor
	public ActiveFilterStage(CDgui mainGUI, FilterEditor.Logic logicIn, FilterEditor.Operation opIn, TagList tagsIn, FilterStageEditor.StageEditorListener sel) {
		super(logicIn, opIn); //loads values into operation and logic
		myEditor = new FilterStageEditor(mainGUI,tagsIn,sel);
		// This must come after the editor is created, because updateLogicButtons reads every
		// button through myEditor.
		updateLogicButtons();
		
	}
	
	public FilterStageEditor getFilterStageEditor(){
		return myEditor;
	}
	
	public JPanel getFilterStageEditorPanel (){
		// The tag list is refreshed on every call, so each fetch of the panel shows the tags as
		// they are now.
		myEditor.getTagSelector().updateAvailableTags(); //updates the available tag list
		return myEditor.getStageEditorPanel();
	}
	
	public TagList getTags(){
		return myEditor.getTagSelector().getNewTagList();
	}

	/*
	 * Update this stage's editor: the Logic AND, OR radio buttons and the Operation ALL, ANY, NONE radio buttons
	 * are set from the stage's logic and operation.
	 * 
	 * When there is no logic, the AND and OR buttons are deselected and hidden.
	 */
	public void updateLogicButtons ( ){
		//The logic buttons start out visible and are hidden below only when there is no logic
		myEditor.getAndButton().setVisible(true);
    	// Visibility is restored first so that a stage that had no logic before, and now has one,
    	// shows its buttons again.
    	myEditor.getOrButton().setVisible(true);
		
		// The logic must not be null, because equals is called on it.
		if (super.getLogic().equals(FilterEditor.Logic.AND))
			myEditor.getAndButton().setSelected(true);
		
		else if (super.getLogic().equals(FilterEditor.Logic.OR))
			myEditor.getOrButton().setSelected(true);
		
		else{ //no logic selected: deselect and hide the logic buttons
			myEditor.getAndButton().setSelected(false);
	    	myEditor.getAndButton().setVisible(false);
	    	myEditor.getOrButton().setSelected(false);
	    	myEditor.getOrButton().setVisible(false);
		}
			
		//if the Operation has been set, update the buttons
		if (super.getOperation().equals(FilterEditor.Operation.ALL))
		   	myEditor.getAllButton().setSelected(true);

		 else if (super.getOperation().equals(FilterEditor.Operation.ANY))
		   	myEditor.getAnyButton().setSelected(true);
		 
		 else if (super.getOperation().equals(FilterEditor.Operation.NONE))
		    myEditor.getNoneButton().setSelected(true);
		 
	   
	}
		
	
	
}
