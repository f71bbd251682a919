/*
 * In play the left soft key opens the pause menu; entries 2 to 4 lead back to it, entry 0 resumes
 * play, and the right soft key then quits.
 */
package gm;

import org.junit.Test;

public class PauseMenuTest {

	@Test
	public void pauseMenuScreensLeadBackToItAndRightSoftKeyQuits() throws Exception {
		GameView view = Phone.start("memory");
		Phone.play(0);
		Phone.key(Phone.LEFT_SOFT);
		Phone.screensLeadBackTo(Phone.app.pausemenu, 2);
		Phone.choose(0);
		Phone.shows(view);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(Phone::quit);
	}
}
