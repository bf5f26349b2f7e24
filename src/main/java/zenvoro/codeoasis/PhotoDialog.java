/*
 * Shows a single photo in an alert dialog with one Close button. The photo is either a bitmap
 * passed in directly or an image downloaded from a URL by a background task. One of the two setup
 * overloads must be called before the dialog is shown, because onCreateDialog builds the view from
 * the stored context. The nested task opens the URL and decodes the stream off the main thread,
 * then puts the result into the dialog's image view.
 */
package zenvoro.codeoasis;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class PhotoDialog extends DialogFragment{

    ImageView imageView;
    Bitmap photo;
    Context context;
    View layout;
    String url;

    public void setup(Context context, Bitmap photo){

        this.context = context;
        this.photo = photo;
    }

    public void setup(Context context, String url){

        this.context = context;
        this.url = url;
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

        layout = LayoutInflater.from(context).inflate(R.layout.photo_dialog, null);

        imageView = layout.findViewById(R.id.image_view_dialog);

        // A non-null url wins even if a bitmap was also stored. The image view is filled only once
        // the download task posts its result.
        if(url != null) {
            BigBitmapFromUrlToBitmap bigBitmapFromUrlToBitmap = new BigBitmapFromUrlToBitmap(url, imageView);

            bigBitmapFromUrlToBitmap.execute();
        }
        else
            imageView.setImageBitmap(photo);

        builder.setView(layout)
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        PhotoDialog.this.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Static, so it keeps no reference to the dialog, only the image view it fills.
     */
    public static class BigBitmapFromUrlToBitmap extends AsyncTask<Void, Void, Bitmap>{

        String stringUrl;
        ImageView imageView;
        /**
         * Starts null, so a failed download returns null.
         */
        Bitmap bitmap = null;

        public BigBitmapFromUrlToBitmap(String stringUrl, ImageView imageView){

            this.stringUrl = stringUrl;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            try {

                URL imageURL = new URL(stringUrl);
                InputStream input = imageURL.openConnection().getInputStream();
                // decodeStream returns null for data it cannot decode, and that null is passed on
                // as the result.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (Exception e) {

                // Any failure, such as a malformed URL or a network error, is logged rather than
                // thrown, and the task returns whatever bitmap it has, usually null.
                Log.e("Exception", e.toString());
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            super.onPostExecute(bitmap);

            if(bitmap != null)
                Log.d("PhotoDialog", bitmap.toString());

            // Runs on the main thread. A null bitmap leaves the image view with no image.
            imageView.setImageBitmap(bitmap);
        }
    }
}
