/*
 * Holds one photo entry for either list: a WhatsApp file path, or Facebook bitmaps with a
 * large-photo URL, along with an id, an upload date and the checked state that the fragment's
 * delete reads. Setting url decodes the file at that path right away to build a 100 by 100 display
 * thumbnail. getPhoto decodes the full file again on every call.
 */
package zenvoro.codeoasis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public class PhotoObject {

    Bitmap photo;

    Bitmap facebookPhoto;
    Bitmap facebookPhotoThumbnail;

    String facebookBigPhotoUrl;

    Bitmap photoDisplayImage;

    String uploadDate;
    String url;
    String whatsappPath;
    String photoId;

    /**
     * New items start unchecked; the delete path collects only the items set to true.
     */
    boolean checkBox = false;

    public Bitmap getPhotoDisplayImage() {
        return photoDisplayImage;
    }

    public Bitmap getPhoto() {

        // Decodes from disk on each call; a path that cannot be decoded gives null.
        photo = BitmapFactory.decodeFile(url);

        return photo;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {

        // extractThumbnail scales and center-crops the image to 100 by 100. A file that cannot be
        // decoded leaves the display image null.
        photoDisplayImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(url), 100, 100);
        this.url = url;
    }

    public Bitmap getFacebookPhoto() {
        return facebookPhoto;
    }

    public void setFacebookPhoto(Bitmap facebookPhoto) {
        this.facebookPhoto = facebookPhoto;
    }

    public Bitmap getFacebookPhotoThumbnail() {
        return facebookPhotoThumbnail;
    }

    public void setFacebookPhotoThumbnail(Bitmap facebookPhotoThumbnail) {
        this.facebookPhotoThumbnail = facebookPhotoThumbnail;
    }

    public boolean isCheckBox() {
        return checkBox;
    }

    public String getFacebookBigPhotoUrl() {
        return facebookBigPhotoUrl;
    }

    public void setFacebookBigPhotoUrl(String facebookBigPhotoUrl) {
        this.facebookBigPhotoUrl = facebookBigPhotoUrl;
    }

    public void setCheckBox(boolean checkBox) {
        this.checkBox = checkBox;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getWhatsappPath() {
        return whatsappPath;
    }

    public void setWhatsappPath(String whatsappPath) {
        this.whatsappPath = whatsappPath;
    }
}
