/*
 * Frames and timed animations read from an .ajo file. The format, big-endian as
 * DataInputStream reads it, from the offset given to the constructor:
 *   UTF    name, the key under which the decoded frames are cached
 *   short  frame count; per frame: int length, then that many bytes of a PNG image
 *   short  animation count; per animation: short step count; per step: short frame,
 *          short duration in ms, short dx, short dy (offset from the point it is drawn at)
 */
package hexa.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
	/**
	 * Decoded frames by file name, so a file that is loaded again reuses its images until
	 * clearCache drops them.
	 */
	private static final Hashtable cache = new Hashtable();

	public Image[] frames;
	/**
	 * Per animation, four values a step: frame, duration, dx, dy.
	 */
	private short[][] steps;

	public Animation(byte[] data, int offset) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
			String name = in.readUTF();
			int count = in.readShort();
			frames = (Image[]) cache.get(name);
			boolean decode = frames == null;
			if (decode)
				frames = new Image[count];
			for (int i = 0; i < count; i++) {
				int length = in.readInt();
				if (decode)
					frames[i] = Image.createImage(data, data.length - in.available(), length);
				in.skipBytes(length);
			}
			if (decode)
				cache.put(name, frames);
			steps = new short[in.readShort()][];
			for (int i = 0; i < steps.length; i++) {
				steps[i] = new short[in.readShort() * 4];
				for (int j = 0; j < steps[i].length; j++)
					steps[i][j] = in.readShort();
			}
		} catch (IOException e) {
			throw new RuntimeException("bad animation data");
		}
	}

	public static void clearCache() {
		cache.clear();
	}

	/**
	 * Draws the step of animation anim that is showing at time ms, centered on x, y plus the
	 * step's offset, and returns that step. A looping animation wraps around; one that does not
	 * loop draws nothing and returns -1 once its time has run out.
	 */
	public int play(Graphics g, int anim, long time, int x, int y, byte transform, boolean loop) {
		short[] s = steps[anim];
		long total = 0;
		for (int i = 1; i < s.length; i += 4)
			total += s[i];
		if (time >= total) {
			if (!loop || total == 0)
				return -1;
			time %= total;
		}
		int step = 0;
		while (time >= s[step * 4 + 1]) {
			time -= s[step * 4 + 1];
			step++;
		}
		Image frame = frames[s[step * 4]];
		g.drawRegion(frame, 0, 0, frame.getWidth(), frame.getHeight(), transform,
				x + s[step * 4 + 2], y + s[step * 4 + 3], Graphics.HCENTER | Graphics.VCENTER);
		return step;
	}
}
