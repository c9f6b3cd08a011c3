/*
 * Abstract base of every filter stage, holding the logic and operation that active and saved
 * stages share, both changeable through setters.
 */
package dordaNex;

abstract class FilterStage {
	private FilterEditor.Logic logic;
	private FilterEditor.Operation operation;

	FilterStage (FilterEditor.Logic logicIn, FilterEditor.Operation opIn) {
		logic     = logicIn;
		operation = opIn;
	}

	public FilterEditor.Logic getLogic() {
		return logic;
	}
	
	public void setLogic(FilterEditor.Logic logicIn) {
		logic = logicIn;
	}
	
	public FilterEditor.Operation getOperation() {
		return operation;
	}
	
	public void setOperation(FilterEditor.Operation opIn) {
		operation = opIn;
	}
}
