// Stand-in for the part of STM32CubeIDE that, when an MPU project arrives in the workspace, asks
// each IDE extension descriptor that is OpenSTLinux capable to promote OpenSTLinux for it.
package com.st.stm32cube.ide.mcu.ide.registry;

import com.st.stm32cube.ide.mcu.projectnatures.core.MxURichOSCapableProjectNature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;

public class IdeExtensionRegistry implements IStartup, IResourceChangeListener {

	public static final String EXTENSION_POINT_ID = "com.st.stm32cube.ide.mcu.ide.registry.ideExtensionDescriptorProvider"; //$NON-NLS-1$

	@Override
	public void earlyStartup() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		for (IResourceDelta delta : event.getDelta().getAffectedChildren(IResourceDelta.ADDED)) {
			IProject project = (IProject) delta.getResource();
			try {
				if (project.isOpen() && project.hasNature(MxURichOSCapableProjectNature.NATURE_ID)) {
					for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
						IIdeExtensionDescriptor descriptor = ((IIdeExtensionDescriptorProvider) element.createExecutableExtension("class")).getInstance(); //$NON-NLS-1$
						if (descriptor.isOpenSTLinuxMpuSupportCapable()) {
							descriptor.doPromoteOpenSTLinux(project);
						}
					}
				}
			} catch (CoreException e) {
				ILog.of(IdeExtensionRegistry.class).log(e.getStatus());
			}
		}
	}
}
