/*
 * A RecyclerView adapter that lists PhotoObjects. Each row shows an upload date, an image and a
 * checkbox. Tapping the image opens a PhotoDialog; tapping the checkbox flips the photo's flag.
 * Each time a holder is created, click listeners are also set on two buttons outside the list.
 * Select-all toggles every flag. The save button collects the checked photos and starts a
 * PhotosHelper.UploadPhotoToFacebook task with them and with the full list.
 */
package zenvoro.codeoasis;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class WhatsappPhotosListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<PhotoObject> photos;
    /**
     * One list object is reused for every save click: it is cleared and refilled, then handed to
     * the new upload task.
     */
    ArrayList<PhotoObject> checkedPhotos;
    /**
     * Overwritten on every bind, so it holds the most recently bound photo. onClick reads its own
     * local instead.
     */
    PhotoObject currentPhoto;
    FragmentManager fragmentManager;

    Context context;

    ImageView saveToFacebookButton;
    LinearLayout progressBarLayout;
    ImageView selectAllWhatsappPhotosButton;

    public WhatsappPhotosListAdapter(Context context, ArrayList<PhotoObject> photos, FragmentManager fragmentManager, ImageView saveToFacebookButton, LinearLayout progressBarLayout, ImageView selectAllWhatsappPhotosButton) {
        this.context = context;
        this.photos = photos;
        this.fragmentManager = fragmentManager;
        this.saveToFacebookButton = saveToFacebookButton;
        this.progressBarLayout = progressBarLayout;
        this.selectAllWhatsappPhotosButton = selectAllWhatsappPhotosButton;
        checkedPhotos = new ArrayList<>();
    }


    public class WhatsappPhotosListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView uploadDateText;
        LinearLayout videoLayout;
        ImageView photoDisplayImage;
        CheckBox checkBox;


        public WhatsappPhotosListViewHolder(View itemView) {
            super(itemView);
            uploadDateText = itemView.findViewById(R.id.whatsapp_item_video_text);
            videoLayout = itemView.findViewById(R.id.whatsapp_video_item_layout);
            photoDisplayImage = itemView.findViewById(R.id.whatsapp_image_item);
            checkBox = itemView.findViewById(R.id.whatsapp_video_item_checkbox);

            // The image and the checkbox share the holder as their listener; onClick tells them
            // apart by comparing the clicked view.
            photoDisplayImage.setOnClickListener(this);
            checkBox.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {

            // The holder's position at click time picks the photo, so the index follows the row
            // even after it has been recycled.
            PhotoObject currentPhoto = photos.get(getPosition());
            if (v == photoDisplayImage) {

                PhotoDialog photoDialog = new PhotoDialog();
                photoDialog.setup(context, currentPhoto.getPhoto());
                photoDialog.show(fragmentManager, "photoDialog");

            }
            else {
                // No notify is needed: the click has already toggled the CheckBox widget itself,
                // and flipping the flag keeps the two in step.
                currentPhoto.setCheckBox(!currentPhoto.isCheckBox());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Runs on every holder creation. Each setOnClickListener replaces the previous listener,
        // so only one listener is active per button, and it does not depend on the holder.
        selectAllWhatsappPhotosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with three photos and two checked, allChecked ends false, so all three
                // become checked; a second click finds all checked and unchecks them. On an empty
                // list allChecked stays true and nothing changes.
                boolean allChecked = true;
                for (int i = 0; i < photos.size(); i++) {
                    allChecked = allChecked && photos.get(i).isCheckBox();
                }
                for (int i = 0; i < photos.size(); i++) {
                    PhotoObject photoObject = photos.get(i);
                    // Every photo is checked, or, when all already are, every one is unchecked.
                    photoObject.setCheckBox(!allChecked);
                }
                notifyDataSetChanged();
            }
        });
        saveToFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps the previous save's selection out of this upload.
                checkedPhotos.clear();
                for (int i = 0; i < photos.size(); i++) {
                    PhotoObject photoObject = photos.get(i);
                    if (photoObject.isCheckBox())
                        checkedPhotos.add(photoObject);
                }

                // Unlike the video adapter, this path has no check for a non-empty selection, so
                // the task also runs when no photo is checked.
                PhotosHelper.UploadPhotoToFacebook uploadPhotoToFacebook = new PhotosHelper.UploadPhotoToFacebook(checkedPhotos, progressBarLayout, context, WhatsappPhotosListAdapter.this, photos);
                uploadPhotoToFacebook.execute();
            }

        });
        // Rows reuse the WhatsApp video item layout, which is why the holder looks up ids named
        // for videos.
        return new WhatsappPhotosListViewHolder(LayoutInflater.from(context).inflate(R.layout.whatsapp_videos_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        WhatsappPhotosListViewHolder whatsappPhotoListViewHolder = (WhatsappPhotosListViewHolder) holder;

        // Every bound field is reset from the object, because a recycled row still shows the text,
        // image and check state of the row it held before.
        currentPhoto = photos.get(position);
        whatsappPhotoListViewHolder.uploadDateText.setText(currentPhoto.getUploadDate());
        whatsappPhotoListViewHolder.photoDisplayImage.setImageBitmap(currentPhoto.getPhotoDisplayImage());
        whatsappPhotoListViewHolder.checkBox.setChecked(currentPhoto.isCheckBox());

    }

    @Override
    public int getItemCount() {
        return photos.size();
    }




}
