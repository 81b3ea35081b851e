/*
 * Wraps a TextLabel in a FittedContainer, disabled at construction, and exposes the label as
 * textContent.
 */
package unnamed;

public class TextWidget extends FittedContainer {

    protected final TextLabel textContent = (TextLabel) content;

    public TextWidget(BitmapFont font, String text) {
        super(new TextLabel(font, text));
        setEnabled(false);
    }

}
