/*
 * Keeps an ordered list of FieldMatch entries, converts it to and from a list of maps, and tests
 * whether a document path is named by any entry. An ANY_OCCURRENCE entry matches when its name
 * appears as a whole dot-separated segment anywhere in the path; any other entry matches only a
 * path equal to its name. Entries are tried in list order and the first match ends the test.
 */
package compare.config;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.utils.document.DocumentNode;

public class FieldMatchList implements Iterable<FieldMatch> {
    // The name em is looked up by registerAliases
    private List<FieldMatch> em = new ArrayList<>();

    public FieldMatchList() {
    }

    /**
     * Each entry is copied with the FieldMatch copy constructor, so later edits to this list's
     * entries leave the source entries untouched; null gives an empty list.
     */
    public FieldMatchList(FieldMatchList list) {
        if (list == null) {
            return;
        }
        for (FieldMatch element : list) {
            add(new FieldMatch(element));
        }
    }

    public FieldMatchList(List<FieldMatch> list) {
        if (list == null) {
            return;
        }
        for (FieldMatch element : list) {
            add(new FieldMatch(element));
        }
    }

    /**
     * Returns the backing list itself, so changes made through it change this list.
     */
    public List<FieldMatch> getFields() {
        return em;
    }

    public List toMapList() {
        List list = new ArrayList();
        for (FieldMatch fieldMatch : em) {
            list.add(fieldMatch.toMap());
        }
        return list;
    }

    public static FieldMatchList fromMapList(List rawData) {
        List fieldMatches = new ArrayList();
        // Each map goes through FieldMatch.fromMap, and the results are copied once more by the
        // list constructor.
        for (Map rawFieldMatch : (List<Map>) rawData) {
            fieldMatches.add(FieldMatch.fromMap(rawFieldMatch));
        }
        return new FieldMatchList(fieldMatches);
    }

    public FieldMatch get(int index) {
        return em.get(index);
    }

    public void removeAt(int index) {
        em.remove(index);
    }

    public void add(FieldMatch fm) {
        em.add(fm);
    }

    public boolean isEmpty() {
        return em.isEmpty();
    }

    public int size() {
        return em.size();
    }

    public void clear() {
        em.clear();
    }

    /**
     * Compares by reference, not equals, and removes only the first identical entry, so an equal
     * but distinct entry stays.
     */
    public void removeIdentical(Object element) {
        for (int i = 0; i < em.size(); i++) {
            if (em.get(i) == element) {
                em.remove(i);
                break;
            }
        }
    }

    public boolean matchesDocument(DocumentNode node) {
        if (node == null) {
            return false;
        }
        // A null node never matches; otherwise only its path is tested.
        return matchesPath(node.getPath());
    }

    public boolean matchesPath(String path) {
        for (FieldMatch fm : em) {
            if (fm.el == MatchType.ANY_OCCURRENCE) {
                int index = -1;
                boolean wordSeparatorBefore;
                boolean wordSeparatorAfter;
                do {
                    // The search resumes one character past the last hit. For example, "b" in
                    // "bb.b" fails at 0 and 1, then matches at 3. An empty name is found at every
                    // index up to the path's length, and the search ends past it.
                    index = index < path.length() ? path.indexOf(fm.fieldName, index + 1) : -1;
                    if (index == -1) {
                        break;
                    }
                    // A segment ends at a dot or at the end of the path, where the after-check
                    // takes the before-check's value. For example, "b" in "a.bb.b" fails at 2,
                    // which is followed by "b", and at 3, which is preceded by "b", then matches
                    // at 5.
                    wordSeparatorBefore = index == 0 || path.charAt(index - 1) == '.';
                    wordSeparatorAfter = index + fm.fieldName.length() < path.length()
                            ? path.charAt(index + fm.fieldName.length()) == '.'
                            : wordSeparatorBefore;
                } while (!wordSeparatorBefore || !wordSeparatorAfter);

                // index is -1 only when the search ran out, so this entry fails and the loop moves
                // on to the next entry.
                if (index >= 0) {
                    return true;
                }
            } else {
                // Exact, case-sensitive equality, so "a" does not match "a.b".
                if (fm.fieldName.equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public Iterator<FieldMatch> iterator() {
        return em.iterator();
    }

    public static void registerAliases(XStream xstream) {
        try {
            xstream.aliasField("ey", FieldMatchList.class,
                    FieldMatchList.class.getDeclaredField("em").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }
}
