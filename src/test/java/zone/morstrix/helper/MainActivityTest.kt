/*
 * Drives the whole app under Robolectric through the Compose test rule, checking both what the
 * list screen shows and what storage holds afterwards. Tests seed storage through restartWith, act
 * through controls found by text or content description, and read storage back through stored.
 * Together they cover loading on start, id assignment for new notes, editing in place and
 * deletion.
 */
package zone.morstrix.helper

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import zone.morstrix.helper.data.Note
import zone.morstrix.helper.data.NoteRepository

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A fresh repository reads back what was persisted, so checks don't depend on the screen's
     * in-memory list.
     */
    private fun stored() = NoteRepository(rule.activity).loadNotes()

    /** Stores notes as an earlier run would have, then starts the app again. */
    private fun restartWith(vararg notes: Note) {
        NoteRepository(rule.activity).saveNotes(notes.toList())
        // Recreating is needed because the activity loads notes only when its content is first set
        // up.
        rule.activityRule.scenario.recreate()
    }

    /**
     * Leaves the edit screen open with its fields filled; the caller decides whether to save or go
     * back.
     */
    private fun addNote(title: String, content: String) {
        rule.onNodeWithContentDescription("Add Note").performClick()
        rule.onNodeWithText("New Note").assertExists()
        rule.onNodeWithText("Title").performTextInput(title)
        rule.onNodeWithText("Content").performTextInput(content)
    }

    @Test
    fun startShowsStoredNotesUnderTheAppName() {
        restartWith(Note(1, "Gym", "Legs", null), Note(2, "Milk", "Buy two", null))

        rule.onNodeWithText("Helper").assertExists()
        rule.onNodeWithText("Gym").assertExists()
        rule.onNodeWithText("Buy two").assertExists()
    }

    @Test
    fun newNotesGetFreshIdsAndBackSavesNothing() {
        // Going back from a filled new note must leave storage empty, because only save and delete
        // write.
        addNote("Draft", "Never kept")
        rule.onNodeWithContentDescription("Back").performClick()
        assertEquals(emptyList<Note>(), stored())

        addNote("Gym", "Legs")
        rule.onNodeWithContentDescription("Save").performClick()
        addNote("Milk", "Buy two")
        rule.onNodeWithContentDescription("Save").performClick()

        rule.onNodeWithText("Gym").assertExists()
        rule.onNodeWithText("Milk").assertExists()
        // On an empty store the first new note gets 0 + 1 = 1 and the next gets 1 + 1 = 2.
        assertEquals(listOf(Note(1, "Gym", "Legs", null), Note(2, "Milk", "Buy two", null)), stored())
    }

    @Test
    fun editReplacesTheNoteUnderTheSameId() {
        // Neither 4 nor 7 is the next free id, so keeping 4 shows that the edit replaced the note
        // rather than adding one as 8.
        restartWith(Note(4, "Gym", "Legs", null), Note(7, "Milk", "Buy two", null))

        rule.onNodeWithText("Gym").performClick()
        rule.onNodeWithText("Edit Note").assertExists()
        rule.onNodeWithText("Legs").assertExists()
        // The title field is found by its current text; once cleared, it is found again by its
        // Title label.
        rule.onNodeWithText("Gym").performTextClearance()
        rule.onNodeWithText("Title").performTextInput("Swim")
        rule.onNodeWithContentDescription("Save").performClick()

        rule.onNodeWithText("Swim").assertExists()
        rule.onNodeWithText("Gym").assertDoesNotExist()
        assertEquals(listOf(Note(4, "Swim", "Legs", null), Note(7, "Milk", "Buy two", null)), stored())
    }

    @Test
    fun deleteRemovesTheNoteFromListAndStorage() {
        restartWith(Note(1, "Gym", "Legs", null), Note(2, "Milk", "Buy two", null))

        rule.onNodeWithText("Gym").performClick()
        rule.onNodeWithContentDescription("Delete").performClick()

        rule.onNodeWithText("Gym").assertDoesNotExist()
        rule.onNodeWithText("Milk").assertExists()
        assertEquals(listOf(Note(2, "Milk", "Buy two", null)), stored())
    }
}
