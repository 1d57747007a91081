/*
 * Posts a reminder notification when an alarm broadcast arrives and, for weekly reminders, books
 * the next week's alarm itself, so each weekly alarm fires once and the series goes on only
 * through this receiver. The extras it reads are written by NotificationScheduler. The request
 * code it rebuilds, noteId * 100 + dayOfWeek, is the one the scheduler uses, so the new alarm
 * replaces that pending intent and cancelNotification can still find it.
 */
package zone.morstrix.helper.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.util.Calendar

/**
 * Shows the reminder notification and, for weekly reminders, books the same alarm again a week
 * after the time it was set for.
 */
class NotificationReceiver : BroadcastReceiver() {

    /**
     * These extra keys are shared with NotificationScheduler, while the note id travels under the
     * literal key "NOTE_ID".
     */
    companion object {
        const val CHANNEL_ID = "note_reminder_channel"

        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_CONTENT = "EXTRA_CONTENT"
        const val EXTRA_RECURRING = "EXTRA_RECURRING"
        const val EXTRA_DAY_OF_WEEK = "EXTRA_DAY_OF_WEEK"
        const val EXTRA_TRIGGER_TIME = "EXTRA_TRIGGER_TIME"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return

        // A missing id falls back to 0, and the id also serves as the notification id, so a newer
        // reminder for the same note replaces the one shown.
        val noteId = intent.getIntExtra("NOTE_ID", 0)

        val title = intent.getStringExtra(EXTRA_TITLE) ?: "REMINDER"
        val content = intent.getStringExtra(EXTRA_CONTENT) ?: "Tap to see details"
        val isRecurring = intent.getBooleanExtra(EXTRA_RECURRING, false)
        // 0 means no weekday was sent, as on single-shot alarms, while weekly alarms carry a
        // Calendar weekday from 1 to 7.
        val dayOfWeek = intent.getIntExtra(EXTRA_DAY_OF_WEEK, 0)

        // 1. Show Notification
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(content)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)

        with(NotificationManagerCompat.from(context)) {
            notify(noteId, builder.build())
        }

        // 2. Reschedule if Recurring (Weekly)
        if (isRecurring && dayOfWeek != 0) {
            val nextTriggerCal = Calendar.getInstance()
            // A week on from the time the alarm was set for, so a late delivery doesn't shift it.
            nextTriggerCal.timeInMillis = intent.getLongExtra(EXTRA_TRIGGER_TIME, System.currentTimeMillis())
            // Adding to DAY_OF_YEAR keeps the local clock time, so across a daylight-saving change
            // the alarm stays at the same hour.
            nextTriggerCal.add(Calendar.DAY_OF_YEAR, 7) // Add 7 days

            val nextIntent = Intent(context, NotificationReceiver::class.java).apply {
                putExtra("NOTE_ID", noteId)
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_CONTENT, content)
                putExtra(EXTRA_RECURRING, true)
                putExtra(EXTRA_DAY_OF_WEEK, dayOfWeek)
                putExtra(EXTRA_TRIGGER_TIME, nextTriggerCal.timeInMillis)
            }

            val nextPendingIntent = PendingIntent.getBroadcast(
                context,
                noteId * 100 + dayOfWeek,
                nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // From Android 12, if exact-alarm access is gone, nothing is booked and this weekly
            // series stops until the scheduler runs again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTriggerCal.timeInMillis, nextPendingIntent)
                }
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTriggerCal.timeInMillis, nextPendingIntent)
            }
        }
    }
}
