/*
 * Normalizes input strings to a chosen ValidationMode and reports whether anything changed.
 * validate applies the mode's rule and passes the original and resulting strings to an optional
 * callback. validateWithLog uses that callback to log a warning built by formatWarning, and
 * validateMap runs it over each key and value of a map.
 */
package daltalix;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator
{
    /**
     * Matches whole strings of allowed characters up to 255 long; invalidCharPattern finds single
     * characters outside the same set.
     */
    public static final Pattern alphanumericPattern = Pattern.compile("[a-zA-Z0-9,/_-]{0,255}");
    public static final Pattern invalidCharPattern = Pattern.compile("[^a-zA-Z0-9,/_-]");

    public interface ValidationCallback
    {
        void onValidated(boolean invalid, String original, String validated);
    }

    public enum ValidationMode{
        LENGTH,// valid, if length is not larger than 255 characters
        DEFAULT, // always valid
        ALPHANUMERIC_LENGTH //valid, if it only contains a-z, A-Z, 0-9, ",", "/", "_", "-" and is not larger than 255 chars
    }

    public static String validate(String str, ValidationMode mode, ValidationCallback callback){
        boolean invalid = false;
        String validated = str;
        // LENGTH: null or up to 255 characters passes; a 300-character string is cut to its first
        // 255.
        if(mode == ValidationMode.LENGTH && !isWithinLength(str)){
            invalid = true;
            validated = truncate(str);
        }
        // ALPHANUMERIC_LENGTH: a string over 255 characters or with a disallowed character is
        // rewritten by replaceIllegalChars; null passes unchanged.
        if (mode == ValidationMode.ALPHANUMERIC_LENGTH) {
            if (!isAlphanumeric(str)) {
                invalid = true;
                validated = replaceIllegalChars(str);
            }
        } else if(!isAlwaysValid(str)){
            invalid = true;
            validated = keepAsIs(str);
        }

        // The callback receives the untouched input as original, so a warning can show both
        // strings.
        if(callback != null){
            callback.onValidated(invalid, str, validated);
        }
        return validated;
    }

    public static String describeChange(final String paramName, final String oldValue, final String newValue, final ValidationMode mode){
        return formatWarning(paramName, oldValue, newValue, mode);
    }

    public static String validateWithLog(String str, final String paramName, final ValidationMode mode){
        return validate(str, mode, new ValidationCallback() {
            @Override
            public void onValidated(boolean invalid, String original, String validated) {
                if (invalid) {
                    ConsoleLog.warning(describeChange(paramName, original, validated, mode));
                }
            }
        });
    }

    public static Map<String, String> validateMap(Map<String, String> mapToVal, String mapName, ValidationMode mode){
        // Only LENGTH builds a new map; any other mode returns the given map itself, unvalidated.
        if(mode == ValidationMode.LENGTH){
            Map<String, String> validatedMap = new HashMap<>();
            for(Map.Entry<String, String> entry : mapToVal.entrySet()){
                String key = entry.getKey();
                String value = entry.getValue();

                String valKey = validateWithLog(key, mapName + " CustomKey", mode);
                String valValue = validateWithLog(value, mapName + " CustomValue", mode);

                // Two keys that share their first 255 characters collapse to one entry after
                // truncation, and the later one in iteration order wins.
                validatedMap.put(valKey, valValue);
            }
            return validatedMap;
        }

        return mapToVal;
    }

    public static String formatWarning(final String paramName, final String oldValue, final String newValue, final ValidationMode mode) {
        String description;

        // LENGTH and ALPHANUMERIC_LENGTH share the closing text naming the 255 limit; DEFAULT gets
        // its own complete message.
        if (mode == ValidationMode.LENGTH) {
            description = "Provided argument '" + paramName + "' is too long! '";
        } else if(mode == ValidationMode.ALPHANUMERIC_LENGTH){
            description = "Provided argument '" + paramName + "' is too long or contains forbidden characters. Only "
                    + "[a-zA-Z0-9,/_-]{0,255}" + " characters are allowed.'";
        } else {
            return "Provided argument '" + paramName + "' contains illegal characters or is too long! "
                    + "Valid strings match the pattern " + "[a-zA-Z0-9,/_-]{0,255}" + ". '"
                    + paramName + "' has been altered to match valid characters. Original string: '"
                    + oldValue + "' Altered string: '"
                    + newValue + "'.";
        }

        return description
                + paramName + "' has been altered to match valid length " + 255 + ". Original string: '"
                + oldValue + "' Altered string: '"
                + newValue + "'.";
    }

    public static boolean isAlphanumeric(String str){
        if(str == null){
            return true;
        }

        Matcher matcher = alphanumericPattern.matcher(str);

        return matcher.matches();
    }

    public static boolean isAlwaysValid(String str){
        return true;
    }

    public static boolean isWithinLength(String str){
        if(str == null){
            return true;
        }

        return str.length() <= 255;
    }

    public static String replaceIllegalChars(String str){
        Matcher matcher = invalidCharPattern.matcher(str);
        // Each disallowed character becomes one dot, then the result is cut to 255: 'a b#c' turns
        // into 'a.b.c'.
        str = matcher.replaceAll(".");

        if(str.length() > 255){
            str = str.substring(0, 255);
        }
        return str;
    }

    public static String keepAsIs(String str){
        return str;
    }

    /**
     * Assumes a string longer than 255 characters; validate calls it only then.
     */
    public static String truncate(String str){
        return str.substring(0, 255);
    }
}
