/*
 * Starts the desktop application. It installs the Metal look and feel and a US display locale. On
 * macOS it adds Command and Option editing shortcuts to the shared text and list input maps. It
 * installs a quit handler that asks the user to confirm. It then builds and shows the main window
 * on the event dispatch thread. The look and feel must be set before the input maps are read,
 * because UIManager returns the maps of the installed look and feel, and a later switch would
 * replace them.
 */
package dordaNex;

import java.awt.Desktop;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.InputMap;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

class CDmain {
	private static String exitDialog = "Are you sure you want to close this program?\n";

	public CDmain (){
		
	}
	
	public static void main(String[] args) {
      try{    	  
    	  // If this fails, a dialog is shown and startup continues with the default look and feel.
    	  UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
       } 
         catch(Exception e){
        	 JOptionPane.showMessageDialog(null,"Could not set Look and Feel to Metal.");
         }
      
      // Only the DISPLAY category is changed, so number and date formatting still follow the
      // system FORMAT locale.
      Locale.setDefault(Locale.Category.DISPLAY, Locale.US);
    	  
      // The empty default makes a missing os.name property fall through to the non-Mac path.
      if (System.getProperty("os.name", "").toUpperCase().startsWith("MAC")) {
    	  // These focus input maps come from the shared look-and-feel defaults, so each component
    	  // of that type created afterwards gets the added bindings.
    	  InputMap im = (InputMap)UIManager.get("TextField.focusInputMap");
    	  setMacKeys(im);

    	  im = (InputMap)UIManager.get("FormattedTextField.focusInputMap");
    	  setMacKeys(im);
    	
    	  im = (InputMap)UIManager.get("TextArea.focusInputMap");
     	  setMacKeys(im);
     	 
     	  im = (InputMap)UIManager.get("TextPane.focusInputMap");
     	  setMacKeys(im);
      
    	  im = (InputMap)UIManager.get("EditorPane.focusInputMap");
     	  setMacKeys(im);
   
     	  im = (InputMap)UIManager.get("List.focusInputMap");
     	  setMacKeys(im);
      }

      //register a listener to intercept the application quit and spoof it w/ a user dialog
      try {
    	  // Platforms without quit-handler support throw UnsupportedOperationException, which is
    	  // ignored below, so quitting there proceeds without the confirmation dialog.
    	  Desktop.getDesktop().setQuitHandler(new QuitHandler() {
			
			@Override
			public void handleQuitRequestWith(QuitEvent q, QuitResponse r) {
				// Only YES quits; NO or closing the dialog with its close box returns a non-YES
				// value, and the quit is cancelled.
				if (JOptionPane.showConfirmDialog(null, exitDialog,
			               "Close Program without saving?", JOptionPane.YES_NO_OPTION,
			               JOptionPane.QUESTION_MESSAGE)== JOptionPane.YES_OPTION)
					r.performQuit();
				else r.cancelQuit();
			}
		});
    	  
      }
      catch (java.lang.UnsupportedOperationException j){
    	  //Do nothing.  Quit handler not supported on this platform
      }
      
    	  
    	  
      // The window is created on the event dispatch thread, and main returns as soon as this task
      // is queued.
      SwingUtilities.invokeLater(new Runnable() {
          public void run() {
        	  CDgui mainWindow = new CDgui(); 
        	  mainWindow.setVisible(true);
          }
      });
	}
	
	
	//Maps the Mac editing shortcuts (Command and Option combinations) onto the given input map
	private static void setMacKeys (InputMap im)
	{
	    // META is the Command key on a Mac keyboard, so Command+A/C/V/X give select-all, copy,
	    // paste and cut.
	    final int SHORTCUT_KEY_MASK = KeyEvent.META_DOWN_MASK;
	    
	    // select all
	    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, SHORTCUT_KEY_MASK),            "select-all");
	    
	    // copy, paste & cut
	    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, SHORTCUT_KEY_MASK), "copy-to-clipboard");
	    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, SHORTCUT_KEY_MASK), "paste-from-clipboard");
	    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, SHORTCUT_KEY_MASK), "cut-to-clipboard");
	    
	    // go to the prev/next word
	    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_DOWN_MASK), "caret-previous-word");
	    // The Shift variants bind the matching selection- action, so they extend the selection
	    // instead of only moving the caret.
	    im.put(KeyStroke.getKeyStroke(
	            KeyEvent.VK_LEFT, 
	            KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), 
	            "selection-previous-word");
	    // Command+Left goes to the start of the line, while Option+Left above moves by one word.
	    im.put(KeyStroke.getKeyStroke(
	            KeyEvent.VK_LEFT,
	            KeyEvent.META_DOWN_MASK), 
	            "caret-begin-line");
	    im.put(KeyStroke.getKeyStroke(
	            KeyEvent.VK_LEFT,
	            KeyEvent.META_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), 
	            "selection-begin-line");
	    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_DOWN_MASK), "caret-next-word");
	    im.put(KeyStroke.getKeyStroke(
	            KeyEvent.VK_RIGHT,
	            KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), 
	            "selection-next-word");
	    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.META_DOWN_MASK), "caret-end-line");
	    im.put(KeyStroke.getKeyStroke(
	            KeyEvent.VK_RIGHT,
	            KeyEvent.META_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), 
	            "selection-end-line");
	    // Command+Up and Command+Down jump to the start and end of the whole text.
	    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.META_DOWN_MASK), "caret-begin");
	    im.put(KeyStroke.getKeyStroke(
	            KeyEvent.VK_UP, 
	            KeyEvent.META_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), 
	            "selection-begin");
	    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.META_DOWN_MASK), "caret-end");
	    im.put(KeyStroke.getKeyStroke(
	            KeyEvent.VK_DOWN, 
	            KeyEvent.META_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), 
	            "selection-end");
	}
	}
