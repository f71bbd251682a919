/*
 * Turns full-screen key and command input into one bitmask, keypadState, and into calls to
 * processEvent, and gives subclasses an off-screen image to draw into. Each key press or release
 * is sorted first by game action (directions and fire), then by raw digit, star or pound code. It
 * then sets or clears a bit and passes an event code to processEvent with type 0 for a press or 1
 * for a release. Subclasses override processEvent to react, or poll getKeypadState instead.
 * Drawing goes into the image from getGraphics, and paint copies that image to the screen.
 */
package com.lm.nttdocomo.ui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Canvas extends FullCanvas {

   public static final int SOFT_KEY_1 = 0;

    public static final int SOFT_KEY_2 = 1;
    /**
     * Compared by reference in commandAction to choose between event 21 and event 22.
     */
    public Command cmdLeft; 
    public Command cmdRight;
    /**
     * Bitmask of held inputs: directions and fire use bits 16 to 20, keypad keys use low bits such
     * as 0x1 for key 0 and 0x800 for pound, and the two commands use 0x200000 and 0x400000.
     */
    public int keypadState;
   
    private boolean registered;
    /**
     * Off-screen image the size of the canvas, kept for the life of the object so drawing persists
     * between paints.
     */
    private Image buffer=null;
    
    public Canvas(){
    	// The field starts null, so this always creates the buffer; getWidth and getHeight give
    	// the full-screen size at construction time.
    	if (buffer == null) {
			buffer = Image.createImage(this.getWidth(),
					this.getHeight());
		}
    }
    
    /**
     * Lets a game loop poll which inputs are held instead of relying only on processEvent
     * callbacks.
     */
    public final int getKeypadState()
    {
    	return keypadState;
    }

    
    public final void resetKeypadState()
    {
    	// Clears every bit at once, including the two command bits, which commandAction sets and
    	// no other method here clears.
    	keypadState=0;
    }
    
    public final Graphics getGraphics() {
		// The buffer is rebuilt only if missing; each call returns a new Graphics on the same
		// image, so clip, colour and translation set on an earlier one are not kept.
		if (buffer == null) {
			buffer = Image.createImage(this.getWidth(),
					this.getHeight());
		}
   	return buffer.getGraphics();
}
    
    //state:press=true,release=false;
    public final void keyPressed(int keyCode) {
        // Negative codes for the two soft keys, so they cannot collide with the 0 to 22 codes sent
        // for other inputs.
        int leftSoftKey = -6;
        int rightSoftKey = -7;
    	// With state fixed at true, every case below takes its press branch: it ORs in the key's
    	// bit and sends type 0.
    	boolean state=true;
    	if((keyCode==leftSoftKey || keyCode==rightSoftKey))//软键直接以原键码发送事件
        {
        	if(state)processEvent(0, keyCode);
            return;
        }
    	 // Game actions are tested first, so any key the device maps to a game action is reported
    	 // under that action's code (16 to 20) and never reaches the digit cases below.
    	 switch (getGameAction(keyCode))
         {
         // Event codes 16 to 20 equal the index of the bit set: LEFT 16 is 0x10000, UP 17 is
         // 0x20000, RIGHT 18 is 0x40000, DOWN 19 is 0x80000, FIRE 20 is 0x100000.
         case LEFT:
             if(state){
                 keypadState |= 0x10000;
                 processEvent(0, 16);
             } else
             {
                 // Each release mask is the complement of its bit, e.g. 0xfffeffff clears only
                 // 0x10000 and leaves every other held key set.
                 keypadState &= 0xfffeffff;
                 processEvent(1, 16);
             }
             break;

         case RIGHT:
             if(state){
                 keypadState |= 0x40000;
                 processEvent(0, 18);
             } else
             {
                 keypadState &= 0xfffbffff;
                 processEvent(1, 18);
             }
             break;

         case DOWN:
             if(state){
                 keypadState |= 0x80000;
                 processEvent(0, 19);
             } else
             {
                 keypadState &= 0xfff7ffff;
                 processEvent(1, 19);
             }
             break;

         case UP:
             if(state){
                 keypadState |= 0x20000;
                 processEvent(0, 17);
             } else
             {
                 keypadState &= 0xfffdffff;
                 processEvent(1, 17);
             }
             break;

         case FIRE:
             if(state){
                 keypadState |= 0x100000;
                 processEvent(0, 20);
             } else
             {
                 keypadState &= 0xffefffff;
                 processEvent(1, 20);
             }
             break;

         default:
             // Keys with no game action are matched by raw code; digits, star and pound send codes
             // 0 to 11, and where a single bit is set the code again equals its index (0x400 is
             // bit 10 for star).
             switch (keyCode)
             {
             case KEY_NUM0:
                 if(state){
                     keypadState |= 1;
                     processEvent(0, 0);
                 } else
                 {
                     keypadState &= 0xfffffffe;
                     processEvent(1, 0);
                 }
                 break;

             case KEY_NUM1:
                 if(state){
                     // Key 1 sets the FIRE and LEFT bits rather than a bit of its own, so polling
                     // sees fire plus left while processEvent still gets code 1.
                     keypadState |= 0x100000;
                     keypadState |= 0x10000;
                     processEvent(0, 1);
                 } else
                 {
                     keypadState &= 0xffefffff;
                     keypadState &= 0xfffeffff;
                     processEvent(1, 1);
                 }
                 break;

             case KEY_NUM2:
                 if(state){
                     keypadState |= 4;
                     processEvent(0, 2);
                 } else
                 {
                     keypadState &= 0xfffffffb;
                     processEvent(1, 2);
                 }
                 break;

             case KEY_NUM3:
                 if(state){
                     // Key 3 likewise sets FIRE plus RIGHT and sends code 3.
                     keypadState |= 0x100000;
                     keypadState |= 0x40000;
                     processEvent(0, 3);
                 } else
                 {
                     keypadState &= 0xffefffff;
                     keypadState &= 0xfffbffff;
                     processEvent(1, 3);
                 }
                 break;

             case KEY_NUM4:
                 if(state){
                     keypadState |= 0x10;
                     processEvent(0, 4);
                 } else
                 {
                     keypadState &= 0xffffffef;
                     processEvent(1, 4);
                 }
                 break;

             case KEY_NUM5:
                 if(state){
                     keypadState |= 0x20;
                     processEvent(0, 5);
                 } else
                 {
                     keypadState &= 0xffffffdf;
                     processEvent(1, 5);
                 }
                 break;

             case KEY_NUM6:
                 if(state){
                     keypadState |= 0x40;
                     processEvent(0, 6);
                 } else
                 {
                     keypadState &= 0xffffffbf;
                     processEvent(1, 6);
                 }
                 break;

             case KEY_NUM7:
                 if(state){
                     keypadState |= 0x80;
                     processEvent(0, 7);
                 } else
                 {
                     keypadState &= 0xffffff7f;
                     processEvent(1, 7);
                 }
                 break;

             case KEY_NUM8:
                 if(state){
                     keypadState |= 0x100;
                     processEvent(0, 8);
                 } else
                 {
                     keypadState &= 0xfffffeff;
                     processEvent(1, 8);
                 }
                 break;

             case KEY_NUM9:
                 if(state){
                     keypadState |= 0x200;
                     processEvent(0, 9);
                 } else
                 {
                     keypadState &= 0xfffffdff;
                     processEvent(1, 9);
                 }
                 break;

             case KEY_STAR:
                 if(state){
                     // Shares bit 0x400 with ToRun and UnRun, so a star press and a ToRun call
                     // leave the same trace in the mask.
                     keypadState |= 0x400;
                     processEvent(0, 10);
                 } else
                 {
                     keypadState &= 0xfffffbff;
                     processEvent(1, 10);
                 }
                 break;

             case KEY_POUND:
                 if(state){
                     keypadState |= 0x800;
                     processEvent(0, 11);
                 } else
                 {
                     keypadState &= 0xfffff7ff;
                     processEvent(1, 11);
                 }
                 break;

             // Any other key changes no bit and sends no event.
             default:
         	    break;
         	         
             }
             break;
         }
    	
    }
    
    /**
     * Mirror of keyPressed with state fixed at false: each case clears its bit and sends type 1
     * with the same code used on press.
     */
    public final void keyReleased(int keyCode) {
        int leftSoftKey = -6;
        int rightSoftKey = -7;
    	boolean state=false;
    	if((keyCode==leftSoftKey || keyCode==rightSoftKey))//软键松开时不发送事件
        {
        	if(state)processEvent(0, keyCode);
            return;
        }
    	 switch (getGameAction(keyCode))
         {
         case LEFT:
             if(state){
                 keypadState |= 0x10000;
                 processEvent(0, 16);
             } else
             {
                 keypadState &= 0xfffeffff;
                 processEvent(1, 16);
             }
             break;

         case RIGHT:
             if(state){
                 keypadState |= 0x40000;
                 processEvent(0, 18);
             } else
             {
                 keypadState &= 0xfffbffff;
                 processEvent(1, 18);
             }
             break;

         case DOWN:
             if(state){
                 keypadState |= 0x80000;
                 processEvent(0, 19);
             } else
             {
                 keypadState &= 0xfff7ffff;
                 processEvent(1, 19);
             }
             break;

         case UP:
             if(state){
                 keypadState |= 0x20000;
                 processEvent(0, 17);
             } else
             {
                 keypadState &= 0xfffdffff;
                 processEvent(1, 17);
             }
             break;

         case FIRE:
             if(state){
                 keypadState |= 0x100000;
                 processEvent(0, 20);
             } else
             {
                 keypadState &= 0xffefffff;
                 processEvent(1, 20);
             }
             break;

         default:
             switch (keyCode)
             {
             case KEY_NUM0:
                 if(state){
                     keypadState |= 1;
                     processEvent(0, 0);
                 } else
                 {
                     keypadState &= 0xfffffffe;
                     processEvent(1, 0);
                 }
                 break;

             case KEY_NUM1:
                 if(state){
                     keypadState |= 0x100000;
                     keypadState |= 0x10000;
                     processEvent(0, 1);
                 } else
                 {
                     // Releasing key 1 (or key 3 below) clears both shared bits, so it also drops
                     // a FIRE, LEFT or RIGHT bit for a key still held down.
                     keypadState &= 0xffefffff;
                     keypadState &= 0xfffeffff;
                     processEvent(1, 1);
                 }
                 break;

             case KEY_NUM2:
                 if(state){
                     keypadState |= 4;
                     processEvent(0, 2);
                 } else
                 {
                     keypadState &= 0xfffffffb;
                     processEvent(1, 2);
                 }
                 break;

             case KEY_NUM3:
                 if(state){
                     keypadState |= 0x100000;
                     keypadState |= 0x40000;
                     processEvent(0, 3);
                 } else
                 {
                     keypadState &= 0xffefffff;
                     keypadState &= 0xfffbffff;
                     processEvent(1, 3);
                 }
                 break;

             case KEY_NUM4:
                 if(state){
                     keypadState |= 0x10;
                     processEvent(0, 4);
                 } else
                 {
                     keypadState &= 0xffffffef;
                     processEvent(1, 4);
                 }
                 break;

             case KEY_NUM5:
                 if(state){
                     keypadState |= 0x20;
                     processEvent(0, 5);
                 } else
                 {
                     keypadState &= 0xffffffdf;
                     processEvent(1, 5);
                 }
                 break;

             case KEY_NUM6:
                 if(state){
                     keypadState |= 0x40;
                     processEvent(0, 6);
                 } else
                 {
                     keypadState &= 0xffffffbf;
                     processEvent(1, 6);
                 }
                 break;

             case KEY_NUM7:
                 if(state){
                     keypadState |= 0x80;
                     processEvent(0, 7);
                 } else
                 {
                     keypadState &= 0xffffff7f;
                     processEvent(1, 7);
                 }
                 break;

             case KEY_NUM8:
                 if(state){
                     keypadState |= 0x100;
                     processEvent(0, 8);
                 } else
                 {
                     keypadState &= 0xfffffeff;
                     processEvent(1, 8);
                 }
                 break;

             case KEY_NUM9:
                 if(state){
                     keypadState |= 0x200;
                     processEvent(0, 9);
                 } else
                 {
                     keypadState &= 0xfffffdff;
                     processEvent(1, 9);
                 }
                 break;

             case KEY_STAR:
                 if(state){
                     keypadState |= 0x400;
                     processEvent(0, 10);
                 } else
                 {
                     keypadState &= 0xfffffbff;
                     processEvent(1, 10);
                 }
                 break;

             case KEY_POUND:
                 if(state){
                     keypadState |= 0x800;
                     processEvent(0, 11);
                 } else
                 {
                     keypadState &= 0xfffff7ff;
                     processEvent(1, 11);
                 }
                 break;

             default:
         	    break;
         	         
             }
         	


            break;
         }
    	
    }
    //type:pressed=0,released=1;
   public void processEvent(int type, int code) {
      
	   
   }
   
   /**
    * Draws nothing but the buffer, so any area not redrawn through getGraphics since the last
    * frame keeps its old pixels.
    */
   public void paint(Graphics g) {//拷贝buffer到屏幕
   	g.drawImage(buffer,0,0,Graphics.TOP|Graphics.LEFT);
}
   
   public void commandAction(Command c, Displayable d) {
       // Acts only for commands on this canvas: cmdLeft sets 0x200000 and sends press code 21,
       // cmdRight sets 0x400000 and sends code 22; no release follows, so the bits stay set until
       // resetKeypadState.
       if (d == this)
       {
           if (c == cmdLeft)
           {
               keypadState |= 0x200000;
               processEvent(0, 21);
           } else
           if (c == cmdRight)
           {
               keypadState |= 0x400000;
               processEvent(0, 22);
           }
       }
   }
   
   public void ToRun(){
	   // Sets bit 0x400, the same bit as the star key, so a caller polling that bit cannot tell
	   // the two apart.
	   keypadState |= 0x400;
   }
   
   public void UnRun(){
	   // The complement mask clears only 0x400, which also clears a held star key's bit.
	   keypadState &= 0xfffffbff;
   }
   
}
