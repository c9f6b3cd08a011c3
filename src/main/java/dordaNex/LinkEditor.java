package dordaNex;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

//The LinkEditor dialog edits the text and URL of each link in a list

class LinkEditor extends JDialog {
  private static final long serialVersionUID = 1L;
  private FlowLayout flowLayoutRight = new FlowLayout(FlowLayout.RIGHT);
  private JDialog ourFrame;
  private JFrame ownerEditor;
  /**
   * Any number of rows in two columns. Fields must be added text first, then URL, so each link's
   * two fields share one row under the Text and URL labels.
   */
  private JPanel mainPanel = new JPanel(new GridLayout(0,2));
  private int numLinks = 0;
  private List<JTextField> linkURLFields = new ArrayList<>();
  private List<JTextField> linkTextFields = new ArrayList<>();
  private JButton buttonNew = new JButton("New");
  private JButton buttonOK = new JButton("OK");
  private JButton buttonCancel = new JButton("Cancel");
  private JLabel textLabel = new JLabel("Text");
  private JLabel urlLabel = new JLabel("URL");
  private String result;
  
  /**
   * Builds the dialog and shows it as a modal dialog. The constructor returns only after the
   * dialog is closed, so the caller reads getResult() afterwards. On OK, the list passed in is
   * edited in place.
   */
  LinkEditor(JFrame owner, ArrayList<Link> links) {
  
    super(owner, "Link Editor", true);  // buttons are created in constructor
    this.ourFrame = this;
    this.ownerEditor = owner;
    this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    int currentX = ownerEditor.getX();  // get the start location from the main window
    int currentY = ownerEditor.getY();
    // Places the dialog 200 pixels left of and 100 pixels below the main window's top-left corner.
    this.setLocation(currentX-200, currentY+100);
    numLinks = links.size(); // get number of links from the timeline event
    mainPanel.add(textLabel);
    mainPanel.add(urlLabel);
    for (int i = 0; i < numLinks; i++) {
      // add text and url fields and set values from the event
      linkTextFields.add(new JTextField(30));
      linkTextFields.get(i).setText(links.get(i).getText());
      linkURLFields.add(new JTextField(30));
      linkURLFields.get(i).setText(links.get(i).getURL());
      mainPanel.add(linkTextFields.get(i));
      mainPanel.add(linkURLFields.get(i)); 
    }
    // An empty list still gets one blank row for the user to fill in. numLinks becomes 1, which
    // keeps it equal to the size of both field lists.
    if (numLinks == 0) { // no links yet so blank fields
      numLinks++;
      linkTextFields.add(new JTextField(30));
      linkTextFields.get(0).setToolTipText("Enter the text which will open the link when clicked");
      linkURLFields.add(new JTextField(30));
      linkURLFields.get(0).setText("http://www.");
      linkURLFields.get(0).setToolTipText("Enter the URL address, e.g. http://www.wikipedia.org");
      mainPanel.add(linkTextFields.get(0));
      mainPanel.add(linkURLFields.get(0));
    }
    buttonNew.setToolTipText("Add a new Link");
    buttonNew.setPreferredSize(new Dimension(100,20));
    buttonNew.addActionListener(new ActionListener () {
      @Override
      public void actionPerformed(ActionEvent n) {
        result = "new";
        // The old count is the index the new fields get at the end of both lists. numLinks must
        // stay equal to both list sizes, because the OK handler loops up to numLinks.
        int idx = numLinks;
        numLinks++;
        linkTextFields.add(new JTextField(30));
        linkTextFields.get(idx).setToolTipText("Enter the text which will open the link when clicked");
        linkURLFields.add(new JTextField(30));
        linkURLFields.get(idx).setText("http://www.");
        linkURLFields.get(idx).setToolTipText("Enter the URL address, e.g. http://www.wikipedia.org");
        mainPanel.add(linkTextFields.get(idx));
        mainPanel.add(linkURLFields.get(idx));  
        linkTextFields.get(idx).requestFocusInWindow(); 
        // Re-packs so the dialog grows to show the added row.
        ourFrame.pack();
      }     
    });
    buttonOK.setToolTipText("Apply the edits and close the window");
    buttonOK.setPreferredSize(new Dimension(100,20));
    buttonOK.addActionListener(new ActionListener () {
      @Override
      public void actionPerformed(ActionEvent ok) {
        // check URL fields are valid
        int i;
        int linkErrors = 0;
        int idx = 0;
        // Every URL is checked before links is touched. One bad URL leaves the list unchanged and
        // the dialog open.
        for (idx = 0; idx < numLinks; idx ++) {
          // if either field empty, then no link created
          if (!(linkURLFields.get(idx).getText().isEmpty() || linkURLFields.get(idx).getText() == "")) { 
            // a try/catch to check for valid uri and url
            try {
              // A string that parses as a URI but has no URL handler, such as an unknown scheme,
              // is rejected by toURL with MalformedURLException, and one without a scheme with
              // IllegalArgumentException.
              URI testURI = new URI(linkURLFields.get(idx).getText()); // test the field text is a valid URI
              URL testURL = testURI.toURL(); // check it also a URL by converting to URL
              testURI = testURL.toURI(); // then back again
            } catch (URISyntaxException urie) {
              JOptionPane.showMessageDialog(ourFrame, "Link Editor: Invalid URI: " + urie + " in link " + linkURLFields.get(idx).getText() + " with text: " + linkTextFields.get(idx).getText() + "\nMust start with http://  or http://www. (also https)");
              linkErrors++;
            } catch (MalformedURLException | IllegalArgumentException urle) {
              JOptionPane.showMessageDialog(ourFrame, "Link Editor: Invalid URL: " + urle + " in link " + linkURLFields.get(idx).getText() + " with text: " + linkTextFields.get(idx).getText() + "\nMust start with http://  or http://www. (also https)");
              linkErrors++;
            }
          }
        }
        if (linkErrors == 0) {
          // The list is rebuilt from the fields. A row with empty text or an empty URL is dropped,
          // so blanking either field deletes that link. For example, three rows with the middle
          // text blank give two links.
          links.clear(); // delete existing list so that it can be rebuilt
          // delete any gaps in the list
          for (i=0; i < numLinks; i++) {
            if (!(linkTextFields.get(i).getText().isEmpty() || linkTextFields.get(i).getText() == "")) {
              if (!(linkURLFields.get(i).getText().isEmpty() || linkURLFields.get(i).getText() == "")) {
                links.add(new Link(linkTextFields.get(i).getText(),linkURLFields.get(i).getText()));
              }
            }
          }
          // "OK" is set only on this path. Closing the dialog from its frame leaves result null,
          // or "new" if New was the last button pressed.
          result = "OK";
          ownerEditor.revalidate();  //force display to show any change in the number of links
          ownerEditor.repaint(); // repaint the window from the bottom up
          ourFrame.dispose();
        }
        // otherwise don't dispose until errors corrected or removed.
      } // end action performed
    });
    buttonCancel.setToolTipText("Close the window");
    buttonCancel.setPreferredSize(new Dimension(100,20));
    buttonCancel.addActionListener(new ActionListener () {
      @Override
      public void actionPerformed(ActionEvent can) {
        result = "Cancel";
        ourFrame.dispose();
      }
    });
    /* end of links panel */
    // build the main editor panel
    JPanel buttonsPanel = new JPanel(flowLayoutRight);
    buttonsPanel.add(buttonNew);
    buttonsPanel.add(buttonOK);
    buttonsPanel.add(buttonCancel);
    JPanel allPane = new JPanel();
    JScrollPane allScroll = new JScrollPane(allPane);
    allPane.add(mainPanel, BorderLayout.CENTER);
    add(allScroll);
    add(buttonsPanel, BorderLayout.SOUTH);
    this.pack();
    setVisible(true);   // modal, so this blocks until the dialog is disposed
  }   // end of Link Editor constructor

  /**
   * Returns "OK", "Cancel", "new" or null, depending on how the dialog was left.
   */
  public String getResult() {
    return this.result;
  }
}   // end of Link Editor Class
