/*
 * Holding '6' on stage 0 clears it. The score passes 800, clearFlags becomes 1, and record 1 of
 * the "scores" store holds clearFlags and then the best score as two ints.
 */
package gm;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PlayTest {

	@Test
	public void takingTheFruitAndReachingTheGoalClearsTheStage() throws Exception {
		GameView view = Phone.start("memory");
		Phone.play(0);
		Phone.hold('6', () -> view.stage == 1);
		assertTrue(view.nScore > 800);
		assertEquals(1, view.clearFlags);
		RecordStore store = RecordStore.openRecordStore("scores", false);
		DataInputStream stored = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		assertEquals(1, stored.readInt());
		assertEquals(view.hiScore, stored.readInt());
	}
}
