/*
 * Eclipse UI plug-in activator that keeps a static handle to the running instance between start
 * and stop.
 */
package com.st.stm32cube.ide.mpu.linux.ide;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class MPUIdePlugin extends AbstractUIPlugin {

	private static MPUIdePlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns null before start finishes or once stop begins.
	 */
	public static MPUIdePlugin getDefault() {
		return plugin;
	}
}
