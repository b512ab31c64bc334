// Stand-in for STM32CubeIDE's external tools plug-in: finds the local OpenSTLinux SDK of a version
// under the SDK root that the preference page OpenSTLinuxSdkPreferencePage sets.
package com.st.stm32cube.ide.mcu.externaltools;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.preferences.InstanceScope;

public class MCUExternalToolsPlugin {

	public static final String PREFERENCES_ID = "com.st.stm32cube.ide.stubs"; //$NON-NLS-1$
	public static final String SDK_ROOT_KEY = "openstlinuxSdkRoot"; //$NON-NLS-1$

	/** Returns SDK root/version when that folder exists, else null. */
	public static String getOpenSTLinuxSDKLocation(String version) throws InterruptedException, URISyntaxException, IOException {
		String root = InstanceScope.INSTANCE.getNode(PREFERENCES_ID).get(SDK_ROOT_KEY, ""); //$NON-NLS-1$
		File sdk = new File(root, version);
		return !root.isEmpty() && sdk.isDirectory() ? sdk.getAbsolutePath() : null;
	}
}
