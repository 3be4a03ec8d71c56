/*
 * Fetches boot information for MainActivity, registering the device first when it is not yet
 * registered. bootinfo checks the registration state and starts either BootInfoService or
 * DeviceRegService, each tagged with TAG and reporting to the same mHandler. When registration
 * succeeds, the handler copies the new did into the shared request info and only then starts the
 * boot-info call, so on that path registration always comes first. Both boot-info success codes
 * end in activity.handleBootInfoSuccess. Each handled failure code ends in
 * activity.handleBootInfoFailed, with a toast added for network and timeout failures.
 */
package com.poly.hncatv.app.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.poly.hncatv.app.InterfaceService.BootInfoService;
import com.poly.hncatv.app.InterfaceService.DeviceRegService;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.MainActivity;
import com.poly.hncatv.app.beans.BootInfoRequestInfo;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;

/**
 * 开机信息接口业务处理。
 */
public class MainActivityService03 {

    private static final String TAG = MainActivityService03.class.getSimpleName();

    private MainActivity activity;
    /**
     * Shared by both paths: the registration branch writes the did into it before reusing it for
     * the boot-info request.
     */
    private BootInfoRequestInfo info;

    public MainActivityService03(MainActivity activity, BootInfoRequestInfo info) {
        this.activity = activity;
        this.info = info;
    }

    public void bootinfo() {
        // Registration status is read at call time, so an already registered device skips
        // DeviceRegService entirely.
        if (DeviceRegResponseInfoUtils.isDeviceRegistered()) {
            new BootInfoService(activity, info, mHandler).bootinfo().setTag(TAG);
        } else {
            new DeviceRegService(activity, mHandler).deviceReg().setTag(TAG);
        }
    }

    /**
     * Runs on the main thread. Unknown codes fall to default and are ignored, and any exception in
     * a branch is printed and swallowed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    // Passing mHandler again to the new BootInfoService means the boot-info
                    // outcome returns to this same switch.
                    case DeviceRegService.DEVICEREG_10000101://设备注册成功
                        Log.d(TAG, "handleMessage: DeviceRegService.DEVICEREG_10000101://设备注册成功");
                        //设备注册成功后，将获取到的did回填到BootInfoRequestInfo中
                        info.setDid(DeviceRegResponseInfoUtils.getDid());
                        //再继续执行获取开机信息接口
                        new BootInfoService(activity, info, mHandler).bootinfo().setTag(TAG);
                        break;
                    case DeviceRegService.DEVICEREG_40000102://设备注册失败
                        Log.d(TAG, "handleMessage: DeviceRegService.DEVICEREG_40000102://设备注册失败");
                        activity.handleBootInfoFailed();//回退到等待状态
                        break;
                    // Network and timeout failures revert the activity and then show a
                    // string-resource message. The registration and boot-info failure codes revert
                    // without a toast.
                    case HncatvConstant.NETWORK_DISABLED://无法连接到网络
                        Log.d(TAG, "handleMessage: HncatvConstant.NETWORK_DISABLED://无法连接到网络");
                        activity.handleBootInfoFailed();//回退到等待状态
                        HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_network_disabled));
                        break;
                    case HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时
                        Log.d(TAG, "handleMessage: HncatvConstant.CONNECT_TIMEOUT://与服务器的连接超时");
                        activity.handleBootInfoFailed();//回退到等待状态
                        HncatvApplicationUtils.showToastShort(activity, activity.getString(R.string.app_msg_connect_timeout));
                        break;
                    case BootInfoService.BOOTINFO_10000301://获取开机信息成功
                        Log.d(TAG, "handleMessage: BootInfoService.BOOTINFO_10000301://获取开机信息成功");
                        // msg.obj is forwarded uncast, and both success codes, with or without
                        // synced info, take the same path.
                        activity.handleBootInfoSuccess(msg.obj);
                        break;
                    case BootInfoService.BOOTINFO_10000302://获取开机信息成功（无信息同步）
                        Log.d(TAG, "handleMessage: BootInfoService.BOOTINFO_10000302://获取开机信息成功（无信息同步）");
                        activity.handleBootInfoSuccess(msg.obj);
                        break;
                    case BootInfoService.BOOTINFO_40000303://获取开机信息失败
                        Log.d(TAG, "handleMessage: BootInfoService.BOOTINFO_40000303://获取开机信息失败");
                        activity.handleBootInfoFailed();//回退到等待状态
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
