/*
 * Drives the video screen end to end. Tests put files under the WhatsApp video folder and videos
 * on the test Graph server, log in, may write whatsapp_videos_id.txt, and open the screen from the
 * media menu. Rows are checked through their checkboxes, and work starts through buttons or the
 * delete and refresh menu items. Results are checked on disk, on the server, in the ids file and
 * in the screen's videos and facebookVideos lists. Graph requests run on AppTestBase's executor,
 * so a test that expects no visible change waits with idleUntilAnswered rather than on a
 * condition.
 */
package zenvoro.codeoasis;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.FacebookSignIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video screen, run from the media menu against the Graph stand-in. */
public class VideoJobsTest extends AppTestBase {

    /**
     * Root of the WhatsApp videos the tests put; subfolders such as Sent are scanned too.
     */
    static final String VIDEOS = "/sdcard/WhatsApp/Media/WhatsApp Video/";

    /**
     * Read again after every rotate(), since the restored activity holds a new fragment.
     */
    VideoManagerFragment screen;

    /** Logs in, opens the video screen and waits for the Facebook list to hold that many videos. */
    VideoManagerFragment open(int facebookVideos) {
        logIn();
        click(R.id.videos_button);
        screen = (VideoManagerFragment) shown();
        // When facebookVideos is 0, this wait can end before any Graph answer has arrived.
        FacebookSignIn.idleUntil(() -> screen.facebookVideos.size() == facebookVideos);
        return screen;
    }

    /**
     * position is an adapter position; row() lays the list out so the holder exists before the
     * click.
     */
    void check(RecyclerView list, int position, int checkBox) {
        row(list, position).findViewById(checkBox).performClick();
    }

    /**
     * The listing order isn't asserted, so rows are found by path, and an unlisted path fails the
     * test with that path in the message.
     */
    int whatsappPosition(String path) {
        for (int i = 0; i < screen.videos.size(); i++) {
            if (screen.videos.get(i).getUrl().equals(path)) return i;
        }
        throw new AssertionError("not listed: " + path);
    }

    Set<String> whatsappPaths() {
        Set<String> paths = new HashSet<>();
        for (VideoObject video : screen.videos) paths.add(video.getUrl());
        return paths;
    }

    /**
     * The ids file is one JSON object from Facebook video id to the phone path the video came
     * from.
     */
    JSONObject idsFile() throws Exception {
        return new JSONObject(Helpers.readIdsFromFile(activity, "whatsapp_videos_id.txt"));
    }

    AlertDialog dialog(String tag) {
        // The looper runs first so the dialog fragment's pending transaction has committed and its
        // dialog exists before the tag lookup.
        FacebookSignIn.idle();
        return (AlertDialog) ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Runs the main looper, its clock moving on, until the dialog of that tag shows. */
    void idleUntilShown(String tag) {
        FacebookSignIn.idleUntil(() -> {
            // Each round moves the main looper's clock 500 ms forward, so messages posted with a
            // delay become due.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
        });
    }

    @Test
    public void listsShowWhatsappMp4FilesAndTheUploadedFacebookVideos() throws Exception {
        // Only .mp4 files are expected in the list: notes.txt and the .3gp are left out, while the
        // mp4 in Sent is included.
        put(VIDEOS + "a.mp4", "a".getBytes());
        put(VIDEOS + "notes.txt", "n".getBytes());
        put(VIDEOS + "Sent/b.mp4", "b".getBytes());
        put(VIDEOS + "Sent/c.3gp", "c".getBytes());
        // Added with null bytes; the first Facebook row stands for this video in the tap below.
        server.addVideo(null);
        server.addVideo("f".getBytes());
        open(2);

        assertEquals(new HashSet<>(Arrays.asList(VIDEOS + "a.mp4", VIDEOS + "Sent/b.mp4")), whatsappPaths());
        // Thumbnails load after the list does, so the first row's image is awaited.
        FacebookSignIn.idleUntil(() -> screen.facebookVideos.get(0).getThumbnail() != null);
        String date = ((TextView) row(screen.facebookRecyclerView, 0).findViewById(R.id.item_video_text)).getText().toString();
        // The row text must match this pattern: the date, 'T', the time, then '+ '.
        assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\+ "));
        assertNotNull(((android.widget.ImageView) row(screen.facebookRecyclerView, 0).findViewById(R.id.facebook_video_image)).getDrawable());
        // The first video is still processed by Facebook: it has no source to play yet.
        row(screen.facebookRecyclerView, 0).findViewById(R.id.facebook_video_image).performClick();
        FacebookSignIn.idle();
        assertNull(((VideoDialog) activity.getSupportFragmentManager().findFragmentByTag("videodialog")).urlVideo);
    }

    @Test
    public void saveToFacebookUploadsTheCheckedVideosAndRemovesThemFromThePhone() throws Exception {
        put(VIDEOS + "a.mp4", "video a".getBytes());
        put(VIDEOS + "b.mp4", "video b".getBytes());
        put(VIDEOS + "c.mp4", "video c".getBytes());
        open(0);
        check(screen.whatsappRecyclerView, whatsappPosition(VIDEOS + "a.mp4"), R.id.whatsapp_video_item_checkbox);
        check(screen.whatsappRecyclerView, whatsappPosition(VIDEOS + "b.mp4"), R.id.whatsapp_video_item_checkbox);
        click(R.id.save_to_facebook_button);
        // The success toast marks the end of the uploads.
        FacebookSignIn.idleUntil(() -> "video successfully uploaded".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(2, server.videoIds().size());
        JSONObject ids = idsFile();
        assertEquals(2, ids.length());
        for (String id : server.videoIds()) {
            String path = ids.getString(id);
            // For a path ending in a.mp4, charAt(length - 5) is 'a' because '.mp4' takes the last
            // four characters, so each upload must carry its own file's bytes, here "video a".
            assertEquals("video " + path.charAt(path.length() - 5), new String(server.bytes(id)));
            assertFalse(new File(path).exists());
        }
        assertEquals(new HashSet<>(Arrays.asList(VIDEOS + "c.mp4")), whatsappPaths());
        // Once the uploads end, the progress bar is hidden.
        assertEquals(View.GONE, screen.progressBarLayout.getVisibility());
    }

    @Test
    public void saveToPhoneBringsTheCheckedVideosBackToTheirPaths() throws Exception {
        put(VIDEOS + "keep.mp4", "k".getBytes());
        // Only recorded gets an entry in the ids file below; the other two videos have none.
        String recorded = server.addVideo("recorded".getBytes());
        // A video without a record is expected back at /sdcard/unlimited_storage_<id>.mp4.
        String unrecorded = "/sdcard/unlimited_storage_" + server.addVideo("unrecorded".getBytes()) + ".mp4";
        String another = "/sdcard/unlimited_storage_" + server.addVideo("another".getBytes()) + ".mp4";
        // Registered so the downloaded copies are deleted after the test.
        created.add(new File(unrecorded));
        created.add(new File(another));
        logIn();
        // Written after login, which sets activity, and before the screen opens, so the screen
        // reads the record.
        Helpers.saveIdToFile(activity, new JSONObject().put(recorded, VIDEOS + "back.mp4").toString(), "whatsapp_videos_id.txt");
        click(R.id.videos_button);
        screen = (VideoManagerFragment) shown();
        FacebookSignIn.idleUntil(() -> screen.facebookVideos.size() == 3);
        for (int i = 0; i < 3; i++) check(screen.facebookRecyclerView, i, R.id.facebook_video_item_checkbox);
        click(R.id.save_to_phone_button);
        // Each saved video is deleted on the server and leaves the Facebook list, and then the
        // "File downloaded" toast is awaited.
        FacebookSignIn.idleUntil(() -> server.videoIds().isEmpty() && screen.facebookVideos.isEmpty());
        FacebookSignIn.idleUntil(() -> "File downloaded".equals(ShadowToast.getTextOfLatestToast()));

        assertArrayEquals("recorded".getBytes(), Files.readAllBytes(new File(VIDEOS + "back.mp4").toPath()));
        assertArrayEquals("unrecorded".getBytes(), Files.readAllBytes(new File(unrecorded).toPath()));
        assertArrayEquals("another".getBytes(), Files.readAllBytes(new File(another).toPath()));
        // back.mp4 exists only now, and registering it removes it after the test.
        created.add(new File(VIDEOS + "back.mp4"));
        // Downloaded files join the WhatsApp list, including the two outside the WhatsApp folder.
        assertEquals(new HashSet<>(Arrays.asList(VIDEOS + "keep.mp4", VIDEOS + "back.mp4", unrecorded, another)), whatsappPaths());
        // The used record is dropped, leaving an empty object.
        assertEquals(0, idsFile().length());
    }

    @Test
    public void selectAllChecksEveryRowInEachOfTheFourLists() throws Exception {
        put(VIDEOS + "a.mp4", "a".getBytes());
        put(VIDEOS + "b.mp4", "b".getBytes());
        put(PhotoJobsTest.IMAGES + "a.jpg", PhotoJobsTest.jpeg());
        put(PhotoJobsTest.IMAGES + "b.jpg", PhotoJobsTest.jpeg());
        server.addVideo("f".getBytes());
        server.addVideo("g".getBytes());
        String photo = server.addPhoto("UnlimitedStorage Photos", PhotoJobsTest.jpeg());
        String another = server.addPhoto("UnlimitedStorage Photos", PhotoJobsTest.jpeg());
        open(2);
        // The photo records go in before the photo screen opens, and both recorded photos are then
        // expected in its Facebook list.
        Helpers.saveIdToFile(activity, new JSONObject().put(photo, PhotoJobsTest.IMAGES + "c.jpg").put(another, PhotoJobsTest.IMAGES + "d.jpg").toString(), "whatsapp_photos_id.txt");
        // One row in each list is checked first, so a toggle would give [false, true] or [true,
        // false]; getting [true, true] shows that select-all sets every row.
        check(screen.whatsappRecyclerView, 0, R.id.whatsapp_video_item_checkbox);
        check(screen.facebookRecyclerView, 1, R.id.facebook_video_item_checkbox);
        click(R.id.select_all_whatsapp_videos);
        click(R.id.select_all_facebook_videos);
        assertEquals(Arrays.asList(true, true), checks(new ArrayList<Object>(screen.videos)));
        assertEquals(Arrays.asList(true, true), checks(new ArrayList<Object>(screen.facebookVideos)));

        // Goes back to the media menu, which means the video screen was on the back stack.
        activity.getSupportFragmentManager().popBackStackImmediate();
        click(R.id.photo_button_media);
        PhotoManagerFragment photos = (PhotoManagerFragment) shown();
        FacebookSignIn.idleUntil(() -> photos.getWhatsappPhotos.getStatus() == android.os.AsyncTask.Status.FINISHED);
        ArrayList<PhotoObject> whatsappPhotos = photos.getWhatsappPhotos.whatsappPhotosListAdapter.photos;
        // The same pre-check is done for the photo lists.
        check(photos.whatsappPhotosRecyclerView, 1, R.id.whatsapp_video_item_checkbox);
        click(R.id.select_all_whatsapp_photos);
        assertEquals(Arrays.asList(true, true), checks(new ArrayList<Object>(whatsappPhotos)));
        // Facebook photos load asynchronously, so the count is awaited before a row is clicked.
        FacebookSignIn.idleUntil(() -> photos.getAllFacebookPhotos.facebookPhotosListAdapter.photos.size() == 2);
        row(photos.facebookPhotosRecyclerView, 0).findViewById(R.id.facebook_video_item_checkbox).performClick();
        click(R.id.select_all_facebook_photos);
        assertEquals(Arrays.asList(true, true), checks(new ArrayList<Object>(photos.getAllFacebookPhotos.facebookPhotosListAdapter.photos)));
    }

    /**
     * Reads each item's checkbox state; an item that is not a VideoObject is cast to PhotoObject,
     * and any other type fails that cast.
     */
    static List<Boolean> checks(List<Object> items) {
        List<Boolean> checks = new ArrayList<>();
        for (Object item : items) {
            checks.add(item instanceof VideoObject ? ((VideoObject) item).isCheckBox() : ((PhotoObject) item).isCheckBox());
        }
        return checks;
    }

    @Test
    public void tappingAPicturePlaysThatVideo() throws Exception {
        put(VIDEOS + "a.mp4", "a".getBytes());
        String id = server.addVideo("f".getBytes());
        open(1);
        // A WhatsApp row plays the local file.
        row(screen.whatsappRecyclerView, 0).findViewById(R.id.whatsapp_image_item).performClick();
        FacebookSignIn.idle();
        assertEquals(VIDEOS + "a.mp4", ((VideoDialog) activity.getSupportFragmentManager().findFragmentByTag("videodialog")).urlVideo);
        ((VideoDialog) activity.getSupportFragmentManager().findFragmentByTag("videodialog")).dismiss();

        // A Facebook row plays the file URL that the server gives for that id.
        row(screen.facebookRecyclerView, 0).findViewById(R.id.facebook_video_image).performClick();
        FacebookSignIn.idle();
        VideoDialog dialog = (VideoDialog) activity.getSupportFragmentManager().findFragmentByTag("videodialog");
        assertTrue(dialog.urlVideo, dialog.urlVideo.endsWith("/file/" + id));
        // videoView is set, so the dialog built its player view.
        assertNotNull(dialog.videoView);
    }

    @Test
    public void deleteAsksThenDeletesCheckedWhatsappFilesAndFacebookVideos() throws Exception {
        put(VIDEOS + "a.mp4", "a".getBytes());
        put(VIDEOS + "b.mp4", "b".getBytes());
        String first = server.addVideo("f".getBytes());
        String second = server.addVideo("g".getBytes());
        String kept = server.addVideo("h".getBytes());
        logIn();
        // Only first and kept have records; second has none.
        Helpers.saveIdToFile(activity, new JSONObject().put(first, VIDEOS + "f.mp4").put(kept, VIDEOS + "h.mp4").toString(), "whatsapp_videos_id.txt");
        click(R.id.videos_button);
        screen = (VideoManagerFragment) shown();
        FacebookSignIn.idleUntil(() -> screen.facebookVideos.size() == 3);

        check(screen.whatsappRecyclerView, whatsappPosition(VIDEOS + "a.mp4"), R.id.whatsapp_video_item_checkbox);
        // With one row checked, the question's title is singular.
        shadowOf(activity).clickMenuItem(R.id.delete);
        AlertDialog ask = dialog("delete_video_dialog");
        assertEquals("Are you sure you want to delete this video ?", ((TextView) ask.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button cancels, so the file and the list stay as they were.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        FacebookSignIn.idle();
        assertTrue(new File(VIDEOS + "a.mp4").exists());
        assertEquals(2, screen.videos.size());

        shadowOf(activity).clickMenuItem(R.id.delete);
        // The positive button deletes the local file, and no notification dialog is awaited for
        // it.
        dialog("delete_video_dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FacebookSignIn.idle();
        assertFalse(new File(VIDEOS + "a.mp4").exists());
        assertEquals(new HashSet<>(Arrays.asList(VIDEOS + "b.mp4")), whatsappPaths());

        // Checks first and second and leaves kept unchecked, without assuming the list order.
        for (int i = 0; i < 3; i++) {
            if (!screen.facebookVideos.get(i).getVideoFacebookId().equals(kept)) check(screen.facebookRecyclerView, i, R.id.facebook_video_item_checkbox);
        }
        shadowOf(activity).clickMenuItem(R.id.delete);
        ask = dialog("delete_video_dialog");
        // With two rows checked, the title is plural.
        assertEquals("Are you sure you want to delete this videos ?", ((TextView) ask.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FacebookSignIn.idleUntil(() -> server.videoIds().size() == 1);
        // The notification dialog may be posted with a delay, so the clock is moved on until it
        // shows.
        idleUntilShown("delete_notification_dialog");
        assertEquals(Arrays.asList(kept), server.videoIds());
        // The record of first is removed along with its video, while kept's record stays.
        assertEquals(Arrays.asList(kept), keys(idsFile()));
        // OK on the notification reloads the Facebook list, which then holds only kept.
        dialog("delete_notification_dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FacebookSignIn.idleUntil(() -> screen.facebookVideos.size() == 1);
        assertEquals(kept, screen.facebookVideos.get(0).getVideoFacebookId());
    }

    /**
     * Collects a JSON object's keys in iteration order; the tests compare the result with a one-id
     * list.
     */
    static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
    }

    @Test
    public void refreshReloadsTheFacebookListInPlace() throws Exception {
        put(VIDEOS + "a.mp4", "a".getBytes());
        server.addVideo("f".getBytes());
        open(1);
        // The list object held before the refresh.
        ArrayList<VideoObject> list = screen.facebookVideos;
        String added = server.addVideo("g".getBytes());
        shadowOf(activity).clickMenuItem(R.id.refresh);
        FacebookSignIn.idleUntil(() -> list.size() == 2);
        assertEquals(added, list.get(1).getVideoFacebookId());
        // The adapter still holds that same object, so refresh reloads the list in place instead
        // of swapping it.
        assertTrue(screen.facebookVideosListAdapter.videos == list);
    }

    @Test
    public void uploadsThatAreRefusedOrHaveNothingCheckedChangeNothing() throws Exception {
        // A zero-byte file to upload.
        put(VIDEOS + "empty.mp4", new byte[0]);
        open(0);
        // With nothing checked, the button leaves the progress bar hidden.
        click(R.id.save_to_facebook_button);
        FacebookSignIn.idle();
        assertEquals(View.GONE, screen.progressBarLayout.getVisibility());

        check(screen.whatsappRecyclerView, 0, R.id.whatsapp_video_item_checkbox);
        // Counts the Graph tasks sent so far, so the wait below covers the upload request this
        // click sends.
        long sent = graphRequests.getTaskCount();
        click(R.id.save_to_facebook_button);
        idleUntilAnswered(sent);
        FacebookSignIn.idleUntil(() -> screen.progressBarLayout.getVisibility() == View.GONE);
        // The empty upload is refused: nothing is stored, the file stays, the list is unchanged
        // and no toast shows.
        assertTrue(server.videoIds().isEmpty());
        assertTrue(new File(VIDEOS + "empty.mp4").exists());
        assertEquals(1, screen.videos.size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedDownloadIsToldAndChangesNoList() throws Exception {
        put(VIDEOS + "a.mp4", "a".getBytes());
        String id = server.addVideo("f".getBytes());
        open(1);
        // Removing the video on the server makes its download fail with HTTP 404.
        server.delete(id);
        check(screen.facebookRecyclerView, 0, R.id.facebook_video_item_checkbox);
        click(R.id.save_to_phone_button);
        FacebookSignIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Download error: Server returned HTTP 404"));
        // After the failed download, neither list changes.
        assertEquals(1, screen.facebookVideos.size());
        assertEquals(1, screen.videos.size());
    }

    @Test
    public void aFileThatCannotBeDeletedStaysListed() throws Exception {
        File file = put(VIDEOS + "gone.mp4", "a".getBytes());
        open(0);
        check(screen.whatsappRecyclerView, 0, R.id.whatsapp_video_item_checkbox);
        // The file vanishes after being checked, so deleting it from disk fails and its row is
        // expected to stay.
        file.delete();
        shadowOf(activity).clickMenuItem(R.id.delete);
        dialog("delete_video_dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FacebookSignIn.idle();
        assertEquals(1, screen.videos.size());
    }

    @Test
    public void cancellingTheDownloadDialogStopsEveryDownloadOfThatSave() throws Exception {
        put(VIDEOS + "keep.mp4", "k".getBytes());
        for (String id : Arrays.asList(server.addVideo("f".getBytes()), server.addVideo("g".getBytes()))) {
            created.add(new File("/sdcard/unlimited_storage_" + id + ".mp4"));
        }
        open(2);
        check(screen.facebookRecyclerView, 0, R.id.facebook_video_item_checkbox);
        check(screen.facebookRecyclerView, 1, R.id.facebook_video_item_checkbox);
        // The downloads wait until the dialog is cancelled.
        List<Runnable> downloads = new ArrayList<>();
        // Tasks started by the save are collected instead of run, so the dialog can be cancelled
        // before any download starts.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        click(R.id.save_to_phone_button);
        // Restored before idling, so later tasks run on the normal executor.
        ShadowPausedAsyncTask.overrideExecutor(null);
        ShadowDialog.getLatestDialog().cancel();
        FacebookSignIn.idle();
        // The downloads run only after the cancel, and the assertions show that none of them
        // changed a list or deleted a server video.
        downloads.forEach(Runnable::run);
        FacebookSignIn.idle();
        assertEquals(2, screen.facebookVideos.size());
        assertEquals(1, screen.videos.size());
        assertEquals(2, server.videoIds().size());
    }

    @Test
    public void aRotationClosesTheOpenDialogAndTheVideoScreenStillOpensOne() throws Exception {
        put(VIDEOS + "a.mp4", "a".getBytes());
        server.addVideo("f".getBytes());
        open(1);
        row(screen.whatsappRecyclerView, 0).findViewById(R.id.whatsapp_image_item).performClick();
        rotate();
        // After the rotation, the open video dialog is gone.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("videodialog"));

        // The restored screen, lacking setup, must still check rows and open the delete question.
        screen = (VideoManagerFragment) shown();
        check(screen.whatsappRecyclerView, 0, R.id.whatsapp_video_item_checkbox);
        shadowOf(activity).clickMenuItem(R.id.delete);
        FacebookSignIn.idle();
        rotate();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("delete_video_dialog"));

        screen = (VideoManagerFragment) shown();
        FacebookSignIn.idleUntil(() -> screen.facebookVideos.size() == 1);
        check(screen.facebookRecyclerView, 0, R.id.facebook_video_item_checkbox);
        shadowOf(activity).clickMenuItem(R.id.delete);
        dialog("delete_video_dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntilShown("delete_notification_dialog");
        rotate();
        // The notification is dropped as well, since DeleteNotificationDialog dismisses itself
        // when it is recreated without setup.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("delete_notification_dialog"));

        screen = (VideoManagerFragment) shown();
        row(screen.whatsappRecyclerView, 0).findViewById(R.id.whatsapp_image_item).performClick();
        FacebookSignIn.idle();
        // After all these rotations, a row still opens the video dialog.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("videodialog"));
    }

    @Test
    public void withNoVideoFolderAndNoGraphServerNothingCrashesAndNoRecordIsLost() throws Exception {
        // The photo creates /sdcard/WhatsApp but no video folder, so the WhatsApp video list
        // starts empty.
        put(PhotoJobsTest.IMAGES + "a.jpg", PhotoJobsTest.jpeg());
        String id = server.addVideo("f".getBytes());
        logIn();
        Helpers.saveIdToFile(activity, new JSONObject().put(id, VIDEOS + "f.mp4").toString(), "whatsapp_videos_id.txt");
        click(R.id.videos_button);
        screen = (VideoManagerFragment) shown();
        FacebookSignIn.idleUntil(() -> screen.facebookVideos.size() == 1);
        assertTrue(screen.videos.isEmpty());

        // From here on, every Graph request fails.
        server.stop();
        check(screen.facebookRecyclerView, 0, R.id.facebook_video_item_checkbox);
        shadowOf(activity).clickMenuItem(R.id.delete);
        // Task count before the delete, so idleUntilAnswered waits for the failed delete request.
        long sent = graphRequests.getTaskCount();
        dialog("delete_video_dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntilAnswered(sent);
        // The failed delete keeps the video's record in the ids file.
        assertEquals(Arrays.asList(id), keys(idsFile()));

        sent = graphRequests.getTaskCount();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        idleUntilAnswered(sent);
        // A refresh that gets no answer leaves the Facebook list empty.
        assertTrue(screen.facebookVideos.isEmpty());

        activity.getSupportFragmentManager().popBackStackImmediate();
        sent = graphRequests.getTaskCount();
        click(R.id.photo_button_media);
        idleUntilAnswered(sent);
        // The photo screen's Facebook list also stays empty when its request fails.
        assertTrue(((PhotoManagerFragment) shown()).getAllFacebookPhotos.facebookPhotosListAdapter.photos.isEmpty());
    }
}
