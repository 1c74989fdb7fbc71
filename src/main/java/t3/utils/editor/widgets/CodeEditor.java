package t3.utils.editor.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.editor.EditorLanguage;

/**
 * A multi-line text editor for code (a StyledText in a Composite). Focus and modify listeners,
 * text, selection, enablement and focus go to the text.
 */
public class CodeEditor extends Composite {
    private final StyledText text;

    /**
     * @param style    the SWT style of the editor (e.g. SWT.BORDER)
     * @param language the language of the text, which is shown as plain text
     * @param options  the editor options that callers pass; this editor has no optional parts
     */
    public CodeEditor(Composite parent, int style, EditorLanguage language, int options) {
        super(parent, style);
        setLayout(new FillLayout());
        text = new StyledText(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    }

    public void addEditorFocusListener(FocusListener listener) {
        text.addFocusListener(listener);
    }

    @Override
    public void addFocusListener(FocusListener listener) {
        addEditorFocusListener(listener);
    }

    public void addEditorModifyListener(ModifyListener listener) {
        text.addModifyListener(listener);
    }

    public void addModifyListener(ModifyListener listener) {
        addEditorModifyListener(listener);
    }

    public void setText(String value) {
        text.setText(value == null ? "" : value);
    }

    public String getText() {
        return text.getText();
    }

    /**
     * Selects from start to end (equal values place the caret) and shows it.
     */
    public void setSelectionRange(int start, int end) {
        int length = text.getCharCount();
        text.setSelection(Math.min(start, length), Math.min(end, length));
    }

    public void setSelection(int start, int end) {
        setSelectionRange(start, end);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        text.setEnabled(enabled);
    }

    @Override
    public boolean setFocus() {
        return text.setFocus();
    }
}
