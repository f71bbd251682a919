/*
 * Base MIDlet that records the first started instance for getCurrentApp and gives subclasses empty
 * start, resume and MyPause hooks; pauseApp sets paused, runs MyPause and then reports the pause,
 * while terminate and destroyApp end the app.
 */
package com.lm.nttdocomo.ui;

import javax.microedition.midlet.MIDlet;

public class IApplication extends MIDlet {
	
	 private static IApplication instance;
	   private  boolean paused; 
	   public static IApplication getCurrentApp() {
	        return instance;
	    }

	    public void start()
	    {
	    }

	    public void resume()
	    {
	    }

	    public final void terminate()
	    {
	        notifyDestroyed();
	    }

	    public void startApp()
	    {
	        if(instance == null)
	            instance = this;
	    }

	    public void pauseApp()
	    {
	        paused = true;
	        MyPause();
	        notifyPaused();
	    }
	    public void MyPause(){
	    	
	    }
	    public void destroyApp(boolean unconditional)
	    {
	        terminate();
	    }
	    
	  
}
