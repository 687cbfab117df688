/*
 * Builds a debug text of an object by reflection, walking from its class up through every
 * superclass.
 */
package rs.lib.gl.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ObjectDumper {
	/**
	 * The object's class and the values of its instance fields, one a line.
	 */
	public static String dump(Object object) {
		// The object must not be null, because getClass() below would throw.
		StringBuilder text = new StringBuilder(String.valueOf(object));
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) continue;
				try {
					// setAccessible lets private fields be read, and a field that cannot be read
					// is listed with its exception, so one failure does not stop the dump.
					field.setAccessible(true);
					text.append('\n').append(field.getName()).append('=').append(field.get(object));
				} catch (Exception e) {
					text.append('\n').append(field.getName()).append(": ").append(e);
				}
			}
		}
		return text.toString();
	}
}
