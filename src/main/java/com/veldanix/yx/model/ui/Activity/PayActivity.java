/*
 * Lists the pay channels passed in the launching intent as buttons. Choosing one stamps that
 * channel on the session's current order, asks SdkController to create the order, and closes the
 * screen.
 */
package com.veldanix.yx.model.ui.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.veldanix.yx.model.bean.OrderInfo;
import com.veldanix.yx.model.centre.SdkController;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The intent must carry a payChannel string list; an empty list gives an empty screen.
        for (final String channel : getIntent().getStringArrayListExtra("payChannel")) {
            Button button = new Button(this);
            button.setText(channel);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderInfo order = SdkController.getInstance().getSession().order;
                    order.setPay_channel(channel);
                    SdkController.getInstance().createOrder(order);
                    finish();
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
    }
}
