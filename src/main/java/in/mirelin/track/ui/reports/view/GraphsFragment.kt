/*
 * Shows a report screen of seven line charts: odometer, speed, signal, battery, engine speed, fuel
 * and distance. It also shows the chosen start and end of the report's time range. onViewCreated
 * fills the date labels, gives every chart the same axis and legend setup, and attaches a tap
 * listener to each chart. setGraphData is called from outside with one GraphTypeEnum and its
 * LineDataSets, styles those sets and replaces that chart's data. A tap on a point goes through
 * removeExtras and setSpannedText to write the value and its unit into the chart's TextView.
 * Charts are reached through synthetic view properties, so setGraphData only works once the view
 * exists.
 */
package `in`.mirelin.track.ui.reports.view

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.LargeValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import `in`.mirelin.track.R
import `in`.mirelin.track.base.BaseFragment
import `in`.mirelin.track.custom.IndexAxisValueFormatter
import `in`.mirelin.track.ui.reports.misc.GraphTypeEnum
import `in`.mirelin.track.utils.Commons

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_graphs.*

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent

/**
 * The fragment is hosted by ReportsActivity; through BaseFragment it gets mActivity and
 * dataRepository. Charts hold no data until setGraphData supplies it, once per GraphTypeEnum
 * value.
 */
class GraphsFragment : BaseFragment<ReportsActivity>(), KoinComponent {
    /**
     * The report view model is resolved lazily through Koin the first time this property is read,
     * not when the fragment is built.
     */
    val mViewModel by viewModel<ReportsViewModel>()


    /**
     * Inflates the layout without attaching it (attachToRoot false), because the fragment manager
     * adds the returned view to the container itself.
     */
    override fun onCreateView(
        pInflater: LayoutInflater,
        pContainer: ViewGroup?,
        pSavedInstanceState: Bundle?
    ): View {
        return pInflater.inflate(R.layout.fragment_graphs, pContainer, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The setup order matters: the date labels come first, then the shared chart setup, then the
     * listeners. Every chart except the battery one gets the same block: empty description, no
     * animation, x steps of at least 1, no right axis, no grid lines, hidden legend, no pinch
     * scaling, x labels at the bottom, the IndexAxisValueFormatter on x and the
     * LargeValueFormatter on y.
     */
    override fun onViewCreated(pView: View, pSavedInstanceState: Bundle?) {
        initDateFilterContainer()
        // One position value is shared by all seven charts, so they all put x labels below the
        // plot.
        val xAxisPosition = XAxis.XAxisPosition.BOTTOM
        odoGraph.description.text = ""
        odoGraph.animateY(0)
        // With granularity on and set to 1, the x axis never labels fractional positions, so the
        // index formatter only sees whole-number x values.
        odoGraph.xAxis.isGranularityEnabled = true
        odoGraph.xAxis.granularity = 1f
        odoGraph.axisRight.isEnabled = false
        odoGraph.xAxis.setDrawGridLines(false)
        odoGraph.axisLeft.setDrawGridLines(false)
        odoGraph.legend.isWordWrapEnabled = true
        odoGraph.legend.isEnabled = false
        // Scaling is off, so the user cannot zoom these charts. The battery chart skips this call,
        // so it keeps whatever scaling default the chart library has.
        odoGraph.setScaleEnabled(false)
        odoGraph.xAxis.position = xAxisPosition
        odoGraph.xAxis.valueFormatter = IndexAxisValueFormatter()
        odoGraph.axisLeft.valueFormatter = LargeValueFormatter()
        // Passing null with callListener false clears any highlight without calling the listener
        // that is attached later in this method.
        odoGraph.highlightValue(null, false)


        speedGraph.description.text = ""
        speedGraph.animateY(0)
        speedGraph.xAxis.isGranularityEnabled = true
        speedGraph.xAxis.granularity = 1f
        speedGraph.axisRight.isEnabled = false
        speedGraph.xAxis.setDrawGridLines(false)
        speedGraph.axisLeft.setDrawGridLines(false)
        speedGraph.legend.isWordWrapEnabled = true
        speedGraph.legend.isEnabled = false
        speedGraph.setScaleEnabled(false)
        speedGraph.xAxis.position = xAxisPosition
        speedGraph.xAxis.valueFormatter = IndexAxisValueFormatter()
        speedGraph.axisLeft.valueFormatter = LargeValueFormatter()
        speedGraph.highlightValue(null, false)

        signalGraph.description.text = ""
        signalGraph.animateY(0)
        signalGraph.xAxis.isGranularityEnabled = true
        signalGraph.xAxis.granularity = 1f
        signalGraph.axisRight.isEnabled = false
        signalGraph.xAxis.setDrawGridLines(false)
        signalGraph.axisLeft.setDrawGridLines(false)
        signalGraph.legend.isWordWrapEnabled = true
        signalGraph.legend.isEnabled = false
        signalGraph.setScaleEnabled(false)
        signalGraph.xAxis.position = xAxisPosition
        signalGraph.xAxis.valueFormatter = IndexAxisValueFormatter()
        signalGraph.axisLeft.valueFormatter = LargeValueFormatter()
        signalGraph.highlightValue(null, false)

        // The battery chart differs from the others: it draws markers, animates its y values over
        // 1000 ms, and does not disable scaling or turn on legend word wrap.
        batteryGraph.description.text = ""
        batteryGraph.setDrawMarkers(true)
        // This BOTH_SIDED position is overwritten further down by the shared BOTTOM position, so
        // the later assignment is the one that takes effect.
        batteryGraph.xAxis.position = XAxis.XAxisPosition.BOTH_SIDED
        batteryGraph.animateY(1000)
        batteryGraph.xAxis.valueFormatter = IndexAxisValueFormatter()
        batteryGraph.axisLeft.valueFormatter = LargeValueFormatter()
        batteryGraph.xAxis.isGranularityEnabled = true
        batteryGraph.xAxis.granularity = 1f
        batteryGraph.axisRight.isEnabled = false
        batteryGraph.legend.isEnabled = false
        batteryGraph.xAxis.setDrawGridLines(false)
        batteryGraph.axisLeft.setDrawGridLines(false)
        batteryGraph.xAxis.position = xAxisPosition
        batteryGraph.highlightValue(null, false)


        rpmGraph.description.text = ""
        rpmGraph.animateY(0)
        rpmGraph.xAxis.isGranularityEnabled = true
        rpmGraph.xAxis.granularity = 1f
        rpmGraph.axisRight.isEnabled = false
        rpmGraph.xAxis.setDrawGridLines(false)
        rpmGraph.axisLeft.setDrawGridLines(false)
        rpmGraph.legend.isWordWrapEnabled = true
        rpmGraph.legend.isEnabled = false
        rpmGraph.setScaleEnabled(false)
        rpmGraph.xAxis.position = xAxisPosition
        rpmGraph.xAxis.valueFormatter = IndexAxisValueFormatter()
        rpmGraph.axisLeft.valueFormatter = LargeValueFormatter()
        rpmGraph.highlightValue(null, false)

        fuelGraph.description.text = ""
        fuelGraph.animateY(0)
        fuelGraph.xAxis.isGranularityEnabled = true
        fuelGraph.xAxis.granularity = 1f
        fuelGraph.axisRight.isEnabled = false
        fuelGraph.xAxis.setDrawGridLines(false)
        fuelGraph.axisLeft.setDrawGridLines(false)
        fuelGraph.legend.isWordWrapEnabled = true
        fuelGraph.legend.isEnabled = false
        fuelGraph.setScaleEnabled(false)
        fuelGraph.xAxis.position = xAxisPosition
        fuelGraph.xAxis.valueFormatter = IndexAxisValueFormatter()
        fuelGraph.axisLeft.valueFormatter = LargeValueFormatter()
        fuelGraph.highlightValue(null, false)


        distanceGraph.description.text = ""
        distanceGraph.animateY(0)
        distanceGraph.xAxis.isGranularityEnabled = true
        distanceGraph.xAxis.granularity = 1f
        distanceGraph.axisRight.isEnabled = false
        distanceGraph.xAxis.setDrawGridLines(false)
        distanceGraph.axisLeft.setDrawGridLines(false)
        distanceGraph.legend.isWordWrapEnabled = true
        distanceGraph.legend.isEnabled = false
        distanceGraph.setScaleEnabled(false)
        distanceGraph.xAxis.position = xAxisPosition
        distanceGraph.xAxis.valueFormatter = IndexAxisValueFormatter()
        distanceGraph.axisLeft.valueFormatter = LargeValueFormatter()
        distanceGraph.highlightValue(null, false)

        // Reports reaching this screen through Commons.track. This happens every time the view is
        // created, including when the fragment returns from the back stack and its view is
        // rebuilt.
        Commons.track("User Reached Insight Report", "Report")

        clDateFilter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(pClickedView: View?) {
                // The filter screen is pushed onto the back stack into the filter container;
                // mActivity may be null once the fragment is detached, in which case the tap does
                // nothing.
                mActivity?.addFragment(ReportsFilterFragment(), true, null, R.id.flReportFilterFragmentContainer)
            }

        })

        // Each chart's listener follows the same pattern: it takes the tapped entry's y value,
        // trims it with removeExtras, adds a unit, and passes it to setSpannedText with the
        // chart's line colour. For example, a y of 1520.0 on the odometer chart shows as " :
        // 1520km". The empty onNothingSelected bodies leave the last shown value in place when the
        // selection is cleared.
        odoGraph.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(pE: Entry?, pH: Highlight?) {
                setSpannedText(tvOdo, " : ", removeExtras(pE!!.y.toString())!! + "km", R.color.graphOdo)
            }

            override fun onNothingSelected() {
            }

        })

        // The speed unit is "kmph". A tapped 60.5 shows as " : 60.5kmph" in the GPS speed colour.
        speedGraph.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(pE: Entry?, pH: Highlight?) {
                setSpannedText(tvSpeed, " : ", removeExtras(pE!!.y.toString())!! + "kmph", R.color.graphGpsSpeed)
            }

            override fun onNothingSelected() {
            }

        })

        // The signal value gets no unit, so a tapped 18.0 shows as " : 18".
        signalGraph.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(pE: Entry?, pH: Highlight?) {
                setSpannedText(tvSignal, " : ", removeExtras(pE!!.y.toString())!!, R.color.graphSignal)
            }

            override fun onNothingSelected() {
            }
        })

        // The engine speed unit is "rpm", in the engine speed colour.
        rpmGraph.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(pE: Entry?, pH: Highlight?) {
                setSpannedText(tvRpm, " : ", removeExtras(pE!!.y.toString())!! + "rpm", R.color.graphEngineSpeed)
            }

            override fun onNothingSelected() {
            }

        })

        // The fuel chart's header and unit depend on ReportsActivity.vehicleTypeEV, read at tap
        // time. For an EV the header becomes "SOC" and 80.0 shows as " : 80%". Otherwise the
        // header is "Fuel" and 12.5 shows as " : 12.5ltrs". The header only changes once a point
        // has been tapped.
        fuelGraph.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            @SuppressLint("SetTextI18n")
            override fun onValueSelected(pE: Entry?, pH: Highlight?) {
                if (ReportsActivity.vehicleTypeEV){
                    tvFuelHeader.text="SOC"
                    setSpannedText(tvFuel, " : ", removeExtras(pE!!.y.toString())!! + '%', R.color.graphFuel)
                } else{
                    tvFuelHeader.text="Fuel"
                    setSpannedText(tvFuel, " : ", removeExtras(pE!!.y.toString())!! + "ltrs", R.color.graphFuel)
                }
            }

            override fun onNothingSelected() {
            }

        })

        // The distance value uses the same "km" unit as the odometer, but its own distance colour.
        distanceGraph.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(pE: Entry?, pH: Highlight?) {
                setSpannedText(tvDistance, " : ", removeExtras(pE!!.y.toString())!! + "km", R.color.graphDistance)
            }

            override fun onNothingSelected() {
            }

        })
        // The dataSetIndex comes from the order setGraphData adds the two battery sets. Both
        // branches add the unit 'v', so 12.6 shows as " : 12.6v" in the colour of the matching
        // line.
        batteryGraph.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(pE: Entry?, pH: Highlight?) {
                // Data set 0 is the vehicle battery, the other one the device battery
                if(pH!!.dataSetIndex!=0) {
                    setSpannedText(
                        tvDeviceBattery, " : ", removeExtras(pE!!.y.toString())!! + 'v',
                        R.color.graphDeviceBattery
                    )
                }else{
                    setSpannedText(
                        tvVehicleBattery, " : ", removeExtras(pE!!.y.toString())!! + 'v',
                        R.color.graphVehicleBattery
                    )
                }
            }

            override fun onNothingSelected() {
            }
        })

    }

    /**
     * Builds the text from two spans: the prefix in black and the suffix in pColor, which is a
     * colour resource id, not a colour value. With " : " and "12km", the separator is black and
     * "12km" is coloured. The span flags are 0. A null TextView means nothing is shown, but
     * requireContext is still called, so the fragment must be attached.
     */
    fun setSpannedText(pTextView: TextView?, pPrefix: String, pSuffix: String, pColor: Int) {
        val finalSpannable = SpannableStringBuilder()
        val prefix = SpannableString(pPrefix)
        val prefixLength = prefix.length
        prefix.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.black)), 0, prefixLength, 0)
        finalSpannable.append(prefix)
        val suffix = SpannableString(pSuffix)
        // Each span covers its whole string, from index 0 to its length. An empty suffix gives a
        // zero-length span and leaves only the black prefix visible.
        val suffixLength = pSuffix.length
        suffix.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), pColor)), 0, suffixLength, 0)
        finalSpannable.append(suffix)
        // Passing BufferType.SPANNABLE tells the TextView to keep the text in a spannable form.
        pTextView?.setText(finalSpannable, TextView.BufferType.SPANNABLE)
    }

    /**
     * Drops a zero fraction from a value's text: "12.0" gives "12" and "12.50" gives "12.5".
     */
    fun removeExtras(pValue: String): String? =
        if (pValue.contains('.')) pValue.trimEnd('0').trimEnd('.') else pValue

    /**
     * Each call replaces the data of exactly one chart, picked by pData.first; the other charts
     * keep their current data. Each branch builds a fresh LineData, so sets from an earlier call
     * are dropped. The given LineDataSet objects are styled in place: black highlight lines in
     * both directions, no point circles, 2-pixel lines, the chart's own colour and left-axis
     * dependency. Every branch reads pData.second.first(), so an empty array throws instead of
     * clearing the chart.
     */
    fun setGraphData(pData: Pair<GraphTypeEnum, Array<LineDataSet>>) {
        // Every set is tied to the left y axis, because onViewCreated turns the right axis off on
        // all charts.
        val axisDependency = YAxis.AxisDependency.LEFT
        when (pData.first) {
            GraphTypeEnum.Odometer -> {
                // The chart is invalidated before its new data is assigned, inside the same
                // branch.
                odoGraph.invalidate()
                val data = LineData()
                val odoDataSet = pData.second.first()
                odoDataSet.highLightColor = ContextCompat.getColor(requireContext(), R.color.black)
                odoDataSet.axisDependency = axisDependency
                odoDataSet.isHighlightEnabled = true
                odoDataSet.setDrawCircles(false)
                odoDataSet.lineWidth = 2f
                odoDataSet.color = ContextCompat.getColor(requireContext(), R.color.graphOdo)
                odoDataSet.setDrawVerticalHighlightIndicator(true)
                odoDataSet.setDrawHorizontalHighlightIndicator(true)
                odoDataSet.valueTextColor =  ContextCompat.getColor(requireContext(), R.color.colorPrimary)
                data.addDataSet(odoDataSet)
                odoGraph.data = data

            }
            GraphTypeEnum.Speed -> {
                speedGraph.invalidate()
                val data = LineData()
                val speedDataSet = pData.second.first()
                speedDataSet.highLightColor = ContextCompat.getColor(requireContext(), R.color.black)
                speedDataSet.axisDependency = axisDependency
                speedDataSet.setDrawCircles(false)
                speedDataSet.isHighlightEnabled = true
                speedDataSet.lineWidth = 2f
                speedDataSet.color = ContextCompat.getColor(requireContext(), R.color.graphGpsSpeed)
                speedDataSet.setDrawVerticalHighlightIndicator(true)
                speedDataSet.setDrawHorizontalHighlightIndicator(true)
                speedDataSet.valueTextColor =  ContextCompat.getColor(requireContext(), R.color.colorPrimary)
                data.addDataSet(speedDataSet)
                speedGraph.data = data
            }
            // The battery branch needs at least two sets. pData.second[1] throws on a one-element
            // array, and any sets past the second are ignored.
            GraphTypeEnum.Battery -> {
                batteryGraph.invalidate()
                val data = LineData()
                val batteryDataSet = pData.second.first()
                val batteryDataSet2 = pData.second[1]
                batteryDataSet.setDrawCircles(false)
                batteryDataSet2.setDrawCircles(false)
                batteryDataSet.highLightColor = ContextCompat.getColor(requireContext(), R.color.black)
                batteryDataSet2.highLightColor = ContextCompat.getColor(requireContext(), R.color.black)
                batteryDataSet.axisDependency = axisDependency
                batteryDataSet.isHighlightEnabled = true
                batteryDataSet.lineWidth = 2f
                batteryDataSet.color = ContextCompat.getColor(requireContext(), R.color.graphVehicleBattery)
                batteryDataSet.setDrawVerticalHighlightIndicator(true)
                batteryDataSet.setDrawHorizontalHighlightIndicator(true)
                batteryDataSet.valueTextColor =  ContextCompat.getColor(requireContext(), R.color.colorPrimary)
                // The first set is added first, so it gets dataSetIndex 0. The battery listener
                // relies on this order to send index 0 to tvVehicleBattery and any other index to
                // tvDeviceBattery.
                data.addDataSet(batteryDataSet)

                batteryDataSet2.axisDependency = axisDependency
                batteryDataSet2.isHighlightEnabled = true
                batteryDataSet2.lineWidth = 2f
                batteryDataSet2.color = ContextCompat.getColor(requireContext(), R.color.graphDeviceBattery)
                batteryDataSet2.setDrawVerticalHighlightIndicator(true)
                batteryDataSet2.setDrawHorizontalHighlightIndicator(true)
                batteryDataSet2.valueTextColor =  ContextCompat.getColor(requireContext(), R.color.colorPrimary)
                // The second set becomes index 1 and is drawn in the device battery colour,
                // matching where its tapped values are shown.
                data.addDataSet(batteryDataSet2)
                batteryGraph.data = data

            }
            GraphTypeEnum.EngineSpeed -> {
                rpmGraph.invalidate()
                val data = LineData()
                val rpmDataSet = pData.second.first()
                rpmDataSet.highLightColor = ContextCompat.getColor(requireContext(), R.color.black)
                rpmDataSet.axisDependency = axisDependency
                rpmDataSet.setDrawCircles(false)
                rpmDataSet.isHighlightEnabled = true
                rpmDataSet.lineWidth = 2f
                rpmDataSet.color = ContextCompat.getColor(requireContext(), R.color.graphEngineSpeed)
                rpmDataSet.setDrawVerticalHighlightIndicator(true)
                rpmDataSet.setDrawHorizontalHighlightIndicator(true)
                rpmDataSet.valueTextColor =  ContextCompat.getColor(requireContext(), R.color.colorPrimary)
                data.addDataSet(rpmDataSet)
                rpmGraph.data = data

            }
            GraphTypeEnum.Signal -> {
                signalGraph.invalidate()
                val data = LineData()
                val signalDataSet = pData.second.first()
                signalDataSet.highLightColor = ContextCompat.getColor(requireContext(), R.color.black)
                signalDataSet.axisDependency = axisDependency
                signalDataSet.isHighlightEnabled = true
                signalDataSet.setDrawCircles(false)
                signalDataSet.lineWidth = 2f
                signalDataSet.color = ContextCompat.getColor(requireContext(), R.color.graphSignal)
                signalDataSet.setDrawVerticalHighlightIndicator(true)
                signalDataSet.setDrawHorizontalHighlightIndicator(true)
                signalDataSet.valueTextColor =  ContextCompat.getColor(requireContext(), R.color.colorPrimary)
                data.addDataSet(signalDataSet)
                signalGraph.data = data
            }
            // The fuel line always uses the graphFuel colour. Whether the values are litres or
            // percent only changes the labels the tap listener writes.
            GraphTypeEnum.Fuel -> {
                fuelGraph.invalidate()
                val data = LineData()
                val fuelDataSet = pData.second.first()
                fuelDataSet.highLightColor = ContextCompat.getColor(requireContext(), R.color.black)
                fuelDataSet.axisDependency = axisDependency
                fuelDataSet.isHighlightEnabled = true
                fuelDataSet.setDrawCircles(false)
                fuelDataSet.lineWidth = 2f
                fuelDataSet.color = ContextCompat.getColor(requireContext(), R.color.graphFuel)
                fuelDataSet.setDrawVerticalHighlightIndicator(true)
                fuelDataSet.setDrawHorizontalHighlightIndicator(true)
                fuelDataSet.valueTextColor =  ContextCompat.getColor(requireContext(), R.color.colorPrimary)
                data.addDataSet(fuelDataSet)
                fuelGraph.data = data
            }
            GraphTypeEnum.Distance -> {
                distanceGraph.invalidate()
                val data = LineData()
                val distanceDataSet = pData.second.first()
                distanceDataSet.highLightColor = ContextCompat.getColor(requireContext(), R.color.black)
                distanceDataSet.axisDependency = axisDependency
                distanceDataSet.isHighlightEnabled = true
                distanceDataSet.setDrawCircles(false)
                distanceDataSet.lineWidth = 2f
                distanceDataSet.color = ContextCompat.getColor(requireContext(), R.color.graphDistance)
                distanceDataSet.setDrawVerticalHighlightIndicator(true)
                distanceDataSet.setDrawHorizontalHighlightIndicator(true)
                distanceDataSet.valueTextColor =  ContextCompat.getColor(requireContext(), R.color.colorPrimary)
                data.addDataSet(distanceDataSet)
                distanceGraph.data = data
            }
        }

    }

    /**
     * Fills the two filter labels from the repository's selected range. The range values are
     * passed to Date as milliseconds since the epoch, then formatted as day, short English month,
     * four-digit year and 24-hour time. It uses requireView, so it must run after onCreateView has
     * returned a view, as it does at the start of onViewCreated.
     */
    @SuppressLint("SetTextI18n")
    fun initDateFilterContainer() {
        // The filter background gets the reportFilterColor tint with LIGHTEN only when the device
        // runs API level 21 exactly. Earlier and later levels keep the background as the layout
        // defines it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<ConstraintLayout>(R.id.clDateFilter).background.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.reportFilterColor
                ), PorterDuff.Mode.LIGHTEN
            )
        }
        val startDate = Date(dataRepository.selectedStartDateTime)
        // Commons.sdf is shared state. Replacing it here means any other code that later formats
        // through Commons.sdf uses this pattern and the English locale. The formatter uses the
        // device's default time zone.
        Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
        val startDateString = Commons.sdf.format(startDate)
        requireView().findViewById<TextView>(R.id.tvFilterStartDate).text = startDateString
        val endDate = Date(dataRepository.selectedEndDateTime)
        // The same pattern is assigned again before the end date is formatted, so the end label
        // uses it even if Commons.sdf was replaced after the start date was formatted.
        Commons.sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
        val endDateString = Commons.sdf.format(endDate)
        requireView().findViewById<TextView>(R.id.tvFilterEndDate).text = endDateString
    }

}
