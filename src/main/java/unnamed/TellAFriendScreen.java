/*
 * Builds a form to send a text message about the game. A flow layout stacks a scroll pane of text,
 * an input field, an on-screen keypad when pointer events exist, OK and Cancel buttons and a
 * spacer. A single onEvent handler serves these widgets and tells them apart by z-order: 1 input
 * field, 2 keypad, 3 OK, 4 Cancel. OK passes the field's text to SmsSender with a string and the
 * download URL once the text is long enough. Cancel and three key codes change the midlet state to
 * 4.
 */
package unnamed;

import screens.GameMIDlet;

/**
 * <i>Sends a reference text message to a friend about the downloadable version of the game.</i>
 */
public final class TellAFriendScreen extends Container implements ValueListener, InputListener {

    private final Button textField;
    private final FocusButton okButton;
    private final FocusButton cancelButton;

    private final FittedContainer pointerPad;
    private final AnimatedSprite keypadHint;

    public TellAFriendScreen( int textFlags ) {
        super( 10 );

        FlowLayout flow = new FlowLayout( (byte) 1, 1 );
        flow.gap.set( 5, 5 );
        setLayout( flow );
        setEndAnchored( true );

        setEndAnchor( new ScrollIndicator() );

        BitmapFont font = GameMIDlet.getFont( 2 );
        // The third argument is 80% of how many font lines fit the screen height: 320 / 16 = 20,
        // and 20 * 8 / 10 = 16.
        DraggableScrollPane scrollPane = new DraggableScrollPane( font, GameView.screenWidth, GameView.screenHeight / font.getHeight() * 8 / 10 );
        scrollPane.setLabel( GameMIDlet.getString( 13 ) );
        scrollPane.setEndAnchored( true );
        scrollPane.setEndAnchor( new ScrollIndicator() );
        scrollPane.getEndAnchor().setSize( 0, 1 );

        // A hidden BevelFrame, set with 2, 3, 2 and 0, serves as the pane's layout manager.
        BevelFrame frame = new BevelFrame();
        frame.setVisible( false );
        frame.setLeft( 2 );
        frame.setWidth( 3 );
        frame.setTop( 2 );
        frame.setHeight( 0 );
        scrollPane.setLayoutManager( frame );

        scrollPane.addListener( this );
        addChild( scrollPane );

        textField = new Button( font, null, 12, (byte) 1, false );
        textField.setTrailer( new ImageSprite( "/caret.png" ) );
        // Z-orders set here identify the widgets in onEvent.
        textField.setZOrder( 1 );
        textField.addListener( this );
        textField.setLayoutManager( new BorderPanel() );
        addChild( textField );

        // Without pointer events, both pad fields are left null.
        if ( GameView.getInstance().hasPointerEvents() ) {
            Group keypad = new Group( 2 );

            ImageSprite sheet = new ImageSprite( "/keypad.png" );
            keypad.addChild( sheet );
            keypad.setSize( sheet.getSize() );

            keypadHint = new AnimatedSprite( "/keypad" );
            keypadHint.setVisible( false );
            keypad.addChild( keypadHint );

            pointerPad = new FittedContainer( keypad );
            pointerPad.setZOrder( 2 );
            pointerPad.setLayoutManager( new BorderPanel() );
            pointerPad.addListener( this );
            // The pad starts disabled.
            pointerPad.setEnabled( false );

            addChild( pointerPad );
        } else {
            pointerPad = null;
            keypadHint = null;
        }

        okButton = new FocusButton( font, GameMIDlet.getString( 0 ) );
        okButton.setZOrder( 3 );
        okButton.setLayoutManager( new BorderPanel() );
        okButton.setKeyHandler( this );
        okButton.addListener( this );

        cancelButton = new FocusButton( font, GameMIDlet.getString( 1 ) );
        cancelButton.setZOrder( 4 );
        cancelButton.addListener( this );
        cancelButton.setKeyHandler( this );
        cancelButton.setLayoutManager( new BorderPanel() );

        FlowLayout buttonLayout = new FlowLayout( (byte) 0 );
        buttonLayout.gap.set( 5, 5 );
        Container buttons = new Container( 2, buttonLayout );
        buttons.addChild( okButton );
        buttons.addChild( cancelButton );
        addChild( buttons );

        int lineHeight = font.getHeight();

        // A spacer one font line tall at the end of the form; it also routes keys to keyPressed.
        LayoutOffset spaceWidget = new LayoutOffset( this, 0, lineHeight );
        spaceWidget.setKeyHandler( this );
        addChild( spaceWidget );
    }

    /**
     * Asks for the full screen width and an unbounded height.
     */
    public final Point preferredSize( Point maxSize ) {
        return new Point( GameView.screenWidth, Integer.MAX_VALUE );
    }

    /**
     * Three key codes leave the screen by changing the midlet state to 4; other keys are ignored.
     */
    public final void keyPressed( int keyCode ) {
        switch ( keyCode ) {
        case 16711682:
        case 16711683:
        case 16711685:
            GameMIDlet.changeState( 4 );
            break;
        }
    }

    public final void onChange( int value, boolean selected ) {
        // ignored
    }

    public final void onEvent( final InputEvent event ) {
        int zOrder = event.source.getZOrder();

        switch ( event.kind ) {
        case 0:
        case 1:
            // For kinds 0 and 1, the input field switches layer 2 to screen id 30 while Cancel
            // still has z-order 4, and any other widget switches it to 1. Each switch is skipped
            // when that screen is already current.
            switch ( zOrder ) {
            case 1:
                if ( cancelButton.getZOrder() == 4 && GameMIDlet.getCurrentScreenId() != 30 )
                    GameMIDlet.switchLayer( (byte) 2, 30 );
                break;

            default:
                if ( GameMIDlet.getCurrentScreenId() != 1 )
                    GameMIDlet.switchLayer( (byte) 2, 1 );

                break;
            }

            break;

        case 8:
            ( (Button) event.source ).setSelectable( false );
            event.consume();
            break;

        case 2:
            // Kind 2 carries an Integer key code, and the same three codes as keyPressed leave the
            // screen.
            switch ( ( (Integer) event.data ).intValue() ) {
            case 16711682:
            case 16711683:
            case 16711685:
                GameMIDlet.changeState( 4 );
                event.consume();
                break;
            }

            break;

        case 6:
        case 4:
            // From the pad, kind 4 always shows the hint frame for the key under the pointer,
            // while kind 6 shows it only while the point is inside the pad. In every other case
            // the hint is hidden.
            if ( zOrder == 2
                    && ( event.kind == 4 || pointerPad.containsPoint( (Point) event.data ) ) ) {
                byte index = keyIndexAt( event );
                keypadHint.setFrame( index );
                keypadHint.setVisible( true );
            } else
                keypadHint.setVisible( false );
            break;

        case 5:
            if ( zOrder == 2 ) { // the keypad
                // A release on the pad types into the field. Indices 0 to 9 send 48 + (index + 1)
                // % 10, so index 0 gives 49 and index 9 gives 48, and higher indices send
                // 16711683. The event is consumed whatever its source.
                byte index = keyIndexAt( event );

                keypadHint.setVisible( false );
                textField.requestFocus();

                if ( index < 10 ) {
                    textField.keyPressed( 48 + ( index + 1 ) % 10 );
                    textField.keyReleased( 48 + ( index + 1 ) % 10 );
                } else {
                    textField.keyPressed( 16711683 );
                    textField.keyReleased( 16711683 );
                }
            }
            event.consume();
            break;

        case 7:
            switch ( zOrder ) {
            case 3: // okay has been pressed
                // Text longer than 7 characters goes to SmsSender and the state changes to 13;
                // shorter text returns focus to the field.
                if ( textField.getText().length() > 7 ) {
                    new SmsSender().send( textField.getText(), GameMIDlet.getString( 33 ) + GameMIDlet.getDownloadUrl(), this );
                    GameMIDlet.changeState( 13 );
                } else
                    textField.requestFocus();

                event.consume();
                break;

            case 4:
                GameMIDlet.changeState( 4 );
                event.consume();
                break;
            }

            break;
        }
    }

    /**
     * Maps the pointer position of the event to a key index of the six columns wide keypad.
     */
    private final byte keyIndexAt( InputEvent event ) {
        // Converts the event point to coordinates inside the source and adds this screen's top
        // padding to y. It then picks one of six columns and one of two rows. A 120 x 40 source
        // with the point at (50, 25) gives column 50 * 6 / 120 = 2 and row 50 / 40 = 1, so the
        // index is 2 + 6 = 8.
        Point delta = (Point) event.data;
        Point start = new Point();
        event.source.translateBounds( start );
        delta.subtract( start );
        delta.y += getPaddingTop();

        return (byte) ( ( delta.x * 6 / event.source.getWidth() ) + ( ( delta.y << 1 ) / event.source.getHeight() ) * 6 );
    }
}
