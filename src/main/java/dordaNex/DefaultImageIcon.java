package dordaNex;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/*==============================================================================
 * Class DefaultImageIcon - the icon drawn for an event that has no icon of its own.
 * Plain placeholder art: a small grey diamond made in code.
 *============================================================================*/

class DefaultImageIcon {
	private static final int SIZE = 16;
	private ImageIcon imageIcon;

/*--------------------------------------------------------------------------
 * Constructor
 *------------------*/
	DefaultImageIcon () {
		BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = img.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int[] xs = {SIZE / 2, SIZE - 1, SIZE / 2, 0};
		int[] ys = {0, SIZE / 2, SIZE - 1, SIZE / 2};
		g2d.setColor(Color.GRAY);
		g2d.fillPolygon(xs, ys, 4);
		g2d.setColor(Color.DARK_GRAY);
		g2d.drawPolygon(xs, ys, 4);
		g2d.dispose();
		imageIcon = new ImageIcon(img);
	}

/*--------------------------------------------------------------------------
 * Getters
 *---------------*/
	public ImageIcon getImageIcon() {
		return imageIcon;
	}
}
