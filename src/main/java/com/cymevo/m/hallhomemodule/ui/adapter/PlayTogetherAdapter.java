/*
 * A ListView adapter listing games to create a room in, one AppBean per row. getView reuses rows
 * through a ViewHolder stored in the view's tag, and setView fills each row with the name, player
 * count, entry coin, a screen-sized banner and a click handler. The click logs an event and asks
 * PlaytogetherManager to create a room for that game, passing the setFrom string joined with the
 * game abbreviation. The Context must be a BaseActivity, since the click handler casts it.
 */
package com.cymevo.m.hallhomemodule.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.logic.PlaytogetherManager;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.utils.EventUtil;

import java.util.List;

public class PlayTogetherAdapter extends BaseAdapter {

    private String fromStr;
    private Context mContext;
    /**
     * Held by reference: setDatas swaps in the caller's list and refreshes without copying it.
     */
    private List<AppBean> mAppBeans;


    public PlayTogetherAdapter(Context context, List<AppBean> list) {
        mContext = context;
        mAppBeans = list;
    }


    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(mAppBeans) ? 0 : mAppBeans.size();
    }

    public void setFrom(String from) {
        this.fromStr = from;
    }


    @Override
    public Object getItem(int position) {
        // Returns the position, not the AppBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setDatas(List<AppBean> gameList) {
        this.mAppBeans = gameList;
        notifyDataSetChanged();
    }


    /**
     * Rows are reused through convertView, so setView must reset every view state, visibility
     * included, on each call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_game, null);
            holder.gameNameTv = (TextView) convertView.findViewById(R.id.tv_game_name);
            holder.playNumTv = (TextView) convertView.findViewById(R.id.tv_player_num);
            holder.needCoinTv = (TextView) convertView.findViewById(R.id.tv_happy_coin_num);
            holder.backgroundIgv = (CtSimpleDraweView) convertView.findViewById(R.id.logo_iv);
            holder.emptyView = convertView.findViewById(R.id.empty_view);
            holder.textRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_text);
            holder.allRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_all);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setView(position, holder);
        return convertView;
    }

    private void setView(int position, ViewHolder holder) {
        final AppBean appbean = mAppBeans.get(position);
        // Only the first row shows emptyView.
        if (position == 0) {
            holder.emptyView.setVisibility(View.VISIBLE);
        } else {
            holder.emptyView.setVisibility(View.GONE);
        }
        holder.gameNameTv.setText(appbean.getGameAreaName(GameMode.MODE_OPEN_ROOM, false) + "");
        // The player-count line is hidden when openRoomNumberPeople has no text.
        if (TextUtils.isEmpty(appbean.getOpenRoomInfo().openRoomNumberPeople)) {
            holder.playNumTv.setVisibility(View.GONE);
        } else {
            holder.playNumTv.setVisibility(View.VISIBLE);
            holder.playNumTv.setText(appbean.getOpenRoomInfo().openRoomNumberPeople);
        }
        holder.needCoinTv.setText(appbean.getOpenRoomInfo().minRuleHappyCoin + "欢乐币");
        String url = "";
        if (appbean.getOpenRoomInfo().imgList != null) {
            // String.split never returns null and always yields at least one entry, so urls[0]
            // exists. The first comma-separated entry is the banner, and a list with no commas is
            // used whole.
            String[] urls = appbean.getOpenRoomInfo().imgList.split(",");
            if (urls != null) {
                url = urls[0];
            }
        }
        int imageWidth;
        // The banner width is the shorter screen side minus 24dp, so it is the same in either
        // orientation, and the height keeps an 11:34 ratio. For a 1080px-wide portrait screen at
        // density 3, that is 1080 - 72 = 1008px wide and 1008 * 11 / 34 = 326px high.
        if (Utils.displayMetrics().widthPixels < Utils.displayMetrics().heightPixels) {
            imageWidth = Utils.displayMetrics().widthPixels - PxUtils.dip2px(24);
        } else {
            imageWidth = Utils.displayMetrics().heightPixels - PxUtils.dip2px(24);
        }
        int imageHeight = imageWidth * 11 / 34;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.backgroundIgv.setLayoutParams(params);
        HallFrescoImageLoader.displaySmallAvatar(holder.backgroundIgv, url);

        // The text block is 175dp wide and pinned to the banner's right, top and bottom edges, so
        // it overlays the banner's right end.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(PxUtils.dip2px(175), imageHeight);
        textParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.logo_iv);
        textParams.addRule(RelativeLayout.ALIGN_TOP, R.id.logo_iv);
        textParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.logo_iv);
        holder.textRelativeLayout.setLayoutParams(textParams);

        holder.allRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that CommonUtils counts as a fast double click are ignored.
                if (!CommonUtils.isFastDouleClick()) {
                    String event = "playtogether.start_" + appbean.gameAbbreviation + "_click";
                    EventUtil.onEvent(event);
                    // With setFrom given home and game abc, fromTemp is home&abc; without a from
                    // value, an empty string is passed.
                    String fromTemp = "";
                    if (!TextUtils.isEmpty(fromStr)) {
                        fromTemp = fromStr + "&" + appbean.gameAbbreviation;
                    }
                    PlaytogetherManager.getInstance().createRoom2((BaseActivity) mContext, 11, "已经选择了游戏创建房间", appbean.appId, appbean.gameAbbreviation, 3, fromTemp);
                }
            }
        });
    }

    private static final String TYPE_WEIXIN = "1";
    private static final String TYPE_QQ = "2";

    class ViewHolder {
        CtSimpleDraweView backgroundIgv;
        TextView gameNameTv;
        TextView playNumTv;
        TextView needCoinTv;
        View emptyView;
        RelativeLayout textRelativeLayout;
        RelativeLayout allRelativeLayout;
    }
}
