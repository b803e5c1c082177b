/*
 * An Android screen that shows the details of one exchangeable product and lets the user submit an
 * exchange for it. onCreate reads the product info and a currency type from the launching intent,
 * shows the loading view and starts ProductExchangeGetTask. When that task finishes, it fills the
 * description, the web page, the balance texts and the detail rows, or shows the error view.
 * Submit checks the optional phone field and then runs ExchangeSubmitTask; a success writes the
 * new balance to SharedPreferences, drops three cached requests and rebuilds the rows. Both tasks
 * store their parsed replies in the fields response and response2, which their onPostExecute reads
 * back instead of using the result argument.
 */
package com.norbemex.wisdom.teaching.campaign.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

/**
 * One activity serves as both click and long-click listener, so each handler branches on the id of
 * the view that was touched.
 */
public class ExchangeDetail extends Activity implements OnClickListener,
		OnLongClickListener {
	private SharedPreferences setting;
	private ImageButton btnBack;
	private ImageButton btnRefresh;
	private AnimationDrawable adLoading;
	private View vCommonLoad;
	private View vCommonError;
	private Button btnReload;
	private ScrollView svContent;

	private NorbemexListView lvDetail;
	private NorbemexListViewAdapter adapterDetail;
	private ArrayList<HashMap<String, Object>> detailItemList;

	private TextView txtDesc;

	private Button btnSubmit;

	private RelativeLayout lyParent;

	private RelativeLayout showRy;
	private LinearLayout goldShowLy;
	private TextView exchangeText;
	private TextView getGoldText;

	private PopupWindow copyMenu;
	private Button btnCopyDesc;
	private ClipboardManager cm;
	private ExchangeRuleCsvInfo info;
	/**
	 * Only the exact value "Y" selects the diamond labels and the diamond balance key; any other
	 * value, including a null extra, selects gold.
	 */
	private String yp_type = "";
	/**
	 * Neither request is ever sent; both exist only so that a successful exchange can delete the
	 * cache entries they key.
	 */
	private UIShowRequest request;
	private UIShowRequest requestYP;
	/**
	 * Written on the background thread in doInBackground and read on the UI thread in
	 * onPostExecute; each new submit overwrites it.
	 */
	private ExchangeSubmitResponse response;
	private ExchangeSubmitTask submitTask;
	private ProgressDialog pd;
	private Timer timer;
	private WebView productWeb;
	private ProductExchangeGetTask getTask;
	/**
	 * Same pattern as response: it is set in the background and read in onPostExecute, and it
	 * stays null when the reply cannot be parsed.
	 */
	private ProductExchangeGetResponse response2;
	private DialogUtil.TipDialog tipDialog;
	private EditText et_phoneNum;
	private LinearLayout ll_phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration here is undone by delActivity, which both finish and onDestroy call, so a
		// normal close calls it twice.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_detail);

		exchangeText = (TextView) findViewById(R.id.exchangeText);
		getGoldText = (TextView) findViewById(R.id.getGoldText);
		goldShowLy = (LinearLayout) findViewById(R.id.goldShowLy);
		showRy = (RelativeLayout) findViewById(R.id.showRy);
		cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		setting = getSharedPreferences(
				ConstantUtil.getSharedPreferencesName(this), Activity.MODE_PRIVATE);
		request = new UIShowRequest();
		request.setCommand("ui_show");
		request.setAction("exchange_self_history");

		requestYP = new UIShowRequest();
		requestYP.setCommand("ui_show");
		requestYP.setAction("show_yp_history");
		
		// The product info must be present: both tasks and loadExchangeDetailInfo dereference it
		// without a null check.
		this.info = (ExchangeRuleCsvInfo) getIntent().getSerializableExtra(
				"ExchangeRuleCsvInfo");
		this.yp_type = getIntent().getStringExtra(
				"YP_TYPE");

		lyParent = (RelativeLayout) findViewById(R.id.lyParent);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);

		vCommonLoad = findViewById(R.id.vCommonLoad);
		vCommonError = findViewById(R.id.vCommonError);

		btnReload = (Button) vCommonError.findViewById(R.id.btnReload);
		btnReload.setOnClickListener(this);

		svContent = (ScrollView) findViewById(R.id.svContent);

		lvDetail = (NorbemexListView) findViewById(R.id.lvDetail);
		detailItemList = new ArrayList<HashMap<String, Object>>();
		adapterDetail = new NorbemexListViewAdapter(this, lvDetail,
				detailItemList);
		lvDetail.setAdapter(adapterDetail);

		txtDesc = (TextView) findViewById(R.id.txtDesc);
		// LinkMovementMethod makes links inside the HTML set in ProductExchangeGetTask tappable;
		// the long-click listener opens the copy popup.
		txtDesc.setMovementMethod(LinkMovementMethod.getInstance());
		txtDesc.setOnLongClickListener(this);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		ll_phoneNum = (LinearLayout) findViewById(R.id.ll_phoneNum);
		et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);

		tipDialog = new DialogUtil.TipDialog(this);
		tipDialog.setOkClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		View viewMenu = getLayoutInflater().inflate(
				R.layout.exchange_detail_copy_menu, null, false);
		LinearLayout lyMenuContent = (LinearLayout) viewMenu
				.findViewById(R.id.lyMenuContent);
		btnCopyDesc = (Button) viewMenu.findViewById(R.id.btnCopyDesc);
		btnCopyDesc.setOnClickListener(this);

		productWeb = (WebView) findViewById(R.id.productWeb);

		copyMenu = new PopupWindow(this);
		copyMenu.setContentView(lyMenuContent);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The popup leaves a margin of 56dp across the screen: if dpTopx returns 168 on a
		// 1080-pixel-wide display, the width is 912 pixels.
		copyMenu.setWidth(dm.widthPixels - NorbemexAppUtil.dpTopx(this, 56.0F));
		copyMenu.setHeight(LayoutParams.WRAP_CONTENT);
		copyMenu.setFocusable(true);
		copyMenu.setOutsideTouchable(true);
		// A non-null background, together with focusable and outside-touchable, lets a tap outside
		// the popup dismiss it.
		copyMenu.setBackgroundDrawable(getResources().getDrawable(
				R.color.transparent_00000000));

		// The loading view stays up until ProductExchangeGetTask's onPostExecute switches to the
		// content or the error view.
		vCommonLoad.setVisibility(View.VISIBLE);
		vCommonError.setVisibility(View.GONE);
		svContent.setVisibility(View.GONE);
		getTask = new ProductExchangeGetTask();
		getTask.execute();
	}

	/**
	 * 将文本中的URL链接替换为SigbitClickableSpan
	 */
	private void setAutoLink(TextView textView) {
		CharSequence text = textView.getText();
		if (text instanceof Spannable) {
			int end = text.length();

			Spannable sp = (Spannable) textView.getText();

			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

			SpannableStringBuilder spStringBuilder = new SpannableStringBuilder(
					text);

			// clearSpans removes every span, not only the URL ones, so the new text keeps only the
			// clickable spans added in the loop, each at its original start and end.
			spStringBuilder.clearSpans();

			for (URLSpan url : urls) {
				NorbemexClickableSpan span = new NorbemexClickableSpan(url.getURL());

				spStringBuilder.setSpan(span, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			textView.setText(spStringBuilder);
		}

	}

	private class NorbemexClickableSpan extends ClickableSpan {

		private String url = "";

		public NorbemexClickableSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
		}
	}

	private void loadExchangeDetailInfo() {
		// Clearing first lets this method run again after a successful submit without duplicating
		// rows.
		detailItemList.clear();

		// Each row is a map: the first holds the icon and product name, and later rows put a label
		// under text and a value under value1.
		HashMap<String, Object> hmItem = new HashMap<String, Object>();
		hmItem.put("icon", info.getIcon());
		hmItem.put("text", info.getProductName());
		detailItemList.add(hmItem);

		HashMap<String, Object> hmItem1 = new HashMap<String, Object>();
		hmItem1.put("text", "数量");
		hmItem1.put("value1", "1");
		detailItemList.add(hmItem1);

		HashMap<String, Object> hmItem2 = new HashMap<String, Object>();
		// Both branches store the same cost and differ only in the label.
		if ("Y".equals(yp_type)) {
			hmItem2.put("text", "消耗钻石");
			hmItem2.put("value1", info.getExchangeYP());
		} else {
			hmItem2.put("text", "消耗金币");
			hmItem2.put("value1", info.getExchangeYP());
		}
		detailItemList.add(hmItem2);

		// Balances are stored as strings, and an empty string stands for a missing value.
		String sCurrentYP = setting.getString("USER_LOGIN_VALID_YP", "");
		String sCurrentDIA = setting.getString("USER_LOGIN_DIA_VALID_YP", "");

		if ("Y".equals(yp_type)) {
			hmItem2 = new HashMap<String, Object>();
			hmItem2.put("text", "现有钻石");
			// An empty balance short-circuits before parseInt. Example: a balance of "30" against
			// a cost of 50 gives a red value and a grey, disabled button, while "80" gives green.
			// A non-numeric stored string makes parseInt throw.
			if (sCurrentDIA.equals("")
					|| Integer.parseInt(sCurrentDIA) < info.getExchangeYP()) {
				hmItem2.put("value1", "<font color=red>" + sCurrentDIA
						+ "</font>");
				btnSubmit.setBackgroundColor(Color.parseColor("#b6b6b6"));
				// Nothing in this activity re-enables the button, so once it is disabled here it
				// stays disabled on later rebuilds.
				btnSubmit.setEnabled(false);
			} else {
				hmItem2.put("value1", "<font color=green>" + sCurrentDIA
						+ "</font>");
			}
			detailItemList.add(hmItem2);
		} else {
			HashMap<String, Object> hmItem3 = new HashMap<String, Object>();
			hmItem3.put("text", "现有金币");
			if (sCurrentYP.equals("")
					|| Integer.parseInt(sCurrentYP) < info.getExchangeYP()) {
				hmItem3.put("value1", "<font color=red>" + sCurrentYP
						+ "</font>");
				btnSubmit.setBackgroundColor(Color.parseColor("#b6b6b6"));
				btnSubmit.setEnabled(false);
			} else {
				hmItem3.put("value1", "<font color=green>" + sCurrentYP
						+ "</font>");
			}

			detailItemList.add(hmItem3);
		}

		adapterDetail.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnRefresh:
			// The content is hidden and the loading view shown again before a fresh fetch; a
			// running fetch is cancelled with interruption, and its isCancelled guard keeps it
			// from touching the views.
			vCommonLoad.setVisibility(View.VISIBLE);
			vCommonError.setVisibility(View.GONE);
			svContent.setVisibility(View.GONE);
			if (getTask != null
					&& getTask.getStatus() == AsyncTask.Status.RUNNING) {
				getTask.cancel(true);
			}
			getTask = new ProductExchangeGetTask();
			getTask.execute();

			break;
		case R.id.btnReload:
			// Reload goes through the refresh button's click, so retry and refresh follow one
			// path.
			this.btnRefresh.performClick();
			break;
		case R.id.btnSubmit:
			// The phone check applies only while the phone row is visible, which the fetch
			// decides. It tests length alone: "1381234" has 7 characters and is rejected, while
			// any 11 characters pass.
			if (ll_phoneNum.getVisibility() == View.VISIBLE) {
				if (et_phoneNum.getText().toString().equals("")) {
					Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
					break;
				} else if (et_phoneNum.getText().toString().length() != 11) {
					Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			// At most one submit is tracked at a time; a running one is cancelled before the new
			// one starts.
			if (submitTask != null
					&& submitTask.getStatus() == AsyncTask.Status.RUNNING) {
				submitTask.cancel(true);
			}

			submitTask = new ExchangeSubmitTask();
			submitTask.execute();

			break;
		case R.id.btnCopyDesc:
			// The description holds rich text from Html.fromHtml, and the whole of it is copied.
			cm.setText(this.txtDesc.getText());
			copyMenu.dismiss();
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The event is consumed only for the description view; any other view returns false and
		// keeps the default handling.
		boolean retVal = false;
		switch (v.getId()) {
		case R.id.txtDesc:
			copyMenu.showAtLocation(lyParent, Gravity.CENTER, 0, 0);
			retVal = true;
			break;
		}

		return retVal;
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Running tasks are cancelled here so that no onPostExecute reaches views of a destroyed
		// activity through the isCancelled guard.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (this.submitTask != null
				&& this.submitTask.getStatus() == AsyncTask.Status.RUNNING) {
			this.submitTask.cancel(true);
		}
		if (this.getTask != null
				&& this.getTask.getStatus() == AsyncTask.Status.RUNNING) {
			this.getTask.cancel(true);
		}

		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);

		super.finish();
	}

	private class ExchangeSubmitTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {

			// The dialog has an indeterminate indicator and cannot be cancelled by the user; only
			// onPostExecute dismisses it.
			if (!this.isCancelled()) {
				pd = ProgressDialog
						.show(ExchangeDetail.this, null, "正在提交兑换请求...",
								true, false);
			}

		}

		@Override
		protected Object doInBackground(Object... params) {

			ExchangeSubmitRequest request = new ExchangeSubmitRequest();
			request.setProductId(ExchangeDetail.this.info.getProductId());
			// When the phone row is hidden, the field is normally empty, so an empty number is
			// sent.
			request.setMsisdnExchange(et_phoneNum.getText().toString());
			String sResponse = "";
			// With no configured URL, nothing is sent and the parser receives an empty string,
			// which leads to the network-error message when it yields null.
			String sServiceUrl = NetworkUtil.getServiceUrl(
					ExchangeDetail.this, request.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(ExchangeDetail.this,
						sServiceUrl, request.toXMLString(ExchangeDetail.this));

				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);

				// A reply may carry a redirect URL. It is saved for this transaction code, so
				// later lookups return it, and the same request is posted there once; a second
				// redirect is not followed.
				if (baseRresponse != null
						&& !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();

					NetworkUtil.setServiceUrl(ExchangeDetail.this,
							request.getTransCode(), "", sServiceUrl);

					sResponse = NetworkUtil.getPostResponse(
							ExchangeDetail.this, sServiceUrl,
							request.toXMLString(ExchangeDetail.this));
				}
			}

			response = XMLHandlerUtil.getExchangeSubmitResponse(sResponse);

			return response;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (!this.isCancelled()) {

				if (pd != null) {
					pd.dismiss();
				}

				// A null reply means the request failed or could not be parsed, and a fixed
				// network-error tip is shown.
				if (response != null) {
					if (!response.getPopMsg().equals("")) {
						Toast.makeText(ExchangeDetail.this,
								response.getPopMsg(), Toast.LENGTH_SHORT)
								.show();
					}

					// An empty error code means success. The new balance goes into USER_LOGIN_YP
					// and into the valid-balance key that loadExchangeDetailInfo reads.
					if (response.getErrorCode().equals("")) {
						SharedPreferences.Editor editor = setting.edit();
						editor.putString("USER_LOGIN_YP",
								String.valueOf(response.getCurrentYP()));
						editor.putString("Y".equals(yp_type) ? "USER_LOGIN_DIA_VALID_YP"
								: "USER_LOGIN_VALID_YP",
								String.valueOf(response.getCurrentYP()));
						editor.commit();

						// Deleting the two history entries built in onCreate keeps stale exchange
						// history from being served after the balance changed.
						SQLiteDBUtil.getInstance(ExchangeDetail.this)
								.delRequestCache(requestYP);
						SQLiteDBUtil.getInstance(ExchangeDetail.this)
								.delRequestCache(request);

						// 删除我的装备缓存
						UIShowRequest requestEquityList = new UIShowRequest();
						requestEquityList.setCommand("ui_show");
						requestEquityList.setAction("ecard_show_my_ecard_list");
						requestEquityList.setParameter("product_id="
								+ info.getProductId());
						SQLiteDBUtil.getInstance(ExchangeDetail.this)
								.delRequestCache(requestEquityList);
						// Rebuilding reads the balance just committed above, so the rows show the
						// new amount and its color.
						loadExchangeDetailInfo();

						tipDialog.setTitle("温馨提示");
						tipDialog.setMessage(response.getExchangeSuccTip());
						tipDialog.show();

						// RESULT_OK tells the caller that at least one exchange succeeded once
						// this screen closes.
						ExchangeDetail.this.setResult(RESULT_OK);

					} else {

						tipDialog.setTitle("温馨提示");
						tipDialog.setMessage("兑奖失败："
								+ response.getErrorString());
						tipDialog.show();
					}

				} else {
					tipDialog.setTitle("温馨提示");
					tipDialog.setMessage("兑奖失败：网络连接异常");
					tipDialog.show();
				}
			}
		}

	}

	private class ProductExchangeGetTask extends
			AsyncTask<Object, Object, Object> {

		/**
		 * The return value is unused, because onPostExecute reads response2 instead.
		 */
		@Override
		protected Boolean doInBackground(Object... params) {

			ProductExchangeGetRequest request = new ProductExchangeGetRequest();
			request.setProductId(ExchangeDetail.this.info.getProductId());
			String sResponse = "";
			String sServiceUrl = NetworkUtil.getServiceUrl(
					ExchangeDetail.this, request.getTransCode(), "");
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(ExchangeDetail.this,
						sServiceUrl, request.toXMLString(ExchangeDetail.this));

				BaseResponse baseRresponse = XMLHandlerUtil
						.getBaseResponse(sResponse);

				if (baseRresponse != null
						&& !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();

					NetworkUtil.setServiceUrl(ExchangeDetail.this,
							request.getTransCode(), "", sServiceUrl);

					sResponse = NetworkUtil.getPostResponse(
							ExchangeDetail.this, sServiceUrl,
							request.toXMLString(ExchangeDetail.this));
				}
			}

			response2 = XMLHandlerUtil
					.getProductExchangeGetResponse(sResponse);
			if (response2 != null) {
				Tools.printLog("是否需要手机号："+response2.getNeedExchange()+"url:"+response2.getProductDescUrl());
			}

			try {
				// This adds a fixed half-second wait before onPostExecute. The
				// InterruptedException that cancel(true) can cause is swallowed, and the
				// isCancelled check then skips the UI work.
				Thread.sleep(500);
			} catch (Exception ex) {

			}

			return null;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected void onPostExecute(Object result) {
			if (!this.isCancelled()) {
				if (adLoading != null) {
					adLoading.stop();
					adLoading = null;
				}

				// The refresh button's normal drawables are restored and it is enabled again,
				// whatever the outcome of the fetch.
				btnRefresh.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_refresh_selector));
				btnRefresh.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_refresh));
				btnRefresh.setEnabled(true);

				if (response2 != null) {
					if (!response2.getPopMsg().equals("")) {
						Toast.makeText(ExchangeDetail.this,
								response2.getPopMsg(), Toast.LENGTH_SHORT)
								.show();
					}
					// The phone row is hidden unless the flag is exactly "Y", and nothing here
					// shows it again, so its layout visibility is the only way it appears.
					if (!response2.getNeedExchange().equals("Y")) {
						ll_phoneNum.setVisibility(View.GONE);
					}

					// The web section needs both an empty error code and a description URL; it is
					// independent of the text section below.
					if (response2.getErrorCode().equals("")
							&& !response2.getProductDescUrl().equals("")) {

						String YP = setting.getString("USER_LOGIN_VALID_YP",
								"");
						String sCurrentYP;
						// An empty or zero valid balance falls back to USER_LOGIN_YP: with a valid
						// balance of "0" and USER_LOGIN_YP "120", the text is 可用金币:120.
						if (YP.equals("") || YP.equals("0")) {
							sCurrentYP = "可用金币:"
									+ setting.getString("USER_LOGIN_YP", "");
						} else {
							sCurrentYP = "可用金币:" + YP;
						}
						String exchangeXP = "消耗金币:"
								+ String.valueOf(info.getExchangeYP());

						exchangeText.setText(exchangeXP);
						getGoldText.setText(sCurrentYP);
						goldShowLy.setVisibility(View.VISIBLE);
						btnSubmit.setVisibility(View.VISIBLE);
						productWeb.setVisibility(View.VISIBLE);
						showRy.setVisibility(View.VISIBLE);

						WebSettings settings = productWeb.getSettings();
						// Wide viewport plus overview mode scales the page to fit the WebView's
						// width.
						settings.setUseWideViewPort(true);
						settings.setLoadWithOverviewMode(true);
						productWeb.getSettings()
								.setJavaScriptCanOpenWindowsAutomatically(true);
						productWeb.setVerticalScrollBarEnabled(false);
						productWeb.getSettings()
								.setJavaScriptCanOpenWindowsAutomatically(true);
						productWeb.getSettings()
								.setJavaScriptEnabled(true);
						productWeb.setVerticalScrollBarEnabled(false);
						productWeb
								.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
						productWeb.loadUrl(response2.getProductDescUrl());
						// The client is set after loadUrl. It loads each followed link in the same
						// WebView and returns true, so navigation stays inside this screen.
						productWeb.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(
									WebView view, String url) {
								view.loadUrl(url);
								return true;
							}
						});

					}

					// The content view is shown only when the reply also carries a non-empty
					// exchange description; otherwise the error view and its reload button appear.
					if (response2.getErrorCode().equals("")
							&& !response2.getExchangeDesc().equals("")) {

						loadExchangeDetailInfo();

						txtDesc.setText(Html.fromHtml(response2
								.getExchangeDesc()));

						vCommonLoad.setVisibility(View.GONE);
						vCommonError.setVisibility(View.GONE);
						svContent.setVisibility(View.VISIBLE);
						btnSubmit.setVisibility(View.VISIBLE);
						showRy.setVisibility(View.VISIBLE);

					} else {
						vCommonLoad.setVisibility(View.GONE);
						vCommonError.setVisibility(View.VISIBLE);
						svContent.setVisibility(View.GONE);
					}
				} else {
					// A null reply covers a missing service URL, a failed request and an
					// unparseable body alike.
					vCommonLoad.setVisibility(View.GONE);
					vCommonError.setVisibility(View.VISIBLE);
					svContent.setVisibility(View.GONE);
				}

			}
		}

	}
}
