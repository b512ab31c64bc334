// Stand-in for STM32CubeIDE's project utilities: asks the project for its nature.
package com.st.stm32cube.common.projectcreation.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class ProjectUtilities {

	public static boolean hasProjectNature(IProject project, String natureId) throws CoreException {
		return project.hasNature(natureId);
	}
}
