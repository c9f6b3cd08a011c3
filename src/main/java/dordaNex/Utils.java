package dordaNex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;

class Utils {
	public static final Color rowColor = new Color(.6f, .6f, .6f, 1.0f);
	/**
	 * This is fully transparent black, because alpha is 0.
	 */
	public static final Color defaultColor = new Color( 0, 0, 0, 0);
	/**
	 * An alpha of 0.6 lets content behind the date axis show through.
	 */
	public static final Color dateAxisColor = new Color( .60f, .60f, .60f, 0.6f );
	public static final LocalDate  MAX_DATE = LocalDate.of(50000, 1, 1);
	public static final LocalDate  MIN_DATE = LocalDate.of(-50000, 1, 1);
	
	// The formatter we use for input is lenient. It accepts
	//     1995-8-3 *or* 1995-08-03
	// That is, it will tolerate missing zeros in month and day.
	public static DateTimeFormatter dayFormatter = new DateTimeFormatterBuilder()
			.parseLenient()
			.append(DateTimeFormatter.ofPattern("yyyy-M-d[ G]", Locale.of("US", "US")))
			.toFormatter(Locale.US);
	
	// This format does not allow for missing zeroes.
	public static DateTimeFormatter dayFormatterOut = new DateTimeFormatterBuilder() 
			.append (DateTimeFormatter.ofPattern("yyyy-MM-dd[ G]", Locale.of("US", "US")))
			.toFormatter(Locale.US);
	
	// Formatter for the x-axis.
	public static DateTimeFormatter dayFormatterAxis = new DateTimeFormatterBuilder()
			.append (DateTimeFormatter.ofPattern("dd MM\ny G"))
			.toFormatter(Locale.US);
	
	/**
	 * Shared by all callers through getDefaultIcon.
	 */
	private static DefaultImageIcon defaultIcon = new DefaultImageIcon();
	
	//
	// HTML styling
	private static String styles = "<style type=\"text/css\">" + "\n"
		+ "\tp{margin: 0px 0px 0px 0px; padding: 0px 0px 0px 0px;}" + "\n"
		+ "\t.indent{margin: 0px 0px 0px 30px;}" + "\n"
 		+ "blockquote{margin: 0px 0px 0px 30px;}" + "\n"
		+ "h1{margin: 12pt 0px 0px 0px; padding: 0px 0px 0px 0px; font-size:24pt;}" + "\n"
		+ "h2{margin:  9pt 0px 0px 0px; padding: 0px 0px 0px 0px; font-size:18pt;}" + "\n"
		+ "h3{margin:  7pt 0px 0px 0px; padding: 0px 0px 0px 0px; font-size:14pt;}" + "\n"
		+ "a{color: Blue;}"  + "\n"
		+ "a:hover {color: Orange;}" + "\n"
		+ "</style>" + "\n";
	
	// URL character equivalencies: Latin-1 letters and their UTF-8 percent encoding
	private static String[][] URLconversion = {

			//   0   1   2   3   4   5   6   7   8   9   A   B   C   D   E   F
			{"À","%c3%80"},{"Á","%c3%81"},{"Â","%c3%82"},{"Ã","%c3%83"},{"Ä","%c3%84"},{"Å","%c3%85"},{"Æ","%c3%86"},{"Ç","%c3%87"},//C0
			{"È","%c3%88"},{"É","%c3%89"},{"Ê","%c3%8a"},{"Ë","%c3%8b"},{"Ì","%c3%8c"},{"Í","%c3%8d"},{"Î","%c3%8e"},{"Ï","%c3%8f"},//C8
			{"Ð","%c3%90"},{"Ñ","%c3%91"},{"Ò","%c3%92"},{"Ó","%c3%93"},{"Ô","%c3%94"},{"Õ","%c3%95"},{"Ö","%c3%96"},{"×","%c3%97"},//D0
			{"Ø","%c3%98"},{"Ù","%c3%99"},{"Ú","%c3%9a"},{"Û","%c3%9b"},{"Ü","%c3%9c"},{"Ý","%c3%9d"},{"Þ","%c3%9e"},{"ß","%c3%9f"},//D8
			{"à","%c3%a0"},{"á","%c3%a1"},{"â","%c3%a2"},{"ã","%c3%a3"},{"ä","%c3%a4"},{"å","%c3%a5"},{"æ","%c3%a6"},{"ç","%c3%a7"},//E0
			{"è","%c3%a8"},{"é","%c3%a9"},{"ê","%c3%aa"},{"ë","%c3%ab"},{"ì","%c3%ac"},{"í","%c3%ad"},{"î","%c3%ae"},{"ï","%c3%af"},//E8
			{"ð","%c3%b0"},{"ñ","%c3%b1"},{"ò","%c3%b2"},{"ó","%c3%b3"},{"ô","%c3%b4"},{"õ","%c3%b5"},{"ö","%c3%b6"},{"÷","%c3%b7"},//F0
			{"ø","%c3%b8"},{"ù","%c3%b9"},{"ú","%c3%ba"},{"û","%c3%bb"},{"ü","%c3%bc"},{"ý","%c3%bd"},{"þ","%c3%be"},{"ÿ","%c3%bf"},//F8
	};			
	
	
	
	
	/*
	 * constructor
	 */
	public Utils() {
		// does nothing
	}
	
	
	
	/*
	 * shallow copy of a list of links
	 */
	public static ArrayList<Link> getCopyOf (ArrayList<Link> source) {
		// A null source gives an empty list and never null. The Link objects themselves are
		// shared, not copied.
		ArrayList<Link> dest = new ArrayList<Link>();
		
		if (source != null) {
			for (int i=0; i<source.size(); i++) {
				dest.add(source.get(i));
			}
			
			return dest;
		}
		
		return dest;
	}
	
	/*
	 * getter and setter methods
	 */
	public static ImageIcon getDefaultIcon() {
		return defaultIcon.getImageIcon();
	}
	
	
	
	/*
	 * update combo boxes when we edit (add or delete) an event
	 */
	public static void updateCombos(List<Event> allEvents, Event selectEv, JComboBox<String> field) {
		// An empty or null event list leaves the combo box model unchanged.
		if (allEvents == null || allEvents.size() == 0) {
			return;
		}
		
		String[] cnEventNames = new String[allEvents.size()];
		int tmpIdx = 0;
		for (int i=0; i<allEvents.size(); i++) {
			Event event = allEvents.get(i);
			
			// Literal "\n" escapes become spaces so each name fits on one line.
			cnEventNames[i] = flatline(event.getName());
			
			// If selectEv is not in the list, index 0 is selected. If several events are equal to
			// it, the last one wins.
			if (event.equals(selectEv)) {
				tmpIdx = i;
			}
		}
		field.setModel(new DefaultComboBoxModel<String>(cnEventNames));
		field.setSelectedIndex(tmpIdx);
	}
	
	
	/**
	 * a pattern matcher
	 * @param patternIn - plain text or a regular expression
	 * @param targetIn   - string to match
	 * @param simple - true means the pattern is searched as a plain substring
	 * @param caseSensitive - whether case matters in a simple search
	 * @param umlauts - whether to convert umlauts to non-umlauts
	 * @return true if the target matches
	 */
	public static boolean patternMatch (String patternIn, String targetIn, boolean simple,
			boolean caseSensitive, boolean umlauts) {
		boolean match = false;
		String pattern = patternIn;
		String target = targetIn;
		
		// modify case and umlauts
		if (umlauts) {
			if (simple) {
				// Only a plain-text pattern is converted, because a regular expression keeps its
				// own text. The target is always converted.
				pattern = Utils.replaceUmlauts(patternIn);
			}
			target = Utils.replaceUmlauts(targetIn); // always replace umlauts
		}
		if (!caseSensitive) {
			if (simple) {
				// In regex mode the target is lowercased but the pattern is not, so the regex must
				// be written in lowercase to match.
				pattern = pattern.toLowerCase();
			}
			target = target.toLowerCase();
		}
		
		// compile and search
		if (simple) {		// simple means we assume it could be part of the string
			// An empty pattern matches every target.
			if (target.contains(pattern)) {	// a string finder so far
				match = true;
			}
		} else {
			Pattern compiledPattern = null;
			try {
				// DOTALL lets "." match line breaks, so targets that span several lines can still
				// match.
				compiledPattern = Pattern.compile(pattern, Pattern.DOTALL);
			} catch (PatternSyntaxException exc) {
				System.out.println("Syntax error in find pattern " +
						"regular expression" + pattern);
				// An invalid regular expression counts as no match.
				return match;
			}
			Matcher m = compiledPattern.matcher(target);
			// The regex must match the whole target, so surround it with ".*" to find it anywhere.
			// For example, "age" does not match "Bronze age", but ".*age" does.
			if (m.matches()) {		// the whole target must match
				match = true;
			}
		}
		
		return match;
	}
	
	
	// replace umlauts and other German characters for either a search or simple ASCII
	// could use a table of characters
	private static String replaceUmlauts(String in) {
		String result = in;
		
		// Each letter grows to two characters, so the result can be longer than the input.
		result = result.replace("Ä", "AE");
		result = result.replace("Ö", "OE");
		result = result.replace("Ü", "UE");
		result = result.replace("ß", "ss");
		result = result.replace("ä", "ae");
		result = result.replace("ö", "oe");
		result = result.replace("ü", "ue");
		
		return result;
	}
	
	
	/*
	 * file name without folder and extension
	 */
	public static String getFileWoExt (String fileName) {
		Path filePath = Paths.get(fileName);
		String fileWithoutFolder = filePath.getFileName().toString();
		// Only the text before the first dot is kept. For example, "data/report.v2.txt" gives
		// "report", and ".cfg" gives "".
		String[] fileNameOnly = fileWithoutFolder.split("\\."); 
		
		return fileNameOnly[0]; 
	}
	
	
	/*
	 * escape backslashes, line breaks and double quotes
	 */
	public static String encodeEscapes(String in) {
		String result = in;
		
		// Backslashes must be doubled first, otherwise the backslashes added below would be
		// doubled as well.
		result = result.replace("\\", "\\\\");					// can only do this first
		// Only the platform's line separator is converted, so on Windows a lone LF stays as it is.
		result = result.replace(System.lineSeparator(), "\\n");	// single LF
		result = result.replace("\"", "\\\"");
		
		return result;
	}
	
	public static String decodeEscapes(String in) {
		String result = in;
		
		// This undoes encodeEscapes. Escaped backslashes are set aside first, so a stored
		// two-backslash-n stays a backslash and n, and a backslash before a line break keeps both.
		result = result.replace("\\\\", "\u0000");						// can only do this first
		result = result.replace("\\n", System.lineSeparator());
		result = result.replace("\\\"", "\"");
		result = result.replace("\u0000", "\\");						// can only do this last
		
		return result;
	}
	
	
	/*
	 * flatlining a String
	 */
	public static String flatline(String s) {
		String result = s;
		
		// This replaces the two-character escape of backslash and n, not a real line feed.
		result = result.replace("\\n", " ");		// means LF
		
		return result;
	}
	
	
	/*
	 * make a name usable as a filename
	 */
	public static String correctFilename(String nameIn) {
		String result = nameIn.replace("/", "-");
		result = result.replace(".", "_");
		result = result.replace("\'", "_");
		// For example, "Iron Age/Europe.v1" gives "Iron Age-Europe_v1".
		result = result.replace("\\n", " ");
		
		return result;
	}
	
	
	/*
	 * replace single quotes with an escaped typographic apostrophe
	 */
	public static String escapeQuotes(String in) {
		// Each quote becomes a backslash followed by a typographic apostrophe.
		return in.replace("\'", "\\’");
	}
	
	
	/*
	 * color from String and back
	 * color as byte values including alpha
	 */
	public static Color colorFromString(String in) {
		Long colorIn;
		try {
			// Long.decode accepts "0x", "#", decimal or octal forms. A null or unparseable input
			// makes the method return null.
			colorIn = Long.decode(in);
		} catch (Exception e) {
			return null;
		}
		
		Long blue = colorIn & 0xff;
		int blue2 = blue.intValue();
		Long green = colorIn & 0xff00;
		green = green >> 8;
		int green2 = green.intValue();
		Long red = colorIn & 0xff0000;
		red = red >> 16;
		int red2 = red.intValue();
		// Alpha is taken from bits 24 to 31. For example, "0xff336699" gives alpha 255, red 0x33,
		// green 0x66 and blue 0x99. "0x336699" has alpha 0, so it is fully transparent.
		Long alpha = colorIn;
		alpha = alpha  >> 24;
		alpha = alpha & 0xff;
		int alpha2 = alpha.intValue();
		return new Color(red2, green2, blue2, alpha2);
	}
	
	public static String stringFromColor(Color c) {
		// getRGB packs the colour as ARGB, and leading zero bytes are dropped. For example,
		// transparent black gives "0x0", which colorFromString reads back to the same colour.
		String hex = Integer.toHexString(c.getRGB());
		return "0x" + hex;
	}
	
	
	/*
	 * color to a grey for grey printing
	 */
	public static Color colorToGrey(Color c) {
		// The weights add up to 1.0, so the grey stays between 0 and 255. Pure red gives 76.5,
		// which rounds to 77. Alpha is kept.
		int grey = (int) Math.round((c.getRed() * 0.3) + (c.getGreen() * 0.59) + (c.getBlue() * 0.11));
		return new Color(grey, grey, grey, c.getAlpha());
	}
	
	
	
	/*
	 * setting the font
	 */
	public static void setGraphicsFont(Graphics2D g, Font font) {
		g.setFont(font);
	}
	
	
	
	
	/*
	 * HTML formatting tools
	 */
	public static String getHTMLstyles() {
		return styles;
	}
	
	public static String makeH1(String s) {
		return "<h1>" + s + "</h1>" + "\n";
	}
	
	// H2 includes an anchor for the docs' table of contents
	public static String makeH2(String s) {
		// The anchor name is "toc_" plus the heading with all white space removed.
		return "<h2>" + makeAnchor("toc_", s) + "</h2>" + "\n";
	}
	
	public static String makeH3(String s) {
		return "<h3>" + s + "</h3>" + "\n";
	}
	
	public static String makeH4(String s) {
		return "<br><b>" + s + "</b>" + "\n";
	}
	
	public static String makeP(String s) {
		return "<p>" + s + "</p>";
	}
	
	public static String makePindent(String s) {
		return "<p class=\"indent\">" + s + "</p>";		// indented paragraph
	}
	
	public static String noSpace(String s) {
		// For example, "Bronze Age" gives "BronzeAge".
		return s.replaceAll("\\s+", "");		// remove white space
	}
	
	// link that opens in a new window
	public static String makeExtLink(String url, String text) {
		return "<a href=\"" + url + "\" target=\"_blank\">" + text + "</a>";
	}
	
	// note that we use flatline here
	public static String makeIntLink(String url, String text) {
		return "<a href=\"#" +url + "\">" + flatline(text) + "</a>";
	}
	
	// note that we use flatline here
	public static String makeAnchor(String prefix, String tlName) {
		// The name has white space removed so it matches links built with noSpace. The visible
		// text is flattened.
		return "<A name=\"" + prefix + noSpace(tlName) + "\">" + flatline(tlName) + "</A>";
	}
	
	// note that we use flatline here. anchor name is passed to avoid recalculation
	public static String makeCnAnchor(String cnAnchor, String cnName) {
		return "<A name=\"" + noSpace(cnAnchor) + "\">" + flatline(cnName) + "</A>";
	}
	
	// links for display
	public static String buildLinksHTML(ArrayList<Link> links) {
		String output = "<html>";
		
		if (links != null) {
			for (int i=0; i<links.size(); i++) {
				// URL and text are inserted as given. A null list gives "<html></html>".
				output = output + "<a href=\"" + links.get(i).getURL() + "\">" + links.get(i).getText() + "</a><br>";
			}
		}
		
		output = output + "</html>";
		
		return output;
	}
	
	
	// checkbox
	public static String makeHTMLCheckbox(boolean x) {
		// These are numeric character references for the empty and checked ballot box characters.
		String result = "&#9744";		// empty checkbox
		
		if (x) {
			result = "&#9745";
		}
		return result;
	}
	
	
	/*
	 * percent-encode Latin-1 letters in a URL as UTF-8; other characters are left as they are
	 */
	public static String URLpercents(String in) {
		String out = "";
		
		for (int i=0; i<in.length(); i++) {
			// The input is checked one UTF-16 unit at a time. Only letters U+00C0 to U+00FF are
			// encoded, so "Zürich" gives "Z%c3%bcrich". Any other character is copied unchanged.
			String c = in.substring(i, i+1);		// need to find the char or the 2-byte equivalent
			for (int j=0; j<URLconversion.length; j++) {
				if (c.equals(URLconversion[j][0])) {	// character! get the corresponding %c3 percents!
					c = URLconversion[j][1];
					break;
				}
			}
			out = out+c;
		}
		
		return out;
	}

}
