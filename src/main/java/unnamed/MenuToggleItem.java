/*
 * Menu row made of a stripe image, a text label and an animated icon. Its label text and icon
 * sequence both come from one message id. loadAssets must run before any row is built, because the
 * constructor copies the static icon and stripe images. setOption sets the text and sequence, then
 * reapplies the checked state, so the icon frame and the font index (1 when checked, 0 otherwise)
 * stay in step.
 */
package unnamed;

import screens.GameMIDlet;

public final class MenuToggleItem extends Group {

    private static AnimatedSprite iconImage;

    private static ImageSprite stripeImage;

    private final AnimatedSprite icon;

    private final TextLabel label;

    private boolean checked;

    public MenuToggleItem(int id) {
        super(3);

        ImageSprite sprite = new ImageSprite(stripeImage);
        addChild(sprite);
        label = new TextLabel(GameMIDlet.getFont(0), GameMIDlet.getString(id));

        addChild(label);

        icon = new AnimatedSprite(iconImage);
        addChild(icon);

        // The stripe starts just right of the icon and is centred vertically on it. Because >>
        // binds looser than -, this computes (iconHeight - stripeHeight) / 2.
        sprite.setPosition(icon.getWidth(), icon.getHeight() - sprite.getHeight() >> 1);
        // The label sits 12 pixels into the stripe and is centred on the stripe's height.
        label.setPosition(sprite.getX() + 12, sprite.getY() + (sprite.getHeight() - label.getHeight() >> 1));
        // Width reaches the stripe's right edge and height is the icon's, so alignTo(3) then puts
        // the anchor at the row's centre.
        setSize(sprite.getX() + sprite.getWidth(), icon.getHeight());
        alignTo(3);
        setOption(id);
    }

    public final void setChecked(boolean value) {
        checked = value;
        icon.setFrame(checked ? 1 : 0);
        label.setFont(GameMIDlet.getFont(checked ? 1 : 0));
    }

    public final void setOption(int messageId) {
        label.setTextResource(messageId);

        // Icon sequence shown for each message
        int idx = 0;

        switch (messageId) {
            case 1:
            case 23:
            case 35:
                idx = 5;
                break;
            case 2:
            case 11:
            case 24:
                idx = 0;
                break;
            case 3:
            case 37:
                idx = 7;
                break;
            case 4:
                idx = 1;
                break;
            case 5:
                idx = 8;
                break;
            case 7:
                idx = 4;
                break;
            case 9:
                idx = 2;
                break;
            case 10:
                idx = 10;
                break;
            case 17:
                idx = 6;
                break;
            case 19:
                idx = 11;
                break;
            case 20:
                idx = 12;
                break;
            case 21:
            case 34:
                idx = 3;
                break;
            case 22:
                idx = 14;
                break;
            case 29:
                idx = 13;
                break;
            case 31:
                idx = 9;
                break;
            // Ids not listed keep sequence 0, the same as ids 2, 11 and 24.
            default:
                break;
        }

        icon.setSequence(idx);
        setChecked(checked);
    }

    public static final void loadAssets() {
        iconImage = new AnimatedSprite("/menu/icon");
        stripeImage = new ImageSprite("/menu/stripe.png");
    }
}
