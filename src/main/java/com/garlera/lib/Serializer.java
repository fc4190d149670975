package com.garlera.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

/**
 * Writes go through one editor opened by Start and committed by Finish, so setters and removers
 * need an open session. Getters read committed preferences, so values staged since Start stay
 * invisible until Finish. Keys get the "serialize_" prefix, except in SerializeRemove.
 */
public final class Serializer
{
	private static final String s_prefix = "serialize_";

	private static Context s_context;
	private static SharedPreferences.Editor s_editor;

	public static void Start(Context context)
	{
		// Calling Start while a session is open throws, since junit Assert ignores JVM assertion
		// settings.
		Assert.assertTrue(null == s_context);
		Assert.assertTrue(null == s_editor);

		s_context = context;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		s_editor = sp.edit();
	}

	public static void Finish(Context context)
	{
		// Finish must get the same context that was passed to Start.
		Assert.assertTrue(context == s_context);
		Assert.assertTrue(s_editor != null);

		s_editor.commit();
		s_editor = null;
		s_context = null;
	}

	// -1		fullKey is not an array element
	// >= 0		index (i)
	// if been forced to do assert - bad format
	private static final int GetIndexInArray(String arrName, String fullKey)
	{
		// A key that begins with arrName must continue with '[' and a closing ']'. So no other key
		// may begin with an array name: "items" next to "items_count" would throw. With arrName
		// "serialize_list", the key "serialize_list[12].name" yields 12. The ']' search starts at
		// a+2 because at least one digit sits between the brackets.
		int j = fullKey.indexOf(arrName);
		if (0 == j)
		{
			int a = arrName.length();
			Assert.assertTrue('[' == fullKey.charAt(a));

			j = fullKey.indexOf(']', a + 2);
			Assert.assertTrue(j >= 0);

			return Integer.parseInt(fullKey.substring(a + 1, j));
		}
		else
		{
			return -1;
		}
	}

	// =================================================================================== array

	public static final int SerializeGetArraySize(Context context, String arrName)
	{
		// The size is the highest stored index plus one, so gaps count: indices 0 and 3 give 4,
		// and no elements give 0.
		arrName = s_prefix.concat(arrName);
		int result = -1;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Map<String, ?> map = sp.getAll();

		for (String key : map.keySet())
		{
			int i = GetIndexInArray(arrName, key);
			result = Math.max(result, i);
		}

		return result + 1;
	}

	public static final void SerializeRemoveArray(String arrName)
	{
		Assert.assertTrue(s_context != null);

		arrName = s_prefix.concat(arrName);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(s_context);
		Map<String, ?> map = sp.getAll();

		for (String key : map.keySet())
		{
			// Every key starting with the prefixed name is removed, including other keys that
			// merely share that start.
			int j = key.indexOf(arrName);
			if (0 == j)
				s_editor.remove(key);
		}
	}

	// =================================================================================== simple

	public static final void SerializeRemove(String key)
	{
		Assert.assertTrue(s_context != null);

		// The key is used as given, without the prefix.
		s_editor.remove(key);
	}

	/**
	 * Removes element i and moves every later element down one index, using the committed values
	 * of the array. Other keys and their staged edits are left alone. Returns the new size:
	 * with indices 0 to 4, removing 2 returns 4, and an i past the end leaves the size unchanged.
	 */
	public static final int SerializeRemoveFromArray(String arrName, int i)
	{
		Assert.assertTrue(s_context != null);

		arrName = s_prefix.concat(arrName);

		// get prefs

		int indexMax = -1;
		boolean found = false;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(s_context);
		Map<String, ?> map = sp.getAll();
		HashMap<String, Object> shifted = new HashMap<String, Object>();

		for (String key : map.keySet())
		{
			int j = GetIndexInArray(arrName, key);
			indexMax = Math.max(indexMax, j);

			if (-1 != j && j >= i)
			{
				found = true;
				s_editor.remove(key);

				// shift elements after the removed one down by one index
				if (j > i)
				{
					String oldS = arrName + '[' + j + ']';
					String newS = arrName + '[' + (j - 1) + ']';

					// replace renames every occurrence, so "list[3].x" becomes "list[2].x".
					String newKey = key.replace(oldS, newS);
					Object val = map.get(key);
					shifted.put(newKey, val);
				}
			}
		}

		// add new

		for (Map.Entry<String, Object> en : shifted.entrySet())
		{
			// A put made after the remove of the same key wins on commit, so moved entries survive.
			Object obj = en.getValue();

			if (obj instanceof Integer)
			{
				s_editor.putInt(en.getKey(), (Integer)obj);
			}
			else if (obj instanceof Long)
			{
				s_editor.putLong(en.getKey(), (Long)obj);
			}
			else if (obj instanceof String)
			{
				s_editor.putString(en.getKey(), (String)obj);
			}
			else if (obj instanceof Boolean)
			{
				s_editor.putBoolean(en.getKey(), (Boolean)obj);
			}
			else if (obj instanceof Float)
			{
				s_editor.putFloat(en.getKey(), (Float)obj);
			}
			else
			{
				// the list of put* types is not full !
				Assert.assertTrue(false);
			}
		}

		// found means at least one element at or after i existed, so one slot is dropped from the
		// old maximum.
		int retVal = found ? indexMax : indexMax + 1;
		Assert.assertTrue(retVal >= 0);

		return retVal;
	}

	/**
	 * Scans from index 0 and stops at the first index lacking fieldName, so elements past a gap
	 * are never checked. Values stored under fieldName must be strings or the cast throws.
	 */
	public static final boolean SerializeExistsInArray(
			Context context, String arrName, String fieldName, String value)
	{
		// map

		arrName = s_prefix.concat(arrName);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Map<String, ?> map = sp.getAll();

		// logic

		int idx = 0;

		while (true)
		{
			String key = arrName + "[" + idx + "]." + fieldName;
			String dval = (String)map.get(key);

			if (null == dval)
				return false;

			if (dval.equals(value))
				break;

			++idx;
		}

		return true;
	}

	public static final long SerializeGetLong(Context context, String key, long defVal)
	{
		key = s_prefix.concat(key);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getLong(key, defVal);
	}

	public static final int SerializeGetInt(Context context, String key, int defVal)
	{
		key = s_prefix.concat(key);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getInt(key, defVal);
	}

	public static final String SerializeGetString(Context context, String key)
	{
		key = s_prefix.concat(key);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null when the key is absent.
		return sp.getString(key, null);
	}

	public static final void SerializeSet(String key, int arg)
	{
		Assert.assertTrue(s_editor != null);

		key = s_prefix.concat(key);

		s_editor.putInt(key, arg);
	}

	public static final void SerializeSet(String key, long arg)
	{
		Assert.assertTrue(s_editor != null);

		key = s_prefix.concat(key);

		s_editor.putLong(key, arg);
	}

	public static final void SerializeSet(String key, String arg)
	{
		Assert.assertTrue(s_editor != null);

		key = s_prefix.concat(key);

		s_editor.putString(key, arg);
	}
}
