/*
 * Hosts the home fragment, a tap-to-dismiss guide overlay and the entry points for shared-link
 * pages and city dialogs. onCreate attaches the fragment, opens WebActivity when
 * TAG_OPEN_H5_BY_HALLHOME is broadcast, prepares CityDialogManager and asks for the news letter.
 * onResume and onPause keep HomePageFragment.isFragmentHidden in step with visibility. onResume
 * also acts on one-shot flags left by ShareJumpActivity and on the need_show_change_city
 * preference.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.logic.CityDialogManager;
import com.cymevo.m.hallhomemodule.logic.PlaytogetherManager;
import com.cymevo.m.hallhomemodule.request.GameAggregationRequestManager;
import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hall.bean.NewsLetter;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;

/**
 * 大厅首页，承载 GameAggregationHomeFragment
 */
public class HallHomeActivity extends BaseActivity {
    /**
     * Kept so back handling and the news callback can reach the fragment; it is set first thing in
     * onCreate.
     */
    private GameAggregationHomeFragment homeFragment;
    /**
     * A full-screen overlay whose visibility decides what the back key does.
     */
    private View guideLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hall_home);
        homeFragment = new GameAggregationHomeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_home_content, homeFragment).commit();
        guideLayout = findViewById(R.id.rl_home_guide);
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideLayout.setVisibility(View.GONE);
            }
        });

        BroadcastManager.getInstance().registerLocalReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showH5();
            }
        }, new IntentFilter("TAG_OPEN_H5_BY_HALLHOME"));

        // Prepared before either city dialog can be requested, whether from the flag check below
        // or from onResume.
        CityDialogManager.getInstance().initChangeCityDialog(this);
        // This flag is only read here, so the location-fail dialog is requested once per creation,
        // not on every resume; this class never clears it.
        if (HomeConfigManager.getInstance().getBooleanValue("need_show_location_fail", false)) {
            showCityDialog(DialogBean.DialogType.LOCATION_FAIL);
        }
        getNewsLetter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HomePageFragment.isFragmentHidden = false;
        // Each ShareJumpActivity flag is cleared before acting on it, so the same request is not
        // repeated on the next resume.
        if (ShareJumpActivity.needShowH5AfterLogin) {
            ShareJumpActivity.needShowH5AfterLogin = false;
            showH5();
        }
        if (ShareJumpActivity.needShowDialogNotSupported) {
            ShareJumpActivity.needShowDialogNotSupported = false;
            PlaytogetherManager.getInstance().showUpdateForShareDialog(this);
        }
        // set by CityDialogManager while the home page was hidden
        if (HomeConfigManager.getInstance().getBooleanValue("need_show_change_city", false)) {
            // The flag is not reset in this class, so the dialog is requested on each resume until
            // something else clears it; DialogUtil.needShowDialog still decides whether it
            // appears.
            showCityDialog(DialogBean.DialogType.CITY_INTERVENE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        HomePageFragment.isFragmentHidden = true;
    }

    @Override
    public void onBackPressed() {
        // The guide takes the back press first. Otherwise the activity only closes when the
        // fragment reports no popup, so a back press while a popup is up does nothing further
        // here.
        if (guideLayout.getVisibility() == View.VISIBLE) {
            guideLayout.setVisibility(View.GONE);
        } else if (!homeFragment.isPopupWindowShow()) {
            super.onBackPressed();
        }
    }

    /**
     * 在文件夹所在的位置显示它的图片和提示，点一下消失
     */
    public void showGuide(Bitmap bitmap, int folderId, int[] location) {
        // location holds the folder's x and y at index 0 and 1 and becomes the image's left and
        // top margins. For example, {40, 300} places the image 40 px from the overlay's left edge
        // and 300 px from its top.
        ImageView guideIgv = (ImageView) findViewById(R.id.iv_home_guide);
        guideIgv.setImageBitmap(bitmap);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) guideIgv.getLayoutParams();
        params.leftMargin = location[0];
        params.topMargin = location[1];
        guideIgv.setLayoutParams(params);
        guideLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The static url and title are read at call time, so whichever link ShareJumpActivity stored
     * last is opened.
     */
    private void showH5() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", ShareJumpActivity.url);
        intent.putExtra("title", ShareJumpActivity.title);
        startActivity(intent);
    }

    private void showCityDialog(final DialogBean.DialogType type) {
        // createDialog chooses by the captured type: LOCATION_FAIL gets the location-fail dialog,
        // and every other type gets the change-city dialog.
        DialogBean dialogBean = new DialogBean(type, DialogBean.PRIORITY_6, this, true) {
            @Override
            public Dialog createDialog() {
                CityDialogManager manager = CityDialogManager.getInstance();
                return type == DialogBean.DialogType.LOCATION_FAIL ? manager.showLocationFailDialog(HallHomeActivity.this)
                        : manager.showChangeCityDialog(HallHomeActivity.this);
            }
        };
        if (DialogUtil.needShowDialog(dialogBean)) {
            dialogBean.showDialog();
        }
    }

    /**
     * 最新公告的 id 交给 FriendApi，首页据此显示红点
     */
    private void getNewsLetter() {
        GameAggregationRequestManager.getNewsLetter(new GameAggregationRequestManager.NewsLetterListener() {
            @Override
            public void onResult(NewsLetter newsLetter) {
                // With no list, neither FriendApi nor the red point is touched, so both keep their
                // previous state.
                if (newsLetter == null || newsLetter.newsList == null) {
                    return;
                }
                // The highest id wins, and an empty list reports 0. For example, ids 3, 9 and 5
                // give 9, which FriendApi gets before the fragment refreshes its red point.
                long latest = 0;
                for (NewsLetter.News news : newsLetter.newsList) {
                    latest = Math.max(latest, news.id);
                }
                ApiManager.getFriendApi().setNoticeNews(latest);
                homeFragment.updateNoticeRedPoint();
            }

            @Override
            public void onError(String error) {
            }
        }, getRequestTag());
    }
}
