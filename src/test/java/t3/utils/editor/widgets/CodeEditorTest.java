/*
 * Builds a CodeEditor in a throwaway shell and checks three things. setText reaches both the plain
 * modify listeners and the editor's own ones. The selection is passed on to the StyledText it
 * wraps. Disabling the editor disables that text widget.
 */
package t3.utils.editor.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.editor.EditorLanguage;

class CodeEditorTest {

    @Test
    void editsReachTheTextAndItsListeners() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            CodeEditor editor = new CodeEditor(shell, SWT.BORDER, EditorLanguage.JAVA_JSON, 1030);
            AtomicInteger modified = new AtomicInteger();
            editor.addModifyListener(e -> modified.incrementAndGet());
            editor.addEditorModifyListener(e -> modified.incrementAndGet());
            editor.setText("{\n  \"a\": 1\n}");
            // One setText fires each of the two listeners once, so the counter reads 2.
            assertEquals(2, modified.get());
            assertEquals("{\n  \"a\": 1\n}", editor.getText());

            editor.setSelectionRange(4, 4);
            // Relies on the StyledText being the editor's first child.
            StyledText text = (StyledText) editor.getChildren()[0];
            assertEquals(new Point(4, 4), text.getSelection());
            editor.setEnabled(false);
            assertEquals(false, text.getEnabled());
        } finally {
            // Disposing the shell also disposes the editor inside it.
            shell.dispose();
        }
    }
}
