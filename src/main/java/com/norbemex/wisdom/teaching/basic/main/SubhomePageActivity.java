/*
 * Shows a second-level menu whose heading, rows and tap targets depend on the integer extra
 * "flag_item" in the launching Intent. onCreate reads that flag once, and initView fills three
 * parallel lists with the titles, subtitles and drawable ids for it. The inner adapter renders row
 * i from index i of each list. The same flag is captured by the item click listener and passed
 * with the row position to switchOptions, so the row order in initView and the position cases in
 * switchOptions must stay aligned. The activity registers itself with ActivityUtil when created
 * and removes itself on finish or destruction.
 */
package com.norbemex.wisdom.teaching.basic.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.asaf.AsafService;
import com.norbemex.wisdom.teaching.campaign.account.AccountActivity;
import com.norbemex.wisdom.teaching.campaign.game.ShakeActivity;
import com.norbemex.wisdom.teaching.campaign.rolling.RotaryTable;
import com.norbemex.wisdom.teaching.campaign.weike.WeiKeListAcitivity;
import com.norbemex.wisdom.teaching.classalbum.activity.ClassAlbumActivity;
import com.norbemex.wisdom.teaching.jxt.bbs.BBSSubjectList;
import com.norbemex.wisdom.teaching.jxt.leaspeech.LeaspeechListActivity;
import com.norbemex.wisdom.teaching.jxt.notice.NoticeList;
import com.norbemex.wisdom.teaching.learning.txt.train.TrainListActivity;
import com.norbemex.wisdom.teaching.util.ActivityUtil;

import java.util.ArrayList;

/**
 * Implements OnClickListener only for the back button; list row taps go through a separate
 * anonymous listener set in onCreate.
 */
public class SubhomePageActivity extends Activity implements View.OnClickListener {
    private ListView subhome_listview;
    /**
     * Row titles; its size is the row count the adapter reports, so subTitle and resourceId must
     * hold at least as many entries, in the same order.
     */
    private ArrayList<String> mainTitle;
    private ArrayList<String> subTitle;
    /**
     * Drawable resource ids, one per row, applied as the background of each row's image.
     */
    private ArrayList<Integer> resourceId;
    /**
     * Screen heading. initView sets it only for flags 1 to 7; for any other flag it keeps the text
     * from the layout.
     */
    private TextView txtTitle;// title

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate; the matching delActivity calls are in finish and
        // onDestroy.
        ActivityUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subhomepage_layout);
        findViewById(R.id.btnBack).setOnClickListener(this);
        subhome_listview = (ListView) findViewById(R.id.subhomepage_listview);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        // The lists and txtTitle must exist before initView runs, because it adds to the lists and
        // sets the heading.
        mainTitle = new ArrayList<String>();
        subTitle = new ArrayList<String>();
        resourceId = new ArrayList<Integer>();

        // A zero divider height removes the separator line between rows.
        subhome_listview.setDividerHeight(0);

        // Defaults to 0 when the extra is missing. No case in initView matches 0, or any value
        // outside 1 to 7, so the lists stay empty, the list shows no rows and no tap can reach
        // switchOptions.
        final int flag = getIntent().getIntExtra("flag_item", 0);
        // Filled before the adapter is attached, so the first layout already sees every row.
        initView(flag);
        SubHomeListViewAdapter adapter = new SubHomeListViewAdapter();
        subhome_listview.setAdapter(adapter);

        subhome_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // flag is final so this anonymous class can capture it. position is the row index,
                // which lines up with the list indexes because no header view is added here.
                switchOptions(flag, position);
            }

        });
    }

    /**
     * 列表选项卡不同，页面显示也将会不同
     * 
     * @param flag
     *            选项卡标示
     */
    public void initView(int flag) {
        // Each case adds exactly one entry to each of the three lists per row, which keeps them
        // equal in length. For example, flag 2 adds three titles, three subtitles and three
        // drawables, so getCount returns 3 and the valid indexes are 0 to 2.
        switch (flag) {
            case 1:
                mainTitle.add("作业和通知");
                mainTitle.add("留言");
                mainTitle.add("看成绩");
                mainTitle.add("学生评价");
                subTitle.add("及时了解学习班级通知");
                subTitle.add("提出您的宝贵意见");
                subTitle.add("第一时间了解学生的情况");
                subTitle.add("反映学生在校表现");
                resourceId.add(R.drawable.sub_notice);
                resourceId.add(R.drawable.sub_message);
                resourceId.add(R.drawable.sub_grade);
                resourceId.add(R.drawable.sub_estimate);
                txtTitle.setText("家校沟通");
                break;
            case 2:
                mainTitle.add("数字读书馆");
                mainTitle.add("我爱记单词");
                mainTitle.add("名师视频");
                subTitle.add("最便捷，最全面的数字化图书馆");
                subTitle.add("最科学的学习方案迅速增加你的词汇量");
                subTitle.add("全国精英教师为你授课");
                resourceId.add(R.drawable.sub_library);
                resourceId.add(R.drawable.sub_word);
                resourceId.add(R.drawable.sub_video);
                txtTitle.setText("课外辅导");
                break;
            case 3:
                mainTitle.add("班级网");
                mainTitle.add("班级相册");
                subTitle.add("第一时间了解班级情况");
                subTitle.add("记录温馨时刻，分享快乐时光");
                resourceId.add(R.drawable.sub_classmate);
                resourceId.add(R.drawable.sub_classalbum);
                txtTitle.setText("班级空间");
                break;
            case 4:
                mainTitle.add("父母课堂");
                mainTitle.add("好爸好妈微博");
                subTitle.add("家长最好的学习园地");
                subTitle.add("好爸好妈的交流平台");
                resourceId.add(R.drawable.sub_parentclass);
                resourceId.add(R.drawable.sub_parentchat);
                txtTitle.setText("家长学校");
                break;
            case 5:
                mainTitle.add("同步课堂");
                subTitle.add("训练、分析、讲解、强化知识掌握情况");
                resourceId.add(R.drawable.sub_synchronousclass);
                txtTitle.setText("同步课堂");
                break;
            case 6:
                mainTitle.add("考勤管理");
                subTitle.add("手机上，老师轻松管理同学考勤情况");
                resourceId.add(R.drawable.sub_synchronousclass);
                txtTitle.setText("考勤管理");
                break;
            case 7:
                mainTitle.add("我的金币");
                mainTitle.add("摇一摇");
                mainTitle.add("幸运大转盘");
                subTitle.add("查看我的收益和兑换奖品");
                subTitle.add("摇一摇，摇金币");
                subTitle.add("幸运大转盘，幸运中奖");
                resourceId.add(R.drawable.campagin_gold);
                resourceId.add(R.drawable.campagin_shake);
                resourceId.add(R.drawable.campagin_rolling);
                txtTitle.setText("金币");
                break;
        }
    }

    /**
     * 设置点击事件的不同效果
     * 
     * @param flag
     *            ,选项卡的位置
     * @param position
     *            ,列表位置
     */
    public void switchOptions(int flag, int position) {
        // The outer switch picks the menu that initView built, and the inner switch picks the row,
        // so positions must follow the order in which rows were added there. Example: flag 1 with
        // position 2 is the third row added in case 1, and it opens AsafService with the
        // asafService extra set to T01.
        switch (flag) {
            case 1:
                switch (position) {
                    case 0:
                        Intent notify = new Intent(SubhomePageActivity.this, NoticeList.class);
                        startActivity(notify);
                        break;
                    case 1:
                        Intent leaspeech = new Intent(SubhomePageActivity.this, LeaspeechListActivity.class);
                        startActivity(leaspeech);
                        break;
                    case 2:
                        // AsafService learns which content to show only through the asafService
                        // string extra; six rows across flags 1 to 3 open it with different codes.
                        Intent asafService_score = new Intent(SubhomePageActivity.this, AsafService.class);
                        asafService_score.putExtra("asafService", "T01");
                        startActivity(asafService_score);
                        break;
                    case 3:
                        Intent asafService_estimate = new Intent(SubhomePageActivity.this, AsafService.class);
                        asafService_estimate.putExtra("asafService", "T04");
                        startActivity(asafService_estimate);
                        break;
                }
                break;
            case 2:
                switch (position) {
                    case 0:
                        Intent asafService_library = new Intent(SubhomePageActivity.this, AsafService.class);
                        asafService_library.putExtra("asafService", "T08");
                        startActivity(asafService_library);
                        break;
                    case 1:
                        Intent asafService_memory_word = new Intent(SubhomePageActivity.this, AsafService.class);
                        asafService_memory_word.putExtra("asafService", "T07");
                        startActivity(asafService_memory_word);
                        break;
                    case 2:
                        Intent asafService_video = new Intent(SubhomePageActivity.this, AsafService.class);
                        asafService_video.putExtra("asafService", "T09");
                        startActivity(asafService_video);
                        break;
                }
                break;
            case 3:
                switch (position) {
                    case 0:
                        Intent asafService_calssroom = new Intent(SubhomePageActivity.this, AsafService.class);
                        asafService_calssroom.putExtra("asafService", "T06");
                        startActivity(asafService_calssroom);
                        break;
                    case 1:
                        Intent leaspeech = new Intent(SubhomePageActivity.this, ClassAlbumActivity.class);
                        startActivity(leaspeech);
                        break;
                }
                break;
            case 4:
                switch (position) {
                    case 0:
                        Intent bbsSubject = new Intent(SubhomePageActivity.this, BBSSubjectList.class);
                        bbsSubject.putExtra("cmd", "ui_show");
                        bbsSubject.putExtra("action", "bbs_show_subject_list");
                        // The parameter extra is one string of key=value pairs joined by &, naming
                        // the block id and its display name; the next case differs only in these
                        // values.
                        bbsSubject.putExtra("parameter", "block_id=parent_class&block_name=父母课堂");
                        startActivity(bbsSubject);
                        break;
                    case 1:
                        Intent bbsSubjectList = new Intent(SubhomePageActivity.this, BBSSubjectList.class);
                        bbsSubjectList.putExtra("cmd", "ui_show");
                        bbsSubjectList.putExtra("action", "bbs_show_subject_list");
                        bbsSubjectList.putExtra("parameter", "block_id=good_parent_weibo&block_name=好爸好妈微博");
                        startActivity(bbsSubjectList);
                        break;
                }
                break;
            // Flags 5 and 6 each build a single row, so position is not checked and any tap opens
            // the screen.
            case 5:
                Intent trainList = new Intent(SubhomePageActivity.this, TrainListActivity.class);
                startActivity(trainList);
                break;
            case 6:
                Intent workcheck = new Intent(SubhomePageActivity.this, WeiKeListAcitivity.class);
                startActivity(workcheck);
                break;
            case 7:
                switch (position) {
                    case 0:
                        Intent account = new Intent(SubhomePageActivity.this, AccountActivity.class);
                        startActivity(account);
                        break;
                    case 1:
                        Intent shake = new Intent(SubhomePageActivity.this, ShakeActivity.class);
                        startActivity(shake);
                        break;
                    case 2:
                        Intent asafService_estimate = new Intent(SubhomePageActivity.this, RotaryTable.class);
                        startActivity(asafService_estimate);
                        break;
                }
                break;
        }
    }

    public void onDestory() {
        mainTitle.clear();
        resourceId.clear();
        subhome_listview.removeAllViews();
        subhome_listview.destroyDrawingCache();
        super.onDestroy();
    }

    /**
     * Reads the activity's three lists by index on every call rather than holding its own copy, so
     * it shows whatever the lists contain at that moment.
     */
    private class SubHomeListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count comes from mainTitle alone. A shorter subTitle or resourceId would
            // make getView throw IndexOutOfBoundsException for the extra rows.
            return mainTitle.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, the same value onItemClick receives as id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holdview;
            // A null convertView means no recycled row is available. A new row is then inflated,
            // and its three child views are looked up once and stored in the tag. Recycled rows
            // reuse that holder and skip findViewById.
            if (convertView == null) {
                holdview = new HolderView();
                // Inflated with a null parent, so the row is not attached here; the ListView adds
                // the returned view itself.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.sublistview_item_layout,
                        null);
                holdview.subimageView = (ImageView) convertView.findViewById(R.id.subimageView);
                holdview.subhomeTitle = (TextView) convertView.findViewById(R.id.subhomeTitle);
                holdview.subhomesubTitle = (TextView) convertView.findViewById(R.id.subhomesubTitle);
                convertView.setTag(holdview);
            } else {
                holdview = (HolderView) convertView.getTag();
            }
            // Every field is rewritten on each call, because a recycled row still shows the data
            // of the row it last displayed.
            holdview.subhomeTitle.setText(mainTitle.get(position));
            holdview.subhomesubTitle.setText(subTitle.get(position));
            // The image is set as the view's background, not as its source drawable.
            holdview.subimageView.setBackgroundResource(resourceId.get(position));
            return convertView;
        }

    }

    /**
     * Caches the three child views of one row and is stored as that row view's tag.
     */
    public static class HolderView {
        public TextView subhomeTitle;// 标题
        public TextView subhomesubTitle;// 子标题
        public ImageView subimageView;// 显示图片
    }

    /**
     * The activity is removed from the ActivityUtil registry on every finish, pairing with the
     * addActivity call in onCreate. onDestroy() also removes it when the activity is destroyed
     * without finish().
     */
    public void finish() {
        ActivityUtil.getInstance().delActivity(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        ActivityUtil.getInstance().delActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener. It goes through the overridden
        // finish, so the ActivityUtil entry is removed before the activity closes.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }
}
