/*
 * Books and clears the exact alarms that make NotificationReceiver show a note's reminder.
 * scheduleNotification makes sure the channel exists and removes every alarm the note may have. It
 * then books either one alarm at the reminder's time or one alarm per chosen weekday, each
 * weekday's time computed by getNextTriggerTime. Every alarm is keyed by a request code derived
 * from the note id, which cancelNotification rebuilds to find them.
 */
package zone.morstrix.helper.utils

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import zone.morstrix.helper.data.Reminder
import java.util.Calendar

class NotificationScheduler(private val context: Context) {

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Returns the next time from now that falls at the reminder's hour and minute on the given
     * Calendar weekday, ignoring the date and seconds in timeMillis. For example, on a Wednesday
     * (4) asking for Monday (2) gives 2 - 4 = -2, which becomes 5, so the result is next Monday.
     * Asking for Wednesday gives 0, which becomes 7, so the result is today if that time is still
     * ahead, otherwise next Wednesday.
     */
    private fun getNextTriggerTime(reminder: Reminder, dayToSchedule: Int): Long {
        val savedTimeCal = Calendar.getInstance().apply { timeInMillis = reminder.timeMillis }

        val nextTriggerCal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, savedTimeCal.get(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, savedTimeCal.get(Calendar.MINUTE))
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        val currentDayOfWeek = nextTriggerCal.get(Calendar.DAY_OF_WEEK)
        // The difference lies between -6 and 6, so after the next line it is 1 to 7, and it is 7
        // only when the weekday is today.
        var daysToAdd = dayToSchedule - currentDayOfWeek
        if (daysToAdd <= 0) daysToAdd += 7
        // Same weekday: fire today unless the time has already passed
        if (daysToAdd == 7) {
            if (nextTriggerCal.timeInMillis <= System.currentTimeMillis()) {
                nextTriggerCal.add(Calendar.DAY_OF_YEAR, 7)
            }
        } else {
            nextTriggerCal.add(Calendar.DAY_OF_YEAR, daysToAdd)
        }

        return nextTriggerCal.timeInMillis
    }

    /**
     * Below Android 8 nothing is done. Creating a channel whose id already exists makes no
     * duplicate, so this can run before every scheduling.
     */
    fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(NotificationReceiver.CHANNEL_ID, "Note Reminders", importance).apply {
                description = "Notifications for scheduled notes"
            }
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Schedules the notification for the note.
     */
    fun scheduleNotification(noteId: Int, reminder: Reminder, title: String, content: String) {
        createNotificationChannel()
        // Clearing first means weekdays dropped from the reminder, or a switch between single and
        // weekly, leave no old alarm behind.
        cancelNotification( noteId)


        val triggerTime = reminder.timeMillis
        val daysToSet = reminder.daysOfWeek ?: emptyList()

        // Because the old alarms are already cancelled, returning here leaves the note with no
        // alarm at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            return
        }

        if (daysToSet.isEmpty()) {
            // Single Shot

            val intent = Intent(context, NotificationReceiver::class.java).apply {
                putExtra("NOTE_ID", noteId)
                putExtra(NotificationReceiver.EXTRA_TITLE, title)
                putExtra(NotificationReceiver.EXTRA_CONTENT, content)
                putExtra(NotificationReceiver.EXTRA_RECURRING, false)
            }
            // Single-shot alarms use noteId * 100 as the request code and weekly ones noteId * 100
            // + day (1 to 7), so one note's codes never match another's.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                noteId * 100,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Schedule exact alarm
            if (triggerTime > System.currentTimeMillis()) {
                // A time already past is not booked, so an outdated single-shot reminder stays
                // silent.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
            }
        } else {
            // Recurring (Weekly)
            daysToSet.forEach { dayOfWeek ->
                val nextTrigger = getNextTriggerTime(reminder, dayOfWeek)

                val intent = Intent(context, NotificationReceiver::class.java).apply {
                    putExtra("NOTE_ID", noteId)
                    putExtra(NotificationReceiver.EXTRA_TITLE, title)
                    putExtra(NotificationReceiver.EXTRA_CONTENT, content)
                    putExtra(NotificationReceiver.EXTRA_RECURRING, true)
                    putExtra(NotificationReceiver.EXTRA_DAY_OF_WEEK, dayOfWeek)
                    // The receiver adds seven days to this time when the alarm fires.
                    putExtra(NotificationReceiver.EXTRA_TRIGGER_TIME, nextTrigger)
                }

                // Unique ID for each day: (NoteId * 100) + DayOfWeek
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    noteId * 100 + dayOfWeek,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                if (nextTrigger > System.currentTimeMillis()) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTrigger, pendingIntent)
                }
            }
        }
    }

    fun cancelNotification(noteId: Int) {
        // 1. Cancel single shot
        val intent = Intent(context, NotificationReceiver::class.java)
        // Pending-intent matching ignores extras, so a bare intent for the same receiver and
        // request code finds the booked one, and FLAG_NO_CREATE returns null when none exists.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            noteId * 100,
            intent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )
        pendingIntent?.let { alarmManager.cancel(it) }

        // 2. Cancel all 7 possible days for this note
        for (day in 1..7) {
            // All seven weekdays are tried because the reminder's current days are not known here.
            val dayIntent = Intent(context, NotificationReceiver::class.java)
            val dayPendingIntent = PendingIntent.getBroadcast(
                context,
                noteId * 100 + day,
                dayIntent,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )
            dayPendingIntent?.let { alarmManager.cancel(it) }
        }
    }
}
