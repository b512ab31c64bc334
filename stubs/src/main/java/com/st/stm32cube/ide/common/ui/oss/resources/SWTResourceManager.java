// Stand-in for STM32CubeIDE's SWT resource manager: images of bundle entries, loaded once.
package com.st.stm32cube.ide.common.ui.oss.resources;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public class SWTResourceManager {

	private static final Map<String, Image> images = new HashMap<>();

	public static synchronized Image getImage(Bundle bundle, String path) {
		return images.computeIfAbsent(bundle.getSymbolicName() + '/' + path,
				key -> ImageDescriptor.createFromURL(FileLocator.find(bundle, IPath.fromPortableString(path))).createImage());
	}
}
