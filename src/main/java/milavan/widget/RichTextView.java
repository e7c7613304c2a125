/*
 * Replaces $title$ placeholders in a text with attribute values and colors each inserted value.
 * Both setRichText variants store the text and attributes, clear the span list, call getSpanInfos
 * to do the substitution and record ranges, then apply those ranges as foreground-color spans
 * through stringToRichString. The five-argument variant also stores a pair of colors, so that
 * values whose color matches the first one are drawn in the second.
 */
package milavan.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import milavan.module.SmsTemplateAttribute;
import milavan.module.SpanInfo;

import java.util.ArrayList;

public class RichTextView extends TextView {
    /*
    * List of color span, represent every text need change color and it's range
    * */
    private ArrayList<SpanInfo> mSpanInfos = new ArrayList<>();
    private SmsTemplateAttribute[] mSmsTemplateAttributes;
    /**
     * The raw template, with its placeholders still in place.
     */
    private String mContent;
    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Needs mContent and mSmsTemplateAttributes set first, as setRichText does. Attributes are
     * processed in array order, and each one until none of its placeholders remain. Example: "Hi
     * $name$!" with title "name" and value "Bob" gives "Hi Bob!" and a span from 3 to 6.
     */
    public String getSpanInfos(){
        String buf = mContent;

        for (int i = 0 ;i < mSmsTemplateAttributes.length ; i ++){
            while (buf.contains("$"+mSmsTemplateAttributes[i].getTitle()+"$")){
                // Each pass records and substitutes only the first remaining occurrence.
                int index = buf.indexOf("$" + mSmsTemplateAttributes[i].getTitle() + "$", 0);
                String strings = mSmsTemplateAttributes[i].getValue();
                if (TextUtils.isEmpty(strings))
                    strings = "";
                // Adding 2 to the title length skips both dollar signs.
                buf = buf.substring(0, index) + strings + buf.substring(index + mSmsTemplateAttributes[i].getTitle().length() + 2);
                // mNeedChangeColor, mBeforColor and mAfterColor keep their last values, so the
                // two-argument setRichText still uses colors from an earlier five-argument call.
                if(mNeedChangeColor && mSmsTemplateAttributes[i].getColor() == mBeforColor){
                    mSpanInfos.add(new SpanInfo(index, index + strings.length(), mAfterColor));
                }
                else {
                    mSpanInfos.add(new SpanInfo(index, index + strings.length(), mSmsTemplateAttributes[i].getColor()));
                }
                //resetting these effected span indexs in spanInfos
                for(SpanInfo spanInfo: mSpanInfos){
                    // The shift is the value length minus (title length + 2); in the example that
                    // is 3 - 6 = -3. The span just added starts exactly at index, so it is not
                    // moved.
                    if(spanInfo.getStartIndex() > index){
                        spanInfo.setStartIndex(spanInfo.getStartIndex()+ strings.length() - mSmsTemplateAttributes[i].getTitle().length() - 2);
                        spanInfo.setEndIndex(spanInfo.getEndIndex()+ strings.length() - mSmsTemplateAttributes[i].getTitle().length() - 2);
                    }
                }

            }
        }
        return buf;
    }

    /*
        * set Text to text view and change that Text's color
        * parameters:
        * str: orignal Text
        * smsTemplateAttributes: placeholders to replace in the text, with their values and colors
        * */
    public void setRichText(String str,  SmsTemplateAttribute[] smsTemplateAttributes){
        mContent = str;
        mSmsTemplateAttributes = smsTemplateAttributes;
        // Clearing is needed because getSpanInfos only appends to the list.
        mSpanInfos.clear();
        str = getSpanInfos();
        setText(stringToRichString(str));
    }

    int index;

    private int mBeforColor,mAfterColor;
    private boolean mNeedChangeColor;
    public void setRichText(String str,  SmsTemplateAttribute[] smsTemplateAttributes, int beforColor, int afterColor, boolean needChangeColor){
        mContent = str;
        mSmsTemplateAttributes = smsTemplateAttributes;
        mSpanInfos.clear();
        mBeforColor = beforColor;
        mAfterColor = afterColor;
        mNeedChangeColor = needChangeColor;
        str = getSpanInfos();
        setText(stringToRichString(str));
    }


    public SpannableString stringToRichString(String str){
        SpannableString richStr;
        // Empty text gets no spans, even if some were recorded.
        if(TextUtils.isEmpty(str)){
            richStr = new SpannableString("");
        } else {
            richStr = new SpannableString(str);
            for(int i = 0; i < mSpanInfos.size(); i++){
                // With INCLUSIVE_EXCLUSIVE, text later inserted at a span's start takes its color,
                // and text inserted at its end does not.
                richStr.setSpan(new ForegroundColorSpan(mSpanInfos.get(i).getColor()), mSpanInfos.get(i).getStartIndex(),
                        mSpanInfos.get(i).getEndIndex(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return richStr;
    }

}
