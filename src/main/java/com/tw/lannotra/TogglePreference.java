/*
 * A settings row view that inflates a title and a toggle button into itself, styles them from XML
 * attributes, and reports check changes to an optional listener. Each constructor inflates the
 * layout before reading attributes, so the child views exist when setViewAttribute styles them.
 * Both user taps and setToggleState reach the registered OnToggleStateChange through the button's
 * own check listener.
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class TogglePreference extends LinearLayout {

    private static final String TAG = "TogglePreference";
    private Context context;
    private View itemContainer;
    private TextView tvTitle;
    private ToggleButton toggleButton;

    // preference attribute
    private String title;
    private float titleTextSize;
    private int titleTextColor;
    private Drawable itemBackground;
    private Drawable buttonBackground;

    //callback
    private OnToggleStateChange onToggleStateChange;

    /**
     * Without an AttributeSet this constructor never calls initAttribute, so the title keeps the
     * layout's own styling and the item background loaded in initView is not applied.
     */
    public TogglePreference(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public TogglePreference(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
        initAttribute(attrs);
    }

    public TogglePreference(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
        initAttribute(attrs);
    }

    private void initView(Context context) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.layout_toggle_prefrence, this);
        itemContainer = layoutView.findViewById(R.id.item_container);
        tvTitle = layoutView.findViewById(R.id.tv_title);
        toggleButton = layoutView.findViewById(R.id.toggle_btn);
        // Loaded here as the default so setViewAttribute can apply it; setItemBackground replaces
        // it later.
        itemBackground = getResources().getDrawable(R.drawable.preference_item_bg, null);

        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes made before a listener is registered are dropped rather than queued.
                if (onToggleStateChange != null) onToggleStateChange.toggleStateChange(TogglePreference.this, isChecked);
            }
        });
    }

    private void initAttribute(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TogglePreference);
        title = typedArray.getString(R.styleable.TogglePreference_android_text);
        // getDimension returns pixels, which is why setViewAttribute passes COMPLEX_UNIT_PX: 16sp
        // at density 2 becomes 32px, and passing it as sp would scale it again to 64px.
        titleTextSize = typedArray.getDimension(R.styleable.TogglePreference_android_textSize, getResources().getDimension(R.dimen.preference_item_title_text_size));
        // Falls back to white when the XML sets no text color.
        titleTextColor = typedArray.getColor(R.styleable.TogglePreference_android_textColor, Color.WHITE);
        buttonBackground = typedArray.getDrawable(R.styleable.TogglePreference_toggle_background);
        // The values are copied into fields before recycling, because the TypedArray must not be
        // read afterwards.
        typedArray.recycle();

        setViewAttribute();
    }

    private void setViewAttribute() {
        tvTitle.setText(title);
        tvTitle.setTextColor(titleTextColor);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        // The null checks keep the layout's own backgrounds when no drawable was given, since
        // toggle_background is optional in XML.
        if (itemBackground != null) itemContainer.setBackground(itemBackground);
        if (buttonBackground != null) toggleButton.setBackground(buttonBackground);
    }

    public interface OnToggleStateChange {
        void toggleStateChange(TogglePreference preference, boolean isOn);
    }

    public void setOnToggleStateChange(OnToggleStateChange onToggleStateChange) {
        this.onToggleStateChange = onToggleStateChange;
    }

    public void setItemBackground(Drawable itemBackground) {
        this.itemBackground = itemBackground;
        itemContainer.setBackground(itemBackground);
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
        tvTitle.setTextColor(titleTextColor);
    }

    public Drawable getButtonBackground() {
        return buttonBackground;
    }

    public void setButtonBackground(Drawable buttonBackground) {
        // The field is updated too, so getButtonBackground returns what is shown.
        this.buttonBackground = buttonBackground;
        toggleButton.setBackgroundDrawable(buttonBackground);
    }

    public void setToggleState(boolean on) {
        // CompoundButton notifies its listener only when the state actually changes, so setting
        // the current value again does not call the callback.
        toggleButton.setChecked(on);
    }
}
