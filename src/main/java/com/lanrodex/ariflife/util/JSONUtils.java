/*
 * Builds a Gson whose Double, Long and Date deserializers turn an empty JSON string into null
 * instead of failing. Numbers are read from the element's string form, so both 12 and "12" give 12
 * for a Long. Dates must match yyyy-MM-dd HH:mm:ss. Each call builds and returns a new instance.
 */
package com.lanrodex.ariflife.util;

import android.net.ParseException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JSONUtils
{
	
	public static Gson getGson()
	{
		final GsonBuilder gsonBuilder = new GsonBuilder();

		gsonBuilder.registerTypeAdapter(Double.class, new JsonDeserializer<Double>()
				{
			@Override
			public Double deserialize(final JsonElement jde, final Type type, final JsonDeserializationContext jdc) throws JsonParseException
			{
				Double value = null;

				try
				{
					// getAsString also renders a JSON number as text, so "3.5" and 3.5 both become
					// 3.5. An empty string leaves value null.
					if (jde.getAsString().length() != 0)
						value = new Double(jde.getAsString());
				}
				catch (final ParseException ex)
				{
					return value;
				}

				return value;
			}
				});

		gsonBuilder.registerTypeAdapter(Long.class, new JsonDeserializer<Long>()
				{
			@Override
			public Long deserialize(final JsonElement jde, final Type type, final JsonDeserializationContext jdc) throws JsonParseException
			{
				Long value = null;

				try
				{
					if (jde.getAsString().length() != 0)
						value = new Long(jde.getAsString());
				}
				catch (final ParseException ex)
				{
					return value;
				}

				return value;
			}
				});

		gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>()
				{
			@Override
			public Date deserialize(final JsonElement jde, final Type type, final JsonDeserializationContext jdc) throws JsonParseException
			{
				Date value;

				try
				{
					if (jde.getAsString().length() == 0)
						value = null;
					else
					{
						final DateFormat formatter;
						// The formatter uses the default time zone, so the text is read as local
						// time. Text that does not match the pattern is logged at verbose level,
						// and the field becomes null.
						formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						value = null;

						try 
						{
							value = formatter.parse(jde.getAsString());
						} 
						catch (java.text.ParseException ex) 
						{
							Log.v(ex.getClass().getName(), "JSON Date Parsing Error");
						}
					}
				}
				catch (final ParseException ex)
				{
					return null;
				}

				return value;
			}
				});

		return gsonBuilder.create();
	}
}
