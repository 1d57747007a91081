/*
 * Keeps the whole note list as one JSON string in private SharedPreferences: saveNotes overwrites
 * it and loadNotes parses it back.
 */
package zone.morstrix.helper.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class NoteRepository(context: Context) {

    private val prefs = context.getSharedPreferences("notes_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val NOTES_KEY = "saved_notes"

    fun loadNotes(): List<Note> {
        val json = prefs.getString(NOTES_KEY, null)
        return if (json != null) {
            // TypeToken keeps the List<Note> element type that erasure would drop.
            val type = object : TypeToken<List<Note>>() {}.type
            try {
                gson.fromJson<List<Note>>(json, type) ?: emptyList()
            } catch (e: Exception) {
                // A stored value that fails to parse is deleted, so later loads return an empty
                // list instead of failing again.
                prefs.edit().remove(NOTES_KEY).apply()
                emptyList()
            }
        } else {
            emptyList()
        }
    }

    fun saveNotes(notes: List<Note>) {
        val json = gson.toJson(notes)
        prefs.edit().putString(NOTES_KEY, json).apply()
    }

}
