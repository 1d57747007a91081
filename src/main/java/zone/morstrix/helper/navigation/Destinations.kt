/*
 * Route strings; createNoteDetailRoute fills NOTE_DETAIL_ROUTE's {noteId} placeholder, so 42 gives
 * note_detail/42.
 */
package zone.morstrix.helper.navigation

object Destinations {
    const val NOTES_LIST_ROUTE           = "notes_list"
    const val NOTE_DETAIL_ROUTE          = "note_detail/{noteId}"
    const val NOTE_ID_KEY               = "noteId"

    // 用于创建“进入详情页”导航路由
    fun createNoteDetailRoute(noteId: Long): String =
        "note_detail/$noteId"
}
