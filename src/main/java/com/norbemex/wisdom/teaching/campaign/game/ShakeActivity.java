/*
 * Runs a shake-to-win screen: a strong enough accelerometer jolt, or a tap on the phone image,
 * starts ShakeGiftTask, which shows a waiting dialog with a random advertising image, posts a
 * shake request to the server and then shows the bonus or hint text. Separately, WinPrizeQueryTask
 * fetches recent win_prize_query results once at creation and every minute while resumed, reusing
 * cached CSV files when they are all present, and renders them into txtWinPrize. The flag
 * bCanShake is shared by the sensor listener, the click handler and the dialog's show and dismiss
 * listeners, so only one shake can be in progress at a time. Task fields are replaced on each
 * start, and a still-running earlier task is cancelled first.
 */
package com.norbemex.wisdom.teaching.campaign.game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.MainUIDataCsvInfo;
import com.norbemex.wisdom.teaching.message.info.PrizeDataCsvInfo;
import com.norbemex.wisdom.teaching.message.request.ShakeOverRequest;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.ShakeOverResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexImageView;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ShakeActivity extends Activity implements View.OnClickListener {
	//声明变量
	private UIShowRequest request,requestYP,requestHomePage;												//声明首页所有请求的数据对象
	private UIShowResponse response;																		//声明首页所有应答的数据对象
	
	private ShakeOverResponse responseShakeOver;															//声明完成摇奖时返回的应答对象
	private boolean bCanShake = false;																		//声明是否可以摇奖的变量
	/**
	 * bCacheFile becomes true when the query's files came from the cache or were just registered
	 * with a cache duration, so loadGeneralInfo registers a duration at most once per query.
	 */
	private boolean bCacheFile,bDownloadResult;																//声明请求缓存文件的变量,文件下载结果的变量
	private int nCacheDuration;																				//声明请求缓存时长的变量
	
    private Button btnBack;																					//声明回退按钮
    private NorbemexImageView imgShakeMachine;																//声明摇奖机的图片控件
    private ImageView imgShakePhone;																		//声明手机的图片控件
    private TextView txtWinPrize;																			//声明中奖信息列表的控件
    private ImageView imgShakeLoad;																			//声明正在摇奖中的控件
    
    private String sGeneralPath = "";																		//声明所有通用CSV文件的路径
    private String sTemplateAttrPath = "";																	//声明所有模板配置CSV文件的路径
    private String sTemplateDataPath = "";																	//声明所有数据CSV文件的路径
    
    private DialogUtil.TipDialog tipDialog;                                              					//声明温馨提示的对话框
    private DialogUtil.ShakeWinPrizeDialog winPrizeDialog;                                        			//声明摇奖中奖结果的对话框
    /**
     * bLoadInternal also decides where the advertising image is loaded from: assets when true, the
     * image cache path when false.
     */
    private boolean bLoadInternal = true;                                              						//声明是否加载内部数据的变量
    private ArrayList<MainUIDataCsvInfo> adInfoList;                                            			//声明广告O2O显示所有信息的集合
    private ArrayList<MainUIDataCsvInfo> mainUIDataList;                                            		//声明主页面显示所有信息的集合
    private ArrayList<PrizeDataCsvInfo> prizeDataList;                                            			//声明模板数据CSV中的列表集合
    private ArrayList<GeneralCsvInfo> generalList;                                            				//声明通用CSV中的列表集合
    private String sMainUIDataPath = "";                                              						//声明模板配置文件的路径(包括O2O广告)
    private WinPrizeQueryTask queryTask;                                            							//声明中奖详情的异步任务对象
    private ShakeGiftTask shakeTask;                                            							//声明摇奖的异步任务对象
    private Random random = new Random();																	//声明随机对象
	
	/**
	 * bWaitResult stays true from onPreExecute until onPostExecute, and the dialog's back button
	 * uses it to decide whether to also close the activity.
	 */
	private boolean bWaitResult = false;																	//声明是否等待摇奖结果的变量
	
	private Vibrator vibrator;																				//声明手机震动的对象
    private Animation animationMachine;																		//声明摇奖机移动的动画
    private Animation animationPhone;																		//声明手机晃动的动画
    
    private SensorManager sm;                                          										//声明SensorManager对象
    private Sensor sensor;                                          										//声明Sensor对象
    private ShakeSensorEventListener shakeSensorListener;                                          			//声明加速度改变的监听器
    private long lLastTime,lCurrentTime,lIntervalTime;                                          			//声明时间变量
    private float fLastX,fLastY,fLastZ,fCurrentX,fCurrentY,fCurrentZ,fIntervalX,fIntervalY,fIntervalZ;    //声明加速度变量
    private double dThreshold;                                          									//声明加速度阀值
    
	private WinPrizeQueryHandler handler;                                     								//声明中奖详情的一个处理器对象
	private Timer timer;                                            										//声明中奖详情的一个定时器对象
    private SharedPreferences setting;                                            							//声明保存用户配置文件
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//初始所有控件
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shake_activity);
		
		//创建保存用户信息文件的对象
        setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), 0);
		
        //初始YP历史记录的请求
	    requestYP = new UIShowRequest();
	    requestYP.setCommand("ui_show");
	    requestYP.setAction("show_yp_history");
	      
		//获取按钮，并为其设置单击事件的监听器
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		//获取图片，并显示内容 
		imgShakeMachine = (NorbemexImageView)findViewById(R.id.imgShakeMachine);
		imgShakePhone = (ImageView)findViewById(R.id.imgShakePhone);
		imgShakePhone.setOnClickListener(this);
		
		//获取TextView，并显示文本
		txtWinPrize = (TextView)findViewById(R.id.txtWinPrize);
		
		//获取控件
		imgShakeLoad = (ImageView)findViewById(R.id.imgShakeLoad);
		
		//初始所有传感器参数
		shakeSensorListener = new ShakeSensorEventListener();
		sm = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// bCanShake starts true only when an accelerometer is found; without one, taps on the
		// phone image are ignored too, because onClick checks the same flag.
		if (sm != null) {
			sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				sm.registerListener(shakeSensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
				bCanShake = true;
			}
		}
		
		//获取手机的震动服务
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		
		//加载摇奖机和手机晃动的动画
		animationMachine = AnimationUtils.loadAnimation(this, R.anim.shake_machine_anim);
		animationPhone = AnimationUtils.loadAnimation(this, R.anim.shake_phone_anim);
		
		//设置温馨提示对话框的确定按钮
		tipDialog = new DialogUtil.TipDialog(this);
		tipDialog.setOkClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		
		//设置摇奖中奖结果页面
		winPrizeDialog = new DialogUtil.ShakeWinPrizeDialog(this);
		winPrizeDialog.setCanceledOnTouchOutside(false);
		// Showing the dialog blocks new shakes and dismissing it allows them again, so a shake can
		// only be started once the result dialog is closed.
		winPrizeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				bCanShake = false;
			}
		});
		winPrizeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				bCanShake = true;
			}
		});
		// While a shake is still waiting for its result, the back button closes both the dialog
		// and the activity; after the result it only closes the dialog.
		winPrizeDialog.setBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bWaitResult) {
					winPrizeDialog.dismiss();
					finish();
				} else {
					winPrizeDialog.dismiss();
				}
			}
		});
		
		
		//初始中奖详情的请求
		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("win_prize_query");
		// Asks the query for the shake_phone area with a result size of 3.
		request.setParameter("area=shake_phone&result_size=3");
        
        //初始模板配置文件,所有请求的数据文件
        requestHomePage = new UIShowRequest();
        requestHomePage.setCommand("ui_show");
        requestHomePage.setAction("show_home_page");
        sMainUIDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(requestHomePage);
        // A downloaded main UI file is used only when every path in the pipe-separated list
        // exists; otherwise bLoadInternal stays true and the bundled default CSV is read instead.
        if (NorbemexFileUtil.fileListIsExists(sMainUIDataPath.split("\\|")) && sMainUIDataPath.split("\\|").length > 0) {
        	bLoadInternal = false;
        	mainUIDataList = NorbemexFileUtil.readMainUIDataCsv(sMainUIDataPath.split("\\|")[0]);
        }
        
        if (bLoadInternal) {
        	mainUIDataList = NorbemexFileUtil.readDefaultMainUIDataCsv(this, "default_main_ui.csv");
        }
        
        //查找广告栏所在的行
        int nRow = 1;
        adInfoList = getMainUIDataInfoList(nRow);
        while (!(adInfoList.size() <= 0 || adInfoList.get(0).getAreaId().equals("AD_BAR"))) {
        	nRow++;
        	adInfoList = getMainUIDataInfoList(nRow);
        }
        
        //立即获取中奖详情
		handler = new WinPrizeQueryHandler();
		handler.sendEmptyMessage(0);
	}
	
	//根据行数获取CSV文件中不同行的集合
	private ArrayList<MainUIDataCsvInfo> getMainUIDataInfoList(int row) {
		// Returns a new list holding the entries of the given row in file order; it is empty when
		// no entry has that row number.
		ArrayList<MainUIDataCsvInfo> infoList = new ArrayList<MainUIDataCsvInfo>();
		for (int i = 0;i < mainUIDataList.size(); i++) {
			MainUIDataCsvInfo info = mainUIDataList.get(i);
			if (info.getRowNumber() == row) {
				infoList.add(info);
			}
		}
		return infoList;
	}
	
	//获取数据文件
	private boolean downloadCsvFile() {
        // All names share one UUID u: general_u.csv, template_attr_u.csv and template_data_u1.csv,
        // template_data_u2.csv and so on. With two data files, sTemplateDataPath becomes the two
        // cache paths joined by a single pipe, with no trailing pipe.
        final String sUID = UUID.randomUUID().toString();
        final String sGeneralFileName = "general_" + sUID + ".csv";
        final String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
        sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
        sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
        sTemplateDataPath = "";
        final String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
        for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
        	sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
        	sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
        	if (i < response.getTemplateDataCsvList().size() - 1) {
        		sTemplateDataPath += "|";
        	}
        }
        
        //下载文件
        boolean bGeneralResult = true,
                bTemplateAttrResult = true,
                bTemplateDataResult = true;
        // Both the general and attribute downloads are always attempted, even if the first one
        // fails.
        bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
        bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
        // Data files stop at the first failed download, and later files are not fetched.
        for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
        	if (!NetworkUtil.downloadFile(this, (String) response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i])) {
        		bTemplateDataResult = false;
        		break;
        	}
        }
        
        // The request and its paths are stored with the current time whether or not the downloads
        // succeeded; only the return value reports success.
        SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath, DateTimeUtil.getNowTime(), 0);
        
        if (bGeneralResult &&
        	bTemplateAttrResult &&
        	bTemplateDataResult) {
        	return true;
        }
        return false;
	}
	
	//获取通用文件信息
	private void loadGeneralInfo() {
		// For each key, the last matching row wins. A duration is registered only when one was
		// found and the files were not already marked cached, which then sets bCacheFile.
		nCacheDuration = 1209600;
		String sCacheDuration = "";
		String sDurationUnit = "";
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);
			if (info.getKey().equals("\u7f13\u5b58\u65f6\u957f")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("\u65f6\u957f\u5355\u4f4d")) {
				sDurationUnit = info.getValue();
			}
		}
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			// Example: a duration value of 3 with a unit equal to the literal compared here gives
			// 3 * 24 * 60 * 60 = 259200; any other unit leaves the parsed number unchanged.
			if (sDurationUnit.equals("\u5929")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(request, nCacheDuration);
		}
	}
	
	//获取模板数据的信息
	private void loadPrizeDataInfo() {
		// Each entry's show text is followed by six non-breaking spaces. For entries A and B the
		// HTML is A, six nbsp, B, six nbsp. An empty list clears the text view.
		String sWinPrize = "";
		for (int i = 0; i < prizeDataList.size(); i++) {
			PrizeDataCsvInfo info = prizeDataList.get(i);
			sWinPrize += info.getShowText() + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
		}
		txtWinPrize.setText(Html.fromHtml(sWinPrize));
	}
	
	//通过单击事件来实现按钮的跳转
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.imgShakePhone:
				if (bCanShake) {
					// The network state string is compared with a fixed literal; on a match only
					// the tip dialog is shown and no shake starts.
					if (DeviceUtil.getConnectNetwork(this).equals("\u672a\u8fde\u63a5\u7f51\u7edc")) {
                    	tipDialog.setTitle("\u6e29\u99a8\u63d0\u793a");
                    	tipDialog.setMessage("\u7f51\u7edc\u94fe\u63a5\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002");
                    	tipDialog.show();
					} else {
						// A running shake task is cancelled with interruption before the new one
						// replaces the field; a cancelled task skips its UI steps through the
						// isCancelled checks.
						if (shakeTask != null && shakeTask.getStatus() == AsyncTask.Status.RUNNING) {
							shakeTask.cancel(true);
						}
						shakeTask = new ShakeGiftTask();
						shakeTask.execute();
					}
				}
				break;
			default:
				break;
		}
	}
	
	//启动Activity时，设置摇手机图标的动画
	@Override
	protected void onResume() {
		// Queries every 60 seconds starting at once. A fresh Timer is created because a cancelled
		// java.util.Timer cannot schedule again, which is why onPause sets the field to null.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new WinPrizeQueryTimerTask(), 0, 60 * 1000);
		}
		imgShakePhone.startAnimation(animationPhone);
		if (sm != null && sensor != null) {
			sm.registerListener(shakeSensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
		super.onResume();
	}
	
	//暂停Activity时，取消摇手机图标的动画
	@Override
	protected void onPause() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		imgShakePhone.clearAnimation();
		if (sm != null && sensor != null) {
			sm.unregisterListener(shakeSensorListener);
		}
		super.onPause();
	}
	
	//覆盖onBackPressed()方法,回退时直接结束Activity
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Clearing handler makes any timer tick still in flight post nothing, and queued query
		// messages are removed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (handler != null) {
			handler.removeMessages(0);
			handler = null;
		}
		if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
			queryTask.cancel(true);
		}
		if (shakeTask != null && shakeTask.getStatus() == AsyncTask.Status.RUNNING) {
			shakeTask.cancel(true);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	//Activity结束时，从Activity管理中移除
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
    //加速度传感器的监听器
	private class ShakeSensorEventListener implements SensorEventListener {
		
		//对加速度改变进行操作
		@Override
		public void onSensorChanged(SensorEvent event) {
			//计算手机的加速度
			lCurrentTime = System.currentTimeMillis();
			// Readings closer than 200 ms apart are dropped. Since lLastTime starts at 0, the
			// first reading divides by the whole epoch time, so it produces a near-zero value and
			// only seeds the last x, y and z.
			lIntervalTime = lCurrentTime - lLastTime;
			if (lIntervalTime >= 200) {
				lLastTime = lCurrentTime;
				
				fCurrentX = event.values[0];
				fCurrentY = event.values[1];
				fCurrentZ = event.values[2];
				
				fIntervalX = fCurrentX - fLastX;
				fIntervalY = fCurrentY - fLastY;
				fIntervalZ = fCurrentZ - fLastZ;
				
				fLastX = fCurrentX;
				fLastY = fCurrentY;
				fLastZ = fCurrentZ;
				
				// This is the change in acceleration divided by the elapsed milliseconds, times
				// 10000. Example: over 200 ms, a change of 20 on one axis gives 20 / 200 * 10000 =
				// 1000, which does not trigger; a change of 25 gives 1250, which does.
				dThreshold = Math.sqrt(fIntervalX * fIntervalX +
									   fIntervalY * fIntervalY +
									   fIntervalZ * fIntervalZ
									   ) / lIntervalTime * 10000;
				
				//如果加速度达到一定的值，则开始进行操作
				if (dThreshold > 1000 && bCanShake && !winPrizeDialog.isShowing()) {
					if (DeviceUtil.getConnectNetwork(ShakeActivity.this).equals("\u672a\u8fde\u63a5\u7f51\u7edc")) {
						tipDialog.setTitle("\u6e29\u99a8\u63d0\u793a");
						tipDialog.setMessage("\u7f51\u7edc\u94fe\u63a5\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002");
						tipDialog.show();
					} else {
						if (shakeTask != null && shakeTask.getStatus() == AsyncTask.Status.RUNNING) {
							shakeTask.cancel(true);
						}
						shakeTask = new ShakeGiftTask();
						shakeTask.execute();
					}
				}
			}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}
	
	//摇奖的异步任务
	private class ShakeGiftTask extends AsyncTask<Object, Object, Object>{

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			// Shows the waiting state: the loading animation, the machine animation, a 500 ms
			// vibration and the dialog with the waiting message and the image slot cleared.
			if (!isCancelled()) {
				bCanShake = false;
				imgShakeLoad.setVisibility(View.VISIBLE);
				((AnimationDrawable)imgShakeLoad.getDrawable()).start();
				imgShakeMachine.startAnimation(animationMachine);
				vibrator.vibrate(500);
				bWaitResult = true;
				winPrizeDialog.setMessage("\u6b63\u5728\u6447\u5956\uff0c\u8bf7\u7a0d\u5019...");
				winPrizeDialog.show();
                winPrizeDialog.getNorbemexImageView().setImageDrawable(null);
				winPrizeDialog.getNorbemexImageView().setVisibility(View.VISIBLE);
				winPrizeDialog.getLinearLayout().setVisibility(View.GONE);
				winPrizeDialog.getButton().setVisibility(View.VISIBLE);

                //加载广告数据
                try {
                    // An empty adInfoList makes nextInt throw IllegalArgumentException, and the
                    // catch leaves the dialog image empty; image loading failures end the same
                    // way.
                    int nIndex = random.nextInt(adInfoList.size());
                    if (bLoadInternal) {
                        final Bitmap bmp = BitmapFactory.decodeStream(getAssets().open(
                                adInfoList.get(nIndex).getImageUrl()));
                        winPrizeDialog.getNorbemexImageView().setImageBitmap(bmp);
                    } else {
                        final String sCachePath = SQLiteDBUtil.getInstance(ShakeActivity.this).getImageCachePath(
                                adInfoList.get(nIndex).getImageUrl());
                        winPrizeDialog.getNorbemexImageView().setImageBitmap(BitmapFactory.decodeFile(sCachePath));
                    }
                } catch (Exception e) {}
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			// responseShakeOver is reset so onPostExecute can tell failure from success. An empty
			// service URL skips the request and leaves it null.
			if (!isCancelled()) {
				responseShakeOver = null;
				ShakeOverRequest request = new ShakeOverRequest();
				String sServiceUrl = NetworkUtil.getServiceUrl(ShakeActivity.this, request.getTransCode(), "");
				if (!sServiceUrl.equals("")) {
					String sResponse = NetworkUtil.getPostResponse(ShakeActivity.this, sServiceUrl, request.toXMLString(ShakeActivity.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					// A non-empty redirect URL is saved as the new service URL for this trans code
					// and the request is posted once more to it.
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(ShakeActivity.this, request.getTransCode(), "", sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(ShakeActivity.this, sServiceUrl, request.toXMLString(ShakeActivity.this));
					}
					responseShakeOver = XMLHandlerUtil.getShakeOverResponse(sResponse);
				}
				// Adds a 500 ms pause after the request, before onPostExecute runs.
				try { Thread.sleep(500); } catch (Exception e) {}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread after doInBackground; the waiting animations are stopped in
			// both the success and the failure case.
			if (!isCancelled()) {
				bWaitResult = false;
				((AnimationDrawable)imgShakeLoad.getDrawable()).stop();
				imgShakeLoad.setVisibility(View.GONE);
				imgShakeMachine.clearAnimation();
				if (responseShakeOver != null) {
                    // On success the cached requestYP entry is removed, and the current YP is
                    // saved as a string under USER_LOGIN_YP.
                    SQLiteDBUtil.getInstance(ShakeActivity.this).delRequestCache(requestYP);
                    //存储用户当前的YP
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putString("USER_LOGIN_YP",String.valueOf(responseShakeOver.getCurrentYP()));
                    editor.commit();
					// The bonus title is shown when it is non-empty; otherwise the hint message is
					// shown.
					if (!responseShakeOver.getBonusTitleText().equals("")) {
						winPrizeDialog.setMessage(responseShakeOver.getBonusTitleText());
					} else {
						winPrizeDialog.setMessage(responseShakeOver.getHintMessageText());
					}
					winPrizeDialog.show();
					winPrizeDialog.getLinearLayout().setVisibility(View.GONE);
					winPrizeDialog.getButton().setVisibility(View.VISIBLE);
				} else {
					winPrizeDialog.setMessage("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
					winPrizeDialog.show();
	                winPrizeDialog.getNorbemexImageView().setVisibility(View.GONE);
					winPrizeDialog.getLinearLayout().setVisibility(View.GONE);
					winPrizeDialog.getButton().setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Message 0 is the only message handled: it cancels a running query and starts a new
	 * WinPrizeQueryTask.
	 */
	private class WinPrizeQueryHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					if (queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING) {
						queryTask.cancel(true);
					}
					queryTask = new WinPrizeQueryTask();
					queryTask.execute();
					break;
				}
				default:
					break;
			}
		}
	}
	
	/**
	 * Runs on the Timer's own thread, so it only posts a message and leaves starting the task to
	 * the handler.
	 */
	private class WinPrizeQueryTimerTask extends TimerTask {

		@Override
		public void run() {
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		}
	}
	
	private class WinPrizeQueryTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			// Both flags are reset at the start of every query so results from the previous run do
			// not carry over.
			bCacheFile = false;
			bDownloadResult = false;
			
			// If the request is not cached, the server is asked, with one redirect retry, and its
			// CSVs are downloaded; otherwise the cached paths are tried first.
			if (!SQLiteDBUtil.getInstance(ShakeActivity.this).requestAlreadyCache(request, false, true)) {
				String sResponse = "";
				String sServiceUrl = NetworkUtil.getServiceUrl(ShakeActivity.this, request.getTransCode(), request.getAction());
				if (!sServiceUrl.equals("")) {
					sResponse = NetworkUtil.getPostResponse(ShakeActivity.this, sServiceUrl, request.toXMLString(ShakeActivity.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(ShakeActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(ShakeActivity.this, sServiceUrl, request.toXMLString(ShakeActivity.this));
					}
				}
				if (isCancelled()) { return false; }
				response = XMLHandlerUtil.getUIShowResponse(sResponse);
				if (response != null && !response.getGeneralCsv().equals("")) {
					bDownloadResult = downloadCsvFile();
				}
				
			} else {
				if (isCancelled()) { return false; }
				
				sGeneralPath = SQLiteDBUtil.getInstance(ShakeActivity.this).getGeneralPath(request);
				sTemplateAttrPath = SQLiteDBUtil.getInstance(ShakeActivity.this).getTemplateAttrPath(request);
				sTemplateDataPath = SQLiteDBUtil.getInstance(ShakeActivity.this).getTemplateDataPath(request);
				
				// The cache is used only when the general file, the attribute file and every
				// pipe-separated data file exist and the data path is non-empty.
				if (NorbemexFileUtil.fileIsExists(sGeneralPath) &&
					NorbemexFileUtil.fileIsExists(sTemplateAttrPath) && 
					!sTemplateDataPath.equals("") &&
					NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|"))) {
					bDownloadResult = true;
					bCacheFile = true;
				} else {
					// Any missing file drops the whole cache entry, and the query is fetched again
					// like an uncached request.
					SQLiteDBUtil.getInstance(ShakeActivity.this).delRequestCache(request);
					String sResponse = "";
					String sServiceUrl = NetworkUtil.getServiceUrl(ShakeActivity.this, request.getTransCode(), request.getAction());
					if (!sServiceUrl.equals("")) {
						sResponse = NetworkUtil.getPostResponse(ShakeActivity.this, sServiceUrl, request.toXMLString(ShakeActivity.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(ShakeActivity.this, request.getTransCode(), request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(ShakeActivity.this, sServiceUrl, request.toXMLString(ShakeActivity.this));
						}
					}
					if (isCancelled()) { return false; }
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					if (response != null && !response.getGeneralCsv().equals("")) {
						bDownloadResult = downloadCsvFile();
					}
				}
			}
			
			if (isCancelled()) { return false; }
			
			// Only the general CSV and the first data file are parsed; they are read here, off the
			// main thread, and applied to the views in onPostExecute.
			if (bDownloadResult) {
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				if (sTemplateDataPath.split("\\|").length > 0) {
					prizeDataList = NorbemexFileUtil.readPrizeDataCsvInfo(sTemplateDataPath.split("\\|")[0]);
				}
			}
			
			return bDownloadResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread; the duration is registered before the prize text is shown,
			// and nothing changes when downloading failed.
			if (!isCancelled() && result) {
				loadGeneralInfo();
				loadPrizeDataInfo();
			}
		}
		
	}
}
