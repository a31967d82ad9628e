/*
 * A vertical picker on ListView that keeps one label row centred in a window of mWheelSize rows
 * over a highlighted band. The adapter pads the list with blank rows so the first and last labels
 * can reach the centre; in cycle mode it reports Integer.MAX_VALUE rows and maps each one to a
 * label by modulo. On scroll, refreshItems finds the centre row, tells the selection listener and
 * re-tints nearby rows; when scrolling stops, the first child is snapped into line. Layout height
 * and background bands both derive from the item height measured in initView, which setters that
 * change size or layout call again.
 */
package com.caldevan.yuexiuhui.widght;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.bean.CycleWheelBean;

import java.util.ArrayList;
import java.util.List;

public class CycleWheelView extends ListView {
    public static final String TAG = "CycleWheelView";

    /**
     * setWheelSize keeps this odd and at least 3, so mWheelSize / 2 rows sit above the centre row
     * and the same number below it.
     */
    private static final int WHEEL_SIZE_DEFAULT = 3;
    private static final int COLOR_SOLID_DEFAULT = 0xff3e4043;
    private static final int COLOR_SOLID_SELET_DEFAULT = 0xff323335;
    private static final int COLOR_DIVIDER_DEFALUT = 0xff747474;
    private static final int HEIGHT_DIVIDER_DEFAULT = 2;

    private int mLabelSelectColor = Color.WHITE;
    private int mLabelSelectSize = 12;
    private int mLabelSize = 9;
    private int mLabelColor = Color.GRAY;
    /**
     * Alpha factor for each row of distance from the centre: with 0.7, one row away shows at 0.7
     * and two rows away at 0.49.
     */
    private float mAlphaGradual = 0.7f;
    private int dividerColor = COLOR_DIVIDER_DEFALUT;
    private int dividerHeight = HEIGHT_DIVIDER_DEFAULT;
    private int seletedSolidColor = COLOR_SOLID_SELET_DEFAULT;
    private int solidColor = COLOR_SOLID_DEFAULT;

    private int mWheelSize = WHEEL_SIZE_DEFAULT;
    private Handler mHandler;
    /**
     * Holds the adapter row index, not the label index, of the centre row. getSelection treats 0
     * as not yet computed.
     */
    private int mCurrentPositon;
    private List<CycleWheelBean> mLabels;

    private CycleWheelViewAdapter mAdapter;
    private int mItemLayoutId;
    private int mItemLabelTvId;
    private boolean cylceEnable;
    /**
     * Height in pixels of one inflated item. It stays 0 until setLabels, setWheelSize, setSolid or
     * setWheelItemLayout has run initView.
     */
    private int mItemHeight;
    private WheelItemSelectedListener mItemSelectedListener;
    private OnCycleWheelScrollListener onCycleWheelScrollListerer;

    public CycleWheelView(Context context) {
        super(context);
        init();
    }

    public CycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CycleWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mHandler = new Handler();
        mItemLayoutId = R.layout.item_cyclewheel;
        mItemLabelTvId = R.id.tv_label_item_wheel;
        mAdapter = new CycleWheelViewAdapter();
        // Scroll bars, fading edges, overscroll glow and list dividers are turned off, so only the
        // custom background marks the centre band.
        setVerticalScrollBarEnabled(false);
        setScrollingCacheEnabled(false);
        setCacheColorHint(Color.TRANSPARENT);
        setFadingEdgeLength(0);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setDividerHeight(0);
        setAdapter(mAdapter);
        setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Snapping happens only once the drag or fling has stopped, but the outer listener
                // is told of every state change.
                if (scrollState == SCROLL_STATE_IDLE) {
                    View firstChild = getChildAt(0);
                    if (firstChild != null) {
                        float firstChildTop = firstChild.getY();
                        if (firstChildTop == 0) {
                            // Aligned: nothing to snap, and the outer listener below still hears of it.
                        } else {
                            // A first child less than half scrolled off is pulled back to the top;
                            // otherwise the list moves on so the next child takes the top. With
                            // 40px items and a top of -25, the target is -25 + 40 = 15, and the
                            // list scrolls forward.
                            if (Math.abs(firstChildTop) < mItemHeight / 2) {
                                smoothScrollBy(getDistance(firstChildTop), 50);
                            } else {
                                smoothScrollBy(getDistance(firstChildTop + mItemHeight), 50);
                            }
                        }
                    }
                }
                if (onCycleWheelScrollListerer != null) {
                    onCycleWheelScrollListerer.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshItems();
            }
        });
    }

    public void setOnCycleWheelScrollListerer(OnCycleWheelScrollListener onCycleWheelScrollListerer) {
        this.onCycleWheelScrollListerer = onCycleWheelScrollListerer;
    }

    /**
     * Returns only part of the remaining offset. Offsets of 2 or less go in one move, offsets
     * under 12 move by 2, and larger ones move by a sixth (-30 gives -5), so alignment is reached
     * over repeated idle checks.
     */
    private int getDistance(float firstChildTop) {
        if (Math.abs(firstChildTop) <= 2) {
            return (int) firstChildTop;
        } else {
            if (Math.abs(firstChildTop) < 12) {
                return firstChildTop > 0 ? 2 : -2;
            } else {
                return (int) (firstChildTop / 6);
            }
        }
    }

    /**
     * Runs on every scroll callback, but the work is skipped unless the centre row has changed, so
     * the listener fires once per new row.
     */
    private void refreshItems() {
        int wheelMiddle = mWheelSize / 2;
        int firstVisiblePosition = getFirstVisiblePosition();
        int newPosition = 0;

        if (getChildAt(0) == null) {
            return;
        }

        // The first visible row counts while no more than half of it is scrolled off. With wheel
        // size 3, 40px items, first visible row 7 and its top at -25, the centre is 7 + 1 + 1 = 9.
        if (Math.abs(getChildAt(0).getY()) <= mItemHeight / 2) {
            newPosition = firstVisiblePosition + wheelMiddle;
        } else {
            newPosition = firstVisiblePosition + wheelMiddle + 1;
        }

        if (newPosition == mCurrentPositon) {
            return;
        }

        mCurrentPositon = newPosition;

        // callback
        if (mItemSelectedListener != null) {
            // Passes the label index, its bean (null if the index falls outside the list) and this
            // view's id as the tag, so one listener can tell several wheels apart.
            mItemSelectedListener.onItemSelected(getSelection(), getSelectLabel(), getId());
        }
        // refresh views
        resetItems(firstVisiblePosition, newPosition, wheelMiddle);
    }

    /**
     * Walks from one row above the window to its bottom row, turning adapter rows into child
     * indices by subtracting the first visible position; rows not laid out are skipped. With wheel
     * size 3 and centre 9 it visits rows 7 to 10, giving alphas 0.49, 0.7, 1 and 0.7.
     */
    private void resetItems(int firstPosition, int centerPosition, int wheelMiddle) {
        for (int i = centerPosition - wheelMiddle - 1; i < centerPosition + wheelMiddle + 1; i++) {

            View view = getChildAt(i - firstPosition);
            if (view != null) {
                TextView tv = view.findViewById(mItemLabelTvId);
                if (centerPosition == i) {
                    tv.setTextColor(mLabelSelectColor);
                    view.setAlpha(1);
                } else {
                    tv.setTextColor(mLabelColor);
                    int distance = Math.abs(i - centerPosition);
                    view.setAlpha((float) Math.pow(mAlphaGradual, distance));
                }
            }
        }
    }

    /**
     * The list must not be null, because the adapter copies it with addAll. The view also needs
     * layout params already set, because initView writes their height.
     */
    public void setLabels(List<CycleWheelBean> list) {
        mLabels = list;
        mAdapter.setData(mLabels);
        mAdapter.notifyDataSetChanged();
        initView();
    }

    public void setOnWheelItemSelectedListener(WheelItemSelectedListener mItemSelectedListener) {
        this.mItemSelectedListener = mItemSelectedListener;
    }

    public List<CycleWheelBean> getLabels() {
        return mLabels;
    }

    public void setCycleEnable(boolean enable) {
        if (cylceEnable != enable) {
            cylceEnable = enable;
            mAdapter.notifyDataSetChanged();
            // The row count changes with cycle mode, so the current label index is applied again
            // to move to the matching row in the new numbering.
            setSelection(getSelection());
        }
    }

    @Override
    public void setSelection(final int position) {
        // Deferred through the handler, so the real jump runs after the current call has returned,
        // using the row that getPosition computes at that time.
        mHandler.post(new Runnable() {
            public void run() {
                CycleWheelView.super.setSelection(getPosition(position));
            }
        });
    }

    private int getPosition(int position) {
        if (mLabels == null || mLabels.size() == 0 ) {
            return 0;
        }

        int p = position;
        if (cylceEnable) {
            // Adds the largest multiple of the label count not above half the range, so the label
            // index is unchanged and there is room to scroll both ways. With 5 labels, 1073741823
            // / 5 * 5 = 1073741820, so position 2 becomes row 1073741822.
            p += Integer.MAX_VALUE / 2 / mLabels.size() * mLabels.size();
        }
        return p;
    }

    /**
     * A value of 0 means no centre has been computed yet, so the middle row, label 0, is assumed.
     * With no labels (an empty list laid out) it is 0.
     */
    public int getSelection() {
        if (mLabels == null || mLabels.size() == 0) {
            return 0;
        }
        if (mCurrentPositon == 0) {
            // The default is written back into the field, so refreshItems later sees a change only
            // once the wheel really moves off the first label.
            mCurrentPositon = mWheelSize / 2;
        }

        // Subtracting the top padding gives a label index, and the modulo folds cycle-mode rows
        // back into range. With wheel size 3, four labels and centre row 9, the result is (9 - 1)
        // % 4 = 0.
        return (mCurrentPositon - mWheelSize / 2) % mLabels.size();
    }

    public CycleWheelBean getSelectLabel() {
        int position = getSelection();
        // A negative index falls back to the first label, and any failure from get is caught and
        // returned as null.
        if (position < 0)
            position = 0;
        try {
            return mLabels.get(position);
        } catch (Exception e) {
            return null;
        }

    }

    public void setWheelItemLayout(int layoutId, int labelId) {
        mItemLayoutId = layoutId;
        mItemLabelTvId = labelId;
        // A new adapter is built and set so that rows inflate from the new layout, and initView
        // then measures the item height again. Labels must already be set, because setData copies
        // them.
        mAdapter = new CycleWheelViewAdapter();
        mAdapter.setData(mLabels);
        setAdapter(mAdapter);

        initView();
    }

    /**********
     * APIs
     **************/
    public void setLabelColor(int color) {
        mLabelColor = color;
        // Re-tints the rows around the stored centre row at once; later scroll refreshes also use
        // the new colour.
        resetItems(getFirstVisiblePosition(), mCurrentPositon, mWheelSize / 2);
    }

    public void setLabelSelectColor(int color, int textSize) {
        mLabelSelectColor = color;
        mLabelSelectSize = textSize;
        resetItems(getFirstVisiblePosition(), mCurrentPositon, mWheelSize / 2);
    }

    public void setAlphaGradual(float alphaGradual) {
        mAlphaGradual = alphaGradual;
        resetItems(getFirstVisiblePosition(), mCurrentPositon, mWheelSize / 2);
    }

    public void setWheelSize(int size) throws CycleWheelViewException {
        // Accepts 3, 5, 7 and so on, because an even size leaves no single centre row.
        if (size < 3 || size % 2 != 1) {
            throw new CycleWheelViewException("Wheel Size Error , Must Be 3,5,7,9...");
        }
        mWheelSize = size;
        initView();
    }

    public void setSolid(int solidColor , int seletedSolidColor){
        this.solidColor = solidColor;
        this.seletedSolidColor = seletedSolidColor;
        initView();
    }

    public void setDivider(int dividerColor, int dividerHeight) {
        this.dividerColor = dividerColor;
        // Nothing is redrawn here; the background reads these fields whenever it next draws.
        this.dividerHeight = dividerHeight;
    }

    private void initView() {
        mItemHeight = measureHeight();

        // The view is made exactly mWheelSize rows tall, so 40px items with wheel size 5 give
        // 200px.
        getLayoutParams().height = mItemHeight * mWheelSize;
        mAdapter.setData(mLabels);
        mAdapter.notifyDataSetChanged();

        setBackgroundDrawable(new Drawable() {

            @Override
            public void draw(Canvas canvas) {
                int width = getWidth();

                Paint dividerPaint = new Paint();
                dividerPaint.setColor(dividerColor);
                dividerPaint.setStrokeWidth(dividerHeight);

                Paint seletedSolidPaint = new Paint();
                seletedSolidPaint.setColor(seletedSolidColor);

                Paint solidPaint = new Paint();
                solidPaint.setColor(solidColor);

                // For wheel size 5 and 40px items, the plain bands cover 0-80 and 120-200, the
                // highlighted band 80-120, and the two divider lines lie at 80 and 120.
                canvas.drawRect(0, 0, width, mItemHeight * (mWheelSize / 2), solidPaint);
                canvas.drawRect(0, mItemHeight * (mWheelSize / 2 + 1), width, mItemHeight * (mWheelSize),
                        solidPaint);
                canvas.drawRect(0, mItemHeight * (mWheelSize / 2), width, mItemHeight * (mWheelSize / 2 + 1),
                        seletedSolidPaint);
                canvas.drawLine(0, mItemHeight * (mWheelSize / 2), width, mItemHeight * (mWheelSize / 2),
                        dividerPaint);
                canvas.drawLine(0, mItemHeight * (mWheelSize / 2 + 1), width, mItemHeight * (mWheelSize / 2 + 1),
                        dividerPaint);
            }

            @Override
            public void setAlpha(int i) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return 0;
            }
        });
    }

    private int measureHeight() {
        View view = LayoutInflater.from(getContext()).inflate(mItemLayoutId, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measured with no limit in either direction, so the result is the item's natural
        // wrap-content height; it sets both the row pitch and the half-row snap threshold.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /********
     * Adapter
     ******************/
    public class CycleWheelViewAdapter extends BaseAdapter {

        private List<CycleWheelBean> mData = new ArrayList<CycleWheelBean>();

        public void setData(List<CycleWheelBean> list) {
            mData.clear();
            mData.addAll(list);
        }

        @Override
        public int getCount() {
            if (cylceEnable) {
                return Integer.MAX_VALUE;
            } else {
                // Plain mode adds mWheelSize - 1 rows, half above the labels and half below. Four
                // labels with wheel size 3 give 6 rows, of which rows 0 and 5 are blank.
                return mData.size() + mWheelSize - 1;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are never enabled, so taps do not select or click them; the choice comes only
            // from scrolling.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(mItemLayoutId, null);
            }

            TextView tv = convertView.findViewById(mItemLabelTvId);
            // Padding rows are cleared and made invisible while keeping their height, so a
            // recycled view never shows stale text there.
            if (position < mWheelSize / 2 || (!cylceEnable && position >= (mData.size() + mWheelSize / 2))) {
                tv.setText("");
                convertView.setVisibility(View.INVISIBLE);
            } else {
                int len = mData.size();
                // The modulo wraps in cycle mode: with 4 labels and wheel size 3, row 9 shows
                // label (9 - 1) % 4 = 0.
                tv.setText(mData.get((position - mWheelSize / 2) % len).getLable());
                convertView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /******
     * Interface
     *****************/
    public interface WheelItemSelectedListener {
        /**
         * position is the label index, and tag receives the wheel's view id.
         */
        public void onItemSelected(int position, CycleWheelBean label, int tag);
    }

    public interface OnCycleWheelScrollListener{
        void onScrollStateChanged(AbsListView view, int scrollState);
    }

    /**
     * Thrown by setWheelSize for even sizes or sizes below 3. As an inner class, it can only be
     * created through a wheel instance.
     */
    public class CycleWheelViewException extends Exception {
        private static final long serialVersionUID = 1L;

        public CycleWheelViewException(String detailMessage) {
            super(detailMessage);
        }
    }


}
