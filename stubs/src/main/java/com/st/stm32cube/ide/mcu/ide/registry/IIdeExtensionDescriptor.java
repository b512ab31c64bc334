// Stand-in for STM32CubeIDE's IDE extension descriptor: what a plug-in tells the IDE it can do.
package com.st.stm32cube.ide.mcu.ide.registry;

import java.util.Set;

import org.eclipse.core.resources.IProject;

public interface IIdeExtensionDescriptor {

	boolean isMpuSupportCapable();

	boolean isOpenSTLinuxMpuSupportCapable();

	boolean doPromoteOpenSTLinux(IProject project);

	Set<String> getCPerspectiveAssociatedEditors();
}
