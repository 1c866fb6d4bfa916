// Stand-in for the B4A runtime's BA: a module's subs, raised as events by name.
package anywheresoftware.b4a;

import android.app.Service;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class BA {
	public static Context applicationContext;
	public final HashMap<String, Method> htSubs = new HashMap<>();
	public Service service;
	private boolean activityPaused;

	public BA(Context context, Object layout, BA sharedProcessBA, String packageName, String className) {
		applicationContext = context.getApplicationContext();
	}

	public void loadHtSubs(Class<?> module) {
		for (Method m : module.getDeclaredMethods())
			if (m.getName().startsWith("_"))
				htSubs.put(m.getName().substring(1), m);
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	/**
	 * A missing sub gives null in this stub even when throwErrorIfMissingSub is true, unlike B4A,
	 * which throws then.
	 */
	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		if (activityPaused && !allowDuringPause)
			return null;
		return invoke(htSubs.get(event.toLowerCase()), null, params);
	}

	private static Object invoke(Method sub, Object target, Object[] params) {
		try {
			return sub == null ? null : sub.invoke(target, params);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void setActivityPaused(boolean paused) {
		activityPaused = paused;
	}

	public boolean runHook(String hookName, Object target, Object[] args) {
		invoke(htSubs.get(hookName), target, args);
		return htSubs.containsKey(hookName);
	}

	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}

	public static void LogInfo(String message) {
		Log.i("B4A", message);
	}

	public static String TypeToString(Object type, boolean isObject) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Field f : type.getClass().getFields())
				sb.append(f.getName()).append('=').append(f.get(type)).append("; ");
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return "[" + sb + "]";
	}

	public static String NumberToString(long value) {
		return String.valueOf(value);
	}

	public static class IterableList extends ArrayList<Object> {
		public int getSize() {
			return size();
		}

		public Object Get(int index) {
			return get(index);
		}
	}
}
