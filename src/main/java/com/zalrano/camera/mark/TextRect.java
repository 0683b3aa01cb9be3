/*
 * Wraps a string into lines that fit a given width and height for a given Paint, then draws them.
 * prepare records each line's start and end offsets and the total height. draw and getTextWidth
 * read that layout, so prepare must run first.
 */
package com.zalrano.camera.mark;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class TextRect {

	/**
	 * Caps the size of the line arrays; reaching the cap stops layout and marks the text as cut.
	 */
	private int MAX_LINES = 256;
	/**
	 * 画笔的尺寸信息
	 */
	private Paint.FontMetricsInt metrics = null;
	private Paint paint = null;
	private int starts[] = new int[MAX_LINES];
	private int stops[] = new int[MAX_LINES];
	private int lines = 0;
	
	/**
	 * 文本高度
	 */
	private int textHeight = 0;
	
	/**
	 * 文本宽度
	 */
	private int textWidth = 0;
	
	private Rect bounds;
	private int textMaxHeight;
	private int textMaxWidth;
	private String text;
	
	private boolean wasCut;
	
	public TextRect( Paint paint ){
		
		bounds = new Rect();
		metrics = paint.getFontMetricsInt();
		this.paint = paint;
		
	}
	
	public int prepare( String text, int maxWidth, int maxHeight ){
		int ret = 0;
		int length = 0;
		
		textMaxHeight = maxHeight;
		textMaxWidth = maxWidth;
		lines = 0;
		textHeight = 0;
		textWidth = 0;
		String realText = null;
		
		realText = text;
		this.text = realText;
		length = text.length();
		wasCut = false;
		paint.getTextBounds( "i", 0, 1, bounds);
		// Gives an upper bound on characters per line from the width of a narrow glyph: 300 pixels
		// and a 6-pixel 'i' give 50. The loop below trims down from there.
		int maximumInLine = maxWidth / bounds.width();
	
		if( length > 0 )
		{
			int stats = 0, end = 1;
			int lineHeight = (-metrics.ascent) + metrics.descent;

			if( maximumInLine > length )
			{
				end = length;
			}
			else
			{
				end = maximumInLine;
			}
		
			while( true )
			{
				//skip line breaks at the start of a line
				if( stats < length )
				{
					char current = text.charAt( stats );
				
					if( current == '\n' || current == '\r' )
					{
						stats++;
						continue;
					}
				}
				
				int previousEnd = end + 1;
				// Shortens the candidate line one character at a time until it fits the width and
				// holds no newline, and stops once end no longer changes.
				while ( end < previousEnd && end > stats )
				{
					previousEnd = end;
				
					int lineBreak = text.indexOf( "\n", stats );
									
					paint.getTextBounds( text, stats, end, bounds );
					if( textWidth == 0 )
					{
						textWidth = bounds.width();
					}							
									
					if( ( lineBreak < stats || lineBreak >= end ) && bounds.width() <= maxWidth )
					{
						break;
					}
									
					end -= 1;	//try to fit in bounds
									
					if( lineBreak < stats || lineBreak > end )
					{
						if( -1 > stats && -1 < stats )
						{
							lineBreak = -1;
						}
						else if( -1 > stats )
						{
							lineBreak = -1;
						}
					}
										
					// A newline inside the candidate ends the line at that newline.
					if( lineBreak >= stats && lineBreak <= end )
					{			
						if( text.charAt( end ) != '\n' )
							
						{
							end = lineBreak + 1;
						}
						else
						{
							end = lineBreak;
						}
					}
				}
			
				if( stats >= end )
				{
					break;
				}
				
				// A line that ends in a newline keeps it inside end, so the next line starts after
				// it, but the stored stop leaves it out of drawing.
				final int manual = ( end < length 
					 && text.charAt( end - 1 ) == '\n' ) ? 1 : 0;
			
				// With ascent -30 and descent 8 each line needs 38 pixels, so a 100 limit fits two
				// lines (76 with no leading) and cuts the third.
				if( ( textHeight + lineHeight ) > maxHeight )
				{
					wasCut = true;
					break;
				}
				
				if( lines >= MAX_LINES )
				{
					wasCut = true;
					break;
				}

				starts[ lines ] = stats;
				stops[ lines ] = end - manual;
			
				lines++;
				
				if( textHeight > 0 )
				{
					textHeight += metrics.leading;
				}
				
				textHeight += lineHeight;
				if( end >= length )
				{
					break;
				}
				stats = end;
				// The next candidate is the whole remaining text, which the inner loop then trims.
				end = length;
			}
		}
		ret = textHeight;
		return ret;
	}
	
	public void draw(Canvas canvas, int left, int top)
	{		
		if( textHeight != 0 )
		{
			String text;
			int n;
			// Each baseline sits one ascent below the line's top; descent and leading then move
			// down to the next line's top.
			int before = -metrics.ascent;
			int after = metrics.descent + metrics.leading;
				
			int last = lines - 1;
			for( n=0; n <= last; n ++ )
			{
				top += before;
				text = null;
				// When the text was cut, the last line's final three characters become "...": a
				// 10-character line shows 7 plus the ellipsis.
				if( wasCut && n == last && stops[n] - starts[n] > 3 )
				{
					text = this.text.substring( starts[n], stops[n] - 3 ).concat( "..." );
				}
				else
				{
					text = this.text.substring( starts[n], stops[n] );
				}
				
				canvas.drawText( text, left, top, paint );
				top += after;
			}
		}
	}
	
	public final boolean wasCut()
	{
		return wasCut;
	}
	
	public int getLines()
	{
		return this.lines;
	}
	
	/**
	 * 获取字符串宽度
	 */
	public int getTextWidth()
	{
		// A single line reports its measured width; more lines report the full width passed to
		// prepare.
		return ( lines < 2 ) ? this.textWidth : this.textMaxWidth;
	}
}
