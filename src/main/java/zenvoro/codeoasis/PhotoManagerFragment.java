/*
 * Shows the user's WhatsApp photos and Facebook photos in two recycler views, and lets the user
 * refresh or delete checked photos from the options menu. onViewCreated starts one loader task per
 * list on the thread pool. It hands each loader its recycler view, its action button, its
 * select-all button and the shared progress bar layout. The menu handlers read the photo lists
 * through those loaders' adapters, so they work only after onViewCreated has created both loaders.
 * Deleting gathers the checked items of each list and hands them to a separate delete task per
 * list.
 */
package zenvoro.codeoasis;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class PhotoManagerFragment extends Fragment {

    Context context;

    ArrayList<PhotoObject> whatsappPhotos;
    ArrayList<PhotoObject> facebookPhotos;

    RecyclerView whatsappPhotosRecyclerView;
    RecyclerView facebookPhotosRecyclerView;

    ImageView savePhotoToFacebook;
    ImageView saveToPhoneButton;
    ImageView selectAllFacebookPhotosButton;
    ImageView selectAllWhatsappPhotosButton;

    LinearLayout progressBarLayout;

    FragmentManager fragmentManager;

    PhotosHelper.GetWhatsappPhotos getWhatsappPhotos;
    PhotosHelper.GetAllFacebookPhotos getAllFacebookPhotos;

    public PhotoManagerFragment() {

    }

    /**
     * Called before the view is created, because the manager is handed to both loaders in
     * onViewCreated.
     */
    public void setup(FragmentManager fragmentManager){

        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){

        super.onCreateOptionsMenu(menu, inflater);

        // Relies on the order of the inflated menu: index 0 is taken as refresh and index 1 as
        // delete, and both are made visible while this fragment adds to the menu.
        MenuItem refresh = menu.getItem(0);
        refresh.setVisible(true);

        MenuItem deletePhoto = menu.getItem(1);
        deletePhoto.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int selectedItem = item.getItemId();

        if(selectedItem == R.id.refresh){

            // Refresh reloads only the Facebook list. A new task is built because an AsyncTask
            // instance can run only once. Replacing the field also makes the delete path read the
            // new loader's adapter.
            getAllFacebookPhotos = new PhotosHelper.GetAllFacebookPhotos(context, facebookPhotos, facebookPhotosRecyclerView, fragmentManager, saveToPhoneButton, progressBarLayout, selectAllFacebookPhotosButton);
            // The thread-pool executor lets the reload run alongside other tasks instead of
            // waiting in the serial queue.
            getAllFacebookPhotos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else if(selectedItem == R.id.delete){

            // Reads the list through the loader's adapter, so the delete path needs the loaders
            // built in onViewCreated.
            int numberOfWhatsappPhotos = getWhatsappPhotos.whatsappPhotosListAdapter.photos.size();

            if(numberOfWhatsappPhotos > 0){

                ArrayList<PhotoObject> whatsappCheckedPhotos = new ArrayList<>();

                // With five photos where items 1 and 3 are checked, the new list holds exactly
                // those two objects, in list order.
                for(int i = 0; i < numberOfWhatsappPhotos; i++){

                    PhotoObject photoObject = getWhatsappPhotos.whatsappPhotosListAdapter.photos.get(i);

                    if(photoObject.isCheckBox())
                        whatsappCheckedPhotos.add(photoObject);
                }

                if(whatsappCheckedPhotos.size() > 0) {

                    // The task receives the checked subset, the adapter's whole list and the
                    // adapter itself, and it shares the progress bar layout with the Facebook
                    // delete below.
                    PhotosHelper.DeleteWhatsappPhoto deleteWhatsappPhoto = new PhotosHelper.DeleteWhatsappPhoto(whatsappCheckedPhotos, getWhatsappPhotos.whatsappPhotosListAdapter.photos, getWhatsappPhotos.whatsappPhotosListAdapter, progressBarLayout);
                    // Plain execute uses AsyncTask's serial executor, so this task and the
                    // Facebook delete below run one after the other.
                    deleteWhatsappPhoto.execute();
                }
            }

            // The Facebook list is checked separately, so checked items in both lists are deleted
            // by one tap.
            int numberOfPhotos = getAllFacebookPhotos.facebookPhotosListAdapter.photos.size();

            if(numberOfPhotos > 0) {

                ArrayList<PhotoObject> checkedPhotos = new ArrayList<>();

                for(int i = 0; i < numberOfPhotos; i++){

                    PhotoObject photoObject = getAllFacebookPhotos.facebookPhotosListAdapter.photos.get(i);

                    if(photoObject.isCheckBox())
                        checkedPhotos.add(photoObject);
                }

                if(checkedPhotos.size() > 0) {

                    PhotosHelper.DeleteFacebookPhoto deleteFacebookPhoto = new PhotosHelper.DeleteFacebookPhoto(checkedPhotos, getAllFacebookPhotos.facebookPhotosListAdapter.photos, getAllFacebookPhotos.facebookPhotosListAdapter, progressBarLayout);

                    deleteFacebookPhoto.execute();
                }
            }
        }

        // Returns true for every item, so the click is treated as handled here even for ids this
        // fragment does not act on.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_photo_manager, container, false);

        whatsappPhotosRecyclerView = view.findViewById(R.id.whatsapp_recycler_photos);
        savePhotoToFacebook = view.findViewById(R.id.save_photo_to_facebook_button);
        facebookPhotosRecyclerView = view.findViewById(R.id.facebook_recycler_photos);
        progressBarLayout = view.findViewById(R.id.progressbar_layout_photos);
        saveToPhoneButton = view.findViewById(R.id.save_photo_to_phone_button);
        selectAllFacebookPhotosButton = view.findViewById(R.id.select_all_facebook_photos);
        selectAllWhatsappPhotosButton = view.findViewById(R.id.select_all_whatsapp_photos);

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

        // The hosting activity serves as the context for the file read and both loaders.
        context = getActivity();

        Helpers.readIdsFromFile(context, "whatsapp_photos_id.txt");

        //Set fragment to handle menu option clicks
        setHasOptionsMenu(true);

        // Both loaders share the single progress bar layout.
        getWhatsappPhotos = new PhotosHelper.GetWhatsappPhotos(context, whatsappPhotos, whatsappPhotosRecyclerView, fragmentManager, savePhotoToFacebook, progressBarLayout, selectAllWhatsappPhotosButton);
        getAllFacebookPhotos = new PhotosHelper.GetAllFacebookPhotos(context, facebookPhotos, facebookPhotosRecyclerView, fragmentManager, saveToPhoneButton, progressBarLayout, selectAllFacebookPhotosButton);

        // Both tasks start on the thread pool, so the two lists load in parallel rather than one
        // after the other.
        getWhatsappPhotos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        getAllFacebookPhotos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
