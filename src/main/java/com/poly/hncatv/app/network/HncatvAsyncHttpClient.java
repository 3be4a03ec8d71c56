/*
 * Holds one shared loopj AsyncHttpClient, configured once at class load with retries, redirects,
 * and a client key store plus trust store from the app assets for https. It turns relative
 * endpoint paths into full URLs: callers pass a path constant, and getAbsoluteUrl prefixes
 * HOST_HTTP or HOST_HTTPS based on the application's isHttps() flag at call time. Switching that
 * flag therefore affects later requests without rebuilding the client. download skips the
 * prefixing and takes a full URL. The cancel methods forward to the same client, so they reach
 * every request started through this class.
 */
package com.poly.hncatv.app.network;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.poly.hncatv.app.HncatvApplication;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

public final class HncatvAsyncHttpClient {


    private static final String TAG = HncatvAsyncHttpClient.class.getSimpleName();

    private static final String BASE_URL = "";

    /**
     * 服务器地址，可由系统属性 hncatv.server 指定
     */
    private static final String HOST = System.getProperty("hncatv.server", "203.0.113.10:9090");
    /**
     * Both bases end in /hncatv and every path constant starts with a slash, so HOST_HTTP +
     * "/user/login.action" joins with exactly one separator. They are computed once at class load,
     * so changing the hncatv.server property later has no effect.
     */
    public static final String HOST_HTTP = "http://" + HOST + "/hncatv";
    public static final String HOST_HTTPS = "https://" + HOST + "/hncatv";


    /**
     * A single instance is shared by every request. The static block below configures it and runs
     * after this assignment, because static initializers execute in textual order.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Sets two retries per request; the second argument is the library's timeout setting in
        // milliseconds.
        client.setMaxRetriesAndTimeout(2, 1500);
        client.setEnableRedirects(true);

        /* 加载客户端证书与信任证书，配置https */
        InputStream keyInputStream = null;
        InputStream truseKeyInputStream = null;
        // Both stores are read from assets: a PKCS12 key store holding the client key, and a BKS
        // trust store. One password opens both stores and the private key.
        try {
            keyInputStream = HncatvApplication.getApplication().getResources()
                    .getAssets().open("clientkey.p12");
            truseKeyInputStream = HncatvApplication.getApplication()
                    .getResources().getAssets().open("client.server");
            KeyStore keyStore = KeyStore.getInstance("PKCS12");

            KeyStore trustKeyStore = KeyStore.getInstance("BKS");
            keyStore.load(keyInputStream, "KEYSTORE_PASSWORD".toCharArray());
            trustKeyStore.load(truseKeyInputStream, "KEYSTORE_PASSWORD"
                    .toCharArray());
            // The factory presents the client key from keyStore and checks server certificates
            // against trustKeyStore; it affects only https URLs.
            SSLSocketFactory SSLFactory = new SSLSocketFactory(keyStore,
                    "KEYSTORE_PASSWORD", trustKeyStore);
            client.setSSLSocketFactory(SSLFactory);
        } catch (IOException | UnrecoverableKeyException | KeyManagementException | CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
            // On any of these failures the stack trace is printed and the client keeps the socket
            // factory it already had, so class loading still completes.
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the first does not skip
            // the second. The null checks cover an open() that threw.
            try {
                if (keyInputStream != null) {
                    keyInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (truseKeyInputStream != null) {
                    truseKeyInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Never instantiated; every member is static.
     */
    private HncatvAsyncHttpClient() {
    }


    /**
     * 用户注册
     *
     * URL: /user/userreg.action
     */
    public static final String userreg = "/user/userreg.action";

    /**
     * 登录
     *
     * URL: /user/login.action
     */
    public static final String login = "/user/login.action";

    /**
     * 设备注册上报
     *
     * URL: /user/devicereg.action
     */
    public static final String devicereg = "/user/devicereg.action";

    /**
     * 用户重置登录密码
     * <p>
     * URL: /user/resetpwd.action
     */
    public static final String resetpwd = "/user/resetpwd.action";

    /**
     * 修改用户密码
     *
     * URL: /user/modifypwd.action
     */
    public static final String modifypwd = "/user/modifypwd.action";

    /**
     * 修改CA卡密码
     *
     * URL: /user/modifycapwd.action
     */
    public static final String modifycapwd = "/user/modifycapwd.action";

    /**
     * 获取用户信息
     *
     * URL: /user/userinfo.action
     */
    public static final String userinfo = "/user/userinfo.action";

    /**
     * 获取缴费记录
     * <p>
     * URL: /user/paymentlist.action
     */
    public static final String paymentlist = "/user/paymentlist.action";

    /**
     * Ca卡绑定
     *
     * URL: /card/bindca.action
     */
    public static final String bindca = "/card/bindca.action";

    /**
     * 终端反馈信息
     *
     * URL: /user/feedback.action
     */
    public static final String feedback = "/user/feedback.action";

    /**
     * 商品分组获取
     *
     * URL: /goods/goodscls.action
     */
    public static final String goodscls = "/goods/goodscls.action";

    /**
     * 商品列表获取
     *
     * URL: /goods/goodslist.action
     */
    public static final String goodslist = "/goods/goodslist.action";

    /**
     * 用户消息检索
     *
     * URL: /user/usermsg.action
     */
    public static final String usermsg = "/user/usermsg.action";

    /**
     * 终端升级 升级APK文件
     *
     * URL: /soft/appupgrade.action
     */
    public static final String appupgrade = "/soft/appupgrade.action";

    /**
     * 终端升级 升级集团软件
     *
     * URL: /soft/groupapp.action
     */
    public static final String groupapp = "/soft/groupapp.action";

    /**
     * 设置默认CA卡
     *
     * URL: /card/defaultca.action
     */
    public static final String defaultca = "/card/defaultca.action";

    /**
     * 删除已绑定的CA卡
     * <p>
     * URL: /card/cancelbindca.action
     */
    public static final String cancelbindca = "/card/cancelbindca.action";

    /**
     * 获取用户云账号绑定CA卡列表
     *
     * URL: /card/cacardlist.action
     */
    public static final String cacardlist = "/card/cacardlist.action";

    /**
     * 用户订购产品
     *
     * URL: /goods/ordergoods.action
     */
    public static final String ordergoods = "/goods/ordergoods.action";

    /**
     * 获取商品信息
     *
     * URL: /goods/goodsdetail.action
     */
    public static final String goodsdetail = "/goods/goodsdetail.action";

    /**
     * 获取用户订单列表
     *
     * URL: /orders/ordergoodslist.action
     */
    public static final String ordergoodslist = "/orders/ordergoodslist.action";

    /**
     * 云端节目检索
     * <p>
     * URL: /goods/searchgoods.action
     */
    public static final String searchgoods = "/goods/searchgoods.action";

    /**
     * 用户心跳上报
     *
     * URL: /user/heartbeat.action
     */
    public static final String heartbeat = "/user/heartbeat.action";

    /**
     * 系统轮播图片接口
     *
     * URL: /ads/bootinfo.action
     */
    public static final String bootinfo = "/ads/bootinfo.action";

    /**
     * 获取APP首页推荐图接口
     *
     * URL: /ads/homeinfo.action
     */
    public static final String homeinfo = "/ads/homeinfo.action";

    /**
     * 移动互联网轮播图片接口
     *
     * URL: /ads/bannerinfo.action
     */
    public static final String bannerinfo = "/ads/bannerinfo.action";

    /**
     * 获取短信验证码
     *
     * URL:  /user/smscheck.action
     */
    public static final String smscheck = "/user/smscheck.action";

    /**
     * 拼接URL地址
     *
     * @param relativeUrl 拼接URL
     * @return 返回拼接全路径
     */
    private static String getAbsoluteUrl(String relativeUrl) {

        String absoluteUrl;

        // Chooses the scheme on every call. For example, with isHttps() true, the bindca path
        // resolves to HOST_HTTPS + "/card/bindca.action".
        if (HncatvApplication.getApplication().isHttps()) {
            absoluteUrl = HOST_HTTPS + relativeUrl;
        } else {
            absoluteUrl = HOST_HTTP + relativeUrl;
        }
        // Logs every resolved URL at debug level.
        Log.d(TAG, "getAbsoluteUrl: absoluteUrl = " + absoluteUrl);
        return absoluteUrl;
    }

    /**
     * Ties the request to context, so cancelRequests(context, ...) can later cancel it along with
     * others from the same context.
     */
    public static RequestHandle get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        return client.get(context, getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Requests without a context can be stopped only through the returned RequestHandle, a tag, or
     * cancelAllRequests.
     */
    public static RequestHandle get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        return client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static RequestHandle download(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Unlike get, uses url exactly as given, so it must already be a full URL with scheme and
        // host.
        return client.get(url, params, responseHandler);
    }

    public static void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        // Cancels only requests started with this context through the context-taking get.
        client.cancelRequests(context, mayInterruptIfRunning);
    }

    public static void cancelRequestsByTAG(Object TAG, boolean mayInterruptIfRunning) {
        // Forwards the tag to the shared client; only requests that carry this tag are affected.
        client.cancelRequestsByTAG(TAG, mayInterruptIfRunning);
    }

    public static void cancelAllRequests(boolean mayInterruptIfRunning) {
        // Cancels every pending request made through the shared client, from all screens.
        client.cancelAllRequests(mayInterruptIfRunning);
    }
}
