/*
 * Formats an int as at least two digits, e.g. 7 gives "07", 123 gives "123".
 */
package com.tornenex.tracker.utils;

import java.text.DecimalFormat;

public class NumberHelper {

	public static String LeftPad_Tow_Zero(int input){
		DecimalFormat df = new DecimalFormat("00");
          
		return df.format(input);
	}
	
}
