/*
 * Provides the base editor window shared by event and connection editors. The constructor reads a
 * CommonData and builds panels for its name, color, tags, description and links. It registers
 * itself as that data's editor and creates the OK, Apply, Cancel and Delete buttons for subclasses
 * to lay out. Edits stay in the widgets and in a working copy of the links until okApply. okApply
 * copies the color name, the escaped description and, if the link dialog was opened, the links
 * into the protected new* fields. Cancel disposes the window, clears the data's editor reference
 * and tells the window manager.
 */
package dordaNex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

abstract class CommonEditor extends JFrame {
	protected static final long serialVersionUID = 1L; 
			
	//local reference to upward to eventually report data changes to
	protected CDgui ourGUI;
	
	//a self reference for use by inner classes so we don't try using "this"
	protected CommonEditor ourEditor;
	protected JFrame ourEditorFrame; //used to put up message boxes safely away from main application window
	
	//Constants for new and existing items, so we don't have to refer to them as arbitrary "BooleanValues"
	enum NewObject {NEW, EXISTING}

	protected JTextArea nameField;
	protected JScrollPane nameScroll;
	protected NewObject isNew = NewObject.NEW;
	protected int errorCount = 0;
	protected String errorMsg = "";
	protected JPanel namePanel;
	
	private LineBorder panelsBorder = new LineBorder(Color.lightGray, 3);
	private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
	private Dimension buttonSmallSize = new Dimension(60, 20);
	protected Dimension buttonLargeSize = new Dimension (100, 20);
	
	protected PaletteColorPanel colorPanel;
	protected TagSelector mainTagsPanel;
	private JTextArea descriptionField;
	private JEditorPane linksField;
	private JButton linksEditButton;
	private ArrayList<Link> editLinks;
	
	protected Box metaDataPanel;
	protected Box connectionsPanel;
	
	protected JButton buttonOK ;
	protected JButton buttonCancel ;
	protected JButton buttonDelete;
	protected JButton buttonApply;
	
	/**
	 * Constructor for the CommonEditor.  defines the common components for event and connection editor
	 * These common elements are modified and added on to by the individual event and connection editor
	 * 
	 * @param mainGUI our parent GUI
	 * @param ourData our associated data structure which we might upload changes to
	 */
	CommonEditor (CDgui mainGUI, CommonData ourData){
		// ourEditor and ourEditorFrame both hold this frame, because inside the anonymous
		// listeners below "this" means the listener, not the window.
		ourGUI=mainGUI;
		ourEditor = this;
		ourEditorFrame = this;
		
		// This link is cleared again by Cancel, so the data stops pointing at a closed window.
		ourData.setEditor(this);

		  // 3 rows by 20 columns; the scroll pane handles longer names.
		  nameField = new JTextArea(3,20);
		  nameScroll=new JScrollPane();
		  nameScroll.setViewportView(nameField);
		  nameField.addKeyListener(new KeyListener(){
			  
			  @Override
			  public void keyTyped(KeyEvent e) {
			  }

			  @Override
			  public void keyReleased(KeyEvent e) {
			  }
			  
			  //Prevents Tab from adding Tab whitespace to the Text Area; moves the focus instead
			  @Override
			  public void keyPressed(KeyEvent e) {
			        // Tab is consumed so it is never inserted into the name, and Shift+Tab moves
			        // focus backwards instead.
			        if( e.getKeyCode() == KeyEvent.VK_TAB && !e.isShiftDown() )
			        {
			          e.consume();
			          KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
			        }
			        if( e.getKeyCode() == KeyEvent.VK_TAB && e.isShiftDown() )
			        {
			          e.consume();
				          KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
		        }		  
			  }		  
		  });
		  // nameListener is declared further down, but field initializers run before the
		  // constructor body, so it is already set here.
		  nameField.addFocusListener(nameListener);
		  nameField.setToolTipText("Name of this item. Items other than timelines can have multiple lines.");
		  nameField.setLineWrap(false);
		  nameField.setWrapStyleWord(true);
		  
		  // The stored name is decoded, split on the platform line separator and rejoined with
		  // "\n", with no newline after the last line; on Windows "A\r\nB" becomes "A\nB".
		  oldName = Utils.decodeEscapes(ourData.getName());
		  if ((oldName.isEmpty()) || (oldName == "")){
			  nameField.setText("");
		  }
		  else {
			  String lines[] = oldName.split(System.lineSeparator());
			  for (int i=0; i<lines.length;i++){
				  if (i<(lines.length - 1))
					  nameField.append(lines[i]+"\n");
				  else
					  nameField.append(lines[i]);
			  }
		  
			  // Rows grow only past ten lines: a 12-line name gets 12 rows, while a 4-line name
			  // keeps 3 rows and scrolls.
			  if (lines.length > 10) {
				  nameField.setRows(lines.length);
			  }
		  }

		  namePanel= new JPanel(flowLayoutLeft);

          TitledBorder nameTitle = new TitledBorder(panelsBorder, "Name", TitledBorder.LEFT, TitledBorder.TOP);
          namePanel.setBorder(nameTitle);
          namePanel.add(nameScroll);
			
		  // The palette comes from the user preferences, and the panel starts on the data's
		  // current color name.
		  colorPanel = new PaletteColorPanel (mainGUI.getPreferences().getPalette(), ourData.getColor());
		  
		  // The selector works on a copy, so tag edits do not touch the data's own TagList.
		  oldTagList = ourData.getTags().getCopyOfTags();
		  mainTagsPanel = new TagSelector (mainGUI, oldTagList, TagSelector.AllowDefine.DEFINE);
		  
			JPanel descriptionPanel = new JPanel();
 			descriptionPanel.setLayout(new BorderLayout());
	  		 
 			TitledBorder descriptionTitle = new TitledBorder(panelsBorder, "Description", TitledBorder.LEFT, TitledBorder.TOP);
 			descriptionPanel.setBorder(descriptionTitle);
 			JScrollPane descriptionScroll=new JScrollPane();
			descriptionField=new JTextArea(5,50);
			descriptionScroll.setViewportView(descriptionField);
 			
 			
			  descriptionField.addKeyListener(new KeyListener(){
				  
				  @Override
				  public void keyTyped(KeyEvent e) {
				  }

				  @Override
				  public void keyReleased(KeyEvent e) {
				  }
				  
				  //Grows the description field by one row on each Enter key
				  @Override
				  public void keyPressed(KeyEvent e) {
				        int key = e.getKeyCode();
			          if(key == KeyEvent.VK_ENTER ) {
			        	  // Each Enter press adds one visible row; deleting lines does not reduce
			        	  // the row count.
			        	  descriptionField.setRows(descriptionField.getRows()+1);
			          }
			  
				  }
			  
			  });

			  descriptionField.setToolTipText("Descriptive Text for this event or connection");
			  descriptionField.setLineWrap(true);
			  descriptionField.setWrapStyleWord(true);

			  // This uses the same decode and split as the name, but lines are rejoined with the
			  // platform separator instead of "\n".
			  String oldDescription = Utils.decodeEscapes(ourData.getDescription());
			  if ((oldDescription.isEmpty()) || (oldDescription == "")){
				  descriptionField.setText("");
			  }
			  else {
				  String lines[] = oldDescription.split(System.lineSeparator());
				  for (int i=0; i<lines.length;i++){
					  if (i<(lines.length - 1))
						  descriptionField.append(lines[i]+System.lineSeparator());
					  else
						  descriptionField.append(lines[i]);
				  }
				  if (lines.length > 10) {
					  descriptionField.setRows(lines.length);
				  }
			  }

			  descriptionPanel.add(descriptionScroll,BorderLayout.CENTER);
			  // Moving the caret to position 0 makes the scroll pane open at the top of a long
			  // description.
			  descriptionField.setCaretPosition(0);
										
			  JPanel linksPanel= new JPanel(flowLayoutLeft);
			  
              TitledBorder linksTitle = new TitledBorder(panelsBorder, "Links", TitledBorder.LEFT, TitledBorder.TOP);
              linksPanel.setBorder(linksTitle);
              
		  	JScrollPane linksScroll=new JScrollPane();
			linksField = new JEditorPane();
			linksScroll.setViewportView(linksField);
			linksScroll.setPreferredSize(new Dimension(500,80));
									
			// Hyperlink activation events are delivered only while an HTML JEditorPane is not
			// editable, so both settings are needed for the links to be clickable.
			linksField.setContentType("text/html");
			linksField.setEditable(false);
			linksField.addHyperlinkListener(new HyperlinkListener(){
				@Override
				 public void hyperlinkUpdate(HyperlinkEvent hle) {
				        // Only clicks (ACTIVATED) open a browser; hover ENTERED and EXITED events
				        // are ignored.
				        if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
				           Desktop desktop = Desktop.getDesktop();
				            // getURL is null when the href cannot form a URL; in that case the raw
				            // description is shown in an error dialog.
				            URL linkURL = hle.getURL();
				            if (linkURL!=null) {
				            	try	{
			   			   			String rawURI = hle.getURL().toURI().toString();
			   			   			// The URI text is percent-encoded by Utils before the URI is
			   			   			// built. Any failure to build or browse is reported in a
			   			   			// dialog over this editor.
			   			   			String encURI = Utils.URLpercents(rawURI);
			   			   			desktop.browse(new URI(encURI));
				            	}
				            	catch (IOException|URISyntaxException|UnsupportedOperationException|SecurityException|IllegalArgumentException|NullPointerException ex){
				    				JOptionPane.showMessageDialog(ourEditorFrame, "Common Editor open browser: Unhandled Error!" + ex.getMessage()+"\n");
				    			}
				            }
				            else
				            	JOptionPane.showMessageDialog(ourEditorFrame, "Common Editor open browser: Invalid URL: "+hle.getDescription()+"\n");
				        }
				    }
			});
			linksField.setText(Utils.buildLinksHTML(ourData.getLinks()));
			
			// editLinks is the working copy handed to LinkEditor, so dialog edits stay away from
			// the data's list until okApply copies them.
			editLinks = new ArrayList<Link> (Utils.getCopyOf(ourData.getLinks()));
			// While this flag stays false, okApply leaves newLinks unchanged, which starts as an
			// empty list.
			linkDialogRan = false;

			
			linksEditButton= new JButton("Edit");
			linksEditButton.setPreferredSize(buttonSmallSize);
			linksEditButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					String result;
					// Snapshot taken before the dialog. LinkEditor receives editLinks itself, and
					// its result is read as soon as its constructor returns.
					oldLinks = new ArrayList<Link> (Utils.getCopyOf(editLinks));
					LinkEditor linkEditor = new LinkEditor(ourEditorFrame, editLinks);
					result = linkEditor.getResult();
					// A non-Cancel result redraws the HTML from editLinks; Cancel sets newLinks to
					// the snapshot. linkDialogRan becomes true either way, so the next okApply
					// copies editLinks.
					if (result != "Cancel")
						linksField.setText(Utils.buildLinksHTML(editLinks));
					else {
						newLinks = oldLinks;
					}
					// revalidate and repaint re-lay out the frame after the links HTML may have
					// changed size.
					ourEditorFrame.revalidate();
					ourEditorFrame.repaint();
					linkDialogRan = true;
				}
			});
			
			linksPanel.add(linksScroll);
			linksPanel.add(linksEditButton);
			
			// Tags, description and links are stacked top to bottom; subclasses decide where this
			// box goes.
			metaDataPanel = Box.createVerticalBox(); //holds the three panels of metadata descriptors
			metaDataPanel.add(mainTagsPanel);
			metaDataPanel.add(descriptionPanel);
			metaDataPanel.add(linksPanel);

			
			buttonOK = new JButton("OK");
			buttonOK.setToolTipText("Apply the edits and close the window");
			buttonOK.setPreferredSize(buttonLargeSize);
	        // OK and Apply both call okApply here; this class adds no closing step to either.
	        buttonOK.addActionListener (new ActionListener(){
		        public void actionPerformed(ActionEvent e){
		        	okApply();
		        }
				});


	        buttonApply = new JButton("Apply");
	        buttonApply.setToolTipText("Apply the edits and keep the window open");
			buttonApply.setPreferredSize(buttonLargeSize);
	        buttonApply.addActionListener (new ActionListener(){
		        public void actionPerformed(ActionEvent e){
		        	okApply();
	        }
	  		});
	        
			buttonCancel = new JButton("Cancel");
			buttonCancel.setToolTipText("Cancel the edits");
			buttonCancel.setPreferredSize(buttonLargeSize);
			buttonCancel.addActionListener (new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Order on cancel: reset the flag, dispose this window, detach it from the
					// data, then notify the window manager.
					linkDialogRan = false;
					ourEditorFrame.dispose();
					ourData.setEditor(null);
					ourGUI.getWindowManager().closeWindow();
				}
			});
			
			// Only the label, tooltip and size are set here; no action listener is attached in
			// this class.
			buttonDelete = new JButton ("Delete");
			buttonDelete.setToolTipText("Delete this Event of Connection");
			buttonDelete.setPreferredSize(buttonLargeSize);
	}
	
	  //Collects the common edited values; subclasses extend this with their own checks
	  protected void okApply() {
		  // The count and message header are reset on each call, so errors from a failed earlier
		  // attempt do not carry over.
		  errorCount = 0;
		  errorMsg = "Please correct the following errors or cancel the edit:";
		  // The color is kept by palette name, not as a Color object.
		  newColor = colorPanel.getSelectedPaletteColor().getName();
		  // encodeEscapes mirrors the decodeEscapes used when the field was filled.
		  newDescription = Utils.encodeEscapes(descriptionField.getText());
		  if (linkDialogRan)
			  newLinks = Utils.getCopyOf(editLinks);
	  }
	 
	 
	  private FocusListener nameListener = new FocusListener(){
		@Override
		  public void focusGained(FocusEvent f){
			  // Only new items get their whole name selected on focus, so typing replaces it;
			  // existing names keep the caret where it is.
			  if(isNew.equals(NewObject.NEW)){
				  nameField.selectAll();
			  }
		  } 
	
		@Override
		public void focusLost(FocusEvent f) {
		}	
	  };
	  
		private String oldName; //Full text string of "old" name
		protected String newName; //Full text string of "new" name

		protected String newColor;
		private TagList oldTagList; 
		protected String newDescription = ""; 
		private ArrayList<Link> oldLinks = new ArrayList<>();
		protected ArrayList<Link> newLinks = new ArrayList<>();
		/**
		 * Cancel resets this flag, and okApply reads it to decide whether to copy editLinks into
		 * newLinks.
		 */
		protected boolean linkDialogRan; //was link dialog run at all?  Checked if cancel was clicked.

		
	public TagSelector getTagsPanel(){
		return mainTagsPanel;
	}	
}
