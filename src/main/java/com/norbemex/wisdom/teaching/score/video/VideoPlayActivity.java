/*
 * Shows a recorded video, lets the user pick preview frames, and then either uploads the video
 * with one chosen frame or hands both on to VideoConfigActivity. Once the player reports its
 * duration, AddImageThread grabs six frames spread across the clip and posts them through the
 * handler into two rows. It then fetches a list of video paths from MP4InfoDemoNew.uploadMp4 and
 * enables the upload button. A click on that button writes the chosen frames to JPEG files; with
 * no "main" extra, SetVideoTask uploads the video paths and the last written image and then sends
 * the two paper-content requests, otherwise the paths go to the next screen. Background threads
 * reach the views only through sendMessage and the handler.
 */
package com.norbemex.wisdom.teaching.score.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.VideoView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.score.NorbemexActivity;
import com.norbemex.wisdom.teaching.score.resquest.PaperContentSetRequest;
import com.norbemex.wisdom.teaching.score.tools.FileUploadMulti;
import com.norbemex.wisdom.teaching.score.tools.FileUploadMulti.OnUploadLinstener;
import com.norbemex.wisdom.teaching.score.tools.MP4InfoDemoNew;
import com.norbemex.wisdom.teaching.score.view.AppButtonProgressView;
import com.norbemex.wisdom.teaching.score.view.AppImgChooseWidget;
import com.norbemex.wisdom.teaching.score.view.AppSpinnerWidget;
import com.norbemex.wisdom.teaching.score.view.AppSpinnerWidget.OnValueChangeListener;
import com.norbemex.wisdom.teaching.tool.ImageTools;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Runs in one of two modes chosen by the "main" extra held in type: null means upload from here,
 * non-null means show the category spinner and continue to VideoConfigActivity.
 */
public class VideoPlayActivity extends NorbemexActivity implements OnClickListener {
    private VideoView vv_play;
    private MediaController mediaco; // 用于控制视频播放的常用功能
    /**
     * 记录当前视频时长，如果没有将会设为-1
     */
    private int longTime = -1;
    /**
     * 确定是否已经获取到了视频时长
     */
    private boolean bGetLongTime = false;
    /**
     * 确定当前视频正在播放
     */
    private boolean bState = false;
    private LinearLayout ll_imgshow1;
    private LinearLayout ll_imgshow2;
    /**
     * Paths returned by MP4InfoDemoNew.uploadMp4 after the thumbnails are built; these are the
     * files SetVideoTask uploads or that are passed on, and they are deleted on success or on back
     * press.
     */
    private ArrayList<String> videoPathList = new ArrayList<String>();
    /**
     * Absolute paths of the chosen frames written as JPEGs on the latest upload click; cleared at
     * the start of each click.
     */
    private ArrayList<String> imagePathList = new ArrayList<String>();
    private AppImgChooseWidget widget;
    private String videoPath;
    private String imagePath;
    private ImageView iv_play;
    private SetVideoTask videoTask;
    private AppButtonProgressView upView;
    /**
     * Both requests carry the same cmd, paper and question ids from the intent; they differ only
     * in content key, file name and receipt.
     */
    private PaperContentSetRequest requestVideo = new PaperContentSetRequest();
    private PaperContentSetRequest requestImage = new PaperContentSetRequest();
    private File dir;
    /**
     * The source video itself, deleted by finishTask after a successful upload.
     */
    private File fileHeadVideo;
    /**
     * The last JPEG written on an upload click; SetVideoTask sizes, compresses and uploads only
     * this one image.
     */
    private File fileHeadImage;
    private String puctaType;
    private String type = null;
    /**
     * Set in onPause so onResume knows the screen is coming back and may reset the upload button.
     */
    private boolean bHide = false;
    private Spinner spinner;
    /**
     * Stays null until the duration is known, so onResume and onBackPressed check it before use.
     */
    private AddImageThread addImageThread = null;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    View imageView1 = (View) msg.obj;
                    if (imageView1 != null)
                        ll_imgshow1.addView(imageView1);
                    break;
                case 1:
                    View imageView2 = (View) msg.obj;
                    if (imageView2 != null)
                        ll_imgshow2.addView(imageView2);
                    break;
                // Sent once the thumbnails and the video path list are ready; the label depends on
                // the mode.
                case 101:
                    upView.setClickable(true);
                    upView.setMBackgroundColor(context.getResources().getColor(R.color.app_red));
                    if (type == null) {
                        upView.setText(Tools
                                .getResString(R.string.video_play_activity_data_upload_immediately));
                    } else {
                        upView.setText(Tools.getResString(R.string.video_play_activity_data_next));
                    }
                    break;
                case 102:
                    // Only onProgress sends code 102, and it formats with US symbols, so
                    // Float.valueOf sees a dot as the decimal mark.
                    upView.setProgress(Float.valueOf(msg.obj.toString()));
                    break;
                case 103:
                    upView.setSpeed(msg.obj.toString());
                    break;
                // Posted three seconds after the player is tapped, hiding the overlay icon again.
                case 3:
                    iv_play.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.video_play_layout);
        // videoPath must be present: new File(null) throws, and every frame grab and upload uses
        // this path.
        videoPath = getIntent().getStringExtra("videoPath");
        type = getIntent().getStringExtra("main");
        fileHeadVideo = new File(videoPath);
        initView();
        initRequest();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        vv_play = (VideoView) findViewById(R.id.vv_play);
        ll_imgshow1 = (LinearLayout) findViewById(R.id.ll_imgshow1);
        ll_imgshow2 = (LinearLayout) findViewById(R.id.ll_imgshow2);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        vv_play.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        // Frame size for the chooser widget, 640 by 480 when the caller passes none; it also picks
        // the player's portrait or landscape height.
        int imgWidth = getIntent().getIntExtra("width", 640);
        int imgHeight = getIntent().getIntExtra("height", 480);
        widget = new AppImgChooseWidget(this, imgWidth, imgHeight);
        // Shows the first frame as a still background until playback starts; the iv_play click
        // clears it.
        vv_play.setBackgroundDrawable(new BitmapDrawable(getPreviewBitmapByTime(0)));
        RelativeLayout.LayoutParams rParams = (LayoutParams) vv_play.getLayoutParams();
        // Portrait clips (width below height) get a 300 dp tall player, others 252 dp; width fills
        // the parent either way.
        if (rParams == null) {
            if (imgWidth < imgHeight)
                rParams = new LayoutParams(LayoutParams.MATCH_PARENT, Tools.dpToPx(300));
            else
                rParams = new LayoutParams(LayoutParams.MATCH_PARENT, Tools.dpToPx(252));
        } else {
            if (imgWidth < imgHeight) {
                rParams.width = LayoutParams.MATCH_PARENT;
                rParams.height = Tools.dpToPx(300);
            } else {
                rParams.width = LayoutParams.MATCH_PARENT;
                rParams.height = Tools.dpToPx(252);
            }
        }
        vv_play.setLayoutParams(rParams);
        vv_play.setVideoPath(videoPath);// 指定要加载的视频资源
        // The duration is only known once the player is prepared, so the thumbnail work starts
        // from this listener.
        vv_play.setOnPreparedListener(new MyOnPreparedListener());
        mediaco = new MediaController(this);
        vv_play.setMediaController(mediaco);
        mediaco.setMediaPlayer(vv_play);
        vv_play.requestFocus();
        LinearLayout ll_spinner = (LinearLayout) findViewById(R.id.ll_spinner);
        if (type == null) {
            ll_spinner.setVisibility(View.GONE);
        } else {
            ll_spinner.setVisibility(View.VISIBLE);
            String[] dataArray = {"讲解", "资讯"};
            AppSpinnerWidget mySpinner = new AppSpinnerWidget(this, R.id.ll_index, dataArray);
            ll_spinner.addView(mySpinner.getSpinnerView());
            // The spinner's starting value is read at once so puctaType is set even if the user
            // never changes it.
            puctaType = mySpinner.getVaule();
            mySpinner.setOnvalueChngeListener(new MyOnValueChangeListener());
        }
        upView = (AppButtonProgressView) findViewById(R.id.upView);
        upView.setOnClickListener(this);
        // The button stays grey and disabled until message 101 arrives from AddImageThread.
        upView.setClickable(false);
        upView.setMBackgroundColor(Color.parseColor("#d9d9d9"));
        upView.setText(Tools.getResString(R.string.video_play_activity_data_processing));
    }

    /**
     * 初始化网络请求
     */
    private void initRequest() {
        // 视频请求数据
        requestVideo.setCmd(getIntent().getStringExtra("cmd"));
        requestVideo.setTransCode(getIntent().getStringExtra("cmd"));
        requestVideo.setPaper_uid(getIntent().getStringExtra("paperUid"));
        requestVideo.setQues_uid(getIntent().getStringExtra("quesUid"));
        requestVideo.setQues_content_key(getIntent().getStringExtra("QuesContentKey"));
        // 缩略图请求数据
        requestImage.setCmd(getIntent().getStringExtra("cmd"));
        requestImage.setTransCode(getIntent().getStringExtra("cmd"));
        requestImage.setPaper_uid(getIntent().getStringExtra("paperUid"));
        requestImage.setQues_uid(getIntent().getStringExtra("quesUid"));
        // The image request uses a fixed content key instead of the one from the intent.
        requestImage.setQues_content_key("qvideo_screen_image");
    }

    /**
     * 添加视频预览缩略图
     */
    private void addImage() {
        // Without a duration the frame times cannot be computed.
        if (longTime == -1)
            return;
        addImageThread = new AddImageThread();
        addImageThread.start();
    }

    public class AddImageThread extends Thread {
        public boolean bRun = true;

        @Override
        public void run() {
            // i is both the row index and the handler code, so row 0 goes to ll_imgshow1 and row 1
            // to ll_imgshow2; positions run 0 to 5.
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 3; j++) {
                    // bRun is checked before each frame so a back press stops the work between
                    // grabs; returning early also skips the path list and the button enable.
                    if (bRun)
                        sendMessage(i, getPreviewImageByPosition(i * 3 + j));
                    else
                        return;
                }
            }
            // Runs after all six frames, so the upload button cannot be enabled before
            // videoPathList is filled.
            videoPathList = MP4InfoDemoNew.uploadMp4(videoPath, longTime);
            if (bRun)
                sendMessage(101, null);
        }
    }

    /**
     * 为照片选择控件提供缩略图
     */
    private View getPreviewImageByPosition(int position) {
        // Skips the first and last tenth of the clip and steps through the rest in six equal
        // slots, taking each slot's start. For 60000 ms: skip 6000, interval (60000 - 12000) / 6 =
        // 8000, so positions 0 to 5 give 6000, 14000 up to 46000 ms; integer division drops
        // remainders.
        int tempLongTime = longTime / 10;
        int interval = (longTime - tempLongTime * 2) / 6;
        int time = tempLongTime + position * interval;
        Bitmap bitmap = getPreviewBitmapByTime(time);
        return widget.createView(bitmap, position);
    }

    private Bitmap getPreviewBitmapByTime(int time) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoPath);
        // time is in milliseconds and getFrameAtTime takes microseconds; OPTION_CLOSEST_SYNC
        // returns the nearest key frame, so the image can differ slightly from the exact time.
        Bitmap bitmap = media.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        return ImageTools.compressImage(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                // Both branches hide the icon; starting also drops the still background so the
                // video shows.
                if (bState == true) {
                    iv_play.setVisibility(View.GONE);
                    vv_play.pause();
                    bState = false;
                } else {
                    iv_play.setVisibility(View.GONE);
                    vv_play.start(); // 开始播放视频
                    vv_play.setBackgroundDrawable(null);
                    bState = true;
                }
                break;
            case R.id.vv_play:
                // Taps only act while the icon is hidden; each shows the icon matching the current
                // state and starts a thread that posts code 3 after 3000 ms.
                if (iv_play.getVisibility() == View.GONE) {
                    if (bState == true)
                        iv_play.setImageResource(R.drawable.icon_play_stop);
                    else
                        iv_play.setImageResource(R.drawable.icon_play_start);
                    iv_play.setVisibility(View.VISIBLE);
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                Message msg = new Message();
                                msg.what = 3;
                                handler.sendMessage(msg);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
                break;
            case R.id.upView:
                // Disabled first so a second tap cannot start another write and upload; it is
                // re-enabled by the no-choice branch, by the task's end or cancel, or by onResume.
                upView.setClickable(false);
                Bitmap bitmap = null;
                imagePathList.clear();
                // Writes each chosen frame of the six to its own JPEG at quality 100;
                // fileHeadImage and bitmap end as the last one written, and a failed write only
                // skips that frame.
                for (int i = 0; i < 6; i++) {
                    Bitmap tempBmp = widget.getChooseBitmap(i);
                    if (tempBmp != null) {
                        try {
                            // dir is null until getPath has run once, and createTempFile then uses
                            // the default temporary directory.
                            fileHeadImage = File.createTempFile("image", ".jpg", dir);
                            BufferedOutputStream bos = new BufferedOutputStream(
                                    new FileOutputStream(fileHeadImage));
                            tempBmp.compress(CompressFormat.JPEG, 100, bos);
                            bos.flush();
                            bos.close();
                            imagePathList.add(fileHeadImage.getAbsolutePath());
                            bitmap = tempBmp;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                getPath();
                // bitmap stays null when nothing was chosen or every write failed.
                if (bitmap == null) {
                    upView.setClickable(true);
                    Tools.showToast(Tools
                            .getResString(R.string.video_play_activity_data_choose_index));
                } else if (type == null) {
                    // The chooser stops while uploading and is restarted in onPostExecute.
                    widget.setRun(false);
                    videoTask = new SetVideoTask();
                    videoTask.execute(1);
                } else {
                    Intent intent = new Intent(this, VideoConfigActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("videoPathList", videoPathList);
                    bundle.putSerializable("imagePathList", imagePathList);
                    // Duration goes as whole seconds in a string, e.g. 61500 ms becomes "61".
                    intent.putExtra("duration", longTime / 1000 + "");
                    intent.putExtra("data", bundle);
                    intent.putExtra("videoPath", videoPath);
                    intent.putExtra("puctaType", puctaType);
                    startActivityForResult(intent, 101);
                }
                break;
            default:
                break;
        }
    }

    private void getPath() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        // Builds the external storage root plus imagePath as a folder; mkdir creates only that
        // last level.
        String path = sdcardDir.getAbsolutePath() + File.separator + imagePath + File.separator;
        dir = new File(path);

        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    @Override
    protected void onPause() {
        bHide = true;
        // An upload in progress is cancelled and its FileUploadMulti stopped when the screen
        // leaves the foreground; onCancelled then resets the button.
        if (videoTask != null && videoTask.getStatus() == Status.RUNNING) {
            videoTask.cancel(true);
            videoTask.stop();
            videoTask = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resets the button only when coming back from a pause after the thumbnail thread has
        // ended, since before that message 101 has not enabled it.
        if (upView != null && bHide && addImageThread != null && !addImageThread.isAlive()) {
            bHide = false;
            upView.setClickable(true);
            if (type == null) {
                upView.setText(Tools
                        .getResString(R.string.video_play_activity_data_upload_immediately));
            } else {
                upView.setText(Tools.getResString(R.string.video_play_activity_data_next));
            }
            upView.initView();
        }
        super.onResume();
    }

    /**
     * 上传完成后删除本地视频文件
     */
    private void finishTask() {
        // Deletes the source video and each file in videoPathList; called only after a successful
        // upload.
        upView.finish();
        if (fileHeadVideo != null && fileHeadVideo.exists())
            fileHeadVideo.delete();
        for (String tempPath : videoPathList) {
            File tempFile = new File(tempPath);
            if (tempFile.exists())
                tempFile.delete();
        }
    }

    private class SetVideoTask extends AsyncTask<Integer, Object, BaseResponse> {
        private FileUploadMulti fileUpload = new FileUploadMulti();
        /**
         * Total bytes to upload, the basis of the progress percentage.
         */
        private long fileSize = 0;

        @Override
        protected void onPreExecute() {
            if (isCancelled())
                return;
            upView.setClickable(false);
            upView.setProgress(0.0f);
            // Sums the sizes of each video path and the single image, e.g. 2000000 + 48000 bytes
            // gives a 2048000 total.
            for (String tempPath : videoPathList) {
                fileSize = fileSize + new File(tempPath).length();
            }
            fileSize = fileSize + fileHeadImage.length();
        }

        @Override
        protected BaseResponse doInBackground(Integer... params) {
            BaseResponse response = null;
            fileUpload.setOnUploadLinstener(new MyOnUploadLinstener());
            // Both uploads run before any request; each yields a receipt or null, and the metadata
            // requests are sent only when both receipts exist.
            String videoReceipts = fileUpload.upload(videoPathList, requestVideo);
            ImageTools.compressAndSave(fileHeadImage.getAbsolutePath());
            String imgReceipts = fileUpload.upload(fileHeadImage.getAbsolutePath(), requestImage);
            if (videoReceipts != null && imgReceipts != null) {
                // Only the first video path's name is sent, alongside the receipt of the list
                // upload.
                requestVideo.setUpload_file_name(new File(videoPathList.get(0)).getName());
                requestVideo.setUpload_receipt(videoReceipts);
                String responseString = NetworkUtil.sendRequst(
                        context,
                        requestVideo,
                        requestVideo.toXMLString(context)
                );
                response = XMLHandlerUtil.getBaseResponse(responseString);
                // The image request follows only if the video response parsed with an empty error
                // string; its response then replaces the video one, so the result reflects the
                // image step.
                if (response != null && response.getErrorString().equals("")) {
                    requestImage.setUpload_file_name(fileHeadImage.getName());
                    requestImage.setUpload_receipt(imgReceipts);
                    String imgResponseString = NetworkUtil.sendRequst(
                            context,
                            requestImage,
                            requestImage.toXMLString(context)
                    );
                    response = XMLHandlerUtil.getBaseResponse(imgResponseString);
                }
            }
            // null here means an upload gave no receipt or the parser returned null.
            return response;
        }

        @Override
        protected void onPostExecute(BaseResponse result) {
            // A cancelled task skips the UI work, but stop() still runs either way.
            if (!isCancelled()) {
                widget.setRun(true);
                upView.setClickable(true);
                // Success needs a response with an empty error code.
                if (result == null || !result.getErrorCode().equals("")) {
                    upView.setError(Tools.getResString(R.string.video_play_activity_res_upload_video));
                    Tools.showToast(Tools
                            .getResString(R.string.video_play_activity_upload_video_faile));
                } else {
                    finishTask();
                    Tools.showToast(Tools
                            .getResString(R.string.video_play_activity_upload_video_success));
                    setResult(RESULT_OK);
                    finish();
                }
            }
            stop();
        }

        @Override
        protected void onCancelled() {
            // Puts the button back to its upload state; only upload mode runs this task, so that
            // label fits.
            upView.setClickable(true);
            upView.setText(Tools.getResString(R.string.video_play_activity_data_upload_immediately));
            upView.initView();
            super.onCancelled();
        }

        private class MyOnUploadLinstener implements OnUploadLinstener {
            @Override
            public void onSpeed(long speed) {
                // Divides by 1024 and drops the fraction, e.g. 204800 gives "200".
                String mSpeed = (speed / 1024) + "";
                sendMessage(103, mSpeed);
            }

            @Override
            public void onProgress(long progress) {
                // Percent of fileSize, e.g. 512000 of 2048000 gives 25.0. The ".0" pattern writes
                // one decimal and no leading zero below 1, so 0.5 becomes ".5", which
                // Float.valueOf still reads.
                float mProgress = (float) progress / fileSize * 100;
                sendMessage(102, new DecimalFormat(".0", new DecimalFormatSymbols(Locale.US)).format(mProgress));
            }

            @Override
            public void onFail(String errText) {
            }

            @Override
            public void onComplete(String result) {
            }
        }

        /**
         * Called from onPause and after each result so the uploader stops.
         */
        public void stop() {
            fileUpload.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts to result code 101 from VideoConfigActivity, not the request code; either spinner
        // value closes this screen.
        if (resultCode == 101) {
            if (puctaType.equals("讲解"))
                finish();
            else
                finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lets worker threads hand a code and payload to the handler on the UI thread.
     */
    private void sendMessage(int what, Object object) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = object;
        handler.sendMessage(msg);
    }

    @Override
    public void onBackPressed() {
        // Only upload mode deletes the source video on back; the files in the path list are
        // removed in both modes.
        if (type == null) {
            File file = new File(videoPath);
            if (file.exists())
                file.delete();
        }
        if (videoPathList != null) {
            for (String path : videoPathList) {
                File tempFile = new File(path);
                if (tempFile.exists())
                    tempFile.delete();
            }
        }
        // the thread only exists once the video duration is known
        if (addImageThread != null)
            addImageThread.bRun = false;
        finish();
        super.onBackPressed();
    }

    private class MyOnPreparedListener implements OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Guards so a later prepare does not read the duration again or start another
            // thumbnail thread; getDuration gives milliseconds, which all frame times use.
            if (!bGetLongTime) {
                bGetLongTime = true;
                longTime = vv_play.getDuration();
                addImage();
            }
        }
    }

    private class MyOnValueChangeListener implements OnValueChangeListener {
        @Override
        public void onChange(String value) {
            // Keeps the category in step with the spinner; it is passed on to VideoConfigActivity.
            puctaType = value;
        }
    }
}
