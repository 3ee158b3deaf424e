/*
 * Shows a list of permission models as tappable action icons and reports icon taps to an optional
 * listener. Each row is inflated from one layout and bound by position with its drawable, its
 * label and a tint chosen by the permission name. The click handler looks the model up again when
 * the tap happens. The list is read from mValues on every bind and click, so replacing it calls
 * for notifying the adapter of the change.
 */
package `in`.mirelin.track.ui.livescreen.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import `in`.mirelin.track.R
import `in`.mirelin.track.data.models.permissions.PermissionModel

class VehicleActionsAdapter(
    var mContext: Context,
    var mValues: List<PermissionModel>,
    var mListener: ItemListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ItemListener {
        fun onVehicleActionItemTap(type: String)
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        viewHolder.ivAction.setImageResource(mValues.get(position).drawable)
        // Five named permissions get the blue tint and any other value, including null, gets red;
        // the label is the permission text either way.
        when (mValues.get(position).permission) {
            "Find Vehicle", "Ignition On", "Mobilize", "Honk", "Lock" -> {
                viewHolder.ivAction.imageTintList =
                    ContextCompat.getColorStateList(mContext, R.color.actionIconBlue)
                viewHolder.tvVehicleAction.text = mValues.get(position).permission
            }
            else -> {
                viewHolder.ivAction.imageTintList =
                    ContextCompat.getColorStateList(mContext, R.color.actionIconRed)
                viewHolder.tvVehicleAction.text = mValues.get(position).permission
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.layout_vehicle_info_action_item, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val ivAction: ImageView
        val tvVehicleAction: TextView

        init {
            ivAction = view.findViewById<ImageView>(R.id.ivAction)
            tvVehicleAction = view.findViewById<TextView>(R.id.tvVehicleAction)
            // Only the icon listens for taps, not the whole row or the label.
            ivAction.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition is NO_POSITION (-1) if the item was removed before the click is
            // handled, and that tap is ignored.
            if (mListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                // The model is fetched by the current adapter position rather than the one it was
                // bound at, so it matches the list as it stands when tapped.
                val permissionModel = mValues[adapterPosition]
                mListener!!.onVehicleActionItemTap(permissionModel.permission!!)
            }
        }
    }
}
