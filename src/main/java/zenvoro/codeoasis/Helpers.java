/*
 * Moves videos between the phone's WhatsApp Video folder and the user's Facebook account through
 * the Graph API, and keeps the list adapters in step with each change. A JSON object saved in the
 * private file whatsapp_videos_id.txt maps each uploaded Facebook video id to the local path it
 * came from. UploadVideoToFacebook adds an entry after each successful upload, getFacebookVideos
 * reads the map to give listed videos their path back, and DeleteFacebookVideo and
 * DownloadVideoFromFacebook remove entries from their DELETE callbacks. Every read and write of
 * that file goes through readIdsFromFile and saveIdToFile, which pass the whole map as one JSON
 * string.
 */
package zenvoro.codeoasis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helpers {

    /**
     * Asks the Graph API for the saved user's uploaded videos and fills facebookVideos from the
     * answer. The request runs asynchronously, so this returns at once and the list grows later
     * inside the callback, with one notifyDataSetChanged per video; thumbnails arrive later still,
     * from one DownloadImageTask each.
     */
    public static void getFacebookVideos(final FacebookVideosListAdapter facebookVideosListAdapter, final ArrayList<VideoObject> facebookVideos, final Context context){

        // If no user id was saved, the literal "error" becomes the path segment, giving
        // "/error/videos/uploaded".
        String userId = MainActivity.sharedPreferences.getString("user_id", "error");
        String endPoint = "/"+userId+"/videos/uploaded";
        Bundle parameters = new Bundle();
        // Only these fields come back; picture is a URL that is decoded as an image further down.
        parameters.putString("fields", "id,source,updated_time, picture");
        GraphRequest uploadedVideosRequest = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                endPoint,
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        JSONObject jsonObject = response.getJSONObject();
                        // A failed request (no network, say) has no JSON body, and lists nothing.
                        if (jsonObject == null) return;
                        try {
                            // getJSONArray throws if the answer has no data array, and the catch
                            // below then ends the whole listing.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i=0; i<jsonArray.length(); i++){
                                VideoObject videoObject = new VideoObject();
                                JSONObject singleObj = jsonArray.getJSONObject(i);
                                // opt returns null for a missing key, so a video without
                                // updated_time, source or picture is still listed, just without
                                // that value.
                                if (singleObj.opt("updated_time") != null){
                                    String videoUploadDate = (String) singleObj.get("updated_time");
                                    videoObject.setUploadDate(videoUploadDate);
                                }
                                if (singleObj.opt("source") != null){
                                    String videoSource = (String) singleObj.get("source");
                                    videoObject.setUrl(videoSource);
                                }
                                if (singleObj.opt("picture") != null){
                                    String videoPic = singleObj.getString("picture");
                                    // The thumbnail loads off the main thread and is set on this
                                    // videoObject after the entry is already in the list.
                                    new DownloadImageTask(facebookVideos, videoObject, facebookVideosListAdapter)
                                            .execute(videoPic);
                                }

                                // getString throws when id is absent, which stops the loop at this
                                // video and leaves the earlier ones listed.
                                String videoId = singleObj.getString("id");
                                videoObject.setVideoFacebookId(videoId);
                                facebookVideos.add(videoObject);
                                facebookVideosListAdapter.notifyDataSetChanged();

                                JSONObject whatsappIdsAndPath;
                                // The map file is read again for each video; when there is no file
                                // yet, an empty map is used.
                                String jsonStringIds = Helpers.readIdsFromFile(context, "whatsapp_videos_id.txt");
                                if (jsonStringIds.isEmpty()){
                                    whatsappIdsAndPath = new JSONObject();
                                } else {
                                    whatsappIdsAndPath = new JSONObject(jsonStringIds);
                                }

                                ArrayList<String> whatsappIds = new ArrayList<>();
                                Iterator<String> iterator = whatsappIdsAndPath.keys();
                                while(iterator.hasNext()){
                                    String key = iterator.next();
                                    whatsappIds.add(key);
                                }

                                // A key equal to this video's id means it was uploaded from this
                                // device, so the recorded local path is attached to its entry.
                                for (int j=0; j<whatsappIds.size(); j++){
                                    if (whatsappIds.get(j).equals(videoId)){
                                        String whatsappPath = (String) whatsappIdsAndPath.get(videoId);
                                        videoObject.setVideoPath(whatsappPath);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        // Returns at once; the callback above runs when the response arrives.
        uploadedVideosRequest.executeAsync();

    }

    /**
     * Replaces the whole file with data, since MODE_PRIVATE opens it for overwrite rather than
     * append; each caller shown passes the complete map as a string. A failed write is only logged
     * and the caller is not told.
     */
    public static void saveIdToFile(Context context, String data, String fileName){

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Returns the file's text with line breaks removed, because readLine drops them and the lines
     * are appended with nothing between; a map saved on one line comes back unchanged. A missing
     * or unreadable file is logged and yields an empty string, which getFacebookVideos and
     * UploadVideoToFacebook treat as an empty map.
     */
    public static String readIdsFromFile(Context context, String fileName){
        String ids = "";
        try {
            InputStream inputStream = context.openFileInput(fileName);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ids = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("Exception", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("Exception", "Can not read file: " + e.toString());
        }

        return ids;
    }

    /**
     * Collects .mp4 files directly in the WhatsApp Video folder, plus one level below it: the
     * children of a non-file entry are listed from that folder. The file name doubles as the date
     * label.
     */
    public static ArrayList<VideoObject> getWhatsappVideos(){

        ArrayList<VideoObject> videos = new ArrayList<>();

        File fileWhatsApp = new File("/sdcard/WhatsApp/Media/WhatsApp Video");
        // listFiles() returns null when the folder is absent or unreadable, and no video is listed.
        File[] whatsAppVideos = fileWhatsApp.listFiles();
        if (whatsAppVideos == null) {
            return videos;
        }
        for(int i=0; i<whatsAppVideos.length; i++){

            VideoObject videoObject = new VideoObject();
            videoObject.setUploadDate(whatsAppVideos[i].getName());

            // The path is rebuilt from the folder string, and the same string becomes the entry's
            // URL, which uploads later open as a File.
            String filePath = "/sdcard/WhatsApp/Media/WhatsApp Video/" + whatsAppVideos[i].getName();
            videoObject.setUrl(filePath);
            File tempFile = new File(filePath);
            if (tempFile.isFile()) {
                String fileName = tempFile.getName();
                // Splits on literal dots and keeps the last part: "VID-1.mp4" gives "mp4" and is
                // kept, while a name with no dot such as "clip" gives "clip" and is skipped. The
                // match is case-sensitive, so "MP4" is skipped too.
                String[] filenameArray = fileName.split("\\.");
                String extension = filenameArray[filenameArray.length - 1];
                if (extension.equals("mp4")){
                    videos.add(videoObject);
                }
            } else {
                // A non-file entry is treated as a subfolder and its own entries are checked, but
                // folders inside it are not entered.
                File[] sentWhatsappVideos = tempFile.listFiles();
                for (int j=0; j<sentWhatsappVideos.length; j++){
                    VideoObject sentVideoObject = new VideoObject();
                    sentVideoObject.setUploadDate(sentWhatsappVideos[j].getName());

                    // Nested paths join the subfolder path and the child name, e.g. ".../WhatsApp
                    // Video/Sub/a.mp4".
                    String sentFilePath = filePath + "/" + sentWhatsappVideos[j].getName();
                    sentVideoObject.setUrl(sentFilePath);
                    File sentTempFile = new File(sentFilePath);
                    if (sentTempFile.isFile()) {
                        String fileName = sentTempFile.getName();
                        String[] filenameArray = fileName.split("\\.");
                        String extension = filenameArray[filenameArray.length - 1];
                        if (extension.equals("mp4")){
                            videos.add(sentVideoObject);
                        }
                    }
                }
            }
        }

        return videos;
    }

    /**
     * Uploads each checked local video to the user's Facebook videos, records the new id with its
     * local path in the map file, and on success deletes the local file and its list entry.
     * onPreExecute loads the map and user id that every callback uses, and onPostExecute together
     * with the callbacks decides when the progress bar hides.
     */
    public static class UploadVideoToFacebook extends AsyncTask<Void, Void, Void>{

        private Context context;
        private LinearLayout progressBarLayout;
        String userId;
        WhatsappVideosListAdapter whatsappVideosListAdapter;
        ArrayList<VideoObject> videos;
        ArrayList<VideoObject> checkedVideos;
        String videoPath;
        String fileName;
        /**
         * The id-to-path map loaded in onPreExecute, updated and written back to the file after
         * each successful upload.
         */
        JSONObject idsAndPath;
        String videoId;
        // Requests sent and answered, and whether a checked video was not uploaded. The progress
        // bar hides once doInBackground is done and every request sent is answered.
        int sent, answered;
        boolean done, failed;

        public UploadVideoToFacebook (Context context, LinearLayout progressBarLayout, WhatsappVideosListAdapter whatsappVideosListAdapter, ArrayList<VideoObject> videos, ArrayList<VideoObject> checkedVideos) {
            this.context = context;
            this.progressBarLayout = progressBarLayout;
            this.whatsappVideosListAdapter = whatsappVideosListAdapter;
            this.videos = videos;
            this.checkedVideos = checkedVideos;

        }

        @Override
        protected void onPreExecute() {
            // Loads the current map so new ids are added to the entries from earlier uploads
            // instead of replacing them.
            String videosIds = Helpers.readIdsFromFile(context, "whatsapp_videos_id.txt");
            if (videosIds.isEmpty()){
                idsAndPath = new JSONObject();
            } else {
                try {
                    idsAndPath = new JSONObject(videosIds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            progressBarLayout.setVisibility(View.VISIBLE);
            // Read on the main thread before doInBackground, so every request in this run uses the
            // same user id.
            userId = MainActivity.sharedPreferences.getString("user_id", "error");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            for (int i=0; i<checkedVideos.size();i++){
                final VideoObject videoObject = checkedVideos.get(i);
                videoPath = videoObject.getUrl();
                final File file = new File (videoPath);
                fileName = file.getName();

                // The whole video is held in memory, in an array sized from the file length.
                byte[] bFile = new byte[(int) file.length()];

                //convert file into array of bytes
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    // readFully fills bFile exactly or throws, so a short read lands in the catch
                    // below.
                    new DataInputStream(fileInputStream).readFully(bFile);
                    fileInputStream.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // A video that can't be read whole is not sent, so no copy of zeros takes the
                    // place of its file.
                    failed = true;
                    continue;
                }

                final Bundle bundle = new Bundle();
                // The bytes go in with the file name as key, e.g. "VID-1.mp4", next to the title,
                // description and privacy text fields.
                bundle.putByteArray(fileName, bFile);
                bundle.putString("title", "Unlimited media storage");
                bundle.putString("description", "Whatsapp Video");
                bundle.putString("privacy", "{\"value\":\"SELF\"}");

                // Each request is started without waiting for it. doInBackground returns once all
                // are queued, so completion is handled by finishIfAnswered, from the callbacks and
                // onPostExecute.
                sent++;
                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/" + userId + "/videos",
                        bundle,
                        HttpMethod.POST,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                // Only an error-free answer records the id and deletes the file;
                                // an error just marks the run failed, and the local file stays.
                                if(response.getError() == null) {
                                    JSONObject jsonObject = response.getJSONObject();
                                    try {
                                        // The new id maps to the URL the file was read from, and
                                        // the whole map is saved so the file matches memory after
                                        // every answer.
                                        videoId = jsonObject.getString("id");
                                        idsAndPath.put(videoId, videoObject.getUrl());
                                        Helpers.saveIdToFile(context, idsAndPath.toString(), "whatsapp_videos_id.txt");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The list entry is removed only if the local file was really
                                    // deleted, so a file that could not be deleted stays listed.
                                    if (file.delete()){
                                        videos.remove(videoObject);
                                        whatsappVideosListAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    failed = true;
                                }
                                // Counted for errors too, so the progress bar still hides when
                                // some uploads fail.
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
            // done keeps the bar up until every request is queued, since an early answer could
            // otherwise make answered equal sent while more uploads are still to come.
            done = true;
            finishIfAnswered();
        }

        /**
         * Once every request sent is answered, hides the progress bar, with the toast when every
         * checked video was uploaded.
         */
        void finishIfAnswered() {
            // Example: with three checked videos and one unreadable, sent is 2 and failed is true;
            // the bar hides after onPostExecute and both answers, in any order, and no toast
            // shows.
            if (done && answered == sent) {
                progressBarLayout.setVisibility(View.GONE);
                if (!failed)
                    Toast.makeText(context, "video successfully uploaded", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a DELETE for each checked video. Each callback of a deleted video removes that id from
     * the map file.
     */
    public static class DeleteFacebookVideo extends AsyncTask<Void, Void, Void>{

        Context context;
        FacebookVideosListAdapter facebookVideosListAdapter;
        ArrayList<VideoObject> checkedVideos;
        ArrayList<VideoObject> videos;
        FragmentManager fragmentManager;
        LinearLayout progressLayout;

        public DeleteFacebookVideo(Context context, FacebookVideosListAdapter facebookVideosListAdapter,
                                   ArrayList<VideoObject> checkedVideos, ArrayList<VideoObject> videos,
                                   FragmentManager fragmentManager, LinearLayout progressLayout){
            this.context = context;
            this.facebookVideosListAdapter = facebookVideosListAdapter;
            this.checkedVideos = checkedVideos;
            this.videos = videos;
            this.fragmentManager = fragmentManager;
            this.progressLayout = progressLayout;
        }
        @Override
        protected Void doInBackground(Void... params) {

            // Each DELETE targets the stored Facebook id of a checked video and is queued without
            // waiting for the previous one.
            for (int i=0; i<checkedVideos.size(); i++){

                final VideoObject videoObject = checkedVideos.get(i);
                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/"+videoObject.getVideoFacebookId(),
                        null,
                        HttpMethod.DELETE,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                // A video that was not deleted keeps its recorded path.
                                if (response.getError() != null) return;
                                // The file is read again in each callback, so ids removed by
                                // earlier callbacks stay removed.
                                String idsAndPath = Helpers.readIdsFromFile(context, "whatsapp_videos_id.txt");
                                try {
                                    // Text that is not a JSON object throws here, and the file is
                                    // left as it was.
                                    JSONObject idsAndPathJson = new JSONObject(idsAndPath);
                                    idsAndPathJson.remove(videoObject.getVideoFacebookId());
                                    Helpers.saveIdToFile(context, idsAndPathJson.toString(), "whatsapp_videos_id.txt");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                ).executeAsync();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Hides the progress layout and opens the delete dialog 2000 ms later, a fixed delay
            // that does not wait for the DELETE answers.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.GONE);
                    DeleteNotificationDialog deleteNotificationDialog = new DeleteNotificationDialog();
                    deleteNotificationDialog.setup(context, videos, facebookVideosListAdapter);
                    deleteNotificationDialog.show(fragmentManager, "delete_notification_dialog");
                }
            }, 2000);
        }
    }

    /**
     * Downloads a video URL to path on the device, then lists the saved file among local videos,
     * removes the Facebook entry and deletes that video on Facebook. doInBackground returns null
     * on success or an error text, which onPostExecute shows in a toast.
     */
    public static class DownloadVideoFromFacebook extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        private ProgressDialog mProgressDialog;
        private String path;
        private String videoId;
        private WhatsappVideosListAdapter whatsappVideosListAdapter;
        private ArrayList<VideoObject> whatsAppVideos;
        private FacebookVideosListAdapter facebookVideosListAdapter;
        private ArrayList<VideoObject> facebookVideos;
        private VideoObject facebookVideoObject;

        public DownloadVideoFromFacebook(Context context,
                                         ProgressDialog mProgressDialog,
                                         String path,
                                         String videoId,
                                         WhatsappVideosListAdapter whatsappVideosListAdapter,
                                         ArrayList<VideoObject> whatsAppVideos,
                                         FacebookVideosListAdapter facebookVideosListAdapter,
                                         ArrayList<VideoObject> facebookVideos,
                                         VideoObject facebookVideoObject){
            this.context = context;
            this.mProgressDialog = mProgressDialog;
            this.path = path;
            this.videoId = videoId;
            this.whatsappVideosListAdapter = whatsappVideosListAdapter;
            this.whatsAppVideos = whatsAppVideos;
            this.facebookVideosListAdapter = facebookVideosListAdapter;
            this.facebookVideos = facebookVideos;
            this.facebookVideoObject = facebookVideoObject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // A partial wake lock keeps the CPU running with the screen off; onPostExecute
            // releases it on success and on error.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            // Progress is published as a percentage, so the maximum is fixed at 100.
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            mProgressDialog.dismiss();
            if (result != null)
                Toast.makeText(context, "Download error: "+result, Toast.LENGTH_LONG).show();
            else {

                VideoObject videoObject = new VideoObject();
                // The new entry's URL, path and label all come from the saved file, matching how
                // getWhatsappVideos labels files by name.
                File videoFile = new File(path);
                videoObject.setUrl(path);
                videoObject.setVideoPath(path);
                videoObject.setUploadDate(videoFile.getName());
                whatsAppVideos.add(videoObject);
                whatsappVideosListAdapter.notifyDataSetChanged();

                // The Facebook entry leaves the list before the DELETE is sent, so it is gone from
                // view whatever the DELETE answer.
                facebookVideos.remove(facebookVideoObject);
                facebookVideosListAdapter.notifyDataSetChanged();

                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/" + videoId,
                        null,
                        HttpMethod.DELETE,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                // Runs for any DELETE answer, dropping the id from the map and
                                // then showing the toast.
                                String idsAndPath = Helpers.readIdsFromFile(context, "whatsapp_videos_id.txt");
                                try {
                                    JSONObject idsAndPathJson = new JSONObject(idsAndPath);
                                    idsAndPathJson.remove(videoId);
                                    Helpers.saveIdToFile(context, idsAndPathJson.toString(), "whatsapp_videos_id.txt");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
                            }
                        }
                ).executeAsync();
            }
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // Opening path with FileOutputStream replaces any file already there.
                output = new FileOutputStream(path);

                // Copies in chunks of up to 4096 bytes.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        // A cancelled task stops reading and returns null, and finally still
                        // closes the output and the connection.
                        input.close();
                        return null;
                    }
                    // Example: with fileLength 8192, after one full chunk total is 4096 and the
                    // progress is 4096 * 100 / 8192 = 50. total is a long, so total * 100 does not
                    // overflow for files over about 21 MB.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);


                }
            } catch (Exception e) {
                // Any failure, such as a bad URL or a write error, is returned as text and shown
                // as the download error.
                return e.toString();
            } finally {
                // Streams close and the connection disconnects on every exit, including the early
                // returns above.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }
    }

    /**
     * Fetches one image for a listed Facebook video and stores a 100 by 100 copy on that entry.
     */
    public static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        VideoObject videoObject;
        FacebookVideosListAdapter adapter;
        ArrayList<VideoObject> facebookVideos;

        public DownloadImageTask (ArrayList<VideoObject> facebookVideos, VideoObject videoObject, FacebookVideosListAdapter adapter) {
            this.videoObject = videoObject;
            this.adapter = adapter;
            this.facebookVideos = facebookVideos;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                // decodeStream returns null when the bytes are not an image, and onPostExecute
                // then sets no thumbnail.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // the download may have failed and left no bitmap
            if (result != null) {
                // Scaled to exactly 100 by 100 without filtering, so the aspect ratio is not kept.
                videoObject.setThumbnail(Bitmap.createScaledBitmap(result, 100, 100, false));
            }
            // The adapter is notified even when no bitmap was decoded.
            adapter.notifyDataSetChanged();
        }
    }

}
