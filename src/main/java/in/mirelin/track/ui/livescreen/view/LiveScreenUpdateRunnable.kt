package `in`.mirelin.track.ui.livescreen.view

import android.widget.ImageView

import androidx.core.content.ContextCompat

import `in`.mirelin.track.R

// Tints one live-screen indicator icon; the enum's id selects the indicator and its colour.
class LiveScreenUpdateRunnable(val update: LiveScreenUpdateEnum, val activity: LiveScreenActivity) : Runnable {
    enum class LiveScreenUpdateEnum(val id: Int) {
        SB_BLUE_IMAGE(0), HL_BLUE_IMAGE(1), HL_BLUISH_IMAGE(2), HL_GREY_IMAGE(3), HL_GREYISH_IMAGE(4),
        DL_VALUE_ON(5), DL_VALUE_OFF(6), DL_ALL_VALUE_ON(7), DL_ALL_VALUE_OFF(8), BCS_YELLOW_IMAGE(9),
        AC_VALUE_ON(10), BCS_GREYISH_IMAGE(11), ECO_GREEN_IMAGE(12), ECO_GREYISH_IMAGE(13), AC_VALUE_OFF(14),
        PARKING_BLUE_IMAGE(15), PARKING_YELLOW_IMAGE(16), PARKING_GREY_IMAGE(17), ML_VALUE_ON(18), ML_VALUE_OFF(19),
        SB_VALUE_ON(20), SB_VALUE_OFF(21), HL_INACTIVE_IMAGE(22), HL_INACTIVE_ICON_IMAGE(23), DL_INACTIVE_IMAGE(24),
        DL_INACTIVE_ICON_IMAGE(25), BCS_INACTIVE_IMAGE(26), ECO_INACTIVE_IMAGE(27), AC_INACTIVE_IMAGE(28),
        PARKING_INACTIVE_IMAGE(29), ML_INACTIVE_IMAGE(30), SB_INACTIVE_IMAGE(31)
    }

    /**
     * Each run finds the view again by id, so the activity's layout must hold that view.
     */
    override fun run() {
        // Ids come in groups per icon: red (alert), white (normal), liveScreenGreen (active) and
        // disabledGrey (off). Ids 22 to 31 set the grey state for each icon in turn.
        when (update.id) {
            // Ids 0 and 20 have the same effect: both turn the SB icon red.
            0 -> {activity.findViewById<ImageView>(R.id.ivICIndicatorSB).setColorFilter(
                ContextCompat.getColor(activity, R.color.red))}
            // The HL icons: 1 and 3 are the EV red and white pair, and 2 and 4 are the IC pair.
            1 -> {activity.findViewById<ImageView>(R.id.ivEVIndicatorHL).setColorFilter(
                    ContextCompat.getColor(activity, R.color.red))}
            2 -> {activity.findViewById<ImageView>(R.id.ivICIndicatorHL).setColorFilter(
                    ContextCompat.getColor(activity, R.color.red))}
            3 -> {
                activity.findViewById<ImageView>(R.id.ivEVIndicatorHL).setColorFilter(
                    ContextCompat.getColor(activity, R.color.white))}
            4 -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorHL).setColorFilter(
                ContextCompat.getColor(activity, R.color.white))}
            // The DL icons: 5 and 6 are the EV red and white pair, and 7 and 8 are the IC pair.
            5 -> {
                activity.findViewById<ImageView>(R.id.ivEVIndicatorDL).setColorFilter(
                    ContextCompat.getColor(activity, R.color.red))}
            6 -> {
                activity.findViewById<ImageView>(R.id.ivEVIndicatorDL).setColorFilter(
                ContextCompat.getColor(activity, R.color.white))}
            7 -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorDL).setColorFilter(
                ContextCompat.getColor(activity, R.color.red))}
            8 -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorDL).setColorFilter(
                ContextCompat.getColor(activity, R.color.white))}
            // 9 turns CS green, and 11 or 26 turn it grey.
            9 -> {
                activity.findViewById<ImageView>(R.id.ivIndicatorCS).setColorFilter(
                ContextCompat.getColor(activity, R.color.liveScreenGreen))}
            // 10 turns AC green, 14 turns it white and 28 turns it grey.
            10 -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorAC).setColorFilter(
                ContextCompat.getColor(activity, R.color.liveScreenGreen))}
            11 -> {
                activity.findViewById<ImageView>(R.id.ivIndicatorCS).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            // 12 turns Eco green, and 13 or 27 turn it grey.
            12 -> {
                activity.findViewById<ImageView>(R.id.ivIndicatorEco).setColorFilter(
                ContextCompat.getColor(activity, R.color.liveScreenGreen))}
            13 -> {
                activity.findViewById<ImageView>(R.id.ivIndicatorEco).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            14 -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorAC).setColorFilter(
                ContextCompat.getColor(activity, R.color.white))}
            // PK has four states: 15 is red, 16 is green, 17 is white and 29 is grey.
            15 -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorPK).setColorFilter(
                ContextCompat.getColor(activity, R.color.red))}
            16 -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorPK).setColorFilter(
                ContextCompat.getColor(activity, R.color.liveScreenGreen))}
            17 -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorPK).setColorFilter(
                ContextCompat.getColor(activity, R.color.white))}
            // ML uses 18 for red and 19 for white, and SB uses 21 for white. Their grey states are
            // 30 and 31.
            18 -> {activity.findViewById<ImageView>(R.id.ivICIndicatorML).setColorFilter(
                ContextCompat.getColor(activity, R.color.red))}
            19 -> {activity.findViewById<ImageView>(R.id.ivICIndicatorML).setColorFilter(
                ContextCompat.getColor(activity, R.color.white))}
            20 -> {activity.findViewById<ImageView>(R.id.ivICIndicatorSB).setColorFilter(
                ContextCompat.getColor(activity, R.color.red))}
            21 -> {activity.findViewById<ImageView>(R.id.ivICIndicatorSB).setColorFilter(
                ContextCompat.getColor(activity, R.color.white))}
            // 22 to 25 grey out the HL and DL icons in the same EV, IC order as their coloured
            // ids.
            22 -> {
                activity.findViewById<ImageView>(R.id.ivEVIndicatorHL).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            23 -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorHL).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            24 -> {
                activity.findViewById<ImageView>(R.id.ivEVIndicatorDL).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            25 -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorDL).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            26 -> {
                activity.findViewById<ImageView>(R.id.ivIndicatorCS).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            27 -> {
                activity.findViewById<ImageView>(R.id.ivIndicatorEco).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            28 -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorAC).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            29 -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorPK).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            30 -> {activity.findViewById<ImageView>(R.id.ivICIndicatorML).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            31 -> {activity.findViewById<ImageView>(R.id.ivICIndicatorSB).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            else -> throw NullPointerException()
        }
    }
}
