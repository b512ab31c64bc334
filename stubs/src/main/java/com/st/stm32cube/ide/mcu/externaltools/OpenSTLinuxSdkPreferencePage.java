// Stand-in for STM32CubeIDE's OpenSTLinux SDK manager page: chooses the SDK root folder.
package com.st.stm32cube.ide.mcu.externaltools;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class OpenSTLinuxSdkPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public OpenSTLinuxSdkPreferencePage() {
		super(GRID);
		setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, MCUExternalToolsPlugin.PREFERENCES_ID));
		setDescription("The folder that holds one folder per OpenSTLinux SDK version."); //$NON-NLS-1$
	}

	@Override
	protected void createFieldEditors() {
		addField(new DirectoryFieldEditor(MCUExternalToolsPlugin.SDK_ROOT_KEY, "OpenSTLinux SDK root:", getFieldEditorParent())); //$NON-NLS-1$
	}

	@Override
	public void init(IWorkbench workbench) {
	}
}
