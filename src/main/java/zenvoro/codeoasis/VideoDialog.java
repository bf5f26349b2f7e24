/*
 * Plays a video from a URL inside an AlertDialog with standard media controls and a CLOSE button.
 * setup must be called before the dialog is shown, because onCreate and onCreateDialog read the
 * context and URL it stores.
 */
package zenvoro.codeoasis;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoDialog extends DialogFragment {
    VideoView videoView;
    View layout;
    Context context;
    String urlVideo;
    ProgressDialog mProgressDialog;

    /**
     * Must run before show. Without it, onCreate dismisses the dialog.
     */
    public void setup(Context context, String urlVideo) {
        this.context = context;
        this.urlVideo = urlVideo;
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

        layout = LayoutInflater.from(context).inflate(R.layout.video_player, null);
        videoView = layout.findViewById(R.id.video_view);

        // The MediaController gives the player its pause and seek controls.
        MediaController mc = new MediaController(context);
        videoView.setMediaController(mc);

        // A Facebook video that is still processed has no source yet, and the player stays empty.
        Uri uri = urlVideo == null ? null : Uri.parse(urlVideo);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        // If start is called before the video is prepared, playback begins once loading finishes.
        videoView.start();

        builder.setView(layout)
                .setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoDialog.this.dismiss();
                    }
                });


        return builder.create();
    }
}
