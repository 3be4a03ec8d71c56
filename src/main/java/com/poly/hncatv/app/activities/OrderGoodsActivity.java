/*
 * Shows an order page in a WebView and connects it to native payment and result screens. initData
 * reads an OrderGoodsResponseInfo from the intent, and loadUrl opens its URL with the request
 * parameters as the query string, so both need to run after initView has created the WebView. Page
 * script calls back through two bridges: jsObject reports the final outcome, and payplatAPP starts
 * native payments, shows toasts or closes the page. A WEIXIN_PAY_ACTION local broadcast carries a
 * payment code back. Receiver keeps that code in payResult, hands it to the page and sets the
 * weixin-pay flag, which decides how getMessage reports the outcome.
 */
package com.poly.hncatv.app.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.OrderGoodsResponseInfo;
import com.poly.hncatv.app.beans.OrderReturnReq;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

public class OrderGoodsActivity extends BaseOrderGoodsActivity implements View.OnClickListener {
    private static final String TAG = OrderGoodsActivity.class.getSimpleName();
    /**
     * Created on the first wxPay call and reused by later calls.
     */
    private IWXAPI msgApi;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, because
     * unregistering only works with the object that was registered.
     */
    private Receiver receiver = new Receiver();
    private WebView webView;
    /**
     * The last code from a WEIXIN_PAY_ACTION broadcast. It stays null until one arrives, and
     * close() broadcasts it as it is.
     */
    private String payResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_goods);
        // initData must run before loadUrl, because the URL and query values come from the
        // response info it stores.
        initData();
        // initView assigns webView, which loadUrl and Receiver both use.
        initView();
        loadUrl();
        registerWeixinPayActionReceiver();
    }

    private void registerWeixinPayActionReceiver() {
        //获取IntentFilter实例
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HncatvConstant.WEIXIN_PAY_ACTION);
        // The receiver is registered with the local broadcast manager, so only broadcasts sent
        // within this app process reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ON_RETURN is the request code getMessage uses to start OrderGoodsResultActivity. That
        // screen sets RESULT_OK on back, so closing it also closes this page and passes RESULT_OK
        // on to this page's own caller.
        if (requestCode == HncatvConstant.ON_RETURN && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void loadUrl() {
        // The trimmed base URL and getPostData are joined with "?", giving for example
        // base?clienttype=...&...&requestContent=<encoded>.
        String url = getOrderGoodsResponseInfo().getUrl().trim() + "?" + getPostData();
        webView.loadUrl(url);
        // The query carries the client password and signature, so only the base url is logged
        Log.d(TAG, "loadUrl: url = " + getOrderGoodsResponseInfo().getUrl().trim());
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        // The receiver is unregistered before webView is nulled below, because Receiver
        // dereferences webView.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (webView != null) {
            // Child views are removed before destroy. Any Throwable from destroy is ignored, so
            // teardown still reaches the null assignment.
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable t) {
            }
            webView = null;
        }
    }

    /**
     * Builds the query string as eight key=value pairs joined by "&", with no trailing "&". Only
     * requestContent is URL-encoded; every other value is appended exactly as its getter returns
     * it.
     */
    private String getPostData() {
        StringBuilder postData = new StringBuilder();
        postData.append("clienttype").append("=").append(getClienttype()).append("&");
        postData.append("servicecode").append("=").append(getServicecode()).append("&");
        postData.append("clientcode").append("=").append(getClientcode()).append("&");
        postData.append("version").append("=").append(getVersion()).append("&");
        postData.append("clientpwd").append("=").append(getClientpwd()).append("&");
        postData.append("requestid").append("=").append(getRequestid()).append("&");
        postData.append("dataSign").append("=").append(getDataSign()).append("&");
        postData.append("requestContent").append("=").append(URLEncoder.encode(getRequestContent()));
        return postData.toString();
    }

    private void initData() {
        // The extra is looked up under the simple class name of OrderGoodsResponseInfo. Its
        // returnReq JSON string is trimmed and then parsed by Gson into an OrderReturnReq.
        setOrderGoodsResponseInfo((OrderGoodsResponseInfo) getIntent().getSerializableExtra(OrderGoodsResponseInfo.class.getSimpleName()));
        setReturnReq(new Gson().fromJson(SteelStringUtils.trim(getOrderGoodsResponseInfo().getReturnReq()), OrderReturnReq.class));
    }

    private void initView() {
        findViewById(R.id.titleContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.common_head_back).setOnClickListener(this);
        // The progress view shows and the WebView stays hidden until
        // MyWebViewClient.onPageFinished swaps them.
        findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.webView).setVisibility(View.GONE);
        findViewById(R.id.pay_head_back).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView);
        webView.clearCache(true);
        webView.clearFormData();
        // History is cleared so that back navigation only covers pages from this visit.
        webView.clearHistory();
        webView.clearMatches();
        webView.setWebViewClient(new MyWebViewClient());
        webView.setDrawingCacheEnabled(true);

        final WebSettings webSettings = webView.getSettings();
        webSettings.setUserAgentString("User-Agent:Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_6_8; en-us) AppleWebKit/534.50 (KHTML, like Gecko) Version/5.1 Safari/534.50");
        webSettings.setDefaultTextEncodingName("UTF-8"); //设置默认为utf-8
        webSettings.setJavaScriptEnabled(true); // WebKit 引擎的JavaScript 
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //缓存
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true); // 设置支持缩放  
        webSettings.setDisplayZoomControls(false); // 隐藏webview缩放按钮 
        webSettings.setSupportMultipleWindows(true); // 设置支持多窗口
        webSettings.setSavePassword(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(false); // 设置禁用文件系统
        // Page script reaches these objects as the globals jsObject and payplatAPP. Only methods
        // annotated with @JavascriptInterface are callable from script.
        webView.addJavascriptInterface(new JsObject(), "jsObject");
        webView.addJavascriptInterface(new PayplatAPP(), "payplatAPP");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The common title's back button leaves at once, while the pay header's back button
            // goes through onBackPressed and so walks the page history first.
            case R.id.common_head_back: {
                finish();
                break;
            }
            case R.id.pay_head_back: {
                onBackPressed();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            int index = webView.copyBackForwardList().getCurrentIndex();
            // The current entry's original URL is compared with the previous entry's URL.
            String currentUrl = SteelStringUtils.trim(webView.copyBackForwardList().getCurrentItem().getOriginalUrl());
            String previousUrl = SteelStringUtils.trim(webView.copyBackForwardList().getItemAtIndex(index - 1).getUrl());
            // If they match, one step back would show the same page again, so the code jumps two
            // steps. For example, at index 2 with an original URL X and index 1 also X, it goes to
            // index 0. If either URL is empty, it takes a single step.
            if (currentUrl.isEmpty() || previousUrl.isEmpty() || !currentUrl.equals(previousUrl)) {
                webView.goBack();
            } else {
                if (webView.canGoBackOrForward(-2)) {
                    webView.goBackOrForward(-2);
                } else {
                    // If two steps back is not possible, the activity closes instead.
                    super.onBackPressed();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    // Escapes every non-alphanumeric character so the value stays inside a JavaScript string literal
    private static String escapeJs(String value) {
        // Null stays null. String concatenation in Receiver then turns it into the text null.
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                escaped.append(c);
            } else {
                escaped.append(String.format("\\u%04x", (int) c));
            }
        }
        return escaped.toString();
    }

    /**
     * Bridge object for the page to report the final order outcome with an action and a code.
     */
    public class JsObject {
        @JavascriptInterface
        public void getMessage(String action, String code) {
            Log.d(TAG, "JsObject.getMessage: action = " + action);
            Log.d(TAG, "JsObject.getMessage: code = " + code);
            // The flag becomes true once Receiver has handled a WEIXIN_PAY_ACTION broadcast. In
            // that case the outcome is rebroadcast as WEIXIN_PAY_RESULT and the page closes,
            // instead of opening the result screen.
            if (isWeixinPay()) {
                Intent intent = new Intent(HncatvConstant.WEIXIN_PAY_RESULT);
                intent.putExtra("action", SteelStringUtils.trim(action));
                intent.putExtra("code", SteelStringUtils.trim(code));
                LocalBroadcastManager.getInstance(OrderGoodsActivity.this).sendBroadcast(intent);
                setResult(RESULT_OK);
                finish();
            } else {
                Intent intent = new Intent(OrderGoodsActivity.this, OrderGoodsResultActivity.class);
                intent.putExtra("action", SteelStringUtils.trim(action));
                intent.putExtra("code", SteelStringUtils.trim(code));
                startActivityForResult(intent, HncatvConstant.ON_RETURN);
                // Passing 0 for both animations switches off the transition to the result screen.
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Hides the title on navigation and swaps the progress view for the page once loading
     * finishes.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            findViewById(R.id.titleContainer).setVisibility(View.GONE);
            Log.d(TAG, "shouldOverrideUrlLoading: url = " + url);
            // Returning false lets the WebView load the URL itself.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs after every page load, so repeated calls only set the same visibility
            // again.
            findViewById(R.id.titleContainer).setVisibility(View.GONE);
            findViewById(R.id.progressContainer).setVisibility(View.GONE);
            findViewById(R.id.webView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * These lifecycle overrides only log before calling super.
     */
    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart: ");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart: ");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop: ");
        super.onStop();
    }

    /**
     * Bridge object for payments that the page starts natively, plus a toast and a close action.
     */
    private class PayplatAPP {

        @JavascriptInterface
        public void wxPay(String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {
            Log.d(TAG, "PayplatAPP.pay");
            if (msgApi == null) {
                // The API object is created and registered with the app id from resources just
                // once; later calls reuse it.
                msgApi = WXAPIFactory.createWXAPI(OrderGoodsActivity.this, getString(R.string.weixin_app_id));
                msgApi.registerApp(getString(R.string.weixin_app_id));
            }
            // Every PayReq field is copied as passed from page script.
            PayReq payReq = new PayReq();
            payReq.appId = appId;
            payReq.partnerId = partnerId;
            payReq.prepayId = prepayId;
            payReq.packageValue = packageValue;
            payReq.nonceStr = nonceStr;
            payReq.timeStamp = timeStamp;
            payReq.sign = sign;
            msgApi.sendReq(payReq);
        }

        @JavascriptInterface
        public void wftPay(String appId, String tokenId) {
            Log.d(TAG, "PayplatAPP.wftPay");
            // Builds a request from the page's token and app id, sets the trade type to
            // MainApplication.WX_APP_TYPE, and starts PayPlugin.unifiedAppPay with this activity
            // as the context.
            RequestMsg requestMsg = new RequestMsg();
            requestMsg.setTokenId(tokenId);
            requestMsg.setTradeType(MainApplication.WX_APP_TYPE);
            requestMsg.setAppId(appId);
            PayPlugin.unifiedAppPay(OrderGoodsActivity.this, requestMsg);
        }

        @JavascriptInterface
        public void alert(String msg) {
            Toast.makeText(OrderGoodsActivity.this, msg, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void close() {
            Log.d(TAG, "PayplatAPP.close: code = " + payResult);
            // Broadcasts payResult as the code, with no action extra, unlike getMessage. The code
            // is null if no payment broadcast has arrived.
            Intent intent = new Intent(HncatvConstant.WEIXIN_PAY_RESULT);
            intent.putExtra("code", payResult);
            LocalBroadcastManager.getInstance(OrderGoodsActivity.this).sendBroadcast(intent);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Takes the payment code from WEIXIN_PAY_ACTION, passes it to the page's appPayCallback
     * function and switches later getMessage calls to the broadcast path.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(HncatvConstant.WEIXIN_PAY_ACTION)) {
                payResult = intent.getStringExtra("code");
                webView.loadUrl("javascript:appPayCallback('" + escapeJs(payResult) + "')");
                setWeixinPay(true);
                Log.d(TAG, "onReceive: javascript:appPayCallback");
            }
        }
    }
}
