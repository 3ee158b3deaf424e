/*
 * Binds dashboard data into one of six EV child fragments, as a Runnable posted with an id. Each
 * branch finds its fragment in the activity's support fragment manager by the fragment class's
 * simple name and reads evDashboard.value?.data from the parent fragment's view model. It then
 * fills text views, appends to lists the fragment owns, sorts them and notifies the fragment's
 * adapter; branches 2, 4 and 5 also configure MPAndroidChart pie, line or bar charts. Those lists
 * are appended to and never cleared here, so running an id twice duplicates entries. Each branch
 * needs the fragment's view to exist, because requireView() throws IllegalStateException
 * otherwise.
 */
package `in`.mirelin.track.ui.evanalytics

import android.graphics.Color
import android.util.Log
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.Utils
import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.reports.evdashboard.TodayChargingItem
import java.util.Collections

/**
 * Runs one dashboard-binding job chosen by id (0 to 5); any other id does nothing. callback must be
 * an EvDropdownItemClickCallback, or the cast in every branch throws ClassCastException.
 */
class EvDashboardRunnable(val id: Int, val callback: Any?) : Runnable {
    override fun run() {
        // Each branch ends quietly when findFragmentByTag returns null or a fragment of another
        // type. That happens when no fragment was added under the class's simple name as its tag.
        when(id) {
            0 -> {
                (callback as EvDropdownItemClickCallback).fragment.let {
                    val frag = callback.fragment.activity?.supportFragmentManager?.findFragmentByTag(
                        EVChargeStatus::class.java.simpleName)
                    if (frag != null && frag is EVChargeStatus) {
                        val chargeStatus = frag
                        // dashboard is null until the LiveData holds a value, and bindData is then
                        // called with that null.
                        val dashboard = callback.fragment.mViewModel.evDashboard.value?.data
                        chargeStatus.bindData(dashboard)
                    }
                }
            }
            1 -> {
                (callback as EvDropdownItemClickCallback).fragment.let {
                    val frag = callback.fragment.activity?.supportFragmentManager?.findFragmentByTag(
                        EVCurrentlyCharging::class.java.simpleName)
                    if (frag != null && frag is EVCurrentlyCharging) {
                        val currentlyCharging = frag
                        val dashboard = callback.fragment.mViewModel.evDashboard.value?.data
                        // Kotlin's toString on a null receiver gives the text "null", so the view
                        // shows "null" when dashboard, the item or distribution is missing.
                        currentlyCharging.requireView().findViewById<TextView>(R.id.numCharging).text =
                            dashboard?.currentlyChargingItem?.distribution.toString()
                        // The !! throws NullPointerException when dashboard, currentlyChargingItem
                        // or its historyList is null. addAll keeps earlier entries, so a second
                        // run doubles the list.
                        currentlyCharging.historyList.addAll(dashboard?.currentlyChargingItem?.historyList!!)
                        // Sorting is skipped for zero or one items, because such a list is already
                        // in order.
                        if (currentlyCharging.historyList.size > 1) {
                            Collections.sort(currentlyCharging.historyList, EVCurrentlyChargingComparator())
                        }
                        // A null adapter means the list changes but nothing on screen is
                        // refreshed.
                        currentlyCharging.adapter?.notifyDataSetChanged()
                    }
                }
            }
            2 -> {
                (callback as EvDropdownItemClickCallback).fragment.let {
                    val frag = callback.fragment.activity?.supportFragmentManager?.findFragmentByTag(
                        EVFleetBatteryTemp::class.java.simpleName)
                    if (frag != null && frag is EVFleetBatteryTemp) {
                        val batteryTemp = frag
                        val dashboard = callback.fragment.mViewModel.evDashboard.value?.data
                        // Positions 0 to 3 map onto the four values/number view pairs. Any entry
                        // past index 3 matches no branch of the inner when and is ignored.
                        val distributionList = dashboard?.batteryTempItem?.distributionList
                        if (distributionList != null) {
                            for ((index, distributionData) in distributionList.withIndex()) {
                                when (index) {
                                    0 -> {
                                        batteryTemp.requireView().findViewById<TextView>(R.id.values).text =
                                            distributionData?.condition
                                        batteryTemp.requireView().findViewById<TextView>(R.id.number).text =
                                            distributionData?.value.toString()
                                        // A null value adds nothing to yData, so later values
                                        // shift down. For example, if entry 1 has a null value,
                                        // entry 2's value lands at yData index 1 and takes the
                                        // second colour.
                                        distributionData?.value?.toFloat()?.let {
                                            batteryTemp.yData.add(it)
                                        }
                                    }
                                    1 -> {
                                        batteryTemp.requireView().findViewById<TextView>(R.id.values2).text =
                                            distributionData?.condition
                                        batteryTemp.requireView().findViewById<TextView>(R.id.number2).text =
                                            distributionData?.value.toString()
                                        distributionData?.value?.toFloat()?.let {
                                            batteryTemp.yData.add(it)
                                        }
                                    }
                                    2 -> {
                                        batteryTemp.requireView().findViewById<TextView>(R.id.values3).text =
                                            distributionData?.condition
                                        batteryTemp.requireView().findViewById<TextView>(R.id.number3).text =
                                            distributionData?.value.toString()
                                        distributionData?.value?.toFloat()?.let {
                                            batteryTemp.yData.add(it)
                                        }
                                    }
                                    3 -> {
                                        batteryTemp.requireView().findViewById<TextView>(R.id.values4).text =
                                            distributionData?.condition
                                        batteryTemp.requireView().findViewById<TextView>(R.id.number4).text =
                                            distributionData?.value.toString()
                                        distributionData?.value?.toFloat()?.let {
                                            batteryTemp.yData.add(it)
                                        }
                                    }
                                }
                            }
                        }
                        // Same !! rule as the other history lists: a missing batteryTempItem or
                        // historyList throws NullPointerException after the text views were
                        // already written.
                        batteryTemp.historyList.addAll(dashboard?.batteryTempItem?.historyList!!)
                        if (batteryTemp.historyList.size > 1) {
                            Collections.sort(batteryTemp.historyList, EVFleetBatteryTempComparator())
                        }
                        batteryTemp.adapter?.notifyDataSetChanged()

                        //setPieChart
                        Log.d(EVFleetBatteryTemp.TAG, "addDataSet started")
                        // yData also still holds values from earlier runs, so the pie gets one
                        // slice per value ever added to it.
                        val yEntrys = ArrayList<PieEntry>()
                        val xEntrys = ArrayList<String>()
                        for (i in 0 until batteryTemp.yData.size) {
                            // The index i is passed as the entry's data object, not as a label.
                            yEntrys.add(PieEntry(batteryTemp.yData[i], i))
                        }
                        // Copies xData from index 1 onward, skipping its first element.
                        for (i in 1 until batteryTemp.xData.size) {
                            xEntrys.add(batteryTemp.xData[i])
                        }
                        //pie chart..
                        val pieDataSet = PieDataSet(yEntrys, "")
                        pieDataSet.sliceSpace = 2f
                        // Slice values are not drawn, and the numbers appear only in the text
                        // views set above.
                        pieDataSet.setDrawValues(false)
                        val colors = ArrayList<Int>()
                        colors.add(Color.parseColor("#5EAAA8"))
                        colors.add(Color.parseColor("#67BE5D"))
                        colors.add(Color.parseColor("#FDC479"))
                        colors.add(Color.parseColor("#F15F5F"))
                        // With more than four entries MPAndroidChart reuses these colours
                        // cyclically, so entry 4 gets the first colour again.
                        pieDataSet.colors = colors
                        val pieData = PieData(pieDataSet)
                        batteryTemp.requireView().findViewById<PieChart>(R.id.pieChart).data = pieData
                        // invalidate redraws the pie with the new data.
                        batteryTemp.requireView().findViewById<PieChart>(R.id.pieChart).invalidate()
                    }
                }
            }
            3 -> {
                (callback as EvDropdownItemClickCallback).fragment.let {
                    val frag = callback.fragment.activity?.supportFragmentManager?.findFragmentByTag(
                        EVChargingEvent::class.java.simpleName)
                    if (frag != null && frag is EVChargingEvent) {
                        val chargingEvent = frag
                        val dashboard = callback.fragment.mViewModel.evDashboard.value?.data
                        chargingEvent.requireView().findViewById<TextView>(R.id.numChargingEvent).text =
                            dashboard?.chargeDistributionItem?.distribution.toString()
                        // Throws NullPointerException when chargeDistributionItem or its
                        // historyList is null.
                        chargingEvent.historyList.addAll(dashboard?.chargeDistributionItem?.historyList!!)
                        // Counts are added for the whole historyList, including items kept from
                        // earlier runs. For example, two runs of 3 items leave 6 history items but
                        // 3 + 6 = 9 counts.
                        for (item in chargingEvent.historyList)
                            // The count is the size of each item's chargingevent list, or 0 when
                            // that list is null.
                            chargingEvent.eventCountArr.add(item.chargingevent?.size ?: 0)
                        chargingEvent.adapter?.notifyDataSetChanged()
                    }
                }
            }
            4 -> {
                (callback as EvDropdownItemClickCallback).fragment.let {
                    val frag = callback.fragment.activity?.supportFragmentManager?.findFragmentByTag(
                        EVChargingEventLog::class.java.simpleName)
                    if (frag != null && frag is EVChargingEventLog) {
                        val eventLog = frag
                        val dashboard = callback.fragment.mViewModel.evDashboard.value?.data

                        // The left axis maximum is pinned to the largest count, with no headroom
                        // above it.
                        var leftAxis = eventLog.requireView().findViewById<LineChart>(R.id.eventLogGraph).getAxisLeft()
                        // A null count is compared as 0f. For counts [2, null, 5] the largest is
                        // 5, and for a null or empty list the maximum becomes 0f.
                        val largest = dashboard?.todayChargingList?.maxByOrNull { it.count?.toFloat() ?: 0f }
                        leftAxis.axisMaximum = largest?.count?.toFloat() ?: 0f

                        // An empty fallback list lets the formatter and entry loop below run even
                        // with no data.
                        val todayChargingList: ArrayList<TodayChargingItem> = dashboard?.todayChargingList ?: ArrayList()

                        val xAxis = eventLog.requireView().findViewById<LineChart>(R.id.eventLogGraph).xAxis
                        xAxis.position = XAxis.XAxisPosition.BOTTOM
                        xAxis?.setDrawGridLines(false)
                        xAxis?.granularity = 1f // minimum axis-step (interval) is 1
                        // Asks MPAndroidChart for about five x labels; granularity 1 keeps them on
                        // whole indices.
                        xAxis?.labelCount = 5
                        xAxis?.valueFormatter = LineAxisValueFormatter(todayChargingList)


                        val values = ArrayList<Entry>()
                        // x is the item's position and y its count, with null counted as 0. For
                        // counts [4, null, 7] the points are (0,4), (1,0) and (2,7).
                        for (i in 0 until todayChargingList.size) {
                            val x: Float = i.toFloat()
                            val y: Float = todayChargingList[i].count?.toFloat() ?: 0f
                            values.add(Entry(x, y))
                        }

                        // When the chart already holds a data set, from an earlier run, its values
                        // are replaced in place so the styling set in the else branch is kept.
                        if (eventLog.requireView().findViewById<LineChart>(R.id.eventLogGraph).getData() != null &&
                            eventLog.requireView().findViewById<LineChart>(R.id.eventLogGraph).getData().getDataSetCount() > 0) {
                            // The cast throws ClassCastException if data set 0 is not a
                            // LineDataSet.
                            val set1 = eventLog.requireView().findViewById<LineChart>(R.id.eventLogGraph).getData().getDataSetByIndex(0) as LineDataSet
                            // The chart built in the else branch holds one data set, so these
                            // index 1 and 2 lookups give null unless data sets were added elsewhere.
                            val set2 = eventLog.requireView().findViewById<LineChart>(R.id.eventLogGraph).getData().getDataSetByIndex(1) as LineDataSet?
                            val set3 = eventLog.requireView().findViewById<LineChart>(R.id.eventLogGraph).getData().getDataSetByIndex(2) as LineDataSet?
                            set1.values = values
                            // Bounds are recomputed on the set, then on the LineData, because
                            // values were swapped directly. notifyDataSetChanged then makes the
                            // chart use the new bounds.
                            set1.calcMinMax()

                            eventLog.requireView().findViewById<LineChart>(R.id.eventLogGraph).getData().calcMinMax()
                            eventLog.requireView().findViewById<LineChart>(R.id.eventLogGraph).notifyDataSetChanged()
                        } else {
                            // create a dataset and give it a type

                            val set1 = LineDataSet(values, "DataSet 1")
                            set1.axisDependency = YAxis.AxisDependency.LEFT
                            set1.color = Color.rgb(255, 196, 120)

                            val rgb = Color.rgb(91, 204, 91)
                            // Clearing and then adding one colour makes every circle the same
                            // green, whatever the number of points.
                            if (set1.circleColors == null) {
                                set1.circleColors = ArrayList()
                            }
                            set1.circleColors.clear()
                            set1.circleColors.add(rgb)

                            set1.lineWidth = 2f
                            set1.setDrawCircleHole(false)
                            set1.circleRadius = 3f
                            // fillAlpha and fillColor only show if filling is enabled, which is
                            // not done here.
                            set1.fillAlpha = 65
                            set1.fillColor = Color.rgb(255, 196, 120)
                            set1.setDrawCircleHole(false)
                            set1.fillDrawable = null
                            set1.highLightColor = Color.rgb(244, 117, 117)

                            val dataSets = ArrayList<ILineDataSet>()
                            dataSets.add(set1) // add the datasets

                            // create a data object with the datasets
                            val data = LineData(dataSets)

                            // set data
                            for (set in data.dataSets) {
                                // Each data set's value labels are drawn in white at 9 points.
                                set.valueTextColor = Color.WHITE
                            }
                            data.setValueTextSize(9f)
                            eventLog.requireView().findViewById<LineChart>(R.id.eventLogGraph).data = data
                        }

                        // Unlike the fallback above, the !! here throws NullPointerException when
                        // dashboard or todayChargingList is null. By then the chart has already
                        // been updated.
                        eventLog.historyList.addAll(dashboard?.todayChargingList!!)
                        eventLog.adapter?.notifyDataSetChanged()

                    }
                }
            }
            5 -> {
                (callback as EvDropdownItemClickCallback).fragment.let {
                    val frag = callback.fragment.activity?.supportFragmentManager?.findFragmentByTag(
                        EVFleetDistance::class.java.simpleName)
                    if (frag != null && frag is EVFleetDistance) {
                        val fleetDistance = frag
                        val dashboard = callback.fragment.mViewModel.evDashboard.value?.data
                        // mainData is replaced on each run, while xData below is appended to.
                        fleetDistance.mainData = dashboard?.todayDistance
                        dashboard?.todayDistance?.historyList?.let { it ->
                            fleetDistance?.xData?.addAll(it)
                        }
                        // The distance list is sorted only when it has two or more entries.
                        if (fleetDistance.xData.size > 1) {
                            Collections.sort(fleetDistance.xData, EVFleetDistanceComparator())
                        }
                        fleetDistance.adapter.notifyDataSetChanged()
                        // When mainData or chargeUsedDist is null, an empty list is passed,
                        // together with the "CHARGE" string.
                        fleetDistance.setData(fleetDistance.mainData?.chargeUsedDist ?: ArrayList(), "CHARGE")

                        val mChart = fleetDistance.requireView().findViewById<BarChart>(R.id.barChart)
                        // The formatter gets the chart and the same chargeUsedDist list passed to
                        // setData, which may be null here.
                        val formatter = ValueAxisValueFormatter(mChart,fleetDistance.mainData?.chargeUsedDist)
                        val xAxis = fleetDistance.requireView().findViewById<BarChart>(R.id.barChart).xAxis
                        xAxis?.position = XAxis.XAxisPosition.BOTTOM
                        xAxis?.setDrawGridLines(false)
                        xAxis?.granularity = 1f // minimum axis-step (interval) is 1
                        // Asks for about seven x labels, one per whole step given granularity 1.
                        xAxis?.labelCount = 7
                        xAxis?.valueFormatter = formatter
                    }
                }
            }
        }
    }
}
