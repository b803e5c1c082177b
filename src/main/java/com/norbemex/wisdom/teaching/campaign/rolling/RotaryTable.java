/*
 * Runs a prize-wheel screen. It first loads the wheel's cost, the free-spin count and the wheel
 * image from the service, then spins the wheel against the server's draw and shows the prize. A
 * 60-second timer refreshes a scrolling list of recent winners. That list comes from CSV files
 * that are downloaded and cached per request, and a second CSV query fills a dialog of prizes not
 * yet claimed. Claiming runs a start request, a confirmation dialog with an optional SMS code,
 * then a submit request. AsyncTasks pass results through shared fields, and timer threads reach
 * the UI only through the two Handlers.
 */
package com.norbemex.wisdom.teaching.campaign.rolling;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.account.AccountActivity;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.NotReceivePrizeCsvInfo;
import com.norbemex.wisdom.teaching.message.info.PrizeDataCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.ExchangeWaitProductStartRequest;
import com.norbemex.wisdom.teaching.message.request.ExchangeWaitProductSubmitRequest;
import com.norbemex.wisdom.teaching.message.request.RollingEnterRequest;
import com.norbemex.wisdom.teaching.message.request.RollingStartRequest;
import com.norbemex.wisdom.teaching.message.request.SendVerificationCodeRequest;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.ExchangeWaitProductStartResponse;
import com.norbemex.wisdom.teaching.message.response.ExchangeWaitProductSubmitResponse;
import com.norbemex.wisdom.teaching.message.response.RollingEnterResponse;
import com.norbemex.wisdom.teaching.message.response.RollingStartResponse;
import com.norbemex.wisdom.teaching.message.response.SendVerificationCodeResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.tool.common.CommonWebViewActivity;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexListView.OnButtonClickListener;
import com.norbemex.wisdom.teaching.widget.NorbemexRotaryTable;
import com.norbemex.wisdom.teaching.widget.NorbemexRotaryTable.RotateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Acts as its own click listener for the buttons and the send-code button, and as the wheel view's
 * RotateListener, so the end of a spin comes back through onStopRotate.
 */
public class RotaryTable extends Activity implements OnClickListener, RotateListener {
	private Button btnBack;
	private Button btnRotate;
	private TextView goldText;//显示金币
	private TextView freeLeftText;//显示剩余免费次数
	private SharedPreferences setting;
	private Timer timerQuery;
	private NorbemexUIHandler handlerQuery;
	private CountDownHandler handlerSend;
	private ProgressDialog pd;
	private DialogUtil.TipDialog tipDialog;
	private DialogUtil.RotaryTableDialog rotaryTableDialog;
	private WinPrizeQueryTask winPrizeQueryTask;
	private NotReceivePrizeQueryTask notReceivePrizeQueryTask;
	/**
	 * Seconds elapsed since the last verification code was sent; the countdown timer thread writes
	 * it and CountDownHandler reads it to build the button label.
	 */
	private int nSecond;
	private Timer timerSend;
	private SmsRecivieBroadcastReceiver smsReceiver;
	private InputMethodManager imm;
	private DialogUtil.ExchangeConfirmDialog confirmDialog;
	private ExchangeWaitProductStartTask waitProductStartTask;
	private ExchangeWaitProductSubmitTask submitTask;
	private DialogUtil.CommonDialog commonDialog;
	/**
	 * Bonus text from the last successful spin, set in RollingStartTask and shown by handler
	 * message 0 once the wheel stops.
	 */
	private String sMessage;
	private RollingEnterTask rollingEnterTask;
	/**
	 * Kept after RollingEnterTask.doInBackground so onPostExecute can read the cost, the free-spin
	 * count and the rule URL from it.
	 */
	private RollingEnterResponse responseRollintEnter = null;
	private RollingStartTask rollingStartTask;
	private RollingStartResponse responseRollintStart = null;
	/**
	 * Coins one spin costs. A negative value, taken from the enter response, means spins can only
	 * use free turns; 20 applies only until that response arrives.
	 */
	private int nConsumeYP = 20;
	/**
	 * Set true only when the enter response has no error code and the wheel image is on disk,
	 * whether cached or freshly downloaded.
	 */
	boolean bLoadSucc = false;
	private UIShowRequest request;
	private UIShowRequest request2;
	private UIShowResponse response;
	private UIShowResponse response2;
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	/**
	 * Shared between WinPrizeQueryTask.doInBackground and its result; true only when all three CSV
	 * parts are present.
	 */
	private boolean bDownloadResult;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<PrizeDataCsvInfo> prizeDataList;
	/**
	 * True when the win-list CSVs came from the SQLite cache; it suppresses the server dialog and
	 * stops loadGeneralInfo from re-caching.
	 */
	private boolean bCacheFile;
	private int nCacheDuration;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList2;
	private ArrayList<NotReceivePrizeCsvInfo> notReceivePrizeList;
	private String sGeneralPath2 = "";
	private String sTemplateAttrPath2 = "";
	private String sTemplateDataPath2 = "";
	private DialogUtil.NotReceivePrizeDialog notReceivePrizeDialog;
	/**
	 * The unclaimed-prize row the user picked; its "record_id" entry feeds both exchange requests,
	 * and it is cleared after a successful claim.
	 */
	private HashMap<String, Object> hmCurrent;
	private ExchangeWaitProductStartResponse responseWaitProductStart;
	private ExchangeWaitProductSubmitResponse responseWaitProductSubmit;
	private SendVerificationCodeTask sendTask;
	/**
	 * Set when a spin ends in an error so that onStopRotate does not show the normal prize dialog
	 * over the error dialog.
	 */
	private boolean bForceStop = false;
	/**
	 * Cleared while a spin request is in flight; the back button and onBackPressed do nothing
	 * until the result or error path sets it again.
	 */
	private boolean bCanExit = true;
	private ImageView imgGiftBox;
	/**
	 * Holds the remaining free spins from the enter response; a value of zero or less means no
	 * free spin is available.
	 */
	private int freeResult=0;//判断是否为免费次数
	private String sDialogTitle = "";
	private String sDialogUrl = "";
	private String sMsisdn = "";
	private String sVNCode = "";
	private TextView tv_consumeYP;
	private TextView txtWinPrize;
	private TextView txtNotReceive;
	private TextView txtYpValue;
	private ListView showListView;
	private NorbemexRotaryTable rotaryTable;
	private Bitmap rotaryBgFirst;
	private Bitmap rotaryBgSecond;
	private ImageView rotaryBgView;
	private Timer listTask;
	private showListViewAdapter showAadpter;
	/**
	 * Index the winner list scrolls to next; handler message 2 advances it and wraps it to 0.
	 */
	private int listPostion = 0;
	private String showingText = "";
	/**
	 * Local file of the wheel image, either looked up from the image cache by URL or newly built
	 * from a random UUID name.
	 */
	private String sCachePath;
	/**
	 * Current coin balance, refreshed by the enter response and after each successful spin.
	 */
	private int nCurrentYp;
	private Button btn_rollRule;
	/**
	 * Rule page URL from the enter response, passed to the web-view screen; it stays empty until
	 * that response succeeds.
	 */
	private String rollRoleUrl = "";
	private Button btn_enter_history;
	
	/**
	 * Builds every dialog and listener first, then the views, then starts the winner-list scroll
	 * timer. It ends by loading the wheel, which only happens when a network is reported.
	 */
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rotary_table);
		smsReceiver = new SmsRecivieBroadcastReceiver();
		// Listens for incoming SMS so a verification code can be copied into the confirm dialog;
		// onDestroy unregisters this receiver.
		registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), MODE_PRIVATE);
		// The logged-in phone number is the target of the verification-code request; it is empty
		// if no login was stored.
		sMsisdn = setting.getString("USER_LOGIN_ACCOUNT", "");
		// Fixed request for the winner list. The same object is the key for the CSV cache in
		// SQLite, so its fields must stay stable between queries.
		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("win_prize_query");
		request.setParameter("area=game_rolling&result_size=3");
		// Fixed request for the unclaimed-prize list; it has no parameters.
		request2 = new UIShowRequest();
		request2.setCommand("ui_show");
		request2.setAction("show_wait_product_list");
		request2.setParameter("");
		tipDialog = new DialogUtil.TipDialog(this);
		tipDialog.setOkClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		tipDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		rotaryTableDialog = new DialogUtil.RotaryTableDialog(this);
		rotaryTableDialog.setCanceledOnTouchOutside(false);
		rotaryTableDialog.setBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rotaryTableDialog.dismiss();
			}
		});
		rotaryTableDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		// One shared dialog shows any server-driven message; every task checks isShowing first, so
		// a second message is dropped while one is open.
		commonDialog = new DialogUtil.CommonDialog(this, false, null);
		//========================专属兑奖页面===========================//
        notReceivePrizeDialog = new DialogUtil.NotReceivePrizeDialog(this);
        // Row buttons in this dialog go to NorbemexOnButtonClickListener, which starts the claim
        // flow.
        notReceivePrizeDialog.setOkClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                notReceivePrizeDialog.dismiss();
            }
        });
        notReceivePrizeDialog.setOnButtonClickListener(new NorbemexOnButtonClickListener());
        //========================兑奖页面===========================//
		confirmDialog = new DialogUtil.ExchangeConfirmDialog(this, R.style.ExchangeConfirmDialog);
		// Each time the confirm dialog opens, the code field is cleared, any running countdown is
		// stopped and the send button is reset, so a new claim never inherits an old countdown.
		confirmDialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (confirmDialog.getEditText() != null) {
					confirmDialog.getEditText().setText("");
				}
				if (timerSend != null) {
					timerSend.cancel();
					timerSend = null;
				}
				if (confirmDialog.getButton() != null) {
					confirmDialog.getButton().setEnabled(true);
					confirmDialog.getButton().setText(getResources().getString(R.string.exchange_confirm_dialog_btn_send_vc));
				}
			}
		});
		confirmDialog.setSendVNCodeClickListener(this);
		// Takes the typed code unless the start response said a code is not needed. It hides the
		// keyboard for the dialog and the activity, checks the network, then replaces any running
		// submit task with a new one.
		confirmDialog.setOkClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!confirmDialog.getIgnoreVncode()) {
					if (confirmDialog.getEditText() != null) {
						sVNCode = confirmDialog.getEditText().getText().toString().trim();
					}
					// Only the length is checked: an input shorter than six characters is refused
					// with a toast and the dialog stays open.
					if (sVNCode.length() < 6) {
						Toast.makeText(RotaryTable.this, "必须填写6位数字的验证码", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (confirmDialog.getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(confirmDialog.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				if (getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// With no network the dialog stays open so the typed code is kept for a retry.
				if (DeviceUtil.getConnectNetwork(RotaryTable.this).equals("未连接网络")) {
					tipDialog.setTitle("温馨提示");
					tipDialog.setMessage("网络连接异常，请检查网络设置");
					tipDialog.show();
				} else {
					confirmDialog.dismiss();
					if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING) {
						submitTask.cancel(true);
					}
					submitTask = new ExchangeWaitProductSubmitTask();
					submitTask.execute();
				}
			}
		});
		confirmDialog.setCancelClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		//===========初始化控件=================//
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btn_rollRule = (Button) findViewById(R.id.btn_roll_rule);
		btn_rollRule.setOnClickListener(this);
		btn_enter_history = (Button) findViewById(R.id.btn_enter_history);
		btn_enter_history.setOnClickListener(this);
		goldText = (TextView) findViewById(R.id.GoldText);
		freeLeftText = (TextView) findViewById(R.id.freeLeftText);
		rotaryBgView = (ImageView) findViewById(R.id.rotaryBgView);
		showListView = (ListView) findViewById(R.id.showListView);
		// Disabling the list blocks finger scrolling; only the timer-driven handler moves it.
		showListView.setEnabled(false);//禁止手指滑动
		rotaryTable = (NorbemexRotaryTable) findViewById(R.id.rotaryTable);
		rotaryTable.setRotateListener(this);
		rotaryBgFirst = BitmapFactory.decodeResource(getResources(), R.drawable.rotarytable_last_bg);
		rotaryBgSecond = BitmapFactory.decodeResource(getResources(), R.drawable.rotarytable_last_bg_01);
		// Runs once after the first layout, when the wheel's real width is known, and centres it
		// horizontally plus a 14-pixel offset.
		rotaryTable.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rotaryTable.getLayoutParams();
				// For example, a 720-pixel screen and a 600-pixel wheel give a left margin of
				// (720-600)/2+14 = 74.
				int x = ((DeviceUtil.getScreenWidth(RotaryTable.this)-rotaryTable.getWidth())/2)+14;
				params.leftMargin = x;
				rotaryTable.setLayoutParams(params);
				// Removing the listener here keeps later layout passes from shifting the wheel
				// again.
				rotaryTable.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		btnRotate = (Button) findViewById(R.id.btnRotate);
		btnRotate.setOnClickListener(this);
		txtYpValue = (TextView) findViewById(R.id.txtYpValue);
		tv_consumeYP = (TextView) findViewById(R.id.tv_consumeYP);
		txtWinPrize = (TextView) findViewById(R.id.txtWinPrize);
		txtNotReceive = (TextView) findViewById(R.id.txtNotReceive);
		txtNotReceive.setOnClickListener(this);
		imgGiftBox = (ImageView) findViewById(R.id.imgGiftBox);
		imgGiftBox.setOnClickListener(this);
		handlerQuery = new NorbemexUIHandler();
		handlerSend = new CountDownHandler();
		listTask = new Timer();//listView滚动的定时任务
		// Starts at once and then fires every 2000 ms, moving the winner list by one row through
		// handler message 2.
		listTask.schedule(new ListViewTimerTask(), 0, 2000);
		// The wheel loads only with a network; otherwise the tip dialog shows and nothing further
		// is requested until the screen is reopened.
		if (DeviceUtil.getConnectNetwork(this).equals("未连接网络")) {
			tipDialog.setTitle("温馨提示");
			tipDialog.setMessage("网络连接异常，请检查网络设置");
			tipDialog.show();
		} else {
			rollingEnterTask = new RollingEnterTask();
			rollingEnterTask.execute();
		}
	}

	public void onStartRotate() {
		
	}
	
	public int rollSum=0;
	/**
	 * Called while the wheel turns. Each call flips the background between two bitmaps: odd counts
	 * post message 4 and even counts post message 3, so calls 1, 2 and 3 show the second, first
	 * and second images.
	 */
	public void onRotating(float degrees) {
		//切换转盘动画效果
		rollSum++;
		if(rollSum%2==0){
			handlerQuery.sendEmptyMessage(3);
		}else{
			handlerQuery.sendEmptyMessage(4);
		}
	}

	public void onPrepareStopRotate() {
		
	}

	/**
	 * Resets the flip counter for the next spin. The result dialog is shown from here, not from
	 * RollingStartTask, so it appears only after the wheel comes to rest.
	 */
	public void onStopRotate() {
		rollSum=0;
		//弹出对话框
		if (!bForceStop && handlerQuery != null) {
			handlerQuery.sendEmptyMessage(0);
		}
	}

	/**
	 * 下载CSV文件
	 * @return true：下载成功，false：下载失败
	 */
	private boolean downloadCsvFile() {
		// Downloads the three CSV parts named in the winner-list response under names sharing one
		// random UUID. It records their paths against the request in SQLite and returns true only
		// if every part arrived. The recorded paths are later read back by the cache branch of
		// WinPrizeQueryTask.
		boolean bRet = false;
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		// Template data can be several files; each gets a 1-based suffix after the UUID.
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			// The paths are joined with "|"; for two files this gives
			// "<dir>template_data_<uid>1.csv|<dir>template_data_<uid>2.csv", which readers split
			// on "\\|".
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}
		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		// Starts true so an empty template-data list does not fail the download; the first failed
		// file stops the loop and fails the whole result.
		boolean bTemplateDataResult = true;
		bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, (String)response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		// The paths are recorded with 0 even when a download failed; loadGeneralInfo later calls
		// cacheRequestTemp with a duration.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);
		if (bGeneralResult && bTemplateAttrResult && bTemplateDataResult) {
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Same steps as downloadCsvFile but for the unclaimed-prize request; it writes only the "2"
	 * path fields and reads response2.
	 */
	private boolean downloadCsvFile2() {
		boolean bRet = false;
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath2 = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath2 = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath2 = "";
		String[] sTemplateDataFileNames = new String[response2.getTemplateDataCsvList().size()];
		for (int i = 0; i < response2.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath2 += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if (i < response2.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath2 += "|";
			}
		}
		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		boolean bTemplateDataResult = true;
		bGeneralResult = NetworkUtil.downloadFile(this, response2.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(this, response2.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		for (int i = 0; i < response2.getTemplateDataCsvList().size(); i++) {
			if (!NetworkUtil.downloadFile(this, (String)response2.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
				bTemplateDataResult = false;
				break;
			}
		}
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request2, sGeneralPath2, sTemplateAttrPath2, sTemplateDataPath2, DateTimeUtil.getNowTime(), 0);
		if (bGeneralResult && bTemplateAttrResult && bTemplateDataResult) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Reads the cache lifetime from the general CSV's "缓存时长" and "时长单位" keys and registers the
	 * winner-list request in the cache for that long. A result that itself came from the cache is
	 * never re-registered.
	 */
	private void loadGeneralInfo() {
		// Default of 14 days in seconds: 14*24*60*60 = 1209600. It is used only when the CSV gives
		// no duration.
		nCacheDuration = 14 * 24 * 60 * 60;
		String sCacheDuration = "";
		String sDurationUnit = "";
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			// Only the "天" unit is converted, at 86400 seconds per unit; a value of 7 becomes
			// 604800. Any other unit leaves the number as given. A non-numeric value makes
			// parseInt throw.
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			// Setting bCacheFile first means a second call on the same result does not register
			// the cache again.
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	/**
	 * Takes the dialog title and help-page URL from the template attribute rows. A later row with
	 * the same key overrides an earlier one, and missing keys keep the previous values.
	 */
	private void loadTemplateAttrInfo2() {
		for (int i = 0; i < templateAttrList2.size(); i++) {
			if (templateAttrList2.get(i).getKey().equals("标题")) {
				sDialogTitle = templateAttrList2.get(i).getValue().trim();
			} else if (templateAttrList2.get(i).getKey().equals("说明页面")) {
				sDialogUrl = templateAttrList2.get(i).getValue().trim();
			}
		}
		notReceivePrizeDialog.setTitle(sDialogTitle);
		notReceivePrizeDialog.setUrl(sDialogUrl);
	}
	
	private void loadPrizeDataInfo() {
		/**
		 * 因为是循环滚动，为了首尾衔接，把集合内容倍增
		 */
		int prizeDataListSize = prizeDataList.size();
		// Two passes each append the list to itself, so the list ends up four times its length; 3
		// prizes become 6 and then 12 rows. This gives the timer room to scroll before it wraps.
		for(int i=0;i<prizeDataListSize;i++){
			prizeDataList.add(prizeDataList.get(i));
		}	
		prizeDataListSize = prizeDataList.size();
		for(int i=0;i<prizeDataListSize;i++){
			prizeDataList.add(prizeDataList.get(i));
		}		
		showAadpter = new showListViewAdapter(prizeDataList);
		showListView.setAdapter(showAadpter);
		showAadpter.notifyDataSetChanged();
		// Keeps the current scroll index when a refresh swaps the adapter, so the list does not
		// jump back to the top every minute.
		showListView.setSelection(listPostion);
	}
	
	/**
	 * Rebuilds the dialog's row list in place from the CSV; each row holds the product name, its
	 * record id and the button label "领取".
	 */
	private void loadNotReceivePrizeInfo() {
		ArrayList<HashMap<String, Object>> prizeItemList = notReceivePrizeDialog.getNotReceivePrizeItemList();
		// The dialog's own list object is cleared and refilled, so anything holding that list sees
		// the new rows.
		prizeItemList.clear();
		for (int i = 0; i < notReceivePrizeList.size(); i++) {
			NotReceivePrizeCsvInfo info = notReceivePrizeList.get(i);
			HashMap<String, Object> hmPrize = new HashMap<String, Object>();
			hmPrize.put("text", info.getProductName());
			hmPrize.put("record_id", info.getRecordId());
			hmPrize.put("button", "领取");
			prizeItemList.add(hmPrize);
		}
		// The "not received" link shows only while at least one unclaimed prize remains.
		if (prizeItemList.size() <= 0) {
			txtNotReceive.setVisibility(View.GONE);
		} else {
			txtNotReceive.setVisibility(View.VISIBLE);
		}
		notReceivePrizeDialog.setNotReceivePrizeItemList(prizeItemList);
	}

	/**
	 * Routes all buttons on the screen and the dialog's send-code button.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Back is ignored while a spin is running, matching onBackPressed.
			if (bCanExit) {
				finish();
			}
			break;
		case R.id.btnSendVNCode:
			if (DeviceUtil.getConnectNetwork(this).equals("未连接网络")) {
				Toast.makeText(RotaryTable.this, "网络连接异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			} else {
				// A running send task is cancelled before a new one starts, so only the latest
				// result updates the countdown.
				if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING) {
					sendTask.cancel(true);
				}
				sendTask = new SendVerificationCodeTask();
				sendTask.execute();
			}
			break;
		case R.id.btnRotate:
			// A non-negative cost allows paid spins. A spin is refused only when coins are below
			// the cost and no free spin is left; with cost 20, 15 coins and 0 free spins it is
			// refused, but with 1 free spin it goes ahead.
			if(nConsumeYP>=0){
				if (nCurrentYp < nConsumeYP&&freeResult<=0) {
					tipDialog.setTitle("温馨提示");
					tipDialog.setMessage("您的金币已不足，每次游戏需要" + String.valueOf(nConsumeYP) + "枚金币");
					tipDialog.show();
					return;
				}
			}else{
				if (freeResult <= 0) {
					tipDialog.setTitle("温馨提示");
					tipDialog.setMessage("您的免费次数不足，该次抽奖不能使用金币抽奖");
					tipDialog.show();
					return;
				}			
			}
			if (DeviceUtil.getConnectNetwork(this).equals("未连接网络")) {
				tipDialog.setTitle("温馨提示");
				tipDialog.setMessage("网络连接异常，请检查网络设置");
				tipDialog.show();
			} else {
				// Leaving is blocked before the request starts; every outcome of RollingStartTask,
				// through onPostExecute or handler message 0, sets it back to true.
				bCanExit = false;
				if (rollingStartTask != null && rollingStartTask.getStatus() == AsyncTask.Status.RUNNING) {
					rollingStartTask.cancel(true);
				}
				rollingStartTask = new RollingStartTask();
				rollingStartTask.execute();
			}
			break;
		case R.id.txtNotReceive:
			// The claim dialog opens only when no spin is running, because btnRotate is disabled
			// during a spin.
			if (btnRotate.isEnabled()) {
				notReceivePrizeDialog.show();
			}
			break;
		case R.id.imgGiftBox:
			// The gift box opens the same dialog, but only while unclaimed prizes exist.
			if (txtNotReceive.getVisibility() == View.VISIBLE && btnRotate.isEnabled()) {
				notReceivePrizeDialog.show();
			}
			break;
		case R.id.btn_roll_rule://转盘规则介绍
			Intent rule = new Intent(this, CommonWebViewActivity.class);
			rule.putExtra("title", "规则介绍");
			rule.putExtra("weburl",rollRoleUrl);
			startActivity(rule);
			break;
		case R.id.btn_enter_history://中奖纪录
			Intent prize = new Intent(this, AccountActivity.class);
			startActivity(prize);
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the 60-second winner-list refresh, the first run immediately. The null check keeps
	 * repeated resumes from stacking timers.
	 */
	protected void onResume() {
		if (timerQuery == null) {
			timerQuery = new Timer();
			timerQuery.schedule(new WinPrizeQueryTimerTask(), 0, 60000);
		}
		super.onResume();
	}
	
	/**
	 * Stops the refresh while the screen is hidden; onResume builds a new Timer because a
	 * cancelled one cannot be rescheduled.
	 */
	protected void onPause() {
		if (timerQuery != null) {
			timerQuery.cancel();
			timerQuery = null;
		}
		super.onPause();
	}

	/**
	 * Ignores the back key while a spin is in flight.
	 */
	public void onBackPressed() {
		if (bCanExit) {
			finish();
		}
	}

	/**
	 * Cancels every timer and any running task so no callback touches the views after destruction,
	 * then releases the wheel view's resources.
	 */
	protected void onDestroy() {
		unregisterReceiver(smsReceiver);
		if (listTask != null) {
			listTask.cancel();
			listTask = null;
		}
		if (timerQuery != null) {
			timerQuery.cancel();
			timerQuery = null;
		}
		if (timerSend != null) {
			timerSend.cancel();
			timerSend = null;
		}
		if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING) {
			submitTask.cancel(true);
		}
		if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING) {
			sendTask.cancel(true);
		}
		if (waitProductStartTask != null && waitProductStartTask.getStatus() == AsyncTask.Status.RUNNING) {
			waitProductStartTask.cancel(true);
		}
		if (rollingEnterTask != null && rollingEnterTask.getStatus() == AsyncTask.Status.RUNNING) {
			rollingEnterTask.cancel(true);
		}
		if (rollingStartTask != null && rollingStartTask.getStatus() == AsyncTask.Status.RUNNING) {
			rollingStartTask.cancel(true);
		}
		if (notReceivePrizeQueryTask != null && notReceivePrizeQueryTask.getStatus() == AsyncTask.Status.RUNNING) {
			notReceivePrizeQueryTask.cancel(true);
		}
		if (winPrizeQueryTask != null && winPrizeQueryTask.getStatus() == AsyncTask.Status.RUNNING) {
			winPrizeQueryTask.cancel(true);
		}
		rotaryTable.recycle();
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	/**
	 * Also removes the activity from the shared activity list; onDestroy calls delActivity again
	 * when the activity is torn down.
	 */
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	/**
	 * Runs on the thread that built it in onCreate, so timer threads and the wheel callbacks post
	 * message codes here instead of touching views. Code 0 finishes a spin, 1 refreshes winners, 2
	 * scrolls the list, and 3 and 4 swap the wheel background.
	 */
	@SuppressLint("HandlerLeak")
	private class NorbemexUIHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The balance text is built before the dialog so the screen shows the new coin
				// count together with the prize message.
				final String sYpValue = "您的金币:"+String.valueOf(nCurrentYp)+"个";
				SpannableString spYpValue = new SpannableString(sYpValue);
				// Characters 5 up to length-1 are enlarged and coloured: they cover the number
				// between the 5-character prefix and the last character. With 120 coins,
				// "您的金币:120个" has length 9 and the span 5..8 covers "120".
				spYpValue.setSpan(new AbsoluteSizeSpan(NorbemexAppUtil.dpTopx(RotaryTable.this, 18)), 5, sYpValue.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spYpValue.setSpan(new ForegroundColorSpan(Color.YELLOW),  5, sYpValue.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				txtYpValue.setText(spYpValue);
				rotaryTableDialog.setMessage(sMessage);
				rotaryTableDialog.show();
				rotaryTableDialog.getLinearLayout().setVisibility(View.VISIBLE);
				btnRotate.setEnabled(true);
				bCanExit = true;
				// A spin that produced a new unclaimed prize triggers a reload of the claim list.
				if (responseRollintStart.getNewWaitProdList()) {
					notReceivePrizeQueryTask = new NotReceivePrizeQueryTask();
					notReceivePrizeQueryTask.execute();
				}
				break;
			case 1:
				// The timer fires every minute; a query still running is cancelled so only one
				// updates the shared fields.
				if (winPrizeQueryTask != null && winPrizeQueryTask.getStatus() == AsyncTask.Status.RUNNING) {
					winPrizeQueryTask.cancel(true);
				}
				winPrizeQueryTask = new WinPrizeQueryTask();
				winPrizeQueryTask.execute();
				break;
			case 2:
				if(showAadpter!=null){
					// Smooth-scrolls toward the current index over 50 ms, then advances the index.
					showListView.smoothScrollToPosition(listPostion, 50);
					listPostion = listPostion+1;//每次加1，循环
					// On wrap the list jumps back to row 0 without animation; the copies made in
					// loadPrizeDataInfo make this jump less visible.
					if(listPostion >= prizeDataList.size()) {
						listPostion = 0;
						showListView.setSelection(listPostion);
					}
				}
				break;
			case 3://切换背景
				rotaryBgView.setImageBitmap(rotaryBgFirst);
				break;
			case 4:
				rotaryBgView.setImageBitmap(rotaryBgSecond);
				break;
			}
		}
	}

	/**
	 * Updates the send-code button from the countdown timer: message 0 shows the seconds left, and
	 * message 1 restores the label and stops the timer.
	 */
	@SuppressLint("HandlerLeak")
	private class CountDownHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (confirmDialog.getButton() != null) {
					// Seconds left is the interval minus nSecond; with an interval of 60 and 15
					// seconds elapsed, the label ends "(45)".
					confirmDialog.getButton().setText(getResources().getString(R.string.exchange_confirm_dialog_btn_send_vc)+"("+String.valueOf(ConstantUtil.VNCODE_SEND_INTERVAL_TIME-nSecond)+")");
				}
				break;
			case 1:
				if (confirmDialog.getButton() != null) {
					confirmDialog.getButton().setEnabled(true);
					confirmDialog.getButton().setText(getResources().getString(R.string.exchange_confirm_dialog_btn_send_vc));
				}
				if (timerSend != null) {
					timerSend.cancel();
					timerSend = null;
				}
				break;
			}
		}
	}

	/**
	 * Asks the service to text a verification code for exchanging a product. On success it
	 * disables the send button, stores the send time and starts the one-second countdown.
	 */
	private class SendVerificationCodeTask extends AsyncTask<Object, Object, SendVerificationCodeResponse> {
		private String sErrorMessage = "目前系统繁忙，请稍后再试";

		protected void onPreExecute() {
			if (!isCancelled()) {
				// This progress dialog is cancelable, unlike those of the other tasks; cancelling
				// it cancels the task so its result is dropped.
				pd = ProgressDialog.show(RotaryTable.this, null, "正在发送验证码...", true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
						cancel(true);
						pd.dismiss();
						pd = null;
					}
				});
			}
		}

		protected SendVerificationCodeResponse doInBackground(Object... params) {
			SendVerificationCodeResponse response = null;
			SendVerificationCodeRequest request = new SendVerificationCodeRequest();
			request.setMsisdn(sMsisdn);
			request.setPurpose("exchange_product");
			String sResponse = NetworkUtil.getServicePostResponse(RotaryTable.this, request);
			// NetworkUtil.getServicePostResponse reports failure by returning one of these two
			// fixed messages instead of a body. They are shown as-is; any other text is parsed as
			// XML.
			if (!sResponse.equals("目前系统繁忙，请稍后再试") && !sResponse.equals("网络连接异常，请稍后再试")) {
				response = XMLHandlerUtil.getSendVerificationCodeResponse(sResponse);
			} else {
				sErrorMessage = sResponse;
			}
			return response;
		}

		protected void onPostExecute(SendVerificationCodeResponse result) {
			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				if (result == null) {
					Toast.makeText(RotaryTable.this, sErrorMessage, Toast.LENGTH_SHORT).show();
				} else {
					// A server dialog takes priority over both the error and success handling.
					if (result.getShowDialog()) {
						if (!commonDialog.isShowing()) {
							commonDialog.show();
							if (result.getButton2Text().equals("")) {
								commonDialog.setCommonDialog(result.getDialogTitle(), result.getDialogMessage(), result.getButton1Text(), result.getButton1Action(), result.getButton1Parameter());
							} else {
								commonDialog.setCommonDialog(result.getDialogTitle(), result.getDialogMessage(), result.getButton1Text(), result.getButton1Action(), result.getButton1Parameter(), result.getButton2Text(), result.getButton2Action(), result.getButton2Parameter());
							}
						}
					} else {
						// A non-empty error code means the send failed; an empty one means
						// success.
						if (!result.getErrorCode().equals("")) {
							Toast.makeText(RotaryTable.this, "发送验证码失败：" + result.getErrorString(), Toast.LENGTH_SHORT).show();
						} else {
							if (confirmDialog.getButton() != null) {
								confirmDialog.getButton().setEnabled(false);
							}
							// The send time is persisted so DountDownTimerTask measures elapsed
							// seconds from it.
							SharedPreferences.Editor editor = setting.edit();
							editor.putString("VNCODE_LAST_SEND_TIME", DateTimeUtil.getNowTime());
							editor.commit();
							// Only one countdown timer runs at a time; the onShow listener and
							// handler message 1 cancel it and set it to null.
							if (timerSend == null) {
								timerSend = new Timer();
								timerSend.schedule(new DountDownTimerTask(), 0, 1000);
							}
							Toast.makeText(RotaryTable.this, "发送验证码成功", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Runs every second on a timer thread. It recomputes the seconds elapsed since the stored send
	 * time and posts either an update or the end of the countdown.
	 */
	private class DountDownTimerTask extends TimerTask {
		public void run() {
			String sLastTime = setting.getString("VNCODE_LAST_SEND_TIME", "");
			nSecond = DateTimeUtil.getSeconds(sLastTime, DateTimeUtil.getNowTime());
			// The countdown ends only when a send time exists and the full interval has passed;
			// otherwise the label keeps counting down.
			if (!sLastTime.equals("") && nSecond >= ConstantUtil.VNCODE_SEND_INTERVAL_TIME) {
				handlerSend.sendEmptyMessage(1);
			} else {
				handlerSend.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Posts a scroll step; the handler ignores it until the adapter exists.
	 */
	private class ListViewTimerTask extends TimerTask {
		public void run() {
			handlerQuery.sendEmptyMessage(2);
		}
	}

	/**
	 * Joins the parts of a multi-part SMS into one body. It then copies the code into the confirm
	 * dialog when the text has both marker phrases and a sender.
	 */
	private class SmsRecivieBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The "pdus" extra holds one raw PDU per message part.
				Object[] pdusObjects = (Object[]) bundle.get("pdus");
				SmsMessage[] sMessages = new SmsMessage[pdusObjects.length];
				for (int i = 0; i < pdusObjects.length; i++) {
					sMessages[i] = SmsMessage.createFromPdu((byte[]) pdusObjects[i]);
				}
				String sMsisdn = "";
				String sMessageBody = "";
				// The sender comes from the last part while the bodies are concatenated in order.
				for (SmsMessage sms : sMessages) {
					sMsisdn = sms.getDisplayOriginatingAddress();
					sMessageBody += sms.getDisplayMessageBody();
				}
				int nVNIndex1 = sMessageBody.indexOf("验证码是");
				int nVNIndex2 = sMessageBody.indexOf("广州移动");
				// Both marker phrases must be present, and the confirm dialog's field must exist.
				if (nVNIndex1 != -1 && nVNIndex2 != -1 && sMsisdn != null && !sMsisdn.equals("") && confirmDialog.getEditText() != null) {
					// Takes the seven characters starting right after the four-character marker,
					// from index+4 up to index+11.
					confirmDialog.getEditText().setText(sMessageBody.substring(nVNIndex1 + 4, nVNIndex1 + 11));
				}
			}
		}
	}

	/**
	 * Fires every 60 s and hands the query to the handler, so the AsyncTask is created and
	 * executed on the handler's thread rather than the timer thread.
	 */
	private class WinPrizeQueryTimerTask extends TimerTask {
		public void run() {
			if (handlerQuery != null) {
				handlerQuery.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Loads the winner list. It uses cached CSVs when the cache entry and all of its files are
	 * present; otherwise it queries the service and downloads fresh CSVs, then parses them in the
	 * background for onPostExecute to show.
	 */
	private class WinPrizeQueryTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected Boolean doInBackground(Object... arg0) {
			// Shared flags are reset on every run because the task runs again each minute.
			bCacheFile = false;
			bDownloadResult = false;
			// The arguments passed after the request are taken as given; only a cache miss leads
			// to a network query.
			if (!SQLiteDBUtil.getInstance(RotaryTable.this).requestAlreadyCache(request, false, true)) {
				String sResponse = NetworkUtil.getServicePostResponse(RotaryTable.this, request);
				if (isCancelled()) {
					return false;
				}
				if (!sResponse.equals("目前系统繁忙，请稍后再试") && !sResponse.equals("网络连接异常，请稍后再试")) {
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null && !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			} else {
				if (isCancelled()) {
					return false;
				}
				// On a cache hit the saved paths are restored into the same fields that
				// downloadCsvFile fills.
				sGeneralPath = SQLiteDBUtil.getInstance(RotaryTable.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(RotaryTable.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(RotaryTable.this).getTemplateDataPath(request);
				// The cache is trusted only if the general and attribute files exist and the data
				// path list is non-empty with every file present.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// A stale cache entry is dropped before refetching, so the fresh download can
					// record a new one.
					SQLiteDBUtil.getInstance(RotaryTable.this).delRequestCache(request);
					String sResponse = NetworkUtil.getServicePostResponse(RotaryTable.this, request);
					if (isCancelled()) {
						return false;
					}
					if (!sResponse.equals("目前系统繁忙，请稍后再试") && !sResponse.equals("网络连接异常，请稍后再试")) {
						response = XMLHandlerUtil.getUIShowResponse(sResponse);
						if (response != null && !response.getGeneralCsv().equals("")) {
							bDownloadResult = downloadCsvFile();
						}
					}
				}
			}
			// isCancelled is checked after each blocking step so a cancelled run does not
			// overwrite shared lists.
			if (isCancelled()) {
				return false;
			} else {
				if (bDownloadResult) {
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					// Only the first template data file is read for the prize list.
					if (sTemplateDataPath.split("\\|").length > 0) {
						prizeDataList = NorbemexFileUtil.readPrizeDataCsvInfo(sTemplateDataPath.split("\\|")[0]);
					}
				}
				return bDownloadResult;
			}
		}

		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				// A server dialog is shown only for a fresh, non-cached response; otherwise a
				// successful load refreshes the duration settings and the list.
				if (response != null && !bCacheFile && response.getShowDialog()) {
					if (!commonDialog.isShowing()) {
						commonDialog.show();
						if (response.getButton2Text().equals("")) {
							commonDialog.setCommonDialog(response.getDialogTitle(), response.getDialogMessage(), response.getButton1Text(), response.getButton1Action(), response.getButton1Parameter());
						} else {
							commonDialog.setCommonDialog(response.getDialogTitle(), response.getDialogMessage(), response.getButton1Text(), response.getButton1Action(), response.getButton1Parameter(), response.getButton2Text(), response.getButton2Action(), response.getButton2Parameter());
						}
					}
				} else {
					if (result) {
						loadGeneralInfo();
						loadPrizeDataInfo();
					}
				}
			}
		}
	}
	
	/**
	 * Fetches and parses the unclaimed-prize CSVs into the second set of fields. It runs after the
	 * wheel loads and after a spin that adds a pending prize.
	 */
	private class NotReceivePrizeQueryTask extends AsyncTask<Object, Object, Boolean> {
		@Override
		protected Boolean doInBackground(Object... arg0) {
			// A local flag, so this task never touches the winner-list download result.
			boolean bDownloadResult = false;
			String sResponse = NetworkUtil.getServicePostResponse(RotaryTable.this, request2);
			if (isCancelled()) {
				return false;
			}
			if (!sResponse.equals("目前系统繁忙，请稍后再试") && !sResponse.equals("网络连接异常，请稍后再试")) {
				response2 = XMLHandlerUtil.getUIShowResponse(sResponse);
				if (response2 != null && !response2.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile2();
				}
			}
			if (isCancelled()) {
				return false;
			} else {
				if (bDownloadResult) {
					templateAttrList2 = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath2);
					if (sTemplateDataPath2.split("\\|").length > 0) {
						notReceivePrizeList = NorbemexFileUtil.readNotReceivePrizeCsvInfo(sTemplateDataPath2.split("\\|")[0]);
					}
				}
				return bDownloadResult;
			}
		}

		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				// A server dialog, when requested, replaces the list update.
				if (response2 != null && response2.getShowDialog()) {
					if (!commonDialog.isShowing()) {
						commonDialog.show();
						if (response2.getButton2Text().equals("")) {
							commonDialog.setCommonDialog(response2.getDialogTitle(), response2.getDialogMessage(), response2.getButton1Text(), response2.getButton1Action(), response2.getButton1Parameter());
						} else {
							commonDialog.setCommonDialog(response2.getDialogTitle(), response2.getDialogMessage(), response2.getButton1Text(), response2.getButton1Action(), response2.getButton1Parameter(), response2.getButton2Text(), response2.getButton2Action(), response2.getButton2Parameter());
						}
					}
				} else {
					if (result) {
						loadTemplateAttrInfo2();
						loadNotReceivePrizeInfo();
					}
				}
			}
		}
	}
	
	/**
	 * First claim step: sends the chosen record id and, on success, opens the confirm dialog with
	 * the server's prompt and whether a code is needed.
	 */
	private class ExchangeWaitProductStartTask extends AsyncTask<Object, Object, Object> {
		private String sErrorMessage = "目前系统繁忙，请稍后再试";

		protected void onPreExecute() {
			if (!isCancelled()) {
				// Not cancelable by the user, so the claim cannot be abandoned halfway through.
				pd = ProgressDialog.show(RotaryTable.this, null, "正在获取领取信息...", true, false);
			}
		}

		protected Object doInBackground(Object... params) {
			ExchangeWaitProductStartRequest request = new ExchangeWaitProductStartRequest();
			// hmCurrent was set by the row button just before execute; the record id is read from
			// it on the background thread.
			request.setRecordId(hmCurrent.get("record_id").toString());
			String sResponse = NetworkUtil.getServicePostResponse(RotaryTable.this, request);
			if (!sResponse.equals("目前系统繁忙，请稍后再试") && !sResponse.equals("网络连接异常，请稍后再试")) {
				responseWaitProductStart = XMLHandlerUtil.getExchangeWaitProductStartResponse(sResponse);
			} else {
				sErrorMessage = sResponse;
			}
			return null;
		}

		protected void onPostExecute(Object result) {
			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				// The response field is not reset between runs, so a failed call can leave an
				// earlier claim's response here.
				if (responseWaitProductStart != null) {
					if (responseWaitProductStart.getShowDialog()) {
						if (!commonDialog.isShowing()) {
							commonDialog.show();
							if (responseWaitProductStart.getButton2Text().equals("")) {
								commonDialog.setCommonDialog(responseWaitProductStart.getDialogTitle(), responseWaitProductStart.getDialogMessage(), responseWaitProductStart.getButton1Text(), responseWaitProductStart.getButton1Action(), responseWaitProductStart.getButton1Parameter());
							} else {
								commonDialog.setCommonDialog(responseWaitProductStart.getDialogTitle(), responseWaitProductStart.getDialogMessage(), responseWaitProductStart.getButton1Text(), responseWaitProductStart.getButton1Action(), responseWaitProductStart.getButton1Parameter(), responseWaitProductStart.getButton2Text(), responseWaitProductStart.getButton2Action(), responseWaitProductStart.getButton2Parameter());
							}
						}
					} else {
						// An empty error code means the claim can proceed to confirmation.
						if (responseWaitProductStart.getErrorCode().equals("")) {
							confirmDialog.setTitle("温馨提示");
							confirmDialog.setMessage(responseWaitProductStart.getPrompt());
							// When the server waives the code, the OK handler skips the
							// six-character check.
							confirmDialog.setIgnoreVncode(responseWaitProductStart.getIgnoreVncode());
							confirmDialog.show();
						} else {
							tipDialog.setTitle("温馨提示");
							tipDialog.setMessage("兑奖失败：" + responseWaitProductStart.getErrorString());
							tipDialog.show();
						}
					}
				} else {
					tipDialog.setTitle("温馨提示");
					tipDialog.setMessage(sErrorMessage);
					tipDialog.show();
				}
			}
		}
	}
	
	/**
	 * Second claim step: submits the record id with the entered code and, on success, removes that
	 * prize from the dialog's list.
	 */
	private class ExchangeWaitProductSubmitTask extends AsyncTask<Object, Object, Object> {
		private String sErrorMessage = "目前系统繁忙，请稍后再试";
		
		protected void onPreExecute() {
			if (!isCancelled()) {
				pd = ProgressDialog.show(RotaryTable.this, null, "正在提交领取请求...", true, false);
			}
		}
		
		protected Object doInBackground(Object... params) {
			ExchangeWaitProductSubmitRequest request = new ExchangeWaitProductSubmitRequest();
			request.setRecordId(hmCurrent.get("record_id").toString());
			// sVNCode holds whatever was last typed; when the code is waived it may be empty or
			// left over from an earlier claim.
			request.setVerificationCode(sVNCode);
			String sResponse = NetworkUtil.getServicePostResponse(RotaryTable.this, request);
			if (!sResponse.equals("目前系统繁忙，请稍后再试") && !sResponse.equals("网络连接异常，请稍后再试")) {
				responseWaitProductSubmit = XMLHandlerUtil.getExchangeWaitProductSubmitResponse(sResponse);
			} else {
				sErrorMessage = sResponse;
			}
			return null;
		}
		
		protected void onPostExecute(Object result) {
			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				if (responseWaitProductSubmit != null) {
					if (responseWaitProductSubmit.getShowDialog()) {
						if (!commonDialog.isShowing()) {
							commonDialog.show();
							if (responseWaitProductSubmit.getButton2Text().equals("")) {
								commonDialog.setCommonDialog(responseWaitProductSubmit.getDialogTitle(), responseWaitProductSubmit.getDialogMessage(), responseWaitProductSubmit.getButton1Text(), responseWaitProductSubmit.getButton1Action(), responseWaitProductSubmit.getButton1Parameter());
							} else {
								commonDialog.setCommonDialog(responseWaitProductSubmit.getDialogTitle(), responseWaitProductSubmit.getDialogMessage(), responseWaitProductSubmit.getButton1Text(), responseWaitProductSubmit.getButton1Action(), responseWaitProductSubmit.getButton1Parameter(), responseWaitProductSubmit.getButton2Text(), responseWaitProductSubmit.getButton2Action(), responseWaitProductSubmit.getButton2Parameter());
							}
						}
					} else {
						// Success removes the claimed row locally instead of reloading the list
						// from the server.
						if (responseWaitProductSubmit.getErrorCode().equals("")) {
							ArrayList<HashMap<String, Object>> prizeItemList = notReceivePrizeDialog.getNotReceivePrizeItemList();
							// Locks the shared row list during removal; any exception, such as a
							// row without a record id, is swallowed and the success message still
							// shows.
							synchronized (prizeItemList) {
								try {
									for (int i = 0; i < prizeItemList.size(); i++) {
										// Only the first row whose record id matches is removed.
										if (prizeItemList.get(i).get("record_id").toString().equals(hmCurrent.get("record_id").toString())) {
											prizeItemList.remove(i);
											break;
										}
									}
								} catch (Exception e) {}
							}
							// Clearing the selection means a stray second submit has no record id
							// to send.
							hmCurrent = null;
							notReceivePrizeDialog.setNotReceivePrizeItemList(prizeItemList);
							// The entry link is hidden once the last prize is claimed.
							if (prizeItemList.size() <= 0) {
								txtNotReceive.setVisibility(View.GONE);
							}
							tipDialog.setTitle("温馨提示");
							tipDialog.setMessage(responseWaitProductSubmit.getSuccString());
							tipDialog.show();
						} else {
							tipDialog.setTitle("温馨提示");
							tipDialog.setMessage("领取失败：" + responseWaitProductSubmit.getErrorString());
							tipDialog.show();
						}
					}
				} else {
					tipDialog.setTitle("温馨提示");
					tipDialog.setMessage(sErrorMessage);
					tipDialog.show();
				}
			}
		}
	}
	
	/**
	 * Loads the wheel: it fetches the cost, balance, free spins and image URL, makes sure the
	 * image is on disk, then fills the screen and starts the unclaimed-prize query.
	 */
	private class RollingEnterTask extends AsyncTask<Object, Object, Boolean> {
		private String sErrorMessage = "目前系统繁忙，请稍后再试";

		protected void onPreExecute() {
			if (!isCancelled()) {
				pd = ProgressDialog.show(RotaryTable.this, null, "正在加载转盘...", true, false);
			}
		}

		protected Boolean doInBackground(Object... params) {
			RollingEnterRequest request = new RollingEnterRequest();
			String sResponse = NetworkUtil.getServicePostResponse(RotaryTable.this, request);
			if (!sResponse.equals("目前系统繁忙，请稍后再试") && !sResponse.equals("网络连接异常，请稍后再试")) {
				responseRollintEnter = XMLHandlerUtil.getRollingEnterResponse(sResponse);
				// Only an error-free response goes on to image handling; otherwise bLoadSucc stays
				// false and the error tip shows.
				if (responseRollintEnter != null && responseRollintEnter.getErrorCode().equals("")) {
					String sCacheUrl = responseRollintEnter.getRotaryTableUrl();
					sCachePath = SQLiteDBUtil.getInstance(RotaryTable.this).getImageCachePath(sCacheUrl);
					// The cache path is used only if it is known and the file still exists;
					// otherwise a fresh file named from a UUID and the URL's extension is
					// downloaded.
					if (sCachePath.equals("") || !NorbemexFileUtil.fileIsExists(sCachePath)) {
						String sFileName = "image_" + UUID.randomUUID().toString() + "." + NorbemexFileUtil.getExtensionName(sCacheUrl);
						sCachePath = ConstantUtil.getImageCachePath(RotaryTable.this) + sFileName;
						boolean bDownloadResult = false;
						// Up to three download attempts, stopping at the first success.
						for (int nTotalCount = 1; nTotalCount <= 3; nTotalCount++) {
							bDownloadResult = NetworkUtil.downloadFile(RotaryTable.this, sCacheUrl, ConstantUtil.getImageCachePath(RotaryTable.this), sFileName);
							if (bDownloadResult) {
								break;
							}
						}
						if (bDownloadResult) {
							// The URL is recorded against the new file so later visits skip the
							// download.
							SQLiteDBUtil.getInstance(RotaryTable.this).addImageCache(sCacheUrl, sCachePath, null);
							bLoadSucc = true;
						}
					} else {
						bLoadSucc = true;
					}
				}
			} else {
				sErrorMessage = sResponse;
			}
			// Returns the field, so any earlier success stays true.
			return bLoadSucc;
		}

		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				if (pd != null) {
					pd.dismiss();
				}
				// A server dialog takes priority; the wheel is then not shown and the claim list
				// is not loaded.
				if (responseRollintEnter != null && responseRollintEnter.getShowDialog()) {
					if (!commonDialog.isShowing()) {
						commonDialog.show();
						if (responseRollintEnter.getButton2Text().equals("")) {
							commonDialog.setCommonDialog(responseRollintEnter.getDialogTitle(), responseRollintEnter.getDialogMessage(), responseRollintEnter.getButton1Text(), responseRollintEnter.getButton1Action(), responseRollintEnter.getButton1Parameter());
						} else {
							commonDialog.setCommonDialog(responseRollintEnter.getDialogTitle(), responseRollintEnter.getDialogMessage(), responseRollintEnter.getButton1Text(), responseRollintEnter.getButton1Action(), responseRollintEnter.getButton1Parameter(), responseRollintEnter.getButton2Text(), responseRollintEnter.getButton2Action(), responseRollintEnter.getButton2Parameter());
						}
					}
				} else {
					if (result) {
						// The balance and cost come from the response, and the balance is saved to
						// preferences so other screens read the same value.
						nCurrentYp = responseRollintEnter.getCurrentYP();
						rollRoleUrl = responseRollintEnter.getRollRuleUrl();
						freeResult = responseRollintEnter.getTimeLeft();
						showingText = responseRollintEnter.getShowingText();
						goldText.setText(showingText);
						nConsumeYP = responseRollintEnter.getConsumeYP();
						// The cost label is set only for a paid wheel; with a negative cost it is
						// left unchanged.
						if(nConsumeYP >= 0){
							String sConsumeYP = "本次消耗金币"+nConsumeYP+"个";
							tv_consumeYP.setText(sConsumeYP);
						}
						SharedPreferences.Editor editor = setting.edit();
						editor.putString("USER_LOGIN_YP", String.valueOf(nCurrentYp));
						editor.commit();
						Bitmap bmp = BitmapFactory.decodeFile(sCachePath);
						rotaryTable.setBackgroundBitmap(bmp);
						rotaryTable.setVisibility(View.VISIBLE);
						// The claim list loads only after the wheel is ready, so the gift box link
						// reflects this user's pending prizes.
						notReceivePrizeQueryTask = new NotReceivePrizeQueryTask();
						notReceivePrizeQueryTask.execute();
					} else {
						tipDialog.setTitle("温馨提示");
						tipDialog.setMessage(sErrorMessage);
						tipDialog.show();
					}
				}
			}
		}
	}

	/**
	 * Performs one spin. The wheel starts turning before the request, the server returns the
	 * result and stop angle, and the wheel either stops at that angle or is forced to stop on an
	 * error.
	 */
	private class RollingStartTask extends AsyncTask<Object, Object, RollingStartResponse> {
		private String sErrorMessage = "目前系统繁忙，请稍后再试";
		private long lMilliSecond = 0;

		protected void onPreExecute() {
			if (!isCancelled()) {
				// The previous spin's error flag is cleared, and the button is disabled until the
				// outcome is handled.
				bForceStop = false;
				btnRotate.setEnabled(false);
				// The wheel turns while the request is pending, so the wait looks like spinning.
				rotaryTable.startRotate();
			}
		}

		protected RollingStartResponse doInBackground(Object... params) {
			String sStartTime = DateTimeUtil.getNowMsTime();
			responseRollintStart = null;
			RollingStartRequest request = new RollingStartRequest();
			String sResponse = NetworkUtil.getServicePostResponse(RotaryTable.this, request);
			if (!sResponse.equals("目前系统繁忙，请稍后再试") && !sResponse.equals("网络连接异常，请稍后再试")) {
				responseRollintStart = XMLHandlerUtil.getRollingStartResponse(sResponse);
			} else {
				sErrorMessage = sResponse;
			}
			String sEndTime = DateTimeUtil.getNowMsTime();
			// The request time is measured so a successful spin lasts at least 3000 ms.
			lMilliSecond = DateTimeUtil.getMilliSeconds(sStartTime,sEndTime).intValue();
			if (responseRollintStart != null && responseRollintStart.getErrorCode().equals("")) {
				// For example, a 1200 ms reply sleeps another 1800 ms. Errors return at once, and
				// a reply over 3 s gets no sleep.
				if (lMilliSecond < 3000) {
					try {
						Thread.sleep(3000 - lMilliSecond);
					} catch (Exception e) {}
				}
			}
			return responseRollintStart;
		}

		protected void onPostExecute(RollingStartResponse result) {
			if (!isCancelled()) {
				if (result != null) {
					if (result.getShowDialog()) {
						if (!commonDialog.isShowing()) {
							commonDialog.show();
							if (result.getButton2Text().equals("")) {
								commonDialog.setCommonDialog(result.getDialogTitle(), result.getDialogMessage(), result.getButton1Text(), result.getButton1Action(), result.getButton1Parameter());
							} else {
								commonDialog.setCommonDialog(result.getDialogTitle(), result.getDialogMessage(), result.getButton1Text(), result.getButton1Action(), result.getButton1Parameter(), result.getButton2Text(), result.getButton2Action(), result.getButton2Parameter());
							}
						}
					} else {
						// On success the balance, flow and coin count are saved and a
						// "gold_use_succ_action" broadcast tells listeners coins were used.
						if (result.getErrorCode().equals("")) {
							bForceStop = false;
							nCurrentYp = result.getCurrentYP();
							showingText = result.getShowingText();
							goldText.setText(showingText);
							SharedPreferences.Editor editor = setting.edit();
							editor.putString("USER_LOGIN_FLOW", String.valueOf(result.getCurrentFlow()));
							editor.putString("USER_LOGIN_YP", String.valueOf(nCurrentYp));
							editor.commit();
							Intent it = new Intent();
						    it.setAction("gold_use_succ_action");
						    sendBroadcast(it);
							sMessage = result.getBonusTitleText();
							// The prize dialog is not shown here; sMessage waits until
							// onStopRotate posts message 0.
							rotaryTable.stopRotate(result.getStopAngle());
						} else {
							// On an error code the wheel is forced to stop and the error dialog
							// shows without its button row; bForceStop keeps onStopRotate from
							// showing the prize dialog as well.
							bForceStop = true;
							rotaryTable.forceStop();
							rotaryTableDialog.setMessage(result.getErrorString());
							rotaryTableDialog.show();
							rotaryTableDialog.getLinearLayout().setVisibility(View.GONE);
							btnRotate.setEnabled(true);
							bCanExit = true;
						}
					}
				} else {
					// A failed request also clears bLoadSucc and re-enables spinning and exit,
					// showing the network or busy message.
					bLoadSucc = false;
					bForceStop = true;
					rotaryTable.forceStop();
					rotaryTableDialog.setMessage(sErrorMessage);
					rotaryTableDialog.show();
					rotaryTableDialog.getLinearLayout().setVisibility(View.GONE);
					btnRotate.setEnabled(true);
					bCanExit = true;
				}
			}
		}
	}
	
	/**
	 * Adapter for the auto-scrolling winner list; it holds the activity's list object, so changes
	 * to that list appear after a notify.
	 */
	public class showListViewAdapter extends BaseAdapter{

		ArrayList<PrizeDataCsvInfo> prizeDataList;
		
		public showListViewAdapter(ArrayList<PrizeDataCsvInfo> prizeDataList){
			this.prizeDataList = prizeDataList;
		}

		@Override
		public int getCount() {
			return prizeDataList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId reduce the position modulo the size, so position 13 of a
			// 12-row list maps to row 1.
			return prizeDataList.get(position%prizeDataList.size());
		}

		@Override
		public long getItemId(int position) {
			return position%prizeDataList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh TextView is built for each row, showing the display text followed by the
			// prize name.
			TextView text = new TextView(RotaryTable.this);
			String show = prizeDataList.get(position).getShowText()+prizeDataList.get(position).getPrizeName();
			text.setText(show);
			return text;
		}	
	}
	
	/**
	 * Handles the claim button on an unclaimed-prize row: it records the chosen row and starts the
	 * first exchange step.
	 */
	private class NorbemexOnButtonClickListener implements OnButtonClickListener {
		public void onButtonClick(View view, int position) {
			if (DeviceUtil.getConnectNetwork(RotaryTable.this).equals("未连接网络")) {
				tipDialog.setTitle("温馨提示");
				tipDialog.setMessage("网络连接异常，请检查网络设置");
				tipDialog.show();
			} else {
				notReceivePrizeDialog.dismiss();
				ArrayList<HashMap<String, Object>> prizeItemList = notReceivePrizeDialog.getNotReceivePrizeItemList();
				// The row is taken from the dialog's live list by position, so the list must not
				// change between the click and this lookup.
				hmCurrent = prizeItemList.get(position);
				if (waitProductStartTask != null && waitProductStartTask.getStatus() == AsyncTask.Status.RUNNING) {
					waitProductStartTask.cancel(true);
				}
				waitProductStartTask = new ExchangeWaitProductStartTask();
				waitProductStartTask.execute();
			}
		}
	}
}
