package zenvoro.codeoasis;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import standin.FacebookSignIn;
import standin.GraphServer;

/**
 * Starts the Graph stand-in for each test, starts the app as a user does, and puts and removes
 * the test's own files under /sdcard.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    GraphServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    final List<File> created = new ArrayList<>();
    /** Runs the SDK's Graph requests, so that a test can wait until they are answered. */
    final ThreadPoolExecutor graphRequests = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    @Before
    public void startServer() throws Exception {
        server = new GraphServer(RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        FacebookSdk.setFacebookDomain("localhost:" + server.start());
        FacebookSdk.setExecutor(graphRequests);
        // The SDK's state is static for the whole run: nobody is logged in when a test starts.
        if (FacebookSdk.isInitialized()) LoginManager.getInstance().logOut();
    }

    @After
    public void stopServer() {
        server.stop();
        graphRequests.shutdown();
        for (int i = created.size() - 1; i >= 0; i--) created.get(i).delete();
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        FacebookSignIn.idle();
        return activity;
    }

    /** Recreates the activity as the system does on a rotation: its fragments are restored without their setup. */
    void rotate() {
        activity = controller.recreate().get();
        FacebookSignIn.idle();
    }

    /** Starts the app and logs in through the sign-in stand-in. */
    MainActivity logIn() {
        start();
        FacebookSignIn.logIn(activity, (LoginButton) activity.findViewById(R.id.login_button), server);
        return activity;
    }

    /** Runs the main looper until the Graph requests sent after the first `sent` are answered and their callbacks have run. */
    void idleUntilAnswered(long sent) {
        FacebookSignIn.idleUntil(() -> graphRequests.getTaskCount() > sent && graphRequests.getCompletedTaskCount() == graphRequests.getTaskCount());
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A list's row, laid out as on the screen. */
    View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        FacebookSignIn.idle();
    }

    /** Writes a file, making (and later removing) the folders it needs. */
    File put(String path, byte[] bytes) throws IOException {
        File file = new File(path);
        List<File> folders = new ArrayList<>();
        for (File parent = file.getParentFile(); !parent.exists(); parent = parent.getParentFile()) folders.add(0, parent);
        for (File folder : folders) {
            folder.mkdir();
            created.add(folder);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        created.add(file);
        return file;
    }
}
