/*
 * Holds a link's display text and its URL as a mutable pair, with no check on either value.
 */
package dordaNex;

/*==============================================================================
 * Class Link - an HTML link as text and URL.
 *============================================================================*/

class Link {
	private String text;
	private String url;
	
/*--------------------------------------------------------------------------
 * Constructor
 *------------------*/
	Link (String textIn, String urlIn) {
		text = textIn;
		url  = urlIn;
	}

/*--------------------------------------------------------------------------
 * Getters/setters
 *---------------*/
	public String getText() {
		return text;
	}

	public void setText(String textIn) {
		this.text = textIn;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String urlIn) {
		this.url = urlIn;
	}
}
