/*
 * Fills the public static string fields from a message bundle named after this class, matching
 * each field by its name, once the class is loaded.
 */
package com.st.stm32cube.ide.mpu.linux.ide;

import org.eclipse.osgi.util.NLS;

public class UiMessages extends NLS {

	private static final String BUNDLE_NAME = UiMessages.class.getCanonicalName();

	public static String OpenSTLinuxInstall_Dialog_Title;
	public static String OpenSTLinuxInstall_Dialog_Text;

	static {
		NLS.initializeMessages(BUNDLE_NAME, UiMessages.class);
	}

	/**
	 * Private, so only the static fields are used.
	 */
	private UiMessages() {
	}
}
