package dordaNex;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * SavedFilterData class which stores saved filters for later use.
 */

class SavedFilterData {
	
	private ArrayList<Filter> filters;
	
	/**
	 * Sorts filters alphabetically by name, ignoring case.
	 */
	private class NameSorter implements Comparator<Filter> {
		/**
		 * Case is ignored, so "alpha" and "Alpha" compare equal and keep their relative order
		 * under the stable sort.
		 */
		public int compare(Filter o1, Filter o2) {
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	}
	
	//==================PUBLIC METHODS===============================
	
	/**
	 * Constructor.<br>
	 * Initialises the array which contains the saved filters.
	 */
	public SavedFilterData (){
		filters = new ArrayList<Filter>();
	}
	
	/**
	 * Returns the number of saved filters.
	 * @return
	 */
	public int getNumFilters (){
		return filters.size();
	}
	
	/**
	 * Add a saved filter to the saved filter list.
	 * @param f the saved filter that we're adding.
	 */
	public void addSavedFilter(Filter f) {
		// Names are not checked for duplicates; lookups by name find the first match.
		filters.add(f);
	}
	
	/**
	 * Replaces a saved filter, by removing one with the same name as the input and then adding the input.
	 * @param repFilter
	 */
	public void replaceSavedFilter(Filter repFilter) {
		String name = repFilter.getName();
		this.removeSavedFilterByName(name);
		// Removes only the first filter with this name and appends the new one at the end;
		// sortFilters restores name order.
		filters.add(repFilter);
	}
	
	/**
	 * Get a saved filter at the given index.
	 * @param idx
	 * @return
	 */
	public Filter getSavedFilterByIndex(int idx) {
		return filters.get(idx);
	}
	
	/**
	 * Get a saved filter with a particular name, or null if there is none
	 * @param name
	 * @return
	 */
	public Filter getSavedFilterByName(String name) {
		for (Filter filter : filters) {
			// Exact, case-sensitive match, unlike the sort order.
			if (filter.getName().equals(name)) {
				return filter;
			}
		}
		return null;
	}
	
	/** 
	 * Sorts the filters
	 */
	public void sortFilters(){
		if(filters!=null && filters.size()!=0){
			filters.sort(new NameSorter());
		}
	}
	
	/**
	 * Returns an array of Strings with all of the names of the filters in it.
	 * @return
	 */
	public String[] getFilterNamesAsArray() {

		String[] tmp = new String[(filters.size())];
		
		for (int i = 0; i < filters.size(); i++) {
			tmp[i] = filters.get(i).getName();
		}
			
		return tmp;
	}

	/**
	 * Removes a saved filter with a particular name
	 * @param name
	 */
	public void removeSavedFilterByName(String name) {
		
		// If no filter has this name, this is null and remove leaves the list unchanged unless it
		// holds a null entry.
		Filter which = getSavedFilterByName(name);
		
		filters.remove(which);
	}
	
	public void clearFilterData() {
		filters.clear();
	}
	
}
