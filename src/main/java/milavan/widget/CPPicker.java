/*
 * Shows a scrolling picker over a list of CPInfo entries, taken from the cached "cpinfo"
 * preference or, failing that, from an asset file. The constructor loads the list before it builds
 * the views, because initView hands that list to the ScrollerNumberPicker. Confirm hides the panel
 * and reports the selected text and code to the listener; cancel only hides it. The isShow flag
 * makes hide and show do nothing when the view is already in that state, and the listener's
 * onDrawFinish runs once, on the first draw after a listener is set.
 */
package milavan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import milavan.cpsdk.CNSDK;
import milavan.cpsdk.R;
import milavan.module.CPInfo;
import milavan.util.JsonUtil;
import milavan.util.MAnimationUtil;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 快递公司选择控件
 */
public class CPPicker extends LinearLayout {

    /**
     * Read only when the preferences hold no cached list.
     */
    private static final String CP_INFO_ITEMS_CONFIG = "cp_info.json";
    private static final String CP_INFO_ITEMS = "cp_info";

    private TextView btCancle;
    private TextView btConfirm;
    private TextView btTitle;
    private ScrollerNumberPicker cpPicker;
    private CPPickerListener mCPPickerListener;

    private MAnimationUtil mAnimationUtil;
    private List<CPInfo> cpDataList;

    /**
     * Last id reported by endSelect; it starts at -1 so the first real selection always counts as
     * a change.
     */
    private int tempCPIndex = -1;
    private boolean isFirstDraw = true;
    private boolean isShow = true;

    @SuppressLint("NewApi")
    public CPPicker(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // LinearLayout skips onDraw by default, and onDraw must run for onDrawFinish to be sent.
        setWillNotDraw(false);
        mAnimationUtil = new MAnimationUtil(context);

        getaddressinfo();

        initView();
    }

    public CPPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CPPicker(Context context) {
        this(context, null);
    }

    /**
     * 读取快递公司列表，优先使用本地缓存，否则使用assets中的配置
     */
    private void getaddressinfo() {
        String json;
        // A missing or empty "cpinfo" value falls back to the asset file.
        if (!TextUtils.isEmpty(CNSDK.instance().preferences().getString("cpinfo", ""))) {
            json = CNSDK.instance().preferences().getString("cpinfo", "");
        }
        else {
            json = JsonUtil.getInstance(getContext()).getJsonFromAssetFile(CP_INFO_ITEMS_CONFIG);
        }
        // If this leaves cpDataList null, initView skips setData and the picker stays empty.
        cpDataList = JSON.parseArray(json, CPInfo.class);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // isFirstDraw is cleared only when a listener exists, so draws before setCPPickerListener
        // don't use up the one-time callback.
        if (isFirstDraw && mCPPickerListener != null) {
            isFirstDraw = false;
            mCPPickerListener.onDrawFinish();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.cn_cp_picker, this);
        btCancle = (TextView) findViewById(R.id.cp_picker_cancle);
        btConfirm = (TextView) findViewById(R.id.cp_picker_confirm);
        btTitle = (TextView) findViewById(R.id.cp_picker_title);
        cpPicker = (ScrollerNumberPicker) findViewById(R.id.cn_cp);

        cpPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                // Null or empty text is ignored, and tempCPIndex is not updated.
                if (text == null || text.equals("")) {
                    return;
                }
                if (tempCPIndex != id) {
                    // 选中位置超出列表范围时回到最后一项
                    int day = Integer.valueOf(cpPicker.getListSize());
                    // Example: with 5 items, an id of 6 resets the picker to index 4.
                    if (id > day) {
                        cpPicker.setDefault(day - 1);
                    }
                }
                tempCPIndex = id;
            }
        });

        btCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before the selection is reported, whatever the listener then
                // does.
                hide();
                postCPPickEvent();
            }
        });

        // An empty listener still makes the title clickable, so taps on it are consumed here.
        btTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        if (cpDataList != null) {
            cpPicker.setData(cpDataList);
        }
    }

    /**
     * 隐藏,以动画效果
     */
    public void hide() {
        if (mAnimationUtil != null && isShow) {
            // Below Honeycomb the view only switches visibility, with no animation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setVisibility(View.INVISIBLE);
            }
            else {
                mAnimationUtil.animateHide(this);
            }
            isShow = false;
        }
    }

    /**
     * 显示,以动画效果
     */
    public void show() {
        if (mAnimationUtil != null && !isShow) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setVisibility(View.VISIBLE);
            }
            else {
                mAnimationUtil.animateBack(this);
            }
            isShow = true;
        }
    }

    /**
     * @return 控件是否显示
     */
    public boolean isShow() {
        return isShow;
    }

    public void setCPPickerListener(CPPickerListener cpPickerListener) {
        this.mCPPickerListener = cpPickerListener;
    }

    /**
     * 向外界传递数据
     */
    private void postCPPickEvent() {
        if (mCPPickerListener != null) {
            // Both values come from the picker's current position when confirm is pressed.
            mCPPickerListener.selected(cpPicker.getSelectedText(), cpPicker.getSelectedCode());
        }
    }

    public interface CPPickerListener {
        void selected(String data, String code);

        void onDrawFinish();
    }

    public List<CPInfo> getCpDataList() {
        return cpDataList;
    }
}
