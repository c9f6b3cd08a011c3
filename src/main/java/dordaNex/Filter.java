/*
 * Holds a named filter made of five display flags, a description and an ordered list of stages,
 * each pairing a logic and an operation with tags. Stages are added in one of two forms. An
 * ActiveFilterStage is built with the GUI and a stage-editor listener, while a SavedFilterStage
 * carries only its values. Index-based getters reach stages by position, and toJSON writes the
 * flags and then every stage in list order.
 */
package dordaNex;

import java.util.ArrayList;

import org.json.JSONWriter;

class Filter {
	private String  name;
	private String  description;
	private boolean hideConnections;
	private boolean hideCnNames;
	private boolean hideEmptyRows;
	private boolean showNoTags;
	private boolean showTimelines;
	/**
	 * List order is stage order: inserting at an index or removing shifts the later stages, and
	 * toJSON writes each stage's position as its index.
	 */
	private ArrayList<FilterStage> stages = new ArrayList<FilterStage>();
	
	Filter() {
	}
	
	public void addStageActive(CDgui mainGUI, FilterEditor.Logic logicIn, FilterEditor.Operation opIn, TagList tagsIn, FilterStageEditor.StageEditorListener sel) {
		stages.add(new ActiveFilterStage(mainGUI, logicIn, opIn, tagsIn, sel));
	}

	public void addStageActive(int index, CDgui mainGUI, FilterEditor.Logic logicIn, FilterEditor.Operation opIn, TagList tagsIn, FilterStageEditor.StageEditorListener sel) {
		stages.add(index, new ActiveFilterStage(mainGUI, logicIn, opIn, tagsIn, sel));
	}

	public void addStageSaved(FilterEditor.Logic logicIn, FilterEditor.Operation opIn, TagList tagsIn) {
		stages.add(new SavedFilterStage(logicIn, opIn, tagsIn));
	}
	
	public void addStage(FilterStage stageIn) {
		stages.add(stageIn);
	}
	
	public void removeStage(int i) {
		stages.remove(i);
	}
	
	public int getNumFilterStages() {
		return stages.size();
	}

	public void clearStages() {
		stages.clear();
	}
	
	/**
	 * The cast throws ClassCastException if the stage at idx is a SavedFilterStage;
	 * getFilterStageSaved has the opposite requirement.
	 */
	public ActiveFilterStage getFilterStageActive(int idx) {
		return (ActiveFilterStage) stages.get(idx);
	}
	
	public SavedFilterStage getFilterStageSaved(int idx) {
		return (SavedFilterStage) stages.get(idx);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public FilterEditor.Operation getOperation(int idx) {
		return stages.get(idx).getOperation();
	}
	
	public FilterEditor.Logic getLogic(int idx) {
		return stages.get(idx).getLogic();
	}
	
	public boolean isShowNoTags() {
		return showNoTags;
	}

	public void setShowNoTags(boolean showNoTags) {
		this.showNoTags = showNoTags;
	}
	
	public boolean isShowTimelines() {
		return showTimelines;
	}

	public void setShowTimelines(boolean showTimelines) {
		this.showTimelines = showTimelines;
	}
	
	public boolean isHideConnections() {
		return hideConnections;
	}

	public void setHideConnections(boolean hideConnections) {
		this.hideConnections = hideConnections;
	}
	
	public boolean isHideCnNames() {
		return hideCnNames;
	}

	public void setHideCnNames(boolean hideCnNames) {
		this.hideCnNames = hideCnNames;
	}
	
	public boolean isHideEmptyRows() {
		return hideEmptyRows;
	}

	public void setHideEmptyRows(boolean hideEmptyRows) {
		this.hideEmptyRows = hideEmptyRows;
	}
	
	/**
	 * Writes one JSON object whose keys are spelled exactly as below and ends it with a stages
	 * array, so changing a key string changes the written format.
	 */
	public void toJSON(JSONWriter writer) {
		
		writer.object()
			.key("name").value(name)
			.key("showNoTags").value(isShowNoTags())
			.key("showTimelinsOfEvents").value(isShowTimelines())
			.key("hideConnections").value(isHideConnections())
			.key("hideConnectionNames").value(isHideCnNames())
			.key("hideEmptyRows").value(isHideEmptyRows())
			.key("description").value(description)
			.key("stages").array();
		
		// Each stage is read through getFilterStageSaved, so every stage must be a
		// SavedFilterStage at this point or the cast throws; with no stages an empty array is
		// written.
		for (int j = 0; j < getNumFilterStages(); j++) {
			writer.object()
				.key("index").value(j)
				.key("logic").value(getLogic(j))
				.key("operation").value(getOperation(j))
				.key("tags").value(getFilterStageSaved(j).getTags().getTagsAsString())
			.endObject();
		}
		writer.endArray().endObject();
	}
}
