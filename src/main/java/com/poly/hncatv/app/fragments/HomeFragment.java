/*
 * Home tab that shows server-supplied images in a pull-to-refresh pager. When the activity is
 * created, it restores the last saved home response from disk, draws it at once, then asks
 * HomeFragmentService for fresh data. handleHomeInfoSuccess takes a fresh response: it saves the
 * response under the same file name, keeps it through setHomeinfoObject, evicts its image URLs
 * from the image cache and redraws. The adapter reads the kept response on every call, so a redraw
 * only needs notifyDataSetChanged.
 */
package com.poly.hncatv.app.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.beans.HomeInfoRequestInfo;
import com.poly.hncatv.app.beans.HomeInfoResponseInfo;
import com.poly.hncatv.app.beans.HomeInfoResponseListItem;
import com.poly.hncatv.app.business.HomeFragmentService;
import com.poly.hncatv.app.callbacks.HncatvImageLoadingListener;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.steels.SteelObjectUtil;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;

import java.util.ArrayList;

/**
 * Home tab: the home images in a ViewPager and the shortcuts of BaseHomeFragment. The home info is
 * cached on disk and fetched from the server on creation and on every pull-to-refresh.
 */
public class HomeFragment extends BaseHomeFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /** HomeFragmentService turns its spinner on and off. */
    public SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is assigned in onViewCreated, which runs before onActivityCreated starts the first
        // request, so the field is already set when the service uses it.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        ((ViewPager) view.findViewById(R.id.home_pager)).setAdapter(new HomeInfoPagerAdapter());

        // A fragment's layout cannot name these handlers in android:onClick (that looks them up on the
        // activity), so they are wired here.
        int[] shortcuts = {R.id.home_search, R.id.home_scan, R.id.home_znkye, R.id.home_ydgyw,
                R.id.home_jfjl, R.id.home_znkbd, R.id.home_xgdlmm, R.id.home_syfk};
        // Each id must exist in fragment_home; a missing one makes findViewById return null and
        // throws NullPointerException, aborting the rest of view setup.
        for (int id : shortcuts) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters. The cached response is restored and drawn before the network request,
        // so the pager is not blank while the request runs. The image options are set here, before
        // any page asks for them through getOptions.
        initData();
        refreshPage();
        new HomeFragmentService(this).homeinfo();
    }

    private void initData() {
        try {
            // Must match the name used in handleHomeInfoSuccess.
            Object object = SteelObjectUtil.openObject(getActivity(), HomeFragment.class.getSimpleName() + "-homeinfo");
            // The cast is unchecked. If reading or casting fails, the exception is only logged and
            // the kept response stays as it was; a null from openObject clears it.
            setHomeinfoObject((HncatvResponse<HomeInfoResponseListItem, HomeInfoResponseInfo>) object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pages are cached both in memory and on disk, and EXIF orientation is applied.
        setOptions(new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).considerExifParams(true).build());
    }

    /**
     * A fresh request object is built on each call, so the user id, app version and info version
     * are read at the moment the request is made.
     */
    public HomeInfoRequestInfo getHomeInfoRequestInfo() {
        HomeInfoRequestInfo homeInfoRequestInfo = new HomeInfoRequestInfo();
        homeInfoRequestInfo.setAppvsn(SteelApplicationUtil.getAppVersionName(getActivity()));
        homeInfoRequestInfo.setOstype(HncatvRequestParamUtils.getOstype(getActivity()));
        homeInfoRequestInfo.setUserid(HncatvUserUtils.getUserid());
        homeInfoRequestInfo.setInfovsn(getHomeinfoInfovsn());
        homeInfoRequestInfo.setAreaid("");
        homeInfoRequestInfo.setSubareaid("");
        homeInfoRequestInfo.setAreacode(HncatvUserUtils.getDefaultAreacode());
        homeInfoRequestInfo.setBosscode("");
        return homeInfoRequestInfo;
    }

    /**
     * Redraws the pages from the kept response. Without a view (getView() is null) nothing changes.
     */
    public void refreshPage() {
        try {
            ((ViewPager) getView().findViewById(R.id.home_pager)).getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves and keeps the response, evicts its images so changed pictures behind the same URLs load
     * again, then redraws. A response without images is saved as null and empties the pager.
     */
    public void handleHomeInfoSuccess(Object object) {
        try {
            // A reply with an empty list makes get(0) throw inside getHomeInfoResponse, which
            // catches it and returns null. That null is then saved and kept just like a real
            // response.
            HncatvResponse<HomeInfoResponseListItem, HomeInfoResponseInfo> hncatvResponse = getHomeInfoResponse(object);
            // The file name matches the one initData reads, so the next launch starts from this
            // response.
            SteelObjectUtil.saveObject(getActivity(), hncatvResponse, HomeFragment.class.getSimpleName() + "-homeinfo");
            setHomeinfoObject(hncatvResponse);

            for (HomeInfoResponseListItem item : getHomeInfoList()) {
                String urlString = SteelStringUtils.trim(item.getUrl());
                // Only http and https URLs are evicted; blank and relative values are skipped.
                if (URLUtil.isNetworkUrl(urlString)) {
                    HncatvApplicationUtils.removeFromCache(urlString);
                }
            }

            // Redrawing after eviction rebuilds every page, so each image is fetched again instead
            // of coming from the cache.
            refreshPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private HncatvResponse<HomeInfoResponseListItem, HomeInfoResponseInfo> getHomeInfoResponse(Object object) {
        try {
            HncatvResponse<HomeInfoResponseListItem, HomeInfoResponseInfo> hncatvResponse = (HncatvResponse<HomeInfoResponseListItem, HomeInfoResponseInfo>) object;
            // Generics are erased, so the cast above checks nothing about the list elements.
            // Testing the first element catches a list that parsed to another item type.
            if (hncatvResponse.getData().getList().get(0) instanceof HomeInfoResponseListItem) {
                return hncatvResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The kept images, empty when there are none. */
    private ArrayList<HomeInfoResponseListItem> getHomeInfoList() {
        try {
            // A null kept response or null data throws NullPointerException here. The exception is
            // caught and an empty list is returned, which gives the pager a count of 0.
            ArrayList<HomeInfoResponseListItem> list = getHomeinfoObject().getData().getList();
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<HomeInfoResponseListItem>();
    }

    @Override
    public void onRefresh() {
        // Every pull starts a new request, and nothing here cancels an earlier one that is still
        // running.
        new HomeFragmentService(this).homeinfo();
    }

    @Override
    public void onClick(View v) {
        // An id not listed in onViewCreated is ignored.
        switch (v.getId()) {
            case R.id.home_search:
                onSearchClick(v);
                break;
            case R.id.home_scan:
                onScanQRCodeClick(v);
                break;
            case R.id.home_znkye:
                onClick_znkye(v);
                break;
            case R.id.home_ydgyw:
                onClick_ydgyw(v);
                break;
            case R.id.home_jfjl:
                onClick_jfjl(v);
                break;
            case R.id.home_znkbd:
                onClick_znkbd(v);
                break;
            case R.id.home_xgdlmm:
                onClick_xgdlmm(v);
                break;
            case R.id.home_syfk:
                onClick_syfk(v);
                break;
        }
    }

    private class HomeInfoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count is read from the kept response on every call, so it follows the latest
            // setHomeinfoObject.
            return getHomeInfoList().size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without attaching to the container and then added explicitly,
            // because the pager expects the returned page to already be in the container.
            View page = getActivity().getLayoutInflater().inflate(R.layout.pager_view_home, container, false);
            // The listener shows the logo until the image has loaded.
            HncatvApplicationUtils.displayImage(getHomeInfoList().get(position).getUrl(),
                    (ImageView) page.findViewById(R.id.ImageView_image), getOptions(), new HncatvImageLoadingListener(page));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object that instantiateItem returns.
            return view == object;
        }

        /**
         * PagerAdapter's default of POSITION_UNCHANGED would keep the old pages after a refresh;
         * POSITION_NONE makes the pager destroy and recreate each one.
         */
        @Override
        public int getItemPosition(Object object) {
            // Every page is built again on notifyDataSetChanged, so new images replace the old ones.
            return POSITION_NONE;
        }
    }
}
