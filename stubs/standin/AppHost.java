package standin;

import android.support.v4.app.Fragment;

import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zenvoro.codeoasis.MainActivity;
import zenvoro.codeoasis.R;

/**
 * The app's start on this machine: Robolectric is the Android host. It starts the Graph stand-in
 * server, points the SDK at it and builds MainActivity, then tells which screen shows. Run by the
 * README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        GraphServer server = new GraphServer(RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        FacebookSdk.setFacebookDomain("localhost:" + server.start());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FacebookSignIn.idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        System.out.println("MainActivity started; showing " + shown.getClass().getSimpleName());
        server.stop();
    }
}
