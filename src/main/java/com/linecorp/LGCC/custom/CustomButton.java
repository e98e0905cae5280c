/*
 * A plain Button subclass with only the constructor that layout inflation uses, so it can be named
 * in XML and given its text in code.
 */
package com.linecorp.LGCC.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The button of the sticker camera's OK and Cancel menus; its text is set by language in code.
 */
public class CustomButton extends Button {
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
