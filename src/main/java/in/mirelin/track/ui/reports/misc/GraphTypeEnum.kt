package `in`.mirelin.track.ui.reports.misc

/**
 * The graphs of the insight report, one chart each.
 */
enum class GraphTypeEnum {
    /**
     * Fuel is the type used for the data of the third graphs call.
     */
    Odometer, Speed, Battery, EngineSpeed, Signal, Fuel, Distance
}
