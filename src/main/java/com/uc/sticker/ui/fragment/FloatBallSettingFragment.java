/*
 * Settings screen for the float ball's size, its icon style and how long to keep it hidden.
 * loadSettings reads saved codes from preferences and applies them to the check boxes. Each row
 * tap only updates the boxes and the pending sizeSetting, styleSetting and disableSetting fields.
 * The save button writes size and style and reports statistics events. It then schedules an alarm
 * for a timed hide or stores the forever code; with no hide chosen, it stores the never code and
 * starts FloatWindowService if that is not running. The back button finishes the activity without
 * saving.
 */
package com.uc.sticker.ui.fragment;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.sticker.R;
import com.uc.sticker.service.AlarmReceiver;
import com.uc.sticker.sharefloat.FloatWindowService;
import com.uc.sticker.stat.StatisticsHelper;
import com.uc.sticker.ui.widget.TitleHeadLayout;
import com.uc.sticker.utils.PrefsUtils;

import java.util.Calendar;

/**
 * 悬浮球设置fragment
 */
public class FloatBallSettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Set to the host activity in bindViews and used for preferences, services and alarms; it is
     * null until onCreateView has run.
     */
    public Context context;

    private TitleHeadLayout titleLayout;
    private RelativeLayout sizeBigLayout;
    private RelativeLayout sizeSmallLayout;
    private CheckBox sizeBigCheck;
    private CheckBox sizeSmallCheck;
    private RelativeLayout iconOneLayout;
    private RelativeLayout iconTwoLayout;
    private RelativeLayout iconThreeLayout;
    private CheckBox iconOneCheck;
    private CheckBox iconTwoCheck;
    private CheckBox iconThreeCheck;
    private RelativeLayout disableNeverLayout;
    private RelativeLayout disableHourLayout;
    private RelativeLayout disableDayLayout;
    private RelativeLayout disableWeekLayout;
    private RelativeLayout disableForeverLayout;
    private CheckBox disableNeverCheck;
    private CheckBox disableHourCheck;
    private CheckBox disableDayCheck;
    private CheckBox disableWeekCheck;
    private CheckBox disableForeverCheck;
    private Button backButton;
    private Button saveButton;
    private View rootView;
    /**
     * Pending size code: 2 for the big row and 1 for the small one; -1 is treated as no selection.
     */
    private int sizeSetting;
    /**
     * Pending style code: 4, 5 or 6 for icon one, two or three.
     */
    private int styleSetting;
    /**
     * Pending hide code: 10 one hour, 11 one day, 12 one week, 13 forever, 14 never, and -1 for
     * none.
     */
    private int disableSetting;
    /**
     * Together with delayAction, holds the hours and alarm action for the timed hide codes 10 to
     * 12; both are set in setDisableOption and left unchanged by codes 13 and 14.
     */
    private int delayHours;
    private String delayAction;
    /**
     * True while a hide choice other than never is ticked; on save it decides between applying the
     * hide and restoring the ball.
     */
    private boolean disableChosen = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_chat_float_ball_setting, container, false);
        titleLayout = (TitleHeadLayout) rootView.findViewById(R.id.title_header);
        // bindViews must run first: it finds the views that bindClickListeners registers on, and
        // it calls loadSettings.
        bindViews();
        bindClickListeners();
        return rootView;
    }

    private void bindViews() {
        titleLayout.setTitleText(R.string.Chat_Float_Ball);
        titleLayout.setVisibilityByRight(View.GONE);

        /*
         * "WhatsApp"字样使用不同颜色显示
         */
        TextView description = (TextView) rootView.findViewById(R.id.tv_chat_float_ball_setting_description);
        String desc = description.getText().toString();
        // The span covers the first occurrence of the fixed word in the layout's description text,
        // with its length measured from the same literal.
        int start = desc.indexOf("WhatsApp");
        int length = "WhatsApp".length();
        SpannableStringBuilder style = new SpannableStringBuilder(desc);
        // The colour is a green.
        style.setSpan(new ForegroundColorSpan(Color.rgb(76, 175, 80)), start, start + length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        description.setText(style);

        // context is assigned here, before loadSettings reads preferences with it.
        context = getActivity();
        sizeBigLayout = (RelativeLayout) rootView.findViewById(R.id.rl_float_ball_size_big);
        sizeSmallLayout = (RelativeLayout) rootView.findViewById(R.id.rl_float_ball_size_small);
        sizeBigCheck = (CheckBox) rootView.findViewById(R.id.cb_float_ball_size_big);
        sizeSmallCheck = (CheckBox) rootView.findViewById(R.id.cb_float_ball_size_small);
        iconOneLayout = (RelativeLayout) rootView.findViewById(R.id.rl_float_ball_icon_one);
        iconTwoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_float_ball_icon_two);
        iconThreeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_float_ball_icon_three);
        iconOneCheck = (CheckBox) rootView.findViewById(R.id.cb_float_ball_Icon_one);
        iconTwoCheck = (CheckBox) rootView.findViewById(R.id.cb_float_ball_Icon_two);
        iconThreeCheck = (CheckBox) rootView.findViewById(R.id.cb_float_ball_Icon_three);
        backButton = (Button) rootView.findViewById(R.id.bt_float_ball_setting_back);
        saveButton = (Button) rootView.findViewById(R.id.bt_float_ball_setting_save);
        disableNeverLayout = (RelativeLayout) rootView.findViewById(R.id.rl_float_ball_disable_never);
        disableHourLayout = (RelativeLayout) rootView.findViewById(R.id.rl_float_ball_disable_one_hour);
        disableDayLayout = (RelativeLayout) rootView.findViewById(R.id.rl_float_ball_disable_one_day);
        disableWeekLayout = (RelativeLayout) rootView.findViewById(R.id.rl_float_ball_disable_one_week);
        disableForeverLayout = (RelativeLayout) rootView.findViewById(R.id.rl_float_ball_disable_forever);
        disableNeverCheck = (CheckBox) rootView.findViewById(R.id.cb_float_ball_disable_never);
        disableHourCheck = (CheckBox) rootView.findViewById(R.id.cb_float_ball_disable_one_hour);
        disableDayCheck = (CheckBox) rootView.findViewById(R.id.cb_float_ball_disable_one_day);
        disableWeekCheck = (CheckBox) rootView.findViewById(R.id.cb_float_ball_disable_one_week);
        disableForeverCheck = (CheckBox) rootView.findViewById(R.id.cb_float_ball_disable_forever);
        // Runs only after every check box has been found, since the setters return early when
        // their boxes are null.
        loadSettings();
    }

    private void loadSettings() {
        // Missing preferences default to the big size (2) and the first icon (4).
        sizeSetting = PrefsUtils.getInt(context, "float_ball_size_key", 2);
        if (sizeSetting != -1) {
            applySize(sizeSetting);
        }

        styleSetting = PrefsUtils.getInt(context, "float_ball_style_key", 4);
        if (styleSetting != -1) {
            applyStyle(styleSetting);
        }

        // While FloatWindowService is running, the screen shows never (14) whatever hide code is
        // stored, which also leaves disableChosen false. Otherwise a stored code is restored, and
        // a missing one (-1) leaves the hide boxes as laid out.
        if (isServiceRunning(FloatWindowService.class, context)) {
            applyDisable(14);
        } else {
            disableSetting = PrefsUtils.getInt(context, "close_share_float_key", -1);
            if (disableSetting != -1) {
                applyDisable(disableSetting);
            }
        }

    }

    private void bindClickListeners() {
        sizeBigLayout.setOnClickListener(this);
        sizeSmallLayout.setOnClickListener(this);
        iconOneLayout.setOnClickListener(this);
        iconTwoLayout.setOnClickListener(this);
        iconThreeLayout.setOnClickListener(this);
        disableNeverLayout.setOnClickListener(this);
        disableHourLayout.setOnClickListener(this);
        disableDayLayout.setOnClickListener(this);
        disableWeekLayout.setOnClickListener(this);
        disableForeverLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Row taps only change the check boxes and the pending fields; preferences are untouched
        // until the save button.
        switch (view.getId()) {

            case R.id.rl_float_ball_size_big:
                applySize(2);
                break;
            case R.id.rl_float_ball_size_small:
                applySize(1);
                break;
            case R.id.rl_float_ball_icon_one:
                applyStyle(4);
                break;
            case R.id.rl_float_ball_icon_two:
                applyStyle(5);
                break;
            case R.id.rl_float_ball_icon_three:
                applyStyle(6);
                break;
            case R.id.rl_float_ball_disable_never:
                applyDisable(14);
                break;
            case R.id.rl_float_ball_disable_one_hour:
                applyDisable(10);
                break;
            case R.id.rl_float_ball_disable_one_day:
                applyDisable(11);
                break;
            case R.id.rl_float_ball_disable_one_week:
                applyDisable(12);
                break;
            case R.id.rl_float_ball_disable_forever:
                applyDisable(13);
                break;
            case R.id.bt_float_ball_setting_back:
                // Leaves without saving, so the pending choices are discarded.
                getActivity().finish();
                break;
            case R.id.bt_float_ball_setting_save:
                // Style and size are re-applied to the boxes and written to preferences, each with
                // one statistics event per known code.
                if (styleSetting != -1) {
                    applyStyle(styleSetting);
                    PrefsUtils.putInt(context, "float_ball_style_key", styleSetting);
                    // A code other than 4, 5 or 6 is still saved but reports no event.
                    if (styleSetting == 4) {
                        StatisticsHelper.reportEntranceClick("3_{entrance}_2_0_0", 1);
                    } else if (styleSetting == 5) {
                        StatisticsHelper.reportEntranceClick("3_{entrance}_2_1_0", 1);
                    } else if (styleSetting == 6) {
                        StatisticsHelper.reportEntranceClick("3_{entrance}_2_2_0", 1);
                    }
                }
                if (sizeSetting != -1) {
                    applySize(sizeSetting);
                    PrefsUtils.putInt(context, "float_ball_size_key", sizeSetting);
                    if (sizeSetting == 2) {
                        StatisticsHelper.reportEntranceClick("3_{entrance}_1_0_0", 1);
                    } else if (sizeSetting == 1) {
                        StatisticsHelper.reportEntranceClick("3_{entrance}_1_1_0", 1);
                    }
                }

                // Timed hides (10 to 12) store the code and set an alarm; forever (13) stores the
                // code only, with no alarm.
                if (disableChosen && disableSetting != -1) {
                    if (disableSetting != 13) {
                        // For example, choosing one day gives disableSetting 11 and delayHours 24,
                        // so the alarm fires 24 hours after save.
                        scheduleAlarm(context, disableSetting, delayHours, delayAction);
                    } else { 
                    	PrefsUtils.putInt(context, "close_share_float_key", 13);
                    }
                    
                    if (disableSetting == 13) {
                        StatisticsHelper.reportEntranceClick("3_{entrance}_3_3_0", 1);
                    } else if (disableSetting == 10) {
                        StatisticsHelper.reportEntranceClick("3_{entrance}_3_0_0", 1);
                    } else if (disableSetting == 11) {
                        StatisticsHelper.reportEntranceClick("3_{entrance}_3_1_0", 1);
                    } else if (disableSetting == 12) {
                        StatisticsHelper.reportEntranceClick("3_{entrance}_3_2_0", 1);
                    }
                }

                // When no hide is chosen, including never (14), this branch stores 14. If the
                // service is not running, it starts the service and sets the time key written by
                // scheduleAlarm to -1.
                if (!disableChosen) {

                    StatisticsHelper.reportEntranceClick("3_{entrance}_3_4_0", 1);
                    PrefsUtils.putInt(context, "close_share_float_key", 14); // never: ends an earlier hide, forever too
                    if (!isServiceRunning(FloatWindowService.class, context)) {
                        context.startService(new Intent(context, FloatWindowService.class));
                        PrefsUtils.putLong(context, "close_share_float_date_key", -1L);
                    }
                }
                // The activity finishes after every save, whichever branches ran.
                getActivity().finish();
                break;
            default:
                break;
        }

    }

    /**
     * Thin wrappers pass the cached check boxes, so callers supply only the option code.
     */
    private void applyDisable(int disableOption) {
        setDisableOption(disableNeverCheck, disableHourCheck, disableDayCheck, disableWeekCheck, disableForeverCheck,
                disableOption);
    }

    private void applySize(int sizeOption) {
        setSizeOption(sizeBigCheck, sizeSmallCheck, sizeOption);
    }

    private void applyStyle(int styleOption) {
        setStyleOption(iconOneCheck, iconTwoCheck, iconThreeCheck, styleOption);
    }

    /**
     * Clears the box not chosen and sets the chosen one to the inverse of a field box's
     * isClickable(). Any code other than 2 or 1 changes no box but is still stored in sizeSetting.
     */
    private void setSizeOption(CheckBox sizeBigCheck, CheckBox sizeSmallCheck, int sizeOption) {
        if (sizeBigCheck == null || sizeSmallCheck == null) {
            return;
        }
        if (sizeOption == 2) {
            sizeBigCheck.setChecked(!this.sizeSmallCheck.isClickable());
            sizeSmallCheck.setChecked(false);
        }
        if (sizeOption == 1) {
            sizeSmallCheck.setChecked(!this.sizeSmallCheck.isClickable());
            sizeBigCheck.setChecked(false);
        }
        sizeSetting = sizeOption;
    }

    /**
     * Clears the two unchosen icon boxes before setting the chosen one; codes other than 4, 5 and
     * 6 change no box but still land in styleSetting.
     */
    private void setStyleOption(CheckBox iconOneCheck, CheckBox iconTwoCheck, CheckBox iconThreeCheck, int styleOption) {
        if (iconOneCheck == null || iconTwoCheck == null || iconThreeCheck == null) {
            return;
        }
        if (styleOption == 4) {
            iconTwoCheck.setChecked(false);
            iconThreeCheck.setChecked(false);
            iconOneCheck.setChecked(!this.iconTwoCheck.isClickable());
        }
        if (styleOption == 5) {
            iconOneCheck.setChecked(false);
            iconThreeCheck.setChecked(false);
            iconTwoCheck.setChecked(!this.iconTwoCheck.isClickable());
        }
        if (styleOption == 6) {
            iconTwoCheck.setChecked(false);
            iconOneCheck.setChecked(false);
            iconThreeCheck.setChecked(!this.iconThreeCheck.isClickable());
        }
        styleSetting = styleOption;
    }

    /**
     * For codes 10 to 14, ticks exactly one of the five hide boxes and records the code. -1
     * returns without any change, and any other code is stored with no box change.
     */
    private void setDisableOption(CheckBox disableNeverCheck, CheckBox disableHourCheck, CheckBox disableDayCheck,
            CheckBox disableWeekCheck, CheckBox disableForeverCheck, int disableOption) {
        if (disableHourCheck == null || disableDayCheck == null || disableWeekCheck == null || disableForeverCheck == null
                || disableOption == -1) {
            return;
        }

        if (disableOption == 10) {
            disableHourCheck.setChecked(true);
            disableDayCheck.setChecked(false);
            disableWeekCheck.setChecked(false);
            disableForeverCheck.setChecked(false);
            disableNeverCheck.setChecked(false);
            // delayHours and delayAction are written only for the timed codes. After forever or
            // never they keep the last timed values, which save does not use for those codes.
            delayHours = 1;
            delayAction = "close_share_float_to_hour_action";
            
        }
        if (disableOption == 11) {
            disableDayCheck.setChecked(true);
            disableHourCheck.setChecked(false);
            disableWeekCheck.setChecked(false);
            disableForeverCheck.setChecked(false);
            disableNeverCheck.setChecked(false);
            delayHours = 24;
            delayAction = "close_share_float_to_day_action";
          
        }
        if (disableOption == 12) {
            disableWeekCheck.setChecked(true);
            disableHourCheck.setChecked(false);
            disableDayCheck.setChecked(false);
            disableForeverCheck.setChecked(false);
            disableNeverCheck.setChecked(false);
            // One week is 24 * 7 = 168 hours.
            delayHours = 24 * 7;
            delayAction = "close_share_float_to_week_action";
   
        }
        if (disableOption == 13) {
            disableForeverCheck.setChecked(true);
            disableWeekCheck.setChecked(false);
            disableHourCheck.setChecked(false);
            disableDayCheck.setChecked(false);
            disableNeverCheck.setChecked(false);
        }
        if (disableOption == 14) {
            disableNeverCheck.setChecked(true);
            disableForeverCheck.setChecked(false);
            disableWeekCheck.setChecked(false);
            disableHourCheck.setChecked(false);
            disableDayCheck.setChecked(false);
        }
        disableSetting = disableOption;

        // disableChosen is recomputed from the boxes, not the code: a ticked timed or forever box
        // sets it and a ticked never box clears it. The never check runs last, so it wins if both
        // are ticked.
        if (disableHourCheck.isChecked() || disableDayCheck.isChecked() || disableWeekCheck.isChecked() || disableForeverCheck.isChecked()) {
            disableChosen = true;
        }

        if (disableNeverCheck.isChecked()) {
            disableChosen = false;
        }
    }

    /**
     * Stores the hide code, then sets a one-shot RTC_WAKEUP alarm that broadcasts an intent
     * carrying delayAction to AlarmReceiver. It also records the current time under the date key.
     */
    private void scheduleAlarm(Context context, int closeSetting, int delayHours, String delayAction) {
        PrefsUtils.putInt(context, "close_share_float_key", closeSetting);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(delayAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // For example, delayHours 24 puts the trigger 24 hours after now.
        calendar.add(Calendar.HOUR, delayHours);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        PrefsUtils.putLong(context, "close_share_float_date_key", System.currentTimeMillis());

    }

    /**
     * Compares the class name with each running service the ActivityManager reports;
     * Integer.MAX_VALUE is the limit, so no entry is cut off.
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
