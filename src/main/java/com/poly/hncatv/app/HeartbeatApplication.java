/*
 * Sends a periodic heartbeat to the server. onCreate schedules a first check after the default
 * interval. Each check either waits out the rest of the interval or sends a heartbeat request
 * carrying the device id. The response handler's onFinish runs after both success and failure; it
 * stores the current time in preferences and schedules the next check. The loop therefore sustains
 * itself through that stored timestamp.
 */
package com.poly.hncatv.app;

import android.os.Handler;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.poly.hncatv.app.beans.HeartbeatRequestInfo;
import com.poly.hncatv.app.network.HncatvAsyncHttpClient;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;

import cz.msebera.android.httpclient.Header;

abstract class HeartbeatApplication extends ActivityLifecycleCallbacksApplication {
    private static final String TAG = HeartbeatApplication.class.getSimpleName();
    /**
     * 295000 ms, that is 4 min 55 s, is the minimum gap between two heartbeats.
     */
    private int defaultDelayMillis = 1000 * 295;

    @Override
    public void onCreate() {
        super.onCreate();
        postDelayedHeartBeat(defaultDelayMillis);
    }

    /**
     * 在一段时间后执行心跳请求
     *
     * @param delayMillis 延时毫秒数
     * @return 执行结果
     */
    private boolean postDelayedHeartBeat(long delayMillis) {
        // Each call binds a new Handler to the calling thread's looper. The result tells whether
        // the task was queued.
        return new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                long last = HncatvApplicationUtils.getLongPreference(
                        getApplicationContext(),
                        getString(R.string.app_preferencesfile_hncatv),
                        HncatvConstant.HEART_BEAT);
                // A stored time later than now, as after the clock is set back, is clamped to now
                // and saved. Without this the negative gap would make the wait below longer than
                // the interval.
                if (last > now) {
                    last = now;
                    HncatvApplicationUtils.putLongPreference(getApplicationContext(),
                            getString(R.string.app_preferencesfile_hncatv),
                            HncatvConstant.HEART_BEAT, last);
                }
                long value = now - last;
                // Example: if the last heartbeat was 100000 ms ago, value is 100000 and the next
                // check is posted after 195000 ms. At 295000 ms or more the request goes out.
                if (value < defaultDelayMillis) {
                    // 距上次心跳不足间隔时，等待剩余时间
                    postDelayedHeartBeat(defaultDelayMillis - value);
                } else {
                    //更新用户心跳
                    HncatvAsyncHttpClient.get(HncatvAsyncHttpClient.heartbeat,
                            HncatvApplicationUtils.getRequestParams(getBaseContext(),
                                    getHeartbeatRequestParams()),
                            new HeartbeatAsyncHttpResponseHandler());
                }
            }
        }, delayMillis);
    }

    /**
     * 获取心跳请求信息
     *
     * @return 心跳请求信息
     */
    private HeartbeatRequestInfo getHeartbeatRequestParams() {
        HeartbeatRequestInfo requestInfo = new HeartbeatRequestInfo();
        requestInfo.setUserid(DeviceRegResponseInfoUtils.getDid());
        return requestInfo;
    }

    /**
     * 处理心跳连接请求
     */
    private class HeartbeatAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.d(TAG, "onSuccess: 心跳成功");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.d(TAG, "onSuccess: 心跳失败");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            HncatvApplicationUtils.putLongPreference(getApplicationContext(),
                    getString(R.string.app_preferencesfile_hncatv), HncatvConstant.HEART_BEAT,
                    System.currentTimeMillis());
            postDelayedHeartBeat(defaultDelayMillis);
        }
    }
}
