package dordaNex;

import javax.swing.JMenuItem;

/**
 * Menu item that remembers what the popup was opened on, for its action handler.
 */
class PopupMenuItem extends JMenuItem {

	//
	// Popup menu item for the popup menu displayed when
	// right clicking on an event, connection, segment or row
	//
	// Extended here so that the item can store other
	// information about what the menu corresponds to
	//
	//

	// SerialVersionUID is needed because of the parent class
	// but is otherwise redundant / inappropriate in this class
	private static final long serialVersionUID = 1L;

	// Enum type that stores what was clicked on initially
	public enum ClickedType {
		EVENT, CONNECTION, SEGMENT, ROW
	}

	// type field for clicked object
	private ClickedType type;

	// Object underlying the item clicked on
	private Event ev;
	/**
	 * Which of these are filled depends on the ClickedType passed by the caller.
	 */
	private Connection cn;
	private Segment seg;

	// row number
	private int row;

	// constructor
	PopupMenuItem(ClickedType typeIn, String text, Event evIn, Connection cnIn, Segment segIn, int rowIn) {
		super(text);
		// type
		this.type = typeIn;
		// objects
		this.ev = evIn;
		this.cn = cnIn;
		this.seg = segIn;
		// row
		this.row = rowIn;
	}

	// get attributes
	//
	public ClickedType getType() {
		return type;
	}

	public Event getEv() {
		return this.ev;
	}

	public Connection getCn() {
		return this.cn;
	}

	public Segment getSeg() {
		return this.seg;
	}

	public int getRow() {
		return this.row;
	}

}
