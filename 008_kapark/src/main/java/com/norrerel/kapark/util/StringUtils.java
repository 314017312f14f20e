package com.norrerel.kapark.util;

import java.util.StringTokenizer;

public class StringUtils {
	
  /**
   * Counts the text lines.
   * 
   * @param text String
   * @return int
   */
  public static int countTextLines(final String text)
  {
  	final StringTokenizer tokenizer = new StringTokenizer(text, System.getProperty("line.separator"), true);
  	
  	// first line
  	int lines = 1;
  	
  	if (tokenizer.hasMoreTokens())
  	{
  		String actual;
  		String last = tokenizer.nextToken();
  		while (tokenizer.hasMoreTokens())
  		{
  			actual = tokenizer.nextToken();
  			// a line break directly following text is not counted, repeated line breaks are
  			if (actual.compareTo("\n") != 0 || actual.compareTo(last) == 0)
  			{
  				lines++;
  			}
  			
  			last = actual;
  		}
  	}
  	
  	return lines;
  }

}
