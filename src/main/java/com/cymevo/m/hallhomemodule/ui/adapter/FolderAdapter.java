/*
 * A RecyclerView adapter that shows at most nine game icons from a list of AppBean. Each square
 * cell is a third of the small icon size after 6dp is taken off. getItemCount caps the count, so
 * onBindViewHolder only sees positions 0 to 8. Each bind sets the cell size, then loads the
 * classic icon or falls back to a URL built from the game abbreviation.
 */
package com.cymevo.m.hallhomemodule.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ct108.download.util.StringUtil;
import com.cymevo.m.hallhomemodule.R;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ItemHolder> {

    private LayoutInflater inflater;

    private int width;

    private List<AppBean> mDatas;

    class ItemHolder extends RecyclerView.ViewHolder {

        CtSimpleDraweView ivIcon;

        public ItemHolder(View itemView) {
            super(itemView);
            ivIcon = (CtSimpleDraweView) itemView.findViewById(R.id.iv_item);
        }
    }

    public FolderAdapter(Context context, List<AppBean> datas) {

        mDatas = datas;
        inflater = LayoutInflater.from(context);

        // The pixel size of icon_size_small is read once and used to size every cell.
        width = context.getResources().getDimensionPixelOffset(R.dimen.icon_size_small);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ItemHolder(inflater.inflate(R.layout.layout_gameaggregation_folder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {

        AppBean bean = mDatas.get(position);

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // For example, with icon_size_small at 96px and 6dp at 18px, each cell is (96 - 18) / 3 =
        // 26px square; integer division drops any remainder.
        params.width = (width - PxUtils.dip2px(6))/3;
        params.height = (width - PxUtils.dip2px(6))/3;
        holder.itemView.setLayoutParams(params);

        // With no classic icon URL, the hall API builds one from gameAbbreviation.
        if (!StringUtil.isEmpty(bean.getClassicInfo().appIcon)) {
            HallFrescoImageLoader.loadImage(holder.ivIcon, bean.getClassicInfo().appIcon);
        } else {
            HallFrescoImageLoader.loadImage(holder.ivIcon, ApiManager.getHallApi().getIconUrl(bean.gameAbbreviation));
        }
    }



    @Override
    public int getItemCount() {

        if (CollectionUtils.isEmpty(mDatas)) {
            return 0;
        }

        // A null or empty list gives 0 items; longer lists are cut to their first nine.
        return mDatas.size() <= 9 ? mDatas.size() : 9;
    }
}
