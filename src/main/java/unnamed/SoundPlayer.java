package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/** 
* This class provides an interface to the MMAPI for playing sounds. <p/>
* Sound files are loaded into byte arrays and played from memory as 
* AMR, WAV or MIDI.
*/
public final class SoundPlayer implements PlayerListener
{
/**
* Whether sound is available globally.
*/
public static boolean soundsEnabled = true;

/** MMAPI object that actually generates the sound. */ 
private Player player = null; 

/// Individual sound files loaded into the sound sub-system
private byte[][] soundData;
/**
 * Codes: 0 is MIDI, 1 is WAV, 2 is AMR, matched by the switch in prepare.
 */
private byte[] soundTypes;

/// Number of sounds we are able to contain
private int capacity;

/**
* Identifier of current sound that has been prepared; helps in optimizing
* calls to player in case the game reuses the same sound
*/
private int currentIndex;

/** Sound is default to on, users can adjust this */
public boolean enabled = true;

/**
* Flag that tells us if a sound is actually playing; we need this because 
* otherwise starting new sounds is difficult to do
*/
public boolean playing = false;

public SoundPlayer()
{
	currentIndex = -1;
	soundData = null;
	soundTypes = null;
	capacity = 0;
}

/**
* Sets the capacity of the sound sub-system, used in order to pre-allocate 
* data structures. The internal list of sound samples is re-created during 
* this call, and any sound data previously loaded is copied over to the new 
* data structures.
*
* @param	cap - capacity of the sound player
*/
public final void setCapacity(int cap)
{
	byte[][] prevSoundData = soundData;
	byte[] prevSoundTypes = soundTypes;

	soundData = new byte[cap][];
	soundTypes = new byte[cap];

	if(prevSoundData != null)
	{
		// Only the entries that fit both the old and the new capacity are copied.
		for(int i = 0; i < capacity && i < cap; i++)
		{
			soundData[i] = prevSoundData[i];
			soundTypes[i] = prevSoundTypes[i];
		}
	}

	for(int i = capacity; i < cap; i++)
	{
		soundData[i] = null;
		soundTypes[i] = 0;
	}
	
	capacity = cap;
}

/**
* Enables / disables sound, disabling will immediately mute the sound
* playback system.
*
* @param	enable - true to enable sound, false otherwise
*/
public final void setEnabled(boolean enable)
{
	if(!enable)
	{
		release();
	}

	this.enabled = enable;
}

/**
* Stops playback, closes the current player and forgets which sound 
* was prepared.
*/
private void release()
{
	// stop must run before currentIndex and playing are cleared, because it returns early when
	// playing is false.
	stop();

	currentIndex = -1;
	playing = false;
	
	if(player != null)
	{
		try
		{
			player.deallocate();
			player.close();
		}
		catch(IllegalStateException e){}
		
		player = null;
	}
}

/**
* Loads a sound into the sound system.
*
* @param	index - sound index to load into
* @param	path - resource path with no extension
* @return true if the sound was loaded, false otherwise
*/
public final boolean loadSound(int index, String path)
{
	byte[] buffer;
	if(index >= capacity)
	{
		return false;
	}
	
	// Formats are tried in order AMR, WAV, MIDI; the first resource that reads successfully wins
	// and stores its type code.
	try
	{
		// Try to load AMR
		buffer = readResource(path + ".amr");
		if(buffer == null)
		{
			throw new Exception();
		}

		soundData[index] = buffer;
		soundTypes[index] = 2;
		return true;
	} // try
	catch(Exception e)
	{
		try
		{
			// Try to load WAV
			buffer = readResource(path + ".wav");
			if(buffer == null)
			{
				throw new Exception();
			}

			soundData[index] = buffer;
			soundTypes[index] = 1;
			return true;
		} // try
		catch(Exception e2)
		{
			try
			{
				// Try to load MIDI
				buffer = readResource(path + ".mid");
				if(buffer == null)
				{
					throw new Exception();
				}

				soundData[index] = buffer;
				soundTypes[index] = 0;
				return true;
			}
			catch(Exception e3){}
		}
	}

	return false;
}

/**
* Prepares a sound so that it can be played with the next playSound call.
* Closes and cleans up the last sound that was being used; called in
* abstraction to avoid leaking resources.
* 
* @param sound	index of sound to play from arrays of elements loaded statically
*/
private void prepare(final int sound)
{
	String type = null;
	if(!enabled)
	{
		return;
	}
	// Preparing the sound that is already prepared is skipped, so replaying it reuses the realized
	// player.
	if(soundData[sound] == null || currentIndex == sound)
	{
		return;
	}

	switch(soundTypes[sound])
	{
		case 0:
		{
			type = "audio/midi";
			break;
		}
		case 1:
		{
			type = "audio/x-wav";
			break;
		}
		case 2:
		{
			type = "audio/amr";
			break;
		}
	}

	// The previous player is closed before a new one is created, so at most one player holds
	// device resources.
	release();

	try
	{
		// Create a player for the specific type 
		player = Manager.createPlayer(new ByteArrayInputStream(soundData[sound]), type);
		player.addPlayerListener(this);

		// Prefetching the player so it can start without a substantial delay
		player.realize();
		player.prefetch();

		currentIndex = sound;
		return;
	}
	catch(IOException e){}
	catch(MediaException e){}
	catch(IllegalStateException e){}

	// Reached only after a failure; this clears the partly built player so the next prepare starts
	// over.
	release();
}

/**
* Play a sound
* 
* @param sound	index of sound to play from arrays of elements loaded statically
* @param loop	controls whether or not to loop the sound
*/
private void play(final int sound, boolean loop)
{
	if(!enabled)
	{
		return;
	}

	if(soundData[sound] == null)
	{
		return;
	}

	stop();
	
	prepare(sound);

	try
	{
		// Check if it is not already running or closed
		if(player.getState() != Player.STARTED && player.getState() != Player.CLOSED)
		{
			// Set the loop for 1 or infinite, dep. on indicator
			player.setLoopCount(loop ? -1 : 1);
		}

		// Check if it is prefetched and can be started
		if(player.getState() == Player.PREFETCHED && player.getState() != Player.CLOSED)
		{
			player.start();

			// Flag that the player is playing now
			playing = true;
		} // end if
	}
	catch(Exception e)
	{
		release();
	}
}

/**
* Play a sound once
* 
* @param sound	index of sound to play from arrays of elements loaded statically
*/
public final void playOnce(final int sound)
{
	play(sound, false);
}

/**
* Stop currently playing sound
*/
public final void stop()
{
	if(!enabled)
	{
		return;
	}

	if(!playing)
	{
		// The player is not playing, there is no need to stop it
		return;
	}

	try
	{
		if(player != null)
		{
			if(player.getState() == Player.STARTED)
			{
				if(player.getState() != Player.CLOSED)
				{
					// Run the loop until the player is prefetched
					while(player.getState() != Player.PREFETCHED)
					{
						player.stop();
					}
				}

				// Player is stopped now, flag it
				playing = false;
			} // end if
		}
		return;
	}
	catch(IllegalStateException e){}
	catch(MediaException e){}

	release();
}

/*
* Releases the player when it reports an error
*/
public final void playerUpdate(Player p, String event, Object eventData)
{
	// Compared by reference against the MMAPI constant string the platform passes in events.
	if(event == PlayerListener.ERROR)
	{
		release();
	}
}

/**
* Reads raw byte data from the device.
*/
private byte[] readResource(String path)
{
	byte[] data = null;
	InputStream iStrm = null;

	try
	{
		// Get data from the specified file location path
		iStrm = getClass().getResourceAsStream(path);
		ByteArrayOutputStream oStrm = new ByteArrayOutputStream();
		int ch = -1;
		
		// Bytes are read one at a time; a missing resource gives a null stream, the exception is
		// swallowed, and null is returned.
		while((ch = iStrm.read()) >= 0){
			oStrm.write(ch);
		}
		
		data = oStrm.toByteArray();
	}
	catch(Exception e){}
	finally
	{
		try
		{
			if(iStrm != null)
			{
				iStrm.close();
			}
		}
		catch(Exception e){}
	}

	// Return read sound data 
	return data;
}

} // end class SoundPlayer
