package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
* Monitors the Canvas to see of the main drawing thread stalls 
* for a long period of time; if it does, then the handler is paused 
* and resumed.
*/
public final class StallMonitor extends Canvas implements Runnable
{
/// Total time in milliseconds spent stalled
private static long stalledTime = 0L;

private static long lastTime = -1L;

private static Object lock = new Object();

private static GameCanvas stallHandler;

private static boolean stalled = false;

/**
* Default constructor to initialize the monitor. 
*
* @param handler	the canvas object that should be checked
*/
public StallMonitor(GameCanvas handler)
{
	StallMonitor.stallHandler = handler;
}

/**
* Current time in milliseconds minus the amount of time the game has been 
* stalled for. <p/>
* If this method has not been called for longer than the handler's delay, 
* the calling thread waits until the monitor thread notifies it. <p/>
* Must be called instead of System.currentTimeMillis anywhere that an animation 
* timing mechanism is implemented.
* 
* @return the current time in milliseconds minus the amount of 
* time the game has been stalled for
*/
public static long getGameTime()
{
	long currTime = System.currentTimeMillis();
	
	// A caller whose last call is older than the handler's repeat delay blocks until the monitor
	// thread's next notify, which comes within about 200 ms.
	if(!stalled && (stallHandler != null) && (lastTime != -1L) && (currTime - lastTime > stallHandler.getRepeatDelay()))
	{
		synchronized(lock)
		{
			try
			{
				lock.wait();
			}
			catch(Exception e)
			{
			}
		} 
	}
	
	synchronized(lock)
	{
		if(stalled)
		{
			// The gap since the previous call is added to the stall total, so game time stands
			// still across a stall instead of jumping ahead.
			stalledTime += currTime - lastTime;
			stalled = false;
		}
	}
	
	// The time is taken again after any wait, so time spent blocked is not measured against the
	// next call.
	lastTime = System.currentTimeMillis();
	return currTime - stalledTime;
}

/**
* Continuously checks whether the monitor thread's sleep took longer than
* the handler's delay; if so, the handler is paused and resumed.
*/
public final void run()
{
	while(true)
	{
		try
		{
			long oldTime = System.currentTimeMillis();
			// A sleep that overruns the repeat delay means the whole VM was held up, such as by an
			// interruption.
			Thread.currentThread().sleep(200);
			long newTime = System.currentTimeMillis();
			
			if(newTime - oldTime > stallHandler.getRepeatDelay())
			{
				// The thread has stalled. We need to notify all threads 
				// that are waiting in getGameTime
				synchronized(lock)
				{
					stalled = true;
					lock.notifyAll();
				}
							
				// The pause and resume are spaced 200 ms apart each, so the handler sees two
				// separate events.
				Thread.currentThread().sleep(200);
				
				try
				{
					stallHandler.pause();
				}
				catch(Throwable e){}

				try
				{
					Thread.currentThread().sleep(200);
				}
				catch(InterruptedException e){}
				
				try
				{
					stallHandler.resume();
				}
				catch(Throwable e){}
			}
			else
			{
				// Everything is running normally; release all threads 
				// waiting in getGameTime
				synchronized(lock)
				{
					lock.notifyAll();
				}
			}
		}
		catch(Throwable e){}
	}
}

/**
* Nothing is drawn by the monitor.
*/
public final void paint(Graphics g)
{
}

}
