/*
 * Shows an organization ranking list. A background task posts a ui_show request with action
 * wkx_rank_list and parameter rank_type=zuzhi, and posts again once if the server names a redirect
 * URL. It then downloads the CSV files the response points to into the UI cache directory, naming
 * them all with one random ID. The background thread stores the parsed general, template-attribute
 * and ranking rows in fields, and the main thread reads them after the task finishes. There the
 * general rows set the cache duration and the ranking rows feed a list adapter.
 */
package com.norbemex.wisdom.teaching.campaign.weike;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.teaching.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.teaching.message.info.WeiKeFragmentCsvInfo;
import com.norbemex.wisdom.teaching.message.request.UIShowRequest;
import com.norbemex.wisdom.teaching.message.response.BaseResponse;
import com.norbemex.wisdom.teaching.message.response.UIShowResponse;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.SQLiteDBUtil;
import com.norbemex.wisdom.teaching.util.NorbemexFileUtil;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

import java.util.ArrayList;
import java.util.UUID;

public class OrganizationFragment extends Fragment {
    public ProgressBar progressBar;
    private LoadingTask loadingTask;
    private AnimationDrawable adLoading;
    private ImageButton btnBack;
    private ListView commonList;
    private String sCommand;
    private String sAction;
    private String sParameter;
    private UIShowRequest request;
    private UIShowResponse response;
    /**
     * Reset to false at the start of every load and set once the cache duration has been
     * registered, so a single load registers the cache at most once.
     */
    private boolean bCacheFile = false;
    /**
     * Holds the cache duration in seconds when the unit matches the day literal, otherwise the raw
     * CSV number. It starts at 0 and is only assigned in loadGeneralInfo, which runs after
     * downloadCsvFile has already stored it with the new cache entry.
     */
    private int nCacheDuration;
    private ArrayList<GeneralCsvInfo> generalList;

    private ArrayList<TemplateAttrCsvInfo> templateAttrList;
    private ArrayList<WeiKeFragmentCsvInfo> weikeRankList;
    public commonListAdapter adapter;
    /**
     * Written on the background thread and true only when every CSV download of the current load
     * succeeded.
     */
    private boolean bDownloadResult = false;
    private String sGeneralPath = "";
    private String sTemplateAttrPath = "";
    /**
     * Pipe-separated list of local template data paths, one per template data CSV in the response.
     */
    private String sTemplateDataPath = "";

    @Override
    public View onCreateView(LayoutInflater inlater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout parameters of this layout are not applied.
        View convertView = inlater.inflate(R.layout.weike_rank_fragment_layout, null);
        commonList = (ListView) convertView.findViewById(R.id.commonList);
        progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
        sCommand = "ui_show";

        sAction = "wkx_rank_list";
        sParameter = "rank_type=zuzhi";
        request = new UIShowRequest();
        request.setCommand(sCommand);
        request.setAction(sAction);
        request.setParameter(sParameter);
        // Loading starts as soon as the view exists. The task sets the command, action and
        // parameter on the request again before each post.
        showCacheContent();


        return convertView;
    }

    @Override
    public void onDestroyView() {
        if (loadingTask != null) {
            // cancel(false) does not interrupt the worker thread. The background method stops at
            // its next isCancelled check, and AsyncTask then calls onCancelled instead of
            // onPostExecute.
            loadingTask.cancel(false);
            loadingTask = null;
        }
        super.onDestroyView();
    }

    private void showCacheContent() {
        loadingTask = new LoadingTask();
        loadingTask.execute();

    }

    private class LoadingTask extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected void onPreExecute() {
            isCancelled();

        }

        @Override
        protected Boolean doInBackground(Object... params) {
            bCacheFile = false;
            bDownloadResult = false;
            request.setCommand(sCommand);
            request.setAction(sAction);
            request.setParameter(sParameter);
            // Any stored cache entry for this request is deleted first, so the fetch below
            // replaces it rather than sitting beside it.
            SQLiteDBUtil.getInstance(getActivity()).delRequestCache(request);

            String sResponse = "";
            String sServiceUrl = NetworkUtil.getServiceUrl(getActivity(), request.getTransCode(),
                    request.getAction());

            // With no service URL, sResponse stays empty and is still handed to the response
            // parser below.
            if (!sServiceUrl.equals("")) {
                sResponse = NetworkUtil.getPostResponse(getActivity(), sServiceUrl,
                        request.toXMLString(getActivity()));
                // The server may answer with a redirect; remember the new URL and post again
                BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
                if (baseRresponse != null
                        && !baseRresponse.getRedirectUrl().equals("")) {
                    sServiceUrl = baseRresponse.getRedirectUrl();
                    NetworkUtil.setServiceUrl(getActivity(), request.getTransCode(),
                            request.getAction(), sServiceUrl);
                    sResponse = NetworkUtil.getPostResponse(getActivity(),
                            sServiceUrl, request.toXMLString(getActivity()));
                }
            }

            // Cancellation is checked after the network round trip and again after the downloads,
            // the two slow steps, so a destroyed view skips the remaining work.
            if (isCancelled()) {
                return false;
            } else {
                response = XMLHandlerUtil.getUIShowResponse(sResponse);
                // Files are downloaded only when the response carries a general CSV URL. Otherwise
                // bDownloadResult stays false and the failure toast is shown.
                if (response != null && !response.getGeneralCsv().equals("")) {
                    bDownloadResult = downloadCsvFile();
                }
                if (isCancelled()) {
                    return false;
                } else {
                    if (bDownloadResult) {
                        generalList = NorbemexFileUtil.readGeneraCsv(sGeneralPath);
                        templateAttrList = NorbemexFileUtil.readTemplateAttrCsv(sTemplateAttrPath);
                        // Only the first path in the pipe-separated list is read as ranking rows,
                        // so with two template files only the first one fills the list.
                        if (sTemplateDataPath.split("\\|").length > 0) {
                            weikeRankList = NorbemexFileUtil.readWeiKeOrganizationCsvInfo(sTemplateDataPath.split("\\|")[0]);
                        }
                    }
                    return bDownloadResult;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // When cancelled nothing is touched here, because the fragment's views and activity
            // may already be gone.
            if (isCancelled()) {
            } else {
                if (adLoading != null) {
                    adLoading.stop();
                    adLoading = null;
                }
                // The general rows are handled first so the cache duration is registered before
                // the attribute rows and the list are applied.
                if (result) {
                    loadGeneralInfo();
                    loadTemplateAttrInfo();
                    loadContactDataInfo();
                } else {
                    Toast.makeText(getActivity(), "\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onCancelled() {
            if (adLoading != null) {
                adLoading.stop();
                adLoading = null;
            }
        }
    }

    private boolean downloadCsvFile() {
        boolean bGeneralResult = false;
        boolean bTemplateAttrResult = false;
        boolean bTemplateDataResult = false;

        // One UUID is shared by every file of this load, which links the files to the single cache
        // entry recorded below.
        String sUID = UUID.randomUUID().toString();
        String sGeneralFileName = "general_" + sUID + ".csv";
        String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
        String[] sTemplateDataFileNames = new String[response.getTemplateDataCsvList().size()];
        sGeneralPath = ConstantUtil.getUiShowCsvCachePath(getActivity()) + sGeneralFileName;
        sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(getActivity())
                + sTemplateAttrFileName;
        sTemplateDataPath = "";
        for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
            // With two template data URLs and ID u, the names are template_data_u1.csv and
            // template_data_u2.csv. The path becomes the cache directory plus the first name, a
            // pipe, then the cache directory plus the second name.
            sTemplateDataFileNames[i] = "template_data_" + sUID + (i + 1) + ".csv";
            sTemplateDataPath = sTemplateDataPath + ConstantUtil.getUiShowCsvCachePath(getActivity())
                    + sTemplateDataFileNames[i];
            if (i < response.getTemplateDataCsvList().size() - 1) {
                sTemplateDataPath = sTemplateDataPath + "|";
            }
        }

        bGeneralResult = NetworkUtil.downloadFile(getActivity(), response.getGeneralCsv(),
                ConstantUtil.getUiShowCsvCachePath(getActivity()), sGeneralFileName);
        bTemplateAttrResult = NetworkUtil.downloadFile(getActivity(),
                response.getTemplateAttrCsv(),
                ConstantUtil.getUiShowCsvCachePath(getActivity()), sTemplateAttrFileName);
        // Starts true so that a response with no template data CSVs counts as success. The loop
        // stops at the first failed file.
        bTemplateDataResult = true;
        for (int i = 0; i < response.getTemplateDataCsvList().size(); i++) {
            if (!NetworkUtil.downloadFile(getActivity(), response.getTemplateDataCsvList().get(i),
                    ConstantUtil.getUiShowCsvCachePath(getActivity()), sTemplateDataFileNames[i])) {
                bTemplateDataResult = false;
                break;
            }
        }

        // The cache entry is recorded whether or not the downloads succeeded, using the
        // nCacheDuration held at this moment.
        SQLiteDBUtil.getInstance(getActivity()).addRequestTemp(sUID, request, sGeneralPath,
                sTemplateAttrPath,
                sTemplateDataPath, DateTimeUtil.getNowTime(), nCacheDuration);
        // The result is true only when the general file, the attribute file and every template
        // data file all downloaded.
        return (bGeneralResult && bTemplateAttrResult && bTemplateDataResult);
    }

    private void loadGeneralInfo() {
        // This default stays in place when the general rows give no duration value, or when the
        // cache was already registered during this load.
        nCacheDuration = 1209600;
        GeneralCsvInfo info;
        String sCacheDuration = "";
        String sDurationUnit = "";
        for (int i = 0; i < generalList.size(); i++) {
            info = generalList.get(i);

            if (info.getKey().equals("\u7f13\u5b58\u65f6\u957f")) {
                sCacheDuration = info.getValue();
            } else if (info.getKey().equals("\u65f6\u957f\u5355\u4f4d")) {
                sDurationUnit = info.getValue();
            }
        }

        // Integer.parseInt throws NumberFormatException if the duration value is not a whole
        // number.
        if (!sCacheDuration.equals("") && !bCacheFile) {
            nCacheDuration = Integer.parseInt(sCacheDuration);
            // A value of 3 with the day unit becomes 3 * 24 * 60 * 60 = 259200 seconds. Any other
            // unit leaves the number unchanged.
            if (sDurationUnit.equals("\u5929")) {
                nCacheDuration = nCacheDuration * 24 * 60 * 60;
            }

            bCacheFile = true;
            SQLiteDBUtil.getInstance(getActivity()).cacheRequestTemp(request, nCacheDuration);
        }
    }

    private void loadTemplateAttrInfo() {
        TemplateAttrCsvInfo info;
        for (int i = 0; i < templateAttrList.size(); i++) {
            info = templateAttrList.get(i);
            if (info.getKey().equals("\u6807\u9898")) {

            }
        }
    }

    private void loadContactDataInfo() {

        // Each successful load replaces the adapter with a new one built on the freshly read list,
        // and then hides the progress bar.
        adapter = new commonListAdapter(weikeRankList);
        commonList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    public class commonListAdapter extends BaseAdapter {
        ArrayList<WeiKeFragmentCsvInfo> weikeRankList;

        public commonListAdapter(ArrayList<WeiKeFragmentCsvInfo> weikeRankList) {
            this.weikeRankList = weikeRankList;
        }

        @Override
        public int getCount() {

            // The row count comes straight from the list read in the background. The list must be
            // non-null here, because it is only assigned when a template data path exists.
            return weikeRankList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // New rows are inflated and their views cached in a ViewHolder stored as the tag.
            // Recycled rows reuse that holder instead of calling findViewById again.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.weike_rank_fragment_item_layout, null, false);
                holder.weikeLeftImage = (ImageView) convertView.findViewById(R.id.weike_list_left);

                holder.weikeTitle = (TextView) convertView.findViewById(R.id.weiketitle);
                holder.weikeTotalVote = (TextView) convertView.findViewById(R.id.weiketotalvote);
                holder.startImageView = (ImageView) convertView.findViewById(R.id.star);
                holder.weikeTeacherNum = (TextView) convertView
                        .findViewById(R.id.weikeTeacherNum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Position 0 gets the first-place image and position 1 the second. Every later
            // position shares the third image, so ranks from third down all look alike.
            if (position == 0) {
                holder.weikeLeftImage.setBackgroundResource(R.drawable.weike_rank_first);
            } else if (position == 1) {
                holder.weikeLeftImage.setBackgroundResource(R.drawable.weike_rank_second);
            } else if (position >= 2) {
                holder.weikeLeftImage.setBackgroundResource(R.drawable.weike_rank_thrid);
            }
            holder.weikeTitle.setText(weikeRankList.get(position).getTitleContent().toString());
            holder.weikeTotalVote.setText(weikeRankList.get(position).getSumNumber().toString());
            // The teacher number is passed to setText unchanged, while the title and vote count
            // are converted with toString.
            holder.weikeTeacherNum.setText(weikeRankList.get(position).getTeacherNum());

            // The star image is hidden and the teacher count is shown on every row, so rows
            // recycled from any other layout state show the same way.
            holder.startImageView.setVisibility(View.GONE);
            holder.weikeTeacherNum.setVisibility(View.VISIBLE);

            return convertView;

        }

        /**
         * Holds the child views of one row so they are looked up once per inflated row.
         */
        private class ViewHolder {
            private ImageView weikeLeftImage, startImageView;
            private TextView weikeTitle, weikeTotalVote, weikeTeacherNum;

        }
    }
}
