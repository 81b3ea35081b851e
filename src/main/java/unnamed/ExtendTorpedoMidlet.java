/*
 * Wraps the game MIDlet's start-up so that advSlip can be shown before the game's own screen.
 * startApp shows advSlip when it reports isStartScreen and otherwise starts the game.
 * startOriginApp later switches to the remembered originCanvas, starting the game first if no
 * canvas was captured.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import screens.GameMIDlet;

public class ExtendTorpedoMidlet extends GameMIDlet {

	AdvertTorpedoLi advSlip = AdvertTorpedoLi.Instance(this) ;
	/**
	 * Captured at construction, or in startApp from the first non-null current screen; once it
	 * equals advSlip, every startApp goes straight to the game.
	 */
	Displayable originCanvas = Display.getDisplay(this).getCurrent();
	
	
	public void destroyApp(boolean arg0) {
		super.destroyApp(arg0);
	}
	public void pauseApp() {	
		super.pauseApp();
	}
	public void startApp() {
		Displayable currentCanvas =  Display.getDisplay(this).getCurrent() ;
		if(this.originCanvas == advSlip)
		{
			super.startApp();
			return ;
		}
		if( currentCanvas != null && this.originCanvas == null)
		{
			this.originCanvas = currentCanvas ;
		}
		if(advSlip.isStartScreen())
		{
			Display.getDisplay(this).setCurrent( advSlip);
		}else
		{
			super.startApp();
		}
	}

	public void startOriginApp()
	{
		if(this.originCanvas == null )
		{
			super.startApp() ;
			this.originCanvas = Display.getDisplay(this).getCurrent() ;
			while(  this.originCanvas == this.advSlip)
			{
				this.originCanvas = Display.getDisplay(this).getCurrent() ;
			}
		}
		if(Display.getDisplay(this).getCurrent() != this.originCanvas)
			Display.getDisplay(this).setCurrent(this.originCanvas);
		// If the restored canvas still isn't on screen, the game is started again.
		if(!this.originCanvas.isShown()) 
		{
			super.startApp() ;
		}
	}
	
	public void destroyOriginApp()
	{
		destroyApp( true ) ;
	}
	
}
