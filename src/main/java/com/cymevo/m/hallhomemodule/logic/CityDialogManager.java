/*
 * Builds and schedules the home page's city dialogs. initChangeCityDialog checks several profile
 * conditions, then asks the server whether intervention is needed. If so, it hands the change-city
 * dialog to DialogUtil, or stores need_show_change_city while the home fragment is hidden. Both
 * show methods mark their dialog as shown in preferences, send a show event and return an unshown,
 * non-cancelable dialog that the back key dismisses.
 */
package com.cymevo.m.hallhomemodule.logic;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.request.HallModuleRequestManager;
import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.cymevo.m.hallhomemodule.ui.HomePageFragment;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;

import java.util.List;

import org.json.JSONObject;

/**
 * Process-wide singleton: the instance is created when getInstance first loads CityDialogHolder,
 * and the JVM's class initialization makes that a single creation.
 */
public class CityDialogManager {

    private static class CityDialogHolder {
        public static CityDialogManager instance = new CityDialogManager();
    }

    public static CityDialogManager getInstance() {
        return CityDialogHolder.instance;
    }


    private static final String JSONOBJECT_STATUS = "Status";

    /**
     * the dialog of location intervention, asking to change the city.
     */
    public Dialog showChangeCityDialog(final Activity context) {
        // The flags are written when the dialog is built, not when it is shown, so building it
        // already counts as shown and clears any pending request.
        HomeConfigManager.getInstance().setBooleanValue("need_show_change_city", false);
        ApiManager.getProfileApi().setHasShowedChangeCity(true);
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.layout_dialog_intervention_area, null);
        Button cancel = (Button) dialogContent.findViewById(R.id.btn_cancel);
        Button confirm = (Button) dialogContent.findViewById(R.id.btn_confirm);
        TextView cityView = (TextView) dialogContent.findViewById(R.id.tv_location_city);

        EventUtil.onEvent("location_intervention_show");

        final Dialog dialog = new HallAlertDialog.Builder(context).setCancelable(false).setContentView(dialogContent).create();
        // setCancelable(false) turns off the default back handling, so this listener dismisses on
        // back itself and consumes only that key.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    handled = true;
                }
                return handled;
            }
        });

        // Two or more entries are combined from the first two by getDisplayCurrentCity, and a
        // single entry is appended as is; a null or empty list leaves the view's layout text
        // unchanged.
        List<String> showCity = ApiManager.getProfileApi().getShowCity();
        if (CollectionUtils.isNotEmpty(showCity)) {
            if (showCity.size() > 1) {
                String locationCity = ApiManager.getProfileApi().getDisplayCurrentCity(showCity.get(0), showCity.get(1));
                cityView.append(locationCity);
            } else {
                cityView.append(showCity.get(0));
            }
        }


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The modify-city event is sent before the location chooser opens; cancel closes
                // the dialog without any event.
                EventUtil.onEvent("location_intervention_show&modify_city"); // 修改地区
                ApiManager.getHallApi().showChooseLocationActivity(context);
                dialog.dismiss();
            }
        });

        return dialog;
    }






    /**
     * the dialog of failing on getting location.
     */
    public Dialog showLocationFailDialog(final Activity context) {
        // Like the change-city dialog, these flags are written at build time, which marks this
        // dialog as shown.
        HomeConfigManager.getInstance().setBooleanValue("need_show_location_fail", false);
        HomeConfigManager.getInstance().setBooleanValue("has_showed_location_fail", true);

        EventUtil.onEvent("location_fail_show");

        Dialog dialog = new HallAlertDialog.Builder(context).setCancelable(false).setNegativeButton(R.string.do_not, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton(R.string.do_set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EventUtil.onEvent("location_fail_show&modify_city"); // 修改地区
                ApiManager.getHallApi().showChooseLocationActivity(context);
                dialogInterface.dismiss();
            }
        }).setDescription(R.string.location_fail).create();
        // Same back-key handling as the change-city dialog, since this dialog is also built
        // non-cancelable.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    handled = true;
                }
                return handled;
            }
        });
        return dialog;
    }






    /**
     * the logic of showing the dialog about changing the city.
     */
    public void initChangeCityDialog(Activity context) {
        // Each guard returns before any request is made: a city already chosen, the ignore flag
        // set, the dialog already shown, or no city to show.
        if (!TextUtils.isEmpty(ApiManager.getProfileApi().getLastChoiceCity())) {
            return;
        }

        if (ApiManager.getProfileApi().getIsIgnoreDituiCity()) {
            return;
        }

        if (ApiManager.getProfileApi().getHasShowedChangeCity()) {
            return;
        }

        if (!CollectionUtils.isNotEmpty(ApiManager.getProfileApi().getShowCity())) {
            return;
        }

        HallModuleRequestManager.getAreaIntervention(new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, BaseResponse baseResponse) {
                // optBoolean returns false for a missing or non-boolean key, so both Status and
                // Data must be present and true for the dialog to be considered.
                if (response != null && response.optBoolean(JSONOBJECT_STATUS)) {
                    boolean needIntervention = response.optBoolean("Data"); //是否要干预
                    if (needIntervention) {
                        if (!HomePageFragment.isFragmentHidden) {
                            // showChangeCityDialog is wrapped in createDialog, and
                            // DialogUtil.needShowDialog decides whether showDialog is called.
                            DialogBean changeCity = new DialogBean(DialogBean.DialogType.CITY_INTERVENE, 6, context, true) {
                                @Override
                                public Dialog createDialog() {
                                    return showChangeCityDialog(context);
                                }
                            };
                            if (DialogUtil.needShowDialog(changeCity)) {
                                changeCity.showDialog();
                            }
                        } else {
                            // While the fragment is hidden the request is kept in
                            // need_show_change_city; building the change-city dialog clears it
                            // again.
                            HomeConfigManager.getInstance().setBooleanValue("need_show_change_city", true);
                        }
                    }
                }
            }

            @Override
            public void onError(int errorNo, Exception exception, BaseResponse baseResponse) {}
        });
    }


}
