/*
 * Reminder data nested inside Note and stored with it as JSON.
 */
package zone.morstrix.helper.data

data class Reminder(
    val timeMillis: Long,           // 提醒时间（时间戳）
    val daysOfWeek: List<Int>? = null  // 重复天，可为空
)
