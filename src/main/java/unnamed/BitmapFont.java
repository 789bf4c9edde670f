package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
** I need to draw text with some customized features:
** - Using a bitmap font, having variable-width characters
** - Replacing special tags with in-line strings and images
*/


/**
* Contains methods for text handling. A bitmap font can be loaded, drawn, 
* measured, and numbers can be formatted into byte strings.
*/ 
public final class BitmapFont
{
/** 
* Spacing in pixels between lines when drawing text (in addition to line 
* height). 
*/
public int lineSpacing = 0; 

/**
* Spacing in pixels between characters when drawing text (in addition to
* character width). 
*/
public int  charSpacing = 1; 

/** 
* Width of whitespace character in pixels. Fonts are forced to have a 
* definable whitespace size because this reduces the size of the data 
* taken up by the image, and lets characters of variable width be used 
* in the font image without worrying about adding whitespace. The value 
* is read from the font data in the constructor.
*/
public byte spaceWidth;

/**
* Height in pixels of characters in the font. All character images in
* the font have this height.
*/
public int lineHeight;

/** 
* X coordinate of each character in the bitmap to extract in the bitmap
* font, in a straight row. The array has length 255, but certain characters
* (such as control characters) are unused.
*/
public short[] glyphX;

/// Width in pixels of each character in the font.
public short[] glyphWidths;

/**
* Images of bitmap font loaded into the game. </p>
* The character display order of how these arrays function is derived
* in combination with glyphX and glyphWidth. All characters are assumed 
* to obey the lineHeight constant. glyphX and glyphWidth move in
* pairs, where glyphX defines the start of one character, and glyphWidth
* defines how many pixels right we should go out of those image x 
* coordinates to reach the end of the character.
*/
public Image[] pageImages = new Image[5];

/**
* Sub-images of pageImages, divided into variable width chunks that
* only track successive glyphs. The number of elements in the first 
* dimension of this array matches pageImages's.
*/
public Image[][] glyphImages = new Image[5][];

/// Phrases loaded into the game.
public byte[][] phrases;

/// Indices of the inline images that can be drawn within text.
public short[] inlineImageIds;

/// Byte strings loaded from the text data.
public byte[][] texts;

/**
* The maximum screen width that can be drawn to in a bitmap font,
* in terms of the set of command methods that deal with drawing
* to the screen; default is full screen width.
*/
public int maxWidth = GameCanvas.screenWidth;

/// Temporary buffer for measure() and drawString() methods to convert wide
/// Java strings into byte arrays.
public static byte[] buffer = new byte[64];

/// Maximum number of lines per screen of text.
public int maxLines = 1;

/** 
* The page of the font image to use, valid values are [0, # of page images).
*/
public int pageIndex = 0;

/**
* Tells us whether or not to display text centered at coordinates, 
* or starting from left
*/
public boolean centered = false;

/**
 * Place values from 10^9 down to 1, so any non-negative int has at most ten digits and is built
 * most significant digit first.
 */
private static final int[] POWERS_OF_TEN =
{
	1000000000,
	100000000,
	10000000,
	1000000,
	100000,
	10000,
	1000,
	100,
	10,
	1
};

/**
* Creates a bitmap font; in general, these objects are used as single-byte
* string generators for a given font image PNG.
*
* @param	page - the number of the font image to load
* @param	path - resource path of the font metrics data
*/
public BitmapFont(int page, String path)
{
	phrases = new byte[10][];
	inlineImageIds = new short[10];
	
	DataInputStream inf = null;
	try
	{
		glyphX = new short[255];
		
		glyphWidths = new short[255];
		
		{
			inf = new DataInputStream(getClass().getResourceAsStream(path));	
			
			inf.readByte(); // skip version
			// Counts and the line height are read as unsigned bytes, so a stored 200 comes back as
			// 200 rather than -56.
			int numGlyphs = inf.readByte() & 0xFF;
			lineHeight = inf.readByte() & 0xFF;
			// The space width is kept signed and also recorded as glyph 32, so spaces advance the
			// pen without needing pixels in the font image.
			spaceWidth = inf.readByte();
			glyphWidths[32]  = (short)spaceWidth;
			
			// Each record is a code byte, an unsigned width byte and a signed short x offset; a
			// code that repeats overwrites the earlier record.
			for(int i = 0; i<numGlyphs; i++)
			{
				int code = inf.readByte() & 0xFF;
				
				glyphWidths[code]  = (short)(inf.readByte() & 0xFF);
				
				glyphX[code] = inf.readShort();
			}
		}
		// Glyph widths must be fully read before the page is cut, because loadPage only creates
		// sub-images for codes whose width is above zero.
		loadPage(page, pageIndex);
	}
	catch(IOException e){}
	// catch any stray IOException
	finally
	{
		try
		{
			// If the stream was never opened, inf is null here and the resulting exception is
			// swallowed by the catch below.
			inf.close();
		}
		catch (Exception e)
		{
		}
	}
}

/**
* Loads a font image page and cuts it into one sub-image per character.
*
* @param	page - the number of the font image to load
* @param	index - index into images field to page in
*/
private void loadPage(int page, int index)
{
	pageImages[index] = GameState.loadImage(page);
	glyphImages[index] = new Image[255];
	
	for (int i = 0; i < 255; i++)
	{
		// Codes with zero width, control codes among them, keep a null image, and the draw loops
		// test for null before drawing.
		if (glyphWidths[i] > 0)
		{
			glyphImages[index][i] =
				Image.createImage(
					pageImages[index], // source image
					glyphX[i], // image x coordinate starting point
					0, // image y coordinate starting point
					glyphWidths[i], // character width in pixels
					lineHeight, // [uniform] character height in pixels
					0 // no image manipulation 
				);
		}
	}
	
	// Only the per-glyph sub-images are kept for this page; the full page image is dropped once it
	// has been cut.
	pageImages[index] = null;
}

/**
* Loads the actual strings into the bitmap font.
* After these calls, the font class has all of the user-visible text, 
* ready to be used.
*
* @param path string file path for texts data
*/
public final void loadTexts(String path)
{
	// Called before and after the load so the time spent reading text is not counted as a stall by
	// the monitor's clock.
	StallMonitor.getGameTime();
	DataInputStream in = null;
	
	try
	{
		// Load in all the strings we need to use
		in = new DataInputStream(this.getClass().getResourceAsStream(path));
		
		short count = in.readShort();
		texts = new byte[count][];
		
		for(int i = 0; i < count; i++)
		{
			short len = in.readShort();
			texts[i] = new byte[len];
			// A single read may return fewer than len bytes, so the text is read in full before
			// the next length.
			in.readFully(texts[i], 0, len);
		}
	} // end try	
	catch(IOException e){}
	finally
	{
		try
		{
			in.close();
		}
		catch(Exception e){}
	}
	
	StallMonitor.getGameTime();
}

/**
* Converts an indexed string into a Java string.
* 
* @param stringIndex	index into the array of strings loaded
* @return Java-encoded string representation of the string that was loaded 
*/
public final String getText(int stringIndex)
{
	byte[] data = texts[stringIndex];
	return bytesToString(data);
}

/**
* Converts byte string into a Java string.
* 
* @param data	byte string
* @return Java-encoded string representation of byte array.
*/
public static String bytesToString(byte[] data)
{
	int len = data.length;
	char[] bytes = new char[len];
	int zero = 0;
	// Stops at the first zero byte, so a buffer longer than its text converts only up to its
	// terminator.
	for(zero = 0; zero < len && data[zero] != 0; zero++)
	{
		// Each byte is masked to 0..255 and becomes the matching char, so byte 0xE9 becomes
		// U+00E9.
		bytes[zero] = (char)(data[zero] & 0xFF);
	}
	return new String(bytes, 0, zero);
}

/**
* Retrieves a byte string that holds one line of text.
*
* @param stringIndex	index into the byte string dictionary
* @return byte string
*/
public final byte[] getTextBytes(int stringIndex)
{
	return texts[stringIndex];
}

/**
* Finds the starting index of a line of text to be drawn. This method
* is used to help enable formatted text flow to screen rendering in a
* vertical viewport.
* 
* @param x	position on screen to start drawing the text, upper left corner
* of the text line
* @param y	vertical position on screen (not used for measuring)
* @param index - index of string to measure 
* @param	line - the number of lines to skip through, a value of 1 skips
* one line, 2 skips 2, etc.
* @param start	where to start iterating through the string
* @return index where the requested line starts, or -1 if the text ends first
*/
public final int getLineStart(int x, int y, int index, int line, int start)
{
	int pos = start;
	int lines = 0;
	
	// A line count of zero returns start unchanged, even when start already lies past the end of
	// the text.
	if(line == 0)
	{
		// Do nothing if 0 is specified
		return pos;
	}
	
	while(pos < texts[index].length)
	{
		if(lines == line)
		{
			return pos;
		}
		
		int idx = pos;
		int textWidth = 0;
		int breakIdx = -1;
		
		// A line is filled until its width from x reaches maxWidth; breakIdx keeps the position
		// just after the last space or newline.
		while(((x + textWidth) < maxWidth) && (idx < texts[index].length))
		{
			if((texts[index][idx] & 0xFF) == ' ')
			{
				breakIdx = idx + 1;
			}
			else if(texts[index][idx] == 0x0A)
			{
				// Check for paragraph returns 
				// break early
				breakIdx = idx + 1;
				break;
			}
			else if ((texts[index][idx] & 0xFF) == 0x01)
			{
				// Tag 0x01 is followed by one phrase index byte; the phrase's glyph widths count
				// toward the line, but the two tag bytes are skipped.
				int pi = 0, pidx = ((int)(texts[index][idx + 1] & 0xFF));
				if(phrases[pidx] != null)
				{
					while(pi < phrases[pidx].length && phrases[pidx][pi] != 0)
					{
						textWidth += glyphWidths[phrases[pidx][pi] & 0xFF] + charSpacing;
						pi++;
					}
				}
				
				idx++;
				idx++;
				continue;
			}
			
			textWidth += glyphWidths[texts[index][idx] & 0xFF] + charSpacing;
			idx++;
		}
		
		if(breakIdx == -1)
		{
			// With no space inside the width, the line is cut one character before the one that
			// overflowed it.
			breakIdx = idx - 1;
		}
		
		// If the text ran out, the break moves to the end, so the next pass exits the loop and -1
		// is returned.
		if(breakIdx >= texts[index].length || idx >= texts[index].length)
		{
			breakIdx = texts[index].length;
		}
		
		pos = breakIdx;
		lines++;
	} // end while
	
	return -1;
}

/**
* Draws the string in the position given, in the coordinates given with left,
* top alignment.
* 
* @param g		the graphics context
* @param x		left x coordinate
* @param y		top y coordinate
* @param str		the text to draw
* @param index 	the index to start drawing the text from
* @return number of lines drawn
*/
public final int draw(Graphics g, int x, int y, String str, int index )
{
	// The shared static buffer grows when the string and its terminator do not fit.
	if (str.length() >= buffer.length)
		buffer = new byte[str.length() + 1];
	copyString(str, buffer, 0);
	return drawBytes(g, x, y, buffer, index);
}

/**
* Draws the string in the position given, in the coordinates given with left,
* top alignment.
*
* @param g		the graphics context
* @param x		left x coordinate
* @param y		top y coordinate
* @param stringIndex	the index of string to draw
* @param index 	the index to start drawing the text from
* @return number of lines drawn
*/
public final int drawText(Graphics g, int x, int y, int stringIndex, int index)
{
	return drawBytes(g, x, y, texts[stringIndex], index);
}

/**
* Draws the string in the position given, in the coordinates given with left,
* top alignment.
*
* @param g		the graphics context, or null to only count lines
* @param x		left x coordinate
* @param y		top y coordinate
* @param str		the byte string to draw
* @param index 	the index to start drawing the text from
* @return number of lines drawn
*/
public final int drawBytes(Graphics g, int x, int y, byte[] str, int index)
{
	Image[] im = glyphImages[pageIndex];	
	
	int breakLine = 0, lineStart = index, ii;
	
	int isDone = 0, img = 0;
	int breakHeight = 0;
	
	int clipX = 0;
	int clipY = 0;
	int clipW = 0;
	int clipH = 0;
	
	if(g != null)
	{
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipW = g.getClipWidth();
		clipH = g.getClipHeight();
	}
	// lineY moves down line by line, while y keeps the top so an inline image's height can be
	// checked against the whole box.
	int lineY = y;
	
	while((lineStart < str.length) && (isDone == 0))
	{	
		// The line limit applies only when drawing; with a null Graphics every line is counted, so
		// callers can measure how many lines the text needs.
		if(breakLine >= maxLines && g != null)
		{
			g.setClip(clipX, clipY, clipW, clipH);
			return breakLine;
		}
		
		int idx = lineStart;
		int off = img;
		int breakIdx = -1;
		int breakWidth = 0;
		
		// Centered text may fill up to twice maxWidth - x, since only half its width lies right of
		// x.
		while (
			   (
			   	  (x + off) < maxWidth 
			   	|| ((x + (off >> 1)) < maxWidth && centered)
			   ) 
			&& (idx < str.length) && (isDone == 0)
			  )
		{
			if ( (str[idx] & 0xFF) == ' ' )
			{
				// Record the current location of spaces, so possible
				// breaks can be recorded
				breakIdx = idx + 1;
				breakWidth = off;
			}
			// A zero byte ends the text; the current line is still drawn and then the outer loop
			// stops.
			if( str[idx] == 0 )
			{
				// Hit the stop char. Draw the string up to this point, and
				// then we are done
				isDone = 1;
				breakIdx = idx + 1;
				breakWidth = off;
				idx++;
				continue;
			}
			if (str[idx] == 0x0A)
			{
				// Check for paragraph returns 
				// break early
				breakIdx = idx + 1;
				breakWidth = off;
				break;
			} // end if
			if ( (str[idx] & 0xFF) == 0x01)
			{
				int pidx = ((int)(str[idx + 1] & 0xFF));
				idx += 2;
				breakWidth = off;
				if(phrases[pidx] != null)
				{
					int pi = 0;
					while(((x + off) < maxWidth || ((x + (off >> 1)) < maxWidth && centered)) && (pi < phrases[pidx].length) && (phrases[pidx][pi] != 0))
					{
						off += glyphWidths[phrases[pidx][pi] & 0xFF]  + charSpacing;
						pi++;
					}
					
					// The line breaks after the phrase if the phrase fits, if all of it was
					// measured, or if it opens the line; otherwise the break falls before the tag
					// and the phrase moves to the next line.
					if(
				 		  ((x + off) < maxWidth && !((x + (off >> 1)) < maxWidth && centered))
				 		|| (pi >= phrases[pidx].length)
				 		|| ((breakIdx == -1) && (idx - 2 == lineStart))
				 	   )
					{			
						// Break after the phrase; when nothing precedes it on this
						// line this also avoids an infinite loop trying to print it
						breakIdx = idx;
						breakWidth = off;
					}
					else
					{
						// Break before the phrase
						breakIdx = idx - 2;
					}
				} // end if
				
				continue;
			}
			if((str[idx] & 0xFF) == 0x02)
			{
				// When an image already indents this line, a second image tag on it is skipped and
				// nothing is drawn for it.
				if(img != 0)
				{
					// An image already indents this line; skip the tag
					idx+=2;
					continue;
				}
				// Text before the image forces a break at the tag, so the image always starts its
				// own line at x.
				if(off > 0)
				{
					// Force text up to this point to render first so it does not
					// overrun the image
					breakIdx = idx;
					off = maxWidth;
					continue;
				}
				int inlineIdx = ((int)(str[idx + 1] & 0xFF));
				idx += 2;
				
				img = GameState.images[inlineImageIds[inlineIdx]].getWidth();
				// The indent equals the image width plus one space; for a 16-pixel image and a
				// 3-pixel space, text starts 19 pixels right of x.
				img = img + glyphWidths[32];
				
				if((x + img) > maxWidth)
				{
					img = 0;
					continue;
				}
				off = img;
				breakHeight = GameState.images[inlineImageIds[inlineIdx]].getHeight();
				
				int maxHeight = maxLines * lineHeight;
				// The image is allowed if it is taller than the whole box or fits in the space
				// that remains; otherwise drawing stops and the lines drawn so far are returned.
				if(breakHeight > maxHeight || (lineY + breakHeight + lineSpacing) <= (y + maxHeight))
				{
					continue;
				}
				// The image does not fit into the remaining lines
				return breakLine;
			}
			off += glyphWidths[str[idx] & 0xFF] + charSpacing;
			idx++;
		} // end while
		
		// Every glyph added a trailing charSpacing; the last one is taken off so the width ends at
		// the final pixel.
		off -= charSpacing;
		
		if(breakIdx == -1)
		{
			// With no break point found, the line ends one character before the one that
			// overflowed.
			breakIdx = idx - 1;
			breakWidth = off;
		}
		
		if((breakIdx >= str.length) || (idx >= str.length))
		{
			breakIdx = str.length;
			breakWidth = off;
		}
		
		// Centered lines start half their width left of x; left-aligned lines start after any
		// image indent.
		if(centered)
			off = x - (breakWidth >> 1);
		else
			off = x + img;
		for(ii = lineStart; ii < breakIdx; ii++)
		{
			if((str[ii] & 0xFF) == 0) break;
			
			if((str[ii] & 0xFF) == 0x0A) break;
			
			if((str[ii] & 0xFF) == 0x01)
			{
				ii++;
				int phraseIdx = ((int)(str[ii] & 0xFF));
				
				if(phrases[phraseIdx] != null)
				{
					boolean done = false;
					for(int pi = 0; (pi < phrases[phraseIdx].length) && !done; pi++)
					{
						int cc = phrases[phraseIdx][pi] & 0xFF;
						
						if(cc == 0)
						{
							done = true;
							// The last phrase glyph added a trailing charSpacing; this takes it
							// back before the terminator is processed.
							off -= charSpacing;
						}
						
						if((cc != 32) && (g != null) && (im[cc] != null))
						{
							g.drawImage(im[cc], off, lineY, Graphics.LEFT | Graphics.TOP);
						}
						
						off = off + (glyphWidths[cc] + charSpacing);
					}
				}
			}
			else if((str[ii] & 0xFF) == 0x02)
			{
				ii++;
				int inlineIdx = ((int)(str[ii] & 0xFF));
				
				if(GameState.images[inlineImageIds[inlineIdx]] != null && g != null)
				{
					// Anchor 20 is TOP | LEFT; the image is always drawn at x, which is why the
					// text beside it is indented by img.
					g.drawImage(GameState.images[inlineImageIds[inlineIdx]], x, lineY, 20);
				}
			}
			else
			{
				if((str[ii] & 0xFF) != 32)
				{
					if((g != null) && (im[(str[ii] & 0xFF)] != null) )
					{
						g.drawImage(im[(str[ii] & 0xFF)], off, lineY, Graphics.LEFT | Graphics.TOP);
					}
				}
				
				off += glyphWidths[(str[ii] & 0xFF)] + charSpacing;
			}
		}

		lineStart = breakIdx;
		
		lineY += lineHeight + lineSpacing;
		// The image indent lasts for as many lines as the image is tall: a 30-pixel image with
		// 12-pixel lines indents three lines (30, 18, 6, then below zero).
		if (img != 0)
		{
			breakHeight -= lineHeight;
			if (breakHeight < 0)
			{
				img = 0;
			}
		}
		breakLine++;
		
		// y is the starting top and never changes in this loop, so this only stops drawing after
		// one line when the text starts below the screen.
		if (y > GameCanvas.screenHeight)
		{
			lineStart = str.length;		
		}
	}
	
	if(g != null)
	{
		g.setClip(clipX, clipY, clipW, clipH);
	}
	return breakLine;
}

/**
* Retrieves the widths of a text in pixels
* @param idx the string index to measure
*/
public final int getTextWidth(int idx)
{
	return measureBytes(texts[idx], 0);
}

/**
* Retrieves the widths of a byte string, in pixels
* @param str byte string
*/
public final int getBytesWidth(byte[] str)
{
	return measureBytes(str, 0);
}

/**
* Returns the width of the string in pixels.
* @param str the byte string in bytes (handles all phrases converted)
* @param offset 	the index to start measuring from
*/
private int measureBytes(byte[] str, int offset)
{
	int w = 0;
	
	int li = str.length;
	
	for(int i = offset; ( i < li ); i++)
	{	
		// A zero byte ends the measure early, so a buffer longer than its text is measured only up
		// to its terminator.
		if((str[i] & 0xFF) == 0)
		{
			// Hit the string terminating character
			return w;
		}
		else if((str[i] & 0xFF) == 0x01)
		{
			int pi = 0;
			int ti = ((int)(str[i + 1] & 0xFF));
			
			if(phrases[ti] != null)
			{
				while(pi < phrases[ti].length && phrases[ti][pi] != 0)
				{
					w += glyphWidths[phrases[ti][pi] & 0xFF] + charSpacing;
					pi++;
				}
			}
			// The phrase index byte is skipped whether or not the phrase exists, as drawBytes does.
			i++;
			continue;
		}
		
		w += glyphWidths[(str[i] & 0xFF)] + charSpacing;
	}
	
	// Subtracts the trailing charSpacing; empty or zero-led input therefore returns -charSpacing.
	return w - charSpacing;
}

/**
* Measures a string by its width in pixels.
* @param str Java string
* @return	width in pixels
*/
public final int measureString(String str)
{
	if (str.length() >= buffer.length)
		buffer = new byte[str.length() + 1];
	copyString(str, buffer, 0);
	return measureBytes(buffer, 0);
}

/**
* Converts an integer value to a zero-terminated decimal byte string.
* 
* @param val	integer value to convert
* @param s	internal buffer to "print" string conversion
* @param idx	offset from buffer address origin
* @return index at end of string conversion
*/
public final int formatInt(int val, byte[] s, int idx)
{
	return formatIntGrouped(val, s, false, idx);
}

/**
* Converts an integer value to a zero-terminated decimal byte string.
* 
* @param val	integer value to convert
* @param s	internal buffer to "print" string conversion
* @param doGrouping	groups digits from triplets from the right to the left
* @param idx	offset from buffer address origin
* @return index at end of string conversion
*/
public final int formatIntGrouped(int val, byte[] s, boolean doGrouping, int idx)
{
	int idxx = idx;
	boolean first = false;
	
	if(val < 0)
	{
		// Add negative sign and treat number as positive
		val = -val;
		s[idxx++] = '-';
	}
	
	// POWERS_OF_TEN[0] * 10 would overflow int, so val is divided instead.
	if((val / 10) >= POWERS_OF_TEN[0])
	{
		// Number is too big. Quit without printing
		return idxx;
	}
	
	for(int i = 0; i < POWERS_OF_TEN.length; i++)
	{
		s[idxx] = 0;
		if(val >= POWERS_OF_TEN[i])
		{
			while(val >= POWERS_OF_TEN[i])
			{
				s[idxx] += 1;
				val -= POWERS_OF_TEN[i];
			}
			first = true;
		}
		else if(i == (POWERS_OF_TEN.length - 1))
		{
			// Forces a '0' in the ones place, so the value 0 prints as "0" rather than as an empty
			// string.
			first = true;
		}
		
		if(first)
		{
			s[idxx] += '0';
			idxx++;
			
			// i values 0, 3 and 6 are the billions, millions and thousands places, so grouping
			// 1234567 gives 1,234,567 with the separator taken from text 661.
			if((i % 3) == 0 && i < (POWERS_OF_TEN.length - 1) && doGrouping)
			{
				// Every thousandth place, insert the grouping separator
				s[idxx] = texts[661][0];
				idxx++;
			}
		}
	}
	
	// Terminate the string with a zero
	s[idxx] = 0;
	// The return is the index of the terminator, not past it, so appending more text overwrites
	// the zero.
	return idxx;
}

/**
* Just turns a Java string into a zero-terminated byte string, using
* the low byte of each character
*/
public static int copyString(String orig, byte[] buffer, int offset)
{
	int origLen = orig.length();
	
	int i = 0;
	
	for(i = 0; i < origLen; i++)
	{
		buffer[offset] = 0;
		// Only the low byte of each char is kept; characters above U+00FF collapse to unrelated
		// codes.
		buffer[offset] = (byte)(orig.charAt(i) & 0xFF);
		offset++;
	}
	
	// The buffer needs room for the string plus one terminator byte; the returned index points at
	// that zero.
	buffer[offset] = 0;
	return offset;
}

}
