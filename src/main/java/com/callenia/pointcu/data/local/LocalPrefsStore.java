/*
 * Persists single typed values under string keys and serves reads from an in-memory Bundle that is
 * filled lazily. putEntry encodes through writeEntry, applies the edit, then calls loadEntry so
 * the cache matches what was written. The getters check the Bundle first and fall back to
 * loadEntry when the cached value is absent or looks unset. The prefs and bundle fields are shared
 * state, and every public instance method except loadEntry is synchronized on the store. Decoding
 * errors are swallowed, so a missing or malformed key reads as the Bundle's default.
 */
package com.callenia.pointcu.data.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Stores typed values in SharedPreferences as JSON ({"valueType", "value"}) and caches them in a Bundle
public final class LocalPrefsStore
{
	/**
	 * Private-mode preferences file that loadEntry decodes from; it holds the JSON text for each
	 * key.
	 */
	public final SharedPreferences prefs;
	/**
	 * Decoded values keyed like the prefs; a cached non-default value is returned without
	 * rereading prefs until removeEntry drops it.
	 */
	public final Bundle bundle = new Bundle();

	public LocalPrefsStore(final Context context, final String prefsFile)
	{
		super();
		// When getApplicationContext returns null, the passed context opens the prefs instead.
		Context appCtx = context.getApplicationContext();
		if (appCtx == null)
		{
			appCtx = context;
		}
		this.prefs = appCtx.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
	}

	/**
	 * Encodes value as a JSON object with a valueType tag and a value field, and stages it on
	 * editor without applying. For example, Integer 7 stores type int with value 7, and byte[] {1,
	 * -2} stores type byte[] with value [1,-2]. A null value, or a type outside these branches,
	 * stages nothing.
	 */
	@SuppressWarnings({"OverlyComplexMethod", "HardCodedStringLiteral"})
	public static void writeEntry(final String key, @Nullable final Object value, final SharedPreferences.Editor editor)
			throws JSONException
	{
		// Null writes nothing, so putEntry with null leaves any earlier stored value in place.
		if (value == null)
		{
			return;
		}
		String valueType = null;
		JSONArray valueArray = null;
		JSONObject entryObj = new JSONObject();
		if (value instanceof Byte)
		{
			valueType = "byte";
			entryObj.put("value", ((Byte) value)
					.intValue());
		}
		else if (value instanceof Short)
		{
			valueType = "short";
			entryObj.put("value", ((Short) value)
					.intValue());
		}
		else if (value instanceof Integer)
		{
			valueType = "int";
			entryObj.put("value", ((Integer) value)
					.intValue());
		}
		else if (value instanceof Long)
		{
			valueType = "long";
			entryObj.put("value", ((Long) value).longValue());
		}
		else if (value instanceof Float)
		{
			valueType = "float";
			// Floats widen to double for JSON and loadEntry narrows them back, so 0.5f round-trips
			// as 0.5f.
			entryObj.put("value", ((Float) value)
					.doubleValue());
		}
		else if (value instanceof Double)
		{
			valueType = "double";
			entryObj.put("value", ((Double) value).doubleValue());
		}
		else if (value instanceof Boolean)
		{
			valueType = "bool";
			entryObj.put("value", ((Boolean) value)
					.booleanValue());
		}
		else if (value instanceof Character)
		{
			valueType = "char";
			// A char is stored as a one-character string; loadEntry accepts only strings of length
			// 1.
			entryObj.put("value", value.toString());
		}
		else if (value instanceof String)
		{
			valueType = "string";
			entryObj.put("value", value);
		}
		else if (value instanceof Enum<?>)
		{
			valueType = "enum";
			// The enum's toString text is stored with its class name, and loadEntry rebuilds it
			// with Enum.valueOf, which matches against constant names.
			entryObj.put("value", value.toString());
			entryObj.put("enumType", value.getClass()
					.getName());
		}
		else
		{
			// Array-like values are collected into valueArray; it is reset to null below for
			// unrecognised types, and valueType stays null, so nothing is written.
			valueArray = new JSONArray();
			if (value instanceof byte[])
			{
				valueType = "byte[]";
				for (final byte elt : (byte[]) value)
				{
					valueArray.put(elt);
				}
			}
			else if (value instanceof short[])
			{
				valueType = "short[]";
				for (final short elt : (short[]) value)
				{
					valueArray.put(elt);
				}
			}
			else if (value instanceof int[])
			{
				valueType = "int[]";
				for (final int elt : (int[]) value)
				{
					valueArray.put(elt);
				}
			}
			else if (value instanceof long[])
			{
				valueType = "long[]";
				for (final long elt : (long[]) value)
				{
					valueArray.put(elt);
				}
			}
			else if (value instanceof float[])
			{
				valueType = "float[]";
				for (final float elt : (float[]) value)
				{
					valueArray.put(elt);
				}
			}
			else if (value instanceof double[])
			{
				valueType = "double[]";
				for (final double elt : (double[]) value)
				{
					valueArray.put(elt);
				}
			}
			else if (value instanceof boolean[])
			{
				valueType = "bool[]";
				for (boolean elt : (boolean[]) value)
				{
					valueArray.put(elt);
				}
			}
			else if (value instanceof char[])
			{
				valueType = "char[]";
				for (final char elt : (char[]) value)
				{
					valueArray.put(String.valueOf(elt));
				}
			}
			else if (value instanceof List<?>)
			{
				// Any List is treated as a list of strings; null elements become JSON null so
				// positions are kept.
				valueType = "stringList";
				@SuppressWarnings("unchecked") final List<String> stringList = (List<String>) value;
				for (final String elt : stringList)
				{
					valueArray.put(elt != null ? elt : JSONObject.NULL);
				}
			}
			else
			{
				valueArray = null;
			}
		}
		// For array types the JSONArray becomes the value field here, since those branches never
		// set value earlier.
		if (valueType != null)
		{
			entryObj.put("valueType", valueType);
			if (valueArray != null)
			{
				entryObj.putOpt("value", valueArray);
			}
			// Every type is saved as one JSON string, so the prefs hold only strings for keys
			// written this way.
			editor.putString(key, entryObj.toString());
		}
	}

	@SuppressWarnings("unused")
	public final synchronized void removeEntry(final String key)
	{
		// Removes the key from both prefs and cache so a later getter cannot return the old cached
		// value.
		final SharedPreferences.Editor editor = this.prefs.edit();
		editor.remove(key);
		editor.apply();
		this.bundle.remove(key);
	}

	public final synchronized void putEntry(final String key, @Nullable final Object value)
	{
		// The editor is applied only when writeEntry succeeds; a JSONException drops the whole
		// change and leaves the cache untouched.
		final SharedPreferences.Editor editor = this.prefs.edit();
		try
		{
			writeEntry(key, value, editor);
		}
		catch (JSONException ignored)
		{
			return; // do nothing
		}
		// apply updates the in-memory prefs at once and writes to disk asynchronously, so the
		// loadEntry call right after already reads the new string.
		editor.apply();
		try
		{
			// Refreshes the cache from the entry just written; for a null or unsupported value
			// nothing was staged, so this reloads whatever was stored before, or throws for a
			// missing key and the exception is ignored.
			loadEntry(key);
		}
		catch (JSONException ignored)
		{ }
	}

	@SuppressWarnings("ReturnOfNull")
	public final synchronized String getStringValue(final String key)
	{
		// A cached null, or a key cached with a non-string type, triggers a reload; if the key
		// still holds no string, the result is null.
		String result = bundle.getString(key);
		if (result == null)
		{
			try
			{
				loadEntry(key);
				result = bundle.getString(key);
			}
			catch (JSONException ignored)
			{ }
		}
		return result;
	}

	@SuppressWarnings("unused")
	public final synchronized boolean getBooleanValue(final String key)
	{
		// A cached false cannot be told from a missing key, so false always rereads prefs; a
		// missing or non-boolean key yields false.
		boolean result = bundle.getBoolean(key);
		if (!result)
		{
			try
			{
				loadEntry(key);
				result = bundle.getBoolean(key);
			}
			catch (JSONException ignored)
			{ }
		}
		return result;
	}

	/**
	 * A false result or a key not yet cached reloads from prefs, so a stored false is found even
	 * with defaultValue true.
	 */
	public final synchronized boolean getBooleanOrDefault(final String key, final boolean defaultValue)
	{
		boolean result = bundle.getBoolean(key, defaultValue);
		if (!result || !bundle.containsKey(key))
		{
			try
			{
				loadEntry(key);
				// If loadEntry throws, result keeps the first read, which is defaultValue for a
				// key not yet cached.
				result = bundle.getBoolean(key, defaultValue);
			}
			catch (JSONException ignored)
			{ }
		}
		return result;
	}

	@SuppressWarnings({"unused", "UnusedReturnValue"})
	public final synchronized Long getLongValue(final String key)
	{
		// Zero is treated as not cached, so a stored 0 is reread from prefs on every call; the
		// long is boxed into the returned Long.
		long result = bundle.getLong(key);
		if (result == 0)
		{
			try
			{
				loadEntry(key);
				result = bundle.getLong(key);
			}
			catch (JSONException ignored)
			{ }
		}
		return result;
	}

	@SuppressWarnings("HardCodedStringLiteral")
	public final void loadEntry(final String key) throws JSONException
	{
		final String serializedEntry = this.prefs.getString(key, "{}");
		final JSONObject entryObj = new JSONObject(serializedEntry);
		final String valueType = entryObj.getString("valueType");
		if (valueType.equals("bool"))
		{
			bundle.putBoolean(key, entryObj.getBoolean("value"));
		}
		else if (valueType.equals("bool[]"))
		{
			final JSONArray valueArray = entryObj.getJSONArray("value");
			final int valueArrayLen = valueArray.length();
			final boolean[] value = new boolean[valueArrayLen];
			for (int i = 0; i < valueArrayLen; i++)
			{
				value[i] = valueArray.getBoolean(i);
			}
			bundle.putBooleanArray(key, value);
		}
		else if (valueType.equals("byte"))
		{
			// Bytes were stored as ints, and the cast keeps the low 8 bits, so -2 reads back as
			// -2.
			bundle.putByte(key, (byte) entryObj.getInt("value"));
		}
		else if (valueType.equals("byte[]"))
		{
			final JSONArray valueArray = entryObj.getJSONArray("value");
			final int valueArrayLen = valueArray.length();
			final byte[] value = new byte[valueArrayLen];
			for (int i = 0; i < valueArrayLen; i++)
			{
				value[i] = (byte) valueArray.getInt(i);
			}
			bundle.putByteArray(key, value);
		}
		else if (valueType.equals("short"))
		{
			bundle.putShort(key, (short) entryObj.getInt("value"));
		}
		else if (valueType.equals("short[]"))
		{
			final JSONArray valueArray = entryObj.getJSONArray("value");
			final int valueArrayLen = valueArray.length();
			final short[] value = new short[valueArrayLen];
			for (int i = 0; i < valueArrayLen; i++)
			{
				value[i] = (short) valueArray.getInt(i);
			}
			bundle.putShortArray(key, value);
		}
		else if (valueType.equals("int"))
		{
			bundle.putInt(key, entryObj.getInt("value"));
		}
		else if (valueType.equals("int[]"))
		{
			final JSONArray valueArray = entryObj.getJSONArray("value");
			final int valueArrayLen = valueArray.length();
			final int[] value = new int[valueArrayLen];
			for (int i = 0; i < valueArrayLen; i++)
			{
				value[i] = valueArray.getInt(i);
			}
			bundle.putIntArray(key, value);
		}
		else if (valueType.equals("long"))
		{
			bundle.putLong(key, entryObj.getLong("value"));
		}
		else if (valueType.equals("long[]"))
		{
			final JSONArray valueArray = entryObj.getJSONArray("value");
			final int valueArrayLen = valueArray.length();
			final long[] value = new long[valueArrayLen];
			for (int i = 0; i < valueArrayLen; i++)
			{
				value[i] = valueArray.getLong(i);
			}
			bundle.putLongArray(key, value);
		}
		else if (valueType.equals("float"))
		{
			// Narrowing the stored double restores the float that writeEntry widened.
			bundle.putFloat(key, (float) entryObj.getDouble("value"));
		}
		else if (valueType.equals("float[]"))
		{
			final JSONArray valueArray = entryObj.getJSONArray("value");
			final int valueArrayLen = valueArray.length();
			final float[] value = new float[valueArrayLen];
			for (int i = 0; i < valueArrayLen; i++)
			{
				value[i] = (float) valueArray.getDouble(i);
			}
			bundle.putFloatArray(key, value);
		}
		else if (valueType.equals("double"))
		{
			bundle.putDouble(key, entryObj.getDouble("value"));
		}
		else if (valueType.equals("double[]"))
		{
			final JSONArray valueArray = entryObj.getJSONArray("value");
			final int valueArrayLen = valueArray.length();
			final double[] value = new double[valueArrayLen];
			for (int i = 0; i < valueArrayLen; i++)
			{
				value[i] = valueArray.getDouble(i);
			}
			bundle.putDoubleArray(key, value);
		}
		else if (valueType.equals("char"))
		{
			final String value = entryObj.getString("value");
			// A string that is not exactly one character leaves no char in the bundle for this
			// key.
			if (value != null && value.length() == 1)
			{
				bundle.putChar(key, value.charAt(0));
			}
		}
		else if (valueType.equals("char[]"))
		{
			final JSONArray valueArray = entryObj.getJSONArray("value");
			final int valueArrayLen = valueArray.length();
			final char[] value = new char[valueArrayLen];
			for (int i = 0; i < valueArrayLen; i++)
			{
				final String str = valueArray.getString(i);
				// An element that is not a single character stays as the zero char in the array.
				if (str != null && str.length() == 1)
				{
					value[i] = str.charAt(0);
				}
			}
			bundle.putCharArray(key, value);
		}
		else if (valueType.equals("string"))
		{
			bundle.putString(key, entryObj.getString("value"));
		}
		else if (valueType.equals("stringList"))
		{
			final JSONArray valueArray = entryObj.getJSONArray("value");
			final int valueArrayLen = valueArray.length();
			final ArrayList<String> value = new ArrayList<>(valueArrayLen);
			for (int i = 0; i < valueArrayLen; i++)
			{
				final Object valueArrayElt = valueArray.get(i);
				// JSON null marks a null element written by writeEntry; every other element is
				// cast to String.
				value.add(i, (
						valueArrayElt != JSONObject.NULL ? (String) valueArrayElt : null));
			}
			bundle.putStringArrayList(key, value);
		}
		else if (valueType.equals("enum"))
		{
			try
			{
				// Class.forName needs the class name stored by writeEntry; an unknown class, or
				// text matching no constant name, is caught and nothing is cached.
				@SuppressWarnings({"rawtypes", "unchecked"}) final Enum value = Enum.valueOf(
						(Class<Enum>) Class.forName(entryObj.getString("enumType")),
						entryObj.getString("value"));
				bundle.putSerializable(key, value);
			}
			catch (final ClassNotFoundException | IllegalArgumentException ignored)
			{
				// do nothing
			}
		}
	}

}
