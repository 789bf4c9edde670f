package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class GameCanvas2 extends Canvas implements CommandListener
{	
	private static volatile boolean keyReleasedFlag = false;
	private static int keyBits;
	private static int prevKeyBits;
	private static int pressedKeys;	
	public static BitmapFont renderer;
	private static int slotKeyA = -1;
	private static int slotKeyB = -1;
	
	public GameCanvas2()
	{
		setFullScreenMode(true);		
		setCommandListener(this);
		GameCanvas.screenWidth = 240;
		GameCanvas.screenHeight = 320;
	}
	
	public void commandAction(Command cmd, Displayable s)
	{
	}

	public abstract void startGameThread();

	public abstract long getRepeatDelay();
		
	/**
	 * Call once per frame. Pressed means down this frame but not the last, and isHeld reads the
	 * previous frame's bits.
	 */
	public static final void updateKeys()
	{
		pressedKeys = (keyBits ^ prevKeyBits) & keyBits;
		prevKeyBits = keyBits;
		// Any key release clears all held bits, since releases are not tracked per key.
		if(keyReleasedFlag)
		{
			keyReleasedFlag = false;
			keyBits = 0;
		}
		// soft keys only count for a single frame
		keyBits &= ~0x40000;
		keyBits &= ~0x20000;
	}
	
	public static final int isHeld(int keys)
	{
		return prevKeyBits & keys;
	}
	
	public static final int isPressed(int keys)
	{
		return pressedKeys & keys;
	}
	
	public void keyPressed(int keyCode)
	{
		// the low five bits are shared between the arrow keys and their keypad counterparts
		switch(keyCode)
		{
			case -7:
				keyBits |= 0x40000;
				break;
			case -6:
				keyBits |= 0x20000;
				break;
			case -5:
				// The extra high bits keep arrow keys distinct from keypad keys when tested on
				// their own.
				keyBits |= 0x10000010;
				break;
			case -4:
				keyBits |= 0x800008;
				break;
			case -3:
				keyBits |= 0x400004;
				break;
			case -2:
				keyBits |= 0x200002;
				break;
			case -1:
				keyBits |= 0x100001;
				break;
			case Canvas.KEY_POUND:
				keyBits |= 0x80;
				break;
			case Canvas.KEY_STAR:
				keyBits |= 0x20;
				break;
			case Canvas.KEY_NUM0:
				keyBits |= 0x40;
				break;
			case Canvas.KEY_NUM1:
				keyBits |= 0x100;
				break;
			case Canvas.KEY_NUM2:
				keyBits |= 0x201;
				break;
			case Canvas.KEY_NUM3:
				keyBits |= 0x400;
				break;
			case Canvas.KEY_NUM4:
				keyBits |= 0x804;
				break;
			case Canvas.KEY_NUM5:
				keyBits |= 0x1010;
				break;
			case Canvas.KEY_NUM6:
				keyBits |= 0x2008;
				break;
			case Canvas.KEY_NUM7:
				keyBits |= 0x4000;
				break;
			case Canvas.KEY_NUM8:
				keyBits |= 0x8002;
				break;
			case Canvas.KEY_NUM9:
				keyBits |= 0x10000;
				break;
		}
	}
	
	public void keyReleased(int keyCode)
	{
		keyReleasedFlag = true;
	}
	
	public static void clearKeys()
	{
		keyBits = 0;
	}	
	
	/**
	 * Returns the keypad digit pressed this frame, or -1 if none. Checks run from 1 to 9 first,
	 * then 0.
	 */
	public static final int pollDigit()
	{
		if(isPressed(256) != 0)
			return 1;
		if(isPressed(512) != 0)
			return 2;
		if(isPressed(1024) != 0)
			return 3;
		if(isPressed(2048) != 0)
			return 4;
		if(isPressed(4096) != 0)
			return 5;
		if(isPressed(8192) != 0)
			return 6;
		if(isPressed(16384) != 0)
			return 7;
		if(isPressed(32768) != 0)
			return 8;
		if(isPressed(65536) != 0)
			return 9;
		if(isPressed(64) != 0)
			return 0;
				
		return -1;
	}
	
	public static void setSoftKey(int type, int slot)
	{		
		switch(slot)
		{
			case 0:
				slotKeyA = type;
				break;
			case 1:
				slotKeyB = type;
				break;
		}
	}
	
	/**
	 * Slot 0 is drawn at the bottom-left and slot 1 is right-aligned at the bottom-right. A value
	 * of -1 means the slot is hidden.
	 */
	public static void paintSoftKeys(Graphics g)
	{
		if(slotKeyA != -1)
			renderer.drawText(g, 2, GameCanvas.screenHeight - renderer.lineHeight + 1,
					slotKeyA, 0);
		
		if(slotKeyB != -1)
			renderer.drawText(g, GameCanvas.screenWidth -
					renderer.getTextWidth(slotKeyB) - 2, GameCanvas.screenHeight -
					renderer.lineHeight + 1, slotKeyB, 0);		
	}
	
	public static void resetSoftKeys()
	{
		slotKeyA = -1;
		slotKeyB = -1;
	}
	
	public static int getSoftKey(int slot)
	{
		switch(slot)
		{
			case 0:
				return slotKeyA;
			case 1:
				return slotKeyB;
		}
		
		return -1;
	}
	
	/**
	 * Returns 2 when the platform asks the app to exit first, 1 when the request starts without
	 * that, and 0 when it fails.
	 */
	public static int launchUrl(String url)
	{
		try
		{
			if(!GameCanvas.midlet.platformRequest(url))
				return 1;
			else
				return 2;
		}
		catch(ConnectionNotFoundException e)
		{
		}
		catch(Exception e)
		{
		}
		
		return 0;
	}
}
