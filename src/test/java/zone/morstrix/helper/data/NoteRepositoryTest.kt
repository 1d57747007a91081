/*
 * Checks that notes with and without reminders survive a save and a load through separate
 * repository instances. It also checks that a stored value which is not valid JSON loads as an
 * empty list and is removed from storage.
 */
package zone.morstrix.helper.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoteRepositoryTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun savedNotesLoadBackWithTheirReminders() {
        val notes = listOf(
            Note(1, "Gym", "Legs", Reminder(1_800_000_000_000, listOf(2, 4))),
            Note(2, "Milk", "Buy two", null)
        )
        NoteRepository(context).saveNotes(notes)

        assertEquals(notes, NoteRepository(context).loadNotes())
    }

    @Test
    fun unreadableStoredNotesLoadAsNoneAndAreRemoved() {
        val prefs = context.getSharedPreferences("notes_prefs", Context.MODE_PRIVATE)
        // Writes straight to the preferences file and key that the repository reads.
        prefs.edit().putString("saved_notes", "{not json").commit()

        assertEquals(emptyList<Note>(), NoteRepository(context).loadNotes())
        assertFalse(prefs.contains("saved_notes"))
    }
}
