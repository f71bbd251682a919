/*
 * The left soft key on the title opens the main menu; entries 1 to 3 lead back to it, and entry 0
 * opens stage select.
 */
package gm;

import org.junit.Test;

public class MainMenuTest {

	@Test
	public void mainMenuScreensLeadBackToItAndNewGameGoesToStageSelect() throws Exception {
		GameView view = Phone.start("memory");
		Phone.key(Phone.LEFT_SOFT);
		Phone.screensLeadBackTo(Phone.app.menu, 1);
		Phone.choose(0);
		Phone.waitFor(() -> view.nSceneCode == 1 && Phone.current() == view);
	}
}
