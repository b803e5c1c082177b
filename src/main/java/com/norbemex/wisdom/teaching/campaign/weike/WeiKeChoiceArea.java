/*
 * Fetches region, subject and vote-area choices from a server and shows them in a three-wheel
 * picker dialog. startLoadData builds a ui_show request and runs LoadingTask. That task posts the
 * request, following at most one redirect, then downloads the CSV files the reply names, parses
 * them into lists and deletes the files. Back on the UI thread the lists become wheel arrays and
 * the dialog opens; once a load has succeeded, later calls only reshow that dialog. On confirm the
 * picked texts and the matching vote-area ID go to the listener, which must be set before the user
 * confirms.
 */
package com.norbemex.wisdom.teaching.campaign.weike;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateDataMoreCsvHandler;
import com.norbemex.wisdom.teaching.message.info.WeiKeRegionCsvInfo;
import com.norbemex.wisdom.teaching.message.info.WeiKeSubjectCsvInfo;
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

public class WeiKeChoiceArea
{	
	/**
	 * On confirm the callbacks fire in this order: vote-area text, region, subject, the vote-area
	 * ID (once per matching row, or with "" for "全部"), then onConfirmButtonOnClicked.
	 */
	public interface OnWeiKeTextSelectedListener
	{
		public void onVoteAreaTextSelected(String voteAreaText);
		public void onVoteAreaTextIdSelected(String voteAreaTextId);
		public void onRegionTextSelected(String regionText);
		public void onSubjectTextSelected(String subjectText);
		public void onConfirmButtonOnClicked();
	}
	
	private Context context;
	private DialogUtil.LoadingDialog loadingDialog;
	private NorbemexWheelViewHelper wheelHelper;
	private LoadingTask task;
	private DialogUtil.WheelViewDialog tcDialog;
	  
	private String sCommand;
	private String sAction;
	private String sParameter;
	private UIShowRequest request;
	private TemplateDataCsvResponse response;
	
	/**
	 * Reset to false at the start of each background run; loadGeneralInfo sets it after writing
	 * the request cache entry.
	 */
	private boolean bCacheFile;
	private int nCacheDuration;
	private boolean bDownloadResult = false;
	/**
	 * These paths are filled by downloadCsvFile and then read and deleted by the background task.
	 */
	private String sGeneralPath = "";
	private String sTemplateAttrPath = "";
	private String sTemplateDataPath = "";
	private String sWeiKeCourseDataPath = "";
	private String sWeiKeVoteAreaDataPath = "";
	
	private ArrayList<GeneralCsvInfo> generalList;
	private ArrayList<TemplateAttrCsvInfo> templateAttrList;
	private ArrayList<TemplateDataMoreCsvHandler> weiKeVoteAreaList;
	private ArrayList<WeiKeRegionCsvInfo> weiKeRegionList;
	private ArrayList<WeiKeSubjectCsvInfo> weiKeSubjectList;
 
	/**
	 * Set only after the wheel dialog has been built from a successful load.
	 */
	private boolean isHadLoad=false;
 
	
	
	public OnWeiKeTextSelectedListener onSelectedListener;
	
	public WeiKeChoiceArea(Context context)
	{
		this.context = context;
		loadingDialog = new DialogUtil.LoadingDialog(context);
	}
	
	public void startLoadData()
	{
		// Once the data is loaded, the existing dialog is shown again and nothing is fetched.
		if(isHadLoad)
		{
			tcDialog.show();
		}
		else
		{
		
		sCommand = "ui_show";
		sAction = "wkx_areaandcourse_list";
		sParameter = "";
		
		request = new UIShowRequest();
		request.setCommand(sCommand);
		request.setAction(sAction);
		request.setParameter(sParameter);
		
		// Cancelling a task that is still running makes it stop at its next isCancelled check, so
		// its results are not used.
		if(this.task != null)
		{
			if(this.task.getStatus() == AsyncTask.Status.RUNNING)
			{
				this.task.cancel(true);
			}
		}
		this.task = new LoadingTask();
		this.task.execute();
		}
	}
	
	public void stopLoadData()
	{
		if(this.task != null)
		{
			if(this.task.getStatus() == AsyncTask.Status.RUNNING)
			{
				this.task.cancel(true);
			}
		}
	}
	
	private class LoadingTask extends AsyncTask<Object, Object, Boolean> 
	{
		@Override
		protected void onPreExecute() 
		{
			if(!isCancelled())
			{
				loadingDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) 
		{
			bCacheFile = false;
			bDownloadResult = false;
			String sLoadUrl;
			
			request.setCommand(sCommand);
			request.setAction(sAction);
			request.setParameter(sParameter);
			
			// Any stored cache entry for this request is removed before fetching, so
			// loadGeneralInfo can store a fresh one.
			SQLiteDBUtil.getInstance(context).delRequestCache(request);
			
			String sResponse = "";
			
			// If no URL is found, nothing is posted and sResponse stays "" for the parse below.
			sLoadUrl = NetworkUtil.getServiceUrl(context, request.getTransCode(), request.getAction());
			
			if(!sLoadUrl.equals(""))
			{
				sResponse = NetworkUtil.getPostResponse(context, sLoadUrl, request.toXMLString(context));
				
				TemplateDataCsvResponse baseRresponse = XMLHandlerUtil.getWeiKeRSubjectResponse(sResponse);
				if(baseRresponse != null)
				{
					// A non-empty redirect URL is saved for this trans code and action, and the
					// request is posted once more to it. A second redirect is not followed.
					if(!baseRresponse.getRedirectUrl().equals(""))
					{
						sLoadUrl = baseRresponse.getRedirectUrl();
						NetworkUtil.setServiceUrl(context, request.getTransCode(), request.getAction(), sLoadUrl);
						sResponse = NetworkUtil.getPostResponse(context, sLoadUrl, request.toXMLString(context));
					}
				}
			}
			
			if(isCancelled())
			{
				return false;
			}
			
			response = XMLHandlerUtil.getWeiKeRSubjectResponse(sResponse);
			if(response != null)
			{
				// Files are downloaded only when the reply names a general CSV; otherwise
				// bDownloadResult stays false and the task reports failure.
				if(!response.getGeneralCsv().equals(""))
				{
					bDownloadResult = downloadCsvFile();
				}
			}
			
			if(isCancelled())
			{
				return false;
			}
			
			if(bDownloadResult)
			{
				generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
				templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
				// The vote-area list comes from the first template-data file, the region list from
				// the file fetched via getTemplateDataCsv1, and the subject list from the file
				// fetched via getTemplateDataCsv2. All the files are deleted once they have been
				// read.
				if (sTemplateDataPath.split("[|]").length>0) {
				weiKeVoteAreaList = NorbemexFileUtil.readWeiKeVoteAreaCsvInfo(sTemplateDataPath.split("[|]")[0]);	
				weiKeRegionList = NorbemexFileUtil.readWeiKeRegionCsvInfo(sWeiKeVoteAreaDataPath.split("[|]")[0]);
				weiKeSubjectList = NorbemexFileUtil.readWeiKeSubjectCsvInfo(sWeiKeCourseDataPath.split("[|]")[0]);	
				

				NorbemexFileUtil.deleteFile(sGeneralPath);
				NorbemexFileUtil.deleteFile(sTemplateAttrPath);
				NorbemexFileUtil.deleteFile(sTemplateDataPath);
				NorbemexFileUtil.deleteFile(sWeiKeCourseDataPath);
				NorbemexFileUtil.deleteFile(sWeiKeVoteAreaDataPath);
			}
			}
			
			return bDownloadResult;
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			if(!isCancelled())
			{
				loadingDialog.dismiss();
			}
			
			if(!isCancelled())
			{
				// loadGeneralInfo runs before the wheel is built. A false result shows the "加载失败"
				// toast instead.
				if(result)
				{
					loadGeneralInfo();
					loadTemplateAttrInfo();
					loadWeikeRegionDataInfo();
				}
				else
				{
					Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		protected void onCancelled() 
		{
			if(!isCancelled())
			{
				loadingDialog.dismiss();
			}
		}
	}
	
	private boolean downloadCsvFile()
	{
		boolean bGeneralResult = false;
		boolean bTemplateAttrResult = false;
		boolean bTemplateDataResult = true;
		boolean bsWeiKeCourseDataResult = false;
		boolean bsWeiKeVoteAreaResult = false;
		// One UUID per run tags the general, attribute and template-data file names. The course
		// and vote-area files use fixed names that are the same on every run.
		String sUID = UUID.randomUUID().toString();
		String sGeneralFileName = "general_" + sUID + ".csv";
		String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
		String[] sTemplateDataFileNames;
		String sWeiKeSubjectFileName="template_attr_course.csv";
		String sWeiKeVoteAreaFileName="template_attr_vote_area.csv";
		
		
		sGeneralPath = ConstantUtil.getUiShowCsvCachePath(context) + sGeneralFileName;
		sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(context) + sTemplateAttrFileName;
		sWeiKeCourseDataPath=ConstantUtil.getUiShowCsvCachePath(context) + sWeiKeSubjectFileName;
		
	    sWeiKeVoteAreaDataPath=ConstantUtil.getUiShowCsvCachePath(context) + sWeiKeVoteAreaFileName;
		
				
		sTemplateDataPath = "";
		// Example: with two template-data URLs the path becomes
		// "<cache>template_data_<uuid>1.csv|<cache>template_data_<uuid>2.csv". With none, it stays
		// "".
		sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
		// 多个模板数据文件路径以"|"连接
		for(int i = 0; i < response.getTemplateDataCsvList().size(); i++)
		{
			sTemplateDataFileNames[i] = "template_data_" + sUID + (i+1) + ".csv";
			sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(context) + sTemplateDataFileNames[i];
			if(i < response.getTemplateDataCsvList().size() - 1)
			{
				sTemplateDataPath += "|";
			}
		}
		
		bGeneralResult = NetworkUtil.downloadFile(context, response.getGeneralCsv(), ConstantUtil.getUiShowCsvCachePath(context), sGeneralFileName);
		bTemplateAttrResult = NetworkUtil.downloadFile(context, response.getTemplateAttrCsv(), ConstantUtil.getUiShowCsvCachePath(context), sTemplateAttrFileName);
		bsWeiKeCourseDataResult = NetworkUtil.downloadFile(context, response.getTemplateDataCsv2(), ConstantUtil.getUiShowCsvCachePath(context), sWeiKeSubjectFileName);
		bsWeiKeVoteAreaResult	= NetworkUtil.downloadFile(context, response.getTemplateDataCsv1(), ConstantUtil.getUiShowCsvCachePath(context), sWeiKeVoteAreaFileName);
		 
		// The loop stops at the first failed download. An empty list leaves bTemplateDataResult
		// true.
		for(int i = 0; i < response.getTemplateDataCsvList().size(); i++)
		{
			if(!NetworkUtil.downloadFile(context, response.getTemplateDataCsvList().get(i), ConstantUtil.getUiShowCsvCachePath(context), sTemplateDataFileNames[i]))
			{
				bTemplateDataResult = false;
				break;
			}
		}
		
		// The load counts as downloaded only if every one of the five downloads succeeded.
		return bGeneralResult && bTemplateAttrResult && bTemplateDataResult&&bsWeiKeCourseDataResult&&bsWeiKeVoteAreaResult;
	}
	
	private void loadGeneralInfo()
	{
		String sCacheDuration = "";
		String sDurationUnit = "";
		GeneralCsvInfo info;
		
		// This default is kept unless the general CSV has a "缓存时长" row.
		nCacheDuration = 1209600;
		
		for(int i = 0; i < generalList.size(); i++)
		{
			info = generalList.get(i);
			if(info.getKey().equals("缓存时长"))
			{
				sCacheDuration = info.getValue();
			}
			else if(info.getKey().equals("时长单位"))
			{
				sDurationUnit = info.getValue();
			}
		}
		
		// Example: "缓存时长" = 3 with "时长单位" = "天" gives 3 * 24 * 60 * 60 = 259200. Any other unit
		// leaves the number as written. The value must be an integer string, or parseInt throws.
		if(!sCacheDuration.equals(""))
		{
			if(!bCacheFile)
			{
				nCacheDuration = Integer.parseInt(sCacheDuration);
				if(sDurationUnit.equals("天"))
				{
					nCacheDuration = nCacheDuration * 24 * 60 * 60;
				}
				
				bCacheFile = true;
				SQLiteDBUtil.getInstance(context).cacheRequestTemp(request, nCacheDuration);
			}
		}
	}
	private void loadTemplateAttrInfo()
	{
		for(int i = 0; i < templateAttrList.size(); i++)
		{
		}
	}
	
	private void loadWeikeRegionDataInfo()
	{
	    // Each array is one longer than its list, and slot 0 holds "全部". Example: three regions
	    // give four entries, with the regions at indices 1 to 3.
	    String[] regionList = new String[weiKeRegionList.size()+1];
	    String[] subjectList = new String[weiKeSubjectList.size()+1];
	    String[] voteareaList= new String[weiKeVoteAreaList.size()+1];
		 regionList[0]= "全部";
		 subjectList[0]= "全部";
		 voteareaList[0]= "全部";
		WeiKeRegionCsvInfo info1;
		for(int i = 0; i < weiKeRegionList.size(); i++)
		{
			info1 = weiKeRegionList.get(i);
			 
			regionList[i+1] = info1.getRegionRang();
		}
		WeiKeSubjectCsvInfo info2;
		for(int i = 0; i < weiKeSubjectList.size(); i++)
		{
			info2 = weiKeSubjectList.get(i);
			subjectList[i+1] = info2.getSbujectRang();
		}
		
		for(int i = 0; i < weiKeVoteAreaList.size(); i++)
		{
			voteareaList[i+1] = weiKeVoteAreaList.get(i).getVoteArea();
		}
		
		// The view, the helper and both click handlers are created only once. The handlers read
		// the lists and tcDialog when clicked, so they use the latest values.
		if(wheelHelper==null){
			View pickerview = LayoutInflater.from(context).inflate(
					R.layout.norbemex_wheel_view,  null);
			   TextView tv=((TextView) pickerview.findViewById(R.id.switch_text));
			   tv.setText("请选择地区与科目");
			wheelHelper = new NorbemexWheelViewHelper(context, pickerview);
			wheelHelper.screenheight = DeviceUtil.getScreenHeight(context);
			
			pickerview.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 
					    onSelectedListener.onVoteAreaTextSelected(wheelHelper.getSelectStr());
						onSelectedListener.onRegionTextSelected(wheelHelper.getSelectStr1());
						onSelectedListener.onSubjectTextSelected(wheelHelper.getSelectStr2());
						//管理城市ID
						for(int i = 0; i < weiKeVoteAreaList.size(); i++)
						{
							if (wheelHelper.getSelectStr().equals(weiKeVoteAreaList.get(i).getVoteArea())) {
								
								onSelectedListener.onVoteAreaTextIdSelected(weiKeVoteAreaList.get(i).getVoteAreaId());
							}
						
						}
						// Picking "全部" matches no row, so an empty ID is sent instead.
						if (wheelHelper.getSelectStr().equals("全部")) {
							
							onSelectedListener.onVoteAreaTextIdSelected("");
						}
						
						onSelectedListener.onConfirmButtonOnClicked();
						tcDialog.dismiss();
					 
				}
			});
			
					// A tap on the background closes the dialog without notifying the listener.
					pickerview.findViewById(R.id.imgBg).setOnClickListener(new  View.OnClickListener() {
						
			
						@Override
						public void onClick(View v) {
						tcDialog.dismiss();
					}
				});
		}
	
			// A new dialog is built for each load, and all three wheels start at index 0 ("全部").
			tcDialog = new DialogUtil.WheelViewDialog(context);
			tcDialog.setWheelHelper(wheelHelper);
			wheelHelper.initData(voteareaList, 0,regionList, 0,subjectList, 0); 
			wheelHelper.refresh();
			isHadLoad=true;
			tcDialog.show();
	}
	
	
	
	/**
	 * Must be called before the user presses confirm, because the click handler calls this
	 * listener directly.
	 */
	public void setWeiKeTextSelectedListener(OnWeiKeTextSelectedListener onSelectedListener)
	{
		this.onSelectedListener = onSelectedListener;
	}
}
