package com.poly.hncatv.app.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.OrderGoodsResultActivity;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果。WeChat starts this activity with the pay result; its code goes to OrderGoodsActivity
 * as the HncatvConstant.WEIXIN_PAY_ACTION local broadcast (String extra "code"). The pay page's verdict comes
 * back as the HncatvConstant.WEIXIN_PAY_RESULT local broadcast (extras "action", "code"), which OrderGoodsActivity
 * sends as it closes after a WeChat payment: it is shown on OrderGoodsResultActivity, then this activity closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    private IWXAPI api;

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent result = new Intent(WXPayEntryActivity.this, OrderGoodsResultActivity.class);
            result.putExtras(intent);
            startActivity(result);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter(HncatvConstant.WEIXIN_PAY_RESULT));
        api = WXAPIFactory.createWXAPI(this, getString(R.string.weixin_app_id));
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // An intent without a result has nothing to hand on.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp: errCode = " + resp.errCode);
        Intent intent = new Intent(HncatvConstant.WEIXIN_PAY_ACTION);
        intent.putExtra("code", String.valueOf(resp.errCode));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
