/*
 * Shows Facebook videos in a RecyclerView and downloads the checked ones. Each row shows the
 * upload date, the thumbnail and the VideoObject's check state. A click either toggles that state
 * or opens VideoDialog with the video URL. The save button collects the checked videos and starts
 * one Helpers.DownloadVideoFromFacebook task for each. All tasks from one click share a
 * ProgressDialog, and cancelling that dialog cancels all of them. Each task also receives the
 * WhatsApp adapter and list, plus this adapter and its videos.
 */
package zenvoro.codeoasis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class FacebookVideosListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Scratch value for the current download path. It is only meaningful during the save loop.
     */
    String saveVideoPath;
    VideoObject currentVideo;
    /**
     * Public, and also passed to each download task, so other code may change it. getItemCount
     * reads its size on every call.
     */
    public ArrayList<VideoObject> videos;
    FragmentManager fragmentManager;
    WhatsappVideosListAdapter whatsappVideosListAdapter;
    /**
     * Replaced on each save click. Tasks started by an earlier click keep the dialog they were
     * given.
     */
    ProgressDialog mProgressDialog;
    ImageView saveToPhoneButton, selectAllFacebookVideosButton;
    /**
     * checkedVideos is rebuilt on each save click. whatsAppVideos is only passed on to the
     * download tasks.
     */
    ArrayList<VideoObject> checkedVideos, whatsAppVideos;


    public FacebookVideosListAdapter(Context context, ArrayList<VideoObject> videos, FragmentManager fragmentManager, ImageView saveToPhoneButton, ImageView selectAllFacebookVideosButton, WhatsappVideosListAdapter whatsappVideosListAdapter, ArrayList<VideoObject> whatsAppVideos){
        this.context = context;
        this.videos = videos;
        this.fragmentManager = fragmentManager;
        this.saveToPhoneButton = saveToPhoneButton;
        this.selectAllFacebookVideosButton = selectAllFacebookVideosButton;
        this.whatsappVideosListAdapter = whatsappVideosListAdapter;
        this.whatsAppVideos = whatsAppVideos;
        checkedVideos = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every video is checked, or, when all already are, every one is unchecked.
        selectAllFacebookVideosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean allChecked = true;
                for(int i = 0 ; i < videos.size() ; i++){
                    allChecked = allChecked && videos.get(i).isCheckBox();
                }
                VideoObject videoObject;
                for(int i = 0 ; i < videos.size() ; i++){
                    videoObject = videos.get(i);
                    videoObject.setCheckBox(!allChecked);
                }
                notifyDataSetChanged();
            }
        });

        saveToPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is configured here but not shown. The tasks receive it unshown.
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setMessage("Downloading...");
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Being cancelable lets the user dismiss the dialog, which runs the cancel
                // listener set below.
                mProgressDialog.setCancelable(true);
                VideoObject videoObject;
                checkedVideos.clear();

                for(int i = 0 ; i < videos.size() ; i++){
                    videoObject = videos.get(i);
                    if(videoObject.isCheckBox()) {
                        checkedVideos.add(videoObject);
                    }
                }

                // Local to this click and captured by the cancel listener, so a cancel reaches
                // only the tasks this click started.
                final ArrayList<Helpers.DownloadVideoFromFacebook> downloads = new ArrayList<>();
                for(int i = 0 ; i < checkedVideos.size() ; i++){
                    videoObject = checkedVideos.get(i);
                    // A video without its own path falls back to a path named by its id, so no two
                    // downloads write the same file.
                    if(videoObject.getVideoPath()==null){
                        // For example, id 12345 gives "/sdcard/unlimited_storage_12345.mp4".
                        saveVideoPath = "/sdcard/unlimited_storage_" + videoObject.getVideoFacebookId() + ".mp4";
                    }else {
                        saveVideoPath = videoObject.getVideoPath();
                    }

                    // saveVideoPath is a field that is overwritten on each pass, but its current
                    // value is handed to the task here, so each task keeps its own path.
                    final Helpers.DownloadVideoFromFacebook downloadVideoFromFacebook = new Helpers.DownloadVideoFromFacebook(context, mProgressDialog, saveVideoPath, videoObject.getVideoFacebookId(), whatsappVideosListAdapter, whatsAppVideos, FacebookVideosListAdapter.this, videos, videoObject);
                    // The URL goes in as the execute parameter, while the path, id and lists go
                    // through the constructor.
                    downloadVideoFromFacebook.execute(videoObject.getUrl());
                    downloads.add(downloadVideoFromFacebook);

                    // Each pass sets the dialog's cancel listener again; cancelling the dialog
                    // reaches every task this click started.
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            for (Helpers.DownloadVideoFromFacebook download : downloads) {
                                // cancel(true) also asks for the running task to be interrupted.
                                // Tasks that have already finished are not affected.
                                download.cancel(true);
                            }
                        }
                    });

                }


            }
        });

        return new VideoListViewHolder(LayoutInflater.from(context).inflate(R.layout.video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        VideoListViewHolder videoListViewHolder = (VideoListViewHolder) holder;
        // Rows are recycled, so every view is set from the model on each bind, including the
        // checkbox.
        currentVideo = videos.get(position);
        videoListViewHolder.uploadDateText.setText(currentVideo.getUploadDate());
        videoListViewHolder.facebookVideoImage.setImageBitmap(currentVideo.getThumbnail());
        videoListViewHolder.checkBox.setChecked(currentVideo.isCheckBox());

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class VideoListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView uploadDateText;
        ImageView facebookVideoImage;
        LinearLayout videoLayout;
        CheckBox checkBox;

        public VideoListViewHolder(View itemView) {
            super(itemView);

            uploadDateText = itemView.findViewById(R.id.item_video_text);
            videoLayout = itemView.findViewById(R.id.video_item_layout);
            facebookVideoImage = itemView.findViewById(R.id.facebook_video_image);
            checkBox = itemView.findViewById(R.id.facebook_video_item_checkbox);

            facebookVideoImage.setOnClickListener(this);
            checkBox.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // Uses a local variable, not the currentVideo field, so binding other rows cannot
            // change which video this click acts on.
            VideoObject clickedVideo = videos.get(getPosition());

            if(v == checkBox){
                // The CheckBox has already toggled its own view, so only the model is flipped to
                // match.
                clickedVideo.setCheckBox(!clickedVideo.isCheckBox());
            }else {
                VideoDialog videoDialog = new VideoDialog();
                // VideoDialog receives the same URL the download task would fetch.
                videoDialog.setup(context, clickedVideo.getUrl());
                videoDialog.show(fragmentManager, "videodialog");
            }
        }
    }
}
