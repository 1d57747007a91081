/*
 * Draws the note list under a top bar that shows the app name, with a button that starts a new
 * note. Each row shows a note's title and content and opens the detail route for that note. The
 * screen only reads the list it is given and changes nothing itself, so edits are left to the
 * detail route.
 */
package zone.morstrix.helper.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import zone.morstrix.helper.R
import zone.morstrix.helper.data.Note
import zone.morstrix.helper.navigation.Destinations

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotesListScreen(navController: NavController, notes: List<Note>) {
    // The content padding from Scaffold keeps the list clear of the top bar.
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.app_name)) }) },
        floatingActionButton = {
            // Id 0 opens the edit screen for a new note.
            FloatingActionButton(onClick = { navController.navigate(Destinations.createNoteDetailRoute(0)) }) {
                // The UI tests find the button by this description.
                Icon(Icons.Default.Add, contentDescription = "Add Note")
            }
        }
    ) { padding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Ids are widened to Long because the detail route declares its argument as a Long, so
            // note 4 navigates with 4L.
            items(notes) { note ->
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .clickable { navController.navigate(Destinations.createNoteDetailRoute(note.id.toLong())) }
                    .padding(16.dp)) {
                    Text(note.title, style = MaterialTheme.typography.titleMedium)
                    Text(note.content, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}
