/*
 * Entry 4 of the main menu, opened by the left soft key on the title, ends the MIDlet.
 */
package gm;

import org.junit.Test;

public class MenuQuitTest {

	@Test
	public void quitFromTheMainMenuEndsTheGame() throws Exception {
		Phone.start("memory");
		Phone.key(Phone.LEFT_SOFT);
		Phone.shows(Phone.app.menu);
		Phone.choose(4);
		Phone.waitFor(Phone::quit);
	}
}
