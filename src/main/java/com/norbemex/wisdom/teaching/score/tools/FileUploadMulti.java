/*
 * Uploads files one at a time to the "_upload" form of a service URL and joins their receipts,
 * while a one-second Timer reports throughput. The NetworkUtil progress callback adds bytes to
 * lengthUploadEnd, and the timer task measures the gap from lengthUploadStart, so the two threads
 * share these counters. Successful uploads are remembered per path in static maps shared by every
 * instance, so the same path later reuses its receipt. stop() cancels the timer, clears
 * NetworkUtil's upload-running flag and sets bStop.
 */
package com.norbemex.wisdom.teaching.score.tools;

import android.content.Context;

import com.norbemex.wisdom.teaching.basic.main.NorbemexApplication;
import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.request.BaseRequest;
import com.norbemex.wisdom.teaching.message.response.UploadResultResponse;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FileUploadMulti {
	
	/**文件上传监听器*/
	private OnUploadLinstener onUploadLinstener;
	/**文件上传的上一级开始数据长度*/
	private long lengthUploadStart = 0;
	/**文件上传的上一级结束数据长度*/
	private long lengthUploadEnd = 0;
	/**提前停止开关*/
	private boolean bStop = false;
	/**定时器任务*/
	private Timer_Task timerTask = null;
	private Timer timer = null;
	private int addTime = 1;
	private int lastLengthUpload = 0;
	/**上传状态Map*/
	private static Map<String, Boolean> mapState = new HashMap<String, Boolean>();
	/**上传回执Map*/
	private static Map<String, String> mapReceipt = new HashMap<String, String>();
	/**上下文*/
	private static Context context = NorbemexApplication.getContext();
	
	/**
	 * 功能描述：上传多个文件,成功返回拼装好上传回执的字符串
	 * @param 回执拼装方式 : 回执1|回执2|回执3
	 * @return 拼装好上传回执的字符串,失败返回null
	 */
	public String upload(ArrayList<String> pathList, BaseRequest request) {
		// The timer starts only when none is running; stop() nulls timerTask, so a later batch
		// schedules a fresh one that ticks every 1000 ms.
		if (timerTask == null) {
			timerTask = new Timer_Task();
			timer = new Timer();
			timer.schedule(timerTask, 0, 1000);
		}
		String receipts = "";
		// Progress is reported as a running total for the whole batch, so it restarts at zero for
		// each call.
		this.lengthUploadEnd = 0;
		for (String path : pathList) {
			// bStop is only ever set by stop(), so once stopped, any later non-empty batch on this
			// instance returns null.
			if (bStop) {
				receipts = null;
				break;
			}
			String receipt = upload(path, request);
    		if (receipt == null || receipt.equals("")) {
    			receipts = null;
    			break;
    		}
    		receipts += (receipt + "|");
		}
		if (receipts != null) {
			if (receipts.length() > 0) {
				// Drops the trailing bar: "r1" and "r2" become "r1|r2|" and then "r1|r2". An empty
				// list returns "" and still calls stop().
				receipts = receipts.substring(0, receipts.length() - 1);
			}
			stop();
		}
		return receipts;
	}
	
	/**
	 * 功能描述：上传文件
	 * @param String path 文件路径
	 * @param BaseRequest request 请求对象
	 * @return 返回文件上传回执
	 */
	public String upload(String path, BaseRequest request) {
		String receipt = null;
    	Boolean uploadState = mapState.get(path);
    	if (uploadState != null && uploadState) {
    		receipt = mapReceipt.get(path);
    		if (receipt != null) {
    			// A cached receipt adds the whole file size to progress at once and reports
    			// completion without any network call.
    			this.lengthUploadEnd += (new File(path).length());
    			if (this.onUploadLinstener != null) {
    				this.onUploadLinstener.onProgress(this.lengthUploadEnd);
    				this.onUploadLinstener.onComplete(path);
    			}
    			return receipt;
    		}
    	}
		String serviceUrl = NetworkUtil.getServiceUrl(context, request.getTransCode(), "");
		serviceUrl = serviceUrlUtil(serviceUrl);
    	NetworkUtil networkUtil = new NetworkUtil();
    	networkUtil.setOnProgressLinstener(new MyOnProgressLinstener());
		String result = networkUtil.uploadFileNew(context, serviceUrl, path);
		UploadResultResponse response = XMLHandlerUtil.getUploadResultResponse(result);
		if(response != null && response.getErrorString().equals("")) {
			receipt = response.getUploadReceipt();
			mapState.put(path, true);
			mapReceipt.put(path, receipt);
    		if (this.onUploadLinstener != null) {
    			this.onUploadLinstener.onComplete(path);
    		}
		} else {
			// A path marked false skips the cache next time, so it is uploaded again.
			mapState.put(path, false);
			if (this.onUploadLinstener != null) {
				this.onUploadLinstener.onFail(path);
    		}
		}
		return receipt;
	}
	
	/**
	 * 功能描述：设置文件上传监听器
	 * @param onUploadLinstener 文件上传监听器
	 */
	public void setOnUploadLinstener(OnUploadLinstener onUploadLinstener) {
		this.onUploadLinstener = onUploadLinstener;
	}
	
	private class MyOnProgressLinstener implements NetworkUtil.OnProgressLinstener {
		@Override
		public void onProgress(int length) {
			lengthUploadEnd += length;
			if (onUploadLinstener != null) {
				onUploadLinstener.onProgress(lengthUploadEnd);
			}
		}
	}
	
    /**
     * 功能描述：上传服务Url处理
     */
    private static String serviceUrlUtil(String serviceUrl) {
    	String sExtensionName = NorbemexFileUtil.getExtensionName(serviceUrl);
		// Inserts "_upload" before the last dot and re-appends the extension from
		// getExtensionName. If there is no dot, or it is at index 0, the result is "".
		int nDot = serviceUrl.lastIndexOf('.');
		String s = "";
		if (nDot > 0) {
			String sFileWithNoExt = serviceUrl.substring(0, nDot);
			s = sFileWithNoExt + "_upload." + sExtensionName;
		}
		return s;
    }
    
	/**
	 * 文件上传监听器接口
	 */
    public interface OnUploadLinstener {
    	/**文件上传监听结果onProgress*/
		void onProgress(long length);
		/**文件上传监听结果onSpeed*/
		void onSpeed(long speed);
		/**文件上传监听结果onComplete*/
		void onComplete(String path);
		/**文件上传监听结果onFail*/
		void onFail(String path);
    }
    
	public boolean isbStop() {
		return bStop;
	}
	
	public void stop() {
		this.bStop = true;
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		NetworkUtil.setBUploadRun(false);
		addTime = 1;
	}
	
	/**
	 * 定时调用
	 */
	private class Timer_Task extends TimerTask {
		@Override
		public void run() {
			if (FileUploadMulti.this.onUploadLinstener != null) {
				// Example: 10240 bytes in a tick is over 2048, so the reported speed is 10240 and
				// the baseline moves. If 1000 more bytes follow, addTime becomes 2 and the speed
				// is (10240+1000)/2 = 5620. The baseline is not moved here, so slow bytes
				// accumulate.
				int lengthUpload = (int) (FileUploadMulti.this.lengthUploadEnd - FileUploadMulti.this.lengthUploadStart);
				if (lengthUpload > 1024 * 2) {
					lastLengthUpload = lengthUpload;
					FileUploadMulti.this.lengthUploadStart = FileUploadMulti.this.lengthUploadEnd;
					addTime = 1;
				} else {
					addTime += 1;
					lengthUpload = lastLengthUpload + lengthUpload;
				}
				FileUploadMulti.this.onUploadLinstener.onSpeed(lengthUpload / addTime);
				Tools.printLog("时间统计:" + addTime);
				// Five slow ticks in a row raise addTime to 6 and stop the whole session.
				if (addTime > 5) {
					stop();
				}
			}
		}
	}
}
