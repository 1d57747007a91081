/*
 * Immutable note record, stored as JSON by NoteRepository; reminder may be null.
 */
package zone.morstrix.helper.data

data class Note(
    val id: Int,
    val title: String,
    val content: String,
    val reminder: Reminder?
)
