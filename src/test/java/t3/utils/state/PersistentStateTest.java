/*
 * Checks PersistentState round trips for a parent sub-tab that nests a child sub-tab's state
 * inside its own. The parent stores the child's state, writes it to an XML file and reads it back.
 * Restoring then rebuilds the parent, whose constructor asks SubTab.find for the child. The child
 * is found only while that restore runs, and fromMap returns null for a wrong version, type or
 * class.
 */
package t3.utils.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistentStateTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own shell, disposed afterwards.
     */
    final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void tearDown() {
        shell.dispose();
    }

    @Test
    void subTabStatesStoredInTheParentAreFoundOnlyWhileItIsRestored(@TempDir Path dir) throws Exception {
        Parent parent = Parent.create(shell);
        parent.child.check.setSelection(true);
        PersistentState saved = parent.getState();
        saved.writeTo(dir.resolve("state.xml"));

        PersistentState read = PersistentState.readFrom(dir.resolve("state.xml"));
        // restore calls ParentState.createSubTab. The Parent constructor then finds the stored
        // child, and ChildState.createSubTab builds it with restored set to true and the saved
        // check state.
        Parent restored = (Parent) PersistentState.restore(read, new ParamMap("parent", shell));
        assertTrue(restored.child.check.getSelection());
        assertTrue(restored.child.restored);

        // Once restore has finished, find gives null, so this parent builds a fresh child.
        Parent fresh = Parent.create(shell);
        assertEquals(false, fresh.child.restored);
        assertNull(SubTab.find(Child.class, new ParamMap("parentTab", fresh)));
    }

    @Test
    void aStateOfAnotherTypeOrVersionIsNotRestored() {
        // The edits accumulate: the second map has the right version and a wrong type, and the
        // third also has an unknown class.
        Map<String, Object> map = new ParentState(null).toMap();
        map.put("version", 0);
        assertNull(PersistentState.fromMap(map));
        map.put("version", 1);
        map.put("type", "Other");
        assertNull(PersistentState.fromMap(map));
        map.put("class", "no.such.State");
        assertNull(PersistentState.fromMap(map));
    }

    static class Parent extends Composite implements SubTab {
        Child child;

        Parent(Composite parent) {
            super(parent, SWT.NONE);
            // parentTab doubles as the composite parent in ChildState.createSubTab. A null result
            // means no restore is under way.
            child = (Child) SubTab.find(Child.class, new ParamMap("parentTab", this));
            if (child == null) {
                child = new Child(this, false);
                // A fresh child is finished with finishCreation; a restored one gets finishRestore
                // inside createSubTab.
                child.finishCreation();
            }
        }

        static Parent create(Composite parent) {
            Parent tab = new Parent(parent);
            tab.finishCreation();
            return tab;
        }

        @Override
        public PersistentState getState() {
            // Storing the child nests its state in the parent's, which is where find looks during
            // restore.
            ParentState state = new ParentState(null);
            state.store(child);
            return state;
        }
    }

    static class Child extends Composite implements SubTab {
        final Button check;
        final boolean restored;

        Child(Composite parent, boolean restored) {
            super(parent, SWT.NONE);
            this.restored = restored;
            check = new Button(this, SWT.CHECK);
            // Binds the checkbox under the key checked; the round trip in the first test shows its
            // selection survives.
            bindControl(check, "checked");
        }

        @Override
        public PersistentState captureState() {
            ChildState state = new ChildState(null);
            saveCommonState(state);
            return state;
        }
    }

    public static class ParentState extends PersistentState {
        public ParentState(Map map) {
            super(map);
        }

        @Override
        public int getVersion() {
            // fromMap compares this with the stored version, so a map with version 0 is rejected.
            return 1;
        }

        @Override
        public String getType() {
            return "Parent";
        }

        @Override
        public SubTab createSubTab(ParamMap params) {
            Parent tab = new Parent((Composite) params.get("parent"));
            tab.finishRestore();
            return tab;
        }
    }

    public static class ChildState extends PersistentState {
        public ChildState(Map map) {
            super(map);
        }

        @Override
        public int getVersion() {
            return 1;
        }

        @Override
        public String getType() {
            return "Child";
        }

        @Override
        public SubTab createSubTab(ParamMap params) {
            // Passing true lets the test tell a restored child from a fresh one.
            Child tab = new Child((Composite) params.get("parentTab"), true);
            tab.finishRestore();
            return tab;
        }
    }
}
