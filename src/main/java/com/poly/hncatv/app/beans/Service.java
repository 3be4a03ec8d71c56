/*
 * Lazily builds and shares a single list of entries for the services screen. getInstance creates
 * the one Service object on first use, and getData fills the list on its first call. Both use a
 * null check, then a lock on the Service class, then a second null check, so concurrent first
 * calls build one object and one list.
 */
package com.poly.hncatv.app.beans;

import com.poly.hncatv.app.R;
import com.poly.hncatv.app.enums.ServiceType;

import java.util.ArrayList;

/**
 * 服务列表
 */
public class Service {
    private static Service instance = null;
    private ArrayList<ServiceDetail> data;

    private Service() {
    }

    /**
     * Checking null again inside the lock stops two threads that both saw null from each creating
     * an instance.
     */
    public static Service getInstance() {
        if (instance == null) {
            synchronized (Service.class) {
                if (instance == null) {
                    instance = new Service();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the same ArrayList on every call, so any change a caller makes to it is seen by
     * every other caller.
     */
    public ArrayList<ServiceDetail> getData() {
        if (data == null) {
            synchronized (Service.class) {
                if (data == null) {
                    initArrayList();
                }
            }
        }
        return data;
    }

    /**
     * The order of the add calls is the order of the entries: a divider first, then ordered
     * products, payment records and smart-card balance, four in all.
     */
    private void initArrayList() {
        data = new ArrayList<>();

        //用来显示空白间隔的type
        ServiceDetail ServiceDetail1 = new ServiceDetail();
        // The divider entry sets only its type, so its icon and name stay at whatever
        // ServiceDetail defaults to.
        ServiceDetail1.setType(ServiceType.divider);
        data.add(ServiceDetail1);

        ServiceDetail ServiceDetail2 = new ServiceDetail();
        ServiceDetail2.setIcon(R.mipmap.ic_service_ordered_business);
        ServiceDetail2.setName("已订购业务");
        ServiceDetail2.setType(ServiceType.orderedProduct);
        data.add(ServiceDetail2);

        ServiceDetail ServiceDetail3 = new ServiceDetail();
        ServiceDetail3.setIcon(R.mipmap.ic_service_payment);
        ServiceDetail3.setName("交费记录");
        ServiceDetail3.setType(ServiceType.payingRecord);
        data.add(ServiceDetail3);

        ServiceDetail ServiceDetail4 = new ServiceDetail();
        ServiceDetail4.setIcon(R.mipmap.ic_service_ca_balance);
        ServiceDetail4.setName("智能卡余额");
        ServiceDetail4.setType(ServiceType.smartCardBalance);
        data.add(ServiceDetail4);
    }
}
