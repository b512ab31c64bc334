// Stand-in for CDT's C/C++ editor, which no registry serves: a plain text editor.
package org.eclipse.cdt.internal.ui.editor;

import org.eclipse.ui.editors.text.TextEditor;

public class CEditor extends TextEditor {
}
