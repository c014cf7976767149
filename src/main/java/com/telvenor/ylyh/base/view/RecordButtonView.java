/*
 * Compound button that inflates its own layout and fills an icon, a button label and a content
 * line from the RecordButtonView XML attributes. The three views are public, so callers can change
 * them after construction.
 */
package com.telvenor.ylyh.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;

public class RecordButtonView extends LinearLayout {
    public ImageView iconView;
    public TextView contentText;
    public TextView buttonText;

    public RecordButtonView(Context context) {
        this(context, null);
    }

    public RecordButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.recordbuttonview, this);
        iconView = (ImageView) findViewById(R.id.img_content);
        contentText = (TextView) findViewById(R.id.text_content);
        buttonText = (TextView) findViewById(R.id.button_text);
        // Indices 0 to 3 follow the attribute order of the RecordButtonView styleable: icon,
        // button background, button text, content text.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RecordButtonView, 0, 0);
        Drawable iconDrawable = attributes.getDrawable(0);
        if (null != iconDrawable) {
            iconView.setImageDrawable(iconDrawable);
        }
        Drawable background = attributes.getDrawable(1);
        if (null != background) {
            buttonText.setBackgroundDrawable(background);
        }
        CharSequence buttonRemind = attributes.getText(2);
        // The icon, background and button text keep the layout's defaults when the attribute is
        // absent or empty, but the content text is set even when it is null.
        if (!TextUtils.isEmpty(buttonRemind)) {
            buttonText.setText(buttonRemind);
        }
        CharSequence content = attributes.getText(3);
        contentText.setText(content);
        // Returns the TypedArray to the system; attributes must not be read after this call.
        attributes.recycle();
    }
}
