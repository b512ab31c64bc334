// Stand-in for STM32CubeIDE's nature of MPU projects that can run a rich OS (OpenSTLinux).
package com.st.stm32cube.ide.mcu.projectnatures.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class MxURichOSCapableProjectNature implements IProjectNature {

	public static final String NATURE_ID = "com.st.stm32cube.ide.stubs.MxURichOSCapableProjectNature"; //$NON-NLS-1$

	private IProject project;

	@Override
	public void configure() {
	}

	@Override
	public void deconfigure() {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
