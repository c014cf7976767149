/*
 * Fills an Activity's home-screen greeting and cycle views, and runs a fade animation on an
 * ImageView. The show methods look up their views by id on each call and choose texts by
 * periodType 0 to 3, which showYunLastInfo labels as the menstruation, post-menstrual, ovulation
 * and pre-menstrual phases. startBlinking starts a background thread that calls pulseAlpha every
 * 50 ms. pulseAlpha steps the shared static alpha and sends it, together with the view, to the
 * given Handler as message 1040. The thread never changes the view itself; only startBlinking sets
 * its alpha directly, once, on the calling thread.
 */
package com.telvenor.ylyh.base.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.AppConstants;

import java.util.Date;

public class HomeViewUtil {
    protected static final String tag = LogUtil
            .getTag(HomeViewUtil.class);
    /**
     * Shared by every call and every blinking view. alpha is the current opacity step, from 0 to
     * 252.
     */
    static int alpha = 0;
    /**
     * True while pulseAlpha is raising alpha, and false while it is lowering it.
     */
    static boolean increasing = true;
    /**
     * Only one blink thread is referenced here. Starting a new one interrupts the one before it.
     */
    private static Thread blinkThread;

    /**
     * Users with an email get 'Hi，' plus their nickname, or a fixed 'registered girl' wording when
     * the nickname is empty. Users without an email get an 'unregistered girl' wording. Today's
     * date is then appended.
     */
    public static void showGreeting(Activity activity,YlyhApplication application) {
        TextView v_greet = (TextView) activity.findViewById(R.id.text_name);

        // 首页问候拼字符串的
        String name = application.user.nickname;
        // The view is cleared first, because the rest of the method only appends and repeated
        // calls would otherwise stack greetings.
        v_greet.setText("");
        if (!TextUtils.isEmpty(application.user.email)) {
            if (!TextUtils.isEmpty(name)) {
                v_greet.append(Html.fromHtml("Hi，" + name));
            } else {
                v_greet.append(Html.fromHtml("Hi，已注册姑娘"));
            }
        } else {
            v_greet.append(Html.fromHtml("Hi，未注册的姑娘"));
        }
        String today = AppConstants.GREETING_DATE_FORMAT.format(new Date());

        v_greet.append("，今天是" + today);
    }
    /**
     * Sets the countdown number, its caption and the pregnancy-chance word, and gives the chance
     * label and its neighbour their layout weights. Cases 0 and 1 count toward ovulation with '低'
     * (low), case 2 counts toward the next period with '高' (high), and case 3 counts toward the
     * next period with low. Any other value leaves the views untouched.
     */
    public static void showYunInfo(YlyhApplication application, Activity activity, int periodType, int period) {
        TextView v_yun = (TextView) activity.findViewById(R.id.text_yun);
        TextView v_yun_last = (TextView) activity
                .findViewById(R.id.text_yun_last);
        TextView v_yun_text = (TextView) activity.findViewById(R.id.home_yun_days);
        TextView v_beforeyun = (TextView) activity.findViewById(R.id.text_yun_last_title);
        TextView probabilityofpregnancy = (TextView) activity.findViewById(R.id.probabilityofpregnancy);
        TextView probabilitywhile = (TextView) activity.findViewById(R.id.probabilitywhile);
        v_yun_last.setVisibility(View.VISIBLE);
        v_yun_last.setTypeface(application.typefaceFlag);
        if(application.typefaceFlag.equals("1")){
        v_yun_text.setText("day");
        }
        switch (periodType) {
            case 0:

                // Male users get the caption variant that refers to her cycle.
                if (DeviceUtil.isMale()){
                v_beforeyun.setText(R.string.fromhernextovulation);
                } else {
                    v_beforeyun
                            .setText(R.string.fromnextovulation);
                }
                v_yun_last.setText(""+period);
                probabilityofpregnancy.setText("低");
                //订制比重
                setWeights(2,4,probabilityofpregnancy,probabilitywhile);
                break;
            case 1:

                if (DeviceUtil.isMale()) {
                    v_beforeyun.setText(R.string.fromhernextovulation);
                } else {
                    v_beforeyun
                            .setText(R.string.fromnextovulation);
                }
                v_yun_last.setText(""+period);
                probabilityofpregnancy.setText("低");
                //订制比重
                setWeights(2,4,probabilityofpregnancy,probabilitywhile);

                break;
            case 2:

                if (DeviceUtil.isMale()){
                    v_beforeyun.setText(R.string.fromhernextperiod);
                } else {
                    v_beforeyun
                            .setText(R.string.fromnextperiod);
                }
                v_yun_last.setText(""+period);
                probabilityofpregnancy.setText("高");
                //订制比重
                setWeights(4, 1, probabilityofpregnancy, probabilitywhile);

                break;
            case 3:
            	  // When the period is late, with a positive number of delay days, only text_yun
            	  // is hidden. The countdown, caption and weights keep whatever they showed
            	  // before.
            	  if (application.user.currentYMDelayDays > 0) {
                      v_yun.setText("");
                      v_yun.setVisibility(View.GONE);

                  } else {
                if (DeviceUtil.isMale()) {
                    v_beforeyun.setText(R.string.fromhernextperiod);
                } else {
                    v_beforeyun
                            .setText(R.string.fromnextperiod);
                }
                v_yun_last.setText(""+period);
                probabilityofpregnancy.setText("低");
                //订制比重
                setWeights(2,4,probabilityofpregnancy,probabilitywhile);
            }
                break;
            default:
                break;
        }
    }

    /**
     * The first weight goes to p and the second to w. Both widths are zero, so the weights alone
     * split the width between the two views.
     */
    private static void setWeights( int sum,int probabilityofpregnancy ,TextView p ,TextView w ){
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.weight = sum;
        p.setLayoutParams(params1);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.weight = probabilityofpregnancy;
        w.setLayoutParams(params2);

    }


    /**
     * Text variant of showYunInfo. It writes the phase and its day number into text_yun, and puts
     * the days left and the chance into text_yun_last as HTML with both values coloured.
     */
    public static void showYunLastInfo(YlyhApplication application, Activity activity, int periodType,
                                       int periodLast, int thisPeriod) {
        TextView v_yun_last = (TextView) activity
                .findViewById(R.id.text_yun_last);
        TextView v_yun = (TextView) activity.findViewById(R.id.text_yun);

        v_yun_last.setVisibility(View.VISIBLE);
        switch (periodType) {
            case 0:

                // Cases 0 and 2 make text_yun visible again, since a late period in case 3 may
                // have hidden it. Case 1 does not.
                v_yun.setVisibility(View.VISIBLE);
                v_yun.setText("目前你在行经期第" + thisPeriod+"天");
                v_yun_last.setText(Html.fromHtml( "距离下次排卵期还有<font color=\"#E87A90\">"+ periodLast+"</font>天<br>" +
                        "今日怀孕几率："+"<font color=\"#E87A90\">" +"低"+"</font>"));
                break;
            case 1:
                v_yun.setText("目前你在经后期第" + thisPeriod+"天");
                v_yun_last.setText(Html.fromHtml( "距离下次排卵期还有<font color=\"#E87A90\">"+ periodLast+"</font>天<br>" +
                        "今日怀孕几率："+"<font color=\"#E87A90\">" +"低"+"</font>"));
                break;
            case 2:
                v_yun.setVisibility(View.VISIBLE);
                v_yun.setText("目前你在排卵期第" + thisPeriod+"天");
                v_yun_last.setText(Html.fromHtml( "距离下次月经还有<font color=\"#E87A90\">"+ periodLast+"</font>天<br>" +
                        "今日怀孕几率："+"<font color=\"#E87A90\">" +"高"+"</font>"));
                break;
            case 3:
                // For a late period, text_yun is cleared and hidden, and text_yun_last keeps its
                // previous text.
                if (application.user.currentYMDelayDays > 0) {
                    v_yun.setText("");
                    v_yun.setVisibility(View.GONE);

                } else {
                v_yun.setText("目前你在经前期第" + thisPeriod+"天");
                v_yun_last.setText(Html.fromHtml( "距离下次月经还有<font color=\"#E87A90\">"+ periodLast+"</font>天<br>" +
                        "今日怀孕几率："+"<font color=\"#E87A90\">" +"低"+"</font>"));
            }
                break;
            default:
                break;
        }
    }

    /**
     * Applies the current shared alpha to the view at once, then replaces any running blink thread
     * with a new one.
     */
    public static void startBlinking(final ImageView v_blinking_button, Handler myHandler) {

        v_blinking_button.setAlpha(alpha);

        final Handler handler = myHandler;

        if (blinkThread != null) {
            // The interrupt ends the old loop at its next interrupt check or wakes it from a
            // sleep.
            blinkThread.interrupt();
        }
        blinkThread = new Thread(new Runnable() {

            @Override
            public void run() {
                boolean stop = false;
                while (!stop) {
                    try {
                        // At 50 ms per step, a full rise from 0 to 252 takes 36 steps, about 1.8
                        // s.
                        Thread.sleep(50);
                        pulseAlpha(handler, v_blinking_button);
                        // The loop ends when the thread is interrupted or when the view's Activity
                        // is finishing. Other exceptions are logged and the loop goes on.
                        stop = Thread.currentThread().isInterrupted()
                                || (v_blinking_button.getContext() instanceof Activity
                                && ((Activity) v_blinking_button.getContext()).isFinishing());
                    } catch (InterruptedException e) {
                        stop = true;
                    } catch (Exception e) {
                        LogUtil.e(tag,
                                e.getLocalizedMessage());
                    }
                }
            }
        });
        blinkThread.start();
    }

    /**
     * Moves alpha by 7 per call. It rises while the result stays within 255, so it peaks at 252,
     * then falls back to 0. For example, 7 drops to 0, and the next call resets the direction and
     * pauses before rising to 7.
     */
    public static void pulseAlpha(Handler handler, ImageView v_blinking_button) {
        if (alpha + 7 <= 255 && increasing) {
            alpha += 7;
        } else {
            try {
                // After the switch to falling, the first test fails on every call because
                // increasing is false, so all calls take this branch until alpha reaches the
                // bottom.
                increasing = false;
                if (alpha - 7 >= 0 && !increasing) {
                    alpha -= 7;
                } else {
                    alpha = 0;
                    increasing = true;
                    try {
                        // This 2 s pause runs on the calling thread, the blink thread, and gives
                        // the gap between pulses.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        LogUtil.e(tag,
                                e.getLocalizedMessage());
                        // Restores the interrupt flag so that the blink loop's isInterrupted check
                        // sees it and stops.
                        Thread.currentThread().interrupt();
                    }
                }
                Message msg = new Message();
                msg.arg1 = alpha;
                msg.obj = v_blinking_button;
                // message id of one blink animation step
                msg.what = 1040;

                handler.sendMessage(msg);
            } catch (Exception e) {
                LogUtil.e(tag,
                        e.getLocalizedMessage());
            }
        }

        // Runs on every call, including the rising steps, which send nothing else.
        Message msg = new Message();
        msg.arg1 = alpha;
        msg.obj = v_blinking_button;
        msg.what = 1040;
        handler.sendMessage(msg);

    }
}
