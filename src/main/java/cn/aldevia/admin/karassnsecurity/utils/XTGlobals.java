/*
 * Static facade over a single XTProperties instance, which is fetched lazily by whichever method
 * runs first. Typed getters read string values and parse them, returning the caller's default when
 * a value is absent or unparsable. List getters work from the child names of a key. Writers and
 * removers forward directly to the shared instance.
 */
package cn.aldevia.admin.karassnsecurity.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XTGlobals
{
    /**
     * Stays null until the first call of any method and is never cleared afterwards.
     */
    private static XTProperties properties = null;


    /**
     * Every accessor lazily fetches the XTProperties instance on first use. Stored values must be
     * Strings, or getValue throws ClassCastException.
     */
    private static String lookup(String key)
    {
	if (properties == null)
	    properties = XTProperties.getInstance();
	return properties.getValue(key);
    }


    public static String getString(String key, String defaultValue)
    {
	if (properties == null)
	    properties = XTProperties.getInstance();
	String value = properties.getValue(key);
	// Same fetch as lookup, with the default used only when getValue returns null.
	return value == null ? defaultValue : value;
    }


    public static int getInt(String key, int defaultValue)
    {
	String value = lookup(key);
	if (value != null)
	{
	    try
	    {
		// The parameter is overwritten only when parsing succeeds. For example, "42" returns 42,
		// while "4x" keeps the default.
		defaultValue = Integer.parseInt(value);
	    }
	    catch (NumberFormatException ex)
	    {
	    }
	}
	return defaultValue;
    }


    public static long getLong(String key, long defaultValue)
    {
	String value = lookup(key);
	if (value != null)
	{
	    try
	    {
		// Accepts values beyond int range, such as "9999999999". Unparsable text keeps the
		// default.
		defaultValue = Long.parseLong(value);
	    }
	    catch (NumberFormatException ex)
	    {
	    }
	}
	return defaultValue;
    }


    public static boolean getBoolean(String key)
    {
	// parseBoolean is true only for "true" in any letter case. A missing key gives false.
	return Boolean.parseBoolean(lookup(key));
    }


    public static boolean getBoolean(String key, boolean defaultValue)
    {
	String value = lookup(key);
	// A present value such as "yes" gives false, not the default.
	return value == null ? defaultValue : Boolean.parseBoolean(value);
    }


    public static List<String> getStringList(String key)
    {
	if (properties == null)
	    properties = XTProperties.getInstance();
	Collection<String> childNames = properties.getChildNames(key);
	// The child names are copied into a new list, so callers can modify the result.
	return new ArrayList<String>(childNames);
    }


    public static List<String> getResolvedList(String key)
    {
	if (properties == null)
	    properties = XTProperties.getInstance();
	Collection<String> list = properties.getChildNames(key);
	ArrayList<String> result = new ArrayList<String>();
	Iterator<String> iter = list.iterator();
	while (iter.hasNext())
	{
	    String elem = iter.next();
	    // Each child name is used as a key and resolved. Children without a value are dropped, so
	    // the result can be shorter than the child list.
	    elem = lookup(elem);
	    if (elem != null)
		result.add(elem);
	}
	return result;
    }


    public static Map<String, String> getAll()
    {
	if (properties == null)
	    properties = XTProperties.getInstance();
	// The map from getAllProperties is returned as is, without a copy here.
	return properties.getAllProperties();
    }


    public static List<String> getKeys()
    {
	if (properties == null)
	    properties = XTProperties.getInstance();
	Collection<String> keys = properties.getKeyNames();
	return new ArrayList<String>(keys);
    }


    public static void setProperty(String key, String value)
    {
	if (properties == null)
	    properties = XTProperties.getInstance();
	// The write goes straight to the shared instance, so every later getter call sees the new
	// value.
	properties.setValue(key, value);
    }


    public static void putAll(Map<String, String> propertyMap)
    {
	if (properties == null)
	    properties = XTProperties.getInstance();
	properties.putAll(propertyMap);
    }


    public static void remove(String key)
    {
	if (properties == null)
	    properties = XTProperties.getInstance();
	properties.removeValue(key);
    }
}
