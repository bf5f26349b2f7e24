/*
 * A RecyclerView adapter that lists VideoObjects. Each row shows an upload date, the micro
 * thumbnail built in setUrl and a checkbox. Tapping the image opens a VideoDialog for the video's
 * url; tapping the checkbox flips its flag. Each time a holder is created, listeners are set on a
 * select-all button and a save button. The save button starts Helpers.UploadVideoToFacebook only
 * when at least one video is checked. fromFileToBytes reads a whole file into memory and echoes it
 * to standard output.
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

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class WhatsappVideosListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The same list object the fragment passed in, so check states changed here are what the
     * fragment's delete action reads.
     */
    public ArrayList<VideoObject> videos;
    VideoObject currentVideo;
    FragmentManager fragmentManager;

    Context context;
    /**
     * Cleared and refilled on each save click; the same object is passed to every upload task.
     */
    ArrayList<VideoObject> checkedVideos;

    ImageView saveToFacebookButton;
    LinearLayout progressBarLayout;
    ImageView selectAllWhatsappVideosButton;

    public WhatsappVideosListAdapter(Context context, ArrayList<VideoObject> videos, FragmentManager fragmentManager, ImageView saveToFacebookButton, LinearLayout progressBarLayout, ImageView selectAllWhatsappVideosButton) {
        this.context = context;
        this.videos = videos;
        this.fragmentManager = fragmentManager;
        this.saveToFacebookButton = saveToFacebookButton;
        this.progressBarLayout = progressBarLayout;
        this.selectAllWhatsappVideosButton = selectAllWhatsappVideosButton;
        checkedVideos = new ArrayList<>();
    }


    public class WhatsappVideoListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView uploadDateText;
        LinearLayout videoLayout;
        ImageView videoDisplayImage;
        CheckBox checkBox;


        public WhatsappVideoListViewHolder(View itemView) {
            super(itemView);
            uploadDateText = itemView.findViewById(R.id.whatsapp_item_video_text);
            videoLayout = itemView.findViewById(R.id.whatsapp_video_item_layout);
            videoDisplayImage = itemView.findViewById(R.id.whatsapp_image_item);
            checkBox = itemView.findViewById(R.id.whatsapp_video_item_checkbox);

            // The image and the checkbox share the holder as their listener; onClick tells them
            // apart by identity.
            videoDisplayImage.setOnClickListener(this);
            checkBox.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {

            VideoObject currentVideo = videos.get(getPosition());
            if (v == videoDisplayImage) {

                VideoDialog videoDialog = new VideoDialog();
                videoDialog.setup(context, currentVideo.getUrl());
                videoDialog.show(fragmentManager, "videodialog");

            }
            else {
                // The CheckBox widget has already toggled on the click, so flipping the flag
                // without a notify keeps the row and the data in step.
                currentVideo.setCheckBox(!currentVideo.isCheckBox());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Reassigned on every holder creation; the newest listener replaces the older one, and
        // each acts on the whole list.
        selectAllWhatsappVideosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with four videos and three checked, allChecked becomes false, so all
                // four are checked. A second click unchecks all four. An empty list leaves
                // allChecked true and changes nothing.
                boolean allChecked = true;
                for (int i = 0; i < videos.size(); i++) {
                    allChecked = allChecked && videos.get(i).isCheckBox();
                }
                for (int i = 0; i < videos.size(); i++) {
                    VideoObject videoObject = videos.get(i);
                    // Checks every item, or, when all already are, unchecks every one.
                    videoObject.setCheckBox(!allChecked);
                }
                notifyDataSetChanged();
            }
        });
        saveToFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedVideos.clear();
                for (int i = 0; i < videos.size(); i++) {
                    VideoObject videoObject = videos.get(i);
                    if (videoObject.isCheckBox())
                        checkedVideos.add(videoObject);
                }
                // With nothing checked, no task starts. Otherwise the task gets the checked subset
                // together with the full list and this adapter.
                if(checkedVideos.size() > 0)
                {
                    Helpers.UploadVideoToFacebook uploadVideoToFacebook = new Helpers.UploadVideoToFacebook(context,progressBarLayout,WhatsappVideosListAdapter.this,videos,checkedVideos);
                    uploadVideoToFacebook.execute();
                }
            }

        });
        return new WhatsappVideoListViewHolder(LayoutInflater.from(context).inflate(R.layout.whatsapp_videos_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        WhatsappVideoListViewHolder whatsappVideoListViewHolder = (WhatsappVideoListViewHolder) holder;


        currentVideo = videos.get(position);
        whatsappVideoListViewHolder.uploadDateText.setText(currentVideo.getUploadDate());
        // The bitmap is null when setUrl could not decode the video, and the ImageView is then
        // left without an image.
        whatsappVideoListViewHolder.videoDisplayImage.setImageBitmap(currentVideo.getVideoDisplayImage());
        whatsappVideoListViewHolder.checkBox.setChecked(currentVideo.isCheckBox());

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }




    public byte[] fromFileToBytes(File file) {
        // The array is sized from the file's length cast to int. For a missing file the length is
        // 0, and opening the stream then throws, so the method returns null.
        byte[] bFile = new byte[(int) file.length()];
        try {
            //convert file into array of bytes
            FileInputStream fileInputStream = new FileInputStream(file);
            // readFully either fills the whole array or throws EOFException if the file is shorter
            // than the size read above; that also ends in null.
            new DataInputStream(fileInputStream).readFully(bFile);
            fileInputStream.close();
            // Each byte is printed to standard output as a char, one call per byte, and "Done"
            // follows once the whole file has been echoed.
            for (int i = 0; i < bFile.length; i++) {
                System.out.print((char) bFile[i]);
            }
            System.out.println("Done");
        } catch (Exception e) {
            // On any error, the trace is printed and null is returned.
            e.printStackTrace();
            return null;
        }
        return bFile;
    }
}
