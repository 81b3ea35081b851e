/*
 * Shows a question title above two or three text choices in a selectable list, and remaps several
 * key codes onto the list's own handling. setSize lays out the title around the centre and places
 * the choices side by side (alignment 0) or stacked (alignment 1), with an optional third choice
 * centred below. setAlignment and setMargins store their values and rerun the layout. When
 * fullscreen is set, update first resizes to the current screen size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuestionScreen extends SelectableList {

    private byte alignment;
    private final TextView headerLabel;

    private final Widget primary;

    private final Widget secondary;

    private final Widget tertiary;

    private final String titleText;

    private boolean fullscreen;

    private short topMargin;
    private short gap;

    public QuestionScreen(MenuListener listener, int backState, BitmapFont font, Widget selectionIndicator, int titleIndex, int primaryIndex, int secondaryIndex, boolean fullscreen) {
        this(listener, backState, font, selectionIndicator, titleIndex, primaryIndex, secondaryIndex, -1, fullscreen);
    }

    /**
     * A negative tertiaryIndex leaves out the third choice.
     */
    public QuestionScreen(MenuListener listener, int backState, BitmapFont font, Widget selectionIndicator, int titleIndex, int primaryIndex, int secondaryIndex, int tertiaryIndex, boolean fullscreen) {
        this(listener, backState, font, selectionIndicator, titleIndex,
             new TextLabel(font, MidletBase.getString(primaryIndex)),
             new TextLabel(font, MidletBase.getString(secondaryIndex)),
             tertiaryIndex < 0 ? null : new TextLabel(font, MidletBase.getString(tertiaryIndex)), fullscreen);
    }

    public QuestionScreen(MenuListener listener, int backState, BitmapFont font, Widget selectionIndicator, int titleIndex, Widget pri, Widget sec, Widget tert, boolean fullscreen) {
        super(listener, backState, 5);
        this.headerLabel = new TextView(font, "", GameView.screenWidth * 9 / 10, null);
        addChild(headerLabel);
        this.titleText = MidletBase.getString(titleIndex);
        this.topMargin = (short)font.getHeight();

        this.primary = pri;
        addChild(primary);

        this.secondary = sec;
        addChild(secondary);

        this.tertiary = tert;
        if (tert != null) { addChild(tertiary); }

        if (selectionIndicator != null) { setIndicator(selectionIndicator, (byte) 1, 6); }
        this.fullscreen = fullscreen;
        setSize(GameView.screenWidth,  GameView.screenHeight);
        setSelectedIndex(2);
    }

    public final void setSelectedIndex(int i) {
        // Index 0 is never selected; a request for it selects 1.
        if (i == 0) { i = 1; }
        super.setSelectedIndex(i);
    }

    public final void keyPressed(int keyCode) {
        // Keys 2 and 52 are passed on as 50, keys 5 and 54 as 56, and 16711681 as 53. 16711682,
        // 16711683 and 16711685 first select the last choice, 2 without a tertiary and 3 with one,
        // then fall through to send 53.
        switch (keyCode) {
            case 2:
            case 52: super.keyPressed(50); break;
            case 5:
            case 54: super.keyPressed(56); break;
            case 16711682:
            case 16711683:
            case 16711685: setSelectedIndex(this.tertiary == null ? 2 : 3);
            // fall through
            case 16711681: super.keyPressed(53); break;
            default: super.keyPressed(keyCode);
        }
    }

    public final void update(int dt) {
        if (fullscreen && (size.x != GameView.screenWidth || size.y != GameView.screenHeight)) {
            setSize(GameView.screenWidth, GameView.screenHeight);
        }
        super.update(dt);
    }

    public final void setSize(int x, int y) {
        super.setSize(x, y);
        setOffset(size.x >> 1, size.y >> 1);
        headerLabel.setText(titleText);
        headerLabel.setSize(headerLabel.getWidth(), headerLabel.getTotalHeight());
        headerLabel.setOffset(headerLabel.getWidth() >> 1, headerLabel.getHeight());
        headerLabel.setAnchorOffset(size.x >> 1, size.y >> 1);
        // The title's bottom centre sits at the middle of the screen, but the title is never
        // placed above the top.
        if (headerLabel.getY() < 0) { headerLabel.setPosition(headerLabel.getX(), 0); }
        // Choices start topMargin below the title; the constructor sets topMargin to the font
        // height.
        int yOffset = headerLabel.getY() + headerLabel.getHeight() + topMargin;
        switch (alignment) {
            case 0: {
                if (yOffset + headerLabel.getFont().getHeight() + (tertiary == null ? 0 : tertiary.getHeight()) > size.y) {
                    // If the row would overflow, it moves up: a font height of 16, no tertiary and
                    // a height of 200 give 200 - (16 * 3 >> 1) = 176.
                    yOffset = size.y - (headerLabel.getFont().getHeight() * (tertiary == null ? 3 : 5) >> 1);
                }
                // Primary is right-aligned at 40% of the width and secondary starts at 60%: a
                // width of 240 puts primary's right edge at 96 and secondary at 144.
                primary.setOffset(primary.getWidth(), 0);
                primary.setAnchorOffset((size.x << 2) / 10, yOffset);
                secondary.setPosition((size.x * 6) / 10, yOffset);
                yOffset += primary.getHeight() + gap;
                break;
            }
            case 1: {
                // An overflowing stack is moved up so that the choices' heights end at the bottom;
                // gaps are not counted.
                if (yOffset + (primary.getHeight() + secondary.getHeight() + (tertiary == null ? 0 : tertiary.getHeight())) > size.y) {
                    yOffset = size.y - (primary.getHeight() + secondary.getHeight() + (tertiary == null ? 0 : tertiary.getHeight()));
                }
                primary.alignTo(Graphics.TOP | Graphics.HCENTER);
                primary.setAnchorOffset(size.x >> 1, yOffset);
                yOffset += primary.getHeight() + gap;
                secondary.alignTo(Graphics.TOP | Graphics.HCENTER);
                secondary.setAnchorOffset(size.x >> 1, yOffset);
                yOffset += secondary.getHeight() + gap;
            }
        }
        // Other alignment values leave primary and secondary where they were, but tertiary is
        // still placed.
        if (tertiary != null) {
            tertiary.alignTo(Graphics.TOP | Graphics.HCENTER);
            tertiary.setAnchorOffset(size.x >> 1, yOffset);
        }
        // Done last so the indicator follows the new positions.
        updateIndicatorPosition();
    }

    public final void setAlignment(byte b) {
        this.alignment = b;
        setSize(size);
    }

    public final void setMargins(int topMargin, int gap) {
        this.topMargin = (short)topMargin;
        this.gap = (short)gap;
        setSize(size);
    }

}
