/*
 * Bottom-anchored popup with a main wheel, an optional second wheel, and confirm and cancel
 * buttons. Scrolling the main wheel only stages the item in tempCycleWheelBean and tempPosition.
 * Confirm copies it into cycleWheelBean and postion, calls the SureCallBack and writes its show
 * text into an optional TextView, while cancel or dismissal keeps the last committed choice. The
 * second wheel commits its position at once and reports it to OneSelectListener. Callers load
 * items with setListData before showing, and pass views where the first is the anchor, the second
 * is hidden on dismiss and an optional third receives the text.
 */
package com.caldevan.yuexiuhui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldevan.yuexiuhui.R;
import com.caldevan.yuexiuhui.bean.CycleWheelBean;
import com.caldevan.yuexiuhui.utils.InputMethodUtil;
import com.caldevan.yuexiuhui.widght.CycleWheelView;

import java.util.List;

public class CycleWheelPopupWindow extends PopupWindow implements CycleWheelView.WheelItemSelectedListener, View.OnClickListener {
    private View rootView;
    private Activity mActivity;
    CycleWheelView wheelview_leave_type;
    CycleWheelView wheelview_one_type;
    TextView tv_sure;
    TextView tv_cancel;
    SureCallBack callBack;
    private CycleWheelBean cycleWheelBean;
    private CycleWheelBean tempCycleWheelBean;
    private int onePosition;
    private int tempPosition;
    /**
     * Number of rows the wheels show, passed to setWheelSize; the one-argument constructor keeps
     * 5.
     */
    private int wheelSize = 5;

    public CycleWheelPopupWindow(Activity context) {
        this.mActivity = context;
        initView(context);
    }

    public CycleWheelPopupWindow(Activity context, int wheelSize) {
        this.wheelSize = wheelSize;
        this.mActivity = context;
        initView(context);
    }

    /**
     * Inflates the layout once and wires both buttons; wheel content and styling come later, when
     * data arrives through setListData or setOneData.
     */
    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.ppw_cyclewheel, null);
        wheelview_leave_type = rootView.findViewById(R.id.wheelview_leave_type);
        wheelview_one_type = rootView.findViewById(R.id.wheelview_one_type);
        tv_sure = rootView.findViewById(R.id.tv_sure);
        tv_cancel = rootView.findViewById(R.id.tv_cancel);
        tv_sure.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        setContentView(rootView);
        //宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.AnimPopBottom);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOutsideTouchable(false);
    }

    /**
     * 初始化圆圈
     *
     * @param wheelview_leave_type
     */
    private void initWheelView(CycleWheelView wheelview_leave_type) {
        // A size the wheel rejects is only logged, and the remaining styling still runs.
        try {
            wheelview_leave_type.setWheelSize(wheelSize);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }

        wheelview_leave_type.setCycleEnable(false);//循环滚动是否开启
        wheelview_leave_type.setAlphaGradual(0.5f);//渐变透明度
        wheelview_leave_type.setDivider(0xffdbdbdb, 2);//分割线
        wheelview_leave_type.setSolid(0xffffffff, 0xffffffff);
        wheelview_leave_type.setLabelColor(0xff666666);
        wheelview_leave_type.setLabelSelectColor(mActivity.getResources().getColor(R.color.colorPrimary), 6);
        // Both wheels share this listener; onItemSelected tells them apart by the view id passed
        // with each event.
        wheelview_leave_type.setOnWheelItemSelectedListener(this);
    }

    /**
     * Needs at least two views: the first anchors the popup and is used to hide the keyboard, and
     * the second is made GONE when the popup closes.
     */
    public void showPopWindow(View... views) {
        this.views = views;
        InputMethodUtil.hiddenInputMethod(mActivity, views[0]);
        showAtLocation(views[0], Gravity.BOTTOM, 0, 0);
        /**
         * 设置dismiss的监听
         */
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                views[1].setVisibility(View.GONE);
            }
        });
        // Re-selects the committed item by comparing labels, and the loop does not stop at the
        // first match, so with labels A, B, A and a committed label A the wheel lands on index 2.
        for (int i = 0; listData != null && i < listData.size(); i++) {
            //关系类型，类型判断依据的是key和value的对应关系，也就是lable和value的值，所以这里调用setName设置的时候需要能对应listdata中的一个对象
            if (cycleWheelBean != null && cycleWheelBean.getLable().equals(listData.get(i).getLable())) {
                wheelview_leave_type.setSelection(i);
                postion = i;
            }
        }
    }

    public void setSureCallBack(SureCallBack sureCallBack) {
        this.callBack = sureCallBack;
    }

    private View[] views;

    /**
     * Same flow as showPopWindow, with the confirm callback registered first.
     */
    public void showCallBackPopWindow(SureCallBack sureCallBack, View... views) {
        setSureCallBack(sureCallBack);
        this.views = views;
        InputMethodUtil.hiddenInputMethod(mActivity, views[0]);
        showAtLocation(views[0], Gravity.BOTTOM, 0, 0);
        /**
         * 设置dismiss的监听
         */
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                views[1].setVisibility(View.GONE);
            }
        });
        for (int i = 0; listData != null && i < listData.size(); i++) {
            //关系类型，类型判断依据的是key和value的对应关系，也就是lable和value的值，所以这里调用setName设置的时候需要能对应listdata中的一个对象
            if (cycleWheelBean != null && cycleWheelBean.getLable().equals(listData.get(i).getLable())) {
                wheelview_leave_type.setSelection(i);
                postion = i;
            }
        }
    }

    public CycleWheelBean getCycleWheelBean() {
        return cycleWheelBean;
    }

    public int getOnePosition() {
        return onePosition;
    }

    OneSelectListener oneSelectListener;

    public void setOneSelectListener(OneSelectListener oneSelectListener) {
        this.oneSelectListener = oneSelectListener;
    }

    @Override
    public void onItemSelected(int position, CycleWheelBean labelBean, int id) {
        // Only the main wheel waits for confirm; the second wheel's position is committed
        // immediately.
        switch (id) {
            case R.id.wheelview_leave_type:
                tempCycleWheelBean = labelBean;
                tempPosition = position;
                break;
            case R.id.wheelview_one_type:
                onePosition = position;
                if (oneSelectListener != null) {
                    oneSelectListener.select(position);
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                // Commits the staged choice. Cancel or dismiss leaves the previously committed
                // values untouched, and so does a confirm with nothing staged (no data yet).
                if (tempCycleWheelBean == null) {
                    dismiss();
                    break;
                }
                cycleWheelBean = tempCycleWheelBean;
                postion = tempPosition;
                if (callBack != null) {
                    callBack.sure(cycleWheelBean, postion);
                }
                // The third view is optional and is cast to TextView, so a caller that passes one
                // must pass a TextView.
                if (views.length > 2) {
                    ((TextView) views[2]).setText(cycleWheelBean.getShowText());
                }
                dismiss();
                break;
        }
    }

    public CycleWheelBean getName() {
        return cycleWheelBean;
    }

    /**
     * Unlike the show methods, this matches list items with equals rather than by label; with no
     * list loaded it only stores the value.
     */
    public void setName(CycleWheelBean cycleWheelBean) {
        this.cycleWheelBean = cycleWheelBean;
        for (int i = 0; listData != null && i < listData.size(); i++) {
            if (cycleWheelBean.equals(listData.get(i))) {
                wheelview_leave_type.setSelection(i);
                postion = i;
            }
        }
    }

    /**
     * -1 means nothing has been loaded or chosen yet; getDefaultPostion maps it to 0.
     */
    private int postion = -1;

    public int getPostion() {
        return postion;
    }

    public int getDefaultPostion() {
        if (postion == -1) {
            return 0;
        } else {
            return postion;
        }
    }

    private List<CycleWheelBean> listData;

    /**
     * The first item becomes both committed and staged, so confirming without scrolling returns
     * index 0; an empty or null list leaves the previous choice and positions as they were.
     */
    public void setListData(List<CycleWheelBean> listData) {
        this.listData = listData;
        if (listData != null && listData.size() > 0) {
            cycleWheelBean = listData.get(0);
            tempCycleWheelBean = listData.get(0);
            postion = 0;
            tempPosition = 0;
        }
        wheelview_leave_type.setLabels(listData);
        wheelview_leave_type.setSelection(0);
        initWheelView(wheelview_leave_type);
    }

    /**
     * Makes the second wheel visible and starts it at index 0, but onePosition changes only when
     * the wheel reports a selection.
     */
    public void setOneData(List<CycleWheelBean> list) {
        wheelview_one_type.setVisibility(View.VISIBLE);
        wheelview_one_type.setLabels(list);
        wheelview_one_type.setSelection(0);
        initWheelView(wheelview_one_type);
    }


    public interface SureCallBack {
        void sure(CycleWheelBean cycleWheelBean, int position);
    }

    public interface OneSelectListener {
        void select(int position);
    }


}
