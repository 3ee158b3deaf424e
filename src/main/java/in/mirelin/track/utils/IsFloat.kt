package `in`.mirelin.track.utils

/**
 * True when the text is a decimal number (such as "3.67"), so it can be rounded as one.
 */
fun String.isFloat(): Boolean = toFloatOrNull() != null
