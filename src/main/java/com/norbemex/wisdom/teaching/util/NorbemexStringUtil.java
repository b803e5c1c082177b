/*
 * Offers static string helpers and a small instance parser. The helpers extract text between two
 * markers, turn a timestamp into a short display label, add two numeric strings, format seconds as
 * a clock string, and map 1 to 10 to circled digit characters. paserStr fills the instance map
 * that getValue reads, so it must run first. Until then getValue returns "".
 */
package com.norbemex.wisdom.teaching.util;

import java.util.HashMap;

public class NorbemexStringUtil {
	/**
	 * Replaced wholesale by each paserStr call; read only by getValue.
	 */
	private HashMap<String, String> hmValue;

	public static String getSubString(String sString, String sPrefixString, 
			String sSuffixString) {
		
		// Searches the whole string. A null source passes an end index of 0 and the overload then
		// returns "".
		return getSubString(sString, sPrefixString, sSuffixString, 0, (null == sString) ? 0 : sString.length(), false);
	}
	
	/**
	 * Returns the text between the prefix and the following suffix, or null if not found
	 * ("" for a null source string).
	 */
	public static String getSubString(String sString, String sPrefixString, 
			String sSuffixString, int nStartIndex, int nEndIndex, boolean bResultIncludePrefixSuffix) {
		
		String sResult = null;
		
		do {
			if( null == sString ) {
				sResult = "";
				break;
			}
			
			// An empty prefix or suffix ends the search with a null result.
			if( "".equals(sPrefixString) || "".equals(sSuffixString) ) {
				break;
			}
			
			int nStart = sString.indexOf(sPrefixString, nStartIndex);
			// nEndIndex limits only where the prefix may start; the suffix may lie beyond it.
			if((0 > nStart) ||  (nStart > nEndIndex)) {
				break;
			}
			nStart += sPrefixString.length();
			
			int nEnd = sString.indexOf(sSuffixString, nStart);
			if( nEnd < 0 ) {
				break;
			}
			
			// Tracing "a[b[c]d" with prefix "[" and suffix "]": the text after the first "[" up to
			// "]" is "b[c", and the loop below strips it to "c".
			sResult = sString.substring(nStart, nEnd);
			
			// keep only the part after the last prefix occurrence
			while( sResult.contains(sPrefixString) ) {
				sResult = sResult.substring(sResult.indexOf(sPrefixString) + sPrefixString.length());
			}
			
			if( bResultIncludePrefixSuffix ) {
				// The stripped text is re-wrapped in the markers, giving "[c]" in the trace above.
				sResult = sPrefixString + sResult + sSuffixString;
			}
			
		} while (false);
		
		return sResult;
	}
	
	public static String getShowTime(String s, boolean bRetTime) {
//    	yyyy||-||MM||-||dd || ||HH||:||mm||:||ss	
		String retStr = s;
		do {
			// The expected shape is yyyy-MM-dd HH:mm:ss, 19 characters. Longer input, such as
			// input with a fractional-seconds tail, is cut to 19; shorter input is returned
			// unchanged.
			if (s.length() > 19) {
				s = s.substring(0, 19);
			}
			if (s.length() != 19) {
				break;
			}
			// A day difference of 0 or 1 gives a day label plus HH:mm from characters 11 to 16.
			// Otherwise the result is MM-dd HH:mm or MM-dd only, chosen by bRetTime.
			int between = DateTimeUtil.getDays(s, DateTimeUtil.getNowDate());
			if (between == 0) {
				retStr = "今天" + s.substring(11, 16);
			} else if (between == 1) {
				retStr = "昨天" + s.substring(11, 16);
			} else if (bRetTime) {
				retStr = s.substring(5, 16);
			} else {
				retStr = s.substring(5, 10);
			}
		} while (false);
		return retStr;
	}
        
        public static String  addStringByInteger(String one,String two){
            // Non-numeric input throws NumberFormatException, and int addition wraps silently on
            // overflow.
            int nOne=Integer.parseInt(one);
            int nTwo=Integer.parseInt(two);
            int sum=nOne+nTwo;
            return String.valueOf(sum);
        }
        
	public static String intToTime(int data){
		// 3725 gives 1 h 2 min 5 s, formatted "01:02:05"; 125 gives "02:05"; 5 gives "00:05".
		// Hours are also reduced modulo 60.
		int nSecond = data%60;
		int nMin = (data/60)%60;
		int nHour= (data/60/60)%60;
		String sSecond =String.valueOf(nSecond);
		String sMin = String.valueOf(nMin);
		String sHour = String.valueOf(nHour);

                if(sSecond.length() ==1) sSecond = "0" + sSecond;
                if(sMin.length() == 1) sMin = "0" + sMin;
                if(sHour.length() == 1) sHour = "0" + sHour;
		String sReturn = "";
		if(nHour!=0){
			sReturn = sHour + ":" + sMin + ":" + sSecond;
		}else if(nMin!=0){
			sReturn = sMin + ":" + sSecond;
		}else{
			sReturn = "00:"+sSecond;
		}
		return sReturn;
	}
        
        public static String getRoundNum(int num){
            String[] roundNums = {
                     "①",
                     "②",
                     "③",
                     "④",
                     "⑤",
                     "⑥",
                     "⑦",
                     "⑧",
                     "⑨",
                     "⑩"
            };
            // Values from 1 to 10 select a circled character, and anything else is returned as
            // plain decimal.
            if(num >= 1 && num <= roundNums.length){
                return roundNums[num - 1];
            }else{
                return String.valueOf(num);
            }
        }
    public void paserStr( String data, String div ){
		hmValue = new HashMap<String, String>();
		String units[] = null;
		// split treats div as a regular expression, so separators such as "|" or "." need
		// escaping.
		String sDivDatas[] = data.split(div);
		for( String s : sDivDatas ){
			units = s.split("=");
			// Pieces without exactly two parts are skipped, such as "flag", "a=b=c" or "a=", which
			// splits to one part. A repeated key keeps its last value.
			if( units.length == 2 ){
				hmValue.put(units[0], units[1]);
			}
		}
	}
	
	public String getValue( String key ){
		if( hmValue != null && hmValue.containsKey(key) ){
			return hmValue.get(key);
		}else{
			return "";
		}
	}

}
