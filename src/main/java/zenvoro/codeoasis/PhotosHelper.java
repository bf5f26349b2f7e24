/*
 * Groups the background tasks that move photos between a phone image folder and the user's
 * Facebook account. A scan lists the folder's .jpg files in one RecyclerView. An upload re-encodes
 * the checked files, posts them to /me/photos and deletes each local copy once posted. A listing
 * reads the album named "UnlimitedStorage Photos" and fills a second RecyclerView. A restore
 * writes checked photos back to their old paths, then deletes them from Facebook. The file
 * whatsapp_photos_id.txt is the shared state between these tasks: a JSON object mapping each
 * uploaded photo id to its local path, written by the upload and read by the listing and the
 * restore.
 */
package zenvoro.codeoasis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotosHelper {

    /**
     * Scans the image folder on a background thread and hands each .jpg entry to the UI thread,
     * which appends it to the list shown by the adapter. Entries sit either directly in the folder
     * or one folder level below it.
     */
    public static class GetWhatsappPhotos extends AsyncTask<Void, PhotoObject, Void> {
        Context context;
        ArrayList<PhotoObject> photos;
        RecyclerView whatsappPhotosRecyclerView;
        WhatsappPhotosListAdapter whatsappPhotosListAdapter;
        FragmentManager fragmentManager;
        ImageView savePhotoToFacebook;
        LinearLayout progressBarLayout;
        ImageView selectAllWhatsappPhotosButton;

        public GetWhatsappPhotos (Context context, ArrayList<PhotoObject> photos, RecyclerView whatsappPhotosRecyclerView,
                                  FragmentManager fragmentManager, ImageView savePhotoToFacebook, LinearLayout progressBarLayout,
                                  ImageView selectAllWhatsappPhotosButton) {
            this.context = context;
            this.photos = photos;
            this.whatsappPhotosRecyclerView = whatsappPhotosRecyclerView;
            this.fragmentManager = fragmentManager;
            this.savePhotoToFacebook = savePhotoToFacebook;
            this.progressBarLayout = progressBarLayout;
            this.selectAllWhatsappPhotosButton = selectAllWhatsappPhotosButton;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The adapter is bound to the list created here, not to the one passed to the
            // constructor, so rows appended in onProgressUpdate land in the list the adapter
            // shows. Each run starts from an empty list.
            photos = new ArrayList<>();
            whatsappPhotosListAdapter = new WhatsappPhotosListAdapter(context, photos, fragmentManager, savePhotoToFacebook, progressBarLayout, selectAllWhatsappPhotosButton);
            whatsappPhotosRecyclerView.setHasFixedSize(true);
            whatsappPhotosRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            whatsappPhotosRecyclerView.setAdapter(whatsappPhotosListAdapter);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String filePath;
            // File.listFiles returns null when the path is not a directory or cannot be read,
            // which the check below handles.
            File[] whatsAppPhotos = new File("/sdcard/WhatsApp/Media/WhatsApp Images").listFiles();
            // the folder is missing or unreadable
            if (whatsAppPhotos == null) {
                return null;
            }
            for (int i=0; i < whatsAppPhotos.length; i++) {
                PhotoObject photoObject = new PhotoObject();
                // The file name is what is stored as the upload date.
                photoObject.setUploadDate(whatsAppPhotos[i].getName());

                filePath = "/sdcard/WhatsApp/Media/WhatsApp Images/" + whatsAppPhotos[i].getName();
                photoObject.setUrl(filePath);

                File tempFile = new File(filePath);

                if (tempFile.isFile()) {
                    String fileName = tempFile.getName();
                    // The extension is the text after the last dot. For example "IMG-1.jpg" splits
                    // into "IMG-1" and "jpg". The match is case-sensitive, so "photo.JPG" is not
                    // listed.
                    String [] filenameArray = fileName.split("\\.");
                    String extension = filenameArray[filenameArray.length-1];
                    if (extension.equals("jpg")) {
                        // Only the UI thread touches the list: onProgressUpdate receives this
                        // object and appends it.
                        publishProgress(photoObject);
                    }
                } else {
                    // Any entry that is not a file is treated as a folder, and its children are
                    // listed from it.
                    File[] sentWhatsappPhotos = tempFile.listFiles();
                    // The scan goes only one level down: entries in a subfolder that are
                    // themselves folders fail isFile and are skipped.
                    for (int j = 0; j < sentWhatsappPhotos.length; j++) {
                        PhotoObject sentPhotoObject = new PhotoObject();
                        sentPhotoObject.setUploadDate(sentWhatsappPhotos[j].getName());
                        String sentFilePath = filePath + "/" + sentWhatsappPhotos[j].getName();
                        sentPhotoObject.setUrl(sentFilePath);

                        File sentTempFile = new File(sentFilePath);
                        if (sentTempFile.isFile()) {
                            String sentFileName = sentTempFile.getName();
                            String [] sentFileNameArray = sentFileName.split("\\.");
                            String extension = sentFileNameArray[sentFileNameArray.length-1];
                            if (extension.equals("jpg")) {
                                publishProgress(sentPhotoObject);
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(PhotoObject... values) {
            // Each publishProgress call above passes exactly one object, so only values[0] is
            // read.
            photos.add(values[0]);
            // refresh the list only when the item count contains a 0 digit
            if (String.valueOf(photos.size()).contains("0")){
                // Worked example: sizes 1 to 9 never refresh here, while sizes 10, 20 and 100 to
                // 109 do. Rows added after the last refresh appear when onPostExecute runs.
                whatsappPhotosListAdapter.notifyDataSetChanged();
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // This final refresh shows whatever the throttled refreshes missed. For example, with
            // 23 photos the rows 21 to 23 first appear here.
            whatsappPhotosListAdapter.notifyDataSetChanged();
            super.onPostExecute(aVoid);
        }
    }



    /**
     * Re-encodes each checked photo as PNG and posts it to /me/photos. On success, the returned
     * photo id is recorded against the local path in whatsapp_photos_id.txt, and the local file is
     * deleted.
     */
    public static class UploadPhotoToFacebook extends AsyncTask<Void, Void, Void> {
        /**
         * Maps each uploaded photo id to its local path. It is loaded in onPreExecute, and the
         * whole map is written back to the file after each successful upload.
         */
        JSONObject idsAndPath;
        ArrayList<PhotoObject> checkedPhotos;
        LinearLayout progressBarLayout;
        Context context;
        WhatsappPhotosListAdapter whatsappPhotosListAdapter;
        ArrayList<PhotoObject> photos;
        /**
         * Set in the callbacks, one photo at a time, and used only within the callback that set
         * it.
         */
        File file;
        String photoId;
        // Requests sent and answered, and whether a checked photo was not uploaded. The progress
        // bar hides once doInBackground is done and every request sent is answered.
        int sent, answered;
        /**
         * done turns true in onPostExecute, after the loop has queued every request. failed turns
         * true on a decode failure or an error response.
         */
        boolean done, failed;

        public UploadPhotoToFacebook(ArrayList<PhotoObject> checkedPhotos, LinearLayout progressBarLayout, Context context, WhatsappPhotosListAdapter whatsappPhotosListAdapter, ArrayList<PhotoObject> photos) {
            this.checkedPhotos = checkedPhotos;
            this.progressBarLayout = progressBarLayout;
            this.context = context;
            this.whatsappPhotosListAdapter = whatsappPhotosListAdapter;
            this.photos = photos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Helpers.readIdsFromFile supplies the stored map as text. An empty result starts a
            // new map.
            String photosIds = Helpers.readIdsFromFile(context, "whatsapp_photos_id.txt");
            if (photosIds.isEmpty()){
                idsAndPath = new JSONObject();
            } else {
                try {
                    idsAndPath = new JSONObject(photosIds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Hidden again by finishIfAnswered, once every request is answered.
            progressBarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0 ; i < checkedPhotos.size(); i++) {
                final PhotoObject photoObject = checkedPhotos.get(i);

                // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                // decoded.
                Bitmap bmp = BitmapFactory.decodeFile(photoObject.getUrl());
                // A photo that can't be decoded is not sent, and its file stays.
                if (bmp == null) {
                    failed = true;
                    continue;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 is ignored by Bitmap.compress.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                Bundle bundle = new Bundle();
                bundle.putString("message", "picture caption");
                bundle.putByteArray("myphto", byteArray);
                // The privacy value SELF is passed as a JSON string, as the Graph API expects. The
                // "myphto" key is used as written.
                bundle.putString("privacy", "{\"value\":\"SELF\"}");

                // The counter is raised before the request goes out, so answered can never exceed
                // sent.
                sent++;
                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/photos",
                        bundle,
                        HttpMethod.POST,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                if (response.getError() == null) {
                                    JSONObject jsonObject = response.getJSONObject();

                                    try {
                                        // The Graph API returns the new photo's id under "id".
                                        // That id becomes the key later used to find the local
                                        // path again.
                                        photoId = jsonObject.getString("id");
                                        idsAndPath.put(photoId, photoObject.getUrl());

                                        // The whole map is saved after each success, so ids
                                        // already recorded survive even if a later upload in the
                                        // same run fails.
                                        Helpers.saveIdToFile(context, idsAndPath.toString(),"whatsapp_photos_id.txt");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The file is deleted once its photo is uploaded. The row
                                    // leaves the list only when delete() reports success.
                                    file = new File(photoObject.getUrl());
                                    if (file.delete()) {
                                        photos.remove(photoObject);
                                        whatsappPhotosListAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    failed = true;
                                }
                                // Every callback, success or error, counts as one answer, so
                                // finishIfAnswered can fire only after the last one.
                                answered++;
                                finishIfAnswered();
                            }
                        }
                ).executeAsync();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Example: with three checked photos and one that fails to decode, sent ends at 2 and
            // failed is true. Once both answers arrive and done is true, the bar hides with no
            // toast.
            done = true;
            finishIfAnswered();
        }

        /**
         * Once every request sent is answered, hides the progress bar, with the toast when every
         * checked photo was uploaded.
         */
        void finishIfAnswered() {
            // Whichever comes last, the final callback or onPostExecute, passes this check. With
            // no checked photos, sent and answered are both 0, so onPostExecute hides the bar at
            // once and shows the toast.
            if (done && answered == sent) {
                progressBarLayout.setVisibility(View.GONE);
                if (!failed)
                    Toast.makeText(context, "photos successfully saved", Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * Lists the photos of the "UnlimitedStorage Photos" album whose ids appear in
     * whatsapp_photos_id.txt. doInBackground only queues the albums request and returns. Rows
     * arrive later through nested Graph callbacks and one FromUrlToBitmap task per photo.
     */
    public static class GetAllFacebookPhotos extends AsyncTask<Void, Void, Void> {

        ArrayList<PhotoObject> photos;
        Context context;
        RecyclerView facebookPhotosRecyclerView;
        FacebookPhotosListAdapter facebookPhotosListAdapter;
        FragmentManager fragmentManager;
        ImageView saveToPhoneButton;
        LinearLayout progressBarLayout;
        ImageView selectAllFacebookPhotosButton;

        public GetAllFacebookPhotos(Context context, ArrayList<PhotoObject> photos, RecyclerView facebookPhotosRecyclerView,
                                    FragmentManager fragmentManager, ImageView saveToPhoneButton, LinearLayout progressBarLayout,
                                    ImageView selectAllFacebookPhotosButton) {
            this.photos = photos;
            this.context = context;
            this.facebookPhotosRecyclerView = facebookPhotosRecyclerView;
            this.fragmentManager = fragmentManager;
            this.saveToPhoneButton = saveToPhoneButton;
            this.progressBarLayout = progressBarLayout;
            this.selectAllFacebookPhotosButton = selectAllFacebookPhotosButton;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // As in the scan task, the adapter and the FromUrlToBitmap tasks share this new list,
            // not the constructor argument.
            photos = new ArrayList<>();

            facebookPhotosListAdapter = new FacebookPhotosListAdapter(context, photos, fragmentManager, saveToPhoneButton, progressBarLayout, selectAllFacebookPhotosButton);
            facebookPhotosRecyclerView.setHasFixedSize(true);
            facebookPhotosRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            facebookPhotosRecyclerView.setAdapter(facebookPhotosListAdapter);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The user id comes from MainActivity.sharedPreferences. If it is absent, the default
            // "error" becomes part of the path, as "/error/albums".
            String userId = MainActivity.sharedPreferences.getString("user_id", "error");
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/"+userId+"/albums",
                    null,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            JSONObject jsonObject = response.getJSONObject();
                            // A failed request (no network, say) has no JSON body, and lists nothing.
                            if (jsonObject == null) return;

                            try {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++){
                                    JSONObject singleObj = jsonArray.getJSONObject(i);
                                    // The loop does not stop at the first match, so every album
                                    // with this exact name is listed.
                                    if (singleObj.get("name").equals("UnlimitedStorage Photos")) {
                                        String albumId = (String) singleObj.get("id");

                                        Bundle bundle = new Bundle();
                                        // "picture" supplies the thumbnail URL shown in the row.
                                        // "source" supplies the full-size URL that the restore
                                        // task downloads.
                                        bundle.putString("fields", "link, picture, source");

                                        new GraphRequest(
                                                AccessToken.getCurrentAccessToken(),
                                                "/" + albumId + "/photos",
                                                bundle,
                                                HttpMethod.GET,
                                                new GraphRequest.Callback() {
                                                    public void onCompleted(GraphResponse response) {
                                                        JSONObject jsonObject = response.getJSONObject();
                                                        if (jsonObject == null) return;

                                                        try {
                                                            JSONArray photoJsonArray = jsonObject.getJSONArray("data");

                                                            // get the photos data from idsPath file. will be used to get path for each photo
                                                            String jsonString = Helpers.readIdsFromFile(context, "whatsapp_photos_id.txt");
                                                            // If the id file is empty, new JSONObject("")
                                                            // throws, and the catch below ends this album's
                                                            // listing with no rows added.
                                                            JSONObject idsAndPath = new JSONObject(jsonString);

                                                            for (int i = 0; i < photoJsonArray.length(); i++){
                                                                JSONObject singleObj = photoJsonArray.getJSONObject(i);
                                                                PhotoObject photoObject = new PhotoObject();

                                                                // get the path and thumbnail of photo
                                                                String photoThumbnail = singleObj.getString("picture");
                                                                String photoSource = singleObj.getString("source");
                                                                String photoId = singleObj.getString("id");
                                                                // A photo with no recorded path is left out, and the
                                                                // listing goes on with the next one.
                                                                if (!idsAndPath.has(photoId)) continue;
                                                                String whatsappPath = idsAndPath.getString(photoId);

                                                                // Each photo gets its own task, which downloads the
                                                                // thumbnail and appends the filled object to the
                                                                // shared list.
                                                                PhotosHelper.FromUrlToBitmap fromUrlToBitmap = new PhotosHelper.FromUrlToBitmap(facebookPhotosListAdapter, photoSource, photoObject, photos, photoThumbnail, photoId, whatsappPath);
                                                                fromUrlToBitmap.execute();
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                        ).executeAsync();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            ).executeAsync();
            return null;
        }
    }

    /**
     * Downloads one thumbnail, fills a PhotoObject with it, the full-size URL, the id and the
     * recorded local path, then appends it to the listing's list and refreshes the adapter.
     */
    public static class FromUrlToBitmap extends AsyncTask<Void, Void, Void> {
        String thumbnailUrl;
        URL imageURL;
        Bitmap bitmap;
        PhotoObject photoObject;
        ArrayList<PhotoObject> photos;
        FacebookPhotosListAdapter facebookPhotosListAdapter;
        String photoSource;
        String photoId;
        String whatsappPath;

        public FromUrlToBitmap(FacebookPhotosListAdapter facebookPhotosListAdapter, String photoSource, PhotoObject photoObject, ArrayList<PhotoObject> photos, String thumbnailUrl, String photoId, String whatsappPath) {
            this.facebookPhotosListAdapter = facebookPhotosListAdapter;
            this.photoSource = photoSource;
            this.photoObject = photoObject;
            this.photos = photos;
            this.thumbnailUrl = thumbnailUrl;
            this.photoId = photoId;
            this.whatsappPath = whatsappPath;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                imageURL = new URL(thumbnailUrl);
                InputStream input = imageURL.openConnection().getInputStream();
                // BitmapFactory.decodeStream returns null for data it cannot decode. The object is
                // still published, with a null thumbnail.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                photoObject.setFacebookPhotoThumbnail(bitmap);
                photoObject.setFacebookBigPhotoUrl(photoSource);
                photoObject.setPhotoId(photoId);
                photoObject.setWhatsappPath(whatsappPath);
                // The photo is appended only after the download succeeded, in onProgressUpdate on
                // the UI thread that reads the list. On IOException it is left out of the list.
                publishProgress();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            photos.add(photoObject);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs whether or not the download succeeded, so each task ends with one refresh.
            facebookPhotosListAdapter.notifyDataSetChanged();
        }
    }



    /**
     * Downloads each checked photo's full-size image and writes it back to its recorded WhatsApp
     * path. Then it removes the photos written back from the id map and from Facebook.
     */
    public static class SavePhotoFromFacebookToWhatsapp extends AsyncTask<Void, Void, Void> {

        FacebookPhotosListAdapter facebookPhotosListAdapter;
        ArrayList<PhotoObject> checkedPhotos;
        Context context;
        ArrayList<PhotoObject> allPhotos;
        LinearLayout progressBar;
        /**
         * Holds only the photos whose file was fully written. Both the id removal and the remote
         * deletion use this list, so a photo that failed to download keeps its id entry and its
         * Facebook copy.
         */
        ArrayList<PhotoObject> savedPhotos = new ArrayList<>();

        public SavePhotoFromFacebookToWhatsapp(FacebookPhotosListAdapter facebookPhotosListAdapter, ArrayList<PhotoObject> checkedPhotos, Context context, ArrayList<PhotoObject> allPhotos, LinearLayout progressBar) {
            this.facebookPhotosListAdapter = facebookPhotosListAdapter;
            this.checkedPhotos = checkedPhotos;
            this.context = context;
            this.allPhotos = allPhotos;
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < checkedPhotos.size(); i++) {
                final PhotoObject photoObject = checkedPhotos.get(i);

                try {
                    // The full-size URL comes from the listing's "source" field.
                    URL url = new URL(photoObject.getFacebookBigPhotoUrl());

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();

                    InputStream input = connection.getInputStream();

                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    input.close();

                    String path = photoObject.getWhatsappPath();

                    File file = new File(path);
                    // FileOutputStream creates the file or truncates an existing one. If the
                    // parent folder is gone it throws, and the photo is skipped by the catch
                    // below.
                    FileOutputStream out = new FileOutputStream(file);
                    // The photo is written as JPEG at quality 100. It was uploaded as PNG, so the
                    // restored file is a re-encoding of the image.
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    out.flush();
                    out.close();
                    // A photo is added only after its stream is flushed and closed without error.
                    savedPhotos.add(photoObject);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // delete the photos data from idsPath file
            String photosIds = Helpers.readIdsFromFile(context, "whatsapp_photos_id.txt");
            try {
                JSONObject jsonIds = new JSONObject(photosIds);
                for (int i = 0; i < savedPhotos.size(); i ++) {
                    jsonIds.remove(savedPhotos.get(i).getPhotoId());
                }
                Helpers.saveIdToFile(context, jsonIds.toString(), "whatsapp_photos_id.txt");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // delete the photos from facebook storage
            PhotosHelper.DeleteFacebookPhoto deleteFacebookPhoto = new PhotosHelper.DeleteFacebookPhoto(savedPhotos, allPhotos, facebookPhotosListAdapter, progressBar);
            deleteFacebookPhoto.execute();
        }
    }



    /**
     * Sends one Graph DELETE per photo id. Every answer, error or not, removes that photo's row
     * from the list and refreshes the adapter.
     */
    public static class DeleteFacebookPhoto extends AsyncTask<Void, Void, Void> {
        ArrayList<PhotoObject> checkedPhotos;
        ArrayList<PhotoObject> allPhotos;
        FacebookPhotosListAdapter facebookPhotosListAdapter;
        LinearLayout progressBar;

        public DeleteFacebookPhoto(ArrayList<PhotoObject> checkedPhotos, ArrayList<PhotoObject> allPhotos, FacebookPhotosListAdapter facebookPhotosListAdapter, LinearLayout progressBar) {
            this.checkedPhotos = checkedPhotos;
            this.allPhotos = allPhotos;
            this.facebookPhotosListAdapter = facebookPhotosListAdapter;
            this.progressBar = progressBar;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < checkedPhotos.size(); i++) {
                final PhotoObject currentPhoto = checkedPhotos.get(i);
                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/" + currentPhoto.getPhotoId(),
                        null,
                        HttpMethod.DELETE,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                allPhotos.remove(currentPhoto);
                                facebookPhotosListAdapter.notifyDataSetChanged();
                            }
                        }
                ).executeAsync();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // This runs once all requests are queued, so the bar can hide before the delete
            // callbacks arrive.
            progressBar.setVisibility(View.GONE);
        }
    }



    /**
     * Deletes the local file of each checked photo. A row leaves the list only when File.delete
     * reports success. The id file is left unchanged.
     */
    public static class DeleteWhatsappPhoto extends AsyncTask<Void, PhotoObject, Void> {
        ArrayList<PhotoObject> checkedPhotos;
        ArrayList<PhotoObject> allPhotos;
        WhatsappPhotosListAdapter whatsappPhotosListAdapter;
        LinearLayout progressBar;

        public DeleteWhatsappPhoto(ArrayList<PhotoObject> checkedPhotos, ArrayList<PhotoObject> allPhotos, WhatsappPhotosListAdapter whatsappPhotosListAdapter, LinearLayout progressBar) {
            this.checkedPhotos = checkedPhotos;
            this.allPhotos = allPhotos;
            this.whatsappPhotosListAdapter = whatsappPhotosListAdapter;
            this.progressBar = progressBar;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < checkedPhotos.size(); i++) {
                PhotoObject currentPhoto = checkedPhotos.get(i);
                File photo = new File(currentPhoto.getUrl());
                if (photo.delete()) {
                    // The photo leaves the list in onProgressUpdate, on the UI thread that reads it.
                    publishProgress(currentPhoto);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(PhotoObject... values) {
            super.onProgressUpdate(values);
            allPhotos.remove(values[0]);
            whatsappPhotosListAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressBar.setVisibility(View.GONE);
        }
    }

}
