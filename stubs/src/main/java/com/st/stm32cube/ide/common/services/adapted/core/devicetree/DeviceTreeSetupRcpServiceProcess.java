// Stand-in for STM32CubeIDE's device tree service: reads the OpenSTLinux version of a project.
package com.st.stm32cube.ide.common.services.adapted.core.devicetree;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class DeviceTreeSetupRcpServiceProcess {

	/** The openstlinux_version of DeviceTree/manifest.properties, or null when there is none. */
	public static String getDeviceTreeManifestVersion(IProject project) {
		IFile manifest = project.getFile("DeviceTree/manifest.properties"); //$NON-NLS-1$
		if (!manifest.exists()) {
			return null;
		}
		Properties properties = new Properties();
		try (InputStream in = manifest.getContents(true)) {
			properties.load(in);
		} catch (CoreException | IOException e) {
			return null;
		}
		return properties.getProperty("openstlinux_version"); //$NON-NLS-1$
	}
}
