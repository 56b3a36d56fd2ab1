/*
 * Draws text in one lcdui Font and color. Graphics.drawString refuses VCENTER, so the anchors
 * that use it (3, 6 and 10) are turned into TOP here, half the font height higher.
 */
package hexa.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextFont {
	private final Font font;
	private final int color;

	public TextFont(Font font, int color) {
		this.font = font;
		this.color = color;
	}

	public void draw(Graphics g, String text, int x, int y, int anchor) {
		g.setFont(font);
		g.setColor(color);
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= font.getHeight() / 2;
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
		}
		g.drawString(text, x, y, anchor);
	}

	public void draw(Graphics g, char[] text, int x, int y, int anchor) {
		draw(g, new String(text), x, y, anchor);
	}

	/**
	 * Draws the text in the box at x, y of w by h: anchor 3 centers it in the box.
	 */
	public void draw(Graphics g, String text, int x, int y, int w, int h, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0)
			x += w / 2;
		else if ((anchor & Graphics.RIGHT) != 0)
			x += w;
		if ((anchor & Graphics.VCENTER) != 0)
			y += h / 2;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y += h;
		draw(g, text, x, y, anchor);
	}
}
