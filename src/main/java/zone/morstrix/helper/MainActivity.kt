package zone.morstrix.helper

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

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val repository = NoteRepository(this)
        setContent {
            HelperTheme {
                val navController = rememberNavController()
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
                        NoteEditScreen(
                            navController = navController,
                            note = notes.find { it.id == noteId },
                            onSave = { note ->
                                // A new note (id 0) gets the next free id; any other id replaces that note.
                                if (note.id == 0) {
                                    update(notes + note.copy(id = (notes.maxOfOrNull { it.id } ?: 0) + 1))
                                } else {
                                    update(notes.map { if (it.id == note.id) note else it })
                                }
                            },
                            onDelete = { id -> update(notes.filter { it.id != id }) }
                        )
                    }
                }
            }
        }
    }
}
