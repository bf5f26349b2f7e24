/*
 * A holder for one video: its url, Facebook id, path and upload date, a selection flag, and two
 * bitmaps. setUrl also builds a micro-size thumbnail from the url, so it decodes the video on the
 * calling thread. The adapters toggle and read the flag to decide which videos to upload or
 * delete.
 */
package zenvoro.codeoasis;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class VideoObject {
    private String url;
    private String videoFacebookId;
    private String videoPath;
    private String uploadDate;
    /**
     * The flag starts false; the adapters flip it through setCheckBox when a row's checkbox or the
     * select-all button is tapped.
     */
    boolean checkBox = false;
    /**
     * Set only through setThumbnail. It is separate from videoDisplayImage, which setUrl fills and
     * the list rows show.
     */
    Bitmap thumbnail;
    Bitmap videoDisplayImage;

    public String getUploadDate() {
        // Every "0000" becomes a single space, e.g. "12+0000" gives "12+ ". A video listed without
        // an upload date has none.
        return uploadDate == null ? null : uploadDate.replaceAll("0000"," ");
    }

    public void setUploadDate(String date) {
        this.uploadDate = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        // ThumbnailUtils treats the url as a file path and returns null when it cannot decode the
        // video; the bitmap is built before the url is stored.
        videoDisplayImage = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Images.Thumbnails.MICRO_KIND);
        this.url = url;
    }

    public boolean isCheckBox() {
        return checkBox;
    }

    public void setCheckBox(boolean checkBox) {
        this.checkBox = checkBox;
    }

    public Bitmap getVideoDisplayImage() {
        return videoDisplayImage;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVideoFacebookId() {
        return videoFacebookId;
    }

    public void setVideoFacebookId(String videoFacebookId) {
        this.videoFacebookId = videoFacebookId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
