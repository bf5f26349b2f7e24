/*
 * A fragment that shows two lists of videos, each in its own RecyclerView: one list is loaded
 * through Helpers.getWhatsappVideos, and the other is filled through Helpers.getFacebookVideos.
 * onCreateView only looks up the views. onViewCreated then builds both adapters from those views
 * and from shared lists; the Facebook adapter is also given the WhatsApp adapter and its list. The
 * options menu shows refresh and delete items. Refresh rebuilds the Facebook list. Delete gathers
 * the checked videos on each side and opens one DeleteVideoDialog per side that has any checked.
 */
package zenvoro.codeoasis;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class VideoManagerFragment extends Fragment {

    ArrayList<VideoObject> videos;
    ArrayList<VideoObject> facebookVideos;
    FragmentManager fragmentManager;
    RecyclerView whatsappRecyclerView;
    RecyclerView facebookRecyclerView;
    Context context;
    WhatsappVideosListAdapter whatsappAdapter;
    FacebookVideosListAdapter facebookVideosListAdapter;
    ImageView saveToFacebookButton, saveToPhoneButton;
    ProgressBar mProgressBar;
    LinearLayout progressBarLayout;
    ImageView selectAllFacebookVideosButton, selectAllWhatsappVideosButton;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Items are looked up by position, not by id, so the inflated menu must already hold at
        // least two items: the refresh entry first and the delete entry second.
        MenuItem refresh = menu.getItem(0);
        refresh.setVisible(true);
        MenuItem delete = menu.getItem(1);
        delete.setVisible(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selectedItem = item.getItemId();
        if (selectedItem == R.id.refresh) {
            // The list is emptied in place before Helpers refills it, so the fragment and the
            // Facebook adapter keep working on the same list object; the notify call then redraws
            // the rows.
            facebookVideos.clear();
            Helpers.getFacebookVideos(facebookVideosListAdapter,facebookVideos,context);
            facebookVideosListAdapter.notifyDataSetChanged();

        } else if (selectedItem == R.id.delete) {

            // The Facebook side is read through the adapter's own videos field, while the WhatsApp
            // side below uses this fragment's list. Each side is scanned separately, so when both
            // lists have checked rows, two dialogs are shown one after the other under the same
            // tag.
            int facebookVideosSize = facebookVideosListAdapter.videos.size();
            if(facebookVideosSize > 0)
            {
                ArrayList<VideoObject> checkedVideos = new ArrayList<>();
                for(int i = 0 ; i < facebookVideosSize ; i++)
                {
                    VideoObject videoObject = facebookVideosListAdapter.videos.get(i);
                    if(videoObject.isCheckBox())
                    {
                        checkedVideos.add(videoObject);
                    }
                }
                // No dialog opens when nothing is checked. With three videos and one checked,
                // checkedVideos holds that one video.
                if(checkedVideos.size() > 0)
                {
                    DeleteVideoDialog deleteVideoDialog = new DeleteVideoDialog();
                    // The dialog gets the checked subset, the adapter and the full list it belongs
                    // to. The last flag is true here and false in the WhatsApp call below.
                    deleteVideoDialog.setup(context,checkedVideos,facebookVideosListAdapter,facebookVideos,fragmentManager,progressBarLayout, true);
                    deleteVideoDialog.show(fragmentManager,"delete_video_dialog");
                }
            }
            if(videos.size() > 0)
            {
                ArrayList<VideoObject> whatsappCheckedVideos = new ArrayList<>();
                for (int i = 0 ; i < videos.size() ; i++)
                {
                    VideoObject videoObject = videos.get(i);
                    if(videoObject.isCheckBox())
                    {
                        whatsappCheckedVideos.add(videoObject);
                    }
                }
                if(whatsappCheckedVideos.size() > 0)
                {
                    DeleteVideoDialog deleteVideoDialog = new DeleteVideoDialog();
                    deleteVideoDialog.setup(context,whatsappCheckedVideos,whatsappAdapter,videos,fragmentManager,progressBarLayout,false);
                    deleteVideoDialog.show(fragmentManager,"delete_video_dialog");
                }
            }


        }
        // Returns true for every item, including ids other than refresh and delete, so any
        // selection counts as handled here.
        return true;
    }

    /**
     * Called before onViewCreated, because both adapters read this field when they are built
     * there.
     */
    public void setup(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_manager, container, false);
        // These views are what onViewCreated passes to the adapters, so this lookup has to finish
        // before onViewCreated runs.
        whatsappRecyclerView = view.findViewById(R.id.whatsapp_recycler);
        facebookRecyclerView = view.findViewById(R.id.facebook_recycler);
        saveToFacebookButton = view.findViewById(R.id.save_to_facebook_button);
        saveToPhoneButton = view.findViewById(R.id.save_to_phone_button);
        mProgressBar = view.findViewById(R.id.fragment_video_manager_progressBar);
        selectAllFacebookVideosButton = view.findViewById(R.id.select_all_facebook_videos);
        selectAllWhatsappVideosButton = view.findViewById(R.id.select_all_whatsapp_videos);
        progressBarLayout = view.findViewById(R.id.progressbar_layout);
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
        // Without this call the fragment's two menu callbacks above are not invoked.
        setHasOptionsMenu(true);
        // The hosting activity serves as the context for both adapters and for the dialogs opened
        // from the menu.
        context = getActivity();
        
        // This one list object is held by the fragment, by the WhatsApp adapter and by the
        // Facebook adapter; the delete action above reads it through the fragment's field.
        videos = Helpers.getWhatsappVideos();
        whatsappAdapter = new WhatsappVideosListAdapter(context, videos, fragmentManager,saveToFacebookButton,progressBarLayout,selectAllWhatsappVideosButton);
        whatsappRecyclerView.setHasFixedSize(true);
        whatsappRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        whatsappRecyclerView.setAdapter(whatsappAdapter);
        whatsappAdapter.notifyDataSetChanged();

        // The Facebook list starts empty. It is handed to Helpers only after its adapter is
        // attached at 145.
        facebookVideos = new ArrayList<>();
        // The WhatsApp adapter and its list must already exist here. If this line ran before 135,
        // the Facebook adapter would be given null for both.
        facebookVideosListAdapter = new FacebookVideosListAdapter(context, facebookVideos, fragmentManager,saveToPhoneButton,selectAllFacebookVideosButton,whatsappAdapter,videos);
        facebookRecyclerView.setHasFixedSize(true);
        facebookRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        facebookRecyclerView.setAdapter(facebookVideosListAdapter);
        Helpers.getFacebookVideos(facebookVideosListAdapter, facebookVideos,context);

    }
}
