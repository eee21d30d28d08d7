/*
 * Reports whether the clipboard's first item contains one of two fixed marks anywhere in its text.
 */
package com.cymevo.m.hallhomemodule.logic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * 剪贴板文字的判断：大厅自己复制出去的口令、广播消息都带有固定标记
 */
public class PlaytogetherTextUtils {
    /** 大厅复制的口令带的标记 */
    public static final String OUR_COPY_MARK = "#大厅口令#";
    /** 广播消息带的标记 */
    public static final String RADIO_MARK = "#大厅广播#";

    public static boolean isOurCopyText() {
        return clipboardContains(OUR_COPY_MARK);
    }

    public static boolean isRadioText() {
        return clipboardContains(RADIO_MARK);
    }

    private static boolean clipboardContains(String mark) {
        Context context = CtGlobalDataCenter.applicationContext;
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        // No clipboard service, no clip, or an empty clip all count as not containing the mark.
        if (clip == null || clip.getItemCount() == 0) {
            return false;
        }
        // coerceToText turns a non-text item such as a URI or intent into text, so those items are
        // checked too; only the first item is looked at.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text != null && text.toString().contains(mark);
    }
}
