/*
 * Adds no editor actions of its own and keeps every action of the C editor contributor.
 */
package com.st.stm32cube.ide.mpu.linux.ide.editor;

import org.eclipse.cdt.internal.ui.editor.CEditorActionContributor;

public class DTSEditorActionContributor extends CEditorActionContributor {

	public DTSEditorActionContributor() {
		super();
	}
}
