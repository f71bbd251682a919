package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a MIDP canvas in
 * full-screen mode, so that the soft keys reach keyPressed with their raw codes -6 and -7.
 */
public abstract class FullCanvas extends javax.microedition.lcdui.Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
