package com.lm.nttdocomo.ui;

import javax.microedition.lcdui.Displayable;

/**
 * DoJa-style static access to the MIDlet's display; the MIDlet sets display when it is created.
 */
public class Display {

	public static javax.microedition.lcdui.Display display;

	public static void setCurrent(Displayable d) {
		display.setCurrent(d);
	}
}
