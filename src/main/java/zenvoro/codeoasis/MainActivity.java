package zenvoro.codeoasis;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

/**
 * The app's only activity. It holds every screen in R.id.container and the options menu whose
 * items the manager screens show. The login screen opens first unless a Facebook login is
 * already current.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Read by Helpers and PhotosHelper: "user_id" is the logged-in Facebook user.
     */
    public static SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        sharedPreferences = getSharedPreferences("unlimited_storage", MODE_PRIVATE);
        setContentView(R.layout.activity_main);

        if (savedInstanceState == null) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null && !accessToken.isExpired()) {
                MediaMenuFragment mediaMenuFragment = new MediaMenuFragment();
                mediaMenuFragment.setup(getSupportFragmentManager());
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, mediaMenuFragment)
                        .commit();
            } else {
                LoginFragment loginFragment = new LoginFragment();
                loginFragment.setup(getSupportFragmentManager());
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, loginFragment)
                        .commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Refresh and delete stay hidden until a manager screen shows them.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
}
