package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupIT {

    @Test
    public void firstStartGoesFromTheAdScreenThroughTheIntroToTheMainMenu() {
        Phone.start();
        assertEquals("MenuScreen2", Phone.screen().getClass().getSimpleName());

        Phone.key(Phone.FIRE);
        Phone.waitForState(1);
        Phone.waitForState(3);
        Phone.pause(3000);
        Phone.key(Phone.FIRE);
        Phone.waitForState(4);

        // the first main menu comes in with the water-drop transition
        Phone.waitUntil("the menu", () -> Phone.screen().getClass().getSimpleName().equals("ButtonRow"));
        Object menu = Phone.screen();
        String[] expected = {"New game", "Settings", "High scores", "More games", "Tell a friend", "Help", "Credits", "Exit"};
        assertEquals(expected.length, ((Number) Phone.get(menu, "childCount")).intValue());
        for (int i = 0; i < expected.length; i++) {
            Object label = Phone.get(Phone.call(menu, "getChild", i), "label");
            assertEquals(expected[i], Phone.call(label, "getText"));
        }
        // the right soft key shows "Exit", the left one "OK"
        assertEquals(3, Phone.call("screens.GameMIDlet", "getCurrentScreenId"));
    }
}
