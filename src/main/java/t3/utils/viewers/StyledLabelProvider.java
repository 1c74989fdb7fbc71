package t3.utils.viewers;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Gives a column label provider's text, image and colours to a {@link DelegatingStyledCellLabelProvider}.
 */
public class StyledLabelProvider extends LabelProvider
        implements DelegatingStyledCellLabelProvider.IStyledLabelProvider, IColorProvider {

    private final ColumnLabelProvider provider;

    public StyledLabelProvider(ColumnLabelProvider provider) {
        this.provider = provider;
    }

    @Override
    public StyledString getStyledText(Object element) {
        String text = provider.getText(element);
        return new StyledString(text == null ? "" : text);
    }

    @Override
    public Image getImage(Object element) {
        return provider.getImage(element);
    }

    @Override
    public Color getForeground(Object element) {
        return provider.getForeground(element);
    }

    @Override
    public Color getBackground(Object element) {
        return provider.getBackground(element);
    }
}
