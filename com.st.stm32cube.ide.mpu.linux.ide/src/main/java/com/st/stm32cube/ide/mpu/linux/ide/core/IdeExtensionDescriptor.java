/*
 * Reports MPU and OpenSTLinux support as always available and lists the editors tied to the C
 * perspective. When asked to promote OpenSTLinux for a project, it looks up the SDK location for
 * the project's device tree manifest version, falling back to a default version. If no SDK is
 * found, it schedules a user job that asks on the UI thread whether to install and runs the
 * installer only on a yes.
 */
package com.st.stm32cube.ide.mpu.linux.ide.core;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.core.devicetree.DeviceTreeSetupRcpServiceProcess;
import com.st.stm32cube.ide.mcu.externaltools.MCUExternalToolsPlugin;
import com.st.stm32cube.ide.mcu.ide.registry.IIdeExtensionDescriptor;
import com.st.stm32cube.ide.mpu.linux.ide.OpenSTLinuxContants;
import com.st.stm32cube.ide.mpu.linux.ide.UiMessages;
import com.st.stm32cube.ide.mpu.linux.ide.process.OpenSTLinuxInstaller;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class IdeExtensionDescriptor implements IIdeExtensionDescriptor {

	@Override
	public boolean isMpuSupportCapable() {
		return true;
	}
	
	@Override
	public boolean isOpenSTLinuxMpuSupportCapable() {
		return true;
	}

	/**
	 * Always returns true: lookup errors are only logged, and the install job runs later, so its
	 * outcome never reaches the caller.
	 */
	public boolean doPromoteOpenSTLinux(final IProject project) {
		final String version = getDeviceTreeManifestVersion(project);
		
		try {
			final String openStLinuxSdkLocation = MCUExternalToolsPlugin.getOpenSTLinuxSDKLocation(version);

			// A null or empty location means no SDK is registered for this version, and only then
			// is the user prompted.
			if(openStLinuxSdkLocation == null || openStLinuxSdkLocation.isEmpty()) {
				Job job = new Job("OpenSTLinux Setup Job") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						AtomicReference<Boolean> answer = new AtomicReference<>();
						// syncExec blocks the job thread until the dialog closes, so the answer is
						// always set before it is read below.
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								// "Yes" is button index 0, which equals Dialog.OK, so only that
								// choice yields true; "No" or closing the dialog yields false.
								answer.set(MessageDialog.open(MessageDialog.QUESTION,
										PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
										UiMessages.OpenSTLinuxInstall_Dialog_Title,
										String.format(UiMessages.OpenSTLinuxInstall_Dialog_Text, version),
										SWT.NONE,
										new String[] { "Yes", "No (Possibly Later)" }) == Dialog.OK);
							}
						});
						if (answer.get()) {
							OpenSTLinuxInstaller.install(project, monitor);
						}
						return Status.OK_STATUS;
					}
				};
				// Marking the job as a user job makes its progress visible to the user.
				job.setUser(true);
				job.schedule();
			}
		} catch (OperationCanceledException | IllegalArgumentException 
				| InterruptedException | URISyntaxException | IOException e) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.ide", e);
		}

		return true;
	}

	private static final String DTS_EDITOR_ID = "com.st.stm32cube.ide.mpu.linux.ide.editor.DTSEditor";
	@Override
	public Set<String> getCPerspectiveAssociatedEditors() {
		// Builds a new single-element set on each call, so callers may change it without affecting
		// later calls.
		return new HashSet<>() {
			private static final long serialVersionUID = 1L;
			{
				add(DTS_EDITOR_ID);
			}
		};
	}

	/**
	 * Uses the default OpenSTLinux version when the device tree service returns no version for the
	 * project.
	 */
	public static String getDeviceTreeManifestVersion(IProject project) {
		return Optional.ofNullable(DeviceTreeSetupRcpServiceProcess.getDeviceTreeManifestVersion(project)).orElse(OpenSTLinuxContants.OPENSTLINUX_DEFAULT_VERSION);
	}

}
