package unnamed;

public interface Handler
{
	public void handle(LoadingScreen2 param);
}
