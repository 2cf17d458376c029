/*
 * Guesses the day, month and year order of loosely written date strings, builds a SimpleDateFormat
 * pattern from that order and parses each string. Each string is split into alphanumeric tokens,
 * and every token gets three votes (day, month, year), each true, false or undecided (null).
 * DateTest turns the votes for three tokens into an order such as "DMY", with '?' where it stays
 * open. go() first picks the most frequent fully decided order across the whole list, then uses it
 * to complete patterns that a single string leaves open, and prints one aligned row per string.
 */
package com.rentatix.iqc.test;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DateExperiment {
	/**
	 * Full names match a token within one edit.
	 */
	private String[] longMonths  = new String[] {"JANUARY","FEBRUARY","MARCH","APRIL","MAY","JUNE","JULY","AUGUST","SEPTEMBER","OCTOBER","NOVEMBER","DECEMBER"};
	/**
	 * Short names need an exact match, since the distance must be below 1.
	 */
	private String[] shortMonths = new String[] {"JAN","FEB","MAR","APR","MAY","JUN","JUL","AUG","SEP","OCT","NOV","DEC"};
	/**
	 * These suffixes are stripped before parsing and are also used as evidence that a token is a
	 * day.
	 */
	private String[] daySuffixes = new String[] {"ST","ND","RD","TH"};
	
	private List<String> getDateStrings() {
		List<String> dateStrings = new ArrayList<String>();
		dateStrings.add("14/01/17");
		dateStrings.add("15/01/2017");
		dateStrings.add("20/01/17");
		dateStrings.add("20/01/2017");
		dateStrings.add("01/16/17");
		dateStrings.add("22/11/99");
		dateStrings.add("01/17/2017");
		dateStrings.add("18 oct 17");
		dateStrings.add("oct 19 17");
		dateStrings.add("18th oct 17");
		dateStrings.add("oct 19th 17");
		dateStrings.add("2017 oct 20");
		dateStrings.add("2017 october 21");
		// Adds "31/01/17" down to "1/01/17".
		for(int i=31;i>=1;i--) {
			dateStrings.add(i+"/01/17");
		}
		return dateStrings;
	}
	
	public void go() {
		List<String> dates = getDateStrings();
		String order = guessOrder(dates);
		for(String dateString : dates) {
			String guessedFormat = guessFormat(dateString);
			String completedFormat = "";
			Date d = null;
			// A '?' means this string alone did not settle the order, so the batch order is used
			// instead; with no batch order, completedFormat stays "" and d stays null.
			if(guessedFormat.contains("?")) {
				// The batch order is either "" or a three-letter order with no '?', so this test
				// only rejects the empty case.
				if(order !=null && order.length() == 3) {
					completedFormat = guessFormat(dateString, order);
					d = parse(dateString, completedFormat);					
				}
			} else {
				d = parse(dateString, guessedFormat);
			}
			String space = "   ";
			// Pads the columns to fixed widths of 20, 15 and 15 characters so the rows line up.
			while(dateString.length()<20) {
				dateString+=" ";
			}
			
			while(guessedFormat.length()<15) {
				guessedFormat+=" ";
			}

			while(completedFormat.length()<15) {
				completedFormat+=" ";
			}
			
			String dStr = "";
			if(d!=null) {
				dStr = d.toGMTString();
			}
			System.out.println(dateString+guessedFormat+order+space+completedFormat+dStr);
		}
	}
	
	/**
	 * Counts only fully decided per-string orders; for example, "15/01/2017" and "22/11/99" each
	 * add one vote to "DMY".
	 */
	private String guessOrder(List<String> dateStrings) {
		Map<String,Integer> counts = new HashMap<String,Integer>();
		for(String s : dateStrings) {
			String guessed = guessOrder(s);
			if(guessed.contains("?")) {
				continue;
			}
			if(counts.get(guessed)==null) {
				counts.put(guessed, 1);
			} else {
				Integer count = counts.get(guessed);
				++count;
				counts.put(guessed, count);
			}
		}
		
		int max = 0;
		String order = "";
		// Only a strictly larger count replaces the leader, so ties go to whichever key the
		// HashMap yields first; if no vote was cast, "" is returned.
		for(String k : counts.keySet()) {
			if(counts.get(k)>max) {
				order = k;
				max = counts.get(k);
			}
		}
		
		return order;
	}
	
	private Date parse(String s, String format) {
		// remove suffixes that follow a day's digits
		s = s.toUpperCase();
		// The lookbehind keeps letters inside month names, so "AUGUST" keeps its "ST" while "18TH"
		// becomes "18".
		for(String suffix : daySuffixes) {
			s = s.replaceAll("(?<=[0-9])"+suffix,"");
		}		
		
		// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
		// failing. A failed parse returns null. Month names are read in English, as listed above.
		SimpleDateFormat formatter = new SimpleDateFormat (format, Locale.ENGLISH);
		Date date = null;
		try {
			date = formatter.parse(s);
		} catch (ParseException e) {
		}
		return date;
	}
	
	private String guessOrder(String s) {
		// A run of separators counts as one.
		String[] tokens = s.split("[^A-Za-z0-9]+");
		DateTest dateTest = new DateTest();
		for(int i=0;i<tokens.length;i++) {
			String token = tokens[i];
			Boolean day = isDay(token);
			Boolean month = isMonth(token);
			Boolean year = isYear(token);
			dateTest.add(day, month, year);
		}
		String order = dateTest.toString();
		return order;
	}
	
	/**
	 * Works out the per-string order as guessOrder(String) does, then turns it into a pattern.
	 */
	private String guessFormat(String s) {
		String[] tokens = s.split("[^A-Za-z0-9]+");
		DateTest dateTest = new DateTest();
		for(int i=0;i<tokens.length;i++) {
			String token = tokens[i];
			Boolean day = isDay(token);
			Boolean month = isMonth(token);
			Boolean year = isYear(token);
			dateTest.add(day, month, year);
		}
		String order = dateTest.toString();
		return guessFormat(s, order);
	}
	
	/**
	 * Expects a three-character order, and at least three tokens wherever the order names a field.
	 * Each field is written as pattern letters followed by the separator that came after that
	 * token, so "15/01/2017" with "DMY" gives "dd/MM/yyyy".
	 */
	private String guessFormat(String s, String order) {
		String[] tokens = s.split("[^A-Za-z0-9]+");
		String format = "";
		for(int i=0;i<3;i++) {
			String delimiter = guessDelimiter(s, i);
			if(order.charAt(i) == '?') {
				format+="??"+delimiter;
			}
			if(order.charAt(i) == 'D') {
				format+="dd"+delimiter;
			}
			if(order.charAt(i) == 'M') {
				// Numeric months such as "01" get "MM", while names get "MMM"; when parsing,
				// SimpleDateFormat accepts full names like "october" under "MMM" too.
				if(tokens[i].length()<3) {
					format+="MM"+delimiter;					
				} else if (tokens[i].length()>=3) {
					format+="MMM"+delimiter;										
				}
			}
			if(order.charAt(i) == 'Y') {
				// A two-digit year such as "17" gives "yy", and "2017" gives "yyyy".
				if(tokens[i].length()<3) {
					format+="yy"+delimiter;					
				} else if (tokens[i].length()>=3) {
					format+="yyyy"+delimiter;										
				}
			}
		}
		return format;
	}
	
	/**
	 * Returns the separator that follows token i, e.g. "/" for "14/01/17" and 0, or "" after the
	 * last token.
	 */
	private String guessDelimiter(String s, int i) {
		// Splitting on alphanumeric runs leaves an empty first element when s starts with a token,
		// hence the i+1. Trailing empty elements are dropped.
		String[] delimiters = s.split("[A-Za-z0-9]+");
		return i+1<delimiters.length ? delimiters[i+1] : "";
	}
	
	private Boolean isYear(String s) {
		// Suffix letters are discarded, so "18th" is read as 18.
		String digits = s.replaceAll("[^0-9]","");
		try{
			int number = Integer.parseInt(digits);
			// 1 to 31 could still be a two-digit year, so they stay undecided. "99" is a year for
			// certain, and a token with no digits is ruled out.
			if(number<=31) {
				return null;
			} else {
				return true;
			}
		} catch(NumberFormatException nfe) {
			return false;
		}
	}
	
	/**
	 * A day suffix after digits rules out a month. Numbers up to 12 stay open, larger ones are ruled
	 * out, and a token without digits stays undecided.
	 */
	private Boolean isMonth(String s) {
		// A month-name match returns true before the suffix check runs.
		for(String monthName : longMonths) {
			if(Levenshtein.distance(s,monthName)<2) {
				return true;
			} 
		}
		
		for(String monthName : shortMonths) {
			if(Levenshtein.distance(s,monthName)<1) {
				return true;
			} 
		}
		
		for(String suffix : daySuffixes) {
			if(s.toUpperCase().matches("[0-9]+"+suffix)) {
				return false;
			}
		}
		
		String digits = s.replaceAll("[^0-9]","");
		try{
			int number = Integer.parseInt(digits);
			if(number<=12) {
				return null;
			} else {
				return false;
			}
		} catch(NumberFormatException nfe) {
			return null;
		}
	}
	
	/**
	 * A suffix after digits makes a day certain. Numbers above 31 are ruled out, and 1 to 31 stay
	 * undecided.
	 */
	private Boolean isDay(String s) {
		// Unlike isMonth and isYear, a token without digits is ruled out as a day.
		for(String suffix : daySuffixes) {
			if(s.toUpperCase().matches("[0-9]+"+suffix)) {
				return true;
			}
		}

		String digits = s.replaceAll("[^0-9]","");
		try{
			int number = Integer.parseInt(digits);
			if(number>31) {
				return false;
			} else if (number<=12) {
				return null;
			} else {
				return null;
			}
		} catch(NumberFormatException nfe) {
			return false;
		}
	}
	
	public static void main(String[] args) {
		DateExperiment de = new DateExperiment();
		de.go();	
	}
	
	/**
	 * knowns holds three cells per token (day, month, year) in token order, each 'T', 'F' or '?'.
	 * n is the first free cell, and format is the derived order.
	 */
	class DateTest {
		private char[] knowns = "?????????".toCharArray();
		private String format = "???";
		private int n = 0;
		
		public void reset() {
			knowns = "?????????".toCharArray();
			format = "???";
			n=0;
		}
		
		public void add(Boolean day, Boolean month, Boolean year) {
			if(n<9) {
				// A token that claims to be all three at once carries no information, so it is
				// treated as fully undecided.
				if(day!=null && day && month!=null && month && year!= null && year ) {
					day = null;
					month = null;
					year = null;
				}
				
				if(day!=null && day) {
					knowns[n+0] = 'T';
				} else if(day!=null && !day){
					knowns[n+0] = 'F';
				}
				
				if(month!=null && month) {
					knowns[n+1] = 'T';
				} else if(month!=null && !month){
					knowns[n+1] = 'F';
				}
				
				if(year!=null && year) {
					knowns[n+2] = 'T';
				} else if(year!=null && !year){
					knowns[n+2] = 'F';
				}
				n+=3;
			}
			
			// The order is only derived once three tokens have been recorded.
			if(n>=9) {
				fillIn();
			}
		}
		
		private void fillIn() {
			char[] filled = format.toCharArray();
			// Regroups the cells by role across the three positions. For "15/01/2017" this gives
			// days "??F", months "F?F" and years "??T".
			String days = new String(new char[] {knowns[0],knowns[3],knowns[6]});
			String months = new String(new char[] {knowns[1],knowns[4],knowns[7]});
			String years = new String(new char[] {knowns[2],knowns[5],knowns[8]});
			
			//determine values which can be filled in due to absence
			if(years.contains("T")) {
				filled[years.indexOf("T")] = 'Y';
			}
			if(months.contains("T")) {
				filled[months.indexOf("T")] = 'M';
			}
			if(days.contains("T")) {
				filled[days.indexOf("T")] = 'D';
			}

			// A role ruled out at two positions must be at the third. In the example, months "F?F"
			// puts 'M' at position 1, giving "?MY".
			if(days.equalsIgnoreCase("?FF")) {
		        filled[0] = 'D';
		    }
		    if(days.equalsIgnoreCase("F?F")) {
		        filled[1] = 'D';
		    }
		    if(days.equalsIgnoreCase("FF?")) {
		        filled[2] = 'D';
		    }

		    if(months.equalsIgnoreCase("?FF")) {
		        filled[0] = 'M';
		    }
		    if(months.equalsIgnoreCase("F?F")) {
		        filled[1] = 'M';
		    }
		    if(months.equalsIgnoreCase("FF?")) {
		        filled[2] = 'M';
		    }
		    
		    if(years.equalsIgnoreCase("?FF")) {
		        filled[0] = 'Y';
		    }
		    if(years.equalsIgnoreCase("F?F")) {
		        filled[1] = 'Y';
		    }
		    if(years.equalsIgnoreCase("FF?")) {
		        filled[2] = 'Y';
		    }
		    
		    // This snapshot is taken before the loops below, so once two roles are placed, every
		    // remaining '?' goes to the third role, turning "?MY" into "DMY".
		    String filledString = new String(filled);
		    if(filledString.contains("D")&&filledString.contains("M")) {
		    	for(int i=0;i<3;i++) {
		    		if(filled[i]=='?') {
		    			filled[i]='Y';
		    		}
		    	}
		    }
			if(filledString.contains("D")&&filledString.contains("Y")) {
				for(int i=0;i<3;i++) {
		    		if(filled[i]=='?') {
		    			filled[i]='M';
		    		}
		    	}
			}
			if(filledString.contains("M")&&filledString.contains("Y")) {
				for(int i=0;i<3;i++) {
		    		if(filled[i]=='?') {
		    			filled[i]='D';
		    		}
		    	}
			}
		    format = new String(filled);
		}
		
		@Override
		public String toString() {
			return format;
		}
	}
}
