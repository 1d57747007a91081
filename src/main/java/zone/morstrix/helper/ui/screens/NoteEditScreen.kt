/*
 * Edits one note's title, content and optional reminder in Compose, then passes the result to the
 * caller's save or delete callback and pops the back stack. The screen state lives in remembered
 * variables seeded from the given note. A single shared Calendar gives both pickers their starting
 * values and collects the chosen date and time. The time picker's callback is the step that builds
 * a Reminder. The repeat switch chooses between a one-shot reminder (date plus time) and a weekly
 * one (time plus a set of day numbers shown by DayOfWeekSelector).
 */
package zone.morstrix.helper.ui.screens

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.AlarmOff
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import zone.morstrix.helper.data.Note
import zone.morstrix.helper.data.Reminder

/**
 * A null note or an id of 0 opens the screen for a new note. Only the save button builds a Note,
 * and it reuses that id, so the caller decides whether to insert or update.
 */
@SuppressLint("UseKtx")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NoteEditScreen(
    navController: NavController,
    note: Note?,
    onSave: (Note) -> Unit,
    onDelete: (Int) -> Unit
) {
    // remember has no key here, so these values are read from note once and then keep the user's
    // edits across recompositions.
    var title by remember { mutableStateOf(note?.title ?: "") }
    var content by remember { mutableStateOf(note?.content ?: "") }
    var reminder by remember { mutableStateOf(note?.reminder) }
    // A reminder counts as repeating only with a non-empty day list, so a null or empty list
    // starts unchecked.
    var isRepeating by remember { mutableStateOf(reminder?.daysOfWeek?.isNotEmpty() == true) }
    // toMutableList gives the screen its own list, so day toggles never touch the list inside the
    // passed note.
    var selectedDays by remember { mutableStateOf(reminder?.daysOfWeek?.toMutableList() ?: mutableListOf<Int>()) }
    val context = LocalContext.current
    // 0 hides the delete action and titles the bar "New Note".
    val noteId = note?.id ?: 0
    // Starts on the stored reminder time, as the pickers below are built before any effect runs.
    val calendar = remember { Calendar.getInstance().apply { reminder?.let { timeInMillis = it.timeMillis } } }

    // Initialize calendar with existing reminder data
    LaunchedEffect(reminder) {
        // A null reminder leaves the calendar alone, so after a clear the pickers still open on
        // the last chosen time.
        reminder?.let {
            calendar.timeInMillis = it.timeMillis
        }
    }

    // Both dialogs are rebuilt on every recomposition and take their initial fields from the
    // calendar at that moment; the final true selects 24-hour mode.
    val timePickerDialog = TimePickerDialog(
        context,
        { _, hour, minute ->
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            // Seconds and milliseconds are zeroed so the stored time falls exactly on the picked
            // minute and the past-time check below compares whole minutes.
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            // A one-shot time that is not in the future moves to the next day, e.g. picking 09:00
            // today at 14:30 stores 09:00 tomorrow; repeating reminders are stored as picked.
            if (!isRepeating && calendar.timeInMillis <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, 1)
            }
            // The live, unsorted day list is stored here; sorting happens on save and on the
            // repeat toggle.
            reminder = Reminder(calendar.timeInMillis, if (isRepeating) selectedDays else null)
        },
        calendar.get(Calendar.HOUR_OF_DAY),
        calendar.get(Calendar.MINUTE),
        true
    )

    // The month arrives zero-based, as Calendar.set expects, and the hour and minute already in
    // the calendar are kept. The time dialog then opens, so a one-shot reminder is set in two
    // steps.
    val datePickerDialog = DatePickerDialog(
        context,
        { _, year, month, day ->
            calendar.set(year, month, day)
            timePickerDialog.show()
        },
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH)
    )

    // A new list is built and assigned, not mutated in place, because a state holder given an
    // equal value does not trigger recomposition. The reminder is only updated if one already
    // exists, so toggling days alone never creates one.
    fun onDayToggled(day: Int) {
        val newDays = selectedDays.toMutableList()
        if (newDays.contains(day)) {
            newDays.remove(day)
        } else {
            newDays.add(day)
        }
        selectedDays = newDays
        reminder?.let {
            reminder = it.copy(daysOfWeek = if (isRepeating) newDays else null)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = if (noteId == 0) "New Note" else "Edit Note") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    if (noteId != 0) {
                        // The delete callback runs before navigating back, with the id taken from
                        // the note that opened the screen.
                        IconButton(onClick = { onDelete(noteId); navController.popBackStack() }) {
                            Icon(Icons.Default.Delete, contentDescription = "Delete")
                        }
                    }
                    IconButton(onClick = {
                        val finalReminder = reminder?.let {
                            it.copy(daysOfWeek = if (isRepeating) selectedDays.sorted() else null)
                        }
                        onSave(Note(id = noteId, title = title, content = content, reminder = finalReminder))
                        navController.popBackStack()
                    }) {
                        Icon(Icons.Default.Check, contentDescription = "Save")
                    }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            OutlinedTextField(
                value = title,
                onValueChange = { title = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Title") }
            )
            Spacer(modifier = Modifier.height(8.dp))
            OutlinedTextField(
                value = content,
                onValueChange = { content = it },
                modifier = Modifier.fillMaxWidth().weight(1f),
                label = { Text("Content") },
                maxLines = 10
            )
            Spacer(modifier = Modifier.height(16.dp))

            Text("PUSH:", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(bottom = 8.dp))

            // The row's click and the checkbox run the same logic, so a tap anywhere on the line
            // toggles repeat. Either one creates a reminder at the current time if none exists,
            // e.g. tapping REPEAT with no reminder yields Reminder(now, sorted days), which shows
            // "Select days" while the list is empty.
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    isRepeating = !isRepeating
                    val existingTime = reminder?.timeMillis ?: System.currentTimeMillis()
                    reminder = reminder?.copy(daysOfWeek = if (isRepeating) selectedDays.sorted() else null) ?: Reminder(existingTime, if (isRepeating) selectedDays.sorted() else null)
                }
                .padding(vertical = 8.dp)){
                Checkbox(checked = isRepeating, onCheckedChange = {
                    isRepeating = it
                    val existingTime = reminder?.timeMillis ?: System.currentTimeMillis()
                    reminder = reminder?.copy(daysOfWeek = if (isRepeating) selectedDays.sorted() else null) ?: Reminder(existingTime, if (isRepeating) selectedDays.sorted() else null)
                })
                Text("REPEAT")
            }

            // The selector is shown only in repeating mode, but selectedDays is kept when repeat
            // is turned off, so turning it back on restores the earlier days.
            if (isRepeating) {
                Spacer(modifier = Modifier.height(8.dp))
                DayOfWeekSelector(selectedDays = selectedDays, onDayToggled = ::onDayToggled)
                Spacer(modifier = Modifier.height(8.dp))
            }


            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()){
                if (reminder == null) {
                    Text("NO SET", style = MaterialTheme.typography.bodyLarge)
                } else {
                    // Formatting uses the device locale and is redone on each recomposition.
                    val format = SimpleDateFormat("HH:mm", Locale.getDefault())
                    val date = Date(reminder!!.timeMillis)
                    val timeStr = format.format(date)
                    val displayText = if (isRepeating && reminder!!.daysOfWeek?.isNotEmpty() == true) {
                        // Numbers follow Calendar.DAY_OF_WEEK (1 is Sunday, 7 is Saturday) and
                        // appear in stored order. Any other value gives an empty label.
                        val dayLabels = reminder!!.daysOfWeek!!.map { day -> when (day) {
                            1 -> "Su"; 2 -> "M"; 3 -> "T"; 4 -> "W"; 5 -> "Th"; 6 -> "F"; 7 -> "Sa"; else -> "" }
                        }
                        "(" + dayLabels.joinToString(", ") + ") $timeStr"
                    } else if (isRepeating) {
                        "Select days"
                    } else {
                        // One-shot reminders show the full date, since the next-day shift above
                        // can change it.
                        SimpleDateFormat("MMM d yyyy, HH:mm", Locale.getDefault()).format(date)
                    }
                    Text("TIME: $displayText", style = MaterialTheme.typography.bodyLarge)
                }
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top, modifier = Modifier){
                    // Repeating reminders skip the date dialog and only ask for a time.
                    IconButton(onClick = {
                        if (isRepeating) timePickerDialog.show() else datePickerDialog.show()
                    }) {
                        Icon(Icons.Default.Alarm, contentDescription = "Set/Edit Reminder")
                    }
                    if (reminder != null) {
                        // Clearing resets repeat and days together, so a later toggle starts from
                        // a fresh reminder with no days.
                        IconButton(onClick = {
                            reminder = null
                            isRepeating = false
                            selectedDays = mutableListOf()
                        }) {
                            Icon(Icons.Default.AlarmOff, contentDescription = "Delete Reminder")
                        }
                    }
                }
            }


        }
    }
}

/**
 * Shows Monday-first circles using Calendar.DAY_OF_WEEK codes. A selected day is filled with the
 * primary color, and a tap reports the day's code to the caller without keeping any state here.
 */
@Composable
fun DayOfWeekSelector(selectedDays: List<Int>, onDayToggled: (Int) -> Unit) {
    val days = mapOf(2 to "M", 3 to "T", 4 to "W", 5 to "TH", 6 to "F", 7 to "SA", 1 to "SU")
    // The map sets no order, so this list fixes the Monday-to-Sunday order on screen.
    val dayOrder = listOf(2, 3, 4, 5, 6, 7, 1)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Top
    ) {
        dayOrder.forEach { day ->
            val isSelected = selectedDays.contains(day)
            val backgroundColor = if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent
            val textColor = if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clickable { onDayToggled(day) }
                    .background(backgroundColor, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(days[day] ?: "", color = textColor, modifier = Modifier.padding(8.dp))
            }
        }
    }
}
