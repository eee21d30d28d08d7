/*
 * Feeds a ListView from a keyword list that setSearchResult replaces as a whole. Each row is a
 * TextView built in code rather than inflated. getView colours the first case-insensitive match of
 * the typed key inside each keyword.
 */
package com.cymevo.m.hallhomemodule.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymevo.m.hallhomemodule.R;
import com.uc108.gamecenter.commonutils.utils.PxUtils;

import java.util.List;

/**
 * The suggestion rows under the search box: one keyword per 45dp row, with the typed key
 * highlighted in it.
 */
public class SimpleSearchAggrationAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied; it must not be null, since getCount calls size on it.
     */
    private List<String> keys;
    /**
     * Null until setSearchResult is called; while it is null or empty, nothing is highlighted.
     */
    private String searchKey;

    public SimpleSearchAggrationAdapter(Context context, List<String> keys) {
        this.context = context;
        this.keys = keys;
    }

    /**
     * The list and the key are replaced in one step before the redraw, so rows never pair a new
     * list with an old key.
     */
    public void setSearchResult(List<String> keys, String searchKey) {
        this.keys = keys;
        this.searchKey = searchKey;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        // Recycled rows already carry their size, padding and colours, so only new rows are
        // styled; the text is reset below on every call.
        if (view == null) {
            view = new TextView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PxUtils.dip2px(45)));
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding(PxUtils.dip2px(16), 0, PxUtils.dip2px(16), 0);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view.setTextColor(context.getResources().getColor(R.color.search_key_text));
        }
        String key = keys.get(position);
        SpannableString text = new SpannableString(key);
        // Both sides are lower-cased, so the match ignores case. For example, keyword Poker Star
        // and key star give start 6, and characters 6 to 10 are coloured. No match gives -1 and
        // the text stays plain.
        int start = TextUtils.isEmpty(searchKey) ? -1 : key.toLowerCase().indexOf(searchKey.toLowerCase());
        if (start >= 0) {
            text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.search_key_highlight)),
                    start, start + searchKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        return view;
    }
}
