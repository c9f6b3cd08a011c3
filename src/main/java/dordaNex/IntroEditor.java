/*
 * Opens a window for editing two blocks of text held by the main GUI, an introduction and
 * technical details. On opening it decodes each stored text with Utils.decodeEscapes and loads it
 * into its own text area. OK and Apply encode both areas with Utils.encodeEscapes, write them back
 * and mark the file unsaved. OK, Cancel and the window's close box all end the same way: dispose
 * this frame, tell the window manager a window closed, then call closeIntroEditor on the GUI.
 */
package dordaNex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/*=======================================================================================================================
 * IntroEditor
 *=====================================================================================================================*/

class IntroEditor extends JFrame {
	private static final long serialVersionUID = 1L;
	private String oldIntro = "";
	private String oldTech  = "";
	private JFrame introEditorFrame;
	private CDgui  ourGUI;
	
	private JTextArea introField = new JTextArea(10,50);
	private JTextArea techField  = new JTextArea(10,50);
	
/*-----------------------------------------------------------------------------------------------------
 * Constructor - initialise the Intro Editor panel
 *-----------------------------------------------------------------------------------------------------*/
	IntroEditor(CDgui mainGUI) {
		
		// The handler reads introEditorFrame and ourGUI, which are assigned just below; this works
		// because it only runs on a later window event.
		this.addWindowListener(new WindowAdapter() {
			
			public void windowClosing(WindowEvent winEvent) {

				introEditorFrame.dispose();
				ourGUI.getWindowManager().closeWindow();
				ourGUI.closeIntroEditor();
			}
			
			public void windowActivated(WindowEvent e) {
			}
		});

		introEditorFrame = this;
		ourGUI = mainGUI;
		
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		
		LineBorder introPanelsBorder = new LineBorder(Color.lightGray, 3);

	// Intro text input panel
		
		JPanel introPanel = new JPanel();
		introPanel.setLayout(new BorderLayout());

		TitledBorder introTitle = new TitledBorder(introPanelsBorder, "Introduction", TitledBorder.LEFT, TitledBorder.TOP);

		introPanel.setBorder(introTitle);
		
		JScrollPane introScroll = new JScrollPane();
		introScroll.setViewportView(introField);
		
		introField.addKeyListener(new KeyListener() {	
			public void keyTyped(KeyEvent e) {
			}
		
			public void keyReleased(KeyEvent e) {
			}
		
			public void keyPressed(KeyEvent e) {
				int key = e.getKeyCode();
				if (key == KeyEvent.VK_ENTER) {
					// Each Enter press grows the area by one row, so the preferred height follows
					// the number of lines typed; rows are never reduced when lines are deleted.
					introField.setRows(introField.getRows() + 1); 
				}   
			}	
		});
		
		introField.setToolTipText("Introductory text for this file - optionally included in Summary Report");
		introField.setLineWrap(false);
		// Breaking at word boundaries only matters once line wrap is switched on by the Wrap text
		// button.
		introField.setWrapStyleWord(true);

		oldIntro = Utils.decodeEscapes(ourGUI.getIntroText());
		
		// Blank stored text leaves the area empty; otherwise the text is rebuilt line by line.
		if (oldIntro.isEmpty() || oldIntro == "") {
			introField.setText("");
		} else {
			// Splits on the platform separator and rejoins with \n, the separator JTextArea uses,
			// leaving no trailing newline; for example a\r\nb on Windows becomes a\nb.
			// String.split drops trailing empty pieces, so trailing blank lines are not loaded.
			String [] lines = oldIntro.split(System.lineSeparator());
			for (int i = 0; i < lines.length; i++) {
				if (i < lines.length-1) {
					introField.append(lines[i] + "\n");
				} else {
					introField.append(lines[i]);
				}
			}
			// Text longer than the constructor's 10 rows sets the row count to the line count, so
			// the area opens tall enough to show it all; shorter text keeps 10 rows.
			if (lines.length > 10) {
				introField.setRows(lines.length);
			}
		}

		introPanel.add(introScroll, BorderLayout.CENTER);
		
		// Moves the caret to the start so the area opens at the top of the text rather than where
		// the appends ended.
		introField.setCaretPosition(0);

	// Technical text input panel
		
		JPanel techPanel = new JPanel();
		techPanel.setLayout(new BorderLayout());

		TitledBorder techTitle = new TitledBorder(introPanelsBorder, "Technical Details", TitledBorder.LEFT, TitledBorder.TOP);

		techPanel.setBorder(techTitle);
		
		JScrollPane techScroll = new JScrollPane();
		techScroll.setViewportView(techField);
		
		techField.addKeyListener(new KeyListener() {	
			public void keyTyped(KeyEvent e) {
			}
		
			public void keyReleased(KeyEvent e) {
			}
		
			public void keyPressed(KeyEvent e) {
				int key = e.getKeyCode();
				if (key == KeyEvent.VK_ENTER) {
					techField.setRows(techField.getRows() + 1); 
				}   
			}	
		});
		
		techField.setToolTipText("Technical details for this file");

		techField.setLineWrap(false);
		techField.setWrapStyleWord(true);

		oldTech  = Utils.decodeEscapes(ourGUI.getTechText());
		
		if (oldTech.isEmpty() || oldTech == "") {
			techField.setText("");
		} else {
			String [] lines = oldTech.split(System.lineSeparator());
			for (int i = 0; i < lines.length; i++) {
				if (i < lines.length-1) {
					techField.append(lines[i] + "\n");
				} else {
					techField.append(lines[i]);
				}
			}
			if (lines.length > 10) {
				techField.setRows(lines.length);
			}
		}

		techPanel.add(techScroll, BorderLayout.CENTER);
		
		techField.setCaretPosition(0);

		
	// OK / Apply / Cancel buttons panel
		
		JButton buttonOK     = new JButton("OK");
		JButton buttonCancel = new JButton("Cancel");
		JButton buttonApply  = new JButton("Apply");
		JButton buttonWrap   = new JButton("Wrap text");
		
		buttonOK.setToolTipText("Apply the edits and close the window");
		buttonOK.setPreferredSize(new Dimension(100,20));
		buttonOK.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					
					// Escapes are encoded before storing, the inverse of the decoding done when
					// the editor opened.
					ourGUI.setIntroText(  Utils.encodeEscapes(introField.getText()));
	    			ourGUI.setTechText(Utils.encodeEscapes(techField.getText()));
					// Marks the file unsaved on every press, even if neither text changed.
					ourGUI.setFileSaved(false);
					introEditorFrame.dispose();
					ourGUI.getWindowManager().closeWindow();
					ourGUI.closeIntroEditor();
				}
		});
		buttonApply.setToolTipText("Apply the edits and keep the window open");
		buttonApply.setPreferredSize(new Dimension(100,20));
		buttonApply.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
								
				ourGUI.setIntroText(  Utils.encodeEscapes(introField.getText()));
    			ourGUI.setTechText(Utils.encodeEscapes(techField.getText()));
				ourGUI.setFileSaved(false);
			}
  		});
		
		buttonCancel.setToolTipText("Cancel the edits");
		buttonCancel.setPreferredSize(new Dimension(100,20));
		// Cancel writes nothing back, so edits made since the last Apply are discarded.
		buttonCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				introEditorFrame.dispose();
				ourGUI.getWindowManager().closeWindow();
				ourGUI.closeIntroEditor();
			}
   		});
		
		buttonWrap.setToolTipText("Toggle wrapping of the lines");
		buttonWrap.setPreferredSize(new Dimension(100,20));
		buttonWrap.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Each area's wrap setting is negated separately; both start unwrapped, so they
				// stay in step.
				introField.setLineWrap(!introField.getLineWrap());
				techField.setLineWrap(!techField.getLineWrap());
			}
   		});
		
			
		JPanel okPanel = new JPanel();
		okPanel.add(buttonOK);
		okPanel.add(buttonCancel);
		okPanel.add(buttonApply);
		okPanel.add(buttonWrap);

	// Lay out the panels
		
		this.add(introPanel);
		this.add(techPanel);
		this.add(okPanel, BorderLayout.SOUTH);
		
		this.setTitle("Introduction Editor");
		this.toFront();

		this.pack();
		
		
	}	
}
