package dordaNex;

/**
 * Subclass of FilterStage for filter stages that also hold a list of tags
 */
class SavedFilterStage extends FilterStage{
	
	/**
	 * Holds the TagList given by the caller as the same object; it is not copied.
	 */
	private TagList tags;
	
	public SavedFilterStage(FilterEditor.Logic logicIn, FilterEditor.Operation opIn, TagList tagsIn){
		super(logicIn, opIn);
		tags = tagsIn;
	}
	
	public TagList getTags(){
		return tags;
	}
	
	public void setTags(TagList tagsIn){
		tags = tagsIn;
	}

}
