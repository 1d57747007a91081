/*
 * Hosts the notes app: it builds a repository and a notification scheduler, asks for notification
 * permission on Android 13 and later, then shows a two-route navigation graph. The note list lives
 * in one Compose state, and it changes only through the local update function, which also writes
 * it back to storage. The list route only reads that state. The detail route finds its note by the
 * id in the route, and on save or delete it rewrites the list and then schedules or cancels that
 * note's alarms.
 */
package zone.morstrix.helper

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import zone.morstrix.helper.data.Note
import zone.morstrix.helper.data.NoteRepository
import zone.morstrix.helper.navigation.Destinations
import zone.morstrix.helper.ui.screens.NoteEditScreen
import zone.morstrix.helper.ui.screens.NotesListScreen
import zone.morstrix.helper.ui.theme.HelperTheme
import zone.morstrix.helper.utils.NotificationScheduler

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val repository = NoteRepository(this)
        val scheduler = NotificationScheduler(this)
        // Android 13+ shows no notification without this permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
        setContent {
            HelperTheme {
                val navController = rememberNavController()
                // Read from storage only when this state is first remembered; after that the
                // in-memory list leads and storage follows it.
                var notes by remember { mutableStateOf(repository.loadNotes()) }
                // Every change is stored at once, so the list survives a restart.
                fun update(newNotes: List<Note>) {
                    notes = newNotes
                    repository.saveNotes(newNotes)
                }
                NavHost(navController, startDestination = Destinations.NOTES_LIST_ROUTE) {
                    composable(Destinations.NOTES_LIST_ROUTE) {
                        NotesListScreen(navController, notes)
                    }
                    composable(
                        Destinations.NOTE_DETAIL_ROUTE,
                        arguments = listOf(navArgument(Destinations.NOTE_ID_KEY) { type = NavType.LongType })
                    ) { entry ->
                        val noteId = entry.arguments?.getLong(Destinations.NOTE_ID_KEY)?.toInt() ?: 0
                        // The route's Long id is narrowed to Int, and a missing argument becomes
                        // 0, so id 0 or an unknown id finds no note. With ids 4 and 7 stored, a
                        // new note saves as 8; with none stored, it saves as 1.
                        NoteEditScreen(
                            navController = navController,
                            note = notes.find { it.id == noteId },
                            onSave = { note ->
                                // A new note (id 0) gets the next free id; any other id replaces that note.
                                val saved = if (note.id == 0) note.copy(id = (notes.maxOfOrNull { it.id } ?: 0) + 1) else note
                                update(if (note.id == 0) notes + saved else notes.map { if (it.id == saved.id) saved else it })
                                if (saved.reminder != null) {
                                    // Alarms are keyed by the saved id, so a new note is scheduled
                                    // under its assigned id rather than 0.
                                    scheduler.scheduleNotification(saved.id, saved.reminder, saved.title, saved.content)
                                } else {
                                    // A note saved without a reminder has any alarms left under
                                    // its id cancelled.
                                    scheduler.cancelNotification(saved.id)
                                }
                            },
                            onDelete = { id ->
                                update(notes.filter { it.id != id })
                                scheduler.cancelNotification(id)
                            }
                        )
                    }
                }
            }
        }
    }
}
