/*
 * Asks the user to confirm deleting the checked videos and deletes them when YES is pressed. Call
 * one of the two setup overloads before the dialog is shown, because onCreateDialog reads the
 * fields they fill. When isFacebook is true, the work goes to a Helpers.DeleteFacebookVideo task
 * and the progress layout is made visible. Otherwise each checked file is deleted right away and
 * removed from the shared videos list.
 */
package zenvoro.codeoasis;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

public class DeleteVideoDialog extends DialogFragment {

    FragmentManager fragmentManager;
    Context context;
    ArrayList<VideoObject> checkedVideos;
    FacebookVideosListAdapter facebookVideosListAdapter;
    ArrayList<VideoObject> videos;
    LinearLayout progressLayout;
    WhatsappVideosListAdapter whatsappVideosListAdapter;
    /**
     * Picks which of the two adapters the YES handler uses. Only the adapter passed to the setup
     * overload that was called is set.
     */
    boolean isFacebook;
    /**
     * Holds only the end of the question, chosen from the number of checked videos in
     * onCreateDialog.
     */
    String title;

    /**
     * Keeps the caller's own list objects. Removals made on YES therefore change the caller's
     * videos list directly.
     */
    public void setup(Context context, ArrayList<VideoObject> checkedVideos, FacebookVideosListAdapter facebookVideosListAdapter, ArrayList<VideoObject> videos, FragmentManager fragmentManager, LinearLayout progressLayout, boolean isFacebook){

        this.context = context;
        this.checkedVideos = checkedVideos;
        this.facebookVideosListAdapter = facebookVideosListAdapter;
        this.videos = videos;
        this.fragmentManager = fragmentManager;
        this.progressLayout = progressLayout;
        this.isFacebook = isFacebook;

    }

    /**
     * Fills the same fields as the other overload but leaves the Facebook adapter unset. The YES
     * handler uses this adapter only when isFacebook is false.
     */
    public void setup(Context context, ArrayList<VideoObject> checkedVideos, WhatsappVideosListAdapter whatsappVideosListAdapter, ArrayList<VideoObject> videos, FragmentManager fragmentManager, LinearLayout progressLayout, boolean isFacebook){

        this.context = context;
        this.checkedVideos = checkedVideos;
        this.whatsappVideosListAdapter = whatsappVideosListAdapter;
        this.videos = videos;
        this.fragmentManager = fragmentManager;
        this.progressLayout = progressLayout;
        this.isFacebook = isFacebook;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (after a rotation, say) without setup, the fields are empty:
        // the dialog closes instead of being built.
        if (context == null) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // More than one checked video gives the plural noun. One or zero gives the singular.
        if(checkedVideos.size()>1){
            title = "videos ?";
        }else{
            title = "video ?";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Are you sure you want to delete this "+title)
                .setPositiveButton("YES", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        if(isFacebook) {
                            // The layout is made visible before the task starts, and the task
                            // receives it along with the lists and the adapter.
                            progressLayout.setVisibility(View.VISIBLE);
                            Helpers.DeleteFacebookVideo deleteFacebookVideo = new Helpers.DeleteFacebookVideo(context, facebookVideosListAdapter, checkedVideos, videos, fragmentManager, progressLayout);
                            deleteFacebookVideo.execute();
                        }else {
                            // Local videos are deleted directly from storage
                            for (int i = 0; i < checkedVideos.size(); i++) {
                                VideoObject videoObject = checkedVideos.get(i);
                                File file = new File(videoObject.getUrl());
                                // File.delete returns false when the file is not removed. In that
                                // case the entry stays in videos and the list is not refreshed.
                                boolean deleted = file.delete();
                                if (deleted) {
                                    // ArrayList.remove(Object) matches by equals and removes only
                                    // the first match.
                                    videos.remove(videoObject);
                                    // Refreshes the list after each successful deletion, not once
                                    // at the end.
                                    whatsappVideosListAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                    }
                    })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dismiss();
                            }
                        });


        return builder.create();
    }
}
