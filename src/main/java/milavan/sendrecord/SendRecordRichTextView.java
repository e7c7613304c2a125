/*
 * TextView that colours the parts of a string wrapped in pairs of dollar signs. setRichText stores
 * the raw text, and getSpanInfos strips each pair of markers while recording the coloured range in
 * mSpanInfos. stringToRichString then applies those ranges as foreground colour spans to the
 * stripped text.
 */
package milavan.sendrecord;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import milavan.module.SpanInfo;

import java.util.ArrayList;

public class SendRecordRichTextView extends TextView {
    int index;
    private String mContent;
    private ArrayList<SpanInfo> mSpanInfos = new ArrayList<SpanInfo>();

    public SendRecordRichTextView(Context context) {
        super(context);
    }


    public SendRecordRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendRecordRichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 获取rich text
     *
     * @return
     */
    public String getSpanInfos() {
        // Each pass finds the first remaining pair, records its range, then removes both markers,
        // so later ranges are measured in text where earlier markers are already gone. Example:
        // "a$bc$d" gives the range 1 to 3 over "abcd", covering "bc".
        String content = mContent;
        mSpanInfos.clear();
        try {
            while (true) {
                int laststart = 0;
                int lastend = 0;
                //只取两个$这间的数据
                SpanInfo spaninfo;
                laststart = content.indexOf("$", 0);
                lastend = content.indexOf("$", laststart + 1);
                // A final unpaired dollar sign stops the loop and stays in the text.
                if (lastend < 0 || laststart < 0 || lastend < laststart) {
                    break;
                }
                // Once the opening marker before it is removed, lastend - 1 is the exclusive end
                // of the range.
                spaninfo = new SpanInfo(laststart, lastend - 1, -15038474);
                content = content.replaceFirst("\\$", "");
                content = content.replaceFirst("\\$", "");
                mSpanInfos.add(spaninfo);
            }
        } catch (Exception e) {
        }
        return content;
    }


    public void setRichText(String content) {
        mContent = content;
        // Cleared here as well as in getSpanInfos, so ranges from a previously bound string never
        // carry over.
        mSpanInfos.clear();
        setText(stringToRichString(getSpanInfos()));
    }

    /**
     * 根据SPan把string转成RichString
     *
     * @param content  字符串
     * @return 设置了样式的<span>richString</span>
     */
    public SpannableString stringToRichString(String content) {
        SpannableString spannableString = null;
        if (TextUtils.isEmpty(content)) {
            spannableString = new SpannableString("");
        } else {
            spannableString = new SpannableString(content);
            for (int i = 0; i < mSpanInfos.size(); i++) {
                ForegroundColorSpan span = new ForegroundColorSpan(mSpanInfos.get(i).getColor());
                // INCLUSIVE_EXCLUSIVE leaves the character at the end index uncoloured.
                spannableString.setSpan(span, mSpanInfos.get(i).getStartIndex(), mSpanInfos.get(i).getEndIndex(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }
}
