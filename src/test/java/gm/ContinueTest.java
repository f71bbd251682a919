/*
 * Plays stage 0, pauses, continues and holds right until stage 1 is reached, then pauses again and
 * picks new game. Stage select must then show stage 0 with its cleared mark, and stage 1 must show
 * no mark.
 */
package gm;

import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest {

	@Test
	public void continueResumesTheStageAndNewGameReturnsToStageSelect() throws Exception {
		GameView view = Phone.start("memory");
		GameApp app = Phone.app;
		Phone.play(0);
		Phone.key(Phone.LEFT_SOFT);
		Phone.shows(app.pausemenu);
		Thread.sleep(1000);
		Phone.choose(0);
		Phone.hold(Phone.RIGHT, () -> view.stage == 1);
		Phone.key(Phone.LEFT_SOFT);
		Phone.shows(app.pausemenu);
		Phone.choose(1);
		Phone.waitFor(() -> view.nSceneCode == 1 && Phone.current() == view);
		Phone.key('8');
		assertEquals(0, view.stage);
		// Point (88, 44) of the play field reads 0x00dc00 for stage 0, which was just cleared, and
		// something else once '2' moves the selection to stage 1.
		assertEquals("cleared stage shows its mark", 0x00dc00, Phone.pixel(88, 44));
		Phone.key('2');
		assertNotEquals(0x00dc00, Phone.pixel(88, 44));
	}
}
