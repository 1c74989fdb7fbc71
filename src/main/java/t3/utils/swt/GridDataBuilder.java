/*
 * Collects GridData settings in one private instance through chainable setters that each return
 * this builder, and hands out a fresh GridData on each build. The alias methods forward unchanged
 * to align, span, grab and hint. Because build copies the fields into a new object, the builder
 * can be changed and built again without affecting data already given to a control.
 */
package t3.utils.swt;

import org.eclipse.swt.layout.GridData;

/**
 * Fluent builder of a {@link GridData}; the setters change the data's fields of the same name.
 */
public class GridDataBuilder implements LayoutDataBuilder {

    /**
     * Starts from GridData's no-argument defaults; any field no setter touched keeps its default
     * in every build.
     */
    private final GridData data = new GridData();

    /**
     * @return a builder for SWT's default grid data
     */
    public static GridDataBuilder gridData() {
        return new GridDataBuilder();
    }

    public GridDataBuilder align(int horizontal, int vertical) {
        data.horizontalAlignment = horizontal;
        data.verticalAlignment = vertical;
        return this;
    }

    public GridDataBuilder alignment(int horizontal, int vertical) {
        return align(horizontal, vertical);
    }

    public GridDataBuilder setAlignment(int horizontal, int vertical) {
        return align(horizontal, vertical);
    }

    public GridDataBuilder span(int horizontal, int vertical) {
        data.horizontalSpan = horizontal;
        data.verticalSpan = vertical;
        return this;
    }

    public GridDataBuilder setSpan(int horizontal, int vertical) {
        return span(horizontal, vertical);
    }

    public GridDataBuilder grab(boolean horizontal, boolean vertical) {
        data.grabExcessHorizontalSpace = horizontal;
        data.grabExcessVerticalSpace = vertical;
        return this;
    }

    public GridDataBuilder setGrab(boolean horizontal, boolean vertical) {
        return grab(horizontal, vertical);
    }

    /**
     * Sets the preferred size; {@code SWT.DEFAULT} (-1) leaves that side to the control.
     */
    public GridDataBuilder hint(int width, int height) {
        // A value of -1 from SWT.DEFAULT is stored as is and copied unchanged by build.
        data.widthHint = width;
        data.heightHint = height;
        return this;
    }

    public GridDataBuilder size(int width, int height) {
        return hint(width, height);
    }

    public GridDataBuilder minimumSize(int width, int height) {
        data.minimumWidth = width;
        data.minimumHeight = height;
        return this;
    }

    @Override
    public GridData build() {
        // The six-argument constructor takes alignment, grab and span. Hints and minimum sizes are
        // copied after it, and these are all the fields the setters change, so the copy matches
        // the builder's state.
        GridData copy = new GridData(data.horizontalAlignment, data.verticalAlignment,
                data.grabExcessHorizontalSpace, data.grabExcessVerticalSpace,
                data.horizontalSpan, data.verticalSpan);
        copy.widthHint = data.widthHint;
        copy.heightHint = data.heightHint;
        copy.minimumWidth = data.minimumWidth;
        copy.minimumHeight = data.minimumHeight;
        return copy;
    }

    /**
     * @return the layout data described by this builder, as {@link #build()}
     */
    public GridData create() {
        return build();
    }
}
