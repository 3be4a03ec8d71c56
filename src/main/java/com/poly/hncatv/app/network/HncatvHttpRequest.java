/*
 * Gives each server endpoint a named static method that forwards to HncatvAsyncHttpClient.get with
 * the matching path constant, the caller's context, parameters and JSON response handler. Each
 * path is resolved to a full http or https URL at call time, and every request is sent as a GET.
 * Passing the context lets callers cancel screen-bound requests with cancelRequests(context, ...).
 * Every method returns the RequestHandle except getSMSVerificationCode, which builds its own
 * parameters and returns nothing.
 */
package com.poly.hncatv.app.network;

import android.content.Context;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;

public final class HncatvHttpRequest {

    /**
     * Never instantiated; only the static forwarding methods are used.
     */
    private HncatvHttpRequest() {

    }

    /**
     * 设备注册上报
     */
    public static RequestHandle deviceReg(Context context, RequestParams params,
            BaseJsonHttpResponseHandler responseHandler) {
        // Resolves to /user/devicereg.action under the scheme chosen at call time.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.devicereg, params, responseHandler);
    }

    /**
     * 检索终端是否需要更新应用
     */
    public static RequestHandle appupgrade(Context context, RequestParams params,
                                           BaseJsonHttpResponseHandler responseHandler) {
        // Uses path /soft/appupgrade.action; the returned handle can cancel the check if the
        // caller leaves.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.appupgrade, params, responseHandler);
    }

    /**
     * 系统轮播图片接口
     */
    public static RequestHandle bootinfo(Context context, RequestParams params,
                                           BaseJsonHttpResponseHandler responseHandler) {
        // Uses path /ads/bootinfo.action; params go in the query string because the request is a
        // GET.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.bootinfo, params, responseHandler);
    }


    /**
     * 获取短信验证码
     */
    public static void getSMSVerificationCode(Context context, Object requestInfo,
                                          BaseJsonHttpResponseHandler responseHandler) {
        // Unlike the other methods, takes its parameters from
        // HncatvApplicationUtils.getRequestParams(context, requestInfo) and drops the handle. Only
        // the context or cancelAllRequests can cancel this request.
        HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.smscheck,
            HncatvApplicationUtils.getRequestParams(context, requestInfo), responseHandler);
    }

    /**
     * CA卡信息找回用户
     */
    public static RequestHandle resetpwd(Context context, RequestParams params,
                                            BaseJsonHttpResponseHandler responseHandler) {
        // Despite the "find user" description, this targets /user/resetpwd.action, the
        // password-reset endpoint.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.resetpwd,
                params, responseHandler);
    }

    /**
     * 用户注册
     */
    public static RequestHandle userRegister(Context context, RequestParams params,
                                             BaseJsonHttpResponseHandler responseHandler) {
        // userRegister maps to the userreg constant, /user/userreg.action.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.userreg,
                params, responseHandler);
    }

    /**
     * Ca卡绑定
     */
    public static RequestHandle bindca(Context context, RequestParams params,
                                              BaseJsonHttpResponseHandler responseHandler) {
        // Uses path /card/bindca.action to bind a CA card to the account.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.bindca,
                params, responseHandler);
    }

    /**
     * 修改CA卡密码
     */
    public static RequestHandle modifycapwd(Context context, RequestParams params,
                                       BaseJsonHttpResponseHandler responseHandler) {
        // Uses path /user/modifycapwd.action, which sits under /user rather than /card.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.modifycapwd,
                params, responseHandler);
    }

    /**
     * 修改用户密码
     */
    public static RequestHandle modifypwd(Context context, RequestParams params,
                                            BaseJsonHttpResponseHandler responseHandler) {
        // Uses path /user/modifypwd.action for the account password, separate from modifycapwd.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.modifypwd,
                params, responseHandler);
    }

    /**
     * 终端反馈信息
     */
    public static RequestHandle feedback(Context context, RequestParams params,
                                          BaseJsonHttpResponseHandler responseHandler) {
        // Uses path /user/feedback.action; the handler receives the server's JSON reply.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.feedback,
                params, responseHandler);
    }

    /**
     * 获取首页推荐图
     */
    public static RequestHandle getHomeinfo(Context context, RequestParams params,
                                      BaseJsonHttpResponseHandler responseHandler) {
        // getHomeinfo maps to the homeinfo constant, /ads/homeinfo.action.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.homeinfo,
                params, responseHandler);
    }

    /**
     * 移动互联网轮播图片接口
     */
    public static RequestHandle bannerinfo(Context context, RequestParams params,
                                            BaseJsonHttpResponseHandler responseHandler) {
        // Uses path /ads/bannerinfo.action, a separate endpoint from bootinfo.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.bannerinfo,
                params, responseHandler);
    }

    /**
     * 获取用户缴费记录
     */
    public static RequestHandle paymentlist(Context context, RequestParams params,
                                           BaseJsonHttpResponseHandler responseHandler) {
        // Uses path /user/paymentlist.action; any query criteria travel in params.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.paymentlist,
                params, responseHandler);
    }

    /**
     * 获取用户CA卡列表
     */
    public static RequestHandle cacardlist(Context context, RequestParams params,
                                            BaseJsonHttpResponseHandler responseHandler) {
        // Uses path /card/cacardlist.action to list the CA cards bound to the account.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.cacardlist,
                params, responseHandler);
    }

    /**
     * 获取用户消息
     */
    public static RequestHandle usermsg(Context context, RequestParams params,
                                           BaseJsonHttpResponseHandler responseHandler) {
        // Uses path /user/usermsg.action; the context ties the request to the calling screen for
        // cancellation.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.usermsg,
                params, responseHandler);
    }

    /**
     * 设置默认CA卡
     */
    public static RequestHandle defaultca(Context context, RequestParams params,
                                        BaseJsonHttpResponseHandler responseHandler) {
        // Uses path /card/defaultca.action.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.defaultca,
                params, responseHandler);
    }

    /**
     * 删除已绑定CA卡
     */
    public static RequestHandle cancelbindca(Context context, RequestParams params,
                                          BaseJsonHttpResponseHandler responseHandler) {
        // Uses path /card/cancelbindca.action, the reverse of bindca.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.cancelbindca,
                params, responseHandler);
    }

    /**
     * 获取商品分组接口
     */
    public static RequestHandle goodscls(Context context, RequestParams params,
                                            BaseJsonHttpResponseHandler responseHandler) {
        // Uses path /goods/goodscls.action to fetch the goods groups.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.goodscls,
                params, responseHandler);
    }

    /**
     * 获取商品列表
     */
    public static RequestHandle goodslist(Context context, RequestParams params,
                                         BaseJsonHttpResponseHandler responseHandler) {
        // Uses path /goods/goodslist.action.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.goodslist,
                params, responseHandler);
    }

    /**
     * 获取商品详情
     */
    public static RequestHandle getGoodsDetail(Context context, RequestParams params,
                                          BaseJsonHttpResponseHandler responseHandler) {
        // getGoodsDetail maps to the goodsdetail constant, /goods/goodsdetail.action.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.goodsdetail,
                params, responseHandler);
    }

    /**
     * 订购商品
     */
    public static RequestHandle orderGoods(Context context, RequestParams params,
                                               BaseJsonHttpResponseHandler responseHandler) {
        // Places an order through /goods/ordergoods.action; like every method here, it is sent as
        // a GET.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.ordergoods,
                params, responseHandler);
    }

    /**
     * 获取用户订单
     */
    public static RequestHandle orderlist(Context context, RequestParams params,
                                             BaseJsonHttpResponseHandler responseHandler) {
        // orderlist maps to the ordergoodslist constant, the only path under /orders.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.ordergoodslist,
                params, responseHandler);
    }
    /**
     * 获取商品搜索列表
     */
    public static RequestHandle searchgoods(Context context, RequestParams params,
                                               BaseJsonHttpResponseHandler responseHandler) {
        // Uses path /goods/searchgoods.action; the search terms travel in params.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.searchgoods,
                params, responseHandler);
    }

    /**
     * 用户登录
     */
    public static RequestHandle login(Context context, RequestParams params,
                                            BaseJsonHttpResponseHandler responseHandler) {
        // Uses path /user/login.action, resolved against HOST_HTTPS when isHttps() is true.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.login,
                params, responseHandler);
    }

    /**
     * 检索云平台版本信息
     */
    public static RequestHandle groupapp(Context context, RequestParams params,
                                         BaseJsonHttpResponseHandler responseHandler) {
        // Uses path /soft/groupapp.action, the second upgrade-check endpoint beside appupgrade.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.groupapp,
                params, responseHandler);
    }

    /**
     * 获取用户信息
     */
    public static RequestHandle getUserInfo(Context context, RequestParams params,
                                         BaseJsonHttpResponseHandler responseHandler) {
        // Uses path /user/userinfo.action.
        return HncatvAsyncHttpClient.get(context, HncatvAsyncHttpClient.userinfo,
                params, responseHandler);
    }

}
