package zenvoro.codeoasis;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

/**
 * Tells the user that the Facebook videos were deleted. Confirming reloads the Facebook list in
 * place, as the Refresh menu item does, so the deleted videos leave it.
 */
public class DeleteNotificationDialog extends DialogFragment {

    Context context;
    ArrayList<VideoObject> videos;
    FacebookVideosListAdapter facebookVideosListAdapter;

    public void setup(Context context, ArrayList<VideoObject> videos, FacebookVideosListAdapter facebookVideosListAdapter){
        this.context = context;
        this.videos = videos;
        this.facebookVideosListAdapter = facebookVideosListAdapter;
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
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("The videos were deleted")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        videos.clear();
                        Helpers.getFacebookVideos(facebookVideosListAdapter, videos, context);
                        facebookVideosListAdapter.notifyDataSetChanged();
                    }
                });
        return builder.create();
    }
}
