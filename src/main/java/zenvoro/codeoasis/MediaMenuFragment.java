/*
 * Shows the main menu and sends each button tap to a new screen that replaces the content of
 * R.id.container. Views are looked up in onCreateView, listeners are attached in onViewCreated,
 * and onClick compares the tapped view against the four buttons by identity. The videos and photos
 * screens open only when a /sdcard/WhatsApp folder exists.
 */
package zenvoro.codeoasis;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.login.LoginManager;

import java.io.File;

/**
 * The main menu screen. setup() gives the fragmentManager that every navigation goes through.
 */
public class MediaMenuFragment extends Fragment implements View.OnClickListener{

    FragmentManager fragmentManager;
    ImageView logoutButton, videosButton, photosButton, infoButton;

    public void setup(FragmentManager fragmentManager){
        this.fragmentManager = fragmentManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_menu, container, false);
        // The four buttons are kept in fields so onClick can tell them apart.
        videosButton = view.findViewById(R.id.videos_button);
        logoutButton = view.findViewById(R.id.logout_button_media);
        photosButton = view.findViewById(R.id.photo_button_media);
        infoButton = view.findViewById(R.id.info_button_media);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated by the system (after a rotation, say), the fragment gets no setup, and uses
        // the manager it is in.
        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }

        File whatsappDir = new File("/sdcard/WhatsApp");
        // Without the folder, the videos and photos buttons get no listener, so taps on them do
        // nothing; logout and info work either way.
        if (whatsappDir.isDirectory()){
            videosButton.setOnClickListener(this);
            photosButton.setOnClickListener(this);
        } else {
            Toast.makeText(getActivity(), "whatsapp dosn't exist on this device", Toast.LENGTH_LONG).show();
        }

        logoutButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == videosButton){
            VideoManagerFragment videoManagerFragment = new VideoManagerFragment();
            // The videos, photos and login screens get the same manager through setup; the info
            // screen gets none.
            videoManagerFragment.setup(fragmentManager);
            fragmentManager.beginTransaction()
                    .replace(R.id.container, videoManagerFragment)
                    .addToBackStack("videoManagerFragment")
                    .commit();
        } else if (v == logoutButton){
            // The session is logged out before the login screen replaces the menu, and this
            // replace is not put on the back stack.
            LoginManager.getInstance().logOut();
            LoginFragment loginFragment = new LoginFragment();
            loginFragment.setup(fragmentManager);
            fragmentManager.beginTransaction()
                    .replace(R.id.container, loginFragment)
                    .commit();
        } else if (v == photosButton){
            PhotoManagerFragment photoManagerFragment = new PhotoManagerFragment();
            photoManagerFragment.setup(fragmentManager);
            fragmentManager.beginTransaction()
                    .replace(R.id.container, photoManagerFragment)
                    .addToBackStack("photoManagerFragment")
                    .commit();
        } else if (v == infoButton){
            InfoFragment infoFragment = new InfoFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, infoFragment)
                    .addToBackStack("infoFragment")
                    .commit();
        }
    }
}
