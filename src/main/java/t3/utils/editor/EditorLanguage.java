package t3.utils.editor;

/**
 * The language of the text in a code editor.
 */
public enum EditorLanguage {
    /** JSON as written in the MongoDB shell. */
    JAVA_JSON
}
