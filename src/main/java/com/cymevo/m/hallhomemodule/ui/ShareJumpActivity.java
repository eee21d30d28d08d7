/*
 * Handles signed deep links that arrive with ACTION_VIEW. onCreate exits early if
 * PlaytogetherTextUtils reports its own copy text or radio text. Otherwise dealUriData checks the
 * link's signature, Base64-decodes the signed data to JSON and stores its tid. For tid 1 the
 * payload's url and title go into public static fields and SplashActivity starts with
 * INTENT_KEY_FROM_XIAOYAOYOU set. Any other tid asks PlaytogetherManager for its update dialog
 * over an earlier activity, or only sets needShowDialogNotSupported. A link that fails a check
 * shows a toast and finishes.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.logic.PlaytogetherManager;
import com.cymevo.m.hallhomemodule.logic.PlaytogetherTextUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.hallhome.bean.DeliverUrlBean;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.GlobalApplication;
import com.uc108.mobile.ctdataprocessing.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareJumpActivity extends Activity {
    private static final String URL_KEY = "url";
    private static final String MD5_KEY = "MD5_KEY_PLACEHOLDER";
    private static final String TITLE_KEY = "title";
    private static final String TID_KEY = "tid";
    public static final String INTENT_KEY_FROM_XIAOYAOYOU = "is_from_xiaoyaoyou";
    private String mySign;
    /**
     * Set by dealUriData before onCreate reads it to choose a branch; it is 0 when the payload has
     * no tid, because optInt defaults to 0.
     */
    private int tid;
    /**
     * Static so the url and title outlive this activity, which finishes right after starting the
     * splash; decodeXiaoyaoyouParams writes them.
     */
    public static String url;
    public static boolean needShowH5AfterLogin = false;
    public static boolean needShowDialogNotSupported = false;
    public static String title = "";
    private static final int TID_BIND_XIAOYAOYOU_ACCOUNT = 1;

    private boolean wait = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalApplication.setIsDestroyed(false);
        boolean isOur = PlaytogetherTextUtils.isOurCopyText();
        boolean isRadioMessage = PlaytogetherTextUtils.isRadioText();
        if (isOur || isRadioMessage) {
            finish();
            return;
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if(uri == null) {
                finish();
                return;
            }
            boolean dataOk = dealUriData(uri);
            if(!dataOk){
                ToastUtils.showToastNoRepeat(R.string.url_decode_err);
                finish();
                return;
            }
            // Every other tid, including 0 from a payload without one, takes the dialog branch.
            if(tid == TID_BIND_XIAOYAOYOU_ACCOUNT){
                startSplash();
            }else{
                // The second-to-last entry of BaseActivity.mActivities hosts the dialog and is
                // cast to BaseActivity. With one or no entries, only the static flag is set.
                int size = BaseActivity.mActivities.size();
                if(size > 1){
                    PlaytogetherManager.getInstance().showUpdateForShareDialog((BaseActivity) BaseActivity.mActivities.get(size - 2));
                }else{
                    needShowDialogNotSupported = true;
                }
                finish();
            }
        }
    }

    /**
     * Finishing after startActivity keeps this activity out of the back stack.
     */
    private void startSplash(){
        Intent splashIntent = new Intent(this, SplashActivity.class);
        splashIntent.putExtra(INTENT_KEY_FROM_XIAOYAOYOU, true);
        startActivity(splashIntent);
        finish();
    }

    /**
     * 处理uri中的数据
     * @param uri
     * @return
     */
    private boolean dealUriData(Uri uri){
        // Returns false when the signature does not match, the data is not valid Base64 or the
        // decoded text is not JSON. Otherwise the result comes from the parser that tid selects,
        // and tid is stored as a side effect.
        boolean result;
        if(uri != null){
            DeliverUrlBean deliverCommonBean = getJsonObjectFromUrl(uri);
            if(deliverCommonBean != null){
                String jsonText = null;
                try {
                    // Base64.decode throws IllegalArgumentException on bad input, and this catch
                    // turns that into a false result.
                    jsonText = decodeBase64(deliverCommonBean.data);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                JSONObject json = null;
                try {
                    json = new JSONObject(jsonText);
                    if (json == null) return false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
                tid = json.optInt(TID_KEY);
                result = tid == TID_BIND_XIAOYAOYOU_ACCOUNT ? decodeXiaoyaoyouParams(json) : decodeInviteParams(json);
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 获取url中的参数
     * @param json
     */
    private boolean decodeXiaoyaoyouParams(JSONObject json) {
        if(json != null){
            // Both fields are overwritten even when this returns false; optString gives an empty
            // text for a missing key, which fails the check below.
            url = json.optString(URL_KEY);
            title = json.optString(TITLE_KEY);
            if(!TextUtils.isEmpty(url)){
                // A millisecond timestamp is appended as t, with the separator chosen by whether a
                // query already exists: a/b becomes a/b?t=<millis>, and a/b?x=1 becomes
                // a/b?x=1&t=<millis>.
                if (url.contains("?")) {
                    url = url + "&t=" + System.currentTimeMillis();
                } else {
                    url = url + "?t=" + System.currentTimeMillis();
                }
                LogUtil.d("thmUrlTest tid = " + tid + " &url =" + url + " &title = " + title);
                return true;
            }
        }
        return false;
    }

    private boolean decodeInviteParams(JSONObject json){
        if(json != null){
            return true;
        }
        return false;
    }

    /**
     * 解析出url参数中的键值对
     *
     * @return
     */
    private DeliverUrlBean getJsonObjectFromUrl(Uri uri){
        DeliverUrlBean result = null;
        if(uri != null){
            String url = uri.toString();
            if(!TextUtils.isEmpty(url)){
                String[] list = url.split("&");
                String[] signDataPair = null;
                String[] signPair = null;
                if (list.length > 1) {
                    signDataPair = list[0].split("=");
                    signPair = list[1].split("=");
                }
                String signData = "";
                String sign = "";
                if (signDataPair != null && signDataPair.length > 1) {
                    signData = signDataPair[1];
                }
                if (signPair != null && signPair.length > 1) {
                    sign = signPair[1];
                }
                // A malformed escape is logged and whatever was decoded before it is kept, so the
                // check below runs on partly decoded text.
                try {
                    signData = URLDecoder.decode(signData, "UTF-8");
                    sign = URLDecoder.decode(sign, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // The expected signature is MD5 of the key followed by MD5 of the data plus the
                // key. The bean is built only on an exact match; otherwise null is returned.
                mySign = MD5.md5(MD5_KEY + MD5.md5(signData + MD5_KEY));
                if (mySign.equals(sign)) {
                    result = new DeliverUrlBean(signData, sign);
                }
            }
        }
        return result;
    }

    public String decodeBase64(String data) throws Exception {
        byte[] bt = Base64.decode(data, Base64.NO_WRAP);
        return new String(bt);
    }

}
