/*
 * Builds and shares the fixed list of entries for the mine menu. A lazily created singleton holds
 * that list; getData builds it on the first call and returns the same list afterwards. Each entry
 * is a MineDetail tagged with a MineType, and getData returns the entries in the order
 * initArrayList adds them.
 */
package com.poly.hncatv.app.beans;

import com.poly.hncatv.app.R;
import com.poly.hncatv.app.enums.MineType;

import java.util.ArrayList;

public class Mine {
    /**
     * Created on the first getInstance call and null until then.
     */
    private static Mine instance = null;
    /**
     * Built once by initArrayList and shared by every caller, so any change made through the
     * returned list is seen by all later readers.
     */
    private ArrayList<MineDetail> data;

    private Mine() {
    }

    public static Mine getInstance() {
        // The outer null check skips the lock once the instance exists. The inner check, made
        // while holding the lock, stops two threads that both saw null from creating two
        // instances.
        if (instance == null) {
            synchronized (Mine.class) {
                if (instance == null) {
                    instance = new Mine();
                }
            }
        }

        return instance;
    }

    public ArrayList<MineDetail> getData() {
        // Uses the same two-step check as getInstance on the class lock, so a caller that waited
        // on the lock finds data already built and skips rebuilding.
        if (data == null) {
            synchronized (Mine.class) {
                if (data == null) {
                    initArrayList();
                }
            }
        }

        return data;
    }

    private void initArrayList() {
        data = new ArrayList<>();

        // Divider entries get only a type; their icon and name are never set here.
        MineDetail divider = new MineDetail();
        divider.setType(MineType.divider);
        data.add(divider);

        MineDetail userInfo = new MineDetail();
        userInfo.setIcon(R.mipmap.user_info);
        userInfo.setName("用户信息");
        userInfo.setType(MineType.userinfo);
        data.add(userInfo);

        MineDetail Message = new MineDetail();
        Message.setIcon(R.mipmap.ic_mine_message);
        Message.setName("消息");
        Message.setType(MineType.message);
        data.add(Message);

        MineDetail BindingSmartcard = new MineDetail();
        BindingSmartcard.setIcon(R.mipmap.ic_mine_bindca);
        BindingSmartcard.setName("智能卡绑定");
        BindingSmartcard.setType(MineType.bindingSmartcard);
        data.add(BindingSmartcard);

        MineDetail ChangeCAPassword = new MineDetail();
        ChangeCAPassword.setIcon(R.mipmap.change_ca_pwd);
        ChangeCAPassword.setName("修改服务密码");
        ChangeCAPassword.setType(MineType.changeCAPassword);
        data.add(ChangeCAPassword);

        MineDetail ChangePassword = new MineDetail();
        ChangePassword.setIcon(R.mipmap.ic_mine_ps);
        ChangePassword.setName("修改登录密码");
        ChangePassword.setType(MineType.changePassword);
        data.add(ChangePassword);


        // The second divider separates the five named entries above it from the four below. The
        // finished list holds 11 entries, two of them dividers.
        MineDetail divider2 = new MineDetail();
        divider2.setType(MineType.divider);
        data.add(divider2);


        MineDetail UseFeedback = new MineDetail();
        UseFeedback.setIcon(R.mipmap.ic_mine_feedback);
        UseFeedback.setName("使用反馈");
        UseFeedback.setType(MineType.useFeedback);
        data.add(UseFeedback);

        MineDetail CacheClear = new MineDetail();
        CacheClear.setIcon(R.mipmap.ic_mine_clean);
        CacheClear.setName("清除缓存");
        CacheClear.setType(MineType.cacheClear);
        data.add(CacheClear);

        MineDetail UpdateCheck = new MineDetail();
        UpdateCheck.setIcon(R.mipmap.ic_mine_update);
        UpdateCheck.setName("检查更新");
        UpdateCheck.setType(MineType.updateCheck);
        data.add(UpdateCheck);

        MineDetail AboutUs = new MineDetail();
        AboutUs.setIcon(R.mipmap.ic_mine_about);
        AboutUs.setName("关于我们");
        AboutUs.setType(MineType.aboutUs);
        data.add(AboutUs);

    }
}
