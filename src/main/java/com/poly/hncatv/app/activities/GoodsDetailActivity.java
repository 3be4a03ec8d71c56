/*
 * Shows the details of one goods item and lets the user order it. onCreate sets the image options,
 * reads the GoodsDetailRequestInfo extra and shows the progress view. It then hands that request
 * to GoodsDetailActivityService01. A response passed to handleGoodsDetailSuccess is stored as the
 * response info and fills the screen; anything it cannot use is routed to handlegoodsdetailFailed,
 * which shows the empty view. The order button builds an OrderGoodsRequestInfo from the stored
 * request and response info and passes it to GoodsDetailActivityService02.
 */
package com.poly.hncatv.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.GoodsDetailRequestInfo;
import com.poly.hncatv.app.beans.GoodsDetailResponseInfo;
import com.poly.hncatv.app.beans.GoodsDetailResponseListItem;
import com.poly.hncatv.app.beans.HncatvResponse;
import com.poly.hncatv.app.beans.OrderGoodsRequestInfo;
import com.poly.hncatv.app.business.GoodsDetailActivityService01;
import com.poly.hncatv.app.business.GoodsDetailActivityService02;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;
import com.poly.hncatv.app.utils.HncatvConstant;

public class GoodsDetailActivity extends BaseCommodityDetailActivity implements View.OnClickListener {
    private final static String TAG = GoodsDetailActivity.class.getSimpleName();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen only when the result carries request code ON_RETURN and RESULT_OK;
        // any other result leaves it open.
        if (requestCode == HncatvConstant.ON_RETURN && resultCode == RESULT_OK) {
            Log.d(TAG, "onActivityResult: ");
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_goods_detail);
        // initData must run before getGoodsdetail, because the request sent to the service is the
        // one initData reads from the intent.
        this.initData();
        this.initView();
        this.getGoodsdetail();
    }

    private void initData() {

        this.setOptions(new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_large_default)
                .showImageOnFail(R.mipmap.ic_large_default)
                .cacheOnDisk(true).cacheInMemory(true)
                .considerExifParams(true)
                .build());
        // The extra key is the simple class name, the same key GoodsListActivity uses when it
        // starts this screen.
        this.setGoodsDetailRequestInfo((GoodsDetailRequestInfo) this.getIntent().getSerializableExtra(GoodsDetailRequestInfo.class.getSimpleName()));
    }

    private void initView() {
        this.findViewById(R.id.common_head_back).setOnClickListener(this);
        // Starting state: progress showing and content hidden until one of the response handlers
        // swaps them.
        this.findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);
        this.findViewById(R.id.listContainer).setVisibility(View.GONE);
        this.findViewById(R.id.productdetal_ordering_btn).setOnClickListener(this);
    }

    private void getGoodsdetail() {
        new GoodsDetailActivityService01(this, this.getGoodsDetailRequestInfo()).goodsdetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_head_back:
                this.finish();
                break;
            case R.id.productdetal_ordering_btn:
                orderGoods();
                break;
        }
    }

    private void orderGoods() {
        new GoodsDetailActivityService02(this, this.getOrderGoodsRequestInfo()).ordergoods();
    }

    /**
     * Unlike orderGoods, this sends the given request unchanged, so any order id the caller set is
     * kept.
     */
    public void orderGoodsConfirmed(OrderGoodsRequestInfo requestInfo){
        new GoodsDetailActivityService02(this, requestInfo).ordergoods();
    }
    /**
     * Reads the goods id from the stored detail response, so it relies on handleGoodsDetailSuccess
     * having stored that response first.
     */
    private OrderGoodsRequestInfo getOrderGoodsRequestInfo() {
        OrderGoodsRequestInfo orderGoodsRequestInfo = new OrderGoodsRequestInfo();
        orderGoodsRequestInfo.setUserid(SteelStringUtils.trim(this.getGoodsDetailRequestInfo().getUserid()));
        orderGoodsRequestInfo.setGoodsid(SteelStringUtils.trim(this.getGoodsDetailResponseInfo().getGoodsid()));
        orderGoodsRequestInfo.setCacard(SteelStringUtils.trim(this.getGoodsDetailRequestInfo().getCacard()));
        orderGoodsRequestInfo.setOrderid("");

        return orderGoodsRequestInfo;
    }

    public void handleGoodsDetailSuccess(Object response) {
        //noinspection unchecked
        HncatvResponse<GoodsDetailResponseListItem, GoodsDetailResponseInfo> goodsdetailResponse = this.getResponse(response);
        // getResponse returns null when the cast fails or the info is not a
        // GoodsDetailResponseInfo, and that case shows the empty view instead.
        if (null != goodsdetailResponse) {
            this.setGoodsDetailResponseInfo(goodsdetailResponse.getData().getInfo());

            this.findViewById(R.id.progressContainer).setVisibility(View.GONE);
            this.findViewById(R.id.listContainer).setVisibility(View.VISIBLE);
            this.findViewById(android.R.id.list).setVisibility(View.VISIBLE);

            this.findViewById(android.R.id.empty).setVisibility(View.GONE);
            // The containers are switched before this block, so an exception while filling a field
            // leaves the content visible with the remaining fields unset.
            try {
                String picture = SteelStringUtils.trim(this.getGoodsDetailResponseInfo().getPicture());
                String bpicture = SteelStringUtils.trim(this.getGoodsDetailResponseInfo().getBpicture());
                // Prefers bpicture only when it is an http or https URL; an empty or relative
                // bpicture falls back to picture.
                String imageUrl = URLUtil.isNetworkUrl(bpicture) ? bpicture : picture;
                HncatvApplicationUtils.displayImage(imageUrl, (ImageView) this.findViewById(R.id.imageView_Logo), this.getOptions(), null);

                ((TextView) this.findViewById(R.id.textView_productName)).setText(SteelStringUtils.trim(this.getGoodsDetailResponseInfo().getName()));
                ((TextView) this.findViewById(R.id.textView_productDescription)).setText(SteelStringUtils.trim(this.getGoodsDetailResponseInfo().getDesc()));
                ((TextView) this.findViewById(R.id.textView_price)).setText(String.format(this.getString(R.string.text_goodslistactivity_skudesc), SteelStringUtils.trim(this.getGoodsDetailResponseInfo().getSkudesc())));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.handlegoodsdetailFailed();
        }
    }

    /**
     * Failure layout: progress and list hidden, with only the empty view visible inside the
     * content container.
     */
    public void handlegoodsdetailFailed() {
        this.findViewById(R.id.progressContainer).setVisibility(View.GONE);
        this.findViewById(R.id.listContainer).setVisibility(View.VISIBLE);
        this.findViewById(android.R.id.list).setVisibility(View.GONE);
        this.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
    }

    private HncatvResponse<GoodsDetailResponseListItem, GoodsDetailResponseInfo> getResponse(Object object) {
        try {
            //noinspection unchecked
            HncatvResponse<GoodsDetailResponseListItem, GoodsDetailResponseInfo> goodsdetailResponse = (HncatvResponse<GoodsDetailResponseListItem, GoodsDetailResponseInfo>) object;
            // instanceof is also false for a null info, so a response without info yields null. A
            // wrong object type or a null data throws inside the try and also yields null.
            if (goodsdetailResponse.getData().getInfo() instanceof GoodsDetailResponseInfo) {
                return goodsdetailResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * These lifecycle overrides only log, then defer to the superclass.
     */
    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart: ");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart: ");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop: ");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
    }
}
