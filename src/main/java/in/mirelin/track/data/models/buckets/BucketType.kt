/*
 * Maps integer bucket ids to enum constants and turns each id into a drawable resource and a text
 * label. getBucketImage and getBucket both first resolve the id through getBucketTypeFromId, then
 * pick a result per constant with a `when` that covers every constant. An id with no matching
 * constant falls back to the empty circular background image or to the text "UNKNOWN".
 * getBucketValue ignores its key and always returns an empty list.
 */
package `in`.mirelin.track.data.models.buckets

import `in`.mirelin.track.R

/**
 * Each constant carries a numeric id. The ids are unique but are neither in declaration order nor
 * contiguous: 0 through 12 and 17 through 31 are used, and 13 to 16 are not, so an incoming 14
 * resolves to no constant.
 */
enum class BucketType(var id: Int) {
    ALL(2),

    RUNNING_GREEN(3),
    STOPPED_BLUE(4),
    IMMOBILIZED_RED(5),
    NOT_COMM(6),
    NOT_COMM_KLE(8),
    PULL_OUT(7),
    MIL(10),
    PANIC_BTN(9),
    TAMP(11),
    ON_ROAD(0),
    OFF_ROAD(1),
    //Battery Ids
    VERY_BAD_BATTERY(12),
    BAD_BATTERY(17),
    AVG_BATTERY(18),
    GOOD_BATTERY(19),
    LOCATION_NEVER_RECEIVED(20),
    NO_GPS_FIX(21),

    /**
     * The soc_ constants are percentage ranges whose names give the bounds, from 0-25 up to
     * exactly 100, with ids 22 to 26.
     */
    soc_0_25(22),
    soc_25_50(23),
    soc_50_75(24),
    soc_75_100(25),
    soc_100(26),
    /**
     * The btt_ constants are temperature ranges in degrees Celsius, going by their labels in
     * getBucket; btt_a_45 covers 45 and above.
     */
    btt_0_15(27),
    btt_15_30(28),
    btt_30_45(29),
    btt_a_45(30),
    curentlycharging(31)
    ;

    companion object {
        /**
         * Resolves the id and returns a drawable id for its constant. The soc_ colours run red,
         * yellow, blue, green as the range rises, while the btt_ colours run the other way. For
         * example, getBucketImage(22) and getBucketImage(30) both give the red battery icon.
         */
        fun getBucketImage(bucketId: Int): Int {
            val bucketType = getBucketTypeFromId(bucketId)
            return if (bucketType != null) {
                // This `when` is used as a value, so it must cover every constant; adding an enum
                // entry without a branch here stops the build.
                when (bucketType) {
                    RUNNING_GREEN -> {
                        R.drawable.ic_dashboard_running
                    }
                    // This branch returns from the function directly instead of yielding a value
                    // to the `when`; the caller gets the same drawable either way.
                    NO_GPS_FIX -> {
                        return R.drawable.ic_no_gps_fix
                    }
                    GOOD_BATTERY -> {
                        R.drawable.ic_dashboard_good_battery
                    }
                    AVG_BATTERY -> {
                        R.drawable.ic_dashboard_avg_battery
                    }
                    BAD_BATTERY -> {
                        R.drawable.ic_dashboard_bad_battery
                    }
                    VERY_BAD_BATTERY -> {
                        R.drawable.ic_dashboard_very_bad_battery
                    }
                    LOCATION_NEVER_RECEIVED -> {
                        R.drawable.ic_no_location
                    }
                    STOPPED_BLUE -> {
                        R.drawable.ic_dashboard_stopped
                    }
                    IMMOBILIZED_RED -> {
                        R.drawable.ic_dashboard_mobilized_1
                    }
                    NOT_COMM -> {
                        R.drawable.ic_dashboard_non_communicating
                    }
                    NOT_COMM_KLE -> {
                        R.drawable.ic_dashboard_kle_non_communicating
                    }
                    PULL_OUT -> {
                        R.drawable.ic_dashboard_disconnected
                    }
                    PANIC_BTN -> {
                        R.drawable.ic_dashboard_panic_button
                    }
                    ALL -> {
                        R.drawable.ic_dashboard_all_vehicles
                    }
                    ON_ROAD -> {
                        R.drawable.ic_dashboard_on_road
                    }
                    OFF_ROAD -> {
                        R.drawable.ic_dashboard_off_road
                    }
                    MIL -> {
                        R.drawable.ic_dashboard_mil_3
                    }
                    TAMP -> {
                        R.drawable.ic_dashboard_tampered
                    }
                    soc_0_25 -> {
                        R.drawable.ic_battery_icon_red
                            }
                            soc_25_50 -> {
                        R.drawable.ic_battery_icon_yellow
                    }
                    soc_50_75 -> {
                        R.drawable.ic_battery_icon_blue
                            }
                            soc_75_100 -> {
                        R.drawable.ic_battery_icon_green

                    }
                    // soc_75_100 and soc_100 share the green icon, so only their text labels tell
                    // them apart.
                    soc_100 -> {
                        R.drawable.ic_battery_icon_green

                    }
                    btt_0_15 -> {
                        R.drawable.ic_battery_icon_green
                    }
                    btt_15_30 -> {
                        R.drawable.ic_battery_icon_blue
                    }
                    btt_30_45 -> {
                        R.drawable.ic_battery_icon_yellow
                    }
                    btt_a_45 -> {
                        R.drawable.ic_battery_icon_red
                    }
                    curentlycharging->{
                        R.drawable.ic_plug
                    }
                }
            } else R.drawable.ic_dashboard_empty_circular_background
        }

        /**
         * Scans values(), which builds a fresh array on each call, and returns the first constant
         * whose id equals bucketId. Because the ids are unique, that is the only match. For
         * example, 7 gives PULL_OUT and 13 gives null.
         */
        fun getBucketTypeFromId(bucketId: Int): BucketType? {
            for (type in values()) {
                if (type.id == bucketId) {
                    return type
                }
            }
            return null
        }

        /**
         * The parent buckets whose stat the given stat key is counted in. Every bucket here
         * stands on its own (none is nested in another), so a key has no parents.
         */
        fun getBucketValue(key: Int): Iterable<Int> = emptyList()

        /**
         * Returns the display label for a bucket id. Every known label holds exactly one line
         * break, so each spans two lines of text. The break comes at the end for most names, and
         * between words for "Kle\nNon-Comm" and "Very Bad\nBattery". An unknown id gives
         * "UNKNOWN", with no break.
         */
        fun getBucket(bucketId: Int): String {
            val bucketType = getBucketTypeFromId(bucketId)
            return if (bucketType != null) {
                when (bucketType) {
                    RUNNING_GREEN -> {
                        "Running\n"
                    }
                    STOPPED_BLUE -> {
                        "Stopped\n"
                    }
                    IMMOBILIZED_RED -> {
                        "Immobilized\n"
                    }
                    NOT_COMM -> {
                        "Non-Comm\n"
                    }
                    NOT_COMM_KLE -> {
                        "Kle\nNon-Comm"
                    }
                    PULL_OUT -> {
                        "Disconnected\n"
                    }
                    PANIC_BTN -> {
                        "Panic Button\n"
                    }
                    ALL -> {
                        "All\n"
                    }
                    ON_ROAD -> {
                        "On Road\n"
                    }
                    OFF_ROAD -> {
                        "Off Road\n"
                    }
                    MIL -> {
                        "DTC\n"
                    }
                    TAMP -> {
                        "Tampered\n"
                    }
                    VERY_BAD_BATTERY -> {
                        "Very Bad\nBattery"
                    }
                    BAD_BATTERY -> {
                        "Bad Battery\n"
                    }
                    AVG_BATTERY -> {
                        "Average Battery\n"
                    }
                    GOOD_BATTERY -> {
                        "Good Battery\n"
                    }
                    LOCATION_NEVER_RECEIVED -> {
                        "Location Never Received\n"
                    }
                    NO_GPS_FIX -> {
                        "No GPS Fix\n"

                    }
                    soc_0_25 -> {
                        "SOC 0-25%\n"
                        }
                        soc_25_50 -> {
                            "SOC 25-50%\n"
                        }
                        soc_50_75 -> {
                            "SOC 50-75%\n"
                        }
                        soc_75_100 -> {
                            "SOC 75-100%\n"
                        }
                        soc_100 -> {
                            "SOC 100\n"
                        }
                btt_0_15 -> {
                    "Temp 0-15℃\n"
                    }
                    btt_15_30 -> {
                        "Temp 15-30℃\n"
                    }
                    btt_30_45 -> {
                        "Temp 30-45℃\n"
                    }
                    btt_a_45 -> {
                        "Temp 45℃+\n"
                    }
                    curentlycharging->{
                        "Currently Charging\n"
                    }
                }
            } else {
                "UNKNOWN"
            }
        }
    }
}
