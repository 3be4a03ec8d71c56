/*
 * Registers this device with the server and keeps the record the server returns. deviceReg()
 * collects the app version, a device key, phone identifiers, network addresses and Build
 * properties into one DeviceRegRequestInfo, serializes it into form parameters and sends it
 * through HncatvHttpRequest. The reply must carry a success or already-registered code, and its
 * info must hold a non-blank did. In that case the response handler attaches the sent request to
 * that info, writes it to internal storage and app-specific external storage, stores it on the
 * application object and sends DEVICEREG_10000101. Every other outcome sends a failure, network or
 * timeout message.
 */
package com.poly.hncatv.app.InterfaceService;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.poly.base.tools.PolyTools;
import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.DeviceRegRequestInfo;
import com.poly.hncatv.app.beans.DeviceRegResponseInfo;
import com.poly.hncatv.app.beans.DeviceRegResponseListItem;
import com.poly.hncatv.app.beans.HncatvRequest;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.inherites.HncatvBaseJsonHttpResponseHandler;
import com.poly.hncatv.app.lizg.PolyLogger;
import com.poly.hncatv.app.network.HncatvHttpRequest;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.steels.SteelDeviceInfo;
import com.poly.hncatv.app.steels.SteelObjectUtil;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.UUID;

public class DeviceRegService {

    private static final String TAG = DeviceRegService.class.getSimpleName();
    public static final int DEVICEREG_10000101 = 10000101;//设备注册成功
    /**
     * The single failure value, used both for rejected or unusable replies and for transport
     * errors other than socket and timeout errors.
     */
    public static final int DEVICEREG_40000102 = 40000102;//设备注册失败(消息参数错误| device register failed)

    private Context context;
    private Handler handler;

    public DeviceRegService(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }


    /**
     * The info is built once, and the same instance goes to both the parameters and the response
     * handler. Building it twice would give two different random UUIDs, so the saved record would
     * not match what the server received.
     */
    public RequestHandle deviceReg() {
        DeviceRegRequestInfo deviceRegRequestInfo = getDeviceRegRequestInfo();
        return HncatvHttpRequest.deviceReg(context, getRequestParams(deviceRegRequestInfo), new DeviceRegAsyncHttpResponseHandler(deviceRegRequestInfo));
    }


    /**
     * Only the version and para entries are sent, and no login token is included. The method takes
     * the info as an argument, so the parameters always describe the exact instance passed in.
     */
    public RequestParams getRequestParams(DeviceRegRequestInfo deviceRegRequestInfo) {
        RequestParams requestParams = new RequestParams();
        requestParams.put(context.getString(R.string.app_request_reqvsn), context.getString(R.string.mainactivity_reqvsn));
        requestParams.put(context.getString(R.string.app_request_para), new Gson().toJson(new HncatvRequest(deviceRegRequestInfo)));
        return requestParams;
    }

    /**
     * Every call creates a new info with a fresh random UUID, so two calls produce infos that
     * differ at least in uuid.
     */
    private DeviceRegRequestInfo getDeviceRegRequestInfo() {
        DeviceRegRequestInfo deviceRegRequestInfo = new DeviceRegRequestInfo();
        deviceRegRequestInfo.setAppvsn(SteelApplicationUtil.getAppVersionName(context));//设置客户端软件版本号
        deviceRegRequestInfo.setDkey(HncatvApplicationUtils.getDkey(context));//	设置设备生成的密钥
        deviceRegRequestInfo.setPid(SteelDeviceInfo.getDeviceId(context));//	设置PID(IMEI)
        deviceRegRequestInfo.setPsn(SteelDeviceInfo.getSubscriberId(context));//设置PSN(IMSI)
        deviceRegRequestInfo.setFinger(SteelDeviceInfo.getFingerprint());//	设置设备指纹
        deviceRegRequestInfo.setUuid(UUID.randomUUID().toString());//设置UUID
        deviceRegRequestInfo.setSerial(SteelDeviceInfo.getSerialNumber());//	设置SERIAL(设备串号)
        deviceRegRequestInfo.setWifimac(SteelDeviceInfo.getMacAddress(context));//设置WIFI_MAC
        deviceRegRequestInfo.setBluetooth(SteelDeviceInfo.getBluetoothAddress(context));//设置蓝牙地址
        deviceRegRequestInfo.setOstype(HncatvRequestParamUtils.getOstype(context));//操作系统类型
        deviceRegRequestInfo.setOsvsn(SteelDeviceInfo.getVersionRelease());//android系统版本号(1.6、2.2等)
        deviceRegRequestInfo.setAndroidid(SteelDeviceInfo.getAndroidID(context));//android设备编号
        deviceRegRequestInfo.setBoard(SteelDeviceInfo.getBoard());//主板类型
        deviceRegRequestInfo.setBootloader(SteelDeviceInfo.getBootloader());//BootLoader(设备)版本号
        deviceRegRequestInfo.setBrand(SteelDeviceInfo.getBrand());//操作系统定制商
        deviceRegRequestInfo.setDevice(SteelDeviceInfo.getDevice());//设备驱动名称
        deviceRegRequestInfo.setDisplay(SteelDeviceInfo.getDisplay());//操作系统显示的编号
        deviceRegRequestInfo.setHardware(SteelDeviceInfo.getHardware());//硬件的名字
        deviceRegRequestInfo.setHost(SteelDeviceInfo.getHost());
        deviceRegRequestInfo.setIdid(SteelDeviceInfo.getID());
        deviceRegRequestInfo.setFacturer(SteelDeviceInfo.getManufacturer());//设备制造商
        deviceRegRequestInfo.setModel(SteelDeviceInfo.getModel());//设备型号
        deviceRegRequestInfo.setProduct(SteelDeviceInfo.getProduct());//产品的名字(非常具体)
        deviceRegRequestInfo.setTags(SteelDeviceInfo.getTags());
        deviceRegRequestInfo.setType(SteelDeviceInfo.getType());
        deviceRegRequestInfo.setUser(SteelDeviceInfo.getUser());
        deviceRegRequestInfo.setCodename(SteelDeviceInfo.getCodeName());//当前的开发代号
        deviceRegRequestInfo.setSdkint(SteelDeviceInfo.getSdkInt());
        return deviceRegRequestInfo;
    }

    private class DeviceRegAsyncHttpResponseHandler extends HncatvBaseJsonHttpResponseHandler {
        /**
         * The request that produced this reply, kept so it can be stored together with the
         * server's response.
         */
        private DeviceRegRequestInfo deviceRegRequestInfo;

        public DeviceRegAsyncHttpResponseHandler(DeviceRegRequestInfo deviceRegRequestInfo) {
            super(new TypeToken<HncatvResponse<DeviceRegResponseListItem, DeviceRegResponseInfo>>() {
            }.getType());
            this.deviceRegRequestInfo = deviceRegRequestInfo;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
            super.onSuccess(statusCode, headers, rawJsonResponse, response);
            PolyLogger.logInfo(TAG, "onSuccess", rawJsonResponse);
            // A null result means the reply was not usable: an error or unknown code, missing
            // data, an exception, or a blank did.
            DeviceRegResponseInfo deviceRegResponseInfo = getDeviceRegResponseInfo(response);
            if (deviceRegResponseInfo != null) {
                // The request is attached before saving, so the persisted object holds both what
                // was sent and what came back.
                deviceRegResponseInfo.setRequestInfo(deviceRegRequestInfo);
                saveDeviceRegResponseInfo(deviceRegResponseInfo);
                Log.d(TAG, "onSuccess: 设备注册成功");
                handler.sendEmptyMessage(DEVICEREG_10000101);
                return;
            }

            Log.d(TAG, "onSuccess: 设备注册失败");
            handler.sendEmptyMessage(DEVICEREG_40000102);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
            super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            PolyLogger.logError(TAG, "onFailure", PolyTools.throwToString(throwable));
            try {
                if (throwable instanceof SocketException) {
                    Log.d(TAG, "onFailure: 无法连接到网络");
                    handler.sendEmptyMessage(HncatvConstant.NETWORK_DISABLED);
                    return;
                }

                // This branch is reached only when the throwable is not a SocketException. It
                // catches SocketTimeoutException, which is a subclass of InterruptedIOException.
                if (throwable instanceof InterruptedIOException) {
                    Log.d(TAG, "onFailure: 与服务器的连接超时");
                    handler.sendEmptyMessage(HncatvConstant.CONNECT_TIMEOUT);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // This handles a null throwable, any exception type not tested above, and anything
            // thrown while sending the earlier messages.
            Log.d(TAG, "onFailure: 设备注册失败");
            handler.sendEmptyMessage(DEVICEREG_40000102);
        }

        /**
         * Maps a reply to its info or to null. Codes 10000101 and 10000102 (already registered)
         * both yield the info, but only when its did is non-blank. Codes 40000101, 40000102 and
         * any other code give null. An exception, such as a null code or getData() returning null,
         * is caught and also gives null.
         */
        private DeviceRegResponseInfo getDeviceRegResponseInfo(Object response) {
            try {
                HncatvResponse<DeviceRegResponseListItem, DeviceRegResponseInfo> hncatvResponse = (HncatvResponse<DeviceRegResponseListItem, DeviceRegResponseInfo>) response;
                switch (hncatvResponse.getCode().trim()) {
                    case "10000101":
                        Log.d(TAG, "getDeviceRegResponseInfo: 设备注册成功");
                        DeviceRegResponseInfo deviceRegResponseInfo = hncatvResponse.getData().getInfo();
                        if (isDeviceRegResponseInfoOk(deviceRegResponseInfo)) {
                            return deviceRegResponseInfo;
                        }
                        // This is a break, not a return, so a success code whose did is blank
                        // still ends in null and a failure message.
                        break;
                    case "10000102":
                        Log.d(TAG, "getDeviceRegResponseInfo: 设备已经注册");
                        DeviceRegResponseInfo deviceRegResponseInfo1 = hncatvResponse.getData().getInfo();
                        if (isDeviceRegResponseInfoOk(deviceRegResponseInfo1)) {
                            return deviceRegResponseInfo1;
                        }
                        break;
                    case "40000101":
                        Log.d(TAG, "getDeviceRegResponseInfo: 消息参数错误");
                        break;
                    case "40000102":
                        Log.d(TAG, "getDeviceRegResponseInfo: 设备注册失败");
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * A did of "  " trims to length 0 and fails, while "abc" passes. A null info or null did
     * throws, is caught, and gives false.
     */
    private boolean isDeviceRegResponseInfoOk(DeviceRegResponseInfo deviceRegResponseInfo) {
        try {
            if (deviceRegResponseInfo.getDid().trim().length() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Writes the record to internal storage under the simple class name, then to an app-specific
     * external folder, and finally sets it on the application object.
     */
    private void saveDeviceRegResponseInfo(DeviceRegResponseInfo deviceRegResponseInfo) {
        //保存到应用内部存储
        SteelObjectUtil.saveObject(HncatvApplication.getApplication(), deviceRegResponseInfo, DeviceRegResponseInfo.class.getSimpleName());
        // mkdirs() also returns false when the folder already exists, so its printed result
        // decides nothing; the exists() check below makes the decision.
        File sdcardFile = new File(HncatvApplication.getApplication().getExternalFilesDir(null) + "/Hncatv");//设置创建文件夹的路径
        System.out.println(sdcardFile.mkdirs());//创建文件夹
        // The external copy, a file named "deviceregresponseinfo", is written only if the folder
        // exists. Otherwise it is skipped, while the internal copy and the application update
        // still happen.
        if (sdcardFile.exists()) {
            //同时保存到应用专属的外部存储
            SteelObjectUtil.saveObject(new File(sdcardFile, DeviceRegResponseInfo.class.getSimpleName().toLowerCase()).getPath(), deviceRegResponseInfo);
        }
        // This is set last, after both writes have been attempted.
        HncatvApplication.getApplication().setDeviceRegResponseInfo(deviceRegResponseInfo);
    }
}
