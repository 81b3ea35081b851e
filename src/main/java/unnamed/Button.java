package unnamed;

/**
 * A button is a special case of the editable text field.
 *
 */
public class Button extends InteractiveWidget
{
   /** Editable label. Takes over the size of the button. */
   protected final MultiTapTextField content;

   /**
    * Create a button.
    *
    * @param font Font to use for the text.
    * @param buttonText Text to fill the button with.
    * @param maxLength Maximum length passed to the text field.
    * @param width Width setting passed to the text field.
    * @param scrollBar Flag passed to the text field.
    */
   public Button(
         BitmapFont font, String buttonText,
         int maxLength, byte width, boolean scrollBar)
   {
      // The field is created first because this widget's bounds are copied from it. resize with
      // false then sets this size without resizing the field back.
      super(3);

      content = new MultiTapTextField(this, font,
            buttonText, maxLength, width, scrollBar);
      addChild(content);

      // Input goes straight to the text field. The casts fail at construction if the field lacks
      // either interface.
      setKeyHandler((KeyListener) content);
      setPointerHandler((PointerListener) content);

      /* The extents of this widget are the same as for the text field. */
      setBounds(content.getSize());

      /* Synchronize hit areas. */
      resize(content.getWidth(), content.getHeight(), false);
   }

   /**
    * Return the preferred size of the widget, which is width for the
    * string, in case of using the Button as a filling component.
    *
    * @param available Size available for filling.
    * @return Preferred size.
    */
   public Point preferredSize(Point available)
   {
      // Width is the capacity times a character width, falling back from 'm' to '0' to 'A' while
      // the font reports 0. Example: char width 7, capacity 10, font height 12 and offset (2,2)
      // give (72,14); with available (50,20) the result is (52,14). The offset is added after
      // clamping.
      Point pointRef = (layoutManager == null) ? new Point():
            layoutManager.getBottomRight();

      int width = content.getFont().charWidth('m');

      if (width == 0)
         width = content.getFont().charWidth('0');

      if (width == 0)
         width = content.getFont().charWidth('A');

      if (available == null)
      {
         return new Point(
               pointRef.x+width*getCapacity(),
               pointRef.y+content.getFont().getHeight());
      }
      else
      {
         return new Point(
               pointRef.x+Math.min(width*getCapacity(), available.x),
               pointRef.y+Math.min(content.getFont().getHeight(), available.y));
      }
   }

   /** @return The maximum length of the button text. */
   public final int getCapacity()
   {
      return content.getCapacity();
   }

   public void setFocused(boolean value)
   {
      super.setFocused(value);

      // The layout origin is 1 while focused and 0 otherwise.
      if (layoutManager != null)
         layoutManager.setOrigin((value) ? 1 : 0);

      /* Only active when also visible. */
      boolean selected = value & visible;

      // A hidden button never becomes active or selectable, even while focused.
      content.setActive(selected);
      setSelectable(selected);
   }

   /**
    * Sets the trailing widget of the text field.
    *
    * @param widget Trailing widget.
    */
   public void setTrailer(Widget widget)
   {
      content.setTrailer(widget);
   }

   /**
    * Set the button size, and optionally the text field size.
    *
    * @param sizeX The width of the button.
    * @param sizeY The height of the button.
    * @param criticalUpdate True if the text field should be resized too.
    */
   protected void resize(int sizeX, int sizeY, boolean criticalUpdate)
   {
      /* Setting the button size. */
      super.setSize(sizeX, sizeY);

      /* Set field size. */
      if (criticalUpdate)
         content.setSize(getAvailableWidth(), getAvailableHeight());
   }

   /**
    * Sets the size of the widget.
    * 
    * @param sizeX The width.
    * @param sizeY The height.
    */
   public void setSize(int sizeX, int sizeY)
   {
      // Public resizing always resizes the field too, unlike the constructor.
      resize(sizeX, sizeY, true);
   }

   /**
    * Returns the text of the edit field.
    * 
    * @return The string representation of the internal text array.
    */
   public String getText()
   {
      return content.getText();
   }
}
