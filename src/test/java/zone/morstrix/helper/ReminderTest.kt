/*
 * Checks how reminders set in the edit screen become alarms, driving the real pickers as
 * Robolectric dialogs and reading the scheduled alarms back from the shadow AlarmManager. One-time
 * reminders are checked for a single exact wake-up alarm, moved a day on when their time has
 * passed. Weekly reminders are checked for one alarm per chosen weekday, with request code id
 * times 100 plus the weekday. Further tests check that clearing or deleting cancels only a note's
 * own alarms, that a fired weekly alarm posts a notification and books the next week, and that
 * nothing is scheduled without the exact-alarm grant.
 */
package zone.morstrix.helper

import android.Manifest
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import zone.morstrix.helper.data.Note
import zone.morstrix.helper.data.NoteRepository
import zone.morstrix.helper.data.Reminder
import zone.morstrix.helper.utils.NotificationReceiver
import zone.morstrix.helper.utils.NotificationScheduler

@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val day = 24 * 60 * 60 * 1000L

    private fun alarms() =
        shadowOf(rule.activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    /**
     * Seconds and milliseconds are zeroed so the result compares exactly with trigger times picked
     * to the minute.
     */
    private fun todayAt(hour: Int, minute: Int) = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    private fun pickTime(hour: Int, minute: Int) {
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(hour, minute)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
    }

    /** New note, alarm icon, then the date and time pickers; returns the picked moment. */
    private fun newNoteWithOneTimeReminder(daysAhead: Int, hour: Int, minute: Int): Calendar {
        val picked = todayAt(hour, minute).apply { add(Calendar.DAY_OF_YEAR, daysAhead) }
        rule.onNodeWithContentDescription("Add Note").performClick()
        rule.onNodeWithText("Title").performTextInput("Gym")
        rule.onNodeWithContentDescription("Set/Edit Reminder").performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Runs queued main-thread work after the date is confirmed, so the time picker is the
        // latest dialog when pickTime looks for it.
        shadowOf(Looper.getMainLooper()).idle()
        pickTime(hour, minute)
        return picked
    }

    @Test
    fun oneTimeReminderSetsOneExactAlarmAndPastTimesMoveToTheNextDay() {
        // Grants exact alarms; the last test shows that without this grant no alarm is set.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        assertTrue(shadowOf(rule.activity).lastRequestedPermission.requestedPermissions
            .contains(Manifest.permission.POST_NOTIFICATIONS))

        val picked = newNoteWithOneTimeReminder(2, 10, 15)
        // The pattern matches the TIME label that the edit screen shows for a one-time reminder.
        val shown = SimpleDateFormat("MMM d yyyy, HH:mm", Locale.getDefault()).format(picked.time)
        rule.onNodeWithText("TIME: $shown").assertExists()
        rule.onNodeWithContentDescription("Save").performClick()

        val alarm = alarms().single()
        // One reminder gives exactly one wake-up alarm at the picked moment, with a zero window
        // rather than a flexible range.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(0L, alarm.windowLengthMs)
        assertEquals(picked.timeInMillis, alarm.triggerAtTime)

        // Midnight today has always passed.
        newNoteWithOneTimeReminder(0, 0, 0)
        rule.onNodeWithContentDescription("Save").performClick()
        // The first note's alarm is told apart by its PendingIntent; the second, picked for 00:00
        // today, must trigger at tomorrow's midnight.
        assertEquals(todayAt(0, 0).timeInMillis + day, alarms().single { it.operation != alarm.operation }.triggerAtTime)
    }

    @Test
    fun weeklyReminderSetsOneAlarmPerDayAtItsNextOccurrence() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Both lists are indexed by Calendar.DAY_OF_WEEK minus one, since Sunday is 1 and Saturday
        // is 7; tapped holds the day labels and shown holds the labels in the summary.
        val tapped = listOf("SU", "M", "T", "W", "TH", "F", "SA")
        val shown = listOf("Su", "M", "T", "W", "Th", "F", "Sa")
        val today = todayAt(0, 0).get(Calendar.DAY_OF_WEEK)
        // Wraps Saturday to Sunday: 7 % 7 + 1 = 1, while Tuesday gives 3 % 7 + 1 = 4.
        val tomorrow = today % 7 + 1

        rule.onNodeWithContentDescription("Add Note").performClick()
        rule.onNodeWithText("REPEAT").performClick()
        rule.onNodeWithText("TIME: Select days").assertExists()
        rule.onNodeWithText(tapped[today - 1]).performClick()
        rule.onNodeWithText(tapped[tomorrow - 1]).performClick()
        rule.onNodeWithContentDescription("Set/Edit Reminder").performClick()
        pickTime(0, 0)
        rule.onNodeWithText("TIME: (${shown[today - 1]}, ${shown[tomorrow - 1]}) 00:00").assertExists()
        rule.onNodeWithContentDescription("Save").performClick()

        // Today's 00:00 has passed, so today's weekday lands a week on.
        val midnight = todayAt(0, 0).timeInMillis
        // The note is the first one saved, so its id is 1 and each request code is 1 * 100 plus a
        // weekday, for example 103 for a Tuesday.
        assertEquals(
            mapOf(100 + today to midnight + 7 * day, 100 + tomorrow to midnight + day),
            alarms().associate { shadowOf(it.operation).requestCode to it.triggerAtTime }
        )
    }

    @Test
    fun clearingOrDeletingCancelsTheNotesAlarms() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Weekdays 2 and 4 are Monday and Wednesday in Calendar numbering.
        val weekly = Note(1, "Gym", "Legs", Reminder(todayAt(8, 30).timeInMillis, listOf(2, 4)))
        // Id 102 is also note 1's Monday code (1 * 100 + 2), which a one-time alarm must not touch.
        val once = Note(102, "Milk", "Buy two", Reminder(todayAt(9, 0).timeInMillis + 2 * day))
        NoteRepository(rule.activity).saveNotes(listOf(weekly, once))
        rule.activityRule.scenario.recreate()
        listOf(weekly, once).forEach {
            NotificationScheduler(rule.activity).scheduleNotification(it.id, it.reminder!!, it.title, it.content)
        }
        // Two weekday alarms for the weekly note plus one for the one-time note.
        assertEquals(3, alarms().size)

        rule.onNodeWithText("Gym").performClick()
        // The picker opens on the stored time, not on now.
        rule.onNodeWithContentDescription("Set/Edit Reminder").performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        assertEquals(listOf(8, 30), shadowOf(picker).run { listOf(hourOfDay, minute) })
        // Dismissed without picking, so the stored reminder stays unchanged until it is deleted
        // next.
        picker.dismiss()
        rule.onNodeWithContentDescription("Delete Reminder").performClick()
        rule.onNodeWithText("NO SET").assertExists()
        rule.onNodeWithContentDescription("Save").performClick()
        // Only code 10200 remains, which is 102 times 100 for the one-time note; note 1's weekday
        // codes 102 and 104 are gone.
        assertEquals(listOf(10200), alarms().map { shadowOf(it.operation).requestCode })

        rule.onNodeWithText("Milk").performClick()
        rule.onNodeWithContentDescription("Delete").performClick()
        // Deleting the one-time note removes its alarm too, leaving none.
        assertEquals(0, alarms().size)
    }

    @Test
    fun firedWeeklyAlarmNotifiesAndBooksItselfAWeekAfterItsSetTime() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        NotificationScheduler(rule.activity)
            .scheduleNotification(3, Reminder(todayAt(8, 30).timeInMillis, listOf(2)), "Gym", "Legs")

        // Delivered now rather than at its set time; the next one still goes by the set time.
        val set = alarms().single().apply { operation!!.send() }.triggerAtTime
        // Lets the broadcast from the sent PendingIntent run before its effects are checked.
        shadowOf(Looper.getMainLooper()).idle()

        val notification = shadowOf(rule.activity.getSystemService(NotificationManager::class.java))
            .allNotifications.single()
        assertEquals(NotificationReceiver.CHANNEL_ID, notification.channelId)
        assertEquals("Gym", shadowOf(notification).contentTitle)
        assertEquals("Legs", shadowOf(notification).contentText)
        val rebooked = alarms().single()
        // 302 is 3 * 100 + 2, the code the alarm fired under, and only one alarm remains
        // afterwards.
        assertEquals(302, shadowOf(rebooked.operation).requestCode)
        val weekOn = Calendar.getInstance().apply { timeInMillis = set; add(Calendar.DAY_OF_YEAR, 7) }
        assertEquals(weekOn.timeInMillis, rebooked.triggerAtTime)
    }

    @Test
    fun withoutExactAlarmGrantSavingSchedulesNothing() {
        // No exact-alarm grant is given in this test, so saving a valid reminder must leave the
        // alarm list empty.
        newNoteWithOneTimeReminder(2, 10, 15)
        rule.onNodeWithContentDescription("Save").performClick()

        assertEquals(0, alarms().size)
    }
}
