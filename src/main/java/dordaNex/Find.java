/*
 * Builds a Swing window that searches events, timeline segments, connections and the two
 * introduction texts for a simple or regular-expression pattern, then lets the user jump to a hit.
 * Each search empties and refills foundList from the main GUI's input data and sorts it by the
 * column last clicked. It then adds the table rows in that same order, so a selected table row
 * index is also the foundList index that go() reads. go() moves the main view through ourGUI, can
 * open the item's editor, and hands the hit to the time panel for highlighting. A search runs on
 * the Search button, on Enter in the field, on a header click and whenever the window is
 * activated.
 */
package dordaNex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Closing only hides the frame, so one instance keeps its pattern, option states and sort column
 * between openings.
 */
class Find extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Main window, used to read the input data and intro texts, move the viewport, open editors
	 * and reach the time panel.
	 */
	private CDgui ourGUI;
	/**
	 * Reference to this frame for the anonymous listeners, where this would name the listener
	 * object instead.
	 */
	private JFrame findFrame;

	/**
	 * Compares the lowercased types from getType. List.sort is stable, so hits of equal type keep
	 * the order in which searchAction added them.
	 */
	private class TypeSorter implements Comparator<Found> {
		@Override
		public int compare(Found o1, Found o2) {
			return o1.getType().compareToIgnoreCase(o2.getType());
		}
	}

	/**
	 * Segment hits are named as segment text plus " (in timeline)", so they sort by their own text
	 * first.
	 */
	private class NameSorter implements Comparator<Found> {
		@Override
		public int compare(Found o1, Found o2) {
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	}

	/**
	 * Compares the found-in code strings, e.g. "C " sorts before "D ", and "N " sorts before "N T
	 * ".
	 */
	private class FoundInSorter implements Comparator<Found> {
		@Override
		public int compare(Found o1, Found o2) {
			return o1.getFoundIn().compareToIgnoreCase(o2.getFoundIn());
		}
	}

	private LineBorder contentBorder = new LineBorder(Color.lightGray, 3);
	private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
	private FlowLayout flowLayoutCenter = new FlowLayout(FlowLayout.CENTER);

	private JLabel findLabel = new JLabel("Find:");
	private JTextField findField = new JTextField(20);
	private JButton searchButton = new JButton("Search");
	private JRadioButton findSimple = new JRadioButton("Simple");
	private JRadioButton findRegEx = new JRadioButton("Regular Expression");
	private ButtonGroup findButtonGroup = new ButtonGroup();
	private JCheckBox caseBox = new JCheckBox("Case sensitive");
	private JCheckBox umlautBox = new JCheckBox("Umlauts");
	private JLabel whereLabel = new JLabel("Search in:");
	private JCheckBox whereNameBox = new JCheckBox("Name");
	private JCheckBox whereTagsBox = new JCheckBox("Tags");
	private JCheckBox whereDescBox = new JCheckBox("Description");
	private JCheckBox whereColorBox = new JCheckBox("Color");
	private JCheckBox whereCnSrcBox = new JCheckBox("Source");
	private JCheckBox whereCnDstBox = new JCheckBox("Destination");
	private JCheckBox openEditorBox = new JCheckBox("Open Editor");
	private JLabel connectionsLabel = new JLabel("Connections:");
	private JRadioButton cnSrcButton = new JRadioButton("Source");
	private JRadioButton cnDstButton = new JRadioButton("Destination");
	private JLabel cnOpenAtLabel = new JLabel("Open at:");
	private ButtonGroup cnButtonGroup = new ButtonGroup();

	private JLabel resultLabel = new JLabel("Results");
	private JLabel noResultLabel = new JLabel("None found");
	/**
	 * Replaced on every search; its order must match the table rows because go() indexes it with
	 * the selected row.
	 */
	private ArrayList<Found> foundList = new ArrayList<>();

	/**
	 * Column index set by a header click: 0 type, 1 name, 2 found in. It persists across searches
	 * so later reruns keep the chosen order.
	 */
	private int sortColumn = 0;
	private DefaultTableModel foundTableModel = null;
	private JTable foundTable = null;
	private JScrollPane foundScroll;
	/**
	 * Scratch values used inside searchAction's loops; they are reset for each event, connection
	 * and the intro check.
	 */
	private boolean found;
	private String foundIn;
	private String tableTip = "<html>"
			+ "The columns show the type of the item, its name and in which attributes the search string was found.<br>"
			+ "The codes for the Found in column are: "
			+ "<ul>N = Name, <li>D = Description, <li>T = Tags, <li>C = Colour, "
			+ "<li>Cs = Connection Source, <li>Cd = Connection Destination, "
			+ "<li>I = Introduction, <li>Te = Technical Introduction</ul>"
			+ "Entries which are filtered out are in italics. "
			+ "Double-click or the Go there button will only open the editor if that checkbox is checked.</html>";

	private JButton goButton = new JButton("Go there");
	private JButton closeButton = new JButton("Close");

	/**
	 * One search hit. item holds the Event, Segment or Connection that matched, or null for the
	 * introduction. shown is copied from the item at search time and controls italic rows and
	 * highlighting.
	 */
	class Found {
		private String type;
		private String name;
		private String foundIn;
		private Object item;
		private boolean shown;

		private Found(String t, String n, String f, Object i, boolean s) {
			type = t;
			name = n;
			foundIn = f;
			item = i;
			shown = s;
		}

		/**
		 * Lowercased so that go()'s switch labels, such as "segment" and "connection", match the
		 * upper-case types stored by searchAction.
		 */
		public String getType() {
			return type.toLowerCase();
		}

		/**
		 * Lowercased copy, used for name sorting and the invalid-type message; the table cells
		 * read the field in its original case.
		 */
		public String getName() {
			return name.toLowerCase();
		}

		public String getFoundIn() {
			return foundIn;
		}

		public Object getItem() {
			return item;
		}

		public boolean isShown() {
			return (shown);
		}
	}

	/**
	 * Builds the layout top to bottom: find row, mode and case options, search-in boxes,
	 * connection options, the "None found" label, the results table and the buttons.
	 */
	public Find(CDgui mainGUI) {
		ourGUI = mainGUI;
		findFrame = this;

		setPreferredSize(new Dimension(530, 400));
		setTitle("Find");

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				findFrame.setVisible(false);
			}


			// Reruns the search every time the window gains focus, so results follow edits made in
			// the main window. It then selects the field text so typing replaces the old pattern.
			@Override
			public void windowActivated(WindowEvent wa) {
				searchAction(sortColumn);
				findField.requestFocusInWindow();
				findField.selectAll();
			}
		});

		findLabel.setToolTipText("Enter string or regular expression to search for");
		findField.setToolTipText(findLabel.getToolTipText());
		findSimple.setToolTipText("Simple search");
		findRegEx.setToolTipText("Search using Regular Expression");
		caseBox.setToolTipText("Differentiate between upper and lower case letters");
		umlautBox.setToolTipText("Also find transliterations of German umlauts ä as ae etc.");
		whereNameBox.setToolTipText("Search in names of items");
		whereTagsBox.setToolTipText("Search in tags of items");
		whereDescBox.setToolTipText("Search in descriptions of items");
		whereColorBox.setToolTipText("Search in colors");
		whereCnSrcBox.setToolTipText("Search in connection source event name");
		whereCnDstBox.setToolTipText("Search in connection destination event name");
		searchButton.setToolTipText("Start the search");
		openEditorBox.setToolTipText("Open the item's editor when going to the item");
		cnSrcButton.setToolTipText("Go to the connection's source");
		cnDstButton.setToolTipText("Go to the connection's destination");
		goButton.setToolTipText("Go to the selected item and open its editor if desired (checkbox).");
		closeButton.setToolTipText("Close the find window");

		// The button and Enter in the field both rerun the search with the current sort column.
		searchButton.setPreferredSize(new Dimension(100, 20));
		searchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent search) {
				searchAction(sortColumn);
			}
		});

		findField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				searchAction(sortColumn);
			}
		});

		JPanel findPanel = new JPanel(flowLayoutLeft);
		findPanel.add(findLabel);
		findPanel.add(findField);
		findPanel.add(searchButton);

		findButtonGroup.add(findSimple);
		findButtonGroup.add(findRegEx);
		// Defaults are simple matching, umlaut transliteration on and a search in names only.
		findSimple.setSelected(true);

		umlautBox.setSelected(true);

		JPanel regExPanel = new JPanel(flowLayoutLeft);
		regExPanel.add(findSimple);
		regExPanel.add(findRegEx);
		regExPanel.add(caseBox);
		regExPanel.add(umlautBox);

		JPanel wherePanel = new JPanel(flowLayoutLeft);

		whereNameBox.setSelected(true);

		wherePanel.add(whereLabel);
		wherePanel.add(whereNameBox);
		wherePanel.add(whereTagsBox);
		wherePanel.add(whereDescBox);
		wherePanel.add(whereColorBox);

		Box paramsPanel = Box.createVerticalBox();
		paramsPanel.add(wherePanel);

		cnButtonGroup.add(cnSrcButton);
		cnButtonGroup.add(cnDstButton);
		cnSrcButton.setSelected(true);

		JPanel connectionPanel = new JPanel(flowLayoutLeft);
		connectionPanel.add(connectionsLabel);
		connectionPanel.add(whereCnSrcBox);
		connectionPanel.add(whereCnDstBox);
		connectionPanel.add(cnOpenAtLabel);
		connectionPanel.add(cnSrcButton);
		// An empty label adds spacing between the two radio buttons.
		connectionPanel.add(new JLabel());
		connectionPanel.add(cnDstButton);

		JPanel nothingPanel = new JPanel();
		noResultLabel.setForeground(Color.RED);
		// Bold font built from the results label's font name and size, shown in red.
		noResultLabel.setFont(
				new Font(resultLabel.getFont().getName(), Font.BOLD, resultLabel.getFont().getSize()));
		nothingPanel.add(noResultLabel);

		JPanel resultsPanel = new JPanel();
		resultsPanel.setLayout(new BorderLayout());
		TitledBorder resultsTitle = new TitledBorder(contentBorder, "Results", TitledBorder.LEFT, TitledBorder.TOP);
		resultsPanel.setBorder(resultsTitle);

		String[] foundHeader = new String[] { "Type", "Name", "Found in" };
		// Three columns and no rows. Cells are read-only, so a double click reaches the mouse
		// listener as navigation instead of starting a cell edit.
		foundTableModel = new DefaultTableModel(0, 3) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		foundTableModel.setColumnIdentifiers(foundHeader);
		foundTable = new JTable(foundTableModel) {
			private static final long serialVersionUID = 1L;
		};
		foundTable.getColumnModel().getColumn(0).setPreferredWidth(100);
		foundTable.getColumnModel().getColumn(1).setPreferredWidth(300);
		foundTable.getColumnModel().getColumn(2).setPreferredWidth(40);
		foundTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		// No row sorter: ordering is done on foundList itself, so view row, model row and
		// foundList index stay equal.
		foundTable.setAutoCreateRowSorter(false);

		foundTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				// A single click only enables Go there; a double click also navigates immediately.
				if (me.getClickCount() == 1) {
					goButton.setEnabled(true);
				}
				if (me.getClickCount() == 2) {
					goButton.setEnabled(true);
					go();
				}
			}
		});
		// Stores the clicked column and reruns the whole search sorted by it. columnAtPoint gives
		// -1 outside any column, which reaches the sort switch's error dialog.
		foundTable.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				sortColumn = foundTable.columnAtPoint(e.getPoint());
				searchAction(sortColumn);
			}
		});

		// After any model change with no row selected, Go there is disabled, so a fresh result
		// list needs a click before Go works.
		foundTableModel.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				int idx = foundTable.getSelectedRow();
				if (idx < 0) {
					goButton.setEnabled(false);
				}
			}
		});

		foundTable.getTableHeader().setToolTipText(tableTip);
		foundTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		foundScroll = new JScrollPane(foundTable);
		foundScroll.setPreferredSize(new Dimension(450, 150));
		resultsPanel.add(foundScroll, BorderLayout.CENTER);

		goButton.setPreferredSize(new Dimension(100, 20));
		// Starts disabled until a result row is clicked.
		goButton.setEnabled(false);
		goButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent go) {
				go();
			}
		});

		closeButton.setPreferredSize(new Dimension(100, 20));
		// Hides the window, clears the time panel's highlight and repaints so the old highlight
		// disappears.
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent close) {
				findFrame.setVisible(false);
				mainGUI.getTimePanel().setFound(null, TimePanel.HighlightEnd.SRC);
				mainGUI.getTimePanel().repaint();
			}
		});

		JPanel buttonsPanel = new JPanel(flowLayoutCenter);
		buttonsPanel.add(openEditorBox);
		buttonsPanel.add(goButton);
		buttonsPanel.add(closeButton);

		Box overallPanel = Box.createVerticalBox();
		overallPanel.add(findPanel);
		overallPanel.add(regExPanel);
		overallPanel.add(paramsPanel);
		overallPanel.add(connectionPanel);
		overallPanel.add(nothingPanel);
		overallPanel.add(resultsPanel);
		overallPanel.add(buttonsPanel);

		add(overallPanel);

		pack();
	}

	/**
	 * Needs a selected row and a foundList in the same order as the table. Without a selection it
	 * disables Go there and does nothing.
	 */
	private void go() {
		int idx = foundTable.getSelectedRow();
		if (idx < 0) {
			goButton.setEnabled(false);
			return;
		}
		Found foundItem = foundList.get(idx);
		// Switches on the lowercased type, so "SEGMENT" set by searchAction matches "segment"
		// here.
		switch (foundItem.getType()) {
		// Segments always move the view, whatever their shown flag: the date is the segment's
		// early start and the y is its name bounds' top, rounded.
		case "segment":
			Segment tmpSeg = (Segment) foundItem.getItem();
			int y = (int) Math.round(tmpSeg.getNameBounds().getY());
			LocalDate tlEarly = tmpSeg.getDates().getEarlyStartDate();
			ourGUI.showPosition(tlEarly, y);
			if (openEditorBox.isSelected()) {
				ourGUI.showSegmentEditor(tmpSeg);
			}
			break;
		// These labels match the lowercased event type text that searchAction stores for events.
		case "timeline":
		case "timeline_event":
		case "untimed":
		case "general_event":
			Event tmpTl = (Event) foundItem.getItem();
			// As for connections, the view does not move to a hidden event, which is not drawn.
			if (!tmpTl.getEventType().equals(CommonData.EventType.UNTIMED)) {
				// Only shown, timed events move the view; hidden ones leave it where it is, but
				// the editor can still open.
				if (foundItem.isShown()) {
				y = (int) Math.round(tmpTl.getNameBounds().getY());
				tlEarly = tmpTl.getDates().getEarlyStartDate();
				ourGUI.showPosition(tlEarly, y);
				}
			} else {
				// Untimed events have no date to scroll to, so the view goes to the top left.
				ourGUI.setViewportTopLeft();
			}
			if (openEditorBox.isSelected()) {
				ourGUI.showEventEditor(tmpTl);
			}
			break;
		// Moves to the source or destination end, whichever radio button is selected, and only for
		// shown connections.
		case "connection": {
			Connection tmpCn = (Connection) foundItem.getItem();
			int connectionTimelinePoint;
			Event source = tmpCn.getSourceEvent();
			Event destination;
			if (cnSrcButton.isSelected() && foundItem.isShown()) {
				// For a timeline source the y is its name bounds. The date is the timeline's early
				// start unless the connection's source timeline point is 1, in which case the
				// connection's own source early date is used.
				if (source.getEventType().equals(CommonData.EventType.TIMELINE)) {
					y = (int) Math.round(source.getNameBounds().getY());
					LocalDate srcDate = source.getDates().getEarlyStartDate();
					connectionTimelinePoint = tmpCn.getSourceTimelinePoint();
					if (connectionTimelinePoint == 1) {
						srcDate = tmpCn.getDates().getSrcEarlyDate();
					}
					ourGUI.showPosition(srcDate, y);
				} else {
					// For a non-timeline source the y is the event position's second element. An
					// untimed source has no date, so the date becomes the GUI range start.
					y = tmpCn.getSourceEvent().getPosition()[1];
					LocalDate useDate = source.getDates().getEarlyStartDate();
					if (source.getEventType().equals(CommonData.EventType.UNTIMED)) {
						useDate = ourGUI.getRangeStart();
					}
					ourGUI.showPosition(useDate, y);
				}
			}
			// Same as for the source end, using the destination's event, timeline point and
			// destination early date.
			if (cnDstButton.isSelected() && foundItem.isShown()) {
				destination = tmpCn.getDestEvent();
				if (destination.getEventType().equals(CommonData.EventType.TIMELINE)) {
					y = (int) Math.round(destination.getNameBounds().getY());
					LocalDate dstDate = destination.getDates().getEarlyStartDate();
					connectionTimelinePoint = tmpCn.getDestTimelinePoint();
					if (connectionTimelinePoint == 1) {
						dstDate = tmpCn.getDates().getDstEarlyDate();
					}
					ourGUI.showPosition(dstDate, y);
				} else {
					y = destination.getPosition()[1];
					LocalDate useDate = destination.getDates().getEarlyStartDate();
					if (destination.getEventType().equals(CommonData.EventType.UNTIMED)) {
						useDate = ourGUI.getRangeStart();
					}
					ourGUI.showPosition(useDate, y);
				}
			}
			if (openEditorBox.isSelected()) {
				ourGUI.showConnectionEditor(tmpCn);
			}
		}

			break;
		case "introduction":
			ourGUI.showIntroEditor();
			break;
		// Reached for any type not listed above; it returns before the highlight is changed.
		default:
			JOptionPane.showMessageDialog(findFrame,
					"Find: Invalid found item type " + foundItem.getType() + " Name: " + foundItem.getName());
			return;
		}

		// Shown hits are highlighted at the end chosen by the radio buttons; the end is passed for
		// every type, not only connections. Hidden hits clear the highlight.
		if (foundItem.isShown()) {
			TimePanel.HighlightEnd srcDst = TimePanel.HighlightEnd.DST;
			if (cnSrcButton.isSelected()) {
				srcDst = TimePanel.HighlightEnd.SRC;
			}
			ourGUI.getTimePanel().setFound(foundItem, srcDst);
		} else {
			ourGUI.getTimePanel().setFound(null, TimePanel.HighlightEnd.SRC);
		}
	}

	/**
	 * Empties only the table; foundList keeps its old entries until the next search replaces it.
	 */
	public void clearLists() {
		foundTableModel.setRowCount(0);
	}

	/**
	 * The parameter hides the field of the same name; every caller passes the field's current
	 * value.
	 */
	private void searchAction(int sortColumn) {
		// Resets the table, Go there and the list. "None found" stays visible until any field
		// match hides it.
		foundTableModel.setRowCount(0);
		goButton.setEnabled(false);
		foundList = new ArrayList<>();
		noResultLabel.setVisible(true);

		// With an empty pattern the table stays empty and no data is read.
		if (findField.getText().isEmpty() || findField.getText() == "") {
			foundTable.revalidate();
			findFrame.revalidate();
			findFrame.repaint();
			return;
		}

		EventData ourEventData = ourGUI.getInput().getEventData();
		// Each selected field is checked on its own, and the codes are appended in check order,
		// e.g. a name and description match gives "N D ". An event is added at most once however
		// many fields match.
		for (int i = 0; i < ourEventData.getTotalNumberOfEvents(); i++) {
			Event tmpEv = ourEventData.getEventByIndex(i);
			found = false;
			foundIn = "";

			if (whereNameBox.isSelected()) {
				boolean match = Utils.patternMatch(findField.getText(), tmpEv.getName(),
						findSimple.isSelected(), caseBox.isSelected(), umlautBox.isSelected());
				if (match) {
					found = true;
					foundIn += ("N ");
					noResultLabel.setVisible(false);
				}
			}

			if (whereTagsBox.isSelected()) {
				boolean match = Utils.patternMatch(findField.getText(),
						tmpEv.getTags().getTagsAsString(), findSimple.isSelected(),
						caseBox.isSelected(), umlautBox.isSelected());
				if (match) {
					found = true;
					foundIn += ("T ");
					noResultLabel.setVisible(false);
				}
			}

			if (whereDescBox.isSelected()) {
				boolean match = Utils.patternMatch(findField.getText(),
						tmpEv.getDescription(), findSimple.isSelected(),
						caseBox.isSelected(), umlautBox.isSelected());
				if (match) {
					found = true;
					foundIn += ("D ");
					noResultLabel.setVisible(false);
				}
			}

			if (whereColorBox.isSelected()) {
				boolean match = Utils.patternMatch(findField.getText() , tmpEv.getColor(),
						findSimple.isSelected(), caseBox.isSelected(), umlautBox.isSelected());
				if (match) {
					found = true;
					foundIn += ("C ");
					noResultLabel.setVisible(false);
				}
			}

			if (found) {
				foundList.add(new Found(tmpEv.getEventType().toString(), tmpEv.getName(), foundIn, tmpEv,
						tmpEv.isShown()));
			}


			// Timeline segments are checked only for name and color. A matching segment is added
			// as its own entry, even when its timeline also matched, and uses the timeline's shown
			// flag.
			if (tmpEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
				if ((whereNameBox.isSelected() || whereColorBox.isSelected())
						&& tmpEv.getTlSegmentList() != null) {
					SegmentList tmpSegs = tmpEv.getTlSegmentList();
					for (int j = 0; j < tmpSegs.getNumberOfSegments(); j++) {
						boolean foundSeg = false;
						String foundInSeg = "";
						Segment tmpSeg = tmpSegs.getASegment(j);

						if (whereNameBox.isSelected()) {
							boolean match = Utils.patternMatch(findField.getText(), tmpSeg.getText(),
									findSimple.isSelected(), caseBox.isSelected(), umlautBox.isSelected());
							if (match) {
								foundSeg = true;
								foundInSeg += "N ";
								noResultLabel.setVisible(false);
							}
						}

						if (whereColorBox.isSelected()) {
							boolean matchFG = Utils.patternMatch(findField.getText(), tmpSeg.getColorFG(),
									findSimple.isSelected(), caseBox.isSelected(), umlautBox.isSelected());
							boolean matchBGOS = Utils.patternMatch(findField.getText(),
									tmpSeg.getColorOuterStart(), findSimple.isSelected(), caseBox.isSelected(),
									umlautBox.isSelected());
							boolean matchBGOE = Utils.patternMatch(findField.getText(),
									tmpSeg.getColorOuterEnd(), findSimple.isSelected(), caseBox.isSelected(),
									umlautBox.isSelected());
							boolean matchBGin = Utils.patternMatch(findField.getText(),
									tmpSeg.getColorInner(), findSimple.isSelected(), caseBox.isSelected(),
									umlautBox.isSelected());
							// Any of the four segment colors matching counts as a single "C ".
							if (matchFG || matchBGOS || matchBGOE || matchBGin) {
								foundSeg = true;
								foundInSeg += "C ";
								noResultLabel.setVisible(false);
							}
						}

						if (foundSeg) {
							foundList.add(new Found("SEGMENT",
									tmpSeg.getText() + " (in " + tmpEv.getName() + ")",
									foundInSeg, tmpSeg, tmpEv.isShown()));
						}
					}
				}
			}
		}


		ConnectionData tmpCnData = ourGUI.getInput().getConnections();
		Connection tmpCn = null;

		// Connections are checked for name, source and destination event names, tags, description
		// and color, each adding its own code.
		for (int i = 0; i < tmpCnData.getNumberOfConnections(); i++) {
			tmpCn = tmpCnData.getConnection(i);
			found = false;
			foundIn = "";

			if (whereNameBox.isSelected()) {
				boolean match = Utils.patternMatch(findField.getText(), tmpCn.getName(),
						findSimple.isSelected(), caseBox.isSelected(), umlautBox.isSelected());
				if (match) {
					found = true;
					foundIn += ("N ");
					noResultLabel.setVisible(false);
				}
			}

			if (whereCnSrcBox.isSelected()) {
				boolean match = Utils.patternMatch(findField.getText(), tmpCn.getSrcEvTlName(),
						findSimple.isSelected(), caseBox.isSelected(), umlautBox.isSelected());
				if (match) {
					found = true;
					foundIn += ("Cs ");
					noResultLabel.setVisible(false);
				}
			}

			if (whereCnDstBox.isSelected()) {
				boolean match = Utils.patternMatch(findField.getText(), tmpCn.getDstEvTlName(),
						findSimple.isSelected(), caseBox.isSelected(), umlautBox.isSelected());
				if (match) {
					found = true;
					foundIn += ("Cd ");
					noResultLabel.setVisible(false);
				}
			}

			if (whereTagsBox.isSelected()) {
				boolean match = Utils.patternMatch(findField.getText(),
						tmpCn.getTags().getTagsAsString(), findSimple.isSelected(),
						caseBox.isSelected(), umlautBox.isSelected());
				if (match) {
					found = true;
					foundIn += ("T ");
					noResultLabel.setVisible(false);
				}
			}

			if (whereDescBox.isSelected()) {
				boolean match = Utils.patternMatch(findField.getText(),
						tmpCn.getDescription(), findSimple.isSelected(), caseBox.isSelected(),
						umlautBox.isSelected());
				if (match) {
					found = true;
					foundIn += ("D ");
					noResultLabel.setVisible(false);
				}
			}

			if (whereColorBox.isSelected()) {
				boolean match = Utils.patternMatch(findField.getText(), tmpCn.getColor(),
						findSimple.isSelected(), caseBox.isSelected(), umlautBox.isSelected());
				if (match) {
					found = true;
					foundIn += ("C ");
					noResultLabel.setVisible(false);
				}
			}

			// The name prefix is added only when the name is non-empty: a named connection shows
			// as name, colon and nice ID, an unnamed one as the nice ID alone.
			if (found) {
				String tmpName = "";
				if (!tmpCn.getName().equals("")) {
					tmpName = tmpCn.getName() + ": ";
				}
				foundList.add(
						new Found("CONNECTION", tmpName + tmpCn.getNiceID(), foundIn, tmpCn, tmpCn.isShown()));
			}
		}

		// The intro and technical texts are searched only when Description is checked. A match
		// adds one INTRODUCTION entry with an empty name and a null item; it is marked shown, so
		// it is never italic.
		if (whereDescBox.isSelected()) {
			found = false;
			foundIn = "";

			boolean match = Utils.patternMatch(findField.getText(), ourGUI.getIntroText(),
					findSimple.isSelected(), caseBox.isSelected(), umlautBox.isSelected());
			if (match) {
				found = true;
				foundIn += ("I ");
				noResultLabel.setVisible(false);
			}

			match = Utils.patternMatch(findField.getText(), ourGUI.getTechText(),
					findSimple.isSelected(), caseBox.isSelected(), umlautBox.isSelected());
			if (match) {
				found = true;
				foundIn += ("Te ");
				noResultLabel.setVisible(false);
			}

			if (found) {
				foundList.add(new Found("INTRODUCTION", "", foundIn, null, true));
			}
		}


		// Sorts before the rows are added so the row order and foundList order match; an unknown
		// column shows an error and leaves the list unsorted.
		switch (sortColumn) {
		case 0:
			sortFoundListByType();
			break;
		case 1:
			sortFoundListByName();
			break;
		case 2:
			sortFoundListByFoundIn();
			break;
		default:
			JOptionPane.showMessageDialog(ourGUI, "Find: illegal column number for sorting.");
			break;

		}

		// Rows read the stored fields in their original case. Hidden items get every cell wrapped
		// in HTML italics, and the name cell is passed through Utils.flatline.
		for (Found item : foundList) {
			String typeCell = item.type;
			String nameCell = item.name;
			String foundInCell = item.foundIn;
			if (!item.isShown()) {
				typeCell = "<html><i>" + item.type + "</i></html>";
				nameCell = "<html><i>" + item.name + "</i></html>";
				foundInCell = "<html><i>" + item.foundIn + "</i></html>";
			}
			Object[] tmpRow = { typeCell, Utils.flatline(nameCell), foundInCell };
			foundTableModel.addRow(tmpRow);
		}

		if ((foundTableModel.getRowCount() > 0) && (foundTable.getSelectedRow() > 0)) {
			goButton.setEnabled(true);
		}

		// Revalidates and repaints so the new rows and the "None found" visibility are shown.
		foundTable.revalidate();
		findFrame.revalidate();
		findFrame.repaint();
	}

	/**
	 * An empty or null list returns at once; otherwise the list is sorted in place by a stable
	 * sort, so equal names keep their search order.
	 */
	private void sortFoundListByName() {
		if ((foundList == null) || (foundList.size() == 0)) {
			return;
		} else {
			foundList.sort(new NameSorter());
		}
	}

	/**
	 * Same as the name sort, ordered by lowercased type.
	 */
	private void sortFoundListByType() {
		if ((foundList == null) || (foundList.size() == 0)) {
			return;
		} else {
			foundList.sort(new TypeSorter());
		}
	}

	/**
	 * Same as the name sort, ordered by the found-in code string.
	 */
	private void sortFoundListByFoundIn() {
		if ((foundList == null) || (foundList.size() == 0)) {
			return;
		} else {
			foundList.sort(new FoundInSorter());
		}
	}

}
