/*
 * Empty device-admin receiver. No callbacks are overridden, so it adds nothing beyond the
 * DeviceAdminReceiver defaults.
 */
package com.app.skillist.gesturebar.receiver;

/**
 * Device admin component declared in the manifest with the force-lock policy. It only has to
 * exist: the lock action checks it with isAdminActive before lockNow, the settings screens ask the
 * user to activate it, and it is removed as admin before an uninstall.
 */
public class ForceLockReceiver extends android.app.admin.DeviceAdminReceiver {
	public ForceLockReceiver() {
	}
}
