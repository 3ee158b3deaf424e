/*
 * Shows report types as a tappable list in a bottom sheet, with each row showing the type's enum
 * name and icon, and keeps one row highlighted. The shared state is selectedIndex.
 * onBindViewHolder paints the row at that position in primaryTint and every other row in grey. A
 * tap in ViewHolder moves the index, asks the adapter to rebind the old and new rows, and then
 * reports the tapped type to the listener.
 */
package `in`.mirelin.track.ui.reports.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import `in`.mirelin.track.R
import `in`.mirelin.track.ui.reports.misc.ReportBottomSheetTitleIconMapper
import `in`.mirelin.track.ui.reports.misc.ReportTypesEnum

class ReportBottomSheetAdapter(
    var mContext: Context,
    var mValues: List<ReportBottomSheetTitleIconMapper>,
    var mListener: ItemListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Position of the highlighted row. It starts at 0, so the first report type is highlighted
     * before any tap.
     */
    var selectedIndex = 0
    override fun getItemCount(): Int {
        return mValues.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        val holder: ViewHolder = viewHolder as ViewHolder

        // The label is the enum constant's declared name, with no lookup in string resources.
        val title = mValues[pos].reportTypesEnum.name
        holder.tvOption.text = title
        holder.ivBottomSheetOption.setImageDrawable(ContextCompat.getDrawable(mContext, mValues[pos].icon))

        // Both branches set the colours, so a recycled holder never keeps the tint of the row it
        // showed before.
        if (selectedIndex == pos) {
            holder.tvOption.setTextColor(ContextCompat.getColorStateList(mContext, R.color.primaryTint))
            holder.ivBottomSheetOption.imageTintList = ContextCompat.getColorStateList(mContext, R.color.primaryTint)
        } else {
            holder.tvOption.setTextColor(ContextCompat.getColorStateList(mContext, R.color.grey))
            holder.ivBottomSheetOption.imageTintList = ContextCompat.getColorStateList(mContext, R.color.grey)
        }

        // On API 21 the container background is masked with the bottom sheet colour
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            holder.clBottomSheetContainer.background.setColorFilter(ContextCompat.getColor(mContext, R.color.bottomSheetColor), PorterDuff.Mode.DST_IN)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(mContext).inflate(R.layout.layout_report_bottomsheet_item, viewGroup, false)
        return ViewHolder(v)
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        var tvOption: TextView = v.findViewById(R.id.tvOption)
        var ivBottomSheetOption: ImageView = v.findViewById(R.id.ivOption)
        var clBottomSheetContainer: ConstraintLayout = v.findViewById(R.id.clBottomSheetContainer)

        override fun onClick(view: View) {
            // The old row is refreshed first, while selectedIndex still points at it, and only
            // then does the index move and the new row refresh. Example: with row 0 selected,
            // tapping row 2 rebinds rows 0 and 2, painting row 0 grey and row 2 primaryTint.
            notifyItemRangeChanged(selectedIndex, 1)
            selectedIndex = adapterPosition
            notifyItemRangeChanged(selectedIndex, 1)

            // This call passes isSelected as false, whichever row was tapped.
            mListener?.onBottomSheetItemTap(mValues[adapterPosition].reportTypesEnum, false)
        }

        init {
            // The whole row view is the click target, so a tap anywhere on the item selects it.
            v.setOnClickListener(this)
        }
    }

    interface ItemListener {
        fun onBottomSheetItemTap(title: ReportTypesEnum, isSelected: Boolean)
    }
}
