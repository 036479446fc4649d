
package io.toro.coder.xtend.common.ui.control;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.Functions.Function2;

/** A label provider made of functions for elements of one type; other elements show as text. */
public class ConfigurableLabelProvider<T> extends LabelProvider implements IStyledLabelProvider {
    private final Class<T> type;
    private Function1<? super T, String> text;
    private Function1<? super T, StyledString> styledText;
    private Function1<? super T, Image> image;
    private Function2<? super Image, ? super T, Image> decorateImage;

    public ConfigurableLabelProvider(Class<T> type) {
        this.type = type;
    }

    public void setText(Function1<? super T, String> text) {
        this.text = text;
    }

    public void setStyledText(Function1<? super T, StyledString> styledText) {
        this.styledText = styledText;
    }

    public void setImage(Function1<? super T, Image> image) {
        this.image = image;
    }

    public void setDecorateImage(Function2<? super Image, ? super T, Image> decorateImage) {
        this.decorateImage = decorateImage;
    }

    @Override
    public String getText(Object element) {
        if (type.isInstance(element) && text != null) {
            return text.apply(type.cast(element));
        }
        return type.isInstance(element) && styledText != null ? styledText.apply(type.cast(element)).getString()
            : super.getText(element);
    }

    @Override
    public StyledString getStyledText(Object element) {
        if (type.isInstance(element) && styledText != null) {
            return styledText.apply(type.cast(element));
        }
        return new StyledString(getText(element));
    }

    @Override
    public Image getImage(Object element) {
        if (!type.isInstance(element)) {
            return null;
        }
        Image result = image == null ? null : image.apply(type.cast(element));
        return decorateImage == null || result == null ? result : decorateImage.apply(result, type.cast(element));
    }
}
