/*
 * Shows one floating user-centre button over the game activity and opens the web user centre when
 * it is pressed. init must supply the activity before show or hide is called. The button field
 * doubles as the shown flag, so repeated show calls add nothing, and hide does nothing when the
 * button is not shown.
 */
package com.veldanix.yx.model.ui.circlefloat;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.veldanix.yx.model.centre.SdkController;
import com.veldanix.yx.model.config.AppConfig;
import com.veldanix.yx.model.ui.web.WebDialog;

public class FloatWindowManager {
    private static FloatWindowManager instance;
    private Activity activity;
    private Button button;

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (button != null) {
            return;
        }
        button = new Button(activity);
        button.setText("用户中心");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session token is appended to the URL at click time, so the page opens with
                // whichever login is current.
                new WebDialog(activity, AppConfig.getInstance().getBaseUrl() + "/usercenter?token="
                        + SdkController.getInstance().getSession().sessionId).show();
            }
        });
        // Added straight to the activity's window manager as a non-focusable translucent view, so
        // it floats without taking key input from the game.
        activity.getWindowManager().addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT));
    }

    public void hide() {
        if (button != null) {
            activity.getWindowManager().removeView(button);
            button = null;
        }
    }
}
