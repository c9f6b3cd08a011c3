package dordaNex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class TagList {
	
	// attributes
	
	private ArrayList<String> tags;
	
	// constructor
	
	public TagList() {
		tags = new ArrayList<>();
	}
		
	// functions
	
	// is the list empty?
	public boolean isEmpty() {
		// A single empty tag counts as empty, matching the one-element result of splitting "".
		if (tags.isEmpty() || (tags.size() == 1 && tags.get(0).equals(""))) {
			return true;
		}
		return false;
	}
	
	// get the tag list
	public ArrayList<String> getList() {
		return tags;
	}
	
	// get tag by index
	public String getTagByIndex(int i) {
		return tags.get(i);
	}
	
	// get tag by name
	public int getIndexOfTag(String t) {
		return tags.indexOf(t);
	}
	
	// see if a tag exists
	public boolean tagExists(String t) {
		return tags.contains(t);
	}
	
	// replace a tag
	public void replaceTag(int i, String t) {
		tags.set(i, t);
	}
	
	// add a tag
	public void addTag(String t) {
		// The duplicate check and the stored tag both use the trimmed text.
		if (!tagExists(t.trim())) {
			tags.add(t.trim());
		}
	}	

	// remove a tag by name
	public void removeTagByName(String t) {
		tags.remove(t);
	}
	
	// remove multiple tags
	public void removeMultipleTags(List<String> targets) {
		tags.removeAll(targets);
	}

	// return the size
	public int getSize() {
		return tags.size();
	}
	
	// initialise the list (used to clear the list, but also to set up the initial empty state)
	public void initialiseList() {
		tags.clear();
	}
	
	// sort the list
	public void sortTags() {
		// A null comparator sorts by natural String order, which is case-sensitive ("B" before
		// "a").
		tags.sort(null); // sort the list
	}
	
	// get the list of tags as a string
	public String getTagsAsString() {
		// Empty list gives ""; ["a","b"] gives "a b".
		String tmp = "";

		// stick all the tags into one string separated by single spaces
		for (int i=0; i<tags.size(); i++) {
			tmp += tags.get(i) + " "; // from the array list staring at 0
		}

		tmp = removeLastSpace(tmp); // and remove the last space added, so we don't split incorrectly later

		return tmp;
	}

	// remove the last space in a string
	
	private String removeLastSpace(String str) {
		String result = "";
		if((str != null) && (str.length() > 0) && (str.charAt(str.length() - 1) == ' ')){
			result = str.substring(0, str.length() - 1); // cut off last character
		}
		return result;
	}
	
	// return the tags as an array
	
	public String[] getTagsAsArray() {
		String[] tmp = new String[tags.size()];

		for (int i=0; i<tags.size(); i++) {
			tmp[i] = tags.get(i);
		}

		return tmp;
	}
	
	// assign the contents of a string (separated by spaces and parsed out) as the tag list
	public void setTagListFromString(String s) {
		if (!s.equals("")) {
			// Splits on single spaces, so "a  b" gives ["a","","b"]; a null argument throws.
			tags = new ArrayList<>(Arrays.asList(s.split(" ")));
		} else {
			tags = new ArrayList<>();
		}
	}
	
	// copy the tags out to a new list
	public TagList getCopyOfTags() {
		TagList dest = new TagList();
		if (tags!=null) {
			for (int i=0; i<tags.size(); i++) {
				// Copies via addTag, so the copy holds trimmed tags with duplicates dropped.
				dest.addTag(tags.get(i)); // copy
			}
		} else {
			return dest;
		}

		return dest;
	}

}
