/*
 * Shows at most one child at a time: select picks a child index and makes the list visible,
 * clearSelection hides it and sets -1, and update and paint touch only the selected child, which
 * update treats as an AnimatedSprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class OptionList extends ChildContainer {
   private byte selectedIndex = -1;

   public OptionList() {
      super(5);
   }

   public final void clearSelection() {
      this.setVisible(false);
      this.selectedIndex = -1;
   }

   public final boolean hasNoSelection() {
      return this.selectedIndex == -1;
   }

   public final void select(int index) {
      this.selectedIndex = (byte)index;
      this.setVisible(true);
   }

   public final void update(int elapsed) {
      if (this.selectedIndex >= 0) {
         ((AnimatedSprite)this.getChild(this.selectedIndex)).update(elapsed);
      }

   }

   protected final void paintContent(Graphics g) {
      if (this.selectedIndex >= 0) {
         this.getChild(this.selectedIndex).paint(g);
      }

   }
}
