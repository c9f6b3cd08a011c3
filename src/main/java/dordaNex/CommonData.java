package dordaNex;

import java.util.ArrayList;

import org.json.JSONWriter;

/**
 * Shared metadata for events and connections: name, color, tags, description, links and shown
 * state. metaDataToJSON writes this metadata out.
 */
abstract class CommonData {
	enum EventType {TIMELINE_EVENT, GENERAL_EVENT, TIMELINE, UNTIMED};
	
	private String name;
	private String color;
	private TagList tags;
	private String description;
	
	private ArrayList<Link> links;
		
	/**
	 * This is null until a CommonEditor registers itself. The editor's Cancel sets it back to
	 * null.
	 */
	private CommonEditor editor;
	private boolean isShown;
	
	//The constructor to be called by all others
	CommonData (String name, String color){
		this.name = name;
		this.color = color;
		tags = new TagList();
		// New items start shown, with an empty description and no links, so none of these appear
		// in JSON until they are set.
		isShown=true;
		description = "";
		links = new ArrayList<>();

	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public TagList getTags() {
		return tags;
	}
	
	public void setTags (TagList t){
		tags = t;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<Link> getLinks() {
		return links;
	}

	public void setLinks(ArrayList<Link> linksIn) {
		this.links = linksIn;
	}

	public CommonEditor getEditor() {
		return editor;
	}

	public void setEditor(CommonEditor editor) {
		this.editor = editor;
	}

	public boolean isShown() {
		return isShown;
	}

	public void setShown(boolean s) {
		isShown = s;
	}

	/**
	 * Called when any event or connection is being written to a JSON file
	 * tag list is written out only if the list is not null
	 * Links list is written out only if the list is nonzero
	 * Description is written out only if description string length is nonzero
	 * 
	 * @param writer The open JSONWriter to be used
	 */
	public void metaDataToJSON(JSONWriter writer, CDgui mainGUI){
		// The writer must be inside an open object, because keys are written directly. tags is
		// null only after setTags(null).
		if (this.getTags()!= null)
			writer.key("tags").value(this.getTags().getTagsAsString());
		
		if ((links != null) && (links.size()>0)) {
			writer.key("links").array();
			for (int i=0; i< links.size(); i++){
				// Each link becomes an object with linkText and linkURL, in list order.
				writer.object().key("linkText").value(links.get(i).getText()).key("linkURL").value(links.get(i).getURL()).endObject();
			}
			writer.endArray();
		}
		
		if ((description != null) && (description.length()>0))
			writer.key("description").value(description);
	}
}
