/*
 * Covers how the app starts and moves between screens. The tests check which screen opens first
 * with and without a current Facebook login, that login stores the user id, and what logout and
 * the info button do. They also cover a phone without a WhatsApp folder and screens that still
 * navigate after a rotation recreates them without setup.
 */
package zenvoro.codeoasis;

import org.junit.Test;
import com.facebook.login.widget.LoginButton;

import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.FacebookSignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start, logging in and out, the info screen, and a phone without WhatsApp. */
public class StartAndLoginTest extends AppTestBase {

    @Test
    public void startWithNobodyLoggedInShowsTheLoginScreen() {
        start();
        assertTrue(shown() instanceof LoginFragment);
    }

    @Test
    public void logInKeepsTheUserIdAndOpensTheMediaMenuThenARestartOpensItAtOnce() {
        logIn();
        assertEquals(server.userId, MainActivity.sharedPreferences.getString("user_id", null));
        assertTrue(shown() instanceof MediaMenuFragment);

        // A second start() builds a new activity while the login's token is still current, so the
        // media menu opens without the login screen.
        start();
        assertTrue(shown() instanceof MediaMenuFragment);
    }

    @Test
    public void logOutOpensTheLoginScreen() {
        logIn();
        click(R.id.logout_button_media);
        assertTrue(shown() instanceof LoginFragment);
        // After logout no token is current, so a fresh start shows the login screen again.
        start();
        assertTrue(shown() instanceof LoginFragment);
    }

    @Test
    public void infoButtonOpensTheInfoScreen() {
        logIn();
        click(R.id.info_button_media);
        assertTrue(shown() instanceof InfoFragment);
    }

    @Test
    public void withoutWhatsappTheMenuSaysSoAndTheMediaButtonsDoNothing() {
        // This test depends on no WhatsApp folder existing, and it puts no file.
        assertFalse(new File("/sdcard/WhatsApp").exists());
        logIn();
        assertEquals("whatsapp dosn't exist on this device", ShadowToast.getTextOfLatestToast());
        click(R.id.videos_button);
        click(R.id.photo_button_media);
        assertTrue(shown() instanceof MediaMenuFragment);
    }

    @Test
    public void afterARotationTheLoginAndTheMenuStillOpenTheirScreens() {
        start();
        // The rotation before login checks that a LoginFragment recreated without setup still
        // opens the menu.
        rotate();
        FacebookSignIn.logIn(activity, (LoginButton) activity.findViewById(R.id.login_button), server);
        assertTrue(shown() instanceof MediaMenuFragment);
        rotate();
        click(R.id.info_button_media);
        assertTrue(shown() instanceof InfoFragment);
    }
}
