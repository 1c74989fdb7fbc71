package t3.compare.core;

import java.util.Map;

import t3.utils.state.ParamMap;
import t3.utils.state.SubTab;
import t3.utils.state.SubTabFactory;
import t3.utils.ui.tabs.ContentTab;
import t3.utils.ui.tabs.ContentTabFolder;

/**
 * The saved state of a comparison tab: its name and its settings (ComparisonConfig.toMap). The
 * restored tab shows the settings; it runs again once connections are chosen.
 */
public class ComparisonEditorState extends SubTabFactory {

    public ComparisonEditorState(ComparisonEditor editor) {
        super(editor);
    }

    public ComparisonEditorState(Map map) {
        super(map);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "Comparison";
    }

    @Override
    public SubTab createSubTab(ParamMap params) {
        ComparisonEditor editor = ComparisonEditor.createEditor((ContentTabFolder) params.get("parent"),
                ComparisonEditor.configFrom(this), (String) get("name"), null, null, null);
        Object tab = params.get("tabItem");
        if (tab instanceof ContentTab) {
            ((ContentTab) tab).setText(editor.getConfig().getSourceConfig().namespace() + "→"
                    + editor.getConfig().getTargetConfig().namespace());
            ((ContentTab) tab).setShowClose(true);
            ((ContentTab) tab).setControl(editor);
        }
        return editor;
    }
}
