/*
 * Random numbers for boards, opponents, cell animations and the curtain.
 */
package hexa.game;

import java.util.Random;

public final class RandomUtil {
	private static final Random random = new Random();

	/**
	 * Returns a number from lo to hi, both ends included: range(1, 6) gives a color from 1 to 6.
	 */
	public static int range(int lo, int hi) {
		return lo + random.nextInt(hi - lo + 1);
	}
}
