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

   public final void select(int var1) {
      this.selectedIndex = (byte)var1;
      this.setVisible(true);
   }

   public final void update(int var1) {
      if (this.selectedIndex >= 0) {
         ((AnimatedSprite)this.getChild(this.selectedIndex)).update(var1);
      }

   }

   protected final void paintContent(Graphics var1) {
      if (this.selectedIndex >= 0) {
         this.getChild(this.selectedIndex).paint(var1);
      }

   }
}
