/*
 * Builds a class-name header followed by one entry per field; on any failure it logs the error and
 * returns null instead of a string.
 */
package module.session.objects;

import android.util.Log;

import java.lang.reflect.Field;

import me.actv8.core.util.CLog;

/**
 * Base class whose toString() lists the declared fields and their values via reflection.
 */
public abstract class JSONObjectBased {

	@Override
	public String toString() {
		try {
			StringBuffer sb = new StringBuffer();
		    Class<?> objClass = this.getClass();
		    
			sb.append(MobiiFeedObjectRequest.toString("") + getClass().getSimpleName() + MobiiFeedObjectRequest.toString(""));

			// use reflection to get field names and values
			Field[] fields = objClass.getDeclaredFields();
			// getDeclaredFields covers only the runtime class's own fields, so a subclass's text
			// leaves out inherited fields.
			for (Field field : fields) {
				String name = field.getName();
				Object value = MobiiFeedObjectRequest.toString("");
				// Field.get fails on fields this class cannot access, such as a subclass's private
				// ones. The fallback then calls a method named from a prefix plus the capitalised
				// field name, and a failure there ends in the outer catch.
				try {
					value = field.get(this);
				} catch (Exception e) {
					String methodName = field.getName().substring(0,1).toUpperCase() + field.getName().substring(1);
					try {
						value = objClass.getMethod(MobiiFeedObjectRequest.toString("") + methodName).invoke(this);
					} catch (Exception e2) {
						value = objClass.getMethod(MobiiFeedObjectRequest.toString("") + methodName).invoke(this);
					}
				}

				if (value == null) {
					sb.append(name + MobiiFeedObjectRequest.toString(""));
				} else {
					sb.append(name + MobiiFeedObjectRequest.toString("") + value.toString() + MobiiFeedObjectRequest.toString(""));
				}

			}
			return sb.toString();
		} catch (Exception e) {
			CLog.e(MobiiFeedObjectRequest.toString(""), Log.getStackTraceString(e));
			return null;
		}
	}
}
