/*
 * Builds a two-wheel picker dialog (clothes style and gender) from server data and reports the
 * user's choice. startLoadData fills a UIShowRequest and runs LoadingTask, which posts the
 * request, follows at most one redirect, downloads the CSV files named in the response into the
 * cache directory, parses them and deletes them. Back on the UI thread it stores a cache duration,
 * fills both wheels with 全部 placed first, and shows the dialog. Confirming maps the selected texts
 * back to codes and calls the listener. Once a load has succeeded, later startLoadData calls only
 * re-show that dialog.
 */
package com.norbemex.wisdom.teaching.campaign.clothes;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.ClothesGenderCsvInfo;
import com.norbemex.wisdom.teaching.message.info.ClothesStyleCsvInfo;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.TemplateDataCsvResponse;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.DialogUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexWheelViewHelper;

import java.util.ArrayList;
import java.util.UUID;

/***
 * 投票选择器加载类
 */
public class ClothesVotedChoiceArea {
	/** 选择监听接口 */
	public OnClothesVoteTextSelectedListener onSelectedListener;
	/** 应用上下文 */
	private Context context;
	/** 加载数据Task */
	private LoadingTask task;
	/**选择器布局的dialog **/
	private DialogUtil.WheelViewDialog tcDialog;
	/** 是否需要缓存文件 */
	private boolean bCacheFile;
	/** 命令标识 */
	private String sCommand;
	/** 活动标识 */
	private String sAction;
	/** 事件参数 */
	private String sParameter;
	/** 缓存时间 */
	private int nCacheDuration;
	/** 下载文件的结果 */
	private boolean bDownloadResult = false;
	/** 请求的数据 */
	private UIShowRequest request;
	/** 夏装波段加载时的对话框 */
	private DialogUtil.LoadingDialog loadingDialog;
	/**夏装波段选择器 **/
	private NorbemexWheelViewHelper wheelHelper;
	/** 返回的数据 */
	private TemplateDataCsvResponse response;
	/** 通用信息的文件地址 */
	private String sGeneralPath = "";
	/** 模板属性的文件地址 */
	private String sTemplateAttrPath = "";
	/** 模板数据的文件地址 */
	private String sTemplateDataPath = "";
	/** 性别属性的文件地址 */
	private String sColthesGenderDataPath = "";
	/** 解析后的常规属性信息 */
	private ArrayList<GeneralCsvInfo> generalList;
	/** 解析后的模板属性信息集合 */
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	/** 解析后的夏装波段集合 */
	private ArrayList<ClothesStyleCsvInfo> clothesStyleList;
	//解析后的性别集合
	private ArrayList<ClothesGenderCsvInfo> clothesGenderList;
	/** 是否加载过布局 */
	private boolean isHadLoad = false;


	/**
	 * On confirm the callbacks fire in this order: style text, gender text, then both codes. A
	 * code is empty when 全部 or an unmatched text was chosen.
	 */
	public interface OnClothesVoteTextSelectedListener {
		/**服装投票男女选择 **/
		public void onClothesGenderCodeTextSelected(String content);
		/** 
		 * 当选择夏装波段时调用该方法
		 * @param content 选择时展示的内容
		 **/
		public void onClothoesStyleTextSelected(String content);
		/** 
		 * 当点击确认按钮时调用该方法
		 * @param clothesStyleCode 夏装波段code
		 * @param clothesGenderCode cloth性别code
		 **/
		public void onConfirmButtonOnClicked(String clothesStyleCode,String clothesGenderCode);
	}
	//构造方法
	public ClothesVotedChoiceArea(Context context) {
		this.context = context;

		// The loading dialog is created up front so that LoadingTask.onPreExecute can show it.
		loadingDialog = new DialogUtil.LoadingDialog(context);
	}
	
	/***
	 * 
	 * 功能描述：开始加载夏装波段,方法说明
	 * 
	 */
	public void startLoadData() {
		// isHadLoad becomes true only after loadClothesStyleDataInfo has created tcDialog, so the
		// dialog exists on this path and no request is repeated.
		if(isHadLoad){
			tcDialog.show();
		}else{
			sCommand = "ui_show";
			sAction = "gdc_genderstyle_list";
			sParameter = "";
			request = new UIShowRequest();
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			// A still-running earlier task is cancelled before a new one starts. AsyncTask then
			// calls onCancelled instead of onPostExecute for it, so only the newest task builds
			// the picker.
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
			task = new LoadingTask();
			task.execute();
		}
		
	}

	/***
	 * 
	 * 功能描述 ：停止加载夏装波段,方法说明
	 * 
	 */
	public void stopLoadData() {
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
	}

	/***
	 * 
	 * 功能描述：下载CSV文件,方法说明
	 * 
	 * @return
	 */
	private boolean downloadCsvFile() {
		// A random UUID keeps the general, attribute and template-data file names unique per load.
		// The gender file keeps a fixed name, so each download overwrites it.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String sClothesGenderNameFileName = "template_data_vote_sex.csv";
		
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(context) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(context) + sTemplateAttrFileName;
		sColthesGenderDataPath=ConstantUtil.getUiShowCsvCachePath(context) + sClothesGenderNameFileName;
		
		sTemplateDataPath = "";
		boolean bTemplateDataResult = true;
		boolean bGeneralResult = true;
		boolean bTemplateAttrResult = true;
		
		String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList()
				.size()];
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1)
					+ ".csv";
			// Template-data paths are joined with "|": for two CSVs this gives
			// "<cache>template_data_<uid>1.csv|<cache>template_data_<uid>2.csv". An empty list
			// leaves the string empty.
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(context)+ sTemplateDataFileNames[i];
			if (i < response.getTemplateDataCsvList().size() - 1) {
				sTemplateDataPath += "|";
			}
		}
		
		bGeneralResult = NetworkUtil.downloadFile(context,
				response.getGeneralCsv(), ConstantUtil
						.getUiShowCsvCachePath(context), sGeneralFileName);
		
		bTemplateAttrResult = NetworkUtil.downloadFile(context, response
				.getTemplateAttrCsv(), ConstantUtil
				.getUiShowCsvCachePath(context), sTemplateAttrFileName);
		// The gender CSV comes from getTemplateDataCsv1, separately from the template-data list.
		boolean bsClothesGenderResult=NetworkUtil.downloadFile(context, response
				.getTemplateDataCsv1(), ConstantUtil
				.getUiShowCsvCachePath(context), sClothesGenderNameFileName);
		// Downloads stop at the first failed template-data file. With an empty list,
		// bTemplateDataResult stays true.
		for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
			bTemplateDataResult = NetworkUtil.downloadFile(context, response
					.getTemplateDataCsvList().get(i), ConstantUtil
					.getUiShowCsvCachePath(context), sTemplateDataFileNames[i]);
			if (bTemplateDataResult == false) {
				break;
			}
		}
		// All downloads must succeed, otherwise the task reports failure and nothing is parsed.
		return (bGeneralResult && bTemplateAttrResult && bTemplateDataResult&&bsClothesGenderResult);
	}

	/***
	 * 
	 * 功能描述 :信息处理,方法说明
	 * 
	 */
	private void loadGeneralInfo() {
		String sCacheDuration = "";
		String sDurationUnit = "";
		// Default of 14 days in seconds: 60*60*24*14 = 1209600.
		nCacheDuration = 60 * 60 * 24 * 14;
		for (int i = 0; i < generalList.size(); i++) {
			GeneralCsvInfo info = generalList.get(i);
			if (info.getKey().equals("缓存时长")) {
				sCacheDuration = info.getValue();
			} else if (info.getKey().equals("时长单位")) {
				sDurationUnit = info.getValue();
			}
		}

		// The server value is applied only when present and only once per load, because
		// doInBackground resets bCacheFile. With unit 天 a value of 7 becomes 604800 seconds; any
		// other unit keeps the raw number. A non-numeric value makes parseInt throw.
		if (!sCacheDuration.equals("") && !bCacheFile) {
			nCacheDuration = Integer.parseInt(sCacheDuration);
			if (sDurationUnit.equals("天")) {
				nCacheDuration = nCacheDuration * 24 * 60 * 60;
			}
			bCacheFile = true;

			SQLiteDBUtil.getInstance(context).cacheRequestTemp(request,nCacheDuration);
		}

	}

	/***
	 * 
	 * 功能描述 :信息处理,方法说明
	 * 
	 */
	private void loadTemplateAttrInfo() {
		for (int i = 0; i < templateAttrList.size(); i++) {
		}
	}
	/***
	 * 
	 * 功能描述 :加载夏装波段信息,方法说明
	 * 
	 */
	private void loadClothesStyleDataInfo() {
		// Each array is one longer than its list so that index 0 can hold 全部 and list item j goes
		// to slot j+1.
		final String[] styleList=new String[clothesStyleList.size()+1];
		final String[] genderList=new String[clothesGenderList.size()+1];
		styleList[0]="全部";
		genderList[0]="全部";
		for(int j=0;j<clothesStyleList.size();j++){
			styleList[j+1]=clothesStyleList.get(j).getClothesStyle();
		}
		for(int k=0;k<clothesGenderList.size();k++){
			genderList[k+1]= clothesGenderList.get(k).getClothesGenderContent();
		}
		// The wheel view and its button listeners are built only once. Later successful loads
		// reuse them with new data and a new dialog.
		if(wheelHelper==null){
			View pickerview = LayoutInflater.from(context).inflate(R.layout.norbemex_wheel_view, null);
			TextView switchtext=(TextView)pickerview.findViewById(R.id.switch_text);
			switchtext.setText("请选择");
			wheelHelper =new NorbemexWheelViewHelper(context,pickerview);	
			
			wheelHelper.screenheight=DeviceUtil.getScreenHeight(context);
			
			pickerview.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String cIndex="";
					for(int i=0;i<clothesStyleList.size();i++){
						// The selection is matched by display text; on duplicate texts the last
						// match wins, and 全部 matches nothing, leaving the code empty.
						if(wheelHelper.getSelectStr().equals(clothesStyleList.get(i).getClothesStyle())){
							cIndex=clothesStyleList.get(i).getClothesCode();
						}
					}
					// onSelectedListener must have been set beforehand, since it is called without
					// a null check.
					onSelectedListener.	onClothoesStyleTextSelected(wheelHelper.getSelectStr());
					String cIndex1="";
					for(int i=0;i<clothesGenderList.size();i++){
						if(wheelHelper.getSelectStr1().equals(clothesGenderList.get(i).getClothesGenderContent())){
							cIndex1=clothesGenderList.get(i).getClothesGenerCode();
						}
					}
					onSelectedListener.onClothesGenderCodeTextSelected(wheelHelper.getSelectStr1());
					onSelectedListener.onConfirmButtonOnClicked(cIndex,cIndex1);
					tcDialog.dismiss();

				}
			});
			// Tapping the background closes the dialog without calling any listener.
			pickerview.findViewById(R.id.imgBg).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tcDialog.dismiss();
				}
			});
		}

		tcDialog=new DialogUtil.WheelViewDialog(context);
		tcDialog.setWheelHelper(wheelHelper);
		// Both wheels start at index 0, which is the 全部 entry.
		wheelHelper.initData(styleList,0,genderList,0);
		wheelHelper.refresh();
		isHadLoad=true;
		 tcDialog.show();
	}
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			if (!this.isCancelled()) {
				loadingDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// These flags are reset at the start of each run so that results from an earlier load
			// cannot leak into this one.
			bCacheFile = false;
			bDownloadResult = false;

			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);

			SQLiteDBUtil.getInstance(context).delRequestCache(request);

			// 读取数据
			String sResponse = "";
			// 获得请求地址
			String sServiceUrl = NetworkUtil.getServiceUrl(context, request.getTransCode(), request.getAction());
			// With no service URL the request is not sent, and sResponse stays empty.
			if (!sServiceUrl.equals("")) {
				sResponse = NetworkUtil.getPostResponse(context, sServiceUrl, request.toXMLString(context));
				TemplateDataCsvResponse baseRresponse = XMLHandlerUtil
						.getWeiKeRSubjectResponse(sResponse);
				// 判断重定向
				if (baseRresponse != null && !baseRresponse.getRedirectUrl().equals("")) {
					sServiceUrl = baseRresponse.getRedirectUrl();
					// 设置地址信息
					NetworkUtil.setServiceUrl(context, request.getTransCode(),
							request.getAction(), sServiceUrl);
					sResponse = NetworkUtil.getPostResponse(context, sServiceUrl, request.toXMLString(context));
				}
			}

			// Checking for cancellation between the network, download and parse steps lets a
			// cancelled task stop early and return false.
			if (this.isCancelled()) {
				return false;
			}

			// 获取报文
			response = XMLHandlerUtil.getWeiKeRSubjectResponse(sResponse);
			// 下载CSV(是否需要下载)
			if (response != null && !response.getGeneralCsv().equals("")) {
				bDownloadResult = downloadCsvFile();
			}

			if (this.isCancelled()) {
				return false;
			}
			if (bDownloadResult) {
				// 解析CSV
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// split takes a regex, so the pipe is escaped. Only the first template-data file
				// is read for styles.
				String[] templateDataPaths = sTemplateDataPath.split("\\|");
				if (templateDataPaths.length > 0) {
					clothesStyleList = NorbemexFileUtil
							.readClothesStyleCsvInfo(templateDataPaths[0]);
					// The gender path is a single path with no "|", so element 0 is the whole
					// path.
					clothesGenderList = NorbemexFileUtil.readClothesGenderCsvInfo(sColthesGenderDataPath.split("\\|")[0]);

				}
				// The cached CSVs are deleted once parsed, since the lists now hold their
				// contents.
				String delFileName = sGeneralPath;
				NorbemexFileUtil.deleteFile(delFileName);
				delFileName = sTemplateAttrPath;
				NorbemexFileUtil.deleteFile(delFileName);
				delFileName = sTemplateDataPath;
				NorbemexFileUtil.deleteFile(delFileName);
				delFileName = sColthesGenderDataPath;
				NorbemexFileUtil.deleteFile(delFileName);
			}
			return bDownloadResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!this.isCancelled()) {
				loadingDialog.dismiss();

			}
			if (!this.isCancelled()) {
				// The order matters: general info stores the cache duration first, and only then
				// is the picker built from the parsed lists. On failure the toast 加载失败 is shown.
				if (result) {
					// 读存信息
					loadGeneralInfo();
					// 读存信息
					loadTemplateAttrInfo();
					// 加载夏装波段信息
					loadClothesStyleDataInfo();
					
				} else {
					Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (!this.isCancelled()) {
				loadingDialog.dismiss();
			}
		}

	}

	public void setClothesVoteTextSelectedListener(OnClothesVoteTextSelectedListener listener) {
		this.onSelectedListener = listener;
	}
}
