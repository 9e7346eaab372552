/*
 * Converts user or stored input to doubles and renders numbers in German notation, with a comma as
 * the decimal mark and a dot for thousands. Euro, Prozent and FormatNumber all pass their input
 * through parseToDouble with a fallback supplied by the caller. They then build a DecimalFormat
 * with Locale.GERMANY symbols and HALF_UP rounding. Magnitudes that would round to zero are first
 * set to exactly zero, and a formatting exception yields a zero string of the same shape.
 * getNumericValue is a separate, simpler parser for Swing text fields, and the print methods
 * forward to System.out.
 */
package evvevik;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.format.DateTimeFormatter;
import java.util.IllegalFormatFlagsException;
import java.util.Locale;

import javax.swing.JTextField;

/**
 * 
 * Hilfsklasse fuer Formatierung von Text und Zahlen.
 */
public class FormatUtils {

    /**
     * Prints the day without a leading zero, the month padded to two digits and a four-digit year,
     * separated by dots.
     */
    protected static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("d.MM.yyyy");

    public static void println(Object msg) {
        System.out.println(msg);
    }

    public static void println() {
        System.out.println();
    }

    public static void printf(String format, Object... args) {
        System.out.printf(format, args);
    }

   
    /**
     * Returns n copies of string back to back, so nStr("-", 3) gives ---. A null string, or an n
     * of zero or less, gives an empty string. The builder is presized to the final length.
     */
    public static String nStr(String string, int n) {
        if (string == null || n <= 0) {
        
	    return "";
        }

        
	int totalLength = string.length() * n;
        StringBuilder sb = new StringBuilder(totalLength);
        
	for (int i = 0; i < n; i++) {
        
	    sb.append(string);
        }
        
	return sb.toString();
    }


    /**
     * Only IllegalFormatFlagsException falls back to the plain digits: the pattern %-05d, for
     * example, combines the left-justify and zero-pad flags and yields String.valueOf(integer).
     */
    public static String formatInteger(int integer, String Pattern) {
        try {
            
	    return String.format(Pattern, integer);
        
	} catch (IllegalFormatFlagsException e) {
        
	    return String.valueOf(integer);
        }
    }


    public static double getNumericValue(JTextField field) {
        if (field == null || field.getText() == null || field.getText().trim().isEmpty()) {
        
	    return 0.0;
        }

        
	// Keeps only digits, commas and minus signs and turns commas into dots, so dots are dropped as
	// thousands marks. Thus 1.234,50 € gives 1234.5, while 1.5 gives 15. Text left with two commas
	// or a minus in the middle fails to parse and gives 0.0.
	String rawText = field.getText().replaceAll("[^0-9,-]", "").replace(',', '.');

        try {
        
	    return Double.parseDouble(rawText);
        
	} catch (NumberFormatException e) {
        
	    return 0.0;
        }
    }


    /**
     * Formats with thousands grouping and the euro sign, using 0.0 when the value cannot be
     * parsed.
     */
    protected static String Euro(Object value) {
        return Euro(value, 0.0);
    }

    /**
     * Leaves out the euro sign and lets the caller choose grouping; unparseable input becomes
     * 0,00.
     */
    protected static String Euro(Object value, boolean hasThousandSeparator) {
    	
	double parsedAmount = parseToDouble(value, 0.0);
    	
	return formatEuroValue(parsedAmount, hasThousandSeparator, false);
    }

    /**
     * Euro("12,5", 0) is parsed to 12.5 and prints 12,50 €, and 1234.5 prints 1.234,50 €.
     */
    public static String Euro(Object value, double defaultEuroValue) {
        
	double parsedAmount = parseToDouble(value, defaultEuroValue);
        
	return formatEuroValue(parsedAmount);
    }

    private static String formatEuroValue(double amount) {
        
	return formatEuroValue(amount, true, true);
    }

    private static String formatEuroValue(double amount, boolean hasThousandSeparator, boolean includeSymbol) {
        try {
        
	    if (Double.isNaN(amount) || Double.isInfinite(amount)) {
        
	        amount = 0.0;
            }
        
	    // Amounts below half a cent are forced to exactly zero, so -0.004 prints 0,00 instead of
	    // the -0,00 that DecimalFormat gives for a negative value rounded to zero.
	    if (Math.abs(amount) < 0.005) {
        
	        amount = 0.0;
            }

            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMANY);
            // With German symbols, the pattern's comma becomes the dot grouping mark and its dot
            // becomes the decimal comma.
            String pattern = hasThousandSeparator ? "#,##0.00" : "0.00";

            if (includeSymbol) {
            
	        // The euro sign is quoted, so DecimalFormat prints it as literal text after a space.
	        pattern += " '\u20ac'";
            }

            DecimalFormat df = new DecimalFormat(pattern, symbols);
            df.setRoundingMode(RoundingMode.HALF_UP);

            return df.format(amount);
        
	} catch (Exception e) {
        
	    return includeSymbol ? "0,00 \u20ac" : "0,00";
        }
    }


    public static String Prozent(Object value) {
        
	return Prozent(value, 0.0);
    }

    /**
     * Delegates to FormatNumber without grouping: the value 0.25 with 2 decimals and the postfix "
     * %" gives 0,25 %.
     */
    public static String Prozent(Object numberObject, int nachkommastellen, String postfixString) {
        
	return FormatNumber(numberObject, nachkommastellen, postfixString);
    }

    public static String Prozent(Object value, double defaultProzentValue) {
        
	double parsedAmount = parseToDouble(value, defaultProzentValue);
        
	return formatProzentValue(parsedAmount);
    }

    private static String formatProzentValue(double amount) {
        try {
        
	    if (Double.isNaN(amount) || Double.isInfinite(amount)) {
        
	        amount = 0.0;
            }

        
	    // Values under half of the fourth decimal are set to zero, so tiny negatives do not print
	    // as -0,0000.
	    if (Math.abs(amount) < 0.00005) {
        
	        amount = 0.0;
            }

            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMANY);
            // The % sign is quoted, so DecimalFormat prints it literally and does not multiply by
            // 100: 3.5 gives 3,5000 % p.a., not 350.
            DecimalFormat df = new DecimalFormat("0.0000' % p.a.'", symbols);
            df.setRoundingMode(RoundingMode.HALF_UP);

            return df.format(amount);
        
	} catch (Exception e) {
        
	    return "0,0000 % p.a.";
        }
    }

    /**
     * Number instances are converted directly. Other objects go through toString and return
     * defaultValue when the text is empty or has no digit.
     */
    public static double parseToDouble(Object value, double defaultValue) {
    	
	if (value == null) {
    		
	    return defaultValue;
    		}
    	
	if (value instanceof Number number) {
    		
	    return number.doubleValue();
    		}

        String str = value.toString().trim();
        
	if (str.isEmpty()) {
        
	    return defaultValue;
        }

        boolean containsDigit = false;
        
	for (int i = 0; i < str.length(); i++) {
        
	    if (Character.isDigit(str.charAt(i))) {
        
	        containsDigit = true;
                break;
            }
        }
        
	if (!containsDigit) {
        
	    return defaultValue;
        }

        try {
        
	    // The sign comes from the first - or + anywhere in the text, so EUR -12,50 and 12,50- are
	    // both negative, and a minus that follows a + is ignored.
	    boolean isNegative = false;
            
	    for (int i = 0; i < str.length(); i++) {
            
	        char c = str.charAt(i);

                if (c == '-') {
                
		    isNegative = true;
                
		    break;
                
		} else if (c == '+') {
                
		    isNegative = false;
                
		    break;
                }
            }
            
	    // Every other character, including signs, spaces and currency symbols, is dropped before
	    // the decimal mark is chosen.
	    StringBuilder sb = new StringBuilder();
            
	    for (int i = 0; i < str.length(); i++) {
            
	        char c = str.charAt(i);
            
	        if (Character.isDigit(c) || c == '.' || c == ',') {
            
	            sb.append(c);
                }
            }
            
	    String cleaned = sb.toString();
            
	    if (cleaned.isEmpty()) {
            
	        return defaultValue;
            }

            // Whichever of dot or comma occurs last is the decimal mark, and the other is a
            // grouping mark. So 1.234,56 and 1,234.56 both give 1234.56, and 1,234 gives 1.234.
            // Several dots with no comma, as in 1.234.567, leave an unparseable string and return
            // defaultValue.
            int lastDot = cleaned.lastIndexOf('.');
            int lastComma = cleaned.lastIndexOf(',');

            if (lastComma > lastDot) {
            
	        cleaned = cleaned.replace(".", "").replace(',', '.');
            
	    } else if (lastDot > lastComma) {
            
	        cleaned = cleaned.replace(",", "");
            
	    } else if (lastComma != -1) {
            
	        cleaned = cleaned.replace(',', '.');
            }

            double result = Double.parseDouble(cleaned);

            return isNegative ? -result : result;
        
	} catch (Exception e) {
            
	    return defaultValue;
        }
    }

    
    /**
     * Uses no grouping and a fallback of 0.0 for unparseable input.
     */
    public static String FormatNumber(Object number, int nachkommastellen, String postfix) {
        
	return FormatNumber(number, nachkommastellen, postfix, false, 0.0);
    }

    
    public static String FormatNumber(Object number, int nachkommastellen, String postfix, boolean hasThousandSeparator) {
        
	return FormatNumber(number, nachkommastellen, postfix, hasThousandSeparator, 0.0);
    }

    
    public static String FormatNumber(Object number, int nachkommastellen, String postfix, boolean hasThousandSeparator, double defaultValue) {
    	
	double parsedValue = parseToDouble(number, defaultValue);
    	
	
	return formatCustomValue(parsedValue, nachkommastellen, postfix, hasThousandSeparator);
    }


    private static String formatCustomValue(double amount, int nachkommastellen, String postfix, boolean hasThousandSeparator) {
        try {
            
	    if (Double.isNaN(amount) || Double.isInfinite(amount)) {
                
	        amount = 0.0;
            }
            
	    // A negative decimal count is treated as zero, and a null postfix as empty.
	    int decimals = Math.max(0, nachkommastellen);
            String safePostfix = (postfix == null) ? "" : postfix;

            
	    if (decimals > 0) {
                
	        // Anything that would round to zero at the requested precision is zeroed: 2 decimals
	        // give a threshold of 0.005 and 0 decimals a threshold of 0.5, so negatives never
	        // print as -0,00 or -0.
	        double threshold = Math.pow(10.0, -decimals) / 2.0;
                
		if (Math.abs(amount) < threshold) {
                
	            amount = 0.0;
                }
            
	    } else {
                
	        if (Math.abs(amount) < 0.5) {
                
	            amount = 0.0;
                }
            }

            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMANY);
            StringBuilder pattern = new StringBuilder();

            // hasThousandSeparator switches thousands grouping on: 1234.5 with 2 decimals gives
            // "1.234,50" instead of "1234,50".
            if (hasThousandSeparator) {
            
	        pattern.append("#,##0");
            
	    } else {
            
	        pattern.append("0");
            }

            
	    // Appends one 0 per decimal, so 3 decimals with grouping give #,##0.000.
	    if (decimals > 0) {
            
	        pattern.append(".");
            
	        for (int i = 0; i < decimals; i++) {
            
	            pattern.append("0");
                }
            }

            DecimalFormat df = new DecimalFormat(pattern.toString(), symbols);
            df.setRoundingMode(RoundingMode.HALF_UP);

            // The postfix is appended after formatting, so characters such as % or quotes in it
            // are not interpreted by DecimalFormat.
            return df.format(amount) + safePostfix;
        
	} catch (Exception e) {
            
	    // Rebuilds a zero in the shape of a normal result: 2 decimals and the postfix kg give
	    // 0,00kg.
	    int decimals = Math.max(0, nachkommastellen);
            String safePostfix = (postfix == null) ? "" : postfix;
            
	    StringBuilder fallback = new StringBuilder("0");
            
	    if (decimals > 0) {
            
	        fallback.append(",");
            
	        for (int i = 0; i < decimals; i++) {
                    
		    fallback.append("0");
                }
            }
            
	    return fallback.toString() + safePostfix;
        }
    }
}
