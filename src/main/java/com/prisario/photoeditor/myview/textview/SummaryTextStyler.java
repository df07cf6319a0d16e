/*
 * Builds two-line styled text for setting rows. The title line is black at 16dp with extra space
 * below it, and the summary line is half-transparent black at 14dp. One shared instance holds a
 * single set of span objects. Each call attaches them to a fresh SpannableString and sets the
 * result on the given TextView.
 */
package com.prisario.photoeditor.myview.textview;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 单例对象，对textView的文本进行设置，两行，第一行Title（黑色，大字）
 * 第二行Summary（灰色，小字）
 * 单例设计模式
 */
public class SummaryTextStyler {

    /**
     * Created on the first getInstance call and never reset afterwards.
     */
    private static SummaryTextStyler instance;
    private final ForegroundColorSpan titleColorSpan = new ForegroundColorSpan(Color.BLACK);
    private final AbsoluteSizeSpan titleSizeSpan = new AbsoluteSizeSpan(16, true);
    private final ExtraDescentSpan lineSpacingSpan = new ExtraDescentSpan(2);
    private final ForegroundColorSpan summaryColorSpan = new ForegroundColorSpan(0x80000000);
    private final AbsoluteSizeSpan summarySizeSpan = new AbsoluteSizeSpan(14, true);

    private SummaryTextStyler() {
    }

    /**
     * The whole check-and-create runs under the class lock, so concurrent first calls still create
     * only one instance.
     */
    public static SummaryTextStyler getInstance() {
        synchronized (SummaryTextStyler.class) {
            if (instance == null) {
                synchronized (SummaryTextStyler.class) {
                    instance = new SummaryTextStyler();
                }
            }
        }
        return instance;
    }

    /**
     * 给textView设置两行样式文本
     */
    public void applyStyle(TextView textView, String title, String summary) {
        // title and summary must be non-null, which SettingTextView checks before calling. For
        // title "Crop" (length 4) and summary "Auto", the text is "Crop\nAuto" (length 9). The
        // title spans cover 0 to 4 and the summary spans cover 5 to 9, so the newline at index 4
        // gets no colour or size span.
        int titleLen = title.length();
        SpannableString spannableString = new SpannableString(title.concat("\n").concat(summary));
        // title style
        spannableString.setSpan(titleColorSpan, 0, titleLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(titleSizeSpan, 0, titleLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The descent span covers only the title, so only the first line gets the extra gap
        // beneath it.
        spannableString.setSpan(lineSpacingSpan, 0, titleLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // summary style
        spannableString.setSpan(summaryColorSpan, titleLen + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(summarySizeSpan, titleLen + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }
}
