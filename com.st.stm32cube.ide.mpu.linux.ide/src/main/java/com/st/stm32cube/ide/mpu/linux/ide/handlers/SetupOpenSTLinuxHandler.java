/*
 * Command handler that starts an OpenSTLinux install for the project in the current workbench
 * selection. execute resolves the project first, then runs the installer in a background user job.
 * It returns OK at once, before the install finishes.
 */
package com.st.stm32cube.ide.mpu.linux.ide.handlers;

import com.st.stm32cube.ide.mpu.linux.ide.process.OpenSTLinuxInstaller;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SetupOpenSTLinuxHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The selection is read here, before the job starts; the result may be null and is passed
		// to the installer unchanged.
		IProject project = getProject();
		Job job = new Job("OpenSTLinux Setup") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				boolean installCorrect = OpenSTLinuxInstaller.install(project, monitor);
				// A failed install is reported as a cancel status rather than an error.
				return (installCorrect) ? Status.OK_STATUS : Status.CANCEL_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
		return Status.OK_STATUS;
	}

	/**
	 * Uses only the first selected element: a project is taken as is and a file maps to its owning
	 * project. Any other element, or no active window, yields null.
	 */
	private IProject getProject() {
		IProject project = null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IStructuredSelection selection = (IStructuredSelection) window.getSelectionService().getSelection();
			Object element = selection.getFirstElement();
			if (element instanceof IProject) {
				project = (IProject) element;
			}
			if (element instanceof IFile) {
				IFile file = (IFile) element;
				project = file.getProject();
			}
		}
		return project;
	}
}
