/*
 * Shows a list of PhotoObject items in a RecyclerView; each row has a thumbnail, a checkbox and
 * the text from getWhatsappPath. Check state is stored on each PhotoObject. Row checkbox clicks
 * and the select-all button change it, and the save button reads it. On save, the checked photos
 * are collected into checkedPhotos and passed, with the full list and the progress layout, to
 * PhotosHelper.SavePhotoFromFacebookToWhatsapp. Tapping a thumbnail opens PhotoDialog with that
 * photo's large-image URL.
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

public class FacebookPhotosListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<PhotoObject> photos;
    /**
     * Shared by binding and clicks, and overwritten by each of them, so it only means the last
     * photo touched.
     */
    PhotoObject currentPhoto;
    FragmentManager fragmentManager;
    ImageView saveToPhoneButton;
    ImageView selectAllFacebookPhotosButton;
    /**
     * One list reused for every save click. It is cleared and refilled each time, and the same
     * instance is passed to the save task.
     */
    ArrayList<PhotoObject> checkedPhotos;
    LinearLayout progressBarLayout;

    public FacebookPhotosListAdapter(Context context, ArrayList<PhotoObject> photos, FragmentManager fragmentManager, ImageView saveToPhoneButton, LinearLayout progressBarLayout, ImageView selectAllFacebookPhotosButton){
        this.context = context;
        this.photos = photos;
        this.fragmentManager = fragmentManager;
        this.saveToPhoneButton = saveToPhoneButton;
        this.progressBarLayout = progressBarLayout;
        this.selectAllFacebookPhotosButton = selectAllFacebookPhotosButton;
        checkedPhotos = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both toolbar listeners are installed here, so they exist only after the first row holder
        // is created. Each new holder replaces the previous listener.
        selectAllFacebookPhotosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every photo is checked, or, when all already are, every one is unchecked.
                boolean allChecked = true;
                // With checks true, true, false the result is false, so all three become checked.
                // A second press finds all true and unchecks all three. On an empty list the
                // result stays true and the second loop changes nothing.
                for (int i = 0 ; i < photos.size() ; i++){
                    allChecked = allChecked && photos.get(i).isCheckBox();
                }
                for (int i = 0 ; i < photos.size() ; i++){
                    PhotoObject photoObject = photos.get(i);
                    photoObject.setCheckBox(!allChecked);
                }
                notifyDataSetChanged();
            }
        });

        saveToPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps photos checked during an earlier click from carrying over
                // when they have since been unchecked.
                checkedPhotos.clear();
                PhotoObject photoObject;
                for(int i = 0 ; i < photos.size() ; i++){
                    photoObject = photos.get(i);
                    if(photoObject.isCheckBox()) {
                        checkedPhotos.add(photoObject);
                    }
                }
                PhotosHelper.SavePhotoFromFacebookToWhatsapp savePhotoFromFacebookToWhatsapp = new PhotosHelper.SavePhotoFromFacebookToWhatsapp(FacebookPhotosListAdapter.this, checkedPhotos, context, photos, progressBarLayout);
                savePhotoFromFacebookToWhatsapp.execute();
            }
        });

        // Photo rows reuse the video_item layout, so the view holder looks up its views by the
        // video ids.
        return new FacebookPhotosListViewHolder(LayoutInflater.from(context).inflate(R.layout.video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        FacebookPhotosListViewHolder facebookPhotosListViewHolder = (FacebookPhotosListViewHolder) holder;

        currentPhoto = photos.get(position);

        // Recycled rows may still show an earlier photo's state, so the checkbox is always set
        // from the model.
        facebookPhotosListViewHolder.checkBox.setChecked(currentPhoto.isCheckBox());
        facebookPhotosListViewHolder.photoDisplayImage.setImageBitmap(currentPhoto.getFacebookPhotoThumbnail());
        // The date text view here shows the photo's WhatsApp path.
        facebookPhotosListViewHolder.uploadDateText.setText(currentPhoto.getWhatsappPath());
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public class FacebookPhotosListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView photoDisplayImage;
        LinearLayout videoLayout;
        TextView uploadDateText;
        CheckBox checkBox;

        public FacebookPhotosListViewHolder(View itemView) {
            super(itemView);

            photoDisplayImage = itemView.findViewById(R.id.facebook_video_image);
            checkBox = itemView.findViewById(R.id.facebook_video_item_checkbox);
            uploadDateText = itemView.findViewById(R.id.item_video_text);

            photoDisplayImage.setOnClickListener(this);
            checkBox.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // Looks up the clicked row's photo from the holder's current position instead of what
            // was last bound.
            currentPhoto = photos.get(getPosition());

            if( v == checkBox ){
                // A CheckBox toggles its own view on click, so only the model is updated and no
                // refresh is needed.
                currentPhoto.setCheckBox(!currentPhoto.isCheckBox());

            }else {

                // The dialog gets the large-photo URL, not the thumbnail bitmap shown in the row.
                PhotoDialog photoDialog = new PhotoDialog();
                photoDialog.setup(context, currentPhoto.getFacebookBigPhotoUrl());
                photoDialog.show(fragmentManager, "bigPhotoDialog");
            }


        }
    }
}
