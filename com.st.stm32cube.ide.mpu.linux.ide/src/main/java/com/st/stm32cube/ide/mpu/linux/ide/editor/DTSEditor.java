/*
 * Keeps the C editor's behavior unchanged and only replaces the tab title image with an icon from
 * this plug-in's bundle.
 */
package com.st.stm32cube.ide.mpu.linux.ide.editor;

import com.st.stm32cube.ide.common.ui.oss.resources.SWTResourceManager;
import com.st.stm32cube.ide.mpu.linux.ide.MPUIdePlugin;

import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.swt.graphics.Image;

public class DTSEditor extends CEditor {

	public DTSEditor() {
		super();
	}

	public Image getTitleImage() {
		// Needs MPUIdePlugin.getDefault() to return the running plug-in.
		return SWTResourceManager.getImage(MPUIdePlugin.getDefault().getBundle(),"dts_icon.png");
	}
}
