/*
 * Runs the user's settings screen, which changes the head icon, opens the password and
 * contact-info screens, logs out, and switches to another account linked to the same phone number.
 * Each network step runs in an inner AsyncTask: it posts an XML request to the service URL, and if
 * the reply carries a redirect URL it saves that URL and posts the request once more. The
 * UI-thread callbacks write results into the shared preferences held in `setting`. The `handler`
 * then reads the stored head-icon path to redraw the icon. The account-switch flow first downloads
 * CSV files in the background and must fill `UAInfoList` before `loadDataInfo` builds the picker
 * from it.
 */
package com.norbemex.wisdom.teaching.basic.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.login.LoginTabActivity;
import com.norbemex.wisdom.teaching.basic.main.MainActivity;
import com.norbemex.wisdom.teaching.basic.main.NorbemexApplication;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TeacherSwitchClassCourseInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.info.UserAccountSwitchInfo;
import com.norbemex.wisdom.teaching.message.request.LogoutRequest;
import com.norbemex.wisdom.teaching.message.request.SwitchOneAccountLoginRequest;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.request.UserInfoGetRequest;
import com.norbemex.wisdom.teaching.message.request.UserInfoSetRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.LogoutResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;
import com.norbemex.wisdom.teaching.message.response.UserInfoGetResponse;
import com.norbemex.wisdom.teaching.message.response.UserInfoSetResponse;
import com.norbemex.wisdom.teaching.message.response.UserSwitchOneAccountLoginResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexWheelViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Implements View.OnClickListener itself so that one onClick switch handles the back button and
 * every settings row registered in onCreate.
 */
public class SettingSettingActivity extends Activity implements View.OnClickListener{
    
    public LinearLayout update_password;
    public RelativeLayout update_headicon;
    public LinearLayout update_contact;
    public LinearLayout setting_logout;
    public LinearLayout switch_account;
    /**
     * Redrawn only by `handler`, from the file path stored under USER_LOGIN_HEAD_ICON_PATH.
     */
    private ImageView head_icon;
    
    public ImageButton btnBack;
    
    /**
     * Offers camera, gallery and cancel choices; its listeners are set once in onCreate.
     */
    private DialogUtil.SetHeadDialog setHeadDialog;
    /**
     * The image file that the camera writes and the crop reads and writes back. It is saved in
     * onSaveInstanceState because the activity can be recreated while the camera or crop screen is
     * in front, and onActivityResult and SetUserInfoTask still need the path.
     */
    private File fileHead;
    
    /**
     * Each task field keeps the latest run so that starting a new one can first cancel a run that
     * is still RUNNING.
     */
    private SetUserInfoTask setUserInfoTask;
    private LoadUserInfoTask loadTask;
    /**
     * Shared by SetUserInfoTask and LogoutTask; the cancel listeners set it to null, so callers
     * check it before dismissing.
     */
    private ProgressDialog pd;
    private SwitchUserAccountTask switchOneAccountTask;
    private LoadingUserAccountTask loadingAccountTask;

    /**
     * Opened in onCreate with the app's preferences name; every task and the handler read or write
     * login and profile values through it.
     */
    private SharedPreferences setting;
    /**
     * Shown while the account list loads and while an account switch runs.
     */
    private DialogUtil.LoadingDialog loadingDialog;
    
    private DialogUtil.TeachCourseDialog tcDialog;
    private NorbemexWheelViewHelper wheelHelper;
    /**
     * Set by LoadingUserAccountTask from downloadCsvFile; true only when all CSV downloads
     * succeed.
     */
    private boolean bTCDownloadResult = false;
    /**
     * Reset to false at the start of each account-list load, so loadGeneralInfo caches the request
     * at most once per load.
     */
    private boolean bTCCacheFile;
    /**
     * Local paths of the downloaded CSV files, all named with the same random UUID in
     * downloadCsvFile.
     */
    private String sTCGeneralPath = "";
    private String sTCTemplateAttrPath = "";
    /**
     * Holds one path per template-data CSV, joined with '|'.
     */
    private String sTCTemplateDataPath = "";
    private String sTCCommand = "";
    private String sTCAction = "";
    private String sTCParameter = "";
    /**
     * Cache lifetime in seconds; loadGeneralInfo defaults it to 14 days (1,209,600 seconds).
     */
    private int nTCCacheDuration;
    private ArrayList<GeneralCsvInfo> tcGeneralList;
    private ArrayList<TemplateAttrCsvInfo> tcTemplateAttrList;
    private ArrayList<UserAccountSwitchInfo> UAInfoList;
    /**
     * Parallel arrays built by loadDataInfo: the labels shown in the wheel, and the account at the
     * same index that is sent when switching.
     */
    private String[] userAccount;
    private String[] userAccountUid;
    /**
     * Parsed reply of the account-list request, holding the CSV download locations.
     */
    private UIShowResponse tcResponse;
    private ArrayList<TeacherSwitchClassCourseInfo> tcInfoList;
    /**
     * Rebuilt in LoadingUserAccountTask with the phone number; downloadCsvFile and loadGeneralInfo
     * use it as the cache key.
     */
    private UIShowRequest tcRequest;
    
    /**
     * Every message redraws the head icon no matter what it contains; callers send an empty
     * message 0 after the stored path may have changed.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler()
    {
        public void dispatchMessage(Message msg) 
        {
            // The literal "null" is the default when the key is absent and selects the bundled
            // default icon.
            String head_path = setting.getString("USER_LOGIN_HEAD_ICON_PATH","null");
            
            if(head_path.equals("null"))
            {    
                head_icon.setBackgroundResource(R.drawable.default_head_icon);
            }
            else
            {
                // An empty or unreadable path makes decodeFile return null, in which case the view
                // keeps whatever image it already shows.
                Bitmap bitmap = BitmapFactory.decodeFile(head_path);
                if(bitmap != null)
                {
                    head_icon.setImageBitmap(bitmap);
                }
            }
            super.dispatchMessage(msg);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.setting_setting_layout);
        // Must run before `handler` fires at the end of onCreate, because dispatchMessage reads
        // from `setting`.
        setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), Activity.MODE_PRIVATE);
        // Restores the photo path after recreation, so a camera or crop result that arrives later
        // still knows which file to use.
        if(savedInstanceState != null && savedInstanceState.getString("fileHead") != null)
        {
            fileHead = new File(savedInstanceState.getString("fileHead"));
        }
        
        update_headicon =  (RelativeLayout) findViewById(R.id.setting_update_headicon);
        update_password = (LinearLayout) findViewById(R.id.setting_update_password);
        update_contact = (LinearLayout) findViewById(R.id.setting_update_contact);
        setting_logout = (LinearLayout) findViewById(R.id.setting_logout);
        switch_account = (LinearLayout) findViewById(R.id.switch_account);
        head_icon = (ImageView) findViewById(R.id.head_icon);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        
        update_headicon.setOnClickListener(this);
        update_password.setOnClickListener(this);
        update_contact.setOnClickListener(this);
        setting_logout.setOnClickListener(this);
        switch_account.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        
        setHeadDialog = new DialogUtil.SetHeadDialog(this);
        setHeadDialog.setTakePhotoClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setHeadDialog.dismiss();
                // Makes sure the temp image directory exists before the camera app is told to
                // write into it.
                NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(SettingSettingActivity.this), false);
                // Each capture gets a new name from the current time in milliseconds, giving
                // "<millis>.jpg" inside the temp image path.
                fileHead = new File(ConstantUtil.getImageTempSavePath(SettingSettingActivity.this) + System.currentTimeMillis() + ".jpg");
                
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image straight to fileHead, so onActivityResult for
                // code 0 reads the file rather than the returned data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHead));
                intent.putExtra("outputFormat", "JPEG");
                // Request code 0 is answered in onActivityResult by launching a crop of this file.
                startActivityForResult(intent, 0);
            }
        });
        setHeadDialog.setLocalPhotoClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setHeadDialog.dismiss();
                NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(SettingSettingActivity.this), false);
                fileHead = new File(ConstantUtil.getImageTempSavePath(SettingSettingActivity.this) + System.currentTimeMillis() + ".jpg");
                
                // The gallery pick asks for a square 96x96 crop in the same step, so its result
                // (code 1) goes straight to upload with no separate crop.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHead));
                intent.putExtra("outputFormat", "JPEG");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);     
                intent.putExtra("aspectY", 1);     
                intent.putExtra("outputX", 96);    
                intent.putExtra("outputY", 96);
                // Asks for the cropped image back in the result intent; the upload still reads
                // fileHead, which the crop is also told to write via EXTRA_OUTPUT.
                intent.putExtra("return-data", true);            
                startActivityForResult(intent, 1);
            }
        });
        setHeadDialog.setCancelClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setHeadDialog.dismiss();
            }
        });
        
        loadingDialog = new DialogUtil.LoadingDialog(this);
        // Sets up a first account-list request with an empty parameter; LoadingUserAccountTask
        // replaces it with one that carries the phone number before any network use.
        sTCCommand = "ui_show";
        sTCAction = "vcode_query_user_account_list";
        sTCParameter = "";
        tcRequest = new UIShowRequest();
        tcRequest.setTransCode(sTCCommand);
        tcRequest.setAction(sTCAction);
        tcRequest.setParameter(sTCParameter);
        // Built once and reused; loadDataInfo gives it a new wheel helper each time the account
        // list is shown.
        tcDialog = new DialogUtil.TeachCourseDialog(this);
        // Draws the stored head icon, or the default one, as soon as the layout is ready.
        handler.sendEmptyMessage(0);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the path is kept; the file itself stays on disk for the pending camera or crop
        // result.
        super.onSaveInstanceState(outState);
        if(fileHead != null)
        {
            outState.putString("fileHead", fileHead.getAbsolutePath());
        }
    }
    
    @Override
    public void onClick(View v) {
        // Each row either opens a dialog or screen, or starts a background task.
        switch(v.getId())
        {
            case R.id.btnBack: 
                this.finish();
                break;
            case R.id.setting_update_headicon:
                setHeadDialog.show();
                break;
            case R.id.setting_update_password:
                Intent passwordIntent = new Intent(this, SettingPassword.class);
                startActivity(passwordIntent);
                break;
            case R.id.setting_update_contact:
                Intent contactInfo = new Intent(this, SettingContactInfo.class);
                // Started for a result (code 3) so that a successful edit makes onActivityResult
                // reload the user info from the server.
                startActivityForResult(contactInfo, 3);
                break;
            case R.id.switch_account:
                showLoginableAccountList();
                break;
            case R.id.setting_logout:
                // 注销登陆
                LogoutTask logoutTask = new LogoutTask();
                logoutTask.execute();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked on its own, outside the else-if chain below; a camera photo is sent to the
        // system crop action, which writes back into the same fileHead and answers with code 2.
        if(requestCode == 0 && resultCode == RESULT_OK)
        {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(fileHead), "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileHead));
            intent.putExtra("outputFormat", "JPEG");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 96);    
            intent.putExtra("outputY", 96);
            // The crop returns no bitmap here; the result is taken from fileHead alone.
            intent.putExtra("return-data", false);
            startActivityForResult(intent, 2);
        }
        
        if(requestCode == 1)
        {
            if(resultCode == RESULT_OK)
            {
                // A head upload still running is cancelled so that only the newest image is
                // uploaded.
                if(setUserInfoTask != null && setUserInfoTask.getStatus() == AsyncTask.Status.RUNNING)
                {
                    setUserInfoTask.cancel(true);
                }
                setUserInfoTask = new SetUserInfoTask();
                // The 1500 is a delay in milliseconds that doInBackground sleeps before it reads
                // fileHead.
                setUserInfoTask.execute(1500);
            }
        }
        else if(requestCode == 2)
        {
            if(resultCode == RESULT_OK)
            {
                if(setUserInfoTask != null && setUserInfoTask.getStatus() == AsyncTask.Status.RUNNING)
                {
                    setUserInfoTask.cancel(true);
                }
                setUserInfoTask = new SetUserInfoTask();
                setUserInfoTask.execute(1500);
            }
        }
        else if(requestCode == 3)
        {
            if(resultCode == RESULT_OK)
            {
                // Reloads the profile after the contact-info screen reports success; a load still
                // running is cancelled first.
                if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
                {
                    loadTask.cancel(true);
                }
                loadTask = new LoadUserInfoTask();
                loadTask.execute();
            }
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Cancels any account-list load still running before starting a fresh one, so only one load
     * updates the shared tc* fields.
     */
    private void showLoginableAccountList()
    {
        if(loadingAccountTask != null && loadingAccountTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            loadingAccountTask.cancel(true);
        }
        loadingAccountTask = new LoadingUserAccountTask();
        loadingAccountTask.execute();
    }
    
    /**
     * Runs on the background thread inside LoadingUserAccountTask and requires tcResponse to be
     * set. It downloads the general CSV, the template-attribute CSV and every template-data CSV
     * into the ui_show cache directory, then records the request and the local paths in SQLite.
     */
    private boolean downloadCsvFile()
    {
        // One UUID ties together all files of this download and serves as the id of the SQLite
        // record.
        String sUID = UUID.randomUUID().toString();
        String sGeneralFileName = "general_" + sUID + ".csv";
        String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
        String[] sTemplateDataFileNames;
        
        sTCGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
        sTCTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
        sTCTemplateDataPath = "";
        
        sTemplateDataFileNames = new String[tcResponse.getTemplateDataCsvList().size()];
        for(int i = 0; i < tcResponse.getTemplateDataCsvList().size(); i++)
        {
            // The index starts at 1 and follows the UUID directly. With two data files and UUID u,
            // the result is "<cache>template_data_u1.csv|<cache>template_data_u2.csv".
            sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
            sTCTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
            if(i < tcResponse.getTemplateDataCsvList().size() - 1)
            {
                sTCTemplateDataPath += "|";
            }
        }
        
        boolean bGeneralResult = true;
        boolean bTemplateAttrResult = true;
        boolean bTemplateDataResult = true;
        
        // The general and attribute downloads both run even if the first one fails; only the
        // data-file loop stops at its first failure.
        bGeneralResult = NetworkUtil.downloadFile(this, tcResponse.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
        bTemplateAttrResult = NetworkUtil.downloadFile(this, tcResponse.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
        for(int i = 0; i < tcResponse.getTemplateDataCsvList().size(); i++)
        {
            if(!NetworkUtil.downloadFile(this, tcResponse.getTemplateDataCsvList().get(i), 
                    ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i]))
            {
                bTemplateDataResult = false;
                break;
            }
        }
        
        // The record is written whether or not the downloads succeeded. It uses whatever
        // nTCCacheDuration holds at this moment; loadGeneralInfo later applies the CSV's own
        // duration through cacheRequestTemp.
        SQLiteDBUtil.getInstance(this).addRequestTemp(
                sUID, tcRequest, sTCGeneralPath, sTCTemplateAttrPath, sTCTemplateDataPath, DateTimeUtil.getNowTime(), nTCCacheDuration);
        // True only when all three kinds of download succeeded; LoadingUserAccountTask reads the
        // CSVs only in that case.
        return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
    }
    
    /**
     * Reads the cache lifetime from the general CSV's key/value rows and, once per load, marks the
     * request as cached for that lifetime.
     */
    private void loadGeneralInfo()
    {
        String sCacheDuration = "";
        String sDurationUnit = "";
        GeneralCsvInfo info;
        
        // Default of 14 days in seconds, kept when the CSV gives no duration.
        nTCCacheDuration = 14 * 24 * 60 * 60;
        for(int i = 0; i < tcGeneralList.size(); i++)
        {
            info = tcGeneralList.get(i);
            // The keys are the Chinese labels for cache duration and duration unit; if a key
            // repeats, its last row wins.
            if(info.getKey().equals("缓存时长"))
            {
                sCacheDuration = info.getValue();
            }
            else if(info.getKey().equals("时长单位"))
            {
                sDurationUnit = info.getValue();
            }
        }
        
        // Without a duration value, or if this load already cached the request, nothing is stored
        // and the 14-day default stays in the field.
        if(!sCacheDuration.equals("") && !bTCCacheFile)
        {
            nTCCacheDuration = Integer.parseInt(sCacheDuration);
            // Only the unit for days is converted. For example, a value of "7" with that unit
            // gives 7*24*60*60 = 604,800 seconds; any other unit leaves the number unchanged.
            if(sDurationUnit.equals("天"))
            {
                nTCCacheDuration = nTCCacheDuration * 24 * 60 * 60;
            }
            bTCCacheFile = true;
            SQLiteDBUtil.getInstance(this).cacheRequestTemp(tcRequest, nTCCacheDuration);
        }
    }
    
    private void loadTemplateAttrInfo()
    {
        for(int i = 0; i < tcTemplateAttrList.size(); i++)
        {
        }
    }
    
    /**
     * Turns the downloaded account list into a wheel picker inside tcDialog; tapping OK switches
     * to the chosen account.
     */
    private void loadDataInfo()
    {
        if(UAInfoList.size() > 0)
        {
            userAccount = new String[UAInfoList.size()];
            userAccountUid = new String[UAInfoList.size()];
            UserAccountSwitchInfo info;
            View pickerview;
            int nSelect = 0;
            
            for(int i = 0; i < UAInfoList.size(); i++)
            {
                info = UAInfoList.get(i);
                // The label is the account followed by a space and the user's name, while
                // userAccountUid keeps the bare account at the same index.
                userAccount[i] = info.getUserAccount() + " " + info.getUserName();
                userAccountUid[i] = info.getUserAccount();
                // Starts on the last account marked "Y", or on index 0 when none is marked. With
                // entries [N, Y, N], the wheel opens on index 1.
                if(info.getSelected().equals("Y"))
                {
                    nSelect = i;
                }
            }
            
            pickerview = (View)LayoutInflater.from(this).inflate(R.layout.norbemex_wheel_view, null);
            ((TextView)pickerview.findViewById(R.id.switch_text)).setText("请选择登录账号");
            wheelHelper = new NorbemexWheelViewHelper(this, pickerview);
            wheelHelper.screenheight = DeviceUtil.getScreenHeight(this);
            
            pickerview.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    if(switchOneAccountTask != null && switchOneAccountTask.getStatus() == AsyncTask.Status.RUNNING)
                    {
                        switchOneAccountTask.cancel(true);
                    }
                    // The wheel's selected index picks the account from the parallel array; any
                    // switch still running is cancelled first.
                    switchOneAccountTask = new SwitchUserAccountTask(userAccountUid[wheelHelper.getSelectItem()]);
                    switchOneAccountTask.execute();
                    
                    tcDialog.dismiss();
                }
            });
            
            // Tapping the background outside the wheel closes the dialog without switching.
            pickerview.findViewById(R.id.imgBg).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    tcDialog.dismiss();
                }
            });
            
            // The helper has to be attached and filled with data before show, so the dialog opens
            // on the preselected account.
            tcDialog.setWheelHelper(wheelHelper);
            wheelHelper.initData(userAccount, nSelect);
            wheelHelper.refresh();
            tcDialog.show();
        }
        else
        {
            // An empty list only shows a toast reporting that no account list was received; no
            // dialog opens.
            Toast.makeText(this, "没有获取到相关的账号列表信息", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Fetches the accounts linked to the stored phone number. The background thread requests and
     * downloads the CSVs; the UI thread then runs loadGeneralInfo, loadTemplateAttrInfo and
     * loadDataInfo in that order.
     */
    private class LoadingUserAccountTask extends AsyncTask<Object, Object, Boolean>
    {
        @Override
        protected void onPreExecute() {
            if(!this.isCancelled())
            {
                loadingDialog.show();
            }
        }
        
        @Override
        protected Boolean doInBackground(Object... params) {
            
            // Reset on each run so that a failure now can't leave the result or the cache flag
            // from an earlier load in place.
            bTCCacheFile = false;
            bTCDownloadResult = false;
            String iphoneNumber = SharedPreferencesUtil.getString(SettingSettingActivity.this,"USER_IPHONE_NUMBER","");

            sTCCommand = "ui_show";
            sTCAction = "vcode_query_user_account_list";
            // The phone number saved under USER_IPHONE_NUMBER is sent as the msisdn parameter; an
            // empty default sends "msisdn=".
            sTCParameter = "msisdn="+iphoneNumber;
            tcRequest = new UIShowRequest();
            tcRequest.setTransCode(sTCCommand);
            tcRequest.setAction(sTCAction);
            tcRequest.setParameter(sTCParameter);
            
            String sResponse = "";
            String sServiceUrl = NetworkUtil.getServiceUrl(
                    SettingSettingActivity.this, tcRequest.getTransCode(), tcRequest.getAction());
            // With no known service URL, no request is made and sResponse stays empty, so the
            // parse below finds no CSV and the task returns false.
            if(!sServiceUrl.equals(""))
            {
                sResponse = NetworkUtil.getPostResponse(
                        SettingSettingActivity.this, sServiceUrl, tcRequest.toXMLString(SettingSettingActivity.this));
                BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
                // A redirect URL is saved for this command and action, and the same request is
                // sent once more to the new address.
                if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
                {
                    sServiceUrl = baseRresponse.getRedirectUrl();
                    NetworkUtil.setServiceUrl(
                            SettingSettingActivity.this, tcRequest.getTransCode(), tcRequest.getAction(), sServiceUrl);
                    sResponse = NetworkUtil.getPostResponse(
                            SettingSettingActivity.this, sServiceUrl, tcRequest.toXMLString(SettingSettingActivity.this));
                }
            }
            
            // Checked after the network call so that a cancelled load doesn't start the CSV
            // downloads.
            if(this.isCancelled())
            {
                return false;
            }
            
            tcResponse = XMLHandlerUtil.getUIShowResponse(sResponse);
            // An empty general CSV location counts as a failed load.
            if(tcResponse != null && !tcResponse.getGeneralCsv().equals(""))
            {
                bTCDownloadResult = downloadCsvFile();
            }
            
            if(this.isCancelled()) 
            {
                return false;
            }
            
            if(bTCDownloadResult) 
            {
                tcGeneralList = NorbemexFileUtil.readGeneraCsv(sTCGeneralPath);
                tcTemplateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTCTemplateAttrPath);
                // Only the first template-data file holds the account list.
                if(sTCTemplateDataPath.split("\\|").length > 0)
                {
                    UAInfoList = NorbemexFileUtil.readUserAccountSwitchInfo(sTCTemplateDataPath.split("\\|")[0]);
                }
            }
            return bTCDownloadResult;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            // A cancelled task skips the UI updates; on success the three loaders run in order,
            // since loadDataInfo relies on the lists read above.
            if(!this.isCancelled())
            {
                loadingDialog.dismiss();
                if(result)
                {
                    loadGeneralInfo();
                    loadTemplateAttrInfo();
                    loadDataInfo();
                }
                else
                {
                    // The toast reports that loading failed.
                    Toast.makeText(SettingSettingActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
        
        @Override
        protected void onCancelled() {
            // do nothing
        }
    }
    
    /**
     * Re-reads the user's profile from the server and stores it in the preferences; it runs after
     * the contact-info screen returns OK.
     */
    private class LoadUserInfoTask extends AsyncTask<Object, Object, UserInfoGetResponse> {
        @Override
        protected UserInfoGetResponse doInBackground(Object... params) {
            UserInfoGetResponse response = null;
            
            UserInfoGetRequest request = new UserInfoGetRequest();
            // The empty action string is both the lookup key and the key under which a redirect
            // URL is stored.
            String sServiceUrl = NetworkUtil.getServiceUrl(SettingSettingActivity.this, request.getTransCode(), "");
            if(!sServiceUrl.equals("")) {
                String sResponse = NetworkUtil.getPostResponse(
                        SettingSettingActivity.this, sServiceUrl, request.toXMLString(SettingSettingActivity.this));
                
                BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
                if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
                {
                    sServiceUrl = baseRresponse.getRedirectUrl();
                    NetworkUtil.setServiceUrl(SettingSettingActivity.this, request.getTransCode(), "", sServiceUrl);
                    sResponse = NetworkUtil.getPostResponse(SettingSettingActivity.this, 
                            sServiceUrl, request.toXMLString(SettingSettingActivity.this));
                }
                response = XMLHandlerUtil.getUserInfoGetResponse(sResponse);
            }
            // Null when no service URL is known; otherwise it is whatever XMLHandlerUtil parses
            // from the reply.
            return response;
        }
        @Override
        protected void onPostExecute(UserInfoGetResponse result) {
            // Profile fields are stored only when the reply has a user name. An empty name leaves
            // the stored profile unchanged, though commit still runs.
            if(!this.isCancelled() && result != null) {
                SharedPreferences.Editor editor = setting.edit();
                
                if(!result.getUserName().equals("")) {
                    editor.putString("USER_LOGIN_NAME", result.getUserName());
                    editor.putString("USER_LOGIN_ACCOUNT_UID", result.getUserAccountUid());
                    editor.putString("USER_LOGIN_NAME", result.getUserName());
                    editor.putString("USER_LOGIN_HEAD_RAW_URL", result.getUserHeadRawUrl());
                    editor.putString("USER_LOGIN_HEAD_ICON_URL", result.getUserHeadIconUrl());
                    editor.putString("USER_LOGIN_SCHOOL_ID", result.getSchoolId());
                    editor.putString("USER_LOGIN_SCHOOL_NAME", result.getSchoolName());
                    editor.putString("USER_LOGIN_DEPT_ID", result.getDeptId());
                    editor.putString("USER_LOGIN_DEPT_NAME", result.getDeptName());
                    editor.putString("USER_CONTACT_PHONE", result.getUserContactPhone());
                    editor.putBoolean("USER_INFO_HAS_GET", true);
                }
                
                editor.commit();
                // Redraws the icon only when a local head-icon path is stored.
                if(!setting.getString("USER_LOGIN_HEAD_ICON_PATH", "").equals("")) {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }
    
    /**
     * Copies the chosen image into the head directory and uploads it. It then sends the upload
     * receipt in a user-info update, and on success stores the new local path as the head icon.
     */
    private class SetUserInfoTask extends AsyncTask<Integer, Object, UserInfoSetResponse> {
        private long startTime = 0;
        /**
         * The copied file's path. It is stored as USER_LOGIN_HEAD_ICON_PATH only when the server
         * reports no error.
         */
        private String sCachePath = "";
        
        @Override
        protected void onPreExecute() {
            if(!this.isCancelled()){
                // 显示进度框
                pd = ProgressDialog.show(SettingSettingActivity.this, null, "正在保存头像...", true, true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SetUserInfoTask.this.cancel(true);
                        pd.dismiss();
                        pd = null;
                    }
                });
            }
            startTime = System.currentTimeMillis();
        }
        
        @Override
        protected UserInfoSetResponse doInBackground(Integer... params) {
            // The first parameter is a delay in milliseconds before the copy; onActivityResult
            // passes 1500.
            if(params[0] != null) {
                try {
                    Thread.sleep(params[0]);
                } catch (Exception e) {
                    //do nothing
                }
            }
            
            UserInfoSetResponse response = null;
            try {
                // The name takes fileHead's extension, so a camera photo becomes head_<uuid>.jpg.
                String sFileName = "head_" + UUID.randomUUID().toString() + "." + NorbemexFileUtil.getExtensionName(fileHead.getAbsolutePath());
                sCachePath = ConstantUtil.getHeadSavePath(SettingSettingActivity.this) + sFileName;
                
                // Upload and update run only when the copy succeeds; otherwise the response stays
                // null and the failure toast appears.
                if(NorbemexFileUtil.copyFile(fileHead.getAbsolutePath(), ConstantUtil.getHeadSavePath(SettingSettingActivity.this), sFileName)) {
                    UserInfoSetRequest request = new UserInfoSetRequest();
                    String sServiceUrl = NetworkUtil.getServiceUrl(SettingSettingActivity.this, request.getTransCode(), "");
                    if(!sServiceUrl.equals("")) { 
                        // The upload address is made from the service URL by inserting "_upload"
                        // before its last dot. For example, "svc.ext" becomes "svc_upload.ext". A
                        // URL with no dot makes substring throw, which the catch turns into a null
                        // response.
                        String sExtensionName = NorbemexFileUtil.getExtensionName(sServiceUrl);
                        int nDot = sServiceUrl.lastIndexOf('.');
                        String sFileWithNoExt = sServiceUrl.substring(0, nDot);
                        
                        String sUploadUrl = sFileWithNoExt + "_upload." + sExtensionName;
                        String sResponse = NetworkUtil.uploadFile(SettingSettingActivity.this, sUploadUrl, sCachePath);
                        UploadResultResponse uploadResultResponse = XMLHandlerUtil.getUploadResultResponse(sResponse);
                        // The update is sent only when the upload reply parses; it names the
                        // uploaded file and carries the server's upload receipt.
                        if(uploadResultResponse != null) {
                            request.setPhotoFileName(NorbemexFileUtil.getFileName(sCachePath));
                            request.setUploadReceipt(uploadResultResponse.getUploadReceipt());

                            sResponse = NetworkUtil.getPostResponse(
                                    SettingSettingActivity.this, sServiceUrl, request.toXMLString(SettingSettingActivity.this));

                            BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
                            // Same single redirect retry as the other tasks, stored under an empty
                            // action.
                            if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
                            {
                                sServiceUrl = baseRresponse.getRedirectUrl();
                                NetworkUtil.setServiceUrl(SettingSettingActivity.this, request.getTransCode(), "", sServiceUrl);
                                sResponse = NetworkUtil.getPostResponse(SettingSettingActivity.this, 
                                        sServiceUrl, request.toXMLString(SettingSettingActivity.this));
                            }
                            response = XMLHandlerUtil.getUserInfoSetResponse(sResponse);
                        }
                    }
                }
            } catch(Exception e) {
                //do nothing
            }
            return response;
        }
        
        @Override
        protected void onPostExecute(UserInfoSetResponse result) {
            // Runs only for a task that wasn't cancelled. A server pop-up message is shown first,
            // then the success or failure toast.
            if(!this.isCancelled()) {
                long elapsedTime = System.currentTimeMillis() - startTime;
                if(pd != null) {
                    pd.dismiss();
                }
                if(result != null && !result.getPopMsg().equals("")) {
                    Toast.makeText(SettingSettingActivity.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
                }
                
                // An empty error code means success. The new path is committed before the handler
                // redraws, because the handler reads it from the preferences.
                if(result != null && result.getErrorCode().equals("")) {
                    SharedPreferences.Editor editor=setting.edit();
                    
                    editor.putString("USER_LOGIN_HEAD_ICON_PATH", sCachePath);
                    editor.commit();
                    Toast.makeText(SettingSettingActivity.this, "保存头像成功！", Toast.LENGTH_SHORT).show();
                    
                    // Tells the activity that opened this screen that the user data changed.
                    SettingSettingActivity.this.setResult(RESULT_OK);
                    handler.sendEmptyMessage(0);
                } else {
                    Toast.makeText(SettingSettingActivity.this, "保存头像失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        this.finish();
    }
    
    /**
     * Logs out on the server. On success it removes the local login state, caches and push tag,
     * opens the login screen and closes MainActivity and this screen.
     */
    private class LogoutTask extends AsyncTask<Object, Object, LogoutResponse> {
        @Override
        protected void onPreExecute() {
            if(!this.isCancelled()){
                // 显示进度框
                pd = ProgressDialog.show(SettingSettingActivity.this, null, "正在注销...", true, true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LogoutTask.this.cancel(true);
                        pd.dismiss();
                        pd = null;
                    }
                });
            }
        }
        
        @Override
        protected LogoutResponse doInBackground(Object... params) {
            LogoutResponse response = null;
            
            LogoutRequest request = new LogoutRequest();
            String sServiceUrl = NetworkUtil.getServiceUrl(SettingSettingActivity.this, request.getTransCode(), "");
            // With no service URL the response stays null, which onPostExecute reports as being
            // unable to reach the server.
            if(!sServiceUrl.equals("")) { 
                String sResponse = NetworkUtil.getPostResponse(
                        SettingSettingActivity.this, sServiceUrl, request.toXMLString(SettingSettingActivity.this));
                
                BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
                if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
                {
                    sServiceUrl = baseRresponse.getRedirectUrl();
                    NetworkUtil.setServiceUrl(SettingSettingActivity.this, request.getTransCode(), "", sServiceUrl);
                    sResponse = NetworkUtil.getPostResponse(SettingSettingActivity.this, 
                            sServiceUrl, request.toXMLString(SettingSettingActivity.this));
                }
                response = XMLHandlerUtil.getLogoutResponse(sResponse);
            }
            return response;
        }
        @Override
        protected void onPostExecute(LogoutResponse result) {
            // A null result means no server reply. A non-empty error code shows its error string,
            // and only an empty code clears the local state.
            if(!this.isCancelled()){
                if(pd != null) {
                    pd.dismiss();
                }
                if(result == null) {
                    Toast.makeText(SettingSettingActivity.this, "注销失败：无法连接服务器！", Toast.LENGTH_SHORT).show();
                } else {
                    if(!result.getPopMsg().equals("")) {
                        Toast.makeText(SettingSettingActivity.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
                    }
                    if(!result.getErrorCode().equals("")) {
                        Toast.makeText(SettingSettingActivity.this, "注销失败：" + result.getErrorString(), Toast.LENGTH_SHORT).show();
                    } else {
                        // 删除用户头像
                        NorbemexFileUtil.deleteFile(setting.getString("USER_LOGIN_HEAD_ICON_PATH", ""));
                        
                        // 清空登录用户信息表
                        SharedPreferences.Editor editor= setting.edit();
                        // Marks the user as logged out and blanks every stored profile value,
                        // including the head-icon path and USER_INFO_HAS_GET.
                        editor.putBoolean("USER_HAS_LOGIN", false);
                        editor.putString("USER_LOGIN_ACCOUNT_UID", "");
                        editor.putString("USER_LOGIN_NAME", "");
                        editor.putString("USER_LOGIN_HEAD_RAW_URL", "");
                        editor.putString("USER_LOGIN_HEAD_ICON_URL", "");
                        editor.putString("USER_LOGIN_SCHOOL_ID", "");
                        editor.putString("USER_LOGIN_SCHOOL_NAME", "");
                        editor.putString("USER_LOGIN_DEPT_ID", "");
                        editor.putString("USER_LOGIN_DEPT_NAME", "");
                        editor.putString("USER_LOGIN_HEAD_ICON_PATH", "");
                        editor.putString("USER_CONTACT_PHONE", "");
                        editor.putBoolean("USER_INFO_HAS_GET", false);
                        editor.putString("USER_LOGIN_YP_TYPE", "");
                        editor.commit();
                        Tools.printLog("注销登录:" + SharedPreferencesUtil.getString(SettingSettingActivity.this, 
                                "USER_LOGIN_NAME",""));
                        SharedPreferencesUtil.putString(SettingSettingActivity.this, "school_id", "");
                        // 清空ServiceURL
                        NorbemexApplication application = (NorbemexApplication) getApplicationContext();
                        // Clears the application's map of service URLs.
                        application.getServiceUrl().clear();
                        
                        // 切换到首页标签
                        ActivityUtil.getInstance().getMainActivity().setCurrentTab("homepage");
                        
                        // 清除已缓存的uishow内容
                        UIShowRequest request = new UIShowRequest();
                        // One request object is reused, with only the action changed before each
                        // delete, so every listed ui_show action loses its cached results.
                        request.setCommand("ui_show");
                        request.setAction("txt_train_list");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        request.setAction("txt_exam_enter");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        request.setAction("txt_fillin_summary");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        request.setAction("txt_fillin_ques_list");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        request.setAction("txt_fillin_ques_detail");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        request.setAction("txt_fillin_kbnode");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        request.setAction("txt_lecture_play_intro");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        request.setAction("txt_wabook_list");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        request.setAction("jxt_notify_list");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        
                        // 清除已缓存的通信录
                        request.setAction("chat_addr_book_query");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        // Also removes cached chat content and the new-message counts.
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delAllChatingCache(SettingSettingActivity.this);
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delAllChatNewPieceCnt();
                        
                        //清空资源包平台的token值
                        SharedPreferencesUtil.putString(SettingSettingActivity.this, "asaf_login_token", "");
                        // 清除已缓存资源包数据
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delAllAlbumListCache();
                        // 清除已缓存的教师班级科目列表数据
                        request.setAction("query_teacher_switch_class_course_list");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        
                        // 设置个推推送标签
                        Tag[] tagParam = new Tag[1];
                        // Replaces the push tags with a single tag whose name is empty.
                        tagParam[0] = new Tag();
                        tagParam[0].setName("");
                        PushManager.getInstance().setTag(SettingSettingActivity.this, tagParam,
                                String.valueOf(System.currentTimeMillis()));
                        
                        // 跳转到登录页面
                        Intent intent = new Intent(SettingSettingActivity.this, LoginTabActivity.class);
                        // Opens the login screen, then finishes MainActivity and this activity,
                        // leaving only the login screen.
                        startActivity(intent);
                        ActivityUtil.getInstance().finishActivity(MainActivity.class);
                        
                        SettingSettingActivity.this.finish();
                    }
                }
            }
        }
    }
    
    /**
     * 单账号快速切换异步线程
     * 
     */
    private class SwitchUserAccountTask extends AsyncTask<Object, Object, UserSwitchOneAccountLoginResponse> 
    {
        /**
         * The account taken from userAccountUid at the wheel's selected index.
         */
        private String userLoginableUid = "";
        
        public SwitchUserAccountTask(String uid)
        {
            this.userLoginableUid = uid; 
        }
        
        @Override
        protected void onPreExecute() {
            if(!this.isCancelled())
            {
                loadingDialog.show();
            }
        }
        
        @Override
        protected UserSwitchOneAccountLoginResponse doInBackground(Object... params) {
            UserSwitchOneAccountLoginResponse switchResponse = null;
            
            // 切换登录账号
            SwitchOneAccountLoginRequest switchALRequest = new SwitchOneAccountLoginRequest();
            switchALRequest.setUser_account(userLoginableUid);
            String sServiceUrl = NetworkUtil.getServiceUrl(SettingSettingActivity.this, switchALRequest.getTransCode(), "");
            // With no service URL the response stays null, which onPostExecute reports as a
            // network error.
            if(!sServiceUrl.equals("")) { 
                String sResponse = NetworkUtil.getPostResponse(SettingSettingActivity.this,
                        sServiceUrl, switchALRequest.toXMLString(SettingSettingActivity.this));
                
                BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
                if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
                {
                    sServiceUrl = baseRresponse.getRedirectUrl();
                    NetworkUtil.setServiceUrl(SettingSettingActivity.this, switchALRequest.getTransCode(), "",sServiceUrl);
                    sResponse = NetworkUtil.getPostResponse(SettingSettingActivity.this, 
                            sServiceUrl, switchALRequest.toXMLString(SettingSettingActivity.this));
                }
                switchResponse = XMLHandlerUtil.getUserSwitchOneAccountLoginResponse(sResponse);
            }
            return switchResponse;
        }
        
        @Override
        protected void onPostExecute(UserSwitchOneAccountLoginResponse result) {
            // Runs only for a task that wasn't cancelled. Its branches are: null result, server
            // error code, and success, which is checked further by the push-tag result.
            if(!this.isCancelled()){
                loadingDialog.dismiss();
                
                if(result == null) 
                {
                    Toast.makeText(SettingSettingActivity.this, "登录失败：网络连接异常", Toast.LENGTH_SHORT).show();
                } 
                else if(!result.getErrorCode().equals("")) 
                {
                    Toast.makeText(SettingSettingActivity.this, "登录失败" 
                            + result.getErrorString(), Toast.LENGTH_SHORT).show();
                } 
                else 
                {
                    // Three tags: the school id, the school id joined with the dept id, and the
                    // account uid with hyphens removed. For school "S1" and dept "D2" the first
                    // two are "S1" and "S1D2", and the uid "ab-cd" becomes "abcd".
                    Tag[] tagParam = new Tag[3];
                    int tagResult;
                    boolean bSetTag = true;
                    //设置个推标签
                    tagParam[0] = new Tag();
                    tagParam[1] = new Tag();
                    tagParam[2] = new Tag();
                    tagParam[0].setName(result.getSchoolId());
                    tagParam[1].setName(result.getSchoolId() + result.getDeptId());
                    tagParam[2].setName(result.getUserAccountUid().replace("-", ""));
                    
                    tagResult = PushManager.getInstance().setTag(SettingSettingActivity.this, tagParam, 
                            String.valueOf(System.currentTimeMillis()));
                    // Only a return of 0 counts as success. The code treats 20001 as too many
                    // tags, and any other value as a failure to set the tags.
                    switch(tagResult){
                        case 0:
                            //单位标签设置成功 
                            break;
                        case 20001:
                            //tag数量过大，标签失败
                            bSetTag = false;
                            Toast.makeText(SettingSettingActivity.this, "登录失败：tag数量过大。", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            //单位标签失败
                            bSetTag = false;
                            Toast.makeText(SettingSettingActivity.this, "登录失败：setTag异常。", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    
                    
                    // The profile is stored only when the tags were set; otherwise the user stays
                    // on this screen with the previous login data.
                    if(bSetTag){
                        SharedPreferences.Editor editor= setting.edit();
                        
                        editor.putBoolean("IS_NEW_TERMINAL", false);
                        editor.putString("USER_LOGIN_ACCOUNT_UID", result.getUserAccountUid());
                        editor.putString("USER_LOGIN_NAME", result.getUserName());
                        editor.putString("USER_LOGIN_HEAD_RAW_URL", result.getUserHeadRawUrl());
                        editor.putString("USER_LOGIN_HEAD_ICON_URL", result.getUserHeadIconUrl());
                        editor.putString("USER_LOGIN_SCHOOL_ID", result.getSchoolId());
                        editor.putString("USER_LOGIN_SCHOOL_NAME", result.getSchoolName());
                        editor.putString("USER_LOGIN_DEPT_ID", result.getDeptId());
                        editor.putString("USER_LOGIN_DEPT_NAME", result.getDeptName());
                        // Cleared because the stored icon file belongs to the previous account.
                        editor.putString("USER_LOGIN_HEAD_ICON_PATH", "");
                        editor.putBoolean("USER_HAS_LOGIN", true);
                        editor.putBoolean("USER_IS_FRIST_ENTER", false);
                        
                        editor.commit();
                        
                        // 清除已缓存的uishow内容
                        UIShowRequest request = new UIShowRequest();
                        request.setCommand("ui_show");
                        request.setAction("vcode_user_switch_account");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        request.setAction("txt_train_list");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        request.setAction("txt_fillin_summary");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        request.setAction("txt_fillin_ques_list");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        request.setAction("txt_fillin_ques_detail");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        request.setAction("txt_fillin_kbnode");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        request.setAction("txt_lecture_play_intro");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        request.setAction("jxt_notify_list");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        request.setAction("jxt_leaspeech_list");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        request.setAction("chat_addr_book_query");
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delUiShowRequestCacheByAction(request);
                        // 清除已缓存资源包数据
                        SQLiteDBUtil.getInstance(SettingSettingActivity.this).delAllAlbumListCache();
                        
                        Toast.makeText(SettingSettingActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                        // Tells the calling activity that the login changed, then closes this
                        // screen.
                        SettingSettingActivity.this.setResult(RESULT_OK);
                        SettingSettingActivity.this.finish();
                    }
                }
                
                // A server pop-up message is shown for any non-null result, after the success or
                // failure handling, even when the activity is already finishing.
                if(result != null && !result.getPopMsg().equals("")) {
                    Toast.makeText(SettingSettingActivity.this, result.getPopMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
