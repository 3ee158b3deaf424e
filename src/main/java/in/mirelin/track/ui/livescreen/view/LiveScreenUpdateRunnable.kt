package `in`.mirelin.track.ui.livescreen.view

import android.widget.ImageView

import androidx.core.content.ContextCompat

import `in`.mirelin.track.R

// Tints one live-screen indicator icon; the enum value selects the indicator and its colour.
class LiveScreenUpdateRunnable(val update: LiveScreenUpdateEnum, val activity: LiveScreenActivity) : Runnable {
    /**
     * run selects its branch by the constant itself and never reads id. The ids follow declaration
     * order from 0 to 31.
     */
    enum class LiveScreenUpdateEnum(val id: Int) {
        /**
         * The names do not give the tint. BLUE and BLUISH tint red, and so does VALUE_ON, except
         * AC_VALUE_ON, which is green. YELLOW tints green, GREY and VALUE_OFF tint white, and
         * GREYISH is white for HL but grey for BCS and ECO.
         */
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
        // Values come in groups per icon: red (alert), white (normal), liveScreenGreen (active) and
        // disabledGrey (off). The INACTIVE values set the grey state for each icon in turn.
        when (update) {
            // SB_BLUE_IMAGE and SB_VALUE_ON have the same effect: both turn the SB icon red.
            LiveScreenUpdateEnum.SB_BLUE_IMAGE -> {activity.findViewById<ImageView>(R.id.ivICIndicatorSB).setColorFilter(
                ContextCompat.getColor(activity, R.color.red))}
            // The HL icons: HL_BLUE_IMAGE and HL_GREY_IMAGE are the EV red and white pair, and
            // HL_BLUISH_IMAGE and HL_GREYISH_IMAGE are the IC pair.
            LiveScreenUpdateEnum.HL_BLUE_IMAGE -> {activity.findViewById<ImageView>(R.id.ivEVIndicatorHL).setColorFilter(
                    ContextCompat.getColor(activity, R.color.red))}
            // If the view is not in the current layout, findViewById returns null and
            // setColorFilter throws NullPointerException.
            LiveScreenUpdateEnum.HL_BLUISH_IMAGE -> {activity.findViewById<ImageView>(R.id.ivICIndicatorHL).setColorFilter(
                    ContextCompat.getColor(activity, R.color.red))}
            LiveScreenUpdateEnum.HL_GREY_IMAGE -> {
                // setColorFilter with a colour uses SRC_ATOP mode. The icon's opaque pixels take
                // the colour, transparent pixels stay clear, and each call replaces the previous
                // tint.
                activity.findViewById<ImageView>(R.id.ivEVIndicatorHL).setColorFilter(
                    ContextCompat.getColor(activity, R.color.white))}
            LiveScreenUpdateEnum.HL_GREYISH_IMAGE -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorHL).setColorFilter(
                ContextCompat.getColor(activity, R.color.white))}
            // The DL icons: DL_VALUE_ON and DL_VALUE_OFF are the EV red and white pair, and
            // DL_ALL_VALUE_ON and DL_ALL_VALUE_OFF are the IC pair.
            LiveScreenUpdateEnum.DL_VALUE_ON -> {
                // setColorFilter invalidates the view, so run must execute on the main thread.
                activity.findViewById<ImageView>(R.id.ivEVIndicatorDL).setColorFilter(
                    ContextCompat.getColor(activity, R.color.red))}
            LiveScreenUpdateEnum.DL_VALUE_OFF -> {
                activity.findViewById<ImageView>(R.id.ivEVIndicatorDL).setColorFilter(
                ContextCompat.getColor(activity, R.color.white))}
            LiveScreenUpdateEnum.DL_ALL_VALUE_ON -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorDL).setColorFilter(
                ContextCompat.getColor(activity, R.color.red))}
            LiveScreenUpdateEnum.DL_ALL_VALUE_OFF -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorDL).setColorFilter(
                ContextCompat.getColor(activity, R.color.white))}
            // BCS_YELLOW_IMAGE turns CS green, and BCS_GREYISH_IMAGE or BCS_INACTIVE_IMAGE turn it
            // grey.
            LiveScreenUpdateEnum.BCS_YELLOW_IMAGE -> {
                activity.findViewById<ImageView>(R.id.ivIndicatorCS).setColorFilter(
                ContextCompat.getColor(activity, R.color.liveScreenGreen))}
            // AC_VALUE_ON turns AC green, AC_VALUE_OFF turns it white and AC_INACTIVE_IMAGE turns it
            // grey.
            LiveScreenUpdateEnum.AC_VALUE_ON -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorAC).setColorFilter(
                ContextCompat.getColor(activity, R.color.liveScreenGreen))}
            // This is listed among the AC values but acts on the CS icon. Branch order in the when
            // does not matter, because each branch matches exactly one constant.
            LiveScreenUpdateEnum.BCS_GREYISH_IMAGE -> {
                activity.findViewById<ImageView>(R.id.ivIndicatorCS).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            // ECO_GREEN_IMAGE turns Eco green, and ECO_GREYISH_IMAGE or ECO_INACTIVE_IMAGE turn it
            // grey.
            LiveScreenUpdateEnum.ECO_GREEN_IMAGE -> {
                activity.findViewById<ImageView>(R.id.ivIndicatorEco).setColorFilter(
                ContextCompat.getColor(activity, R.color.liveScreenGreen))}
            LiveScreenUpdateEnum.ECO_GREYISH_IMAGE -> {
                activity.findViewById<ImageView>(R.id.ivIndicatorEco).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            // AC_VALUE_OFF tints the same view as AC_VALUE_ON and AC_INACTIVE_IMAGE, so the last
            // of these to run decides the AC colour.
            LiveScreenUpdateEnum.AC_VALUE_OFF -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorAC).setColorFilter(
                ContextCompat.getColor(activity, R.color.white))}
            // PK has four states: PARKING_BLUE_IMAGE is red, PARKING_YELLOW_IMAGE is green,
            // PARKING_GREY_IMAGE is white and PARKING_INACTIVE_IMAGE is grey.
            LiveScreenUpdateEnum.PARKING_BLUE_IMAGE -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorPK).setColorFilter(
                ContextCompat.getColor(activity, R.color.red))}
            LiveScreenUpdateEnum.PARKING_YELLOW_IMAGE -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorPK).setColorFilter(
                ContextCompat.getColor(activity, R.color.liveScreenGreen))}
            // GREY gives white here. Grey comes only from PARKING_INACTIVE_IMAGE.
            LiveScreenUpdateEnum.PARKING_GREY_IMAGE -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorPK).setColorFilter(
                ContextCompat.getColor(activity, R.color.white))}
            // ML uses ML_VALUE_ON for red and ML_VALUE_OFF for white, and SB uses SB_VALUE_OFF for
            // white. Their grey states are ML_INACTIVE_IMAGE and SB_INACTIVE_IMAGE.
            LiveScreenUpdateEnum.ML_VALUE_ON -> {activity.findViewById<ImageView>(R.id.ivICIndicatorML).setColorFilter(
                ContextCompat.getColor(activity, R.color.red))}
            LiveScreenUpdateEnum.ML_VALUE_OFF -> {activity.findViewById<ImageView>(R.id.ivICIndicatorML).setColorFilter(
                ContextCompat.getColor(activity, R.color.white))}
            // This has the same effect as SB_BLUE_IMAGE, so either constant turns SB red.
            LiveScreenUpdateEnum.SB_VALUE_ON -> {activity.findViewById<ImageView>(R.id.ivICIndicatorSB).setColorFilter(
                ContextCompat.getColor(activity, R.color.red))}
            LiveScreenUpdateEnum.SB_VALUE_OFF -> {activity.findViewById<ImageView>(R.id.ivICIndicatorSB).setColorFilter(
                ContextCompat.getColor(activity, R.color.white))}
            // The HL and DL INACTIVE values grey out those icons in the same EV, IC order as their
            // coloured values.
            LiveScreenUpdateEnum.HL_INACTIVE_IMAGE -> {
                activity.findViewById<ImageView>(R.id.ivEVIndicatorHL).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            LiveScreenUpdateEnum.HL_INACTIVE_ICON_IMAGE -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorHL).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            LiveScreenUpdateEnum.DL_INACTIVE_IMAGE -> {
                activity.findViewById<ImageView>(R.id.ivEVIndicatorDL).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            LiveScreenUpdateEnum.DL_INACTIVE_ICON_IMAGE -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorDL).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            LiveScreenUpdateEnum.BCS_INACTIVE_IMAGE -> {
                activity.findViewById<ImageView>(R.id.ivIndicatorCS).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            LiveScreenUpdateEnum.ECO_INACTIVE_IMAGE -> {
                activity.findViewById<ImageView>(R.id.ivIndicatorEco).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            LiveScreenUpdateEnum.AC_INACTIVE_IMAGE -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorAC).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            // The INACTIVE values only change the tint. The icons stay visible and can be
            // recoloured by any later update.
            LiveScreenUpdateEnum.PARKING_INACTIVE_IMAGE -> {
                activity.findViewById<ImageView>(R.id.ivICIndicatorPK).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            LiveScreenUpdateEnum.ML_INACTIVE_IMAGE -> {activity.findViewById<ImageView>(R.id.ivICIndicatorML).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            // Every one of the 32 constants has a branch, so the else below is never taken. A new
            // constant added without a branch throws NullPointerException.
            LiveScreenUpdateEnum.SB_INACTIVE_IMAGE -> {activity.findViewById<ImageView>(R.id.ivICIndicatorSB).setColorFilter(
                ContextCompat.getColor(activity, R.color.disabledGrey))}
            else -> throw NullPointerException()
        }
    }
}
