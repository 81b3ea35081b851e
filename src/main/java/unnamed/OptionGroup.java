/*
 * ToggleOption whose items are MenuToggleItems built from an array of message ids, spaced 5 apart.
 * A negative selected index selects the last option. updateLabel rewrites the item at onStateIndex
 * to show the pause state (19 or 20) and the item at offStateIndex to show vibration (22 or 21).
 * It then centres the item horizontally while keeping its y.
 */
package unnamed;

public class OptionGroup extends ToggleOption {

    private OptionGroup(MenuListener listener, int id, Widget[] widgets, int spacing, int selected, int x, int y) {
        super(listener, id, widgets, spacing, selected, x, 20, 19, y, 22, 21, 1, 1);
    }

    public static final OptionGroup create(MenuListener listener, int id, BitmapFont font, int[] options, int selected, int x, int y) {
        Widget[] items = new Widget[options.length];

        for (byte i = 0; i < items.length; i++) {
            items[i] = new MenuToggleItem(options[i]);
        }

        return new OptionGroup(listener, id, items, 5, selected < 0 ? options.length - 1 : selected, x, y);
    }

    protected void updateLabel(byte idx) {
        MenuToggleItem item = (MenuToggleItem) getChild(idx);

        if (idx == onStateIndex) {
            item.setOption(AudioManager.isPaused() ? 19 : 20);
        } else if (idx == offStateIndex) {
            item.setOption(AudioManager.isVibrationEnabled() ? 22 : 21);
        }

        item.setOffset(item.getWidth() >> 1, 0);
        // With offset.y set to 0, getAbsoluteY equals position.y, so only x changes: for example,
        // a 100-wide item in a 240-wide group lands at x 70.
        item.setAnchorOffset(size.x >> 1, item.getAbsoluteY());
    }
}
