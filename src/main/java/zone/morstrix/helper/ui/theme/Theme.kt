/*
 * Supplies the app's Material 3 theme: HelperTheme picks the dark or light green color scheme,
 * following the system setting unless darkTheme is passed, and applies it with the shared
 * Typography to its content.
 */
package zone.morstrix.helper.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Green-on-black scheme; slots not listed here keep the Material dark defaults.
 */
private val DarkColorScheme= darkColorScheme(
    primary = Color(0xFF00FF00),
    onPrimary = Color.Black,
    secondary = Color(0xFF00AA00),
    onSecondary = Color.Black,
    tertiary = Color(0xFF008800),
    background = Color.Black,
    onBackground = Color(0xFF00FF00),
    surface = Color(0xFF111111),
    onSurface = Color(0xFF00FF00)
)

/**
 * Light scheme with darker greens; unlisted slots keep the Material light defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = Color(0xFF00AA00),
    onPrimary = Color.White,
    secondary = Color(0xFF008800),
    onSecondary = Color.White,
    tertiary = Color(0xFF006600),
    background = Color.White,
    onBackground = Color.Black,
    surface = Color(0xFFF5F5F5),
    onSurface = Color.Black,
)

@Composable
fun HelperTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
