package zenvoro.codeoasis;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

/**
 * The login screen. On a Facebook login the user id is kept under "user_id" and the media menu
 * opens. setup() gives the fragmentManager that opens it.
 */
public class LoginFragment extends Fragment {

    FragmentManager fragmentManager;
    CallbackManager callbackManager;
    LoginButton loginButton;

    public void setup(FragmentManager fragmentManager){
        this.fragmentManager = fragmentManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Recreated by the system (after a rotation, say), the fragment gets no setup, and uses
        // the manager it is in.
        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }
        loginButton = view.findViewById(R.id.login_button);
        // The Graph calls list the user's uploaded videos and photo albums.
        loginButton.setReadPermissions("user_videos", "user_photos");
        loginButton.setFragment(this);

        callbackManager = CallbackManager.Factory.create();
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                MainActivity.sharedPreferences.edit()
                        .putString("user_id", loginResult.getAccessToken().getUserId())
                        .apply();
                MediaMenuFragment mediaMenuFragment = new MediaMenuFragment();
                mediaMenuFragment.setup(fragmentManager);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, mediaMenuFragment)
                        .commit();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getActivity(), "Login canceled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(getActivity(), "Login error: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
