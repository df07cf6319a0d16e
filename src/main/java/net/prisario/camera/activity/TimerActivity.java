/*
 * Settings screen for the capture timer delay and the three-shot countdown switch. It opens only
 * when the camera and storage permissions are held and the app has been initialized through
 * PermissionActivity, and otherwise hands off to that activity. Saved values are loaded into the
 * radio group and the switch before their listeners are attached, so loading does not count as a
 * user change. setSwitchBtn keeps the switch enabled only while a non-zero delay is stored.
 */
package net.prisario.camera.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import analytics.app.session.SessionTracker;

import com.lb.library.ActivityMonitor;
import com.lb.library.ScreenUtil;
import com.lb.library.permission.PermissionManager;

import net.prisario.camera.common.utils.CameraSettings;

import photo.selfie.beauty.candy.camera.R;

public class TimerActivity extends AppCompatActivity {
    private SwitchCompat countDownTake3Btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The initialized flag is only set in PermissionActivity.startDelay, so opening this
        // screen directly, for example after the process restarts, goes back through the
        // permission and setup flow first.
        if (!PermissionManager.hasPermissions(this, PermissionActivity.PERMISSIONS) || !ActivityMonitor.getInstance().isInitialized()) {
            Intent intent = new Intent(this, PermissionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (null != getIntent()) {
                // Any data URI is passed on so the launch target is not lost during the detour.
                intent.setData(getIntent().getData());
            }
            startActivity(intent);
            finish();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    // On Lollipop and later, the translucent flag from KitKat is swapped for a
                    // transparent status bar colour, and the layout extends under the status bar.
                    // setActionBarHeight then makes up the space.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(0);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
            setContentView(R.layout.activity_timer);
            setActionBarHeight(findViewById(android.R.id.content));
            Toolbar toolbar = (Toolbar) findViewById(R.id.tb);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            RadioButton timer0 = (RadioButton) findViewById(R.id.timer_0);
            RadioButton timer2 = (RadioButton) findViewById(R.id.timer_2);
            RadioButton timer5 = (RadioButton) findViewById(R.id.timer_5);
            RadioButton timer10 = (RadioButton) findViewById(R.id.timer_10);
            // Only 0, 2, 5 and 10 have buttons, so any other stored value is shown as 0.
            switch (CameraSettings.getInstance().getTimerDelay()) {
                case 0:
                    timer0.setChecked(true);
                    break;
                case 2:
                    timer2.setChecked(true);
                    break;
                case 5:
                    timer5.setChecked(true);
                    break;
                case 10:
                    timer10.setChecked(true);
                    break;
                default:
                    timer0.setChecked(true);
                    break;
            }
            ((RadioGroup) findViewById(R.id.timer_group)).setOnCheckedChangeListener(new TimerGroupListener(this));

            countDownTake3Btn = (SwitchCompat) findViewById(R.id.count_down_take3);
            // Called before the switch listener is attached, so setting the saved state does not
            // write the value back.
            setSwitchBtn();
            countDownTake3Btn.setOnCheckedChangeListener(new CountDownListener(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionTracker.onResume(this);
    }

    public void setActionBarHeight(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The spacer view is given the status bar height so the toolbar sits below it. Without
            // the spacer view, nothing changes.
            View actionBar = view.findViewById(R.id.action_bar_margin_top);
            if (actionBar != null) {
                ViewGroup.LayoutParams params = actionBar.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                }
                params.height = ScreenUtil.getStatusBarHeight(this);
                actionBar.setLayoutParams(params);
            }
        }
    }

    public void setSwitchBtn() {
        countDownTake3Btn.setChecked(CameraSettings.getInstance().isCountDownTake3());
        int num = CameraSettings.getInstance().getTimerDelay();
        boolean b;
        // The switch is only usable with a delay set. For example, a delay of 5 gives full opacity
        // and enabled, while 0 or any unsupported value gives half opacity and disabled.
        if (2 == num || 5 == num || 10 == num) {
            b = true;
        } else {
            b = false;
        }
        countDownTake3Btn.setAlpha( b ? 1f : 0.5f );
        countDownTake3Btn.setEnabled( b );
    }
}
