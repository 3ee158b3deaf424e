// Small working replacement for the material-popup-menu library (it is not published to Maven Central):
// popupMenu { section { customItem { layoutResId = ...; viewBoundCallback = ViewBoundCallback { } } } }
// builds a menu; show(context, anchor) opens it in a PopupWindow below the anchor, the items' layouts one
// under the other; picking an item calls its callback and closes the menu.
package com.github.zawadz88.materialpopupmenu

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

fun popupMenu(init: MaterialPopupMenuBuilder.() -> Unit): MaterialPopupMenu =
    MaterialPopupMenu(MaterialPopupMenuBuilder().apply(init).sections)

/** Called with an item's view once it is inflated, before the menu shows. */
fun interface ViewBoundCallback {
    fun onViewBound(view: View)
}

class MaterialPopupMenuBuilder {
    internal val sections = ArrayList<SectionHolder>()

    fun section(init: SectionHolder.() -> Unit) {
        sections.add(SectionHolder().apply(init))
    }

    class SectionHolder {
        internal val items = ArrayList<CustomItemHolder>()

        fun customItem(init: CustomItemHolder.() -> Unit) {
            items.add(CustomItemHolder().apply(init))
        }
    }

    class CustomItemHolder {
        var layoutResId = 0
        var viewBoundCallback = ViewBoundCallback { }
        var callback: () -> Unit = {}
        var dismissOnSelect = true
    }
}

class MaterialPopupMenu internal constructor(private val sections: List<MaterialPopupMenuBuilder.SectionHolder>) {
    var popupWindow: PopupWindow? = null
        private set

    fun show(context: Context, anchor: View) {
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val window = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        for (section in sections) for (item in section.items) {
            val view = LayoutInflater.from(context).inflate(item.layoutResId, list, false)
            item.viewBoundCallback.onViewBound(view)
            view.setOnClickListener {
                item.callback()
                if (item.dismissOnSelect) window.dismiss()
            }
            list.addView(view)
        }
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        window.elevation = 8 * context.resources.displayMetrics.density
        window.showAsDropDown(anchor)
        popupWindow = window
    }

    fun dismiss() {
        popupWindow?.dismiss()
    }
}
