/*
 * Lets a user type a redeem code, verifies it through ScanVerifyRequest, then opens a screen
 * chosen by the outcome. A successful reply is JSON, and its promotionType picks the detail
 * screen. A server-side error opens the write-off screen with its description, while a network
 * problem only shows a toast. The scan button simply closes this screen.
 */
package com.belnevex.pro.hudongba.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.api.service.callback.GenericCallback;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.request2.ScanVerifyRequest;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.activity.mymarketing.LucyDrawWriteOffDetailActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.WriteOffActivity;
import com.belnevex.pro.hudongba.activity.mymarketing.WriteOffDetailActivity;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.IntentUtils;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemCodeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "RedeemCodeActivity";
    Bitmap bitmap = null;
    private EditText codeEdit;
    private TextView sureButton;
    private TextView scanButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_code);
        initViews();
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        initTitleBar("", "核销", "");
        codeEdit = findViewById(R.id.edit_code);
        sureButton = findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(this);
        scanButton = findViewById(R.id.scan_code);
        scanButton.setOnClickListener(this);
    }

    /**
     * 兑换码核销：失败时进入核销页显示原因，
     * 成功则进入核销详情页
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The sure button submits the typed code; the scan button finishes this activity
            // instead of opening a scanner here.
            case R.id.btn_sure: {
                redeemCode();
            }
            break;
            case R.id.scan_code: {
                finish();
            }
            break;
        }
    }

    private void redeemCode() {
        ScanVerifyRequest request = new ScanVerifyRequest();
        String code = codeEdit.getText().toString().trim();

        // Checked after trimming, so a code of only spaces is rejected before any request is made.
        if (code.length() == 0) {
            ToastUtils.showToast(RedeemCodeActivity.this, "兑换码不能为空");
            return;
        }

        request.send("2", code, new GenericCallback() {
            @Override
            public void onSuccess(Object o) {
                // The reply object is cast to String, so the request must deliver the raw JSON
                // text.
                handleResult((String) o);
            }

            @Override
            public void onComplete() {
                LogUtils.log(TAG, "onBeginConnect");
            }

            @Override
            public void onError(ResultErrorEntity errorEntity) {
                LogUtils.log(TAG, "onDataError" + CommonUtils.toJson(errorEntity));
                Bundle bundle = new Bundle();
                // The server's error description is handed to WriteOffActivity under the key msg.
                bundle.putString("msg", errorEntity.errorDescribe);
                IntentUtils.startActivityWithBundle(RedeemCodeActivity.this, WriteOffActivity.class, bundle);
            }

            @Override
            public void onMessage(String msg) {
                LogUtils.log(TAG, "onNetError" + msg);
                // Network failures stay on this screen, so the same code can be submitted again.
                ToastUtils.showToast(RedeemCodeActivity.this, "网络异常，请稍后再试");
            }

            public void handleResult(String json) {
                super.onSuccess(json);
                LogUtils.log(TAG, "onComplete" + json);
                Bundle bundle = new Bundle();
                // The whole reply string is forwarded under the key entity rather than the parsed
                // fields.
                bundle.putString("entity", json);
                try {
                    JSONObject object = new JSONObject(json);
                    // getString throws if promotionType is missing, and the catch below then skips
                    // navigation entirely.
                    String type = object.getString("promotionType");

                    // Compared as a string: "3" opens LucyDrawWriteOffDetailActivity, while "1" or
                    // any other value opens WriteOffDetailActivity.
                    if (type.equals("3")) {
                        // 进入抽奖核销明细
                        IntentUtils.startActivityWithBundle(RedeemCodeActivity.this, LucyDrawWriteOffDetailActivity.class, bundle);
                    } else {
                        IntentUtils.startActivityWithBundle(RedeemCodeActivity.this, WriteOffDetailActivity.class, bundle);
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; the user stays on this screen with no
                    // message.
                    e.printStackTrace();
                }

                // Cleared on every successful reply, even one that failed to parse, so the next
                // code starts from an empty field.
                codeEdit.setText("");

            }
        });
    }

}
