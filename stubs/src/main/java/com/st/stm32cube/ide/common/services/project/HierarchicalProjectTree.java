// Stand-in for STM32CubeIDE's tree of nested projects (a root project and its sub-projects).
package com.st.stm32cube.ide.common.services.project;

import org.eclipse.core.resources.IProject;

public class HierarchicalProjectTree {

	private final IProject rootProject;

	public HierarchicalProjectTree(IProject rootProject) {
		this.rootProject = rootProject;
	}

	public IProject getRootProject() {
		return rootProject;
	}
}
