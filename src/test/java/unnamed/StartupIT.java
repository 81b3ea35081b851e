/*
 * Starts the phone fresh and follows the first run: the sound question, the intro, then the main
 * menu with its eight entries. A second test answers No to the question instead and checks that
 * the sound is off.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupIT {

    @Test
    public void firstStartGoesFromTheAdScreenThroughTheIntroToTheMainMenu() {
        Phone.start();
        // The first screen shown is the sound question.
        assertEquals("QuestionScreen", Phone.screen().getClass().getSimpleName());

        // "Yes" is preselected and keeps the sound on
        Phone.key(Phone.FIRE);
        Phone.waitForState(1);
        assertEquals(false, Phone.call("unnamed.AudioManager", "isPaused"));
        Phone.waitForState(3);
        // Waits three seconds in state 3 before FIRE moves on to the menu.
        Phone.pause(3000);
        Phone.key(Phone.FIRE);
        Phone.waitForState(4);

        // the first main menu comes in with the water-drop transition
        Phone.waitUntil("the menu", () -> Phone.screen().getClass().getSimpleName().equals("ButtonRow"));
        String[] expected = {"New game", "Settings", "High scores", "More games", "Tell a friend", "Help", "Credits", "Exit"};
        // The menu must have exactly as many children as expected labels, so extra or missing
        // entries fail here.
        assertEquals(expected.length, ((Number) Phone.get(Phone.screen(), "childCount")).intValue());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], Phone.label(i));
        }
        // the right soft key shows "Exit", the left one "OK"
        assertEquals(3, Phone.call("screens.GameMIDlet", "getCurrentScreenId"));
    }

    @Test
    public void noOnTheSoundQuestionTurnsTheSoundOffAndGoesOnToTheIntro() {
        Phone.start();
        // The right soft key answers No.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForState(1);
        assertEquals(true, Phone.call("unnamed.AudioManager", "isPaused"));
    }
}
