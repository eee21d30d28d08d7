/*
 * Shows the city names from the api/city/list request in a plain list. Tapping one stores it as
 * the last chosen city, sends TAG_LOCATION_MODIFY as a local broadcast and closes the screen. The
 * list starts empty and only fills once the response arrives. The empty view's text then changes
 * to a no-data or load-failed message.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.request.HallModuleRequestManager;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.broadcast.BroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择地区：列出服务器的城市，选中后通知首页刷新
 */
public class ChooseLocationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_list);
        ((TextView) findViewById(R.id.tv_home_title)).setText(R.string.home_choose_location);
        final ListView listView = (ListView) findViewById(R.id.lv_home_list);
        final TextView emptyTv = (TextView) findViewById(R.id.tv_home_empty);
        // The adapter stays empty until the request answers, so this view stands in for the list
        // in the meantime.
        listView.setEmptyView(emptyTv);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The city is saved before the broadcast, so it is already stored when
                // TAG_LOCATION_MODIFY goes out.
                ApiManager.getProfileApi().setLastChoiceCity(adapter.getItem(position));
                BroadcastManager.getInstance().sendLocalBroadcast(new Intent(BroadcastActions.TAG_LOCATION_MODIFY));
                finish();
            }
        });
        HallModuleRequestManager.sendRequest("api/city/list", null, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, BaseResponse baseResponse) {
                JSONArray cities = response.optJSONArray("Data");
                // A response without a Data array adds nothing and leaves the list empty.
                for (int i = 0; cities != null && i < cities.length(); i++) {
                    adapter.add(cities.optString(i));
                }
                // This is set on every success but is only seen when no city was added, since the
                // empty view hides once the adapter has items.
                emptyTv.setText(R.string.home_no_data);
            }

            @Override
            public void onError(int statusCode, Exception error, BaseResponse baseResponse) {
                // On failure the list stays empty, so this message is what the user sees.
                emptyTv.setText(R.string.home_load_fail);
            }
        });
    }
}
