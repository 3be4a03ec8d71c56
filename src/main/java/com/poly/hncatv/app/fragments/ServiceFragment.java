/*
 * Shows a list of service entries taken from Service.getInstance(), with an optional banner image
 * above it. Tapping the payment, order or smart-card-balance entry opens that screen, or the login
 * screen when the user check fails. On activity creation it restores the last banner response
 * saved under a class-named key and draws it. On the first start, after a 100 ms delay, and on
 * each swipe-to-refresh, it asks ServiceFragmentService for fresh banner info, built by
 * getBannerInfoRequestInfo. The service reports back through onBannerInfoStart,
 * handleBannerInfoSuccess and handleBannerInfoFinished, which drive the refresh spinner, persist
 * and store the response, and redraw the banner.
 */
package com.poly.hncatv.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.CaBalanceActivity;
import com.poly.hncatv.app.activities.LoginActivity;
import com.poly.hncatv.app.activities.OrderListActivity;
import com.poly.hncatv.app.activities.PaymentListActivity;
import com.poly.hncatv.app.beans.BannerInfoRequestInfo;
import com.poly.hncatv.app.beans.BannerInfoResponseInfo;
import com.poly.hncatv.app.beans.BannerInfoResponseListItem;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.beans.Service;
import com.poly.hncatv.app.beans.ServiceDetail;
import com.poly.hncatv.app.business.ServiceFragmentService;
import com.poly.hncatv.app.enums.ServiceType;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.steels.SteelObjectUtil;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;

import java.util.ArrayList;

public class ServiceFragment extends BaseServiceFragment implements AdapterView.OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Set in onViewCreated; the banner callbacks dereference it, so they must not run before the
     * view exists.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    public ServiceFragment() {
    }

    /**
     * Arguments go into the fragment's Bundle rather than fields so the framework can restore them
     * when it recreates the fragment.
     */
    public static ServiceFragment newInstance(String param1, String param2) {
        ServiceFragment fragment = new ServiceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_service, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner container starts hidden; refreshPage shows it only when a banner is present.
        view.findViewById(R.id.advertising_commodity).setVisibility(View.GONE);
        // The close button hides the banner only until the next refreshPage, which runs again
        // after each successful banner fetch.
        view.findViewById(R.id.hide_advertisement).setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        ListView listView = (ListView) view.findViewById(R.id.service_lv);
        listView.setOnItemClickListener(this);
        // The adapter loads its rows lazily on the first getCount or getItem call.
        listView.setAdapter(new ServiceListAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initData must run first, because refreshPage needs both the restored banner response and
        // the image options it sets.
        initData();
        refreshPage();
    }

    private void initData() {
        try {
            // Must match the key used in handleBannerInfoSuccess, or the cached banner would never
            // be found; a missing or mistyped object throws, is caught and leaves the banner state
            // unchanged.
            String keyString = ServiceFragment.class.getSimpleName() + "-bannerinfo";
            Object object = SteelObjectUtil.openObject(getActivity(), keyString);
            setBannerinfoObject((HncatvResponse) object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Images are cached in memory and on disk, and EXIF orientation is applied when decoding.
        setOptions(new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).considerExifParams(true).build());
    }


    public void refreshPage() {
        try {
            // If the fragment has no view yet (getView() is null), the NullPointerException is
            // caught and printed and nothing is drawn.
            if (getBanner() != null) {
                View view = getView().findViewById(R.id.advertising_commodity);
                view.setVisibility(View.VISIBLE);

                ImageView imageView = (ImageView) view.findViewById(R.id.ImageView_image);

                // The banner URL is trimmed before loading, so stray whitespace from the server
                // does not break the request.
                ImageLoader.getInstance().displayImage(SteelStringUtils.trim(getBanner().getUrl()), imageView, getOptions(), null);
            } else {
                getView().findViewById(R.id.advertising_commodity).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The flag kept in the base class makes the automatic fetch happen once, not on every
        // return to the foreground.
        if (isOnStartCalled() == false) {
            setOnStartCalled(true);

            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    ServiceFragment.this.getBannerinfo();
                }
            };
            // The Handler is bound to the thread running onStart, so the fetch starts on that
            // thread about 100 ms later.
            handler.postDelayed(runnable, 100);
        }
    }

    private void getBannerinfo() {
        new ServiceFragmentService(ServiceFragment.this).bannerinfo();
    }

    /**
     * Fixed values go into the request: page "2", empty area, sub-area and boss codes, and the
     * user's default area code. The info version comes from the stored banner info, so the server
     * can tell what the client already holds.
     */
    public BannerInfoRequestInfo getBannerInfoRequestInfo() {
        BannerInfoRequestInfo bannerInfoRequestInfo = new BannerInfoRequestInfo();
        bannerInfoRequestInfo.setAppvsn(SteelApplicationUtil.getAppVersionName(getActivity()));
        bannerInfoRequestInfo.setOstype(HncatvRequestParamUtils.getOstype(getActivity()));
        bannerInfoRequestInfo.setUserid(HncatvUserUtils.getUserid());
        bannerInfoRequestInfo.setInfovsn(getBannerinfoInfovsn());
        bannerInfoRequestInfo.setPage("2");
        bannerInfoRequestInfo.setAreaid("");
        bannerInfoRequestInfo.setSubareaid("");
        bannerInfoRequestInfo.setAreacode(HncatvUserUtils.getDefaultAreacode());
        bannerInfoRequestInfo.setBosscode("");
        return bannerInfoRequestInfo;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Divider rows never arrive here because the adapter's isEnabled returns false for them; types
     * without a case, such as smartCardRecharge, do nothing on tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ServiceDetail service = (ServiceDetail) parent.getItemAtPosition(position);
        switch (service.getType()) {
            case divider:
                break;
            case payingRecord:
                // Each protected entry opens its own screen only when isRealUserLoginRequestInfoOk
                // passes; otherwise it sends the user to LoginActivity.
                if (HncatvUserUtils.isRealUserLoginRequestInfoOk()) {
                    startActivity(new Intent(getActivity(), PaymentListActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case orderedProduct:
                if (HncatvUserUtils.isRealUserLoginRequestInfoOk()) {
                    startActivity(new Intent(getActivity(), OrderListActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case smartCardBalance:
                if (HncatvUserUtils.isRealUserLoginRequestInfoOk()) {
                    startActivity(new Intent(getActivity(), CaBalanceActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Builds each row from the shared ServiceDetail list. Every getView call inflates a new view,
     * so no state carries over between rows.
     */
    class ServiceListAdapter extends BaseAdapter {

        private ArrayList<ServiceDetail> serviceList;

        @Override
        public int getCount() {
            return getServices().size();
        }

        @Override
        public ServiceDetail getItem(int position) {
            return getServices().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Dividers use a group-header layout; every other type uses the item layout, and a
            // ViewHolder stored under the R.id.ViewHolder tag key is read back further down.
            switch (getItem(position).getType()) {
                case divider:
                    view = getActivity().getLayoutInflater().inflate(R.layout.mine_listitem_group, parent, false);
                    break;
                default:
                    view = getActivity().getLayoutInflater().inflate(R.layout.mine_list_item, parent, false);

                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.imageView_Icon = (ImageView) view.findViewById(R.id.imageView_ListItem_Icon_MineActivity);
                    viewHolder.textView_Name = (TextView) view.findViewById(R.id.textView_ListItem_Name_MineActivity);
                    viewHolder.textView_Version = (TextView) view.findViewById(R.id.textView_ListItem_Version_MineActivity);
                    viewHolder.textView_Update = (TextView) view.findViewById(R.id.textView_ListItem_Update_MineActivity);
                    view.setTag(R.id.ViewHolder, viewHolder);
                    break;
            }

            // The item separator is hidden under the smart-card recharge and balance rows and
            // shown under all other item rows.
            switch (getItem(position).getType()) {
                case divider:
                    break;
                case smartCardRecharge:
                    view.findViewById(R.id.textView_ListItem_Divider_MineActivity).setVisibility(View.INVISIBLE);
                    break;
                case smartCardBalance:
                    view.findViewById(R.id.textView_ListItem_Divider_MineActivity).setVisibility(View.INVISIBLE);
                    break;
                default:
                    view.findViewById(R.id.textView_ListItem_Divider_MineActivity).setVisibility(View.VISIBLE);
                    break;
            }

            // Divider rows have no ViewHolder, so the icon and name step is skipped for them.
            if (getItem(position).getType() == ServiceType.divider) {
            } else {
                ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.ViewHolder);
                viewHolder.imageView_Icon.setImageResource(getItem(position).getIcon());
                viewHolder.textView_Name.setText(getItem(position).getName());

                // Every item type currently hides the version and update labels.
                switch (getItem(position).getType()) {
                    default:
                        viewHolder.textView_Version.setVisibility(View.GONE);
                        viewHolder.textView_Update.setVisibility(View.GONE);
                }
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false makes divider rows unclickable and unfocusable in the ListView.
            if (getItem(position).getType() == ServiceType.divider) {
                return false;
            }
            return true;
        }

        public ArrayList<ServiceDetail> getServices() {
            // The list is fetched once and then reused for every later count, item and view
            // lookup.
            if (serviceList == null) {
                serviceList = Service.getInstance().getData();
            }
            return serviceList;
        }

    }

    private static class ViewHolder {
        public ImageView imageView_Icon;
        public TextView textView_Name;
        public TextView textView_Version;
        public TextView textView_Update;
    }

    @Override
    public void onClick(View v) {
        // Only the banner close button is handled here.
        switch (v.getId()) {
            case R.id.hide_advertisement:
                getView().findViewById(R.id.advertising_commodity).setVisibility(View.GONE);
                break;
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onRefresh() {
        // Re-requests banner info; the spinner shown by the swipe is turned off in
        // handleBannerInfoFinished.
        getBannerinfo();
    }

    /**
     * Parses and checks the response, persists it under the same key initData reads, and stores it
     * as the current banner data. It then evicts the cached image for item 1's URL so a changed
     * image is downloaded again, and redraws. The inner try keeps a failure in the eviction step
     * from skipping refreshPage.
     */
    public void handleBannerInfoSuccess(Object object) {
        try {
            HncatvResponse<BannerInfoResponseListItem, BannerInfoResponseInfo> hncatvResponse = getBannerInfoResponse(object);
            String keyString = ServiceFragment.class.getSimpleName() + "-bannerinfo";
            SteelObjectUtil.saveObject(getActivity(), hncatvResponse, keyString);
            setBannerinfoObject(hncatvResponse);

            try {
                String urlString = SteelStringUtils.trim(hncatvResponse.getData().getList().get(1).getUrl().trim());
                // Only http or https URLs are evicted from the cache; other strings are left
                // alone.
                if (URLUtil.isNetworkUrl(urlString)) {
                    HncatvApplicationUtils.removeFromCache(urlString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            refreshPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The unchecked cast only succeeds in practice when the list's element at index 1 is a
     * BannerInfoResponseListItem. For example, a list with one item throws
     * IndexOutOfBoundsException, which is caught here, and the method returns null. Null data, a
     * wrong type or a failed cast also lead to null.
     */
    private HncatvResponse<BannerInfoResponseListItem, BannerInfoResponseInfo> getBannerInfoResponse(Object object) {
        try {
            HncatvResponse<BannerInfoResponseListItem, BannerInfoResponseInfo> hncatvResponse = (HncatvResponse<BannerInfoResponseListItem, BannerInfoResponseInfo>) object;
            if (hncatvResponse.getData().getList().get(1) instanceof BannerInfoResponseListItem) {
                return hncatvResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The swipe gesture already shows the spinner, so it is only switched on when the fetch was
     * started another way, such as the delayed fetch from onStart.
     */
    public void onBannerInfoStart() {
        if (swipeRefreshLayout.isRefreshing() == false) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    public void handleBannerInfoFinished() {
        swipeRefreshLayout.setRefreshing(false);
    }
}
