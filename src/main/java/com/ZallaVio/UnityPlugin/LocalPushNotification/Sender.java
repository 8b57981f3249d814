/*
 * Schedules and cancels local notifications from Unity. Callers set the text and delay with
 * SetText and SetTimer, then Send(id) registers a one-shot RTC_WAKEUP alarm whose broadcast goes
 * to Receiver with "Text" and "Id" extras. Cancel(id) removes the alarm registered for the same
 * id. The first Sender created in the process also starts Service.
 */
package com.ZallaVio.UnityPlugin.LocalPushNotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Calendar;

public class Sender {

    private String TAG = this.getClass().getName();
    /**
     * Static, so the start-service step runs once per process, not once per instance.
     */
    private static boolean mIsInitial = false;
    private String mText = "undefined";
    private int mTimerSecond = 0;
    private Activity UnityPlayerActivity() { return UnityPlayer.currentActivity; }

    public Sender() {
        // 僅初始化一次 Service, 防止被多次呼叫
        if(!mIsInitial) {
            Log.d(TAG, String.format("StartService : PushAction(%s)", Define.PushAction(UnityPlayerActivity())));
            UnityPlayerActivity().startService(new Intent(UnityPlayerActivity(), Service.class));
            mIsInitial = true;
        }
    }

    private Object AlarmManager() throws Exception {
        Object _alarmManager = UnityPlayerActivity().getSystemService(Context.ALARM_SERVICE);
        if(_alarmManager == null) throw new Exception("AlarmManager not found");
        return _alarmManager;
    }

    private long FireTimeMilliSecond() {
        Calendar fireTime = Calendar.getInstance();
        // Fire time is now plus the delay, e.g. mTimerSecond 90 at 12:00:00 gives 12:01:30,
        // returned in epoch milliseconds; the default 0 means now.
        fireTime.add(Calendar.SECOND, mTimerSecond);
        return fireTime.getTimeInMillis();
    }

    public void SetText(String text) {
        mText = text;
    }

    public void SetTimer(int second) {
        mTimerSecond = second;
    }

    public void Send(int id) throws Exception {
        Log.d(TAG, String.format("Send : id(%d), text(%s), second(%d)", id, mText, mTimerSecond));
        Intent intent = new Intent(UnityPlayerActivity(), Receiver.class);
        intent.setAction(Define.PushAction(UnityPlayerActivity()));
        intent.putExtra("Text", mText);
        intent.putExtra("Id", id);

        // The request code is the id, so each id owns its own pending alarm, and sending the same
        // id again replaces the earlier one through FLAG_CANCEL_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayerActivity(), id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        Object _alarmManager = AlarmManager();

        // Call AlarmManager.set with three parameters
        Method AlarmSetMethod = _alarmManager.getClass().getMethod("set", new Class[]{int.class, long.class, PendingIntent.class});
        AlarmSetMethod.invoke(_alarmManager, AlarmManager.RTC_WAKEUP, FireTimeMilliSecond(), pendingIntent);
    }

    public void Cancel(int id) throws Exception {
        Log.d(TAG, String.format("Cancel : id(%d), text(%s)", id, mText));
        Intent intent = new Intent(UnityPlayerActivity(), Receiver.class);
        intent.setAction(Define.PushAction(UnityPlayerActivity()));
        intent.putExtra("Text", mText);
        intent.putExtra("Id", id);

        // AlarmManager.cancel matches alarms by equal intent and ignores extras, so mText need not
        // equal the text used at Send; only the id must match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayerActivity(), id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        Object _alarmManager = AlarmManager();

        // Call AlarmManager.cancel with one parameter
        Method AlarmCancelMethod = _alarmManager.getClass().getMethod("cancel", new Class[]{PendingIntent.class});
        AlarmCancelMethod.invoke(_alarmManager, pendingIntent);
    }
}
