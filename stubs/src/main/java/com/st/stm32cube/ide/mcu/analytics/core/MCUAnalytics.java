// Stand-in for STM32CubeIDE's analytics service: writes what it would send to the Eclipse log.
package com.st.stm32cube.ide.mcu.analytics.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILog;

public class MCUAnalytics {

	private static final List<String> pending = new ArrayList<>();

	public static synchronized void registerData(IProject project, String key, String value) {
		pending.add(name(project) + ": " + key + "=" + value); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static synchronized void registerEvent(IProject project, String event) {
		pending.add(name(project) + ": event " + event); //$NON-NLS-1$
	}

	public static synchronized void sendAnalyticsData() {
		ILog.of(MCUAnalytics.class).info("Analytics data: " + pending); //$NON-NLS-1$
		pending.clear();
	}

	private static String name(IProject project) {
		return project == null ? "(no project)" : project.getName(); //$NON-NLS-1$
	}
}
