/*
 * Shows the Me tab as a list of rows and reacts to taps by row type. onViewCreated attaches a
 * MineListAdapter, which reads its rows from the Mine singleton on every call, to the ListView.
 * onItemClick switches on the tapped MineDetail's MineType and does one of four things: opens an
 * activity (some behind a login check), clears the image cache, shows an about dialog or starts an
 * upgrade check. The upgrade check sends the request built by getAppUpgradeRequestInfo to
 * MeFragmentService01. Confirming the dialog in appUpgrade hands the response info to
 * MeFragmentService02.
 */
package com.poly.hncatv.app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.activities.BindingCaActivity;
import com.poly.hncatv.app.activities.DefaultCaActivity;
import com.poly.hncatv.app.activities.FeedbackActivity;
import com.poly.hncatv.app.activities.LoginActivity;
import com.poly.hncatv.app.activities.ModifyPwdActivity;
import com.poly.hncatv.app.activities.ModifySmartCardPwdActivity;
import com.poly.hncatv.app.activities.UserInfoActivity;
import com.poly.hncatv.app.activities.UserMsgActivity;
import com.poly.hncatv.app.beans.AppUpgradeRequestInfo;
import com.poly.hncatv.app.beans.Mine;
import com.poly.hncatv.app.beans.MineDetail;
import com.poly.hncatv.app.business.MeFragmentService01;
import com.poly.hncatv.app.business.MeFragmentService02;
import com.poly.hncatv.app.enums.MineType;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.utils.DeviceRegResponseInfoUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvRequestParamUtils;
import com.poly.hncatv.app.utils.HncatvUserUtils;

/**
 * Me tab: the fixed rows of Mine. Rows that need a logged-in user open LoginActivity first.
 */
public class MeFragment extends BaseMeFragment implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.me_lv);
        listView.setOnItemClickListener(this);
        // The adapter keeps no state of its own, so a new instance per view creation is enough.
        listView.setAdapter(new MineListAdapter());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's getItem returns MineDetail, so the cast holds. Divider rows are disabled
        // by isEnabled, so the ListView never delivers a click for them.
        MineDetail mine = (MineDetail) parent.getItemAtPosition(position);
        switch (mine.getType()) {
            case userinfo:
                startActivityAfterLogin(UserInfoActivity.class);
                break;
            case message:
                // The message and feedback rows open directly, without the login check that
                // startActivityAfterLogin applies.
                startActivity(new Intent(getActivity(), UserMsgActivity.class));
                break;
            case bindingSmartcard:
                // The card list needs a bound card; without one the user binds one first.
                startActivityAfterLogin(HncatvUserUtils.getCacardListSize() == 0 ? BindingCaActivity.class : DefaultCaActivity.class);
                break;
            case changeCAPassword:
                startActivityAfterLogin(ModifySmartCardPwdActivity.class);
                break;
            case changePassword:
                startActivityAfterLogin(ModifyPwdActivity.class);
                break;
            case useFeedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case cacheClear:
                // Both the in-memory and the on-disk image caches are emptied.
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                HncatvApplicationUtils.showToastShort(this, "缓存已清除.");
                break;
            case updateCheck:
                // The service gets this fragment so it can call back into it with the result.
                new MeFragmentService01(this, getAppUpgradeRequestInfo()).appupgrade();
                break;
            case aboutUs:
                // The dialog title is the row's own name. The message is the application label
                // followed by a version line, which ends in an empty string when the version name
                // cannot be read.
                new AlertDialog.Builder(getActivity())
                        .setTitle(mine.getName())
                        .setMessage(getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager())
                                + "\n版本号：" + SteelApplicationUtil.getAppVersionName(getActivity()))
                        .setPositiveButton(android.R.string.ok, null)
                        .create().show();
                break;
            // Divider and any other types do nothing.
            default:
                break;
        }
    }

    /**
     * When the login check fails, only LoginActivity is started. Its intent carries no extra
     * naming cls.
     */
    private void startActivityAfterLogin(Class<?> cls) {
        if (HncatvUserUtils.isRealUserLoginRequestInfoOk()) {
            startActivity(new Intent(getActivity(), cls));
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    /**
     * appvsn is the same version name that the update row displays. The other fields come from the
     * device registration and application helpers.
     */
    private AppUpgradeRequestInfo getAppUpgradeRequestInfo() {
        AppUpgradeRequestInfo params = new AppUpgradeRequestInfo();
        params.setOstype(HncatvRequestParamUtils.getOstype(getActivity()));
        params.setDid(DeviceRegResponseInfoUtils.getDid());
        params.setAppvsn(SteelApplicationUtil.getAppVersionName(getActivity()));
        params.setDkey(HncatvApplicationUtils.getDkey(getActivity()));
        params.setDvalue(HncatvApplicationUtils.getDvalue(getActivity()));
        return params;
    }

    /**
     * MeFragmentService01 calls this for a compatible or forced upgrade; OK downloads and installs it.
     */
    public void appUpgrade() {
        // The message text and, in the OK handler, the response info come from the inherited
        // getMsg and getAppUpgradeResponseInfo.
        AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
        builer.setTitle("应用升级");
        builer.setMessage(getMsg());
        builer.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // MeFragment.this is needed because a bare this here would be the anonymous
                // listener.
                new MeFragmentService02(MeFragment.this, getAppUpgradeResponseInfo()).appupdate();
            }
        });
        // A null listener means Cancel only closes the dialog, and no download starts.
        builer.setNegativeButton(getString(android.R.string.cancel), null);
        AlertDialog dialog = builer.create();
        // A tap outside the dialog does not close it. setCancelable is left at its default, so the
        // back key still can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Count and items come straight from Mine.getInstance().getData() on every call, with no copy,
     * so the list always follows that data.
     */
    private class MineListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Mine.getInstance().getData().size();
        }

        @Override
        public MineDetail getItem(int position) {
            return Mine.getInstance().getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, which is enough because onItemClick looks rows up by
            // position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never reused, so a row's layout always matches its type.
            MineDetail item = getItem(position);
            // Divider rows get the group layout and no icon, name or labels.
            if (item.getType() == MineType.divider) {
                return getActivity().getLayoutInflater().inflate(R.layout.mine_listitem_group, parent, false);
            }
            View view = getActivity().getLayoutInflater().inflate(R.layout.mine_list_item, parent, false);
            ((ImageView) view.findViewById(R.id.imageView_ListItem_Icon_MineActivity)).setImageResource(item.getIcon());
            ((TextView) view.findViewById(R.id.textView_ListItem_Name_MineActivity)).setText(item.getName());
            // The update label is hidden on every row.
            view.findViewById(R.id.textView_ListItem_Update_MineActivity).setVisibility(View.GONE);

            // The update row shows the app's version and the cache row the size of the image cache.
            TextView textView_Version = (TextView) view.findViewById(R.id.textView_ListItem_Version_MineActivity);
            switch (item.getType()) {
                case updateCheck:
                    textView_Version.setText(SteelApplicationUtil.getAppVersionName(getActivity()));
                    break;
                case cacheClear:
                    // The disk cache directory's size is measured each time this row is drawn,
                    // which is what lets the refresh after clearing show the change.
                    textView_Version.setText(HncatvApplicationUtils.FormetFileSize(HncatvApplicationUtils
                            .getFileSize(ImageLoader.getInstance().getDiskCache().getDirectory())));
                    break;
                default:
                    textView_Version.setVisibility(View.GONE);
                    break;
            }

            // No separator line under the last row of each group.
            switch (item.getType()) {
                case changePassword:
                case aboutUs:
                    view.findViewById(R.id.textView_ListItem_Divider_MineActivity).setVisibility(View.INVISIBLE);
                    break;
                default:
                    view.findViewById(R.id.textView_ListItem_Divider_MineActivity).setVisibility(View.VISIBLE);
                    break;
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Divider rows cannot be clicked.
            return getItem(position).getType() != MineType.divider;
        }
    }
}
