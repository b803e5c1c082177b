/*
 * Shows the signed-in user's account screen with two lists: a profile and coin or diamond summary
 * built from shared preferences, and an equity list built from CSV files that are either cached or
 * downloaded. On creation it draws the cached state at once and then starts two background tasks.
 * LoadUserAccountInfoTask fetches account and user info, saves them to preferences and redraws the
 * summary. QueryEquityTypeTask reuses or refreshes the cached ui_show CSV files and redraws the
 * equity list. The tasks pass their results back through shared fields such as response, the three
 * CSV paths, generalList and equityTypeList, which the UI-thread loaders then read. The refresh
 * button, and OK results from launched screens, cancel any running tasks and restart both loads
 * after the request cache is dropped.
 */
package com.norbemex.wisdom.teaching.campaign.account;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.info.EquityTypeCsvInfo;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.request.UserAccountInfoGetRequest;
import com.norbemex.wisdom.teaching.message.request.UserInfoGetRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.message.response.UserAccountInfoGetResponse;
import com.norbemex.wisdom.teaching.message.response.UserInfoGetResponse;
import com.norbemex.wisdom.teaching.tool.common.CommonWebViewActivity;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexListView;
import com.norbemex.wisdom.teaching.widget.NorbemexListView.OnItemClickListener;
import com.norbemex.wisdom.teaching.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * One onClick switch serves the back and refresh buttons and the four navigation rows. Each list
 * is rebuilt in place from preferences or parsed CSV data and redrawn by calling
 * notifyDataSetChanged on its adapter.
 */
public class AccountActivity extends Activity implements OnClickListener
{
	/**
	 * Private preferences that hold the USER_LOGIN_* values. LoadUserAccountInfoTask and
	 * ImageDownLoadTask write them, and loadUserInfo reads them back, so the summary always shows
	 * whatever was committed last.
	 */
	private SharedPreferences setting;
	
	private ImageButton btnBack;
	private ImageButton btnRefresh;
	
	/**
	 * Profile rows; each row map uses the keys icon, an optional icon_path flag, and text, and the
	 * adapter renders from those keys.
	 */
	private NorbemexListView lvUser;
	private NorbemexListViewAdapter adapterUser;
	private ArrayList<HashMap<String, Object>> userItemList;
	
	private LinearLayout lyExchangeZone;
	private LinearLayout lyDiaVipZone;
	private LinearLayout lyExchangeHistory;
	private LinearLayout lyAccountHistory;
	private LinearLayout accountExplain;
	
	private TextView txtEquity;
	/**
	 * The equity list and its header text are shown together and hidden together, depending on
	 * whether equityTypeList has rows.
	 */
	private NorbemexListView lvEquity;
	private NorbemexListViewAdapter adapterEquity;
	private ArrayList<HashMap<String, Object>> equityItemList;

	/**
	 * Loading animation on the refresh button; it is set in QueryEquityTypeTask.onPreExecute and
	 * stopped and cleared in its onPostExecute.
	 */
	private AnimationDrawable adLoading;

	private UserInfoGetResponse responseUser;
	
	private UserAccountInfoGetResponse responseAccount;
	
	/**
	 * Fixed ui_show request; it is the key for the cached CSV record in the database and also the
	 * body posted to the service.
	 */
	private UIShowRequest request;
	/**
	 * Last parsed ui_show reply; downloadCsvFile reads the CSV URLs from it, so it must be set
	 * before that call.
	 */
	private UIShowResponse response;
	
	private LoadUserAccountInfoTask loadTask;
	
	private QueryEquityTypeTask queryTask;
	
	private ImageDownLoadTask downloadTask;

	/**
	 * True once the cache duration has been registered for the current CSV set.
	 * QueryEquityTypeTask resets it at the start of each run and sets it when it reuses a valid
	 * cache, which stops loadGeneralInfo from registering the duration again.
	 */
	private boolean bCacheFile;
	/**
	 * Cache file paths; sTemplateDataPath holds one or more template-data paths joined by a single
	 * '|', and is empty when there are none.
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	
	/**
	 * Outcome of the current query run: true when the CSV files are available, either freshly
	 * downloaded or reused from cache.
	 */
	private boolean bDownloadResult;
	
	private ArrayList<GeneralCsvInfo> generalList;
	/**
	 * Cache lifetime in seconds, handed to cacheRequestTemp.
	 */
	private int nCacheDuration;
	
	/**
	 * Rows parsed from the first template-data file only; later files in sTemplateDataPath are not
	 * read into it.
	 */
	private ArrayList<EquityTypeCsvInfo> equityTypeList;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Registered before super.onCreate; both finish and onDestroy remove the registration
		// again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_activity);
		
		this.setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), Activity.MODE_PRIVATE);
		
	    // The command and action set here also select the service URL in QueryEquityTypeTask,
	    // through getTransCode and getAction.
	    this.request = new UIShowRequest();
		this.request.setCommand("ui_show");
		this.request.setAction("ecard_show_my_product_list");
		
		this.btnBack = (ImageButton)findViewById(R.id.btnBack);
		this.btnBack.setOnClickListener(this);
		
		this.btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
		this.btnRefresh.setOnClickListener(this);
		
		this.lvUser = (NorbemexListView)findViewById(R.id.lvUser);
		this.lvUser.setOnItemClickListener(new UserAccountOnItemClickListener());
		this.userItemList = new ArrayList<HashMap<String,Object>>();
		this.adapterUser = new NorbemexListViewAdapter(this, this.lvUser, this.userItemList);
		this.lvUser.setAdapter(this.adapterUser);
		
		this.lyExchangeZone = (LinearLayout)findViewById(R.id.lyExchangeZone);
		this.lyExchangeZone.setOnClickListener(this);
		
		this.lyDiaVipZone = (LinearLayout)findViewById(R.id.lyDiaVipZone);
		this.lyDiaVipZone.setOnClickListener(this);
		
		this.lyExchangeHistory = (LinearLayout)findViewById(R.id.lyExchangeHistory);
		this.lyExchangeHistory.setOnClickListener(this);
		
		this.lyAccountHistory = (LinearLayout)findViewById(R.id.lyAccountHistory);
		this.lyAccountHistory.setOnClickListener(this);
		
		this.accountExplain = (LinearLayout)findViewById(R.id.accountExplain);
		this.accountExplain.setOnClickListener(this);
		
		this.txtEquity = (TextView)findViewById(R.id.txtEquity);
		this.lvEquity = (NorbemexListView)findViewById(R.id.lvEquity);
		this.lvEquity.setOnItemClickListener(new EquityTypeOnItemClickListener());
		this.equityItemList = new ArrayList<HashMap<String,Object>>();
		this.adapterEquity = new NorbemexListViewAdapter(this, this.lvEquity, this.equityItemList);
		this.lvEquity.setAdapter(this.adapterEquity);
		
		// Runs last, because it fills both lists and needs every view and adapter above to exist.
		showCacheContent();
	}
	
	// 显示缓存内容
	private void showCacheContent()
	{
		// 显示用户信息
		loadUserInfo();
		
		// 执行远程加载个人资产内容
		this.loadTask = new LoadUserAccountInfoTask();
		// Started before the cache check, so the network fetch overlaps the reading of local
		// files; its onPostExecute redraws the summary when it finishes.
		this.loadTask.execute();
		
		// 加载缓存文件
		if (SQLiteDBUtil.getInstance(this).requestAlreadyCache(this.request, false, false))
		{
			// The cache is shown only when the general file, the attribute file and every listed
			// template-data file still exist; if any file is missing nothing is drawn here, and
			// the query task handles the refresh.
			this.sGeneralPath = SQLiteDBUtil.getInstance(this).getGeneralPath(this.request);
			this.sTemplateAttrPath = SQLiteDBUtil.getInstance(this).getTemplateAttrPath(this.request);
			this.sTemplateDataPath = SQLiteDBUtil.getInstance(this).getTemplateDataPath(this.request);
			if (NorbemexFileUtil.fileIsExists(this.sGeneralPath) && 
				NorbemexFileUtil.fileIsExists(this.sTemplateAttrPath) && 
				!this.sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(this.sTemplateDataPath.split("\\|")))
			{
				// 读取general.csv
				this.generalList = NorbemexFileUtil.readGeneraCsv(this.sGeneralPath);
				
				// 读取template_data.csv
				if (this.sTemplateDataPath.split("\\|").length > 0)
					this.equityTypeList = 
						NorbemexFileUtil.readEquityTypeCsvInfo(this.sTemplateDataPath.split("\\|")[0]);
				
				// General info is loaded first so the cache duration is registered before the
				// equity rows are drawn. Because bCacheFile has not been set yet at this point,
				// the registration happens here.
				loadGeneralInfo();
				loadEquityTypeInfo();
			}
		}
		
		// 执行远程加载林立项目内容
		this.queryTask = new QueryEquityTypeTask();
		// Started after the cached view is drawn; when it finishes it may overwrite the same
		// fields with fresh data and redraw the list.
		this.queryTask.execute();
	}
	
	// 加载用户信息
	private void loadUserInfo()
	{
		// 加载用户列表
		this.userItemList.clear();
		// The diamond VIP zone is made visible only when the stored YP type is exactly Y.
		if ("Y".equals(this.setting.getString("USER_LOGIN_YP_TYPE", "")))
		{
			this.lyDiaVipZone.setVisibility(View.VISIBLE);
		}
		
		// First row: the head icon is a stored file path, marked by icon_path, when
		// ImageDownLoadTask has saved one; otherwise it is the bundled default drawable.
		HashMap<String, Object> hmItem = new HashMap<String, Object>();
		String sHeadIconPath = 
			this.setting.getString("USER_LOGIN_HEAD_ICON", "");
		if (!sHeadIconPath.equals(""))
		{
			hmItem.put("icon", sHeadIconPath);
			hmItem.put("icon_path", true);
		}
		else
		{
			hmItem.put("icon", R.drawable.default_head_icon);
		}
		String sName = this.setting.getString("USER_LOGIN_NAME", "");
		hmItem.put("text", sName);
		this.userItemList.add(hmItem);
		hmItem = new HashMap<String, Object>();
		hmItem.put("icon", R.drawable.account_activity_gold_coin);
		// The text contains HTML font tags, red for the total and green for the usable amount, and
		// shows empty values when these preferences were never written.
		hmItem.put("text", "金币总数：<font color=red>" + this.setting.getString("USER_LOGIN_YP", "") + "</font> 可使用数：<font color=green>" + this.setting.getString("USER_LOGIN_VALID_YP", "") + "</font>");
		this.userItemList.add(hmItem);
		
		hmItem = new HashMap<String, Object>();
		hmItem.put("icon", R.drawable.account_activity_dia_icon);
		// The diamond row is always built, but it is added below only for YP type Y, so other
		// users see two rows.
		hmItem.put("text", "钻石总数：<font color=red>" + this.setting.getString("USER_LOGIN_DIA", "") + "</font> 可使用数：<font color=green>" + this.setting.getString("USER_LOGIN_DIA_VALID_YP", "") + "</font>");
		// 钻石VIP用户显示钻石信息
		if ("Y".equals(this.setting.getString("USER_LOGIN_YP_TYPE", "")))
		{
			this.userItemList.add(hmItem);
		}
		
		// The adapter holds this same list instance, so clearing it, refilling it and notifying
		// the adapter is enough to redraw.
		this.adapterUser.notifyDataSetChanged();
	}

	// 下载CSV文件
	private boolean downloadCsvFile()
	{
		// One random UUID names the whole set, so the general, attribute and data files of one
		// download share a suffix. Example: with uid u and two data URLs, the data files are
		// template_data_u1.csv and template_data_u2.csv, and sTemplateDataPath becomes their two
		// full paths joined by one '|'.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		this.sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		this.sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		this.sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[this.response.getTemplateDataCsvList().size()];
		for (int nIndex = 0; nIndex < this.response.getTemplateDataCsvList().size(); nIndex++)
		{
			sTemplateDataFileNames[nIndex] = "template_data_" + sUID + (nIndex + 1) + ".csv";
			this.sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[nIndex];
			if (nIndex < this.response.getTemplateDataCsvList().size() - 1)
				this.sTemplateDataPath += "|";
		}
		// Each file is saved into the ui-show cache folder. The results are only collected here,
		// and the path fields are set before any download runs, so they hold paths even for files
		// that failed.
		boolean bGeneralResult = NetworkUtil.downloadFile(this, this.response.getGeneralCsv(), 
			ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);	
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, this.response.getTemplateAttrCsv(), 
			ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		boolean bTemplateDataResult = true; 
		// Stops at the first data file that fails, so the later data files are not attempted.
		for (int nIndex = 0; nIndex < this.response.getTemplateDataCsvList().size(); nIndex++)
		{
			if (!NetworkUtil.downloadFile(this, this.response.getTemplateDataCsvList().get(nIndex), 
				ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[nIndex]))
			{
				bTemplateDataResult = false;
				break;
			}
		}
		// The record is stored with the new paths whatever the download results were;
		// loadGeneralInfo later gives it a duration through cacheRequestTemp.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, this.request, 
			this.sGeneralPath, this.sTemplateAttrPath, this.sTemplateDataPath, DateTimeUtil.getNowTime(), 0);
		// True only when the general file, the attribute file and every data file downloaded.
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
	}
	
	// 加载general.csv内容
	private void loadGeneralInfo()
	{
		// Default lifetime is fourteen days in seconds: 60*60*24*14 = 1209600.
		this.nCacheDuration = 60 * 60 * 24 * 14; 
		String sCacheDuration = "";
		String sDurationUnit = "";
		// Scans every row; if a key appears more than once, the last value wins.
		for (int nIndex = 0; nIndex < this.generalList.size(); nIndex++)
		{
			GeneralCsvInfo info = this.generalList.get(nIndex);
			if (info.getKey().equals("缓存时长"))
				sCacheDuration = info.getValue();
			if (info.getKey().equals("时长单位"))
				sDurationUnit = info.getValue();
		}
		// Registered only when the general file names a duration and this CSV set has not been
		// registered yet.
		if (!sCacheDuration.equals("") && !this.bCacheFile)
		{
			// Example: a duration of 3 with unit 天 gives 3*24*60*60 = 259200 seconds; with any
			// other unit the parsed number is kept as it is. A non-numeric value makes
			// Integer.parseInt throw NumberFormatException here.
			this.nCacheDuration = Integer.parseInt(sCacheDuration); 
			if (sDurationUnit.equals("天")) 
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			this.bCacheFile = true;
			SQLiteDBUtil.getInstance(this).cacheRequestTemp(this.request, this.nCacheDuration);
		}
	}

	// 加载template_data.csv内容
	private void loadEquityTypeInfo()
	{
		// Rebuilt from equityTypeList on each call; every row gets the icon, the title and an
		// arrow.
		this.equityItemList.clear();
		if (this.equityTypeList.size() > 0)
		{
			this.txtEquity.setVisibility(View.VISIBLE);
			this.lvEquity.setVisibility(View.VISIBLE);
			for (int nIndex = 0; nIndex < this.equityTypeList.size(); nIndex++)
			{
				EquityTypeCsvInfo info = this.equityTypeList.get(nIndex);
				
				HashMap<String, Object> hmItem = new HashMap<String, Object>();
				hmItem.put("icon", info.getIcon());
				hmItem.put("text", info.getTitle());
				// The remaining-card count appears as a badge unless it is the exact string 0.
				if (!info.getCardLeft().equals("0"))
					hmItem.put("number_tip", info.getCardLeft());
				hmItem.put("arrow", true);
				this.equityItemList.add(hmItem);
			}
		}
		else
		{
			// With no rows, both the header and the list are removed from the layout.
			this.txtEquity.setVisibility(View.GONE);
			this.lvEquity.setVisibility(View.GONE);
		}
		this.adapterEquity.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnRefresh:
				
				// Running tasks are cancelled first; each onPostExecute checks isCancelled, so the
				// old tasks cannot overwrite the new results.
				if (this.downloadTask != null && 
					this.downloadTask.getStatus() == Status.RUNNING) 
				{
					this.downloadTask.cancel(true);
				}
				if (this.loadTask != null && 
					this.loadTask.getStatus() == Status.RUNNING) 
				{
					this.loadTask.cancel(true);
				}
				this.loadTask = new LoadUserAccountInfoTask();
				this.loadTask.execute();
				// The cache entry is removed before the new query task starts, so that task's
				// cache lookup runs against the emptied record.
				SQLiteDBUtil.getInstance(this).delRequestCache(this.request);
				if (this.queryTask != null && 
					this.queryTask.getStatus() == Status.RUNNING) 
				{
					this.queryTask.cancel(true);
				}
				this.queryTask = new QueryEquityTypeTask();
				this.queryTask.execute();
				break;
				
			case R.id.lyExchangeZone:
				
				// Request code 0; an OK return rebuilds the summary and refreshes in
				// onActivityResult. The general exchange zone passes an empty YP_TYPE, while the
				// diamond zone below passes the stored YP type.
				Intent exchange = new Intent(this, ExchangeZone.class);
				
				// 接收兑换商品分类
				exchange.putExtra("YP_TYPE", "");
				startActivityForResult(exchange, 0);
				
				break;
				
			case R.id.lyDiaVipZone:
				
				Intent diaVipZone = new Intent(this, ExchangeZone.class);
				
				// 接收兑换商品分类
				diaVipZone.putExtra("YP_TYPE", this.setting.getString("USER_LOGIN_YP_TYPE", ""));
				startActivityForResult(diaVipZone, 0);
				
				break;
				
			case R.id.lyExchangeHistory:
				
				// Started without a result code, so returning from this screen or the account
				// history screen reloads nothing.
				Intent history = new Intent(this, ExchangeHistory.class);
				startActivity(history);
				break;
				
			case R.id.lyAccountHistory:
				Intent account = new Intent(this, AccountHistory.class);
				startActivity(account);
				break;
				
			case R.id.accountExplain:
				// Opens the shared web view with a fixed title and a fixed page address.
				Intent explain = new Intent(this, CommonWebViewActivity.class);
				explain.putExtra("title", "积分规则说明");
				explain.putExtra("weburl", "http://203.0.113.10/WCUCenterCord/html_page/yp_collect_rule/index.html");
				startActivity(explain);
				break;
		}
	}	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Codes 0 and 2 rebuild a two-row summary and then refresh, while code 1, from
    	// MyEquityList, only refreshes. Any other code, or any result other than OK, changes
    	// nothing.
    	if (requestCode == 0)
		{
    		if (resultCode == Activity.RESULT_OK)
    		{
    			// 重新加载用户信息
    			this.userItemList.clear();
    			// This summary differs from loadUserInfo. The name row reads name(account), for
    			// example A(a1), or the account alone when the name is empty. The single balance
    			// row shows USER_LOGIN_YP, with the diamond icon for type Y and the coin icon
    			// otherwise.
    			HashMap<String, Object> hmItem = new HashMap<String, Object>();
    			String sHeadIconPath = 
    				this.setting.getString("USER_LOGIN_HEAD_ICON", "");
    			if (!sHeadIconPath.equals(""))
    			{
    				hmItem.put("icon", sHeadIconPath);
    				hmItem.put("icon_path", true);
    			}
    			else
    			{
    				hmItem.put("icon", R.drawable.default_head_icon);
    			}
    			String sName = this.setting.getString("USER_LOGIN_NAME", "");
    			String sAccount = this.setting.getString("USER_LOGIN_ACCOUNT", "");
    			if (!sName.equals(""))
        			hmItem.put("text", sName + "(" + sAccount + ")");
    			else
        			hmItem.put("text", sAccount);
    			this.userItemList.add(hmItem);
    			hmItem = new HashMap<String, Object>();
    			if("Y".equals(this.setting.getString("USER_LOGIN_YP_TYPE", "")))
    			{
    				hmItem.put("icon", R.drawable.account_activity_dia_icon);
        			hmItem.put("text", "您的钻石数为：" + "<font color=red>" + this.setting.getString("USER_LOGIN_YP", "") +"</font>");
    			}
    			else
    			{
    				hmItem.put("icon", R.drawable.account_activity_gold_coin);
        			hmItem.put("text", "您的金币数为：" + "<font color=red>" + this.setting.getString("USER_LOGIN_YP", "") +"</font>");
    			}
    			this.userItemList.add(hmItem);
    			// The refresh click that follows restarts both tasks; when the account task
    			// finishes, loadUserInfo replaces these rows with its own layout.
    			this.adapterUser.notifyDataSetChanged();
    			
    			// 执行远程加载林立项目内容
    			this.btnRefresh.performClick();
    		}
		}
    	else if (requestCode == 1)
    	{
    		// A return from MyEquityList with OK reloads everything through the refresh handler.
    		if (resultCode == Activity.RESULT_OK)
    		{
    			// 重新加载数据
            	this.btnRefresh.performClick();
    		}
    	}
    	else if(requestCode == 2)
    	{
    		// Same rebuild-and-refresh sequence as request code 0.
    		if (resultCode == Activity.RESULT_OK)
    		{
    			// 重新加载用户信息
    			this.userItemList.clear();
    			HashMap<String, Object> hmItem = new HashMap<String, Object>();
    			String sHeadIconPath = 
    				this.setting.getString("USER_LOGIN_HEAD_ICON", "");
    			if (!sHeadIconPath.equals(""))
    			{
    				hmItem.put("icon", sHeadIconPath);
    				hmItem.put("icon_path", true);
    			}
    			else
    			{
    				hmItem.put("icon", R.drawable.default_head_icon);
    			}
    			String sName = this.setting.getString("USER_LOGIN_NAME", "");
    			String sAccount = this.setting.getString("USER_LOGIN_ACCOUNT", "");
    			if (!sName.equals(""))
        			hmItem.put("text", sName + "(" + sAccount + ")");
    			else
        			hmItem.put("text", sAccount);
    			this.userItemList.add(hmItem);
    			hmItem = new HashMap<String, Object>();
    			if("Y".equals(this.setting.getString("USER_LOGIN_YP_TYPE", "")))
    			{
    				hmItem.put("icon", R.drawable.account_activity_dia_icon);
        			hmItem.put("text", "您的钻石数为：" + "<font color=red>" + this.setting.getString("USER_LOGIN_YP", "") +"</font>");
    			}
    			else
    			{
    				hmItem.put("icon", R.drawable.account_activity_gold_coin);
        			hmItem.put("text", "您的金币数为：" + "<font color=red>" + this.setting.getString("USER_LOGIN_YP", "") +"</font>");
    			}
    			this.userItemList.add(hmItem);
    			this.adapterUser.notifyDataSetChanged();
    			
    			// 执行远程加载林立项目内容
    			this.btnRefresh.performClick();
    		}
    	}
        // The base class is called last, after this screen has handled the result.
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
    public void onBackPressed()
    {
    	// Calls finish directly, which also unregisters this activity from ActivityUtil.
    	finish();
    }
	
	@Override
	protected void onDestroy() 
	{
		// Each task still running is cancelled, so no task delivers results after the screen is
		// gone.
		if (this.downloadTask != null && 
			this.downloadTask.getStatus() == Status.RUNNING) 
		{
			this.downloadTask.cancel(true);
		}
		if (this.loadTask != null && 
			this.loadTask.getStatus() == Status.RUNNING) 
		{
			this.loadTask.cancel(true);
		}
		if (this.queryTask != null && 
			this.queryTask.getStatus() == Status.RUNNING) 
		{
			this.queryTask.cancel(true);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	@Override
    public void finish()
    {
    	// Unregisters here as well as in onDestroy, so both exit paths reach delActivity.
    	ActivityUtil.getInstance().delActivity(this);
        super.finish();
    }
	
	// 1.加载个人资产信息
	private class LoadUserAccountInfoTask 
		extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected Object doInBackground(Object... params) 
		{
			// Two posts run one after the other on the background thread: account balances first,
			// then the user profile. Each follows a redirect once: if the parsed base reply
			// carries a redirect URL, that URL is saved for the trans code and the same request is
			// posted again.
			UserAccountInfoGetRequest accountRequest = new UserAccountInfoGetRequest();
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(AccountActivity.this, 
				accountRequest.getTransCode(), "");
			// With no service URL configured, nothing is posted for this request.
			if (!sServiceUrl.equals(""))
			{
				sResponse = NetworkUtil.getPostResponse(AccountActivity.this, sServiceUrl, 
					accountRequest.toXMLString(AccountActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
				{
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(AccountActivity.this, 
						accountRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(AccountActivity.this, sServiceUrl, 
						accountRequest.toXMLString(AccountActivity.this));
				}
			}
			// Written on the background thread and read in onPostExecute on the UI thread.
			AccountActivity.this.responseAccount = 
				XMLHandlerUtil.getUserAccountInfoGetResponse(sResponse);

	        UserInfoGetRequest userRequest = new UserInfoGetRequest();
			sServiceUrl = NetworkUtil.getServiceUrl(AccountActivity.this, 
				userRequest.getTransCode(), "");
			if (!sServiceUrl.equals(""))
			{
				sResponse = NetworkUtil.getPostResponse(AccountActivity.this, sServiceUrl, 
					userRequest.toXMLString(AccountActivity.this));
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
				{
					sServiceUrl = baseRresponse.getRedirectUrl();
					NetworkUtil.setServiceUrl(AccountActivity.this, 
						userRequest.getTransCode(), "", sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(AccountActivity.this, sServiceUrl, 
						userRequest.toXMLString(AccountActivity.this));
				}
			}
			AccountActivity.this.responseUser = 
				XMLHandlerUtil.getUserInfoGetResponse(sResponse);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			if (!isCancelled())	
			{
				// All writes go into one editor and are committed together, before loadUserInfo
				// reads them back.
				SharedPreferences.Editor editor = setting.edit();
				if (AccountActivity.this.responseAccount != null)
				{
					// Balances and YP type are saved only when the error code is empty; a pop
					// message, if any, is shown as a toast either way.
					if (AccountActivity.this.responseAccount.getErrorCode().equals(""))
					{
						editor.putString("USER_LOGIN_YP", 
								String.valueOf(AccountActivity.this.responseAccount.getCurrentYP()));
						editor.putString("USER_LOGIN_VALID_YP", 
								String.valueOf(AccountActivity.this.responseAccount.getCurrentValidYP()));
						editor.putString("USER_LOGIN_DIA", 
								String.valueOf(AccountActivity.this.responseAccount.getCurrentDiamond()));
						editor.putString("USER_LOGIN_DIA_VALID_YP", 
								String.valueOf(AccountActivity.this.responseAccount.getCurrentDiaValidYP()));
						editor.putString("USER_LOGIN_YP_TYPE", 
								String.valueOf(AccountActivity.this.responseAccount.getYp_type()));
						Tools.printLog("YP:" + String.valueOf(AccountActivity.this.responseAccount.getCurrentYP()) + 
								" 可用YP:" + String.valueOf(AccountActivity.this.responseAccount.getCurrentValidYP()) + 
								" DIA:" + String.valueOf(AccountActivity.this.responseAccount.getCurrentDiamond()) + 
								" 可用DIA" + String.valueOf(AccountActivity.this.responseAccount.getCurrentDiaValidYP()) + 
								" YP_type" + String.valueOf(AccountActivity.this.responseAccount.getYp_type()));
					}
					if (!AccountActivity.this.responseAccount.getPopMsg().equals(""))
					{
						Toast.makeText(AccountActivity.this, 
							AccountActivity.this.responseAccount.getPopMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				if (AccountActivity.this.responseUser != null)
				{
					// 显示错误消息
					if (!AccountActivity.this.responseUser.getPopMsg().equals(""))
					{
						Toast.makeText(AccountActivity.this, 
							AccountActivity.this.responseUser.getPopMsg(), Toast.LENGTH_SHORT).show();
					}
					
					// 下载用户头像
					if (!AccountActivity.this.responseUser.getUserHeadIconUrl().equals(""))
					{
						// Any earlier head-icon download still running is cancelled, so the task
						// for the newest URL is the one left to write USER_LOGIN_HEAD_ICON.
						if (AccountActivity.this.downloadTask != null && 
							AccountActivity.this.downloadTask.
								getStatus() == Status.RUNNING) 
						{
							AccountActivity.this.downloadTask.cancel(true);
						}
						AccountActivity.this.downloadTask = new ImageDownLoadTask();
						AccountActivity.this.downloadTask.execute(
							new String[] 
							{
								AccountActivity.this.responseUser.getUserHeadIconUrl()
							});
					}
					
					// Profile fields are stored only when a user name came back, and
					// USER_INFO_HAS_GET records that this happened.
					if (!AccountActivity.this.responseUser.getUserName().equals(""))
					{
						editor.putString("USER_LOGIN_NAME", 
								AccountActivity.this.responseUser.getUserName());
						editor.putString("USER_LOGIN_ACCOUNT_UID", 
								AccountActivity.this.responseUser.getUserAccountUid());
						editor.putString("USER_LOGIN_NAME", 
								AccountActivity.this.responseUser.getUserName());
						editor.putString("USER_LOGIN_HEAD_RAW_URL", 
								AccountActivity.this.responseUser.getUserHeadRawUrl());
						editor.putString("USER_LOGIN_HEAD_ICON_URL", 
								AccountActivity.this.responseUser.getUserHeadIconUrl());
						editor.putString("USER_LOGIN_SCHOOL_ID", 
								AccountActivity.this.responseUser.getSchoolId());
						editor.putString("USER_LOGIN_SCHOOL_NAME", 
								AccountActivity.this.responseUser.getSchoolName());
						editor.putString("USER_LOGIN_DEPT_ID", 
								AccountActivity.this.responseUser.getDeptId());
						editor.putString("USER_LOGIN_DEPT_NAME", 
								AccountActivity.this.responseUser.getDeptName());
						editor.putBoolean("USER_INFO_HAS_GET", true);
					}
				}
				editor.commit();
				
				// The summary is redrawn when balances were saved or when any user reply was
				// parsed.
				if ((AccountActivity.this.responseAccount != null && 
						AccountActivity.this.responseAccount.getErrorCode().equals("")) ||
					AccountActivity.this.responseUser != null)
					loadUserInfo();
			}
		}
	}
	
	
	
	// 2.查询项目列表
	private class QueryEquityTypeTask 
		extends AsyncTask<Object, Object, Boolean>
	{
		@Override
		protected void onPreExecute() 
		{
			// Swaps the refresh icon for the loading animation and disables the button for taps
			// until onPostExecute restores it.
			if (!isCancelled())
			{
				AccountActivity.this.btnRefresh.setEnabled(false);
				AccountActivity.this.btnRefresh.setBackgroundDrawable(
					AccountActivity.this.getResources().getDrawable(R.anim.small_load_anim));
				AccountActivity.this.btnRefresh.setImageDrawable(null);
				// The background is cast to AnimationDrawable, so R.anim.small_load_anim must be
				// an animation list, or the cast throws.
				AccountActivity.this.adLoading = (AnimationDrawable)
					AccountActivity.this.btnRefresh.getBackground();
				AccountActivity.this.adLoading.start();
			}
		}
		
		@Override
		protected Boolean doInBackground(Object... params) 
		{
			// Both flags are reset at the start of each run, so a run that finds no files, or is
			// cancelled, reports false.
			AccountActivity.this.bCacheFile = false;
			AccountActivity.this.bDownloadResult = false;
			
			// 执行下载配置文件
			if (!SQLiteDBUtil.getInstance(AccountActivity.this).
				requestAlreadyCache(AccountActivity.this.request, false, true))
			{
				// 向服务平台发送请求
				String sResponse = "";
				// With no cache record, the ui_show request is posted, following a redirect once,
				// and the service URL is keyed by both trans code and action.
				String sServiceUrl = NetworkUtil.getServiceUrl(AccountActivity.this, 
					AccountActivity.this.request.getTransCode(), 
					AccountActivity.this.request.getAction());
				if (!sServiceUrl.equals(""))
				{
					sResponse = NetworkUtil.getPostResponse(AccountActivity.this, sServiceUrl, 
						AccountActivity.this.request.toXMLString(AccountActivity.this));
					BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
					if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
					{
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(AccountActivity.this, 
							AccountActivity.this.request.getTransCode(), 
							AccountActivity.this.request.getAction(), sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(AccountActivity.this, sServiceUrl, 
							AccountActivity.this.request.toXMLString(AccountActivity.this));
					}
				}
				// Checked after the network calls, so a cancelled run skips parsing and
				// downloading.
				if (isCancelled())
					return false;

				// 转化内部响应对象
				AccountActivity.this.response = XMLHandlerUtil.getUIShowResponse(sResponse);
				
				// 若存在CSV文件地址
				if (AccountActivity.this.response != null && 
					!AccountActivity.this.response.getGeneralCsv().equals(""))
				{
					// 执行下载CSV文件
					AccountActivity.this.bDownloadResult = 
						downloadCsvFile();
				}
			}
			else
			{
				if (isCancelled())
					return false;
				
				// 读取缓存文件路径
				AccountActivity.this.sGeneralPath = 
					SQLiteDBUtil.getInstance(AccountActivity.this).
					getGeneralPath(AccountActivity.this.request);
				AccountActivity.this.sTemplateAttrPath = 
					SQLiteDBUtil.getInstance(AccountActivity.this).
					getTemplateAttrPath(AccountActivity.this.request);
				AccountActivity.this.sTemplateDataPath = 
					SQLiteDBUtil.getInstance(AccountActivity.this).
					getTemplateDataPath(AccountActivity.this.request);
				// The cached record is reused only when all its files still exist; bCacheFile is
				// then set, so loadGeneralInfo does not register the duration again.
				if (NorbemexFileUtil.fileIsExists(AccountActivity.this.sGeneralPath) && 
					NorbemexFileUtil.fileIsExists(AccountActivity.this.sTemplateAttrPath) && 
					!AccountActivity.this.sTemplateDataPath.equals("") && 
					NorbemexFileUtil.fileListIsExists(AccountActivity.this.sTemplateDataPath.split("\\|")))
				{
					AccountActivity.this.bDownloadResult = true;
					AccountActivity.this.bCacheFile = true;
				}
				else
				{
					// 重新发起请求
					SQLiteDBUtil.getInstance(AccountActivity.this).
						delRequestCache(AccountActivity.this.request);

					// 向服务平台发送请求
					String sResponse = "";
					// Stale record: the entry has just been deleted and the request is sent again,
					// exactly as in the uncached branch.
					String sServiceUrl = NetworkUtil.getServiceUrl(AccountActivity.this, 
						AccountActivity.this.request.getTransCode(), 
						AccountActivity.this.request.getAction());
					if (!sServiceUrl.equals(""))
					{
						sResponse = NetworkUtil.getPostResponse(AccountActivity.this, sServiceUrl, 
							AccountActivity.this.request.toXMLString(AccountActivity.this));
						BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
						if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals(""))
						{
							sServiceUrl = baseRresponse.getRedirectUrl();
							NetworkUtil.setServiceUrl(AccountActivity.this, 
								AccountActivity.this.request.getTransCode(), 
								AccountActivity.this.request.getAction(), sServiceUrl);
							sResponse = NetworkUtil.getPostResponse(AccountActivity.this, sServiceUrl, 
								AccountActivity.this.request.toXMLString(AccountActivity.this));
						}
					}
					if (isCancelled())
						return false;

					// 转化内部响应对象
					AccountActivity.this.response = XMLHandlerUtil.getUIShowResponse(sResponse);
					
					// 若存在CSV文件地址
					if (AccountActivity.this.response != null && 
						!AccountActivity.this.response.getGeneralCsv().equals(""))
					{
						// 执行下载CSV文件
						AccountActivity.this.bDownloadResult = 
							downloadCsvFile();
					}
				}
			}
			if (isCancelled())
				return false;
			else
			{
				// On success the general file and the first template-data file are parsed here on
				// the background thread, so onPostExecute only has to bind rows.
				if (AccountActivity.this.bDownloadResult)
				{					
					// 读取general.csv
					AccountActivity.this.generalList = 
						NorbemexFileUtil.readGeneraCsv(AccountActivity.this.sGeneralPath);
					
					// 读取template_data.csv
					if (AccountActivity.this.sTemplateDataPath.split("\\|").length > 0)
					{
						Tools.printLog("DATA入口:" + AccountActivity.this.sTemplateDataPath);
						AccountActivity.this.equityTypeList = 
							NorbemexFileUtil.readEquityTypeCsvInfo(AccountActivity.this.sTemplateDataPath.split("\\|")[0]);
					}
				}
				return AccountActivity.this.bDownloadResult;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			if (!isCancelled())	
			{
				// The animation stops and the normal icon and selector come back whether or not
				// the run succeeded. The lists redraw only when the result is true, so a failed
				// run keeps the rows already shown.
				if (AccountActivity.this.adLoading != null)
				{
					AccountActivity.this.adLoading.stop();
					AccountActivity.this.adLoading = null;
				}
				AccountActivity.this.btnRefresh.setBackgroundDrawable(
					AccountActivity.this.getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				AccountActivity.this.btnRefresh.setImageDrawable(
					AccountActivity.this.getResources().getDrawable(
						R.drawable.btn_refresh));
				AccountActivity.this.btnRefresh.setEnabled(true);
				if (result)
				{
					loadGeneralInfo();
					loadEquityTypeInfo();
				}
			}
		}
	}

	// 3.下载头像
	private class ImageDownLoadTask 
		extends AsyncTask<String, Object, Boolean> 
	{
		/**
		 * Set in doInBackground and read by onPostExecute, which stores the saved path in
		 * preferences.
		 */
		private String sCacheUrl = "";
		private String sCachePath = "";
		@Override
		protected Boolean doInBackground(String... params) 
		{
			boolean bDownloadResult = true;
			// Only the first URL argument is used.
			this.sCacheUrl = params[0]; 
			this.sCachePath = 
				SQLiteDBUtil.getInstance(AccountActivity.this).
					getImageCachePath(this.sCacheUrl);
			// A cache hit whose file still exists skips the download and returns true, so
			// onPostExecute stores the cached path.
			if (this.sCachePath.equals("") || 
				!NorbemexFileUtil.fileIsExists(this.sCachePath))
			{
				// The new file name is head_, then a random UUID, then the extension taken from
				// the URL.
				String sFileName = "head_" + UUID.randomUUID().toString() + 
									"." + NorbemexFileUtil.getExtensionName(this.sCacheUrl);
				this.sCachePath = 
					ConstantUtil.getHeadSavePath(AccountActivity.this) + sFileName;
				bDownloadResult = false;
				int nTotalCount = 1;
				// Up to three attempts: nTotalCount goes 1, 2, 3, and the loop ends on the first
				// success or after the third failure.
				while (nTotalCount <= 3)  
				{
					bDownloadResult = NetworkUtil.downloadFile(AccountActivity.this, this.sCacheUrl, 
						ConstantUtil.getHeadSavePath(AccountActivity.this), sFileName);
					if (bDownloadResult)
					{
						break;
					}
					nTotalCount += 1;
				}
				if (bDownloadResult)
				{
					// For a cancelled AsyncTask, onCancelled runs instead of onPostExecute, so
					// this null result never reaches onPostExecute.
					if (isCancelled())
						return null;
					else
					{
						// The database maps the URL to the new file, so later runs find it through
						// getImageCachePath.
						SQLiteDBUtil.getInstance(AccountActivity.this).addImageCache(
								this.sCacheUrl, this.sCachePath, null);
						publishProgress(this.sCacheUrl, this.sCachePath);
					}
				}
			}
			return bDownloadResult;
		}
		@Override
		protected void onPostExecute(Boolean result) 
		{
			if (!isCancelled() && result)
			{
				SharedPreferences.Editor editor = 
					AccountActivity.this.setting.edit();
				// The saved path is what loadUserInfo puts in the icon row, together with the
				// icon_path flag.
				editor.putString("USER_LOGIN_HEAD_ICON", this.sCachePath);
				editor.commit();

				// 重新加载用户信息
				loadUserInfo();
			}
		}
	}
	
	/**
	 * Profile rows have no click action.
	 */
	private class UserAccountOnItemClickListener
		implements OnItemClickListener
	{
		@Override
		public void onItemClick(View linearLayoutClickItem, 
				int nPosition, int nConvertViewID, boolean isBindViewClick) 
		{
		}
	}
	
	private class EquityTypeOnItemClickListener
		implements OnItemClickListener
	{
		@Override
		public void onItemClick(View linearLayoutClickItem, 
				int nPosition, int nConvertViewID, boolean isBindViewClick) 
		{
			// Locks on the current list object and uses nConvertViewID as the index into
			// equityTypeList. Any exception from the lookup or the launch is caught and ignored,
			// so a click with no matching row does nothing.
			synchronized (AccountActivity.this.equityTypeList)
			{
				try 
				{
					EquityTypeCsvInfo info = 
							AccountActivity.this.equityTypeList.get(nConvertViewID);
					// Request code 1: an OK return triggers a full refresh in onActivityResult.
					Intent equity =  new Intent(AccountActivity.this,MyEquityList.class);
					equity.putExtra("Title", info.getTitle());
					equity.putExtra("ProductId", info.getProductId());
					startActivityForResult(equity,1);
				}
				catch (Exception ex) 
				{
				}
			}
		}
	}	
	
}
