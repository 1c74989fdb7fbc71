package t3.utils.swt;

import org.eclipse.swt.layout.GridLayout;

/**
 * Fluent builder of a {@link GridLayout}; the setters change the layout's fields of the same name.
 */
public class GridLayoutBuilder implements LayoutBuilder {

    private final GridLayout layout = new GridLayout();

    /**
     * @return a builder for SWT's default grid layout
     */
    public static GridLayoutBuilder gridLayout() {
        return new GridLayoutBuilder();
    }

    public GridLayoutBuilder columns(int numColumns) {
        layout.numColumns = numColumns;
        return this;
    }

    public GridLayoutBuilder numColumns(int numColumns) {
        return columns(numColumns);
    }

    public GridLayoutBuilder setColumns(int numColumns) {
        return columns(numColumns);
    }

    public GridLayoutBuilder equalWidth(boolean equal) {
        layout.makeColumnsEqualWidth = equal;
        return this;
    }

    public GridLayoutBuilder setEqualWidth(boolean equal) {
        return equalWidth(equal);
    }

    /**
     * Sets the margins around all edges: width left and right, height top and bottom.
     */
    public GridLayoutBuilder margins(int width, int height) {
        layout.marginWidth = width;
        layout.marginHeight = height;
        return this;
    }

    public GridLayoutBuilder marginSize(int width, int height) {
        return margins(width, height);
    }

    /**
     * Sets each edge's margin on its own; the overall width and height margins become 0.
     */
    public GridLayoutBuilder margins(int left, int right, int top, int bottom) {
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return extendedMargins(left, right, top, bottom);
    }

    /**
     * Sets the extra margin of each edge, added to the width and height margins.
     */
    public GridLayoutBuilder extendedMargins(int left, int right, int top, int bottom) {
        layout.marginLeft = left;
        layout.marginRight = right;
        layout.marginTop = top;
        layout.marginBottom = bottom;
        return this;
    }

    public GridLayoutBuilder padding(int left, int right, int top, int bottom) {
        return extendedMargins(left, right, top, bottom);
    }

    /**
     * Sets the horizontal and vertical spacing between cells; a negative value keeps the current one.
     */
    public GridLayoutBuilder spacing(int horizontal, int vertical) {
        if (horizontal >= 0) {
            layout.horizontalSpacing = horizontal;
        }
        if (vertical >= 0) {
            layout.verticalSpacing = vertical;
        }
        return this;
    }

    @Override
    public GridLayout build() {
        GridLayout copy = new GridLayout(layout.numColumns, layout.makeColumnsEqualWidth);
        copy.marginWidth = layout.marginWidth;
        copy.marginHeight = layout.marginHeight;
        copy.marginLeft = layout.marginLeft;
        copy.marginRight = layout.marginRight;
        copy.marginTop = layout.marginTop;
        copy.marginBottom = layout.marginBottom;
        copy.horizontalSpacing = layout.horizontalSpacing;
        copy.verticalSpacing = layout.verticalSpacing;
        return copy;
    }

    /**
     * @return the layout described by this builder, as {@link #build()}
     */
    public GridLayout create() {
        return build();
    }
}
