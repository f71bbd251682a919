/*
 * The right soft key on the title ends the MIDlet.
 */
package gm;

import org.junit.Test;

public class TitleQuitTest {

	@Test
	public void rightSoftKeyOnTheTitleQuits() throws Exception {
		Phone.start("memory");
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(Phone::quit);
	}
}
