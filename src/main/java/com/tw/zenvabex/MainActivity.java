/*
 * A fan control screen. Every two seconds it rereads the mode and manual switch files, shows the
 * CPU temperature, updates the fan icon and the drawable levels, and sends the same TWUtil fan
 * commands as FAN_Service, which it also starts. Taps on the mode, switch and temperature views
 * write new settings to files or SharedPreferences and refresh the screen at once. onResume swaps
 * in a logo from external storage when one decodes.
 */
package com.tw.zenvabex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.tw.john.TWUtil;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class MainActivity extends Activity {

    private ImageView iv_fan;
    private TextView tv_auto;
    private TextView tv_manual;
    private TWUtil mTW;

    /**
     * The handler is created on the main thread, so getFan runs there and may touch views. Each
     * message re-posts itself two seconds later.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getFan();
            removeMessages(0);
            sendEmptyMessageDelayed(0, 2000);
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );

        iv_fan = findViewById( R.id.iv_fan );
        tv_auto = findViewById( R.id.tv_auto );
        tv_manual = findViewById( R.id.tv_manual );

        // The first message is handled only after onCreate returns, when mTW is already open. The
        // direct getFan call below gives an immediate first reading.
        handler.sendEmptyMessage(0);

        mTW = TWCar.open();
        getFan();

        // From API 21 the layout extends under a transparent status bar. Older releases use the
        // translucent status and navigation flags instead.
        if ( Build.VERSION.SDK_INT >= 21 ) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility( option );
            getWindow().addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            getWindow().setStatusBarColor( Color.TRANSPARENT );
        } else {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            winParams.flags |= bits;
            window.setAttributes( winParams );
        }
        // The service keeps controlling the fan after this screen closes. A repeated start reaches
        // the service that is already running.
        startService(new Intent(this, FAN_Service.class));
        // Storage access is requested only while read access is missing. loadImg in onResume reads
        // the logo from external storage.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
            requestPermissions( new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    1 );
        }
    }

    private void getFan(){
        try {
            String mSwitch = MyFileUtils.readFileData("fan_manual_swtich");
            MyFileUtils.mCurrentSwitch = TextUtils.isEmpty(mSwitch) ? 0 : Integer.parseInt(mSwitch);
            // Index 3 is the bottom compound drawable, and its level follows the manual switch
            // value read just above.
            tv_manual.getCompoundDrawables()[3].setLevel(MyFileUtils.mCurrentSwitch);
            final String mType = MyFileUtils.readFileData("fanType");
            int fanType = TextUtils.isEmpty(mType) ? 0 : Integer.parseInt(mType);
            // The mode is cached so onClick can toggle it without reading the file again.
            MyFileUtils.mCurrentFanType = fanType;
            float CPUtemp = MyFileUtils.getTemp();
            TextView tv_temp = findViewById( R.id.tv_temp );
            // The temperature is truncated, not rounded, so 61.9 shows as 61.
            tv_temp.setText( "CPU: " + ( int ) CPUtemp + "°C" );
            int mFanNum = SharedPreferencesUtils.getFan(this);
                if (fanType == 1){//自动
                    // Same hysteresis as FAN_Service. Above the threshold, the animated fan is
                    // shown and started. Below the threshold minus five, the static icon returns.
                    // In between, the image and the last fan command are left as they were.
                    if (CPUtemp > mFanNum) {
                        iv_fan.setImageResource( R.drawable.anim_fan2 );
                        AnimationDrawable animationDrawable = (AnimationDrawable ) iv_fan.getDrawable();
                        animationDrawable.start();
                        mTW.write(0x9F1A, 1, 0, "rwrite /sys/class/sensor_i2c/fan 0");
                    }else if (CPUtemp < (mFanNum - 5)){
                        iv_fan.setImageResource( R.mipmap.icon_fan );
                        mTW.write(0x9F1A, 1, 0, "rwrite /sys/class/sensor_i2c/fan 1");
                    }
                }else {//手动
                    if (MyFileUtils.mCurrentSwitch == 0) {
                        iv_fan.setImageResource( R.mipmap.icon_fan );
                        mTW.write(0x9F1A, 1, 0, "rwrite /sys/class/sensor_i2c/fan 1");
                    }else {
                        iv_fan.setImageResource( R.drawable.anim_fan2 );
                        AnimationDrawable animationDrawable = (AnimationDrawable ) iv_fan.getDrawable();
                        animationDrawable.start();
                        mTW.write(0x9F1A, 1, 0, "rwrite /sys/class/sensor_i2c/fan 0");
                    }
                }
            // This is set last, so the mode indicator updates only when every step above has
            // succeeded.
            tv_auto.getCompoundDrawables()[3].setLevel(MyFileUtils.mCurrentFanType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.tv_auto:
                // Toggles the mode from the cached value and resets the manual switch to 0, so
                // leaving auto mode starts with the switch at 0.
                MyFileUtils.writeFileData( MyFileUtils.mCurrentFanType == 1 ? "0" : "1", "fanType");
                MyFileUtils.writeFileData( "0", "fan_manual_swtich");
                getFan();
                break;
            case R.id.tv_manual:
                // The manual switch cannot be changed while auto mode is on.
                if (MyFileUtils.mCurrentFanType == 1) {
                    break;
                }
                // Toggles from the cached value: 1 becomes 0, and any other value becomes 1.
                MyFileUtils.writeFileData(MyFileUtils.mCurrentSwitch == 1 ? "0" : "1", "fan_manual_swtich");
                getFan();
                break;
            case R.id.tv_temp:
                final EditText editor = new EditText( this );
                // Number input allows only digits; an entry too long for an int is dropped.
                editor.setInputType( InputType.TYPE_CLASS_NUMBER );
                final AlertDialog.Builder builder = new AlertDialog.Builder( this );
                builder.setIcon( android.R.drawable.ic_dialog_info );
                builder.setView( editor );
                editor.setTextColor(Color.BLACK);
                // The field is pre-filled with the current threshold.
                editor.setText(SharedPreferencesUtils.getFan(MainActivity.this) + "");
                builder.setPositiveButton( getString(R.string.setauto),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which ) {
                                String threshold = editor.getText().toString();
                                if (!TextUtils.isEmpty(threshold)) {
                                    // An empty entry, or one too long for an int, keeps the old
                                    // threshold.
                                    try {
                                        SharedPreferencesUtils.setFan(MainActivity.this, Integer.parseInt(threshold));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                dialog.cancel();
                            }
                        } );
                // The dialog cannot be dismissed by cancelling, so it closes only through the
                // positive button.
                builder.setCancelable( false );
                builder.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling stops before mTW is closed and cleared, so no queued getFan runs against the
        // closed handle.
        handler.removeMessages(0);
        mTW.close();
        mTW = null;
    }

    @Override
    protected void onResume() {
        // The logo is reloaded on every resume, so a newly placed file shows without a restart. If
        // decoding fails, the image from the layout stays.
        Bitmap logo = MyFileUtils.loadImg();
        if (logo != null) {
            ImageView iv_logo = findViewById(R.id.iv_logo);
            iv_logo.setImageBitmap(logo);
        }
        super.onResume();
    }
}
