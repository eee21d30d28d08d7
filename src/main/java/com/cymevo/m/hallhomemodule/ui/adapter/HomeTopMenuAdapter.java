/*
 * The top menu of the hall home screen, built on MultiSectionAdapter. setData copies the modules
 * into the adapter's own list, rebuilds a single Section over it and refreshes. The section holds
 * two view delegates, for topposition 1 and 2, which differ only in layout. Each bound item loads
 * its icon and sends clicks to dealItemClick, which uses businessType to open a function code, a
 * gift page or an event page through the hall API. The constructor's Context must be an Activity,
 * since clicks cast it.
 */
package com.cymevo.m.hallhomemodule.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.widgets.recyclerview.adapter.MultiSectionAdapter;
import com.cymevo.m.widgets.recyclerview.delegate.ItemViewDelegate;
import com.cymevo.m.widgets.recyclerview.section.Section;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.ctimageloader.listener.CtControllerListener;
import com.uc108.ctimageloader.model.CtImageSize;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.profile.bean.FoundModule;

import java.util.ArrayList;
import java.util.List;

public class HomeTopMenuAdapter extends MultiSectionAdapter {

    /**
     * The list the section wraps; setData refills it in place rather than replacing it.
     */
    private List<FoundModule> mFoundModuleList = new ArrayList<>();

    private Context mContext;
    private Section section;

    public HomeTopMenuAdapter(Context context) {
        mContext = context;
    }

    /**
     * foundModules must not be null, since addAll reads it. A second call replaces the old
     * section, because initSection clears the section list first.
     */
    public void setData(List<FoundModule> foundModules) {
        mFoundModuleList.clear();
        mFoundModuleList.addAll(foundModules);
        initSection();
        notifyDataSetChanged();
    }

    private void initSection() {
        // 创建section对象
        section = new Section<>(mFoundModuleList);
        // section对象添加代理，可添加多个，可根据regexDe type或逻辑进行过滤
        section.getItemViewDelegateManager().addDelegate(new ItemViewDelegate<FoundModule>() {

            @Override
            public boolean isViewTypeMatch(FoundModule foundModule, int position) {
                //就是对ViewType的重写了,可根据具体业务正则匹配对应的type
                return foundModule.topposition == 1;
            }

            @Override
            public BaseViewHolder createHolderView(ViewGroup viewGroup) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_hall_home_top_menu_one, null);
                return new BaseViewHolder<FoundModule>(view) {

                    @Override
                    public void onBindViewHolder(final FoundModule foundModule) {
                        final CtSimpleDraweView menuIcon = (CtSimpleDraweView) getConvertView().findViewById(R.id.igv_menu);
                        // GIF URLs go through HallImageLoader with a controller listener. The load
                        // is skipped when the view's lastSetPicture is set and contained in the
                        // URL, so rebinding the same picture makes no new request. Other URLs,
                        // null included, go straight to HallFrescoImageLoader.
                        if (foundModule.iconUrl != null && foundModule.iconUrl.endsWith(".gif")) {
                            if (menuIcon.lastSetPicture == null || !foundModule.iconUrl.contains(menuIcon.lastSetPicture)) {
                                HallImageLoader.getInstance().loadImage(menuIcon, Uri.parse(foundModule.iconUrl), true, new CtControllerListener() {
                                    @Override
                                    public void onSubmit(String id, Object callerContext) {

                                    }

                                    @Override
                                    public void onFinalImageSet(String id, CtImageSize imageInfo, Animatable anim) {

                                    }

                                    @Override
                                    public void onIntermediateImageSet(String id, CtImageSize imageInfo) {

                                    }

                                    @Override
                                    public void onIntermediateImageFailed(String id, Throwable throwable) {

                                    }

                                    @Override
                                    public void onFailure(String id, Throwable throwable) {
                                        menuIcon.lastSetPicture = "";
                                    }

                                    @Override
                                    public void onRelease(String id) {

                                    }
                                });
                            }
                        } else {
                            HallFrescoImageLoader.loadImage(menuIcon, foundModule.iconUrl);
                        }
                        // The listener is set again on every bind, so a recycled view always
                        // refers to the module it now shows.
                        menuIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dealItemClick(foundModule);
                            }
                        });
                    }
                };
            }
        });

        // section对象添加代理，可添加多个，可根据regexDe type或逻辑进行过滤
        section.getItemViewDelegateManager().addDelegate(new ItemViewDelegate<FoundModule>() {

            // Binds exactly like the first delegate; only the topposition 2 match and the inflated
            // layout differ.
            @Override
            public boolean isViewTypeMatch(FoundModule foundModule, int position) {
                //就是对ViewType的重写了,可根据具体业务正则匹配对应的type
                return foundModule.topposition == 2;
            }

            @Override
            public BaseViewHolder createHolderView(ViewGroup viewGroup) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_hall_home_top_menu_two, null);
                return new BaseViewHolder<FoundModule>(view) {

                    @Override
                    public void onBindViewHolder(final FoundModule foundModule) {
                        final CtSimpleDraweView menuIcon = (CtSimpleDraweView) getConvertView().findViewById(R.id.igv_menu);
                        if (foundModule.iconUrl != null && foundModule.iconUrl.endsWith(".gif")) {
                            if (menuIcon.lastSetPicture == null || !foundModule.iconUrl.contains(menuIcon.lastSetPicture)) {
                                HallImageLoader.getInstance().loadImage(menuIcon, Uri.parse(foundModule.iconUrl), true, new CtControllerListener() {
                                    @Override
                                    public void onSubmit(String id, Object callerContext) {

                                    }

                                    @Override
                                    public void onFinalImageSet(String id, CtImageSize imageInfo, Animatable anim) {

                                    }

                                    @Override
                                    public void onIntermediateImageSet(String id, CtImageSize imageInfo) {

                                    }

                                    @Override
                                    public void onIntermediateImageFailed(String id, Throwable throwable) {

                                    }

                                    @Override
                                    public void onFailure(String id, Throwable throwable) {
                                        menuIcon.lastSetPicture = "";
                                    }

                                    @Override
                                    public void onRelease(String id) {

                                    }
                                });
                            }
                        } else {
                            HallFrescoImageLoader.loadImage(menuIcon, foundModule.iconUrl);
                        }
                        menuIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dealItemClick(foundModule);
                            }
                        });
                    }
                };
            }
        });

        // 添加section对象
        getSectionManager().clearSectionList();
        // The section list was cleared just before, so exactly one section remains however many
        // times setData runs.
        getSectionManager().addSection(section);
    }

    /**
     * businessType 2 passes menuCode to the hall API as a function code. Type 3 opens h5Url titled
     * menuName, in the gift page when menuCode is Hwdlb and in the event page otherwise. Any other
     * type does nothing. For type 3, menuCode must be non-null, because equals is called on it.
     */
    private void dealItemClick(FoundModule foundModule){
        if (foundModule.businessType == 2) {
            ApiManager.getHallApi().dealWithFunctionCode((Activity) mContext,foundModule.menuCode);
        } else if (foundModule.businessType == 3) {
            if (foundModule.menuCode.equals("Hwdlb")) {
                ApiManager.getHallApi().showGiftWebActivity((Activity) mContext, foundModule.h5Url, foundModule.menuName, null);
            } else {
                ApiManager.getHallApi().showEventWebActivity(mContext, foundModule.h5Url, foundModule.menuName, foundModule.menuCode);
            }
        }
    }
}
