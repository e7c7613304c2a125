/*
 * Stand-in for android-edittext-validator's FormEditText (not served by a registry): an EditText
 * that checks its text against the test type the layout gives it (attributes testType,
 * emptyAllowed, testErrorString) and shows the error on the field.
 */
package com.andreabaccega.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

public class FormEditText extends EditText {
    private final String testType;
    private final boolean emptyAllowed;
    private final String testErrorString;

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormEditText);
        String type = a.getString(R.styleable.FormEditText_testType);
        testType = type == null ? "nocheck" : type;
        emptyAllowed = a.getBoolean(R.styleable.FormEditText_emptyAllowed, false);
        String error = a.getString(R.styleable.FormEditText_testErrorString);
        testErrorString = error == null ? "格式不正确" : error;
        a.recycle();
    }

    /** True when the text passes; otherwise the field shows why and false is returned. */
    public boolean testValidity() {
        String text = getText().toString().trim();
        if (text.isEmpty()) {
            if (!emptyAllowed) {
                setError("此项不能为空");
            }
            return emptyAllowed;
        }
        String pattern;
        switch (testType) {
            case "numeric": pattern = "\\d+"; break;
            case "phone": pattern = "1\\d{10}"; break;
            case "alphaNumeric": pattern = "[A-Za-z0-9]+"; break;
            case "decimal": pattern = "\\d+(\\.\\d{1,2})?"; break;
            case "email": pattern = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+"; break;
            // Test types other than these five accept any text here, while the library also checks
            // its other types, such as alpha, creditCard and webUrl.
            default: pattern = ".*"; break;
        }
        if (!text.matches(pattern)) {
            setError(testErrorString);
            return false;
        }
        return true;
    }
}
