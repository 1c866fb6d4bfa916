// Stand-in for the B4A runtime's Phone library: its wake lock.
package anywheresoftware.b4a.phone;

import android.content.Context;
import android.os.PowerManager;

import anywheresoftware.b4a.BA;

public class Phone {
	public static class PhoneWakeState {
		private PowerManager.WakeLock partialLock;

		public void PartialLock(BA ba) {
			if (partialLock == null) {
				partialLock = ((PowerManager) BA.applicationContext.getSystemService(Context.POWER_SERVICE))
						.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "B4A:partial");
				partialLock.acquire();
			}
		}

		public void ReleasePartialLock() {
			if (partialLock != null) {
				partialLock.release();
				partialLock = null;
			}
		}
	}
}
