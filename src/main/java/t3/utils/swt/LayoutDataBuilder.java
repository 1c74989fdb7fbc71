package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/**
 * Entry points for building {@link GridData}; each returns a {@link GridDataBuilder} preset as its
 * name says, and the chain ends with {@code build()} or {@code create()}.
 */
public interface LayoutDataBuilder {

    /**
     * @return the layout data described by this builder
     */
    GridData build();

    /**
     * @return a builder for SWT's default grid data (beginning, centred, no grab)
     */
    static GridDataBuilder create() {
        return new GridDataBuilder();
    }

    /**
     * @return a builder for grid data that fills its cell both ways, no grab
     */
    static GridDataBuilder builder() {
        return new GridDataBuilder().align(SWT.FILL, SWT.FILL);
    }

    /**
     * @return a builder for SWT's default grid data
     */
    static GridDataBuilder newData() {
        return new GridDataBuilder();
    }

    /**
     * @return a builder for SWT's default grid data
     */
    static GridDataBuilder defaults() {
        return new GridDataBuilder();
    }

    /**
     * @return a builder for SWT's default grid data
     */
    static GridDataBuilder defaultData() {
        return new GridDataBuilder();
    }

    /**
     * @return a builder for SWT's default grid data
     */
    static GridDataBuilder data() {
        return new GridDataBuilder();
    }

    /**
     * @return a builder for SWT's default grid data
     */
    static GridDataBuilder swtDefaults() {
        return new GridDataBuilder();
    }

    /**
     * @return a builder for grid data that fills its cell both ways, no grab
     */
    static GridDataBuilder fillDefaults() {
        return new GridDataBuilder().align(SWT.FILL, SWT.FILL);
    }

    /**
     * @return a builder for grid data that fills its cell both ways, no grab
     */
    static GridDataBuilder fillData() {
        return new GridDataBuilder().align(SWT.FILL, SWT.FILL);
    }

    /**
     * @return a builder for grid data that fills its cell both ways, no grab
     */
    static GridDataBuilder createFill() {
        return new GridDataBuilder().align(SWT.FILL, SWT.FILL);
    }

    /**
     * @return a builder for a wrapping text control: fills the cell's width, at the top, with a
     *         width hint so that the text wraps instead of widening the parent
     */
    static GridDataBuilder createWrapped() {
        return new GridDataBuilder().align(SWT.FILL, SWT.BEGINNING).hint(WidgetUtils.scale(300), SWT.DEFAULT);
    }
}
