/*
 * Shows a folder of games as a full-screen popup that grows out of a card on the underlying screen
 * and shrinks back into it on dismiss. The caller sets the card's screen location and size, then
 * calls setData, which builds the content. showAtLocation also needs the card size that the game
 * view reports through getSize. Folders of up to 9 games use FourGameView and larger ones use
 * MoreThan9GameView, rebuilt by updateView. The header text acts as a mode toggle for the my-game
 * folder, a city picker for local folders, and a search entry otherwise.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.download.DownloadTask;
import com.ct108.download.util.StringUtil;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.aggregation.FourGameView;
import com.cymevo.m.hallhomemodule.ui.aggregation.HomeShowLogic;
import com.cymevo.m.hallhomemodule.ui.aggregation.IGameView;
import com.cymevo.m.hallhomemodule.ui.aggregation.MoreThan9GameView;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.profile.bean.UserDistrict;
import com.uc108.mobile.basecontent.utils.EventUtil;

import java.util.List;

public class FolderPopupWindow extends PopupWindow implements IGameView.SizeCallback, IGameView.ModeChangeListener {
    private Context mContext;
    private View root;
    private int position;
    private List<AppBean> folder;
    /**
     * Scale and offset targets for the dismiss animation, filled in by calculateTranslate from the
     * end size and the source location.
     */
    private float scaleX;
    private float scaleY;
    private int endWidth;
    private int endHeight;
    private int cardWidth;
    private int cardHeight;
    private int translateX;
    private int translateY;
    private View cardView;
    /**
     * Pivot fractions relative to the card size, computed by calculatePivot.
     */
    private float mPivotX;
    private float mPivotY;
    private IGameView gameView;
    /**
     * Cap on the games shown in the large view; longer lists are cut to the first 54 with subList.
     */
    private int maxCount = 54;
    RelativeLayout llRoot;
    RelativeLayout rlTop;
    /**
     * Screen position of the source card as [x, y]. calculatePivot and calculateTranslate read it,
     * so it must be set before showing or dismissing.
     */
    int[] loc;
    /**
     * Folders with more than this many games use MoreThan9GameView; others use FourGameView.
     */
    private static int COUNT_9 = 9;
    private int gamecount = 8;
    TextView tvCity;
    TextView tvTitle;
    // 1: 普通模式, 2: 编辑模式
    private int mode = 1;
    /**
     * Folder bean being shown; its gameName and isLocal decide the header, and its folder list is
     * copied into folder.
     */
    private AppBean mData;

    public FolderPopupWindow(Context context, int position) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContext = context;
        this.position = position;
        // Clipping is off so the full-screen window is not limited to the screen bounds.
        setClippingEnabled(false);
    }

    /**
     * data must be non-null; each call rebuilds the whole content view and replaces the popup's
     * content.
     */
    public void setData(AppBean data) {
        mData = data;
        folder = data.folder;
        createContentView();
        setContentView(root);
    }

    private void createContentView() {
        root = LayoutInflater.from(mContext).inflate(R.layout.layout_popupwindow_folder, null, false);
        llRoot = (RelativeLayout) root.findViewById(R.id.root);
        rlTop = (RelativeLayout) root.findViewById(R.id.rlTop);
        tvCity = (TextView) root.findViewById(R.id.tv_location_city);
        tvTitle = (TextView) root.findViewById(R.id.tvTitle);
        // A tap on the background goes back through the activity, so mContext must be an Activity.
        // The view then stays unclickable for 400 ms so quick repeated taps do not trigger it
        // twice.
        llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).onBackPressed();
                v.setClickable(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 400);
            }
        });
        setText();
        addCardView();
    }

    private void addCardView() {
        LinearLayout llContent = (LinearLayout) root.findViewById(R.id.llcontent);
        llContent.removeAllViews();
        // The page selected in an earlier MoreThan9GameView is carried over when the content is
        // rebuilt, for example by updateView.
        int selected = 0;
        if (gameView != null && gameView instanceof MoreThan9GameView) {
            selected = ((MoreThan9GameView) gameView).selected;
        }
        if (folder.size() > COUNT_9) {
            // The last argument is position % 12 - 7; for example, position 13 gives 1 - 7 = -6.
            MoreThan9GameView moreThan9GameView = new MoreThan9GameView(mContext, llContent, true, null, selected, position % 12 - 7);
            if (isMyGameFolder()) {
                moreThan9GameView.canDelete = true;
            }
            moreThan9GameView.setSizeCallback(this);
            // subList returns a view of the first 54 entries, and that view replaces folder for
            // display.
            if (folder.size() > maxCount) {
                folder = folder.subList(0, maxCount);
            }
            moreThan9GameView.showGame(folder);
            // If edit mode was active before the rebuild, the new view is switched into it and the
            // header is updated to match.
            if (mode == 2) {
                moreThan9GameView.changeMode();
                setMyFolderText(2);
            }
            cardView = moreThan9GameView.getView();
            gameView = moreThan9GameView;
            llContent.addView(cardView);
        } else {
            FourGameView view = new FourGameView(mContext, llContent, true, position % 12 - 7);
            if (isMyGameFolder()) {
                view.canDelete = true;
            }
            view.setSizeCallback(this);
            view.showGame(folder);
            if (mode == 2) {
                view.changeMode();
                setMyFolderText(2);
            }
            cardView = view.getView();
            gameView = view;
            llContent.addView(cardView);
        }
        // Both view types report mode changes back to onModeChange.
        gameView.setOnModeChangeListener(this);
    }

    private boolean isMyGameFolder() {
        if (mData == null) {
            return false;
        }
        // The my-game folder is recognised only by its display name matching the my_game string
        // resource.
        return TextUtils.equals(mData.gameName, mContext.getResources().getString(R.string.my_game));
    }

    public boolean isLocalGame() {
        if (mData == null) {
            return false;
        }
        return mData.isLocal;
    }

    /**
     * The card grows from 20% to full size around a pivot taken from its slot in a 4-column grid
     * of 12. For example, position 6 gives j=6, col=2, row=1, pivotX=0.625 and pivotY=0.2. The
     * header fades in over the same 200 ms.
     */
    private void addAnimation(View view, int position) {
        int j = position % 12;
        int col = j % 4;
        int row = j / 4;
        float pivotX = 0.125F + col * 0.25F;
        float pivotY = 0.3f * row - 0.1F;
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.2F, 1F, 0.2F, 1.0F, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        view.setAnimation(scaleAnimation);
        scaleAnimation.setDuration(200);
        scaleAnimation.start();

        final AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1f);
        alphaAnimation.setDuration(200);
        rlTop.setAnimation(alphaAnimation);
        rlTop.startAnimation(alphaAnimation);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Nothing is shown until setData has built cardView. The pivot maths uses cardWidth and
        // cardHeight, which the game view must already have reported through getSize.
        if (cardView != null) {
            calculatePivot();
            super.showAtLocation(parent, gravity, x, y);
            addAnimation(cardView, position);
            addBgAnim(true);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Fades the background between transparent and 0x66 alpha black (102 of 255, 40%) over 300 ms.
     * ArgbEvaluator interpolates each colour channel, where a plain int animation would step
     * through the packed integer.
     */
    private void addBgAnim(boolean isEnter) {
        int start = Color.parseColor("#00000000");
        int end = Color.parseColor("#66000000");
        ValueAnimator anim = ValueAnimator.ofInt(isEnter ? start : end, isEnter ? end : start).setDuration(300);
        anim.setEvaluator(new ArgbEvaluator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                root.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
            }
        });
        anim.start();
    }

    @Override
    public void dismiss() {
        // Dismissal is deferred: mode is reset to normal, the card shrinks back toward its source
        // while the background fades, and the real PopupWindow dismiss runs only when the
        // animation ends. The header is hidden during the animation and shown again afterwards, so
        // the next show starts with it visible.
        gameView.resetMode();
        mode = 1;
        setMyFolderText(1);
        calculateTranslate(cardView);
        AnimationSet animationSet = getDismissAnimation();
        rlTop.setVisibility(View.INVISIBLE);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FolderPopupWindow.super.dismiss();
                rlTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        addBgAnim(false);
        cardView.startAnimation(animationSet);

    }

    /**
     * Scales toward the end size with the pivot at the card's bottom-left corner while
     * translating, both over 200 ms with a shared interpolator.
     */
    private AnimationSet getDismissAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        Animation scaleAnimation = new ScaleAnimation(1.0F, scaleX, 1.0F, scaleY, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0F);
        Animation translateAnimation = new TranslateAnimation(0F, translateX, 0F, translateY);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(200);
        return animationSet;
    }

    public void setLocation(int[] loc) {
        this.loc = loc;
    }

    /**
     * Moves the card's bottom-left corner onto the source card's bottom-left corner. For example,
     * end size 200x300, parent width 1000 and card height 1500 give a scale of 0.2 both ways. With
     * the source at (100,400) and the card at (0,200), translateX=100 and
     * translateY=400+300-(200+1500)=-1000.
     */
    private void calculateTranslate(View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        ViewGroup root = (ViewGroup) view.getParent();
        int rootWidth = root.getWidth();
        int viewHeight = view.getHeight();
        scaleX = endWidth * 1.0F / rootWidth;
        scaleY = endHeight * 1.0F / viewHeight;
        translateX = this.loc[0] - loc[0];
        translateY = this.loc[1] + endHeight - (loc[1] + viewHeight);
    }

    /**
     * Pivot is the source card's centre shifted left by 12 dp, measured against a card vertically
     * centred on the screen, then divided by the card size.
     */
    private void calculatePivot() {
        int leftOnScreen = this.loc[0];
        int topOnScreen = this.loc[1];
        int pivotX = leftOnScreen + endWidth / 2 - PxUtils.dip2px(12);
        mPivotX = pivotX * 1.0F / cardWidth;
        int pivotY = topOnScreen - ((Utils.displayMetrics().heightPixels - cardHeight) / 2) + endHeight / 2;
        mPivotY = pivotY * 1.0F / cardHeight;
    }

    public void setEndViewSize(int width, int height) {
        endHeight = height;
        endWidth = width;
    }

    /**
     * Each of the three overloads forwards to the current game view and does nothing before
     * setData has created one.
     */
    public void updateDownloadStatus(DownloadTask task, boolean isFolder, IGameView.DownloadStatus downloadStatus) {
        if (gameView != null) {
            gameView.updateDownloadStatus(task, isFolder, downloadStatus);
        }
    }

    public void updateDownloadStatus(String packageName, boolean isFolder, IGameView.DownloadStatus downloadStatus) {
        if (gameView != null) {
            gameView.updateDownloadStatus(packageName, isFolder, downloadStatus);
        }
    }

    public void updateDownloadStatus(AppBean task, boolean isNew) {
        if (gameView != null) {
            gameView.updateDownloadStatus(task, isNew);
        }
    }

    /**
     * Reloads the folder by name. A local folder that is not found falls back to the local app
     * bean; any other miss goes back through the activity and returns false.
     */
    public boolean updateView(String folderName) {
        boolean updateSuccess = true;
        if (isLocalGame()) {
            mData = HomeShowLogic.getInstance().getFolderByName(folderName);
            if (mData == null) {
                mData = HomeShowLogic.getInstance().getLocalAppBean();
            }
        } else {
            mData = HomeShowLogic.getInstance().getFolderByName(folderName);
        }
        if (mData == null) {
            ((Activity) mContext).onBackPressed();
            updateSuccess = false;
        } else {
            folder = mData.folder;
            setText();
            addCardView();
        }
        return updateSuccess;
    }

    private void setText() {
        UserDistrict userDistrict = ApiManager.getProfileApi().getMyLocationForRequestHeader(true);
        String cityName = userDistrict.getCityName();
        String districtName = userDistrict.getDistrictName();
        String displayCityStr = ApiManager.getProfileApi().getDisplayCurrentCity(cityName, districtName);
        if (isMyGameFolder()) {
            setMyFolderText(1);
        } else {
            if (isLocalGame()) {

                // A non-empty display city is passed through StringUtil.getStringWithLength with
                // 5; an empty one shows the country label.
                if (!TextUtils.isEmpty(displayCityStr)) {
                    tvCity.setText(StringUtil.getStringWithLength(displayCityStr, 5));
                } else {
                    tvCity.setText(mContext.getString(R.string.country));
                }
                tvCity.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_aggregation_location, 0, 0, 0);
                tvCity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ApiManager.getProfileApi().showChooseLocationActivity((Activity) mContext, false);
                    }
                });
            } else {
                // Non-local folders turn the header text into a search entry that opens
                // aggregation search with argument 1 and logs a click event.
                tvCity.setText(R.string.search);
                tvCity.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder_search, 0, 0, 0);
                tvCity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ApiManager.getGameAggregationApi().openAggregationSearch(mContext, 1);
                        EventUtil.onEvent("gamecollection_folder_search_click");
                        Log.e("xiaoyi", "event:    gamecollection_folder_search_click");
                    }
                });
            }

        }

        // The title is set only when folder data exists.
        if (mData != null) {
            tvTitle.setText(mData.gameName);
        }
    }

    @Override
    public void getSize(int[] size) {
        cardWidth = size[0];
        cardHeight = size[1];
    }

    @Override
    public void onModeChange(int newMode) {
        if (isMyGameFolder()) {
            mode = newMode;
            setMyFolderText(newMode);
        }
    }

    /**
     * In mode 2 the header reads finish with no icon; otherwise it reads game management with the
     * manager icon. A click asks the current game view to change mode and logs an event.
     */
    private void setMyFolderText(int newMode) {
        if (isMyGameFolder()) {
            if (newMode == 2) {
                tvCity.setText(R.string.finish);
                tvCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                tvCity.setText(R.string.game_management);
                tvCity.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder_manager, 0, 0, 0);
            }
            tvCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameView.changeMode();
                    EventUtil.onEvent("gamecollection_folder_management_click");
                    Log.e("xiaoyi", "event:    gamecollection_folder_management_click");
                }
            });
        }
    }
}
