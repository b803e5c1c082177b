/*
 * Turns String arrays into wheel-picker columns inside a supplied layout. Each initData overload
 * builds an ArrayWheelAdapter per column, finds the wheel views by fixed ids, applies a starting
 * index and a 20sp text size, and stores the views and adapters in fields. The getters read each
 * wheel's current index and map it back through the same adapter. refresh() starts a Task that
 * waits 200 ms off the UI thread and then realigns the wheels, so it must follow an initData call.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

/**
 * Binds up to three NorbemexWheelView columns found in the given view; which initData overload runs
 * decides how many columns exist, and the getters for an unbound column throw a
 * NullPointerException.
 */
public class NorbemexWheelViewHelper {
    private View view;
    // 选择器
    private NorbemexWheelView wheelView;
    /**
     * Set only by the two- and three-column initData overloads; otherwise it stays null.
     */
    private NorbemexWheelView wheelView1;
    /**
     * Set only by the three-column overload; onPostExecute checks it for null before use.
     */
    private NorbemexWheelView wheelView2;
    private Context context;
    // 高度
    public int screenheight;
    private NorbemexWheelView.WheelAdapter adapter;
    private NorbemexWheelView.WheelAdapter adapter1;
    private NorbemexWheelView.WheelAdapter adapter2;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public NorbemexWheelViewHelper(Context activity, View view) {
        super();
        this.context = activity;
        setView(view);
    }

    public void initData(String[] arr) {
        initData(arr, 0);
    }

    public void initData(String[] arr, int seletIndex) {
         adapter = new ArrayWheelAdapter<String>(arr);

        wheelView = (NorbemexWheelView) view.findViewById(R.id.wheelView);
        wheelView.setAdapter(adapter);
        wheelView.setCurrentItem(seletIndex);
        // Converted once from sp to pixels and reused as the text size for every column this
        // overload binds.
        int SIZE = NorbemexAppUtil.spTopx(context,20);
        wheelView.TEXT_SIZE = SIZE;
        // Only the single-column overload calls scroll; the other overloads leave the wheels where
        // setCurrentItem puts them.
        wheelView.scroll(0, 100);
    }


    public void initData(String[] arr, int seletIndex, String[] arr2, int seletIndex2) {

         adapter = new ArrayWheelAdapter<String>(arr);

        wheelView = (NorbemexWheelView) view.findViewById(R.id.wheelView);
        wheelView.setAdapter(adapter);
        wheelView.setCurrentItem(seletIndex);
        int SIZE = NorbemexAppUtil.spTopx(context,20);
        wheelView.TEXT_SIZE = SIZE;

         adapter1 = new ArrayWheelAdapter<String>(
                arr2);
        wheelView1 = (NorbemexWheelView) view
                .findViewById(R.id.wheelView1);
        // The extra columns are switched to VISIBLE only by the overloads that bind them; the
        // single-column overload never touches their visibility.
        wheelView1.setVisibility(View.VISIBLE);
        wheelView1.setAdapter(adapter1);
        wheelView1.setCurrentItem(seletIndex2);
        wheelView1.TEXT_SIZE = SIZE;
    }

    public void initData(String[] arr, int seletIndex, String[] arr2,
                         int seletIndex2, String[] arr3, int seltect3) {
         adapter = new ArrayWheelAdapter<String>(arr);
        wheelView = (NorbemexWheelView) view.findViewById(R.id.wheelView);

        wheelView.setAdapter(adapter);
        wheelView.setCurrentItem(seletIndex);

        int SIZE = NorbemexAppUtil.spTopx(context,20);
        wheelView.TEXT_SIZE = SIZE;

         adapter1 = new ArrayWheelAdapter<String>(
                arr2);
        wheelView1 = (NorbemexWheelView) view
                .findViewById(R.id.wheelView1);
        wheelView1.setVisibility(View.VISIBLE);
        wheelView1.setAdapter(adapter1);
        wheelView1.setCurrentItem(seletIndex2);

        wheelView1.TEXT_SIZE = SIZE;
         adapter2 = new ArrayWheelAdapter<String>(
                arr3);
        wheelView2 = (NorbemexWheelView) view
                .findViewById(R.id.wheelView2);

        wheelView2.setVisibility(View.VISIBLE);
        wheelView2.setAdapter(adapter2);
        wheelView2.setCurrentItem(seltect3);
        wheelView2.TEXT_SIZE = SIZE;

    }

    public void refresh() {
        // Creates a new Task on each call, because an AsyncTask instance can run only once. If
        // initData has not run yet, onPostExecute fails because wheelView is still null.
        new Task().execute();
    }

    public int getSelectItem() {
        return wheelView.getCurrentItem();
    }
    /**
     * Maps the wheel index back through the adapter. With {"A","B","C"} and index 1 this returns
     * "B"; an index outside 0..2 yields null.
     */
    public String getSelectStr(){
        return adapter.getItem(wheelView.getCurrentItem());
    }

    public int getSelectItem1() {
        return wheelView1.getCurrentItem();
    }

    public String getSelectStr1(){
        return adapter1.getItem(wheelView1.getCurrentItem());
    }

    public int getSelectItem2() {
        return wheelView2.getCurrentItem();
    }

    public String getSelectStr2(){
        return adapter2.getItem(wheelView2.getCurrentItem());
    }

    // 延迟片刻后校正选择器位置
    public class Task extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // The 200 ms wait runs on the background thread, so the UI thread stays free while
                // the wheels settle.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread after the delay, where the wheel views can be changed.
         */
        protected void onPostExecute(Object result) {
            wheelView.justify();
            if (null != wheelView2) {
                wheelView2.justify();
            }
            super.onPostExecute(result);
        }

    }

    public class ArrayWheelAdapter<T> implements NorbemexWheelView.WheelAdapter {
        // items
        private T items[];

        // length
        private int length;

        // Default length
        public static final int DEFAULT_LENGTH = -1;

        public ArrayWheelAdapter(T items[], int length) {
            this.items = items;
            this.length = length;
        }

        public ArrayWheelAdapter(T items[]) {
            // Uses the array size as the maximum length. A null array throws NullPointerException
            // here.
            this(items, items.length);
        }

        @Override
        public String getItem(int index) {
            // Checks bounds against the array rather than the length field, so an out-of-range
            // index returns null. A null element still throws on toString.
            if (index >= 0 && index < items.length) {
                return items[index].toString();
            }
            return null;
        }

        @Override
        public int getItemsCount() {
            return items.length;
        }

        /**
         * Returns the length given to the constructor, which can differ from getItemsCount.
         */
        @Override
        public int getMaximumLength() {
            return length;
        }

    }
}
