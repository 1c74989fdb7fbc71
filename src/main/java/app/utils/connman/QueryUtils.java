package app.utils.connman;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class QueryUtils {
	/**
	 * Attempts to pull the first non-empty value assigned to any key in the list of keys given
	 * out of a dictionary of the kind that's returned by {@link #parseParams(String)}.
	 *  
	 * @param values the dictionary to search for values in
	 * @param keys elements of this string array will be searched in sequence
	 * @return the first non-empty string if found, or empty string if all elements of the keys array fail to
	 *         			 yield at least one element of non-empty string
	 */
	public static String getFirstParam(final Map values, final String... keys) {
		for (String key : keys) {
			// Keys are lowercased because parseParams stores parameter names lowercased, so the
			// lookup ignores case.
			key = key.toLowerCase();
			if (values.containsKey(key)) {
				for (final String k : (List<String>) values.get(key)) {		
					if (null != k && !k.isEmpty()) {
						return k;
					}					
				}
			}
		}
		
		return "";
	}    

	/**
	 * Parses the argument containing a URI path query into an associative array.
	 *   
	 * @param values query to parse
	 * @return an associative array of all the key-value pairs encountered in the array, applying
	 * 				only if the parameter name starts with "3t"
	 */
	public static Map parseParams(final String values) {
		
		final Map params = new HashMap();
		
		for (final String param : new t3.utils.connman.query.QueryParser(values).getParameters()) {			
			final int equalsIndex = param.indexOf("=");
			if (equalsIndex < 0) {
				continue;
			}
			
			final String paramName = param.substring(0, equalsIndex).toLowerCase();
			// Entries without "=" and names not starting with "3t" are skipped.
			if (!paramName.startsWith("3t")) {
				continue;
			}			
			
			final String paramValue = param.substring(equalsIndex + 1);
			// Repeated names collect every value in order, e.g. "3tA=1&3ta=2" gives 3ta -> [1, 2].
			List currentList = (List)params.getOrDefault(paramName, new ArrayList());			
			currentList.add(paramValue);
			params.put(paramName, currentList);
		}
		
		return params;
	}
	
	/**
	 * Takes the argument and removes from it any query parameters that have the format {@code 3t*&amp;},
	 * returning the string that has all such subparameters removed from it
	 * 
	 * @param values the string containing the query
	 * @return the query with all subparameters of format 3t*& removed from it
	 */
	public static String stripParams(String values) {		
	
		for (final Iterator<String> it = new t3.utils.connman.query.QueryParser(values).getParameters().iterator();
				it.hasNext(); ) {
			final String kv = it.next();
			if (!kv.toLowerCase().startsWith("3t")) {
				continue;
			}

			String needle = kv;
			// Adding "&" also removes the separator after the parameter. The last parameter has
			// none after it, e.g. "x=1&3ta=2&y=3" becomes "x=1&y=3".
			if (it.hasNext()) {
				needle += "&";
			}
			
			// The needle is quoted, so regex characters in the query are matched literally. Every
			// occurrence is removed.
			values = values.replaceAll(Pattern.quote(needle), "");
		}
		
		return values;
	}
}
