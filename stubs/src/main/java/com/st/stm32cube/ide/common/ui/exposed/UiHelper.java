// Stand-in for STM32CubeIDE's UI helper: opens a URL in the workbench's external browser.
package com.st.stm32cube.ide.common.ui.exposed;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.ILog;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class UiHelper {

	public static void openExternalBrowser(String url) {
		try {
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
		} catch (PartInitException | MalformedURLException e) {
			ILog.of(UiHelper.class).error("Cannot open " + url, e); //$NON-NLS-1$
		}
	}
}
