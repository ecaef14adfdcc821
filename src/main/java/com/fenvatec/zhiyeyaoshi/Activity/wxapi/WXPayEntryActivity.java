/*
 * Receives the WeChat Pay result and routes the user onward. onCreate inflates pay_result and
 * reads the stored pay type, and only then hands the intent to the IWXAPI, since onResp branches
 * on payType. onResp records the outcome under the PaySuccee preference and posts EventMessage 9
 * on success. It shows a toast on cancel or failure and then closes the screen.
 */
package com.fenvatec.zhiyeyaoshi.Activity.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.example.Activity.MainActivity;
import com.example.Bean.OrderInfoPlans;
import com.example.EventMessage;
import com.example.util.PrefsHelper;
import com.example.util.WxPayHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenvatec.zhuzhiyishi.Activity.R;
import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";
    private IWXAPI api;
    private WxPayHelper payHelper;
    private static OrderInfoPlans orderInfo;
    private ProgressDialog progressDialog; //加载条
    private int payType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        payHelper = new WxPayHelper(this);
        //微信收集参数
        loadPayType();


        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    public void loadPayType() {
        // The preference value is cast to Integer and unboxed into the int field, with
        // PAY_TYPE_DEFAULT passed to PrefsHelper as the fallback.
        payType = (Integer) PrefsHelper.getValue(this, "WXPayType", MainActivity.PAY_TYPE_DEFAULT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A reused instance gets the new intent here, but payType is not reloaded, so it keeps the
        // value read in onCreate.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * 微信支付控制的回调
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "onPayFinish, errCode = " + resp.errCode);

        Log.e(TAG, "-------------------onPayFinish, errCode = " + resp.errCode);
        Log.e(TAG, "onPayFinish, errCode = " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Stores true only for ERR_OK, and any other code, including cancel, stores false.
            PrefsHelper.putValue(this, "PaySuccee", resp.errCode == BaseResp.ErrCode.ERR_OK);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                LogUtils.e(payType);
                // App and prepay types finish the existing MainActivity and start a fresh one,
                // while other types only close this screen.
                if (payType == MainActivity.PAY_TYPE_APP || payType == MainActivity.PAY_TYPE_PREPAY) {
                    finish();
                    MainActivity.instance.finish();
                    startActivity(new Intent(WXPayEntryActivity.this, MainActivity.class));
                    EventBus.getDefault().post(new EventMessage(9));
                } else {
                    finish();
                    EventBus.getDefault().post(new EventMessage(9));
                }
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(getApplicationContext(), "取消支付", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                LogUtils.e("微信支付errorcode" + resp.errCode);
                Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                finish();
            }


        }

        // Responses that are not pay commands skip the block above and are closed here without
        // recording a result.
        finish();
    }

    /**
     * Only a message whose what is 1 does anything: it blocks the handling thread for 3000 ms, and
     * other messages are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
