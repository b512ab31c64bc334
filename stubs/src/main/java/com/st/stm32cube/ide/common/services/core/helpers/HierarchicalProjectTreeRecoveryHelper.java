// Stand-in for STM32CubeIDE's helper that finds the tree of nested projects holding a location.
package com.st.stm32cube.ide.common.services.core.helpers;

import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

public class HierarchicalProjectTreeRecoveryHelper {

	/** The tree whose root is the outermost workspace project holding the location, or null. */
	public static HierarchicalProjectTree getProjectTree(String location) {
		IPath path = IPath.fromOSString(location);
		IProject root = null;
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			IPath projectLocation = project.getLocation();
			if (projectLocation != null && projectLocation.isPrefixOf(path)
					&& (root == null || projectLocation.segmentCount() < root.getLocation().segmentCount())) {
				root = project;
			}
		}
		return root == null ? null : new HierarchicalProjectTree(root);
	}
}
