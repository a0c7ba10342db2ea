/*
 * Builds a settings row with a title and a button by inflating a fixed layout into this
 * LinearLayout, then styling both from XML attributes or setters. Each constructor inflates first,
 * and the XML-aware ones then read attributes and push them onto the views, so the child view
 * fields exist before any styling runs. Button clicks go to an optional listener together with
 * this row.
 */
package com.tw.lannotra;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ButtonPreference extends LinearLayout {

    private static final String TAG = "ButtonPreference";

    private Context context;

    private View itemContainer;
    private TextView tvTitle;
    private Button btnButton;

    private Drawable itemBackground;

    //预设属性
    private String title;
    private float titleTextSize;
    private int titleTextColor;
    private int summaryTextColor;
    private Drawable buttonBackground;

    /**
     * Optional; while it is null, button clicks do nothing.
     */
    private OnButtonClickListener onButtonClickListener;

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    /**
     * setViewAttribute is not run here, so the loaded item background and any title styling are
     * not applied until a setter is called.
     */
    public ButtonPreference(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ButtonPreference(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
        // Attributes must be read after initView, because setViewAttribute writes into the views
        // that initView looks up.
        initAttribute(attrs);
    }

    public ButtonPreference(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
        initAttribute(attrs);
    }

    private void initView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated layout to this row, so the returned view
        // is the row itself and the ids are found among its children.
        View view = inflater.inflate(R.layout.layout_button_prefrence, this);
        itemContainer = view.findViewById(R.id.item_container);
        tvTitle = view.findViewById(R.id.tv_title);
        btnButton = view.findViewById(R.id.btn_button);

        // Loaded here as the default row background; an XML row applies it in setViewAttribute,
        // and setItemBackground replaces it.
        itemBackground = this.getResources().getDrawable(R.drawable.preference_item_bg, null);

        btnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClickListener != null) {
                    // Passes this row rather than the clicked Button, so one listener can tell
                    // several rows apart.
                    onButtonClickListener.buttonClickListener(ButtonPreference.this);
                }
            }
        });


    }

    private void initAttribute(AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonPreference);

        title = typedArray.getString(R.styleable.ButtonPreference_android_text);
        // getDimension returns pixels converted from the XML unit, which is why the size is later
        // applied with COMPLEX_UNIT_PX; the fallback comes from a dimension resource.
        titleTextSize = typedArray.getDimension(R.styleable.ButtonPreference_android_textSize,
                this.getResources().getDimension(R.dimen.preference_item_title_text_size));
        // When no textColor is given the title is opaque white.
        titleTextColor = typedArray.getColor(R.styleable.ButtonPreference_android_textColor,
                Color.WHITE);
        buttonBackground = typedArray.getDrawable(R.styleable.ButtonPreference_button_background);
        // Recycling hands the array back to the framework, so every read must come before it.
        typedArray.recycle();
        setViewAttribute();
    }

    private void setViewAttribute() {

        tvTitle.setText(title);
        tvTitle.setTextColor(titleTextColor);
        // Pixels match the unit getDimension returned, so the size is not scaled a second time.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        if (itemBackground != null) {
            itemContainer.setBackground(itemBackground);
        }
        // Without a button_background attribute the layout's own button background stays in place.
        if (buttonBackground != null) {
            btnButton.setBackground(buttonBackground);
        }
    }

    public void setItemBackground(Drawable itemBackground) {
        this.itemBackground = itemBackground;
        // A null drawable is passed straight through and removes the row background.
        itemContainer.setBackground(itemBackground);
    }

    public float getTitleTextSize() {
        return titleTextSize;
    }

    public void setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
        tvTitle.setTextColor(titleTextColor);
    }

    public int getSummaryTextColor() {
        return summaryTextColor;
    }

    public void setSummaryTextColor(int summaryTextColor) {
        this.summaryTextColor = summaryTextColor;
    }

    public Drawable getButtonBackground() {
        return buttonBackground;
    }

    public void setButtonBackground(Drawable buttonBackground) {
        this.buttonBackground = buttonBackground;
        btnButton.setBackground(buttonBackground);
    }

    public interface OnButtonClickListener {
        void buttonClickListener(ButtonPreference preference);
    }
}
