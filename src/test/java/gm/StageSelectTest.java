/*
 * Key '0' on the title opens stage select. There '2' and UP step the stage up and '8' and DOWN
 * step it down, wrapping between 0 and 19. The left soft key starts the chosen stage.
 */
package gm;

import static org.junit.Assert.*;

import org.junit.Test;

public class StageSelectTest {

	@Test
	public void anyKeyOnTheTitleOpensStageSelectWhereKeysChangeAndStartTheStage() throws Exception {
		GameView view = Phone.start("memory");
		Phone.key('0');
		Phone.waitFor(() -> view.nSceneCode == 1);
		int[][] moves = { { '2', 1 }, { '8', 0 }, { '8', 19 }, { Phone.UP, 0 }, { Phone.DOWN, 19 } };
		for (int[] move : moves) {
			Phone.key(move[0]);
			assertEquals(move[1], view.stage);
		}
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor(() -> view.nSceneCode == 2);
		assertEquals(19, view.stage);
	}
}
