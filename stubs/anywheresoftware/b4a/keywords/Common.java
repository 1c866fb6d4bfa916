// Stand-in for the B4A runtime's Common keywords.
package anywheresoftware.b4a.keywords;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import anywheresoftware.b4a.BA;

public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	public static final Object Null = null;
	public static final float Density = Resources.getSystem().getDisplayMetrics().density;

	public static void LogImpl(String logId, String message, int color) {
		Log.i("B4A", message);
	}

	public static class File {
		public static long Size(String dir, String fileName) {
			return new java.io.File(dir, fileName).length();
		}
	}

	public static List<Object> ArrayToList(Object[] array) {
		return Arrays.asList(array);
	}

	public static Object CallSubNew3(BA ba, Object component, String sub, Object arg1, Object arg2) {
		return callSub(component, sub, arg1, arg2);
	}

	/**
	 * Only posts the call to the main looper, unlike B4A, which first starts a stopped service or
	 * waits for a paused activity.
	 */
	public static void CallSubDelayed2(BA ba, Object component, String sub, Object arg1) {
		new Handler(Looper.getMainLooper()).post(() -> callSub(component, sub, arg1));
	}

	public static void CallSubDelayed3(BA ba, Object component, String sub, Object arg1, Object arg2) {
		new Handler(Looper.getMainLooper()).post(() -> callSub(component, sub, arg1, arg2));
	}

	private static Object callSub(Object component, String sub, Object... args) {
		boolean module = component instanceof Class;
		for (Method m : (module ? (Class<?>) component : component.getClass()).getMethods()) {
			if (m.getName().equals("_" + sub.toLowerCase())) {
				try {
					return m.invoke(module ? null : component, args);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		return null;
	}
}
