/*
 * Shows the outcome of an order opened from OrderGoodsActivity. The "action" extra maps to a fixed
 * message, then the "code" extra is used as a fallback, then a default failure text. Leaving this
 * screen always returns RESULT_OK, which makes the caller close as well.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.poly.hncatv.app.R;
import com.poly.hncatv.app.steels.SteelStringUtils;

public class OrderGoodsResultActivity extends Activity implements View.OnClickListener{
    private static final String TAG = OrderGoodsResultActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_goods_result);
        this.findViewById(R.id.common_head_back).setOnClickListener(this);
        init();
    }

    private void init(){
        String message = null;
        try {
            // A null action makes the switch throw, and the catch leaves message null. An action
            // that is not one of the three cases also leaves it null.
            switch (getIntent().getStringExtra("action")) {
                case "success": {
                    message = "商品订购成功";
                    break;
                }
                case "failure": {
                    message = "商品订购失败";
                    break;
                }
                case "cancel": {
                    message = "商品订购取消";
                    break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // A message that is empty after trimming counts as missing, so the code extra is tried
        // next.
        if(TextUtils.isEmpty(SteelStringUtils.trim(message))){
            message = getIntent().getStringExtra("code");
        }
        if(TextUtils.isEmpty(SteelStringUtils.trim(message))){
            message = "商品订购失败！";
        }
        ((TextView) findViewById(R.id.textView)).setText(SteelStringUtils.trim(message));
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.common_head_back){
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before super finishes the activity, so the caller's onActivityResult
        // gets it with the ON_RETURN request code.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
