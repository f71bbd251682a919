/*
 * Left untouched on stage 0, play ends in a form, with the stage still 0 and no stage marked
 * cleared.
 */
package gm;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class LivesTest {

	@Test
	public void fourCaughtAttemptsEndTheGame() throws Exception {
		GameView view = Phone.start("memory");
		Phone.play(0);
		Phone.waitFor(() -> Phone.current() instanceof Form);
		assertEquals(0, view.stage);
		assertEquals(0, view.clearFlags);
	}
}
