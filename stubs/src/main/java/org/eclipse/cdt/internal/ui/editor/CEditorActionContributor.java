// Stand-in for CDT's C/C++ editor action contributor: the text editor's contributor.
package org.eclipse.cdt.internal.ui.editor;

import org.eclipse.ui.editors.text.TextEditorActionContributor;

public class CEditorActionContributor extends TextEditorActionContributor {
}
