/*
 * Drives the photo screen end to end. Each test puts JPEG files under the WhatsApp images folder
 * and photos on the test Graph server, logs in, writes whatsapp_photos_id.txt with records from
 * photo id to phone path, and opens the screen through the media menu. open() waits for both
 * lists, because each fills asynchronously. The whatsapp() and facebook() helpers read the
 * adapters' live lists, so assertions see rows as they are added or removed. Work is started
 * through row views, buttons and menu items, and results are checked on disk, on the server and in
 * the ids file.
 */
package zenvoro.codeoasis;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import standin.FacebookSignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo screen, run from the media menu against the Graph stand-in. */
public class PhotoJobsTest extends AppTestBase {

    /**
     * Every WhatsApp photo a test writes lives under this folder, and put() registers each file so
     * it is removed after the test.
     */
    static final String IMAGES = "/sdcard/WhatsApp/Media/WhatsApp Images/";
    /**
     * The album the screen lists from; a photo added to any other album is expected to stay out of
     * the Facebook list.
     */
    static final String ALBUM = "UnlimitedStorage Photos";

    /**
     * Set by open() and read again after each rotation, since the recreated activity holds a new
     * fragment instance.
     */
    PhotoManagerFragment screen;

    /** A small real JPEG. */
    static byte[] jpeg() throws Exception {
        // A width of 40 is what later assertions check to recognise a decoded copy of this image.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0x3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Logs in, records the Facebook photos' paths as earlier uploads did, and opens the photo screen. */
    PhotoManagerFragment open(JSONObject recordedPaths, int facebookPhotos) {
        // Login must come first, since it sets the activity through which the ids file is written.
        logIn();
        Helpers.saveIdToFile(activity, recordedPaths.toString(), "whatsapp_photos_id.txt");
        click(R.id.photo_button_media);
        screen = (PhotoManagerFragment) shown();
        // Waiting only on the count would pass at once when facebookPhotos is 0, so the WhatsApp
        // task's FINISHED status is awaited too.
        FacebookSignIn.idleUntil(() -> screen.getWhatsappPhotos.getStatus() == android.os.AsyncTask.Status.FINISHED
                && facebook().size() == facebookPhotos);
        return screen;
    }

    ArrayList<PhotoObject> whatsapp() {
        // The adapter's own list, so a later call sees rows that were added or removed since.
        return screen.getWhatsappPhotos.whatsappPhotosListAdapter.photos;
    }

    ArrayList<PhotoObject> facebook() {
        return screen.getAllFacebookPhotos.facebookPhotosListAdapter.photos;
    }

    Set<String> whatsappPaths() {
        Set<String> paths = new HashSet<>();
        for (PhotoObject photo : whatsapp()) paths.add(photo.getUrl());
        return paths;
    }

    /**
     * Rows are found by path rather than position because the listing order is not asserted; the
     * click toggles that row's checkbox as a user would.
     */
    void checkWhatsapp(String path) {
        for (int i = 0; i < whatsapp().size(); i++) {
            if (whatsapp().get(i).getUrl().equals(path)) row(screen.whatsappPhotosRecyclerView, i).findViewById(R.id.whatsapp_video_item_checkbox).performClick();
        }
    }

    /**
     * The ids file holds one JSON object that maps each Facebook photo id to the phone path it
     * came from.
     */
    JSONObject idsFile() throws Exception {
        return new JSONObject(Helpers.readIdsFromFile(activity, "whatsapp_photos_id.txt"));
    }

    @Test
    public void listsShowWhatsappJpegsAndTheAppAlbumsPhotos() throws Exception {
        put(IMAGES + "a.jpg", jpeg());
        // The photo in the Sent subfolder is expected in the list too, so the scan reaches below
        // the top folder.
        put(IMAGES + "Sent/b.jpg", jpeg());
        String id = server.addPhoto(ALBUM, jpeg());
        // c.jpg is only recorded, not on the phone; the Facebook row shows that recorded path as
        // its text.
        open(new JSONObject().put(id, IMAGES + "c.jpg"), 1);

        assertEquals(new HashSet<>(Arrays.asList(IMAGES + "a.jpg", IMAGES + "Sent/b.jpg")), whatsappPaths());
        assertNotNull(whatsapp().get(0).getPhotoDisplayImage());
        assertNotNull(facebook().get(0).getFacebookPhotoThumbnail());
        assertEquals(IMAGES + "c.jpg", ((TextView) row(screen.facebookPhotosRecyclerView, 0).findViewById(R.id.item_video_text)).getText().toString());
    }

    @Test
    public void saveToFacebookPostsTheCheckedPhotosToTheAppAlbum() throws Exception {
        put(IMAGES + "a.jpg", jpeg());
        put(IMAGES + "b.jpg", jpeg());
        put(IMAGES + "c.jpg", jpeg());
        open(new JSONObject(), 0);
        checkWhatsapp(IMAGES + "a.jpg");
        checkWhatsapp(IMAGES + "b.jpg");
        click(R.id.save_photo_to_facebook_button);
        FacebookSignIn.idleUntil(() -> server.photoIds().size() == 2);
        // Waits until two photos are recorded: {"id1":"path1","id2":"path2"} split on ':' gives
        // three pieces, as long as no id or path holds a colon.
        FacebookSignIn.idleUntil(() -> Helpers.readIdsFromFile(activity, "whatsapp_photos_id.txt").split(":").length == 3);
        FacebookSignIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        JSONObject ids = idsFile();
        assertEquals(new HashSet<>(Arrays.asList(IMAGES + "a.jpg", IMAGES + "b.jpg")),
                new HashSet<>(Arrays.asList(ids.getString(server.photoIds().get(0)), ids.getString(server.photoIds().get(1)))));
        // Uploaded photos are removed from the phone and from the WhatsApp list, while the
        // unchecked c.jpg stays.
        assertFalse(new File(IMAGES + "a.jpg").exists());
        assertFalse(new File(IMAGES + "b.jpg").exists());
        assertEquals(new HashSet<>(Arrays.asList(IMAGES + "c.jpg")), whatsappPaths());
        assertEquals("photos successfully saved", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.progressBarLayout.getVisibility());
    }

    @Test
    public void saveToPhoneWritesTheCheckedPhotosBackAsJpegAndDeletesThemOnFacebook() throws Exception {
        put(IMAGES + "keep.jpg", jpeg());
        String first = server.addPhoto(ALBUM, jpeg());
        String second = server.addPhoto(ALBUM, jpeg());
        String unsaved = server.addPhoto(ALBUM, jpeg());
        // x.jpg and y.jpg don't exist yet; they are registered so that the copies written back are
        // deleted after the test.
        created.add(new File(IMAGES + "x.jpg"));
        created.add(new File(IMAGES + "y.jpg"));
        // The third photo's folder is gone from the phone, so it can't be written back.
        open(new JSONObject().put(first, IMAGES + "x.jpg").put(second, IMAGES + "y.jpg").put(unsaved, IMAGES + "gone/z.jpg"), 3);
        // All three Facebook rows are checked, though only first and second can be written back.
        for (int i = 0; i < 3; i++) row(screen.facebookPhotosRecyclerView, i).findViewById(R.id.facebook_video_item_checkbox).performClick();
        click(R.id.save_photo_to_phone_button);
        // Waits until the two written-back photos are gone from both the server and the Facebook
        // list, leaving only the unsaved one.
        FacebookSignIn.idleUntil(() -> server.photoIds().size() == 1 && facebook().size() == 1);

        for (String path : Arrays.asList(IMAGES + "x.jpg", IMAGES + "y.jpg")) {
            byte[] saved = Files.readAllBytes(new File(path).toPath());
            // 0xFF 0xD8 is the JPEG start-of-image marker, and the decode below shows that the
            // saved bytes form a readable picture.
            assertEquals(0xff, saved[0] & 0xff);
            assertEquals(0xd8, saved[1] & 0xff);
            assertNotNull(BitmapFactory.decodeFile(path));
        }
        assertEquals(Arrays.asList(unsaved), server.photoIds());
        // The unsaved photo keeps its record, while the records of the two written-back photos are
        // dropped.
        assertEquals(Arrays.asList(unsaved), VideoJobsTest.keys(idsFile()));
    }

    @Test
    public void tappingAPhotoShowsItLocallyOrFullSizeFromFacebook() throws Exception {
        put(IMAGES + "a.jpg", jpeg());
        String id = server.addPhoto(ALBUM, jpeg());
        open(new JSONObject().put(id, IMAGES + "c.jpg"), 1);

        // A WhatsApp row opens photoDialog from the local file; a width of 40 shows that it holds
        // this test's image.
        row(screen.whatsappPhotosRecyclerView, 0).findViewById(R.id.whatsapp_image_item).performClick();
        FacebookSignIn.idle();
        PhotoDialog local = (PhotoDialog) activity.getSupportFragmentManager().findFragmentByTag("photoDialog");
        assertEquals(40, ((BitmapDrawable) local.imageView.getDrawable()).getBitmap().getWidth());
        local.dismiss();

        row(screen.facebookPhotosRecyclerView, 0).findViewById(R.id.facebook_video_image).performClick();
        FacebookSignIn.idle();
        PhotoDialog big = (PhotoDialog) activity.getSupportFragmentManager().findFragmentByTag("bigPhotoDialog");
        // A Facebook row opens bigPhotoDialog with the photo's file URL on the server, and the
        // picture arrives later, hence the wait for a drawable.
        assertTrue(big.url, big.url.endsWith("/file/" + id));
        FacebookSignIn.idleUntil(() -> big.imageView.getDrawable() != null);
        assertEquals(40, ((BitmapDrawable) big.imageView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void deleteRemovesTheCheckedPhotosInBothListsAndNothingWhenNoneIsChecked() throws Exception {
        put(IMAGES + "a.jpg", jpeg());
        put(IMAGES + "b.jpg", jpeg());
        String first = server.addPhoto(ALBUM, jpeg());
        String second = server.addPhoto(ALBUM, jpeg());
        open(new JSONObject().put(first, IMAGES + "x.jpg").put(second, IMAGES + "y.jpg"), 2);

        // With nothing checked, delete leaves both the phone files and the server photos
        // untouched.
        shadowOf(activity).clickMenuItem(R.id.delete);
        FacebookSignIn.idle();
        assertEquals(2, whatsapp().size());
        assertEquals(2, server.photoIds().size());

        checkWhatsapp(IMAGES + "a.jpg");
        // The id is read before the delete, because the row leaves the list afterwards.
        String checked = facebook().get(0).getPhotoId();
        // One row is checked in each list, and a single delete acts on both.
        row(screen.facebookPhotosRecyclerView, 0).findViewById(R.id.facebook_video_item_checkbox).performClick();
        shadowOf(activity).clickMenuItem(R.id.delete);
        FacebookSignIn.idleUntil(() -> facebook().size() == 1 && whatsapp().size() == 1);
        assertFalse(new File(IMAGES + "a.jpg").exists());
        assertEquals(new HashSet<>(Arrays.asList(IMAGES + "b.jpg")), whatsappPaths());
        assertFalse(server.photoIds().contains(checked));
        assertEquals(1, server.photoIds().size());
    }

    @Test
    public void refreshLoadsTheFacebookPhotosAgain() throws Exception {
        put(IMAGES + "a.jpg", jpeg());
        String first = server.addPhoto(ALBUM, jpeg());
        String second = server.addPhoto(ALBUM, jpeg());
        open(new JSONObject().put(first, IMAGES + "x.jpg").put(second, IMAGES + "y.jpg"), 2);
        // The photo is removed on the server only; the list should drop it once refresh reloads
        // from Facebook.
        server.delete(first);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        FacebookSignIn.idleUntil(() -> facebook().size() == 1);
        assertEquals(second, facebook().get(0).getPhotoId());
    }

    @Test
    public void onlyJpegFilesAndRecordedPhotosOfTheAppAlbumAreListed() throws Exception {
        put(IMAGES + "a.jpg", jpeg());
        // A .png name is skipped even with JPEG bytes, and so is the upper-case c.JPG, so only
        // names ending in lower-case .jpg are listed.
        put(IMAGES + "b.png", jpeg());
        put(IMAGES + "c.JPG", jpeg());
        String recorded = server.addPhoto(ALBUM, jpeg());
        // This album photo has no record and is expected to stay out of the list.
        server.addPhoto(ALBUM, jpeg());
        String later = server.addPhoto(ALBUM, jpeg());
        // A recorded photo from another album is expected to stay out as well.
        String otherAlbum = server.addPhoto("Profile Pictures", jpeg());
        open(new JSONObject().put(recorded, IMAGES + "x.jpg").put(later, IMAGES + "y.jpg").put(otherAlbum, IMAGES + "z.jpg"), 2);
        // Gives any late Graph answers time to arrive, so the count of 2 is the final one rather
        // than one passed on the way.
        Thread.sleep(300);
        FacebookSignIn.idle();

        assertEquals(new HashSet<>(Arrays.asList(IMAGES + "a.jpg")), whatsappPaths());
        assertEquals(2, facebook().size());
        assertEquals(new HashSet<>(Arrays.asList(recorded, later)), new HashSet<>(Arrays.asList(facebook().get(0).getPhotoId(), facebook().get(1).getPhotoId())));
    }

    @Test
    public void aFailedUploadKeepsThePhotosAndIsNotToldAsSaved() throws Exception {
        put(IMAGES + "a.jpg", jpeg());
        // Text bytes under a .jpg name are listed like any JPEG, but they can't be decoded.
        put(IMAGES + "broken.jpg", "not a picture".getBytes());
        // As on a phone, a file that is no picture decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        open(new JSONObject(), 0);
        // With the server stopped, every upload fails.
        server.stop();
        checkWhatsapp(IMAGES + "a.jpg");
        checkWhatsapp(IMAGES + "broken.jpg");
        click(R.id.save_photo_to_facebook_button);
        FacebookSignIn.idleUntil(() -> screen.progressBarLayout.getVisibility() == View.GONE);

        assertTrue(new File(IMAGES + "a.jpg").exists());
        assertTrue(new File(IMAGES + "broken.jpg").exists());
        assertEquals(2, whatsapp().size());
        // Neither a success toast nor any other toast is shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRotationClosesThePhotoDialogAndThePhotoScreenStillOpensOne() throws Exception {
        put(IMAGES + "a.jpg", jpeg());
        open(new JSONObject(), 0);
        row(screen.whatsappPhotosRecyclerView, 0).findViewById(R.id.whatsapp_image_item).performClick();
        rotate();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("photoDialog"));

        // Read again because rotate() restored a new fragment without its setup.
        screen = (PhotoManagerFragment) shown();
        FacebookSignIn.idleUntil(() -> screen.getWhatsappPhotos.getStatus() == android.os.AsyncTask.Status.FINISHED);
        row(screen.whatsappPhotosRecyclerView, 0).findViewById(R.id.whatsapp_image_item).performClick();
        FacebookSignIn.idle();
        // The recreated screen can still open the photo dialog.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("photoDialog"));
    }
}
