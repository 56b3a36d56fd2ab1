package hexa.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * In a fresh program: a time attack first, so the versus board finds tile arrays a stage board
 * left, then capture the flag against the random opponent, whose flood records its path.
 */
public class ModeOrderTest {
	@Test
	public void versusAndTheFlagAfterATimeAttackPlayToTheirResult() {
		Phone.start();
		Phone.startEntry(1, 0);
		Phone.move(Phone.bestColour());
		Phone.leave();
		Phone.startEntry(0, 0);
		Phone.move(Phone.bestColour());
		assertEquals(2, GameContext.state);
		Phone.leave();
		Phone.startEntry(2, 0);
		assertEquals(0, SyvoZo.getVariant());
		Phone.playRound();
		Phone.waitFor("the result", () -> GameContext.state == GameContext.RESULT || GameContext.timer > 3000);
	}
}
