/*
 * Shows a grid of group apps fetched over the network, with pull-to-refresh; tapping an app
 * launches it or offers to install it. onActivityCreated calls getGroupApp, which builds a request
 * and passes this fragment to AppsFragmentService01; the fragment exposes onGroupAppStart,
 * handleGroupAppSuccess and onGroupAppFinish as public hooks. The fetched list and the tapped item
 * are kept in BaseAppsFragment fields. The adapter reads that list on each call. The views must
 * exist before any hook runs, because every hook looks them up through getView().
 */
package com.poly.hncatv.app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.GroupAppRequestInfo;
import com.poly.hncatv.app.beans.GroupAppResponseInfo;
import com.poly.hncatv.app.beans.GroupAppResponseListItem;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.business.AppsFragmentService01;
import com.poly.hncatv.app.business.AppsFragmentService02;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.steels.SteelObjectUtil;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;
import com.poly.hncatv.app.views.MultiSwipeRefreshLayout;

import java.util.ArrayList;

/**
 * The fragment is its own refresh and item-click listener, so pull-to-refresh and taps both end up
 * in methods of this class.
 */
public class AppsFragment extends BaseAppsFragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private static final String TAG = AppsFragment.class.getSimpleName();

    /**
     * These keys must match between newInstance and onCreate, or the arguments come back null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private MultiSwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     * 
     * @param param1
     *            Parameter 1.
     * @param param2
     *            Parameter 2.
     * @return A new instance of fragment AppsFragment.
     */
    public static AppsFragment newInstance(String param1, String param2) {
        AppsFragment fragment = new AppsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AppsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the public constructor is used instead of newInstance, and both
        // fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apps, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first load shows only the progress container; onGroupAppFinish swaps it for the list
        // container when the first request ends.
        getView().findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.listContainer).setVisibility(View.GONE);

        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) getView().findViewById(R.id.listContainer);
        // Both views are registered because setEmptyView below makes the grid show exactly one of
        // them, depending on whether the adapter is empty.
        ArrayList<View> mSwipeableChildren = new ArrayList<View>();
        mSwipeableChildren.add(getView().findViewById(android.R.id.empty));
        mSwipeableChildren.add(getView().findViewById(android.R.id.list));
        mSwipeRefreshLayout.setSwipeableChildren(mSwipeableChildren);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        GridView listView = (GridView) getView().findViewById(android.R.id.list);
        listView.setEmptyView(getView().findViewById(android.R.id.empty));
        // The adapter keeps no data of its own, so a newly stored list appears only after
        // notifyDataSetChanged in onGroupAppFinish.
        listView.setAdapter(new GroupAppAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first request is sent here, after onViewCreated, so the views that the hooks look up
        // already exist.
        getGroupApp();
    }

    private void getGroupApp() {
        new AppsFragmentService01(this, getGroupAppRequestInfo()).groupapp();
    }

    /**
     * Every request asks for group "1", page "1" and size "100" as strings. No other page is
     * requested in this class.
     */
    private GroupAppRequestInfo getGroupAppRequestInfo() {
        GroupAppRequestInfo requestInfo = new GroupAppRequestInfo();
        requestInfo.setUserid(HncatvUserUtils.getUserid());
        requestInfo.setOstype(HncatvRequestParamUtils.getOstype(getActivity()));
        requestInfo.setGroupid("1");
        requestInfo.setPage("1");
        requestInfo.setSize("100");
        return requestInfo;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener avoids keeping the detached activity; onButtonPressed does nothing
        // until a new listener is set.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated to
     * the activity and potentially other fragments contained in that activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh repeats the initial request unchanged; the old list stays shown unless a
        // non-empty result replaces it.
        getGroupApp();
    }

    private class GroupAppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Before the first successful response the list is null, so the count is 0 and the
            // grid shows the empty view.
            return SteelObjectUtil
                    .nonNull(getGroupAppResponseList()) ? getGroupAppResponseList()
                    .size() : 0;
        }

        @Override
        public GroupAppResponseListItem getItem(int position) {
            // There is no bounds check; the grid asks only for positions below getCount.
            return getGroupAppResponseList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. A new row is inflated only when none is offered, and
            // parent is used only for layout parameters.
            if (convertView == null)
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.getview_newbook, parent, false);
            TextView tx = (TextView) convertView.findViewById(R.id.BookName);
            tx.setText(getItem(position).getAppname());
            ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.Cover);
            // The picture URL is trimmed before loading. This listener only logs, and the
            // placeholder for an empty URI or a failed load comes from getOptions.
            HncatvApplicationUtils.displayImage(SteelStringUtils
                    .trim(getItem(position).getPicture()), imageView,
                    getOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            Log.d(TAG, "onLoadingStarted: imageUri = "
                                    + imageUri);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                View view, FailReason failReason) {
                            Log.d(TAG, "onLoadingFailed: imageUri = " + imageUri);
                            Log.d(TAG, "onLoadingFailed: failReason = "
                                    + failReason);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            Log.d(TAG, "onLoadingComplete: imageUri = "
                                    + imageUri);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                View view) {
                            Log.d(TAG, "onLoadingCancelled: imageUri = "
                                    + imageUri);
                        }
                    });
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The tapped item is stored in the base class because showAppInstallDialog and its
        // download button read it later instead of taking a parameter.
        setGroupAppResponseListItem((GroupAppResponseListItem) parent
                .getItemAtPosition(position));
        // The appid serves as the Android package name for both the installed check and the launch
        // intent.
        String appid = SteelStringUtils.trim(getGroupAppResponseListItem().getAppid());
        if(SteelApplicationUtil.isAppInstalled(getActivity(), appid)){
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(appid);
            // getLaunchIntentForPackage returns null for a package without a launcher entry, and
            // in that case the tap does nothing.
            if (intent != null) {
                startActivity(intent);
            }
        }else{
            showAppInstallDialog();
        }
    }

    public void showAppInstallDialog() {
        // The message uses the item selected when the dialog opens. The download button reads the
        // field only when pressed. The negative button with a null listener just dismisses the
        // dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle("应用未安装")
                .setMessage(
                        "您的手机上未安装" + SteelStringUtils.trim(getGroupAppResponseListItem().getAppname())
                                + "，是否下载安装")
                .setNegativeButton("以后再说", null)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        // The install request gets the fragment and whichever item is selected at
                        // the moment of the press.
                        new AppsFragmentService02(AppsFragment.this, getGroupAppResponseListItem()).install();
                    }
                }).create().show();
    }

    /**
     * A null from getGroupAppResponse covers both a malformed response and an empty list. Either
     * way a toast is shown and the previously stored list is kept.
     */
    public void handleGroupAppSuccess(Object response) {
        HncatvResponse<GroupAppResponseListItem, GroupAppResponseInfo> groupAppResponse = getGroupAppResponse(response);
        if (groupAppResponse != null) {
            setGroupAppResponseList(groupAppResponse.getData().getList());
        } else {
            HncatvApplicationUtils.showToastShort(getActivity(), "获取应用列表为空.");
        }
    }

    /**
     * The first load and later refreshes both end here. If the list container is already visible,
     * only a running spinner is stopped. Otherwise the progress view is hidden and the list shown.
     * In both cases the grid is then redrawn from the stored list.
     */
    public void onGroupAppFinish() {
        if (getView().findViewById(R.id.listContainer).getVisibility() == View.VISIBLE) {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            getView().findViewById(R.id.progressContainer).setVisibility(View.GONE);
            getView().findViewById(R.id.listContainer).setVisibility(View.VISIBLE);
        }
        ((GroupAppAdapter) ((GridView) getView().findViewById(android.R.id.list))
                .getAdapter()).notifyDataSetChanged();
    }

    public void onGroupAppStart() {
        // On the first load the list container is hidden, so the progress view shows progress
        // instead of the spinner. A pull already has the spinner running, so it is not set again.
        if (getView().findViewById(R.id.listContainer).isShown() && !mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * A response that is not an HncatvResponse, or has null data or a null list, throws. The
     * exception is caught and printed, and null is returned. A list with 0 items also gives null,
     * so callers only ever get responses with at least one entry.
     */
    private HncatvResponse<GroupAppResponseListItem, GroupAppResponseInfo> getGroupAppResponse(
            Object response) {
        HncatvResponse<GroupAppResponseListItem, GroupAppResponseInfo> groupAppResponse = null;
        try {
            groupAppResponse = (HncatvResponse<GroupAppResponseListItem, GroupAppResponseInfo>) response;
            if (groupAppResponse.getData().getList().size() > 0) {
                return groupAppResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
