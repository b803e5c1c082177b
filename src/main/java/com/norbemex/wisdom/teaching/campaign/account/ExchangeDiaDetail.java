/*
 * Runs a screen for exchanging coins for one product described by an ExchangeRuleCsvInfo passed in
 * the Intent. On start it fetches the product's exchange details in a background task, then shows
 * a product web page, an HTML description and a quantity picker bounded by the user's saved
 * balance. Submitting starts one background request per unit. Each request's result is passed as a
 * Message to MyHandler on the main thread, which counts the answers in forTime and successTime and
 * shows a toast or a tip dialog. The fields shared between the tasks and the handler (response,
 * response2 and the counters) are written from those tasks' callbacks.
 */
package com.norbemex.wisdom.teaching.campaign.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.info.ExchangeRuleCsvInfo;
import com.norbemex.wisdom.teaching.message.request.ExchangeSubmitRequest;
import com.norbemex.wisdom.teaching.message.request.ProductExchangeGetRequest;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.ExchangeSubmitResponse;
import com.norbemex.wisdom.teaching.message.response.ProductExchangeGetResponse;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexListView;
import com.norbemex.wisdom.teaching.widget.NorbemexListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class ExchangeDiaDetail extends Activity implements OnClickListener, OnLongClickListener{
	private LinearLayout goldShowLy ;
	private RelativeLayout showRy ;
	private RelativeLayout	lyParent;
	private ClipboardManager cm;
	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private TextView txtDesc;
	private NorbemexListView lvDetail;
	private Button btnCopyDesc;
	private NorbemexListViewAdapter adapterDetail;
	private ArrayList<HashMap<String, Object>> detailItemList;
	private PopupWindow copyMenu; 
	private View vCommonLoad;
	private View vCommonError;
	private Button btnReload;
	private Button btnSubmit;
	private ScrollView svContent;
	private TextView exchange_num;
	private TextView current_num ;
	private TextView btn_num_up;
	private TextView btn_num_down ;
	private TextView product_num ;
	/**
	 * Lowest quantity the picker allows, and the quantity restored on load and refresh.
	 */
	private int defaultproductNum = 1;
	/**
	 * Cost of one unit, kept as a decimal string and parsed again wherever a total is computed.
	 */
	private String exchangeDiaXP ;
	/**
	 * Balance read from preferences once in initView, used as the upper bound for the quantity.
	 */
	private String currentDIA ;
	private TextView accountName;
	private TextView className ;
	private TextView exchangeText ;
	private TextView getGoldText;
	private LinearLayout ll_phoneNum ;
	private EditText et_phoneNum ;
	/**
	 * Cache keys for two history lists; a successful exchange deletes their cached responses so
	 * those lists are fetched again.
	 */
	private  UIShowRequest request ;
	private  UIShowRequest requestYP ;
	
	private ExchangeRuleCsvInfo info;  
    private ProductExchangeGetTask getTask;
    private ExchangeSubmitTask submitTask ;
    private ArrayList<ExchangeSubmitTask> submitTasks = new ArrayList<ExchangeSubmitTask>();
    private AnimationDrawable adLoading;
    private SharedPreferences setting;
    /**
     * Written by ProductExchangeGetTask in the background and read in its onPostExecute; null
     * means the reply could not be parsed.
     */
    private ProductExchangeGetResponse response2;
	/**
	 * Written by each ExchangeSubmitTask. With several tasks running, each onPostExecute reads
	 * whatever value the field holds at that moment.
	 */
	private ExchangeSubmitResponse response ;
    private WebView productWeb ;
	private String  popMsgText = "" ;
	private String	responeErrorString= "";
	/**
	 * successTime counts successful submit replies and forTime counts success and failure messages
	 * the handler has handled. Both start at 0 and are never reset on this screen.
	 */
	private int successTime = 0;
	private int forTime = 0 ;
	private int SsuccessTime = 0 ;
	private Timer timer ;
    private DialogUtil.TipDialog tipDialog;
    private ProgressDialog pd;
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch views and dialogs.
	 */
	private MyHandler handler = new MyHandler() ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers the activity with ActivityUtil before anything else; finish and onDestroy
		// remove it again.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_dia_detail);

		initView();

		cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

		request = new  UIShowRequest() ;
		request.setCommand("ui_show");
		request.setAction("exchange_self_history");
		
		requestYP = new  UIShowRequest() ;
		requestYP.setCommand("ui_show");
		requestYP.setAction("show_yp_history");
	
		// The popup shows only lyMenuContent from the inflated menu layout, and its copy button is
		// routed to onClick.
		View viewMenu = getLayoutInflater().inflate(R.layout.exchange_detail_copy_menu, null, false);
		LinearLayout lyMenuContent = (LinearLayout)viewMenu.findViewById(R.id.lyMenuContent);
		btnCopyDesc = (Button)viewMenu.findViewById(R.id.btnCopyDesc);
		btnCopyDesc.setOnClickListener(this);
		productWeb = (WebView) findViewById(R.id.productWeb); 
		
		copyMenu = new PopupWindow(this);
		copyMenu.setContentView(lyMenuContent);
		
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The popup is screen width minus 56 dp, e.g. 1080 px wide at 3x density gives 1080 − 168
		// = 912 px.
		copyMenu.setWidth(dm.widthPixels - NorbemexAppUtil.dpTopx(this, 56));
		copyMenu.setHeight(LayoutParams.WRAP_CONTENT);
		copyMenu.setFocusable(true);
		// Focusable and outside-touchable with a background set, so a tap outside the popup
		// dismisses it.
		copyMenu.setOutsideTouchable(true);
		copyMenu.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_00000000));
		
		// Starts in the loading state; onPostExecute of the fetch task switches to content or
		// error.
		vCommonLoad.setVisibility(View.VISIBLE);
		vCommonError.setVisibility(View.GONE);
		svContent.setVisibility(View.GONE);
		
		getTask = new ProductExchangeGetTask();
        getTask.execute();
        
        
	}

	private void initView(){
		// Reads the intent extra and the login values from preferences. info must be present,
		// since its cost is read below without a null check.
		setting = getSharedPreferences(ConstantUtil.getSharedPreferencesName(this), MODE_PRIVATE);
		info = (ExchangeRuleCsvInfo) getIntent().getSerializableExtra("ExchangeRuleCsvInfo");	
		
		exchangeText = (TextView)findViewById(R.id.exchangeText);
		getGoldText = (TextView)findViewById(R.id.getGoldText);
		
		goldShowLy = (LinearLayout)findViewById(R.id.goldShowLy);
		
		btn_num_up = (TextView)findViewById(R.id.product_num_up);
		btn_num_up.setOnClickListener(this); 
		btn_num_down = (TextView)findViewById(R.id.product_num_down);	 
		btn_num_down.setOnClickListener(this); 
		exchange_num = (TextView)findViewById(R.id.exchange_num);	
		current_num = (TextView)findViewById(R.id.current_num);	
	 	product_num = (TextView)findViewById(R.id.product_num);
	 	product_num.setText("1"); 
	 	
		accountName = (TextView)findViewById(R.id.account_name);	
		accountName.setText(setting.getString("USER_LOGIN_NAME", ""));
		
		className = (TextView)findViewById(R.id.account_class);	
		className.setText(setting.getString("USER_LOGIN_DEPT_NAME", ""));
		
		showRy = (RelativeLayout)findViewById(R.id.showRy);	
		currentDIA = setting.getString("USER_LOGIN_DIA_VALID_YP", "");
		
		lyParent = (RelativeLayout)findViewById(R.id.lyParent);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		vCommonLoad = findViewById(R.id.vCommonLoad);
		vCommonError = findViewById(R.id.vCommonError);	
		
		btnReload = (Button)vCommonError.findViewById(R.id.btnReload);
		btnReload.setOnClickListener(this);
		
		svContent = (ScrollView)findViewById(R.id.svContent);	
		
		lvDetail = (NorbemexListView)findViewById(R.id.lvDetail);
		lvDetail.setClickable(false);
		detailItemList = new ArrayList<HashMap<String, Object>>();
		adapterDetail = new NorbemexListViewAdapter(this, lvDetail, detailItemList);
		lvDetail.setAdapter(adapterDetail);
		
		txtDesc = (TextView)findViewById(R.id.txtDesc);
		
		txtDesc.setMovementMethod(LinkMovementMethod.getInstance());
		txtDesc.setOnLongClickListener(this);
		
		btnSubmit= (Button)findViewById(R.id.btndDiaSubmit);
		btnSubmit.setOnClickListener(this);
		
		ll_phoneNum = (LinearLayout)findViewById(R.id.ll_phoneNum);	
		et_phoneNum = (EditText)findViewById(R.id.phone_number);	
		
		// Both the unit cost and the saved balance must parse as integers for the comparison
		// below.
		exchangeDiaXP = String.valueOf(info.getExchangeYP());
		
		tipDialog = new DialogUtil.TipDialog(ExchangeDiaDetail.this);
        // Confirming the result dialog closes it and also leaves the screen.
        tipDialog.setOkClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                	tipDialog.dismiss();
    				finish();
                }
        });
        
		exchange_num.setText(exchangeDiaXP);	
		current_num.setText(currentDIA);
		// Colours the balance red when one unit costs more than the user has, e.g. cost 50 with
		// balance 30.
		if(Integer.parseInt(exchangeDiaXP)>Integer.parseInt(currentDIA)){
			current_num.setTextColor(getResources().getColor(R.color.app_red));
		}
	}
    /**
     * Replaces every URLSpan in the text with a NorbemexClickableSpan at the same range, keeping the
     * link positions. clearSpans also removes any other styling. The new span's onClick does
     * nothing.
     */
    private void setAutoLink(TextView textView) {
        CharSequence text = textView.getText();    
        if (text instanceof Spannable) {    
            int end = text.length();    
            Spannable sp = (Spannable) textView.getText();    
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);  
            SpannableStringBuilder spStringBuilder = new SpannableStringBuilder(text); 
            spStringBuilder.clearSpans();   
            for (URLSpan url : urls) {
            	NorbemexClickableSpan span = new NorbemexClickableSpan(url.getURL());
                spStringBuilder.setSpan(span, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);    
            }
            
            textView.setText(spStringBuilder);    
        }    
    }
    
	private void loadExchangeDetailInfo(){
		// Rebuilds the list as a single row holding the product icon and name, then resets the
		// cost, balance and quantity displays.
		detailItemList.clear();
		HashMap<String, Object> hmItem = new HashMap<String, Object>();
		hmItem.put("icon", info.getIcon());
		Tools.printLog("Icon:"+info.getIcon());
		hmItem.put("text", info.getProductName());
		detailItemList.add(hmItem);
		adapterDetail.notifyDataSetChanged();
		exchange_num.setText(String.valueOf(info.getExchangeYP()));
		current_num.setText(setting.getString("USER_LOGIN_DIA_VALID_YP", ""));
		product_num.setText(String.valueOf(defaultproductNum));
	}
	
	public void onClick(View arg0) {
		switch(arg0.getId()){
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnRefresh:
				vCommonLoad.setVisibility(View.VISIBLE);
				vCommonError.setVisibility(View.GONE);
				svContent.setVisibility(View.GONE);
				
				// Cancels a fetch still running so its onPostExecute returns early and cannot
				// overwrite the new one's result.
				if(getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING){
					getTask.cancel(true);
				}
				
				getTask = new ProductExchangeGetTask();
		        getTask.execute();
		        // Resets the displayed total to the cost of one unit and the quantity to
		        // defaultproductNum, matching a fresh load.
		        exchange_num.setText(String.valueOf(info.getExchangeYP()));
		        current_num.setText(setting.getString("USER_LOGIN_DIA_VALID_YP", ""));
		        product_num.setText(String.valueOf(defaultproductNum));
		        
				break;
			case R.id.btnReload:
				// Reload from the error panel reuses the refresh path.
				btnRefresh.performClick();
				break;
			case R.id.btnCopyDesc:
				cm.setText(txtDesc.getText());
				copyMenu.dismiss();
				break;
			case R.id.product_num_down:
				// Decrements only above the minimum, then recomputes the total; e.g. quantity 3 at
				// cost 50 becomes 2 with total 100.
				if(Integer.parseInt(product_num.getText().toString())>defaultproductNum){
					product_num.setText(String.valueOf(Integer.parseInt(product_num.getText().toString())-1*1));
					exchange_num.setText(String.valueOf(Integer.parseInt(product_num.getText().toString()) * Integer.parseInt(exchangeDiaXP)));
				}
				
				break;
			case R.id.product_num_up:
				// Increments only if the new total still fits the balance; e.g. cost 50 and
				// balance 120 allow 2 (100) but block 3 (150).
				if((Integer.parseInt(product_num.getText().toString())+1)* Integer.parseInt(exchangeDiaXP)<= Integer.parseInt(currentDIA)){
					product_num.setText(String.valueOf(Integer.parseInt(product_num.getText().toString())+1*1));
					exchange_num.setText(String.valueOf(Integer.parseInt(product_num.getText().toString()) * Integer.parseInt(exchangeDiaXP)));
				}
				break;
				
			case R.id.btndDiaSubmit:
				// The phone number is checked only while its row is visible. It must be non-empty
				// and exactly 11 characters; the characters themselves are not checked.
				if(ll_phoneNum.getVisibility() == View.VISIBLE){
					if(et_phoneNum.getText().toString().equals("")){
						Toast.makeText(ExchangeDiaDetail.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                        break;
					}else if(et_phoneNum.getText().toString().length() !=11){
						Toast.makeText(ExchangeDiaDetail.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
                        break;
					}
				}
				if(submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING){
					submitTask.cancel(true);
				}
				// The progress dialog cannot be cancelled by the user; only MyHandler dismisses
				// it.
				pd = ProgressDialog.show(this, null, "正在提交兑换请求...", true, false);
				// Starts one submit task per unit in product_num, each sending one exchange
				// request for a single item; e.g. a quantity of 3 sends 3 requests. Every task is
				// kept in submitTasks, so onDestroy can cancel all of them.
				for(int i = 0;i < Integer.parseInt(product_num.getText().toString());i++){
					Tools.printLog("循环次数:"+i);
					submitTask = new ExchangeSubmitTask();
					submitTasks.add(submitTask);
					submitTask.execute();
				}
				break;
		}
	}
	
	public boolean onLongClick(View v) {
		
		// Only a long press on the description opens the copy popup, centred on the root layout;
		// returning true consumes the press.
		if(v.getId() == R.id.txtDesc){
			copyMenu.showAtLocation(lyParent, Gravity.CENTER, 0, 0);
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		
		// Cancels every submit task and drops any pending handler messages, so nothing posted
		// after the screen closes tries to update its dialogs.
		if(timer != null){
    		timer.cancel();
    		timer=null;
    	}
    	if(submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING){
            submitTask.cancel(true);
		}
    	for(ExchangeSubmitTask task : submitTasks){
    		task.cancel(true);
    	}
    	submitTasks.clear();
    	handler.removeCallbacksAndMessages(null);
		
		if(getTask != null && getTask.getStatus() == AsyncTask.Status.RUNNING){
			getTask.cancel(true);
		}
		
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
	
	private class ProductExchangeGetTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected Boolean doInBackground(Object... arg0) {
			
			ProductExchangeGetRequest request = new ProductExchangeGetRequest();
			request.setProductId(info.getProductId());
			
			String sServiceUrl = "";
			String sResponse = "";
			
			sServiceUrl = NetworkUtil.getServiceUrl(ExchangeDiaDetail.this, request.getTransCode(), "");
			if(!sServiceUrl.equals("")){
				sResponse = NetworkUtil.getPostResponse(ExchangeDiaDetail.this, sServiceUrl, request.toXMLString(ExchangeDiaDetail.this));
							
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if(baseRresponse != null){
					if(!baseRresponse.getRedirectUrl().equals("")){
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(ExchangeDiaDetail.this, request.getTransCode(), "", sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(ExchangeDiaDetail.this, sServiceUrl, request.toXMLString(ExchangeDiaDetail.this));
					}
				}
			}
			
			response2 = XMLHandlerUtil.getProductExchangeGetResponse(sResponse);
			
			try {
				// Adds a fixed 500 ms delay before onPostExecute runs; an interrupt is ignored.
				Thread.sleep(500l);
			} catch (Exception e) {
			}
			
			return null;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected void onPostExecute(Object result) {
			
			// A fetch cancelled by refresh or onDestroy must not touch the views.
			if(isCancelled()){
				return;
			}
			
			if(adLoading != null){
				adLoading.stop();
				adLoading = null;
			}
			
			btnRefresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_refresh_selector));
			btnRefresh.setImageDrawable(getResources().getDrawable(R.drawable.btn_refresh));
			btnRefresh.setEnabled(true);
			
			if(response2 != null){
				if(!response2.getPopMsg().equals("")){
					Toast.makeText(ExchangeDiaDetail.this, response2.getPopMsg(), Toast.LENGTH_SHORT).show();
				}
				
				// The phone number row stays visible only when needExchange is exactly "Y".
				if(!response2.getNeedExchange().equals("Y")){
					ll_phoneNum.setVisibility(View.GONE);
				}
				// The product web page and balance header appear only when there is no error code
				// and a description URL is present.
				if(response2.getErrorCode().equals("") && !response2.getProductDescUrl().equals("")){
					String sCurrentYP = "";
                    String YP = setting.getString("USER_LOGIN_VALID_YP", "");
                    // Shows the valid balance unless it is empty or "0"; in that case it shows
                    // USER_LOGIN_YP instead.
                    if(YP.equals("") || YP.equals("0")){
                    	sCurrentYP = "可用金币:"+setting.getString("USER_LOGIN_YP", "");
                    }else{
                    	sCurrentYP = "可用金币:"+YP;
                    }
                    String exchangeXP = "消耗金币:"+String.valueOf(info.getExchangeYP());
                    exchangeText.setText(exchangeXP);
                    getGoldText.setText(sCurrentYP);
                    goldShowLy.setVisibility(View.VISIBLE) ;
                    btnSubmit.setVisibility(View.VISIBLE);
                    productWeb.setVisibility(View.VISIBLE);
                    showRy.setVisibility(View.VISIBLE);
                    WebSettings webSettings = productWeb.getSettings();
                    webSettings.setUseWideViewPort(true);
					webSettings.setLoadWithOverviewMode(true);
		            productWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		            productWeb.setVerticalScrollBarEnabled(false);
		            productWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		            productWeb.getSettings().setJavaScriptEnabled(true);
		            productWeb.setVerticalScrollBarEnabled(false);
		            productWeb.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		            productWeb.loadUrl(response2.getProductDescUrl());
					// Links clicked in the page load in the same WebView rather than leaving the
					// app.
					productWeb.setWebViewClient(new WebViewClient() {
						public boolean shouldOverrideUrlLoading(WebView view,String url) {
							view.loadUrl(url);
							return true;
						}
					});
				}
				
				// The main content appears only with no error code and a non-empty exchange
				// description. Otherwise the error panel is shown, even if the web page was set up
				// above.
				if(response2.getErrorCode().equals("") && !response2.getExchangeDesc().equals("")){				
					loadExchangeDetailInfo();
					
					txtDesc.setText(Html.fromHtml(response2.getExchangeDesc()));
					
					vCommonLoad.setVisibility(View.GONE);
					vCommonError.setVisibility(View.GONE);
					svContent.setVisibility(View.VISIBLE);
					btnSubmit.setVisibility(View.VISIBLE);
					showRy.setVisibility(View.VISIBLE);
				}else{
					vCommonLoad.setVisibility(View.GONE);
					vCommonError.setVisibility(View.VISIBLE);
					svContent.setVisibility(View.GONE);
				}				
			}else{
				vCommonLoad.setVisibility(View.GONE);
				vCommonError.setVisibility(View.VISIBLE);
				svContent.setVisibility(View.GONE);
			}
		}
	}
	private class NorbemexClickableSpan extends ClickableSpan {    
	    private String url = "";    
	    public NorbemexClickableSpan(String urlDesc) {    
	        this.url = urlDesc;    
	    }    
	    @Override    
	    public void onClick(View widget) {
	    
	    }    
	}    
	private class ExchangeSubmitTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected void onPreExecute() {
			
			// Returns early for a task already cancelled; there is no other pre-work.
			if(isCancelled()){
				return;
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			
			// Each task sends a request for the same product and phone number; the quantity is
			// expressed by the number of tasks, not by a field.
			ExchangeSubmitRequest request = new ExchangeSubmitRequest();
			request.setProductId(info.getProductId()); 
			request.setMsisdnExchange(et_phoneNum.getText().toString());
			String sServiceUrl = "";
			String sResponse = "";
			
			sServiceUrl = NetworkUtil.getServiceUrl(ExchangeDiaDetail.this, request.getTransCode(), "");
			
			if(!sServiceUrl.equals("")){
				sResponse = NetworkUtil.getPostResponse(ExchangeDiaDetail.this, sServiceUrl, request.toXMLString(ExchangeDiaDetail.this));
				
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				if(baseRresponse != null){
					if(!baseRresponse.getRedirectUrl().equals("")){
						sServiceUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(ExchangeDiaDetail.this, request.getTransCode(), "", sServiceUrl);
						sResponse = NetworkUtil.getPostResponse(ExchangeDiaDetail.this, sServiceUrl, request.toXMLString(ExchangeDiaDetail.this));
					}
				}
			}
			response = XMLHandlerUtil.getExchangeSubmitResponse(sResponse);
			return response;
		}

		@Override
		protected void onPostExecute(Object result) {
			
			if(isCancelled()){
				return;
			}
			
			if(response != null){
				
				// The reply's pop message goes to the handler after 1 s as what 0; it is shown
				// only once all units have been answered.
				if(!response.getPopMsg().equals("")){
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.obj = response.getPopMsg();
					handler.sendMessageDelayed(msg, 1000);
				}
				
				// A reply with no error code counts as a success. It saves the new coin balance
				// and deletes the cached responses for both history lists and for this product's
				// card list.
				if(response.getErrorCode().equals("")){
					Editor editor = setting.edit();
					editor.putString("USER_LOGIN_YP", String.valueOf(response.getCurrentYP()));
					editor.commit();
					
					SQLiteDBUtil.getInstance(ExchangeDiaDetail.this).delRequestCache(requestYP);
					SQLiteDBUtil.getInstance(ExchangeDiaDetail.this).delRequestCache(request);
					UIShowRequest requestEquityList = new  UIShowRequest() ;
					requestEquityList.setCommand("ui_show");
					requestEquityList.setAction("ecard_show_my_ecard_list");
					requestEquityList.setParameter("product_id="+info.getProductId());
					SQLiteDBUtil.getInstance(ExchangeDiaDetail.this).delRequestCache(requestEquityList);
					
					successTime++;
					popMsgText = response.getExchangeSuccTip();
					Tools.printLog("成功次数:"+successTime+"--popMsgText:"+popMsgText+"--forTime:"+forTime);
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = popMsgText;
					msg.arg1 = successTime;
					// Posted after 1.5 s carrying the running success count. The result is also
					// set to RESULT_OK so the caller can tell that at least one exchange
					// succeeded.
					handler.sendMessageDelayed(msg, 1500);
					ExchangeDiaDetail.this.setResult(RESULT_OK);					
				}else{
					// A failure is posted at once as what 2 and also kept in responeErrorString.
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = response.getErrorString();
					handler.sendMessage(msg);	
					responeErrorString = response.getErrorString();
					Tools.printLog("兑换失败:"+response.getErrorString()+"--forTime:"+forTime);	
				}
			}else{
				// A null parse result (no reply or an unreadable one) becomes what 3, the network
				// error toast.
				Message msg = handler.obtainMessage();
				msg.what = 3;
				handler.sendMessage(msg);			
			}
		}
	}
	/**
	 * Handles the submit results on the UI thread. what 0 is a pop message, 1 a success, 2 a
	 * failure and 3 a network error.
	 */
	public class MyHandler extends Handler {
		public void handleMessage(Message msg){
			switch(msg.what){
            case 0:		    
         	   // Shown only if forTime already equals the chosen quantity, e.g. 3 answers for 3
         	   // units.
         	   if(forTime == Integer.parseInt(product_num.getText().toString())){
        			Toast.makeText(ExchangeDiaDetail.this,msg.obj.toString(), Toast.LENGTH_SHORT).show();
            	} 
         	  break;
         	  
            case 1:	
            	// successTime is incremented before this message is posted, so it is at least 1
            	// here. Each success message therefore dismisses the progress dialog and shows the
            	// count reached so far.
            	forTime ++;
            	if(forTime == Integer.parseInt(product_num.getText().toString())||successTime>0){ 
            		pd.dismiss();
            		 Tools.printLog("handler中的成功次数:"+successTime + "--提示信息:"+msg.obj.toString()+"-ForTime"+forTime);
            		 tipDialog.setTitle("温馨提示");  
            		 tipDialog.setMessage("成功兑换"+successTime+"份!"+msg.obj.toString());
            	     tipDialog.show();
            	}       		
        	   	  break; 
        	   	  
            case 2:	    	  
            	   // A failure dialog appears only while no unit has succeeded; after one success,
            	   // failures are only counted.
            	   forTime ++;
            	   if(successTime==0){
            		   Tools.printLog("handler中的失败提示信息:" + msg.obj.toString()+"-ForTime"+forTime+"  兑换数量:"+Integer.parseInt(product_num.getText().toString()));
            		   pd.dismiss();
            		   tipDialog.setTitle("温馨提示");  
               		   tipDialog.setMessage(""+msg.obj.toString());
               	       tipDialog.show();
            	   } 
            	   break;
            case 3:	
             	   // Dismisses the progress dialog and shows a network error toast; forTime is not
             	   // advanced for this case.
             	   pd.dismiss();
             	   Toast.makeText(ExchangeDiaDetail.this, "网络连接异常，请检查网络!", Toast.LENGTH_SHORT).show();
             	   break;
			}
			
		}
		
    }
}
