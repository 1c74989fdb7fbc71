package t3.utils.swt;

import org.eclipse.swt.layout.GridLayout;

/**
 * Entry points for building {@link GridLayout}s; each returns a {@link GridLayoutBuilder} preset
 * as its name says, and the chain ends with {@code build()} or {@code create()}.
 */
public interface LayoutBuilder {

    /**
     * @return the layout described by this builder
     */
    GridLayout build();

    /**
     * @return a builder for SWT's default grid layout (one column, margins and spacing of 5)
     */
    static GridLayoutBuilder create() {
        return new GridLayoutBuilder();
    }

    /**
     * @return a builder for SWT's default grid layout
     */
    static GridLayoutBuilder builder() {
        return new GridLayoutBuilder();
    }

    /**
     * @return a builder for SWT's default grid layout
     */
    static GridLayoutBuilder defaultLayout() {
        return new GridLayoutBuilder();
    }

    /**
     * @return a builder for SWT's default grid layout
     */
    static GridLayoutBuilder swtDefaults() {
        return new GridLayoutBuilder();
    }

    /**
     * @return a builder for SWT's default grid layout
     */
    static GridLayoutBuilder grid() {
        return new GridLayoutBuilder();
    }

    /**
     * @return a builder for a grid layout without margins, default spacing
     */
    static GridLayoutBuilder plain() {
        return new GridLayoutBuilder().margins(0, 0);
    }

    /**
     * @return a builder for a grid layout without margins that fills its parent, default spacing
     */
    static GridLayoutBuilder fillDefaults() {
        return new GridLayoutBuilder().margins(0, 0);
    }

    /**
     * @return a builder for a grid layout without margins that fills its parent, default spacing
     */
    static GridLayoutBuilder fillLayout() {
        return new GridLayoutBuilder().margins(0, 0);
    }

    /**
     * @return a builder for a grid layout without margins and with a small spacing
     */
    static GridLayoutBuilder compactGrid() {
        return new GridLayoutBuilder().margins(0, 0).spacing(3, 3);
    }

    /**
     * @return a builder for a grid layout without margins or spacing
     */
    static GridLayoutBuilder createTight() {
        return new GridLayoutBuilder().margins(0, 0).spacing(0, 0);
    }
}
