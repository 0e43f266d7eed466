/*
 * Base for JSON-backed models. Its JSONObject constructor walks every key and calls, by
 * reflection, the subclass setter named "set" plus the key with its first letter uppercased, whose
 * parameter type matches the value. Nested objects and arrays become instances of same-package
 * classes named after the key. Each instance is built through its own JSONObject constructor, so
 * the mapping recurses down the tree. Failures are printed and the key skipped, so a model keeps
 * its defaults for keys it cannot map.
 */
package com.valsadex.user.model;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseModel
{

	public BaseModel()
	{
	}

	/**
	 * 通过JSONObject初始化，按键名调用对应的set方法
	 *
	 * @param json - JSONObject
	 */
	public BaseModel(final JSONObject json)
	{
		// Runs inside the superclass constructor, before the subclass's field initializers, so a
		// subclass field given a value in its declaration would overwrite what the JSON set.
		this.setAttribute(json);
	}

	private void setAttribute(final JSONObject json)
	{
		if (json == null)
			return;

		final Iterator<String> keys = json.keys();

		while (keys.hasNext())
		{
			final String key = keys.next();
			Object value;

			// Types are tested in this order; a value of any other type, such as a Long or
			// JSONObject.NULL, matches no branch and is skipped.
			value = json.opt(key);
			if (value instanceof String)
				setValue(key, json.optString(key, ""), String.class);
			else if (value instanceof Boolean)
				setValue(key, json.optBoolean(key), Boolean.TYPE);
			else if (value instanceof Integer)
				setValue(key, json.optInt(key), Integer.TYPE);
			else if (value instanceof Double)
				setValue(key, json.optDouble(key), Double.TYPE);
			else if (value instanceof JSONObject)
			{
				// Nested objects look up a class named after the key with its first letter
				// uppercased, e.g. "carInfo" to "CarInfo", in the subclass's own package.
				final String className = getClassNameFromKey(key);
				try
				{
					setValue(key, getJSONObject(json.optJSONObject(key), className),
							Class.forName(this.getClass().getPackage().getName() + "." + className));
				}
				catch (ClassNotFoundException e)
				{
					e.printStackTrace();
				}
			}
			else if (value instanceof JSONArray)
			{
				final String className = getClassNameFromKey(key);
				// The setter must take exactly ArrayList, e.g. key "carSeries" fills
				// setCarSeries(ArrayList) with CarSeries instances.
				setValue(key, getJSONArray(json.optJSONArray(key), className), ArrayList.class);
			}
		}
	}

	private String getClassNameFromKey(final String key)
	{
		if (key == null || key.length() == 0)
			return null;

		StringBuffer className = new StringBuffer();
		// "carSeries" becomes "CarSeries"; only the first letter changes.
		className.append(("" + key.charAt(0)).toUpperCase()).append(key.substring(1, key.length()));

		return className.toString();
	}

	private void setValue(final String key, Object value, Class<?> objType)
	{
		final StringBuffer methodName = new StringBuffer();

		// E.g. key "IsSelect" gives "setIsSelect" and "amBrandId" gives "setAmBrandId".
		methodName.append("set").append(("" + key.charAt(0)).toUpperCase()).append(key.substring(1, key.length()));

		try
		{
			// getDeclaredMethod sees only methods declared on the concrete class, not inherited
			// ones, and needs the exact parameter type: a JSON integer looks for setX(int), so a
			// setX(String) or setX(long) is not found.
			final Method method = getClass().getDeclaredMethod(methodName.toString(), objType);
			try
			{
				method.invoke(this, value);
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 从jsonArray获取contentType实例列表
	 *
	 * @param jsonArray - 数据数组
	 * @param className - 元素类名
	 * @return 实例列表，jsonArray为null时返回null
	 */
	private ArrayList<Object> getJSONArray(final JSONArray jsonArray, final String className)
	{
		if (jsonArray == null)
			return null;

		ArrayList<Object> data = new ArrayList<Object>();
		for (int i = 0; i < jsonArray.length(); i++)
		{
			if (data == null)
				data = new ArrayList<Object>();

			// Text elements (e.g. picture addresses) are kept as they are; other non-object
			// elements reach the constructor as null.
			data.add(jsonArray.opt(i) instanceof String ? jsonArray.opt(i) : getJSONObject(jsonArray.optJSONObject(i), className));
		}

		return data;
	}

	/**
	 * 从节点数据获取contentType实例，失败时返回原节点
	 *
	 * @param jsonObj - 节点数据
	 * @param className - 类名
	 * @return 实例或原节点
	 */
	private Object getJSONObject(final JSONObject jsonObj, final String className)
	{
		try
		{
			// Needs a public constructor taking JSONObject; without one the raw node is returned
			// unchanged, so an array can end up holding JSONObjects.
			Constructor<?> constructor = Class.forName(this.getClass().getPackage().getName() + "." + className).getConstructor(
					JSONObject.class);
			return constructor.newInstance(jsonObj);
		}
		catch (ClassNotFoundException e1)
		{
			e1.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e2)
		{
			e2.printStackTrace();
		}
		catch (InstantiationException e3)
		{
			e3.printStackTrace();
		}
		catch (InvocationTargetException e4)
		{
			e4.printStackTrace();
		}
		catch (Throwable e5)
		{
		}
		// Anything else thrown above is dropped without a trace, and the raw node is returned.
		return jsonObj;
	}

}
