/*
 * Shows the detail page for one equity item, built from CSV files that describe its picture,
 * status text, description and whether a use button appears. On create it builds a UIShowRequest
 * from the intent extras and starts QueryEquityDetailTask, which either reuses CSV paths recorded
 * in SQLite or posts the request, downloads the CSVs and parses them in the background.
 * onPostExecute then calls loadGeneralInfo and loadTemplateAttrInfo on the main thread to fill the
 * views, and the picture comes from the image cache or from ImageDownLoadTask. The use button
 * opens a confirmation, then EquityUseSubmitTask posts the serial number and product id; on
 * success, dismissing the tip dialog triggers a refresh. The background tasks write shared fields
 * (response, the paths, the parsed lists, responseSumbit), and only their onPostExecute methods
 * read them back onto the views.
 */
package com.norbemex.wisdom.teaching.campaign.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.PageBrowser;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.EquityUseSubmitRequest;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.EquityUseSubmitResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class MyEquityDetail extends Activity implements OnClickListener, OnLongClickListener{
	
	private AnimationDrawable adLoading;
	private ClipboardManager cm;
	private ProgressDialog pd;
	/**
	 * A reference to each task is kept so that a running instance can be cancelled before it is
	 * replaced and again in onDestroy.
	 */
	private QueryEquityDetailTask queryTask;
	private EquityUseSubmitTask submitTask;
	private ImageDownLoadTask downloadTask;
	private LinearLayout lyParent;
	private View vCommonLoad,vCommonError;
	private Button btnReload,btnCopySerialNumber,btnCopyDesc,btnUse;
	private NorbemexImageView imgPicture;
	private TextView txtTitle,txtStatus,txtDesc;
	private PopupWindow copyMenu;
	private ImageButton btnBack,btnRefresh;
	private ScrollView svContent;
	private String sTitle,sCommand,sAction,sParameter;
	private DialogUtil.CommonDialog commonDialog;
	private DialogUtil.ConfirmDialog confirmDialog;
	private DialogUtil.TipDialog tipDialog;
	/**
	 * sTemplateDataPath can hold several file paths joined by "|"; the cache check splits it on
	 * that character again.
	 */
	private String sGeneralPath="",sTemplateAttrPath="",sTemplateDataPath="";
	private UIShowRequest request;
	private UIShowResponse response;
	private EquityUseSubmitResponse responseSumbit;
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	/**
	 * sSerialNumber and sProductId come from the confirm_action_parameter attribute and are sent
	 * by EquityUseSubmitTask; sConfirmText is the confirmation dialog's message.
	 */
	private String sSerialNumber,sProductId,sConfirmText,sConfirmParameter;
	
	/**
	 * nCacheDuration is in seconds. bCacheFile is true when the CSVs came from the local cache or
	 * the duration has already been parsed. bRefresh makes the next tip dialog dismissal start a
	 * reload.
	 */
	private int nCacheDuration;
	private boolean bCacheFile,bDownloadResult,bRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Registers this instance with ActivityUtil; finish and onDestroy both remove it again.
    	ActivityUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_equity_detail);
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        sTitle = getIntent().getStringExtra("Title");
        sCommand = getIntent().getStringExtra("Command");
        sAction = getIntent().getStringExtra("Action");
        sParameter = getIntent().getStringExtra("Parameter");
        commonDialog = new DialogUtil.CommonDialog(this,false,null);
        // The same request object serves as the SQLite cache key and as the body posted on every
        // refresh.
        request = new UIShowRequest();
        request.setCommand(sCommand);
        request.setAction(sAction);
        request.setParameter(sParameter);
        lyParent = (LinearLayout) findViewById(R.id.lyParent);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(sTitle);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
        vCommonLoad = findViewById(R.id.vCommonLoad);
        vCommonError = findViewById(R.id.vCommonError);
        btnReload = (Button) vCommonError.findViewById(R.id.btnReload);
        btnReload.setOnClickListener(this);
        svContent = (ScrollView) findViewById(R.id.svContent);
        imgPicture = (NorbemexImageView) findViewById(R.id.imgPicture);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtStatus.setOnLongClickListener(this);
        btnUse = (Button) findViewById(R.id.btnUse);
        btnUse.setOnClickListener(this);
        txtDesc = (TextView) findViewById(R.id.txtDesc);
        txtDesc.setMovementMethod(LinkMovementMethod.getInstance());
        txtDesc.setOnLongClickListener(this);
        tipDialog = new DialogUtil.TipDialog(this);
        tipDialog.setOkClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
        // Reloads after a successful submit. The flag is cleared before performClick so that the
        // reload runs only once per success.
        tipDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(bRefresh){
					bRefresh = false;
        			btnRefresh.performClick();
        		}
			}
		});
        confirmDialog = new DialogUtil.ConfirmDialog(this);
        // Any submit still running is cancelled before a new one starts, so only the latest
        // submission updates responseSumbit and the dialogs.
        confirmDialog.setOkClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				if(submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING)
	            {
	            	submitTask.cancel(true);
	            }
	            submitTask = new EquityUseSubmitTask();
	            submitTask.execute();
			}
		});
        confirmDialog.setCancelClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				
			}
        	
        });
        // One popup serves both the status and the description text; onLongClick shows it and each
        // copy button dismisses it.
        View vCopyMenu = getLayoutInflater().inflate(R.layout.my_equity_detail_copy_menu, null,false);
        LinearLayout lyMenuContent = (LinearLayout) vCopyMenu.findViewById(R.id.lyMenuContent);
        btnCopySerialNumber = (Button) vCopyMenu.findViewById(R.id.btnCopySerialNumber);
        btnCopySerialNumber.setOnClickListener(this);
        btnCopyDesc = (Button) vCopyMenu.findViewById(R.id.btnCopyDesc);
        btnCopyDesc.setOnClickListener(this);
        copyMenu = new PopupWindow(this);
        copyMenu.setContentView(lyMenuContent);
        DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup is the screen width minus NorbemexAppUtil.dpTopx(this, 56), centred over
        // lyParent.
        copyMenu.setWidth(dm.widthPixels-NorbemexAppUtil.dpTopx(this, 56));
        copyMenu.setHeight(LayoutParams.WRAP_CONTENT);
        copyMenu.setFocusable(true);
        // The background drawable is set together with focusable and outside-touchable so the
        // PopupWindow can close when the user touches outside it.
        copyMenu.setOutsideTouchable(true);
        copyMenu.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_00000000));
        // Starts in the loading state; QueryEquityDetailTask.onPostExecute switches to the content
        // or error view.
        vCommonLoad.setVisibility(View.VISIBLE);
		vCommonError.setVisibility(View.GONE);
		svContent.setVisibility(View.GONE);
		queryTask = new QueryEquityDetailTask();
		queryTask.execute();
    }
    
    // Replaces URL spans with spans that open links in the in-app browser
    private void setAutoLink(TextView textView){     
        CharSequence text = textView.getText();
        if(text instanceof Spannable){
            int end = text.length();
            Spannable sp = (Spannable)textView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);        
            // The builder copies the text and all its spans; clearSpans then removes every span,
            // including any styling that Html.fromHtml added, before only the link spans are
            // re-added.
            SpannableStringBuilder spStringBuilder = new SpannableStringBuilder(text);
            spStringBuilder.clearSpans();
            for(URLSpan url : urls){   
                NorbemexClickableSpan span = new NorbemexClickableSpan(url.getURL());   
                // Start and end offsets are read from the original spannable, which still holds
                // the URLSpans; the builder has the same text, so the offsets match.
                spStringBuilder.setSpan(span, sp.getSpanStart(url),sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spStringBuilder);
       }
    }
    
	private boolean downloadCsvFile()
	{
		boolean bResult = false;
		// One UUID names all files of this response and is the key of the SQLite record, so the
		// files of a single request stay grouped.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(this) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(this) + sTemplateAttrFileName;
		sTemplateDataPath = "";
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		// Template data paths are joined with "|"
		for(int i = 0;i < response.getTemplateDataCsvList().size();i ++)
		{
			// With two template data CSVs the names are "template_data_" + uid + "1.csv" and +
			// "2.csv", and the path string becomes cachePath/…1.csv|cachePath/…2.csv.
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(this) + sTemplateDataFileNames[i];
			if(i < response.getTemplateDataCsvList().size() - 1)
			{
				sTemplateDataPath += "|";
			}
		}
		boolean bGeneralResult = NetworkUtil.downloadFile(this, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(this), sGeneralFileName);
		boolean bTemplateAttrResult = NetworkUtil.downloadFile(this, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(this), sTemplateAttrFileName);
		boolean bTemplateDataResult = true;
		for(int i = 0;i < response.getTemplateDataCsvList().size();i ++)
		{
			// The loop stops at the first failed template data download, which leaves
			// bTemplateDataResult false.
			bTemplateDataResult = NetworkUtil.downloadFile(this, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(this), sTemplateDataFileNames[i]);
			if(!bTemplateDataResult)
			{
				break;
			}
		}
		// The record is written whether or not the downloads succeeded; the cache branch of
		// QueryEquityDetailTask checks that the files exist before it uses them.
		SQLiteDBUtil.getInstance(this).addRequestTemp(sUID, request, sGeneralPath, sTemplateAttrPath, sTemplateDataPath,DateTimeUtil.getNowTime(), 0);
		// The result is true only when the general, template attr and every template data download
		// succeeded. An empty template data list leaves that part true.
		if(bGeneralResult && bTemplateAttrResult && bTemplateDataResult)
		{
			bResult = true;
		}
		return bResult;
	}
	
	private void loadGeneralInfo()
	{
		// Default of 1209600 seconds (14 × 24 × 60 × 60), kept when the CSV gives no "缓存时长" value
		// or when the data came from the cache.
		nCacheDuration = 1209600;
		String sCacheDuration = "",sDurationUnit = "";
		for(int i = 0;i < generalList.size();i ++)
		{
			GeneralCsvInfo data = generalList.get(i);
			if(data.getKey().equals("缓存时长"))
			{
				sCacheDuration = data.getValue();
			}else if(data.getKey().equals("时长单位"))
			{
				sDurationUnit = data.getValue();
			}
		}
		// The value is parsed only for freshly downloaded data. For example "7" with unit "天"
		// gives 7 × 86400 = 604800; any other unit keeps the number as it is.
		if(!sCacheDuration.equals("") && !bCacheFile)
		{					
			nCacheDuration = Integer.parseInt(sCacheDuration);
			// Convert days to seconds
			if(sDurationUnit.equals("天"))
			{
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			// Marks the duration as parsed so that a later call in the same load does not convert
			// it again.
			bCacheFile = true;
		}
	}
	
	private void loadTemplateAttrInfo()
	{
		// Each attribute key is matched on its own, so the CSV row order does not matter. If a key
		// repeats, the last row wins.
		for(int i = 0;i < templateAttrList.size();i ++)
		{
			if(templateAttrList.get(i).getKey().equals("大图"))
			{
				String sPictureUrl = templateAttrList.get(i).getValue().trim();
				String sCachePath = SQLiteDBUtil.getInstance(this).getImageCachePath(sPictureUrl);
				// An empty cached path or a missing file triggers a fresh download; otherwise the
				// picture is decoded from disk at once.
				if(sCachePath.equals("") || !NorbemexFileUtil.fileIsExists(sCachePath))
				{
					if(downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING)
		            {
		            	downloadTask.cancel(true);
		            }
					downloadTask = new ImageDownLoadTask();
					downloadTask.execute(sPictureUrl);
				}else
				{
					try {
						Bitmap bmp = BitmapFactory.decodeFile(sCachePath);
						imgPicture.setImageBitmap(bmp);
					} catch (Exception e) {
						
					}
				}
			}else if(templateAttrList.get(i).getKey().equals("状态文字"))
			{
				// Status and description are HTML, so markup in the CSV value becomes styled text.
				txtStatus.setText(Html.fromHtml(templateAttrList.get(i).getValue().trim()));
			}else if(templateAttrList.get(i).getKey().equals("说明文字"))
			{
				txtDesc.setText(Html.fromHtml(templateAttrList.get(i).getValue().trim()));
				// setAutoLink must run after setText, because it rewrites the spans that
				// Html.fromHtml just created.
				setAutoLink(txtDesc);
			}else if(templateAttrList.get(i).getKey().equals("显示使用按钮"))
			{
				// Only the exact value "Y" shows the use button; any other value hides it.
				if(templateAttrList.get(i).getValue().trim().equals("Y"))
				{
					btnUse.setVisibility(View.VISIBLE);
				}else
				{
					btnUse.setVisibility(View.GONE);
				}
			}else if(templateAttrList.get(i).getKey().equals("二次确认文字"))
			{
				sConfirmText = templateAttrList.get(i).getValue().trim();
			}else if(templateAttrList.get(i).getKey().equals("confirm_action_parameter"))
			{
				sConfirmParameter = templateAttrList.get(i).getValue().trim();
				HashMap<String,Object> hmParameter = NorbemexAppUtil.getParameters(sConfirmParameter);
				// The parameter string is expected to contain both ecard_no and product_id; these
				// become the fields that EquityUseSubmitTask sends.
				sSerialNumber = hmParameter.get("ecard_no").toString();
				sProductId = hmParameter.get("product_id").toString();
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnRefresh:
			// Shows the loading view before the old query is cancelled and a new one starts, so
			// the stale content is hidden while the reload runs.
			vCommonLoad.setVisibility(View.VISIBLE);
			vCommonError.setVisibility(View.GONE);
			svContent.setVisibility(View.GONE);
			if(queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING)
            {
            	queryTask.cancel(true);
            }
			queryTask = new QueryEquityDetailTask();
			queryTask.execute();
			break;
		case R.id.btnReload:
			// The error view's reload button reuses the refresh path.
			btnRefresh.performClick();
			break;
		case R.id.btnCopyDesc:
			cm.setText(txtDesc.getText());
			copyMenu.dismiss();
			break;
		case R.id.btnUse:
			confirmDialog.setTitle("温馨提示");
			confirmDialog.setMessage(sConfirmText);
			confirmDialog.show();
			break;
		case R.id.btnCopySerialNumber:
			String sText = txtStatus.getText().toString();
			// The copied text starts at the marker itself: for "Status 序列号：123" it copies
			// "序列号：123". Without the marker it copies the whole status text.
			int index = sText.indexOf("序列号：");
			if(index != -1)
			{
				String sSerialNumber = sText.substring(index, sText.length());
				cm.setText(sSerialNumber);
			}else
			{
				cm.setText(txtStatus.getText());
			}
			copyMenu.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press for the two text views; other views return false.
		boolean bResult = true;
		if(v.getId() == R.id.txtStatus)
        {
        	copyMenu.showAtLocation(lyParent, Gravity.CENTER, 0, 0);
        }else if(v.getId() == R.id.txtDesc)
        {
        	copyMenu.showAtLocation(lyParent, Gravity.CENTER, 0, 0);
        }else
        {
        	bResult = false;
        }
		return bResult;
	}
	
	@Override
	public void onBackPressed() {
		// Back goes straight through finish, which also unregisters the activity from
		// ActivityUtil.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels every task still running so that none of them touches views after the activity
		// is gone.
		if(submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING){
			submitTask.cancel(true);
		}
		if(downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING)
        {
        	downloadTask.cancel(true);
        }
		if(queryTask != null && queryTask.getStatus() == AsyncTask.Status.RUNNING)
        {
        	queryTask.cancel(true);
        }
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
    @Override
	public void finish() {
		// Unregisters on finish too; onDestroy repeats the call, which covers a destruction that
		// happens without finish.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

    private class QueryEquityDetailTask extends AsyncTask<Object,Object,Boolean>
	{
		@Override
		protected Boolean doInBackground(Object... arg0) 
		{
			// Resets the per-load flags, because the task object is new but the fields belong to
			// the activity and still hold the previous load's values.
			bCacheFile = false;
			bDownloadResult = false;
			// Deletes the cached record for this request before checking it, so the check below
			// sees the state after the deletion.
			SQLiteDBUtil.getInstance(MyEquityDetail.this).delRequestCache(request);
			if(!SQLiteDBUtil.getInstance(MyEquityDetail.this).requestAlreadyCache(request, false, true))
			{
				String sServiceUrl = NetworkUtil.getServiceUrl(MyEquityDetail.this,NorbemexEnumUtil.TransCode.UIShow.toString(),sAction);
				String sResponse = "";
				// When no service URL is configured, the empty string is passed to the parser
				// instead.
				if(!sServiceUrl.equals(""))
				{
					sResponse = NetworkUtil.getPostResponse(MyEquityDetail.this,sServiceUrl,request.toXMLString(MyEquityDetail.this));
				}
				if(isCancelled())
				{
					return false;
				}else
				{
					response = XMLHandlerUtil.getUIShowResponse(sResponse);
					// CSVs are downloaded only when a response was parsed and it names a general
					// CSV; otherwise bDownloadResult stays false and the error view appears.
					if(response != null && !response.getGeneralCsv().equals(""))
					{
						bDownloadResult = downloadCsvFile();
					}
				}
			}else
			{
				if(isCancelled())
				{
					return false;
				}else
				{
					sGeneralPath = SQLiteDBUtil.getInstance(MyEquityDetail.this).getGeneralPath(request);
					sTemplateAttrPath = SQLiteDBUtil.getInstance(MyEquityDetail.this).getTemplateAttrPath(request);
					sTemplateDataPath = SQLiteDBUtil.getInstance(MyEquityDetail.this).getTemplateDataPath(request);
					// The cache is used only when the general and attr files exist, the template
					// data path is non-empty, and every "|"-separated data file exists. Otherwise
					// the record is dropped and the request is fetched again.
					if(NorbemexFileUtil.fileIsExists(sGeneralPath) && NorbemexFileUtil.fileIsExists(sTemplateAttrPath) 
							&& !sTemplateDataPath.equals("") && NorbemexFileUtil.fileListIsExists(sTemplateDataPath.split("\\|")))
					{
						bDownloadResult = true;
						bCacheFile = true;
					}else
					{
						SQLiteDBUtil.getInstance(MyEquityDetail.this).delRequestCache(request);
						String sServiceUrl = NetworkUtil.getServiceUrl(MyEquityDetail.this,NorbemexEnumUtil.TransCode.UIShow.toString(),sAction);
						String sResponse = "";
						if(!sServiceUrl.equals(""))
						{
							sResponse = NetworkUtil.getPostResponse(MyEquityDetail.this,sServiceUrl,request.toXMLString(MyEquityDetail.this));
						}
						if(isCancelled())
						{
							return false;
						}else
						{
							response = XMLHandlerUtil.getUIShowResponse(sResponse);
							if(response != null && !response.getGeneralCsv().equals(""))
							{
								bDownloadResult = downloadCsvFile();
							}
						}
					}
				}
			}
			// Checked again after the network and disk work, so a cancelled task does not parse
			// files or report a result.
			if(isCancelled())
			{
				return false;
			}else
			{
				if(bDownloadResult)
				{
					// Parsing happens here off the main thread; onPostExecute only reads the
					// resulting lists.
					generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
					templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				}
				return bDownloadResult;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			// Does nothing for a cancelled task, so a replaced query cannot overwrite the views of
			// its successor.
			if(!isCancelled())
			{
				if(adLoading != null)
				{
					adLoading.stop();
					adLoading = null;
				}
				// Restores the refresh button's normal drawables and enables it, whatever the
				// outcome.
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_common_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);
				// A failed fetch, download or cache check shows the error view with its reload
				// button.
				if(result)
				{
					loadGeneralInfo();
					loadTemplateAttrInfo();
					vCommonLoad.setVisibility(View.GONE);
					vCommonError.setVisibility(View.GONE);
					svContent.setVisibility(View.VISIBLE);
				}else
				{
					vCommonLoad.setVisibility(View.GONE);
					vCommonError.setVisibility(View.VISIBLE);
					svContent.setVisibility(View.GONE);
				}
			}
		}
	}
    
    private class EquityUseSubmitTask extends AsyncTask<Object,Object,Object>
	{
		@Override
		protected void onPreExecute() {
			if(!isCancelled())
			{
				// The progress dialog cannot be cancelled by the user; onPostExecute dismisses it.
				pd = ProgressDialog.show(MyEquityDetail.this, null, "正在提交请求...", true, false);
			}
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// This local request is separate from the activity's UIShowRequest field of the same
			// name, which stays the query and cache key.
			EquityUseSubmitRequest request = new EquityUseSubmitRequest();
    		request.setSerialNumber(sSerialNumber);
    		request.setProductId(sProductId);
    		String sServiceUrl = NetworkUtil.getServiceUrl(MyEquityDetail.this,NorbemexEnumUtil.TransCode.EcardConsume.toString(),"");
    		if(!sServiceUrl.equals(""))
    		{
    			String sResponse = NetworkUtil.getPostResponse(MyEquityDetail.this,sServiceUrl,request.toXMLString(MyEquityDetail.this));
    			// responseSumbit is set only when a service URL exists; onPostExecute treats null
    			// as a network failure.
    			responseSumbit = XMLHandlerUtil.getEquityUseSubmitResponse(sResponse);
    		}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if(!isCancelled())
			{
				if(pd != null){
					pd.dismiss();
				}
				// Any popup message from the server is toasted first, whether or not the submit
				// succeeded.
				if(responseSumbit != null){
					if(!responseSumbit.getPopMsg().equals(""))
					{
						Toast.makeText(MyEquityDetail.this, responseSumbit.getPopMsg(), Toast.LENGTH_SHORT).show();
					}
					// An empty error code means success: the tip is shown, bRefresh is set so that
					// dismissing it reloads the detail, and RESULT_OK is returned to the caller.
					if(responseSumbit.getErrorCode().equals("")){
						bRefresh = true;
						tipDialog.setTitle("温馨提示");
						tipDialog.setMessage("提交成功");
						tipDialog.show();
						setResult(Activity.RESULT_OK);
					}else{
						tipDialog.setTitle("温馨提示");
						tipDialog.setMessage("提交失败：" + responseSumbit.getErrorString());
						tipDialog.show();
					}
				}else{
					tipDialog.setTitle("温馨提示");
					tipDialog.setMessage("提交失败：网络连接异常");
					tipDialog.show();
				}
			}
		}
	}
	
	private class ImageDownLoadTask extends AsyncTask<String,Object,Boolean>
	{
		private String sCacheUrl = "",sCachePath = "";
		@Override
		protected Boolean doInBackground(String... params) 
		{
			// A fresh UUID name keeps each download in its own file, and the extension is taken
			// from the URL.
			sCacheUrl = params[0];
			String sFileName = "image_" + UUID.randomUUID().toString() + "." + NorbemexFileUtil.getExtensionName(sCacheUrl);
			sCachePath = ConstantUtil.getImageCachePath(MyEquityDetail.this) + sFileName;
			boolean bResult = false;
			int nTotalCount = 1;
			// Up to three download attempts
			while(true)
	        {
				// Tries at most three times: after fail, fail, succeed the counter goes 1, 2, 3
				// and the loop breaks with true; after three failures it reaches 4 and returns
				// false.
				if(nTotalCount <= 3)
	            {	            	
					bResult = NetworkUtil.downloadFile(MyEquityDetail.this, sCacheUrl, ConstantUtil.getImageCachePath(MyEquityDetail.this), sFileName);
					if(!bResult)
					{
						nTotalCount ++;
					}else
					{
						break;
					}
	            }else
	            {
	                break;
	            }
	        }
			return bResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			if(result)
			{
				// The URL-to-file mapping is recorded only after a successful download, so
				// loadTemplateAttrInfo finds the file next time.
				SQLiteDBUtil.getInstance(MyEquityDetail.this).addImageCache(sCacheUrl, sCachePath,null);
				try {
					Bitmap bmp = BitmapFactory.decodeFile(sCachePath);
					imgPicture.setImageBitmap(bmp);
				} catch (Exception e) {
					
				}
            }
		}
		
	}
	
	/**
	 * Replaces URLSpan in txtDesc so that tapping a link opens PageBrowser inside the app with the
	 * URL in the "PAGE_URL" extra.
	 */
	private class NorbemexClickableSpan extends ClickableSpan {
        private String url = "";
        public NorbemexClickableSpan(String _url) {   
            url=_url;
        }
        @Override
        public void onClick(View widget) {                                       
            Intent iWebView = new Intent(MyEquityDetail.this,PageBrowser.class);
            iWebView.putExtra("PAGE_URL", url);
            startActivity(iWebView);
        }   
    };
	
}
