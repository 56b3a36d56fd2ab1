/*
 * Loads the game's images and data files, which lie at the root of the jar.
 */
package hexa.game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class AssetManager {
	private static AssetManager instance;

	/**
	 * The first call creates the instance, and every later call returns that same one.
	 */
	public static AssetManager instance() {
		if (instance == null)
			instance = new AssetManager();
		return instance;
	}

	/**
	 * The name is taken from the jar root, and a missing or unreadable image becomes a
	 * RuntimeException naming it.
	 */
	public static Image loadImage(String name) {
		try {
			return Image.createImage("/" + name);
		} catch (IOException e) {
			throw new RuntimeException("cannot load " + name);
		}
	}

	public byte[] readResource(String name) {
		InputStream in = getClass().getResourceAsStream("/" + name);
		if (in == null)
			throw new RuntimeException("cannot find " + name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// A 1024-byte buffer is filled until read returns -1 at the end of the stream.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("cannot read " + name);
		}
	}
}
