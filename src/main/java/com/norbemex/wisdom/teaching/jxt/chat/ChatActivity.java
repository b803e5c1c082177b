/*
 * Runs a chat screen for one session. It shows cached messages, loads older pages when the list is
 * pulled down, polls the server for new messages in a background loop, and sends text, image and
 * voice messages. Each server query is an XML request whose reply names CSV files: downloadCsvFile
 * fetches them, loadTemplateAttrInfo takes the next query strings and session uid from the
 * attribute file, and loadChatingInfo merges the parsed rows into listData. That merge skips any
 * chat log detail uid already held in hmChatInfo and writes new rows to the SQLite cache. The
 * history task and the poll share the request, response, path and list fields, and take turns
 * through the bLoadingPieces flag. A sent message is shown at once with status "loading" and
 * becomes "success" or "failed" when SendMsgTask finishes.
 */
package com.norbemex.wisdom.teaching.jxt.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.ImageBrowser;
import com.norbemex.wisdom.teaching.message.info.ChatListInfo;
import com.norbemex.wisdom.teaching.message.info.ChatingInfo;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.ChatNewPieceRequest;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.ChatNewPieceResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileDownloader;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.StringUtil;
import com.norbemex.wisdom.teaching.util.ThreadUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.ImageDownloader;
import com.norbemex.wisdom.teaching.widget.ImageDownloader.OnDownloadCompleteListener;
import com.norbemex.wisdom.teaching.widget.NorbemexImageView;
import com.norbemex.wisdom.teaching.widget.NorbemexRefreshListView;
import com.norbemex.wisdom.teaching.widget.NorbemexRefreshListView.OnRefreshListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 聊天
 */
public class ChatActivity extends Activity implements OnClickListener,OnRefreshListener
{
	
	/**
	 * Adapter over listData; every change to listData is followed by notifyDataSetChanged on the
	 * UI thread.
	 */
	private ChatMsgViewAdapter mAdapter;
	/**
	 * Rows shown, oldest first: loadChatingInfo inserts older pages at the front and appends
	 * polled rows, and the send methods append their pending entities at the end.
	 */
	private List<ChatingInfo> listData = new ArrayList<ChatingInfo>();
	private NorbemexRefreshListView listChating;
	private Button btnSendText;//发送文字
	private TextView txtSendVoice;//发送声音
	private EditText edtContent;//文字输入框
	private Button btnChangeMode,btnAddPhoto;//改变输入
	private LinearLayout del_re; //录音取消
	private View rcChat_popup;  //录音整体布局
	private LinearLayout voice_rcd_hint_rcding, voice_rcd_hint_loading,voice_rcd_hint_tooshort;//录音提示
	private ImageView img1, sc_img1,volume;
	/**
	 * Records the voice file and reports the amplitude that mPollTask reads every POLL_INTERVAL ms
	 * while recording.
	 */
	private SoundMeter mSensor;
	
	private TextView txtTitle;
	/**
	 * Either "text" or "voice", switched by changeMode; onTouchEvent records only in "voice" mode.
	 */
	private String talkFlag = "text";//状态 文字或录音
	/**
	 * 1 while idle, 2 while a recording runs; ACTION_DOWN starts only from 1 and ACTION_UP
	 * finishes only from 2, so a stray release without a matching press does nothing.
	 */
	private int flag = 1;// 判断是否松开手指
	private SharedPreferences setting;//存放用户信息
	private DialogUtil.SetHeadDialog sendPhotoDialog;
	/**
	 * Target file for the camera, the crop step and the upload; the dialog listeners create it
	 * before starting an intent, and onActivityResult ignores results while it is null.
	 */
	private File filePhoto;
	/**
	 * Last batch of rows read from the cache or from a template data CSV; loadChatingInfo consumes
	 * it.
	 */
	private ArrayList<ChatingInfo> chatingInfoList;
	
	
	private Handler mHandler = new Handler();
	private long startVoiceT;//开始录音时间
	private long endVoiceT;//结束录音时间
	private String voiceName;
	/**
	 * Set when a recording is under one second, so the delayed switch to the "recording" hint does
	 * not cover the "too short" hint; cleared 500 ms later.
	 */
	private boolean isShosrt = false;//是否录音时间过短
	
	private String sMyUid = "";
	/**
	 * May start empty and is filled from the intent, the chat cache, the template attributes or a
	 * send reply.
	 */
	private String sSessionUid = "";
	private String sSessionType = "";
	private String sUserName = "";
	private String sUserRole = "";
	private String sUserAccountUid = "";
	private String sScopii = "";
	private String sSenderIcon = "";
	/**
	 * Passed to addRequestTemp with every download record; only its initializer assigns it in this
	 * class.
	 */
	private int nCacheDuration = 0; 
	
	//下载请求参数
	private boolean bDownloadResult = false;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	/**
	 * Holds one path per template data file, joined by "|"; the tasks read only the first entry.
	 */
	private String sTemplateDataPath = "";
	
	//解析CVS用参数
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	/**
	 * Shared by both tasks and read by downloadCsvFile, which records it with the download.
	 */
	private UIShowRequest request;
	private UIShowResponse response;
	
	//下拉刷新参数
	QuerySessionNewPiecesTask queryNewTask;
	private QuerySessionPiecesTask queryPiecesTask;
	/**
	 * Turn-taking flag between the history load and the poll: the poll waits while it is set, and
	 * onResume starts no poll while it is set because the history task starts one itself.
	 */
	boolean bLoadingPieces = false;
	
	/**
	 * Command, action and parameter of the query for older messages; defaults are set in onCreate
	 * and may be replaced by cached rows or template attributes.
	 */
	private String sBeforeCmd = "";
	private String sBeforeAction = "";
	private String sBeforeParameter = "";
	
	/**
	 * Same triple for the new-message poll; an empty parameter is filled in by the poll from the
	 * session uid and scopii.
	 */
	private String sQueryNewCmd = "";
	private String sQueryNewAction = "";
	private String sQueryNewParameter = "";
	
	/**
	 * True while a pull-down load is pending, so loadChatingInfo inserts rows at the front; reset
	 * after each merge and when the history task ends.
	 */
	private boolean bLoadBefore = false;
	/**
	 * True only while rows come from the SQLite cache, so loadChatingInfo does not write them
	 * back; both tasks reset it before loading from the network.
	 */
	private boolean bLoadCache = false;
	
	/**
	 * Wait after a failed poll pass: 10000 ms, except 30000 ms on every eleventh failure counted
	 * by the poll.
	 */
	private int sleepTime = 10000;
	
	/**
	 * Maps chat log detail uid to the shown entity, both to skip rows already displayed and to
	 * find a polled copy of a message this screen just sent.
	 */
	private HashMap<String,ChatingInfo> hmChatInfo;
	
	/**
	 * Replaced in initData by a quarter of the screen width; images smaller than this on both
	 * sides are scaled up in the list.
	 */
	private int imgMinWidth = 300;
	private int imgMinHeight = 300;
	
	/**
	 * One player for every voice row, so starting a clip stops the one playing.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	
	
	/**
	 * Message type strings stored in ChatingInfo and sent in ChatNewPieceRequest.
	 */
	public interface MesssageType
	{
		String TEXT = "text";//文字消息
		String IMAGE = "image";//图片消息
		String VOICE = "voice";//声音消息
	}
	
	/**话筒音量刷新间隔*/
	private static final int POLL_INTERVAL = 300;	
	
	/**
	 * initView must run before initData, which needs the preferences and list view it sets up. The
	 * default older-message parameter is chosen from the intent values: a known session uid wins;
	 * otherwise a class group uses the group flag, and a single chat with role "teacher" and
	 * account uid X gives "teacher_uid=X" (role "parent" gives "stu_uid=X"). showCacheContent runs
	 * last, so cached query strings override these defaults.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat);
		initView();// 初始化显示
		initData();// 初始化数据
		sBeforeCmd = "ui_show";
		sBeforeAction = "chat_query_session_pieces";
		
		sQueryNewCmd = "ui_show";
		sQueryNewAction = "chat_query_session_new_piece";
		if(sSessionUid != null && !sSessionUid.equals(""))
		{
			sBeforeParameter = "session_uid=" + sSessionUid;
		}
		else
		{
			if(sSessionType.equals("class_group"))
			{
				sBeforeParameter = "is_class_group_chat=Y";
			}
			else if(sSessionType.equals("single_chat"))
			{
				if(sUserRole.equals("teacher"))
					sBeforeParameter = "teacher_uid=" + sUserAccountUid;
				else if(sUserRole.equals("parent"))
					sBeforeParameter = "stu_uid=" + sUserAccountUid;
			}
		}
		showCacheContent();
	}
	
	/**
	 * Looks up a session uid in the chat cache by session type and account uid when the intent
	 * gave none. If that session has cached rows, the query strings stored on the newest row are
	 * restored and the rows are shown without a network call. Otherwise the list starts its head
	 * refresh, and bLoadingPieces is raised first so onResume starts no poll before the first
	 * history load finishes.
	 */
	private void showCacheContent()
	{
		if(sSessionUid == null || sSessionUid.equals(""))
			sSessionUid = SQLiteDBUtil.getInstance(this).getSessionUidByChatingCache(sSessionType, sUserAccountUid);
		
		if(sSessionUid != null && !sSessionUid.equals(""))
		{
			chatingInfoList = SQLiteDBUtil.getInstance(this).getChatingInfoList(sSessionUid);
			if(chatingInfoList.size() > 0)
			{
				sScopii = chatingInfoList.get(chatingInfoList.size() - 1).getScopii();
				sBeforeCmd = chatingInfoList.get(chatingInfoList.size() - 1).getBeforeCmd();
				sBeforeAction = chatingInfoList.get(chatingInfoList.size() - 1).getBeforeAction();
				sBeforeParameter = chatingInfoList.get(chatingInfoList.size() - 1).getBeforeParameter();
				sQueryNewCmd = chatingInfoList.get(chatingInfoList.size() - 1).getAfterCmd();
				sQueryNewAction = chatingInfoList.get(chatingInfoList.size() - 1).getAfterAction();
				sQueryNewParameter = chatingInfoList.get(chatingInfoList.size() - 1).getAfterParameter();
				// Rows come from the cache, so loadChatingInfo must not store them again;
				// bLoadBefore is false here, so they are appended and the list scrolls to the last
				// one.
				bLoadCache = true;
				loadChatingInfo();
			}
			else 
			{
				bLoadingPieces = true;
				listChating.headRefreshing();
			}
		}
		else
		{
			bLoadingPieces = true;
			listChating.headRefreshing();
		}
	}
	
	/**
	 * Binds the views and sets the list to head refresh only. The photo dialog's choices create a
	 * new time-named jpg in the temp image folder and start the camera (request 0) or the gallery
	 * picker (request 1); onActivityResult continues the chain.
	 */
	public void initView()
	{
		setting = this.getSharedPreferences(ConstantUtil.getSharedPreferencesName(this),Activity.MODE_PRIVATE);
		listChating = (NorbemexRefreshListView) findViewById(R.id.listview);
		btnSendText = (Button) findViewById(R.id.chat_send);
		btnSendText.setOnClickListener(this);
		edtContent = (EditText)findViewById(R.id.chat_editmessage);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		this.findViewById(R.id.btnBack).setOnClickListener(this);
		
		btnAddPhoto = (Button)findViewById(R.id.btnAddPhoto);
		btnAddPhoto.setOnClickListener(this);
		
		txtSendVoice = (TextView) findViewById(R.id.btnSendVoice);
		btnChangeMode = (Button) findViewById(R.id.btnChangeMode);
		btnChangeMode.setOnClickListener(this);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		rcChat_popup = (View) findViewById(R.id.rcChat_popup);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		
		img1 = (ImageView) findViewById(R.id.img1);
		mSensor = new SoundMeter();
		sc_img1 = (ImageView) findViewById(R.id.sc_img1);
		volume = (ImageView) findViewById(R.id.volume);
		
		listChating.setHeadRefreshEnable(true);
		listChating.setFootRefreshEnable(false);
		listChating.setOnRefreshListener(this);
		
		sendPhotoDialog = new DialogUtil.SetHeadDialog(this);
		sendPhotoDialog.setTakePhotoClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendPhotoDialog.dismiss();
				NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(ChatActivity.this),false);
				filePhoto = new File(ConstantUtil.getImageTempSavePath(ChatActivity.this) + System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image into filePhoto, so the result for request 0
				// needs no data from the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filePhoto));
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
				startActivityForResult(intent, 0);
			}
		});
		sendPhotoDialog.setLocalPhotoClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendPhotoDialog.dismiss();
				NorbemexFileUtil.createDir(ConstantUtil.getImageTempSavePath(ChatActivity.this),false);
				filePhoto = new File(ConstantUtil.getImageTempSavePath(ChatActivity.this) + System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");  
				intent.setType("image/*"); 
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 1);
			}
		});
		sendPhotoDialog.setCancelClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendPhotoDialog.dismiss();
			}
		});
		
		// Returning false leaves the touch unconsumed; recording is driven by the activity's
		// onTouchEvent with window coordinates instead.
		txtSendVoice.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});
	}
	
	/**
	 * Reads the logged-in account uid used to tell own messages from received ones, then reads the
	 * intent extras through getIntentString, so a missing extra becomes "" and the later equals
	 * calls never see null.
	 */
	public void initData()
	{
		sMyUid = setting.getString("USER_LOGIN_ACCOUNT_UID", "");
		hmChatInfo = new HashMap<String,ChatingInfo>();
		mAdapter = new ChatMsgViewAdapter(this, listData);
		listChating.setAdapter(mAdapter);
		
		sSessionUid = getIntentString("session_uid");
		sSessionType = getIntentString("session_type");
		sUserAccountUid = getIntentString("user_account_uid");
		sUserName = getIntentString("user_name");
		sUserRole = getIntentString("user_role");
		sSenderIcon = getIntentString("sender_icon");
		
		if(!sUserName.equals(""))
		{
			txtTitle.setText(sUserName);
		}
		// Both minimums come from the screen width; on a 1080 px wide screen each is 270 px.
		imgMinWidth = DeviceUtil.getScreenWidth(this)/4;
		imgMinHeight = DeviceUtil.getScreenWidth(this)/4;
	}
	
	/**
	 * Returns "" instead of null for a missing extra.
	 */
	private String getIntentString(String name)
	{
		String retStr = getIntent().getStringExtra(name);
		if(retStr == null) retStr = "";
		return retStr;
	}
	
	/*******************************下载CSV************************************/
	private boolean downloadCsvFile()
	{
		String sUID = UUID.randomUUID().toString();
		
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for(int i=0;i<response.getTemplateDataCsvList().size();i++)
		{
			// The file index is appended straight after the UUID, starting at 1.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i+1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if(i<response.getTemplateDataCsvList().size() - 1)
			{
				sTemplateDataPath += "|";
			}
		}
		
		boolean bTemplateDataResult = true;
		boolean bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		for(int i=0;i<response.getTemplateDataCsvList().size();i++)
		{
			boolean bResult = NetworkUtil.downloadFile(this,response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i]);
			if(!bResult)
			{
				bTemplateDataResult = false;
				break;
			}
		}
		
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(),nCacheDuration);
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	private void loadGeneralInfo()
	{
		
	}
	
	/**
	 * Reads the template attribute rows as key/value pairs; known keys overwrite the session uid
	 * and the older-message and new-message query strings, unknown keys are skipped, and a later
	 * duplicate key wins. Only when a scopii row is present are the current values saved to the
	 * chat cache, which is where showCacheContent later restores them from.
	 */
	private void loadTemplateAttrInfo()
	{
		boolean bLoadScopii = false;
		for(int i=0;i<templateAttrList.size();i++)
		{
			TemplateAttrCsvInfo info = templateAttrList.get(i);
			
			if(info.getKey().equals("scopii"))
			{
				sScopii = info.getValue();
				bLoadScopii = true;
				continue;
			}
			else if(info.getKey().equals("session_uid"))
			{
				sSessionUid = info.getValue();
				continue;
			}
			else if(info.getKey().equals("drag_before_cmd"))
			{
				sBeforeCmd = info.getValue();
				continue;
			}
			else if(info.getKey().equals("drag_before_action"))
			{
				sBeforeAction = info.getValue();
				continue;
			}
			else if(info.getKey().equals("drag_before_action_parameter"))
			{
				sBeforeParameter = info.getValue();
				continue;
			}
			else if(info.getKey().equals("新消息_cmd"))
			{
				sQueryNewCmd = info.getValue();
				continue;
			}
			else if(info.getKey().equals("新消息_action"))
			{
				sQueryNewAction = info.getValue();
				continue;
			}
			else if(info.getKey().equals("新消息_action_parameter"))
			{
				sQueryNewParameter = info.getValue();
				continue;
			}
		}
		// Without a scopii row the cache entry is left unchanged even if other keys were read.
		if(bLoadScopii)
		{
			ChatingInfo info = new ChatingInfo();
			info.setSessionUid(sSessionUid);
			info.setScopii(sScopii);
			info.setSessionType(sSessionType);
			info.setAfterAction(sQueryNewAction);
			info.setAfterCmd(sQueryNewCmd);
			info.setAfterParameter(sQueryNewParameter);
			info.setBeforeAction(sBeforeAction);
			info.setBeforeCmd(sBeforeCmd);
			info.setBeforeParameter(sBeforeParameter);
			
			SQLiteDBUtil.getInstance(this).updateChatingCache(info);
		}
	}
	
	/**
	 * Merges chatingInfoList into listData, skipping uids already in hmChatInfo. For an older page
	 * it walks the batch backwards and inserts each row at index 0, which keeps the batch order
	 * above the existing rows: [a,b,c] onto [d] gives [c,d], then [b,c,d], then [a,b,c,d].
	 * Otherwise rows are appended in order and the list scrolls to the end. Rows from the network
	 * are stamped with the current session and query strings and stored in the cache.
	 */
	private void loadChatingInfo()
	{
		if(bLoadBefore)
		{
			for(int i=chatingInfoList.size()-1;i>=0;i--)
			{
				ChatingInfo entity = chatingInfoList.get(i);
				if(!hmChatInfo.containsKey(entity.getChatLogDetailUid()))
				{
					if(entity.getSenderUid().equals(this.sMyUid))
					{
						// An empty sender name marks own messages; the adapter shows it on the
						// right side.
						entity.setSenderName("");
					}
					if(!bLoadCache)
					{
						entity.setSessionUid(sSessionUid);
						entity.setSessionType(sSessionType);
						entity.setScopii(sScopii);
						
						entity.setAfterCmd(sQueryNewCmd);
						entity.setAfterAction(sQueryNewAction);
						entity.setAfterParameter(sQueryNewParameter);
						
						entity.setBeforeCmd(sBeforeCmd);
						entity.setBeforeAction(sBeforeAction);
						entity.setBeforeParameter(sBeforeParameter);
						
						SQLiteDBUtil.getInstance(ChatActivity.this).addChatingCache(entity);
					}
					// Registered before display so a later poll or send reply finds this uid.
					hmChatInfo.put(entity.getChatLogDetailUid(), entity);
					listData.add(0,entity);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
		else
		{
			for(int i=0;i<chatingInfoList.size();i++)
			{
				ChatingInfo entity = chatingInfoList.get(i);
				if(!hmChatInfo.containsKey(entity.getChatLogDetailUid()))
				{
					if(entity.getSenderUid().equals(this.sMyUid))
					{
						entity.setSenderName("");
					}
					if(!bLoadCache)
					{
						entity.setSessionUid(sSessionUid);
						entity.setSessionType(sSessionType);
						entity.setScopii(sScopii);
						
						entity.setAfterCmd(sQueryNewCmd);
						entity.setAfterAction(sQueryNewAction);
						entity.setAfterParameter(sQueryNewParameter);
						
						entity.setBeforeCmd(sBeforeCmd);
						entity.setBeforeAction(sBeforeAction);
						entity.setBeforeParameter(sBeforeParameter);
						
						SQLiteDBUtil.getInstance(ChatActivity.this).addChatingCache(entity);
					}
					hmChatInfo.put(entity.getChatLogDetailUid(), entity);
					listData.add(entity);
					
				}
			}
			mAdapter.notifyDataSetChanged();
			// Only an append scrolls; a prepended page keeps the user's place.
			listChating.setSelection(listChating.getCount() - 1);
		}
		// Each merge consumes the pull-down request.
		bLoadBefore = false;
	}
	
	/**
	 * Send ignores an empty text box; back finishes the screen through the overridden finish.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnAddPhoto:
			sendPhotoDialog.show();
			break;
		case R.id.chat_send: //发送文本
			String contString = edtContent.getText().toString();
			if(contString.length()>0)
			{
				sendTextMsg(contString);
			}
			break;
		case R.id.btnChangeMode:
			changeMode();
			break;
		}
	}

	/**
	 * Asks the system crop activity to crop the picked image and write it into filePhoto,
	 * answering as request 2.
	 */
	private void startCutFromGallery(Intent data)
	{
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(data.getData(), "image/*"); 
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filePhoto));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
        intent.putExtra("crop", "true");  
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 2);  
	}
	
	/**
	 * Crops the captured photo in place: source and output are both filePhoto.
	 */
	private void startCutFromCamera()
	{
		Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(Uri.fromFile(filePhoto), "image/*");//设置数据源和类型，因为是调用本机裁剪功能，而不是自己实现裁剪功能，所以在这里一定要设置Uri  
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filePhoto));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
        intent.putExtra("crop", "true");  
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 2); 
	}
	
	/**
	 * Chains the photo steps: request 0 (camera) and request 1 (gallery) each start a crop, and
	 * request 2 (crop done) shrinks filePhoto to fit 1024x1024 and sends it. A cancelled step, or
	 * a null filePhoto, ends the chain with nothing sent.
	 */
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // 取消的话，不会保存路径
        if (requestCode == 0 && resultCode == RESULT_OK && resultCode == RESULT_OK && filePhoto != null) 
        {
        	startCutFromCamera(); // 拍照后裁切
        }
        if (requestCode == 1 && resultCode == RESULT_OK && filePhoto != null) 
        {
        	startCutFromGallery(data); // 从相册选择后裁切
        }
        if (requestCode == 2 && resultCode == RESULT_OK && filePhoto != null) 
        {
        	// The file is shrunk in place before sendImage, so the thumbnail copy and the upload
        	// both use the reduced image.
        	zoomImage(filePhoto.getAbsolutePath(),filePhoto,1024,1024);
        	sendImage(filePhoto.getAbsolutePath());
        }
    }
	
	/**
	 * Reads only the image bounds first, then takes the larger of width/zoomWidth and
	 * height/zoomHeight. Below 1.5 the file is left untouched; otherwise the image is decoded with
	 * that ratio rounded as inSampleSize, which the decoder rounds down to a power of two, and
	 * rewritten as JPEG at quality 80 over file. Example for 1024: 3000x2000 gives 2.93 and 1.95,
	 * so 2.93, sample 3, decoded as 2, written as 1500x1000; 1400x1000 gives 1.37 and stays as is.
	 * Any exception leaves the file as it was.
	 */
	private void zoomImage(String filePath,File file,int zoomWidth,int zoomHeight)
	{
		try
		{
			Options options = new Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			
			int nWidth = options.outWidth;
			int nHeight = options.outHeight;
			if(nWidth > zoomWidth || nHeight > zoomHeight)
			{
				float fSampleWidth = ((float)nWidth)/zoomWidth;
				float fSampleHeight = ((float)nHeight)/zoomHeight;
				
				float fInSamleSize = fSampleWidth >= fSampleHeight ? fSampleWidth:fSampleHeight;
				if(fInSamleSize >= 1.5)
				{
					options.inSampleSize = Math.round(fInSamleSize);  
					options.inJustDecodeBounds = false;  
					Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
					FileOutputStream out = new FileOutputStream(file);
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
					out.close();
				}
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Switches the input bar between text entry (text box, send and photo buttons) and the
	 * hold-to-talk button.
	 */
	private void changeMode()
	{
		if(talkFlag.equals("text"))
		{
			talkFlag = "voice";
			btnChangeMode.setBackgroundResource(R.drawable.chatting_setmode_voice_btn);
			txtSendVoice.setVisibility(View.VISIBLE);
			btnSendText.setVisibility(View.GONE);
			edtContent.setVisibility(View.GONE);
			btnAddPhoto.setVisibility(View.GONE);
		}
		else if(talkFlag.equals("voice"))
		{
			talkFlag = "text";
			btnChangeMode.setBackgroundResource(R.drawable.chatting_setmode_msg_btn);
			txtSendVoice.setVisibility(View.GONE);
			btnAddPhoto.setVisibility(View.VISIBLE);
			btnSendText.setVisibility(View.VISIBLE);
			edtContent.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 当输入完文字时，将其放至listview中
	 */
	private void sendTextMsg(String contString)
	{
		ChatingInfo entity = new ChatingInfo();
		entity.setSendTime(DateTimeUtil.getNowTime());
		entity.setSenderName(setting.getString("USER_LOGIN_NAME", ""));
		entity.setSenderUid(sMyUid);
		entity.setSenderIcon(setting.getString("USER_LOGIN_HEAD_ICON_PATH", ""));
		entity.setMessageText(contString);
		entity.setMessageType(MesssageType.TEXT);
		entity.setInfoStatus("loading");
		listData.add(entity);
		mAdapter.notifyDataSetChanged();
		edtContent.setText("");// 将内容置空
		listChating.setSelection(listChating.getCount() - 1);// 选中最后一条，并将其置顶
		
		hideKeyborad();// 隐藏键盘
		
		ChatNewPieceRequest chatNewPiceRequest = new ChatNewPieceRequest();
		chatNewPiceRequest.setMessageType(MesssageType.TEXT);
		chatNewPiceRequest.setMessageText(contString);
		
		SendMsgTask task = new SendMsgTask(entity);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, chatNewPiceRequest);
	}
	
	/**
	 * Stores the full image's size from a bounds-only decode, copies the image to a new time-named
	 * file and shrinks that copy to fit 256x256 as the row's icon, while the full path stays the
	 * image to open and upload. Example: a 1024x768 image gives ratio 4, so the icon becomes
	 * 256x192.
	 */
	private void sendImage(String mediaPath)
	{
		ChatingInfo entity = new ChatingInfo();
		entity.setSendTime(DateTimeUtil.getNowTime());
		entity.setSenderUid(sMyUid);
		entity.setSenderName(setting.getString("USER_LOGIN_NAME", ""));
		entity.setSenderIcon(setting.getString("USER_LOGIN_HEAD_ICON_PATH", ""));
		entity.setInfoStatus("loading");
		entity.setMessageType(MesssageType.IMAGE);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePhoto.getAbsolutePath(), options);
		entity.setImageHeight(String.valueOf(options.outHeight));
		entity.setImageWidth(String.valueOf(options.outWidth));
		
		String sIconName = System.currentTimeMillis() + ".jpg";
		String sIconPath = ConstantUtil.getImageTempSavePath(this);
		NorbemexFileUtil.copyFile(mediaPath, sIconPath, sIconName);
		
		zoomImage(filePhoto.getAbsolutePath(),new File(sIconPath+sIconName),256,256);
		entity.setImageIconUrl(sIconPath+sIconName);
		entity.setImageFullUrl(mediaPath);
		
		listData.add(entity);
		mAdapter.notifyDataSetChanged();
		listChating.setSelection(listChating.getCount() - 1);// 选中最后一条，并将其置顶
		// Hides the recording popup in case it is still visible.
		rcChat_popup.setVisibility(View.GONE);
		ChatNewPieceRequest chatNewPiceRequest = new ChatNewPieceRequest();
		chatNewPiceRequest.setMessageType(MesssageType.IMAGE);
		chatNewPiceRequest.setMediaFileName(mediaPath);
		
		SendMsgTask task = new SendMsgTask(entity);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, chatNewPiceRequest);
	}
	
	/**
	 * Shows the voice row with its length as text, e.g. 5 gives "5s", and sends the file named by
	 * voiceName with the length in seconds.
	 */
	private void sendVoice(int duration)
	{
		ChatingInfo entity = new ChatingInfo();
		entity.setSendTime(DateTimeUtil.getNowTime());
		entity.setSenderName(setting.getString("USER_LOGIN_NAME", ""));
		entity.setSenderUid(sMyUid);
		entity.setSenderIcon(setting.getString("USER_LOGIN_HEAD_ICON_PATH", ""));
		entity.setInfoStatus("loading");
		entity.setMessageType(MesssageType.VOICE);
		entity.setVoiceDuration( duration + "s");
		entity.setVoiceUrl(voiceName);
		listData.add(entity);
		mAdapter.notifyDataSetChanged();
		listChating.setSelection(listChating.getCount() - 1);// 选中最后一条，并将其置顶
		rcChat_popup.setVisibility(View.GONE);
		ChatNewPieceRequest chatNewPiceRequest = new ChatNewPieceRequest();
		chatNewPiceRequest.setMessageType(MesssageType.VOICE);
		chatNewPiceRequest.setMediaFileName(voiceName);
		chatNewPiceRequest.setVoiceDuration(String.valueOf(duration));
		
		SendMsgTask task = new SendMsgTask(entity);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, chatNewPiceRequest);
	}
	
	/**
	 * 隐藏软键盘
	 */
	private void hideKeyborad()
	{
		// Toggles the soft input with HIDE_NOT_ALWAYS while the input method is active.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive())
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Drives hold-to-talk recording from raw touches while in voice mode. A press below and right
	 * of the voice button's top-left corner starts recording into a time-named .amr file.
	 * Releasing over the cancel area stops and deletes the file; releasing elsewhere stops and
	 * sends unless the recording is under one second. Every event also updates the cancel hint:
	 * above the button's top it shows the cancel area, highlighted while the finger is over it.
	 * Without external storage a toast appears and nothing is recorded.
	 */
	@SuppressWarnings("deprecation")
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!Environment.getExternalStorageDirectory().exists())
		{
			Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
			return false;
		}
		if (talkFlag.equals("voice"))
		{
			int[] location = new int[2];
			txtSendVoice.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			int[] del_location = new int[2];
			del_re.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_x = del_location[0];
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1)
			{
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X)
				{// 判断手势按下的位置是否是语音录制按钮的范围内
					flag = 2;
					txtSendVoice.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
					rcChat_popup.setVisibility(View.VISIBLE);
					
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					// Shows "loading" first and switches to "recording" after 300 ms, unless a
					// too-short release came first.
					mHandler.postDelayed(new Runnable() {
						public void run() 
						{
							if (!isShosrt) 
							{
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					
					startVoiceT = System.currentTimeMillis();
					voiceName = ConstantUtil.getImageTempSavePath(this) + startVoiceT + ".amr";
					NorbemexFileUtil.createFile(ConstantUtil.getImageTempSavePath(this),startVoiceT + ".amr", false);
					start(voiceName);
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2)
			{// 松开手势时执行录制完成
				flag = 1;
				txtSendVoice.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
				// Release inside the cancel area's window rectangle.
				if (event.getY() >= del_Y && event.getY() <= del_re.getHeight() + del_Y && event.getX() >= del_x
						&& event.getX() <= del_re.getWidth() + del_x)
				{
					rcChat_popup.setVisibility(View.GONE);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					stop();
					File file = new File(voiceName);
					if (file.exists()) 
					{
						file.delete();
					}
				}
				else 
				{
					flag = 1;
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					stop();
					endVoiceT = System.currentTimeMillis();
					// Whole seconds, truncated: 1999 ms gives 1 and is sent, 999 ms gives 0 and is
					// rejected as too short.
					int time = (int) ((endVoiceT - (long)startVoiceT) / 1000);
					if (time < 1) 
					{
						isShosrt = true;
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						// The too-short hint stays for 500 ms before the popup closes.
						mHandler.postDelayed(new Runnable() 
						{
							public void run()
							{
								voice_rcd_hint_tooshort.setVisibility(View.GONE);
								rcChat_popup.setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 500);
						return false;
					}

					sendVoice(time);
				}
			}
			// Runs for moves too, so the cancel hint follows the finger while it is held.
			if (event.getY() < btn_rc_Y) 
			{// 手势按下的位置不在语音录制按钮的范围内
				Animation mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
				Animation mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
				
				img1.setVisibility(View.GONE);
				del_re.setVisibility(View.VISIBLE);
				del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
				if (event.getY() >= del_Y && event.getY() <= del_re.getHeight() + del_Y && event.getX() >= del_x
						&& event.getX() <= del_re.getWidth() + del_x) 
				{
					del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
					sc_img1.startAnimation(mLitteAnimation);
					sc_img1.startAnimation(mBigAnimation);
				}
			} 
			else 
			{
				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				del_re.setBackgroundResource(0);
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 开始录音
	 */
	private void start(String name) 
	{
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}
	/**
	 * 停止录音
	 */
	private void stop()
	{
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);
	}
	/** 更新话筒状态 */
	private void updateDisplay(double signalEMA) 
	{
		switch ((int) signalEMA)
		{
			case 0:
			case 1:
				volume.setImageResource(R.drawable.amp1);
				break;
			case 2:
			case 3:
				volume.setImageResource(R.drawable.amp2);

				break;
			case 4:
			case 5:
				volume.setImageResource(R.drawable.amp3);
				break;
			case 6:
			case 7:
				volume.setImageResource(R.drawable.amp4);
				break;
			case 8:
			case 9:
				volume.setImageResource(R.drawable.amp5);
				break;
			case 10:
			case 11:
				volume.setImageResource(R.drawable.amp6);
				break;
			default:
				volume.setImageResource(R.drawable.amp7);
				break;
		}
	}
	private Runnable mSleepTask = new Runnable() 
	{
		public void run() 
		{
			stop();
		}
	};
	/**
	 * Reposts itself every POLL_INTERVAL ms until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() 
	{		
		public void run() 
		{	
			double amp = mSensor.getAmplitude();		
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};
	
	/**
	 * Renders each row from one layout that holds a received (left) half and a sent (right) half,
	 * showing the side by sender uid. Remote images load through ImageDownloader and remote voice
	 * files through the file downloader; both report back through the onDownloadComplete
	 * overloads. View tags carry the URL or local path, so those callbacks and playMusic can find
	 * a row's view.
	 */
	private class ChatMsgViewAdapter extends BaseAdapter implements OnDownloadCompleteListener,NorbemexFileDownloader.OnDownloadCompleteListener
	{
		private List<ChatingInfo> coll;
		private LayoutInflater mInflater;
		private ImageDownloader imageDownloader;
		private NorbemexFileDownloader fileDownloader;
		/**
		 * Full image paths in the order image rows were first bound, not list order; a row's click
		 * opens the browser at that row's index.
		 */
		private String[]  sFullUrls = new String[]{};
		/**
		 * Send time of the last row that showed its timestamp. A row hides its time unless
		 * getSeconds between its time and this one exceeds 300, and the result follows the order
		 * in which rows are bound.
		 */
		private String lastShowTime = "";
		/**
		 * Tag of the voice view playing, so the next play can reset its background.
		 */
		private String sLastPlayVoice = "";
		private AnimationDrawable voicePlayingAnim;

		public ChatMsgViewAdapter(Context context, List<ChatingInfo> coll)
		{
			this.coll = coll;
			mInflater = LayoutInflater.from(context);
			imageDownloader = new ImageDownloader(ChatActivity.this);
			imageDownloader.setOnDownloadCompleteListener(this);
			imageDownloader.setDefaultImageCachePath(ConstantUtil.getChatImageCachePath(ChatActivity.this));
			fileDownloader = new NorbemexFileDownloader(context,ConstantUtil.getChatRecordCachePath(context));
			fileDownloader.setOnDownloadCompleteListener(this);
		}

		@Override
		public int getCount()
		{
			return coll.size();
		}

		@Override
		public Object getItem(int position)
		{
			return coll.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		/**
		 * Reuses the row's ViewHolder and fills one side. Status "loading" shows the spinner,
		 * "failed" shows the status icon, and any other value shows neither. Avatars and images
		 * whose path does not start with "http" load from local files; others come from the
		 * downloader and are tagged with their URL for its callback. Only the views for the
		 * message type are made visible.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ChatingInfo entity = coll.get(position);
			ViewHolder viewHolder;
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text, null);
				viewHolder = new ViewHolder();
				
				viewHolder.lyChatingLeft = (LinearLayout)convertView.findViewById(R.id.lyChatingLeft);
				
				viewHolder.txtSendTimeLeft = (TextView) convertView.findViewById(R.id.txtSendTimeLeft);
				viewHolder.imgUserHeadLeft = (ImageView)convertView.findViewById(R.id.imgUserHeadLeft);
				viewHolder.txtUserNameLeft = (TextView) convertView.findViewById(R.id.txtUserNameLeft);
				
				viewHolder.lyContentLeft = (LinearLayout)convertView.findViewById(R.id.lyContentLeft);
				viewHolder.txtContentLeft = (TextView) convertView.findViewById(R.id.txtContentLeft);
				viewHolder.imgContentLeft = (NorbemexImageView) convertView.findViewById(R.id.imgContentLeft);
				viewHolder.imgVoiceLeft = (NorbemexImageView) convertView.findViewById(R.id.imgVoiceLeft);
				viewHolder.lyVoiceLeft = (LinearLayout)convertView.findViewById(R.id.lyVoiceLeft);
				viewHolder.txtVoiceTimeLeft = (TextView) convertView.findViewById(R.id.txtVoiceTimeLeft);
				viewHolder.imgUploadStatusLeft = (ImageView) convertView.findViewById(R.id.imgUploadStatusLeft);
				viewHolder.pbLoadingLeft = (ProgressBar) convertView.findViewById(R.id.pbLoadingLeft);
				
				/**********************************right**************************************/
				
				viewHolder.lyChatingRight = (LinearLayout)convertView.findViewById(R.id.lyChatingRight);
				
				viewHolder.txtUserNameRight = (TextView) convertView.findViewById(R.id.txtUserNameRight);
				viewHolder.txtSendTimeRight = (TextView) convertView.findViewById(R.id.txtSendTimeRight);
				viewHolder.txtVoiceTimeRight = (TextView) convertView.findViewById(R.id.txtVoiceTimeRight);
				
				viewHolder.imgUploadStatusRight = (ImageView) convertView.findViewById(R.id.imgUploadStatusRight);
				viewHolder.pbLoadingRight = (ProgressBar) convertView.findViewById(R.id.pbLoadingRight);
				
				viewHolder.lyContentRight = (LinearLayout)convertView.findViewById(R.id.lyContentRight);
				viewHolder.txtContentRight = (TextView) convertView.findViewById(R.id.txtContentRight);
				viewHolder.imgContentRight = (NorbemexImageView) convertView.findViewById(R.id.imgContentRight);
				viewHolder.imgVoiceRight = (NorbemexImageView) convertView.findViewById(R.id.imgVoiceRight);
				viewHolder.lyVoiceRight = (LinearLayout)convertView.findViewById(R.id.lyVoiceRight);
				
				viewHolder.imgUserHeadRight = (ImageView)convertView.findViewById(R.id.imgUserHeadRight);
				
				convertView.setTag(viewHolder);
			}
			else 
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(entity.getSenderUid().equals(sMyUid)){
				
				//显示发送的消息
				viewHolder.lyChatingLeft.setVisibility(View.GONE);
				viewHolder.lyChatingRight.setVisibility(View.VISIBLE);
				// Cleared first because the row view is reused; only voice and image rows set a
				// new listener.
				viewHolder.lyContentRight.setOnClickListener(null);
				
				if (entity.getInfoStatus().equals("loading")) 
				{
					viewHolder.pbLoadingRight.setVisibility(View.VISIBLE);
					viewHolder.imgUploadStatusRight.setVisibility(View.GONE);
				}
				else if (entity.getInfoStatus().equals("failed"))
				{
					viewHolder.pbLoadingRight.setVisibility(View.GONE);
					viewHolder.imgUploadStatusRight.setVisibility(View.VISIBLE);
				}
				else 
				{
					viewHolder.pbLoadingRight.setVisibility(View.GONE);
					viewHolder.imgUploadStatusRight.setVisibility(View.GONE);
				}
				//设置头像
				if(entity.getSenderIcon() != null && !entity.getSenderIcon().equals(""))
				{
					if(!entity.getSenderIcon().startsWith("http"))
					{
		    			Drawable drawable = Drawable.createFromPath(entity.getSenderIcon());
		    			viewHolder.imgUserHeadRight.setImageDrawable(drawable);
					}
					else
					{
						viewHolder.imgUserHeadRight.setTag(entity.getSenderIcon());
			    		Drawable drawable = imageDownloader.getImageDrawable(entity.getSenderIcon());
			    		viewHolder.imgUserHeadRight.setImageDrawable(drawable);
					}
				}
				else
				{
					viewHolder.imgUserHeadRight.setImageResource(R.drawable.default_head_icon);
				}
				viewHolder.txtUserNameRight.setText(entity.getSenderName());
				// The first bound row always shows its time and becomes the reference.
				if (lastShowTime.equals("")|| DateTimeUtil.getSeconds(entity.getSendTime(), lastShowTime) > 5*60)
				{
					viewHolder.txtSendTimeRight.setVisibility(View.VISIBLE);
					viewHolder.txtSendTimeRight.setText(StringUtil.getShowTime(entity.getSendTime(),true));
					lastShowTime = entity.getSendTime();
				}
				else
				{
					viewHolder.txtSendTimeRight.setVisibility(View.GONE);
				}
				
				if(entity.getMessageType().equals(MesssageType.VOICE))
				{
					viewHolder.txtVoiceTimeRight.setText(entity.getVoiceDuration());
					viewHolder.imgVoiceRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_right_voice_playing));
					viewHolder.lyVoiceRight.setVisibility(View.VISIBLE);
					viewHolder.txtVoiceTimeRight.setVisibility(View.VISIBLE);
					viewHolder.imgContentRight.setVisibility(View.GONE);
					viewHolder.txtContentRight.setVisibility(View.GONE);
					
					// A local path (just recorded, or copied into the cache after sending) is
					// playable at once; a remote one is playable only once the downloader has a
					// local copy.
					if(!entity.getVoiceUrl().startsWith("http"))
					{
						viewHolder.imgVoiceRight.setTag(entity.getVoiceUrl());
						viewHolder.lyContentRight.setOnClickListener(new ChatVoiceClickListener(entity.getVoiceUrl(),R.drawable.chat_right_voice_playing,R.anim.chat_right_anim));
					}
					else
					{
						String localPath = fileDownloader.getLocalPath(entity.getVoiceUrl());
						viewHolder.lyContentRight.setTag(entity.getVoiceUrl());
						viewHolder.imgVoiceRight.setTag(entity.getVoiceUrl());
						if(!localPath.equals(""))
						{
							viewHolder.imgVoiceRight.setTag(localPath);
							viewHolder.lyContentRight.setOnClickListener(new ChatVoiceClickListener(localPath,R.drawable.chat_right_voice_playing,R.anim.chat_right_anim));
						}
					}
				}
				else if(entity.getMessageType().equals(MesssageType.TEXT))
				{
					viewHolder.txtContentRight.setText(entity.getMessageText());
					viewHolder.txtContentRight.setVisibility(View.VISIBLE);
					viewHolder.txtVoiceTimeRight.setVisibility(View.GONE);
					viewHolder.imgContentRight.setVisibility(View.GONE);
					viewHolder.lyVoiceRight.setVisibility(View.GONE);
				}
				else if(entity.getMessageType().equals(MesssageType.IMAGE))
				{
					viewHolder.lyVoiceRight.setVisibility(View.GONE);
					viewHolder.txtContentRight.setVisibility(View.GONE);
					viewHolder.txtVoiceTimeRight.setVisibility(View.GONE);
					viewHolder.imgContentRight.setVisibility(View.VISIBLE);
					// Size hints from the stored dimensions are applied only when a height is
					// known.
					if(entity.getImageHeightInt() != 0)
					{
						viewHolder.imgContentRight.setScaleType(ScaleType.FIT_XY);
						viewHolder.imgContentRight.setAutoSize(1);
						viewHolder.imgContentRight.setAutoHeight(entity.getImageHeightInt());
						viewHolder.imgContentRight.setAutoWidth(entity.getImageWidthInt());
					}
					
					if(entity.getImageIconUrl() != null && !entity.getImageIconUrl().equals(""))
					{
						if(!entity.getImageIconUrl().startsWith("http"))
						{
			    			Drawable drawable = Drawable.createFromPath(entity.getImageIconUrl());
			    			if(drawable != null)
			    			{
			    				// Rows smaller than the minimum on both sides are scaled up with
			    				// their aspect kept, so the longer side reaches the minimum.
			    				// Example with minimums of 270: 100x150 (width x height) is
			    				// taller, so height 270 and width 270*100/150 = 180. Otherwise the
			    				// intrinsic size is used.
			    				int nHeight = NorbemexAppUtil.dpTopx(ChatActivity.this, drawable.getIntrinsicHeight());
			    				int nWidth = NorbemexAppUtil.dpTopx(ChatActivity.this, drawable.getIntrinsicWidth());
			    				ViewGroup.LayoutParams lpRight = viewHolder.imgContentRight.getLayoutParams();
			    				if(nWidth < imgMinWidth && nHeight < imgMinHeight)
			    				{
			    					if(nHeight > nWidth)
			    					{
			    						lpRight.height = imgMinHeight;
			    						lpRight.width = lpRight.height * nWidth/nHeight;
			    					}
			    					else
			    					{
			    						lpRight.width = imgMinWidth;
			    						lpRight.height = lpRight.width * nHeight/nWidth;
			    					}
			    				}
			    				else
			    				{
			    					lpRight.width = nWidth;
				    				lpRight.height = nHeight;
			    				}
				    			viewHolder.imgContentRight.setImageDrawable(drawable);
			    			}
						}
						else
						{
							viewHolder.imgContentRight.setTag(entity.getImageIconUrl());
				    		Drawable drawable = imageDownloader.getImageDrawable(entity.getImageIconUrl());
				    		if(drawable != null)
			    			{
				    			int nHeight = NorbemexAppUtil.dpTopx(ChatActivity.this, drawable.getIntrinsicHeight());
			    				int nWidth = NorbemexAppUtil.dpTopx(ChatActivity.this, drawable.getIntrinsicWidth());
			    				
			    				ViewGroup.LayoutParams lpRight = viewHolder.imgContentRight.getLayoutParams();
			    				if(nWidth < imgMinWidth && nHeight < imgMinHeight)
			    				{
			    					if(nHeight > nWidth)
			    					{
			    						lpRight.height = imgMinHeight;
			    						lpRight.width = lpRight.height * nWidth/nHeight;
			    					}
			    					else
			    					{
			    						lpRight.width = imgMinWidth;
			    						lpRight.height = lpRight.width * nHeight/nWidth;
			    					}
			    				}
			    				else
			    				{
			    					lpRight.width = nWidth;
				    				lpRight.height = nHeight;
			    				}
			    				
				    			viewHolder.imgContentRight.setImageDrawable(drawable);
			    			}
				    		viewHolder.imgContentRight.setImageDrawable(drawable);
						}
			    	}
					else
					{
						viewHolder.imgContentRight.setImageResource(R.drawable.news_list_item_default_icon);
					}
					
					// Finds the full path in sFullUrls; a new path is appended and gets the old
					// length as its index, and a known one reuses its index. Example: [a,b]
					// binding c gives index 2 and [a,b,c], while binding b again gives index 1.
					if(!entity.getImageFullUrl().equals(""))
					{
						boolean bContact = false;
						int nContact = 0;
						for(int i=0;i<sFullUrls.length;i++)
						{
							if(sFullUrls[i].equals(entity.getImageFullUrl()))
							{
								bContact = true;
								break;
							}
							nContact++;
						}
						if(!bContact)
						{
							viewHolder.lyContentRight.setOnClickListener(new ChatImgClickListener(sFullUrls.length));
							String[] sFullImageUrls = sFullUrls;
							sFullUrls = new String[sFullImageUrls.length + 1];
							for(int i=0;i<sFullImageUrls.length;i++)
							{
								sFullUrls[i] = sFullImageUrls[i];
							}
							sFullUrls[sFullUrls.length - 1] = entity.getImageFullUrl();
						}
						else
						{
							viewHolder.lyContentRight.setOnClickListener(new ChatImgClickListener(nContact));
						}
					}
				}
			} 
			else
			{
				//显示接收消息
				viewHolder.lyChatingLeft.setVisibility(View.VISIBLE);
				viewHolder.lyChatingRight.setVisibility(View.GONE);
				
				viewHolder.lyContentLeft.setOnClickListener(null);
				
				if (entity.getInfoStatus().equals("loading")) 
				{
					viewHolder.pbLoadingLeft.setVisibility(View.VISIBLE);
					viewHolder.imgUploadStatusLeft.setVisibility(View.GONE);
				}
				else if (entity.getInfoStatus().equals("failed"))
				{
					viewHolder.pbLoadingLeft.setVisibility(View.GONE);
					viewHolder.imgUploadStatusLeft.setVisibility(View.VISIBLE);
				}
				else 
				{
					viewHolder.pbLoadingLeft.setVisibility(View.GONE);
					viewHolder.imgUploadStatusLeft.setVisibility(View.GONE);
				}
				//设置头像
				if(entity.getSenderIcon() != null && !entity.getSenderIcon().equals(""))
				{
					if(!entity.getSenderIcon().startsWith("http"))
					{
		    			Drawable drawable = Drawable.createFromPath(entity.getSenderIcon());
		    			viewHolder.imgUserHeadLeft.setImageDrawable(drawable);
					}
					else
					{
						viewHolder.imgUserHeadLeft.setTag(entity.getSenderIcon());
			    		Drawable drawable = imageDownloader.getImageDrawable(entity.getSenderIcon());
			    		viewHolder.imgUserHeadLeft.setImageDrawable(drawable);
					}
				}
				else
				{
					viewHolder.imgUserHeadLeft.setImageResource(R.drawable.default_head_icon);
				}
				viewHolder.txtUserNameLeft.setText(entity.getSenderName());
				if (lastShowTime.equals("")|| DateTimeUtil.getSeconds(entity.getSendTime(), lastShowTime) > 5*60)
				{
					viewHolder.txtSendTimeLeft.setVisibility(View.VISIBLE);
					viewHolder.txtSendTimeLeft.setText(StringUtil.getShowTime(entity.getSendTime(),true));
					lastShowTime = entity.getSendTime();
				}
				else
				{
					viewHolder.txtSendTimeLeft.setVisibility(View.GONE);
				}
				
				if(entity.getMessageType().equals(MesssageType.VOICE))
				{
					viewHolder.txtVoiceTimeLeft.setText(entity.getVoiceDuration());
					viewHolder.imgVoiceLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_left_voice_playing));
					viewHolder.lyVoiceLeft.setVisibility(View.VISIBLE);
					viewHolder.txtVoiceTimeLeft.setVisibility(View.VISIBLE);
					viewHolder.imgContentLeft.setVisibility(View.GONE);
					viewHolder.txtContentLeft.setVisibility(View.GONE);
					
					if(!entity.getVoiceUrl().startsWith("http"))
					{
						viewHolder.imgVoiceLeft.setTag(entity.getVoiceUrl());
						viewHolder.lyContentLeft.setOnClickListener(new ChatVoiceClickListener(entity.getVoiceUrl(),R.drawable.chat_left_voice_playing,R.anim.chat_left_anim));
					}
					else
					{
						String localPath = fileDownloader.getLocalPath(entity.getVoiceUrl());
						viewHolder.lyContentLeft.setTag(entity.getVoiceUrl());
						// The "img" suffix lets the voice download callback find this image and
						// retag it with the local path, which is the tag playMusic looks for.
						viewHolder.imgVoiceLeft.setTag(entity.getVoiceUrl() + "img");
						if(!localPath.equals(""))
						{
							viewHolder.imgVoiceLeft.setTag(localPath);
							viewHolder.lyContentLeft.setOnClickListener(new ChatVoiceClickListener(localPath,R.drawable.chat_left_voice_playing,R.anim.chat_left_anim));
						}
					}
				}
				else if(entity.getMessageType().equals(MesssageType.TEXT))
				{
					viewHolder.txtContentLeft.setText(entity.getMessageText());
					viewHolder.txtContentLeft.setVisibility(View.VISIBLE);
					viewHolder.lyVoiceLeft.setVisibility(View.GONE);
					viewHolder.txtVoiceTimeLeft.setVisibility(View.GONE);
					viewHolder.imgContentLeft.setVisibility(View.GONE);
				}
				else if(entity.getMessageType().equals(MesssageType.IMAGE))
				{
					viewHolder.txtContentLeft.setVisibility(View.GONE);
					viewHolder.txtVoiceTimeLeft.setVisibility(View.GONE);
					viewHolder.lyVoiceLeft.setVisibility(View.GONE);
					viewHolder.imgContentLeft.setVisibility(View.VISIBLE);
					if(entity.getImageHeightInt() != 0)
					{
						viewHolder.imgContentLeft.setScaleType(ScaleType.FIT_XY);
						viewHolder.imgContentLeft.setAutoSize(1);
						viewHolder.imgContentLeft.setAutoHeight(entity.getImageHeightInt());
						viewHolder.imgContentLeft.setAutoWidth(entity.getImageWidthInt());
					}
					
					if(entity.getImageIconUrl() != null && !entity.getImageIconUrl().equals(""))
					{
						if(!entity.getImageIconUrl().startsWith("http"))
						{
			    			Drawable drawable = Drawable.createFromPath(entity.getImageIconUrl());
			    			if(drawable != null)
			    			{
			    				int nHeight = NorbemexAppUtil.dpTopx(ChatActivity.this, drawable.getIntrinsicHeight());
			    				int nWidth = NorbemexAppUtil.dpTopx(ChatActivity.this, drawable.getIntrinsicWidth());
			    				
			    				ViewGroup.LayoutParams lpRight = viewHolder.imgContentLeft.getLayoutParams();
			    				if(nWidth < imgMinWidth && nHeight < imgMinHeight)
			    				{
			    					if(nHeight > nWidth)
			    					{
			    						lpRight.height = imgMinHeight;
			    						lpRight.width = lpRight.height * nWidth/nHeight;
			    					}
			    					else
			    					{
			    						lpRight.width = imgMinWidth;
			    						lpRight.height = lpRight.width * nHeight/nWidth;
			    					}
			    				}
			    				else
			    				{
			    					lpRight.width = nWidth;
				    				lpRight.height = nHeight;
			    				}
			    				
				    			viewHolder.imgContentLeft.setImageDrawable(drawable);
			    			}
			    			viewHolder.imgContentLeft.setImageDrawable(drawable);
						}
						else
						{
							viewHolder.imgContentLeft.setTag(entity.getImageIconUrl());
				    		Drawable drawable = imageDownloader.getImageDrawable(entity.getImageIconUrl());
				    		if(drawable != null)
			    			{
				    			int nHeight = NorbemexAppUtil.dpTopx(ChatActivity.this, drawable.getIntrinsicHeight());
			    				int nWidth = NorbemexAppUtil.dpTopx(ChatActivity.this, drawable.getIntrinsicWidth());
			    				
			    				ViewGroup.LayoutParams lpRight = viewHolder.imgContentLeft.getLayoutParams();
			    				if(nWidth < imgMinWidth && nHeight < imgMinHeight)
			    				{
			    					if(nHeight > nWidth)
			    					{
			    						lpRight.height = imgMinHeight;
			    						lpRight.width = lpRight.height * nWidth/nHeight;
			    					}
			    					else
			    					{
			    						lpRight.width = imgMinWidth;
			    						lpRight.height = lpRight.width * nHeight/nWidth;
			    					}
			    				}
			    				else
			    				{
			    					lpRight.width = nWidth;
				    				lpRight.height = nHeight;
			    				}
			    				
				    			viewHolder.imgContentLeft.setImageDrawable(drawable);
			    			}
				    		viewHolder.imgContentLeft.setImageDrawable(drawable);
						}
			    	}
					else
					{
						viewHolder.imgContentLeft.setImageResource(R.drawable.news_list_item_default_icon);
					}
					
					if(!entity.getImageFullUrl().equals(""))
					{
						boolean bContact = false;
						int nContact = 0;
						for(int i=0;i<sFullUrls.length;i++)
						{
							if(sFullUrls[i].equals(entity.getImageFullUrl()))
							{
								bContact = true;
								break;
							}
							nContact++;
						}
						if(!bContact)
						{
							viewHolder.lyContentLeft.setOnClickListener(new ChatImgClickListener(sFullUrls.length));
							String[] sFullImageUrls = sFullUrls;
							sFullUrls = new String[sFullImageUrls.length + 1];
							for(int i=0;i<sFullImageUrls.length;i++)
							{
								sFullUrls[i] = sFullImageUrls[i];
							}
							sFullUrls[sFullUrls.length - 1] = entity.getImageFullUrl();
						}
						else
						{
							viewHolder.lyContentLeft.setOnClickListener(new ChatImgClickListener(nContact));
						}
					}
				}
			}
			return convertView;
		}

		//查看大图监听事件
		private class ChatImgClickListener implements OnClickListener
		{
			private int index = 0;
			
			public ChatImgClickListener(int index)
			{
				this.index = index;
			}
			
			@Override
			public void onClick(View view)
			{
				Intent browser = new Intent(ChatActivity.this,ImageBrowser.class);
				browser.putExtra("IMAGE_LIST", sFullUrls);
				browser.putExtra("IMAGE_INDEX", index);
				startActivity(browser);
			}
		}
		
		//录音点击监听事件
		private class ChatVoiceClickListener implements OnClickListener
		{
			private String voicePath = "";
			private int voiceBg = 0;
			private int voiceAnim = 0;
			
			public ChatVoiceClickListener(String voicePath,int voiceBg,int voiceAnim)
			{
				this.voicePath = voicePath;
				this.voiceAnim = voiceAnim;
				this.voiceBg = voiceBg;
			}
			
			@Override
			public void onClick(View view)
			{
				playMusic(voicePath,voiceBg,voiceAnim);
			}
		}
		
		//播放声音
		private void playMusic(final String name,final int voiceBg,final int voiceAnim)
		{
	         try 
	         {
	        	 if(voicePlayingAnim != null)
	        	 {
		        	 voicePlayingAnim.stop();
	        		 voicePlayingAnim = null;
	        	 }
	        	 View lastPlayVoiceView = listChating.findViewWithTag(sLastPlayVoice);
	        	 if(lastPlayVoiceView != null)
	        	 {
	        		 lastPlayVoiceView.setBackgroundDrawable(getResources().getDrawable(voiceBg));
	        	 }
	        	 if(mMediaPlayer.isPlaying())
	        	 {
	        		 mMediaPlayer.stop();
	        	 }
	        	 sLastPlayVoice = name;
	        	 
	        	 View voiceView = listChating.findViewWithTag(name);
				 if(voiceView != null)
				 {
					voiceView.setBackgroundDrawable(getResources().getDrawable(voiceAnim));
					// The animation resource must be an animation list, or this cast throws and
					// playback is skipped.
					voicePlayingAnim = (AnimationDrawable)voiceView.getBackground();
					voicePlayingAnim.start();
				 }
				 
				 // The player must return to the idle state before setDataSource accepts a new
				 // file.
				 mMediaPlayer.reset();
	             mMediaPlayer.setDataSource(name);
	             mMediaPlayer.prepare();
	             mMediaPlayer.start();
	             mMediaPlayer.setOnCompletionListener(new OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer arg0)
					{
						 if(voicePlayingAnim != null)
			        	 {
				        	 voicePlayingAnim.stop();
			        		 voicePlayingAnim = null;
			        	 }
						 View lastPlayVoiceView = listChating.findViewWithTag(name);
			        	 if(lastPlayVoiceView != null)
			        	 {
			        		 lastPlayVoiceView.setBackgroundDrawable(getResources().getDrawable(voiceBg));
			        	 }
					}
	             });
	         } 
	         catch (Exception e) 
	         {
	             e.printStackTrace();
	         }
		}
		
		private class ViewHolder
		{
			//left
			public LinearLayout lyChatingLeft;
			
			public TextView txtSendTimeLeft;
			public ImageView imgUserHeadLeft;
			public TextView txtUserNameLeft;
			
			public LinearLayout lyContentLeft;
			public TextView txtContentLeft;
			public NorbemexImageView imgContentLeft;
			public NorbemexImageView imgVoiceLeft;
			public LinearLayout lyVoiceLeft;
			public TextView txtVoiceTimeLeft;
			public ImageView imgUploadStatusLeft;
			public ProgressBar pbLoadingLeft;
		
			//right
			public LinearLayout lyChatingRight;
			
			public TextView txtUserNameRight;
			public TextView txtSendTimeRight;
			public TextView txtVoiceTimeRight;
			
			public ImageView imgUploadStatusRight;
			public ProgressBar pbLoadingRight;
			
			public LinearLayout lyContentRight;
			public TextView txtContentRight;
			public NorbemexImageView imgContentRight;
			public NorbemexImageView imgVoiceRight;
			public LinearLayout lyVoiceRight;
			
			public ImageView imgUserHeadRight;
		}

		/**
		 * Walks the visible row views, since getChildAt returns null past them, and sets the image
		 * on any view tagged with this URL. Message images first get the same size rule as
		 * getView; avatars are set as they are.
		 */
		@Override
		public void onDownloadComplete(String url,Drawable drawable)
		{
    		for(int i=0;i<listChating.getCount();i++)
    		{
    			View itemview = listChating.getChildAt(i);
    			if(itemview != null)
    			{
    				View imageView = itemview.findViewWithTag(url);
    				if(imageView != null)
    				{
    					if(imageView.getId() == R.id.imgContentLeft || imageView.getId() == R.id.imgContentRight)
    					{
    						int nHeight = NorbemexAppUtil.dpTopx(ChatActivity.this, drawable.getIntrinsicHeight());
    	    				int nWidth = NorbemexAppUtil.dpTopx(ChatActivity.this, drawable.getIntrinsicWidth());
    	    				ViewGroup.LayoutParams lpRight = imageView.getLayoutParams();
    	    				if(nWidth < imgMinWidth && nHeight < imgMinHeight)
    	    				{
    	    					if(nHeight > nWidth)
    	    					{
    	    						lpRight.height = imgMinHeight;
    	    						lpRight.width = lpRight.height * nWidth/nHeight;
    	    					}
    	    					else
    	    					{
    	    						lpRight.width = imgMinWidth;
    	    						lpRight.height = lpRight.width * nHeight/nWidth;
    	    					}
    	    				}
    	    				else
    	    				{
    	    					lpRight.width = nWidth;
    		    				lpRight.height = nHeight;
    	    				}
    					}
    					((ImageView)imageView).setImageDrawable(drawable);
    				}
    			}
    		}
		}

		/**
		 * A voice file finished downloading: the row tagged with the URL becomes playable from the
		 * local path, and its "img"-tagged icon is retagged with that path so playMusic can
		 * animate it. The listener always uses the left-side drawable and animation.
		 */
		@Override
		public void onDownloadComplete(String url, String localPath)
		{
			View view = listChating.findViewWithTag(url);
			if(view != null)
			{
				View voiceView = view.findViewWithTag(url + "img");
				if(voiceView != null)
				{
					voiceView.setTag(localPath);
				}
				view.setOnClickListener(new ChatVoiceClickListener(localPath,R.drawable.chat_left_voice_playing,R.anim.chat_left_anim));
			}
		}
	}
	/*******************************刷新************************************/
	private class QuerySessionPiecesTask extends AsyncTask<Object, Object, Boolean>
	{

		@Override
		protected void onPreExecute()
		{
			// Holds the poll off while this page loads.
			bLoadingPieces = true;
			this.isCancelled();
		}

		@Override
		protected Boolean doInBackground(Object... params)
		{
			bDownloadResult = false;
			bLoadCache = false;
			ThreadUtil.sleep(1000);
			request = new UIShowRequest();
			request.setCommand(sBeforeCmd);
			request.setAction(sBeforeAction);
			request.setParameter(sBeforeParameter);
			
			String sResponse = "";
			
			String sServiceUrl = NetworkUtil.getServiceUrl(ChatActivity.this, request.getTransCode(), request.getAction());
			if(!sServiceUrl.equals(""))
			{
				sResponse = NetworkUtil.getPostResponse(ChatActivity.this,sServiceUrl, request.toXMLString(ChatActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
				{
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(ChatActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(ChatActivity.this,sServiceUrl, request.toXMLString(ChatActivity.this));
				}
			}
			
			// A cancel during the network call discards the reply before any shared field is
			// parsed.
			if(this.isCancelled())
			{
				return false;
			}
			
			response = XMLHandlerUtil.getUIShowResponse(sResponse);
			if(response != null && !response.getTemplateDataCsvList().equals(""))
			{
				bDownloadResult = downloadCsvFile();
			}
			
			if(bDownloadResult)
			{
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				if(sTemplateDataPath.split("\\|").length > 0)
				{
					chatingInfoList = NorbemexFileUtil.readChatingInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}
			
			return bDownloadResult;
		}

		/**
		 * Runs on the UI thread. Template attributes are applied before the rows, so
		 * loadChatingInfo stamps them with the strings from this reply. An empty older-message
		 * command after a successful load turns the pull-down off. The flags are reset even when
		 * cancelled, so the poll never waits on this task forever.
		 */
		@Override
		protected void onPostExecute(Boolean result)
		{
			if(!this.isCancelled())
			{
				if(result)
				{
					if(sBeforeCmd.equals(""))
					{
						listChating.setHeadRefreshEnable(false);
					}
					
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadChatingInfo();
				}
				// After the first successful history load, polling for new messages starts. A later
				// load, which stopped the poll, starts it again, whether or not it got a page.
				if((queryNewTask == null && result) || (queryNewTask != null && queryNewTask.getStatus() != AsyncTask.Status.RUNNING))
				{
					queryNewTask = new QuerySessionNewPiecesTask();
					queryNewTask.execute();
				}
				listChating.headRefreshFinish();
			}
			bLoadingPieces = false;
			bLoadBefore = false;
		}

		@Override
		protected void onCancelled()
		{
			
		}
	}
	
	/**
	 * Polls for new messages until cancelled. Each pass waits in 200 ms steps while the history
	 * task holds bLoadingPieces, claims the flag, posts the new-message query with the same
	 * redirect handling, and downloads the CSVs. A successful pass hands the rows to the UI thread
	 * through publishProgress and polls again at once; a failed pass sleeps 10 or 30 seconds.
	 */
	private class QuerySessionNewPiecesTask extends AsyncTask<Object, Object, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			this.isCancelled();
		}

		@Override
		protected Boolean doInBackground(Object... params)
		{
			bDownloadResult = false;
			bLoadCache = false;
			int n = 0;
			while(!isCancelled())
			{
				if(bLoadingPieces)
				{
					ThreadUtil.sleep(200);
					continue;
				}
				// The flag is claimed here and released at the end of each pass, in both the
				// success and the failure branch, and before a pass returns early on cancel.
				bLoadingPieces = true;

				// Example: session uid S and scopii P give "session_uid=S&scopii=P"; once set it
				// is kept, unless template attributes replace it.
				if(sQueryNewParameter.equals(""))
				{
					sQueryNewParameter = "session_uid=" + sSessionUid+"&scopii=" + sScopii;
				}
				
				request = new UIShowRequest();
				request.setCommand(sQueryNewCmd);
				request.setAction(sQueryNewAction);
				request.setParameter(sQueryNewParameter);
				
				String sResponse = "";
				
				String sServiceUrl = NetworkUtil.getServiceUrl(ChatActivity.this, request.getTransCode(), request.getAction());
				if(!sServiceUrl.equals(""))
				{
					sResponse = NetworkUtil.getPostResponse(ChatActivity.this,sServiceUrl, request.toXMLString(ChatActivity.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					if(baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
					{
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(ChatActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(ChatActivity.this,sServiceUrl, request.toXMLString(ChatActivity.this));
					}
				}
				
				if(this.isCancelled())
				{
					bLoadingPieces = false;
					return false;
				}
				
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				if(response != null && !response.getTemplateDataCsvList().equals(""))
				{
					bDownloadResult = downloadCsvFile();
				}
				
				if(this.isCancelled())
				{
					bLoadingPieces = false;
					return false;
				}
				
				if(bDownloadResult)
				{
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
					if(sTemplateDataPath.split("\\|").length > 0)
					{
						chatingInfoList = NorbemexFileUtil.readChatingInfo(sTemplateDataPath.split("\\|")[0]);
					}
					
					this.publishProgress();
					bLoadingPieces = false;
				}
				else
				{
					// n counts failures since this task started and is not reset by a success, so
					// every eleventh failure gets the long wait.
					n++;
					if(n > 10)
					{
						sleepTime = 30000;
						n = 0;
					}
					else
					{
						sleepTime = 10000;
					}
					ThreadUtil.sleep(sleepTime);
					bLoadingPieces = false;
				}
			}
			return bDownloadResult;
		}
		
		
		/**
		 * Runs on the UI thread; a cancel between the background pass and here drops the batch.
		 */
		protected void onProgressUpdate(Object... values)
		{
			if(!isCancelled())
			{
				loadGeneralInfo();
				loadTemplateAttrInfo();
				loadChatingInfo();
			}
		};

		@Override
		protected void onPostExecute(Boolean result)
		{
			if(!this.isCancelled())
			{
				if(result)
				{
					
				}
			}
		}

		@Override
		protected void onCancelled()
		{
			
		}
	}
	
	/**
	 * Ignored while a history load is already running.
	 */
	@Override
	public void onHeadRefreshing(NorbemexRefreshListView listView)
	{
		if(queryPiecesTask == null || queryPiecesTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			bLoadBefore = true;
			// The poll is stopped (its sleep cut short), so none of its results is applied any more,
			// and the history task, queued behind it on AsyncTask's serial executor, starts once its
			// pass has ended. The history task starts polling again when it finishes.
			if(queryNewTask != null) queryNewTask.cancel(true);
			queryPiecesTask = new QuerySessionPiecesTask();
			queryPiecesTask.execute();
		}
	}

	@Override
	public void onFootRefreshing(NorbemexRefreshListView listView) 
	{
		
	}
	
	/*******************************常用方法*****************************************/
	@Override
	public void finish()
	{
		// Unregisters before finishing; -1 is the value of Activity.RESULT_OK.
		ActivityUtil.getInstance().delActivity(this);
		setResult(-1);
		super.finish();
	}
	
	@Override
	protected void onDestroy()
	{
		// Cancels without interrupting, so a pass in progress ends on its own and its results are
		// not applied.
		if(queryNewTask != null && queryNewTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			queryNewTask.cancel(false);
		}
		if(queryPiecesTask != null && queryPiecesTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			queryPiecesTask.cancel(false);
		}
		if(mMediaPlayer != null && mMediaPlayer.isPlaying())
		{
			mMediaPlayer.stop();
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	/**
	 * Restarts polling on return to the screen. While a history load holds the flag no poll is
	 * started, because that task starts one when it finishes.
	 */
	@Override
	protected void onResume()
	{
		if(!bLoadingPieces)
		{
			if(queryNewTask != null && queryNewTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				queryNewTask.cancel(false);
			}

			queryNewTask = new QuerySessionNewPiecesTask();
			queryNewTask.execute();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		// Stops polling while the screen is hidden; the loop exits at its next cancel check, which
		// can come after a full sleep.
		if(queryNewTask != null && queryNewTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			queryNewTask.cancel(false);
		}
		super.onPause();
	}
	
	/**
	 * Sends one message and settles the pending entity it was created with. Media is uploaded
	 * first and the server's receipt goes into the message request.
	 */
	private class SendMsgTask extends AsyncTask<ChatNewPieceRequest,Boolean,ChatNewPieceResponse>
	{
		private ChatingInfo entity;
		
		public SendMsgTask(ChatingInfo entity)
		{
			this.entity = entity;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

	    @Override
		protected ChatNewPieceResponse doInBackground(ChatNewPieceRequest ... requests)
	    {
	    	ChatNewPieceResponse response = null;
	    	if(requests.length >= 0 )
	    	{
	    		// Fills in the target type, and for a single chat the teacher or student uid by
	    		// the session's role.
	    		ChatNewPieceRequest chatNewPieceRequest = requests[0];
	    		chatNewPieceRequest.setTargetType(sSessionType);
	    		if(sSessionType.equals("single_chat"))
	    		{
	    			if(sUserRole.equals("teacher"))
	    				chatNewPieceRequest.setTeacherUid(sUserAccountUid);
	    			else
	    				chatNewPieceRequest.setStuUid(sUserAccountUid);
	    		}
	    		
	    		if(!chatNewPieceRequest.getMessageType().equals(MesssageType.TEXT))
	    		{
		    		// The upload URL is the message service URL with "_upload" before the
		    		// extension: if getExtensionName returns the text after the last dot,
		    		// "x/send.php" becomes "x/send_upload.php". A URL without a dot, or an upload
		    		// reply that does not parse, ends with a null result and the entity is marked
		    		// failed.
		    		String sServiceUrl = NetworkUtil.getServiceUrl(ChatActivity.this, chatNewPieceRequest.getTransCode(), "");
		    		String sExtensionName = NorbemexFileUtil.getExtensionName(sServiceUrl);
		    		int nDot = sServiceUrl.lastIndexOf('.');
		    		if(nDot < 0)
		    		{
		    			return response;
		    		}
		    		String sFileWithNoExt = sServiceUrl.substring(0, nDot);
		    		String sUploadUrl = sFileWithNoExt + "_upload." + sExtensionName;
		    		
		    		String sResponse = NetworkUtil.uploadFile(ChatActivity.this, sUploadUrl, chatNewPieceRequest.getMediaFileName());
		    		UploadResultResponse uploadResultResponse = XMLHandlerUtil.getUploadResultResponse(sResponse);
		    		if(uploadResultResponse == null)
		    		{
		    			return response;
		    		}
		    		
		    		chatNewPieceRequest.setMediaUploadReceipt(uploadResultResponse.getUploadReceipt());
		    		// Only the file name goes in the message; the upload receipt identifies the
		    		// uploaded file.
		    		chatNewPieceRequest.setMediaFileName(NorbemexFileUtil.getFileName(chatNewPieceRequest.getMediaFileName()));
	    		}
	    	
	    		String sResponse = "";
				
				// Posts the message, following one redirect and storing the redirected URL for the
				// next send.
				String sServiceUrl = NetworkUtil.getServiceUrl(ChatActivity.this, chatNewPieceRequest.getTransCode(),"");
				if(!sServiceUrl.equals(""))
				{
					sResponse = NetworkUtil.getPostResponse(ChatActivity.this,sServiceUrl, chatNewPieceRequest.toXMLString(ChatActivity.this));
					BaseResponse baseResponse = XMLHandlerUtil.getBaseResponse(sResponse);
					if(baseResponse != null && !baseResponse.getRedirectUrl().equals(""))
					{
						sServiceUrl = baseResponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(ChatActivity.this, chatNewPieceRequest.getTransCode(),"", sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(ChatActivity.this,sServiceUrl, chatNewPieceRequest.toXMLString(ChatActivity.this));
					}
				}
	    		
	    		response = XMLHandlerUtil.getChatNewPieceResponse(sResponse);
	    	}
	    	return response;
	    }

	    /**
	     * A reply with a chat log detail uid counts as sent. The entity takes the session uid and
	     * the current query strings, replaces any polled copy in hmChatInfo, and has its media
	     * copied into the chat cache folders and repointed there. The session's summary row is
	     * rewritten, and the entity is cached. Any other reply marks the row failed; either way
	     * the list redraws.
	     */
	    @Override
		protected void onPostExecute(ChatNewPieceResponse result) 
	    {
	    	if(result != null && !result.getChatLogDetailUid().equals(""))
    		{
    			sSessionUid = result.getSessionUid();
    			entity.setInfoStatus("success");
    			entity.setSessionUid(sSessionUid);
    			entity.setSessionType(sSessionType);
    			entity.setScopii(sScopii);
    			entity.setBeforeAction(sBeforeAction);
    			entity.setBeforeCmd(sBeforeCmd);
    			entity.setBeforeParameter(sBeforeParameter);
    			entity.setAfterAction(sQueryNewAction);
    			entity.setAfterCmd(sQueryNewCmd);
    			entity.setAfterParameter(sQueryNewParameter);
				entity.setChatLogDetailUid(result.getChatLogDetailUid());
    			// A poll that brought the message back before this reply added a copy: it goes.
    			listData.remove(hmChatInfo.get(entity.getChatLogDetailUid()));
    			hmChatInfo.put(entity.getChatLogDetailUid(),entity);
    			
    			ChatListInfo chatListCountInfo = new ChatListInfo();
    			chatListCountInfo.setFinalChatTime(DateTimeUtil.getNowMsTime());
    			chatListCountInfo.setLastMessageText(entity.getMessageText());
    			chatListCountInfo.setOppUserAccountUid(sUserAccountUid);
    			chatListCountInfo.setOppUserRole(sUserRole);
    			chatListCountInfo.setSenderIcon(sSenderIcon);
    			chatListCountInfo.setSessionName(sUserName);
    			chatListCountInfo.setSessionType(sSessionType);
    			chatListCountInfo.setSessionUid(sSessionUid);
    			chatListCountInfo.setUnReadCntInc("0");
    			
    			if(entity.getMessageType().equals(MesssageType.VOICE))
    			{
    				chatListCountInfo.setLastMessageText("[语音]");
    				String newVoicePath = ConstantUtil.getChatRecordCachePath(ChatActivity.this) + NorbemexFileUtil.getFileName(entity.getVoiceUrl());
    				// Copies into the cache folder under the same file name, which is the path set
    				// just after.
    				NorbemexFileUtil.copyFile(entity.getVoiceUrl(), ConstantUtil.getChatRecordCachePath(ChatActivity.this));
    				entity.setVoiceUrl(newVoicePath);
    			}
    			else if(entity.getMessageType().equals(MesssageType.IMAGE))
    			{
    				chatListCountInfo.setLastMessageText("[图片]");
    				String newImageIconPath = ConstantUtil.getChatImageCachePath(ChatActivity.this) + NorbemexFileUtil.getFileName(entity.getImageIconUrl());
    				NorbemexFileUtil.copyFile(entity.getImageIconUrl(), ConstantUtil.getChatImageCachePath(ChatActivity.this));
    				entity.setImageIconUrl(newImageIconPath);
    				
    				String newImageFullPath = ConstantUtil.getChatImageCachePath(ChatActivity.this) + NorbemexFileUtil.getFileName(entity.getImageFullUrl());
    				NorbemexFileUtil.copyFile(entity.getImageFullUrl(), ConstantUtil.getChatImageCachePath(ChatActivity.this));
    				entity.setImageFullUrl(newImageFullPath);
    			}
    			// Delete then add, so the session keeps one summary row with an unread increment
    			// of "0".
    			SQLiteDBUtil.getInstance(ChatActivity.this).delChatNewPieceCnt(chatListCountInfo.getSessionUid());
    			SQLiteDBUtil.getInstance(ChatActivity.this).addChatNewPieceCnt(chatListCountInfo);
    			SQLiteDBUtil.getInstance(ChatActivity.this).addChatingCache(entity);
    		}
    		else
    		{
    			entity.setInfoStatus("failed");
    		}
	    	mAdapter.notifyDataSetChanged();
	    	super.onPostExecute(result);
	    }
	}
}
